/*
 * A table-driven search panel built on BasePanel. It puts a detail button, a flag check box and
 * two combo boxes on a shared tool bar, and a status label on a shared status bar, storing the
 * widgets in the DialogModel so the other methods can read them. Each filter change calls refresh;
 * accepts combines the current widget selections into a row filter. formatValue and getForeground
 * style individual cells. All column and label names come from the string table that the static
 * block fills when the class loads.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.CheckBoxField;
import shop.ComboField;
import shop.ComboField2;
import shop.Colors;
import shop.DateFormats;
import shop.LabelField;
import shop.LabelField2;
import shop.Widgets;
import shop.QueryBuilder;
import shop.func.MyShop;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class SearchPanel2 extends BasePanel {
   final DialogModel state;
   private static final String[] strings;

   SearchPanel2(DialogModel state, Composite parent, String[] columns) {
      // set before the base constructor runs, so the panel setup can already use it
      this.state = state;
      super(parent, columns);
   }

   /**
    * The order of the calls sets the left-to-right order on the tool bar. The status label must
    * exist before updateSummary writes to it.
    */
   @Override
   protected void init() {
      // Event type 13 is the SWT selection event, here and in the listeners below.
      this.addToolItem(strings[18]).addListener(13, (Listener & Serializable)(event) -> {
         this.openDetail(event);
      });
      this.state.statusLabel = (new LabelField2(DisplayHolder.statusBar, strings[9], "")).create();
      this.state.flagCheckBox = new CheckBoxField(DisplayHolder.toolBar, strings[26], true);
      this.state.flagCheckBox.addListener(13, (Listener & Serializable)(event) -> {
         this.onFlagChanged(event);
      });
      this.addSeparator();
      this.state.sourceCombo = new ComboField(DisplayHolder.toolBar, strings[39], this.state.sourceItems, strings[3]);
      this.state.sourceCombo.addListener(13, (Listener & Serializable)(event) -> {
         this.onSourceChanged(event);
      });
      this.addSeparator();
      // The mode combo starts with one leading entry and then lists every mode item, so index 0 is
      // that leading entry; accepts treats index 0 as no mode filter.
      QueryBuilder qb = (new QueryBuilder(this.state.modeItems)).add(strings[40]).addAll(this.state.modeItems);
      this.state.modeCombo = new ComboField2(DisplayHolder.toolBar, qb);
      this.state.modeCombo.addListener(13, (Listener & Serializable)(event) -> {
         this.onModeChanged(event);
      });
      this.layoutBar();
   }

   /**
    * Shows the count of flagged rows and their share of all rows, rounded to one decimal place.
    * For example, 3 flagged rows out of 8 gives 300 / 8 = 37.5.
    */
   @Override
   protected void updateSummary() {
      TResult data = this.getResult();
      // When the result is empty the label keeps its old text, and no division by zero can happen;
      // the status bar is laid out again either way.
      if (!data.isEmpty()) {
         long total = data.stream().filter((item) -> {
            return item.getBool(strings[0]);
         }).count();
         double ratio = (double)(total * 100L) / (double)data.size();
         Double pct = MyShop.round(ratio, 1);
         this.state.statusLabel.setValue((Object)(total + strings[8] + pct + ""));
      }

      DisplayHolder.statusBar.layout();
   }

   @Override
   protected TResult loadResult() {
      try {
         return this.state.session.loadItems(false);
      } catch (ServiceException e) {
         Widgets.showError(e.getMessage());
         // Callers receive null, not an empty result, when loading fails; the error text has
         // already been shown to the user.
         return null;
      }
   }

   /**
    * A row must pass each of four checks in turn: mode, source, flag, and finally matchesAny over
    * five columns.
    */
   @Override
   protected boolean accepts(TObject item) {
      boolean statusMatch = this.state.modeCombo.getSelectedIndex() == 0 || item.equalsAny(strings[10], new String[]{this.state.modeCombo.getText()});
      if (!statusMatch) {
         return false;
      } else {
         int sourceFilter = this.state.sourceCombo.getSelectedIndex();
         // Source index 1 accepts type 2, index 2 accepts type 0, and index 3 accepts type 1, so
         // the combo order does not follow the numeric codes.
         boolean passByRemote = item.getInt(strings[34]) == 2 && sourceFilter == 1;
         boolean passByLocal = item.getInt(strings[34]) == 0 && sourceFilter == 2;
         boolean passByOther = item.getInt(strings[34]) == 1 && sourceFilter == 3;
         boolean sourceMatch = sourceFilter == 0 || passByRemote || passByLocal || passByOther;
         if (!sourceMatch) {
            return false;
         } else if (this.state.flagCheckBox.isChecked() && !item.getBool(strings[0])) {
            return false;
         } else {
            String[] importantCols = new String[]{strings[30], strings[25], strings[4], strings[19], strings[16]};
            return this.matchesAny(item, importantCols);
         }
      }
   }

   @Override
   public String formatValue(TObject item, String colName) {
      // The pattern test runs first, so a column that matches the pattern is formatted as a value
      // even if its name equals one of the names tested below.
      if (colName.matches(strings[33])) {
         return ValueFormatter.format(item.get(colName));
      } else if (colName.equalsIgnoreCase(strings[24])) {
         return DateFormats.formatDate(item);
      } else if (colName.equalsIgnoreCase(strings[2])) {
         // Rows with the boolean set show a fixed text; other rows show the value truncated to 96
         // characters.
         return item.getBool(strings[28]) ? strings[13] : DateFormats.truncate(item, colName, 96);
      } else {
         return colName.equalsIgnoreCase(strings[37]) ? item.get(colName).toLowerCase() : item.get(colName);
      }
   }

   @Override
   protected Color getForeground(TObject item, String colName) {
      if (colName.equalsIgnoreCase(strings[15]) && item.getBool(strings[7])) {
         return Colors.RED.toColor();
      } else if (colName.equalsIgnoreCase(strings[12]) && item.get(strings[35]).equals("")) {
         return Colors.YELLOW2.toColor();
      } else {
         return null;
      }
   }

   @Override
   protected void startBackgroundLoad() {
      (new shop.ActionRunner(this, this.state.session)).start();
   }

   @Override
   public void onNew() {
   }

   @Override
   public void onSelect(TObject selected) {
   }

   @Override
   public void onDelete(TObject updated) {
   }

   @Override
   protected void createDetails(Composite parent, TObject item) {
      Composite group = this.createColumns(2);
      Session2 session = this.state.session;
      DateFormats.addDetail(session, group, item.get(strings[31]));
      DateFormats.addDetailLink(this.state.session, group, item.get(strings[25]));
      new LabelField(group, strings[38], item.get(strings[1]));
   }

   /**
    * The three filter handlers do the same thing: each refreshes the panel after its control
    * changes.
    */
   private void onModeChanged(Event ev) {
      this.refresh();
   }

   private void onSourceChanged(Event ev) {
      this.refresh();
   }

   private void onFlagChanged(Event ev) {
      this.refresh();
   }

   private void openDetail(Event ev) {
      (new DetailsDialog(this.state.session)).open();
   }

   // decodes the string table: each block is a run of length-prefixed chunks, XOR-encoded per character
   static {
      // There are 41 slots, filled in the order the chunks are decoded across both blocks.
      String[] decoded = new String[41];
      int count = 0;
      String[] blocks = {"", ""};
      int[] blockKeys = {108, 26};

      for (int block = 0; block < blocks.length; block++) {
         String encoded = blocks[block];
         // Only the first chunk has a fixed length of 4; the length of each later chunk is read
         // from the character that precedes it.
         int chunkLength = 4;
         int pos = -1;

         while (true) {
            // Moves past the length character, or from -1 to 0 at the start of a block.
            ++pos;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;

            do {
               int mask;
               // The mask cycles through seven values by position within the chunk, and each value
               // is combined with the key of the current block.
               switch (i % 7) {
               case 0:
                  mask = 85;
                  break;
               case 1:
                  mask = 19;
                  break;
               case 2:
                  mask = 8;
                  break;
               case 3:
                  mask = 54;
                  break;
               case 4:
                  mask = 66;
                  break;
               case 5:
                  mask = 49;
                  break;
               default:
                  mask = 77;
               }

               chars[i] = (char)(chars[i] ^ (blockKeys[block] ^ mask));
               ++i;
            } while (i < chars.length);

            decoded[count++] = (new String(chars)).intern();
            pos += chunkLength;
            if (pos >= encoded.length()) {
               break;
            }

            // Reads the next chunk's length at pos; the increment at the top of the loop then
            // skips that character.
            chunkLength = encoded.charAt(pos);
         }
      }

      strings = decoded;
   }
}
