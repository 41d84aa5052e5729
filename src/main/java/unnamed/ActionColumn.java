/*
 * Shows the owning view's shared result set as a table with one added column, a button in each
 * row, and per-column text, fonts and colours. loadResult adds the column to view.results and
 * returns that same object. startBackgroundLoad starts a runner bound to this panel and the view's
 * settings. updateSummary then places a button in each row that opens a dialog for that row's
 * object. Column names and patterns come from a string table built once in the static initializer,
 * some colours come from the view, and accepts keeps every row.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import shop.BasePanel;
import shop.Widgets;
import shop.Colors;
import shop.Counter;
import shop.PageContext;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

class ActionColumn extends BasePanel {
   final FilterPanel view;
   private static final String[] strings;

   // decodes the string table used by this class
   static {
      String[] decoded = new String[17];
      int count = 0;
      String data = "";
      int length = data.length();
      int chunkLength = 2;
      int pos = -1;
      int key = 34;
      boolean secondPart = false;
      // Each pass takes one chunk of data and XORs each char with key combined with a mask that
      // cycles over seven positions. It stores the interned string in the next slot, and the char
      // after the chunk gives the next chunk's length.
      while (true) {
         pos++;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;
         do {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 118;
                  break;
               case 1:
                  mask = 79;
                  break;
               case 2:
                  mask = 66;
                  break;
               case 3:
                  mask = 80;
                  break;
               case 4:
                  mask = 77;
                  break;
               case 5:
                  mask = 21;
                  break;
               default:
                  mask = 21;
                  break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
         } while (j < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < length) {
            chunkLength = data.charAt(pos);
            continue;
         }
         // The loop ends only after the second block has been used up, so the table holds the
         // chunks of both blocks in order.
         if (secondPart) {
            break;
         }
         // the table continues in a second encoded block
         data = "";
         length = data.length();
         chunkLength = 8;
         pos = -1;
         key = 123;
         secondPart = true;
      }
      strings = decoded;
   }

   ActionColumn(FilterPanel view, Composite parent, PageContext context) {
      // The field is assigned before the superclass constructor runs, so it is already set during
      // that call.
      this.view = view;
      super(parent, context);
   }
   @Override
   protected TResult loadResult() {
      // The column is added to the view's shared result on every load, and that same object is
      // returned as this panel's result.
      view.results.addColumn(strings[6], "");
      return view.results;
   }
   @Override
   public void onNew() {}
   @Override
   public void onSelect(TObject object) {}
   @Override
   public void onDelete(TObject object){}
   @Override
   protected void clearState() {}
   @Override
   protected void startBackgroundLoad() { new shop.ActionRunner(this, view.appSettings).start(); }

   @Override
   protected void createDetails(Composite composite, TObject object) {   }
   @Override
   public String formatValue(TObject object, String columnName) {
      // Only the column named by strings[13] goes through ValueFormatter; every other column falls
      // back to the base class's cell text.
      if (columnName.equalsIgnoreCase(strings[13])) {
         return ValueFormatter.format(object.get(columnName));
      }
      return super.cellText(object, columnName);
   }
   @Override
   protected Color getBackground(TObject object, String columnName) {
      if (columnName.equalsIgnoreCase(strings[1])) {
         if (object.equalsAny(strings[15], new String[]{""})) { return Colors.CLOVERGREEN.color(); }
         return Colors.WHITE.color();
      }
      return null;
   }
   @Override
   protected Font getFont(TObject object, String columnName) {
      if (columnName.equalsIgnoreCase(strings[3])) {
         if (object.equalsAny(strings[7], new String[]{""})) { return null; }
         return font;
      }
      return null;
   }
   @Override
   protected Color getForeground(TObject object, String columnName) {
      if (columnName.equalsIgnoreCase(strings[3])) {
         String cs = object.get(strings[7]).toUpperCase();
         // The pattern test runs first, so a value that matches it is shown in red even if the
         // next check would also apply.
         if (cs.matches(strings[10])) return view.redColor;
         if (cs.equals("")) return view.yellowColor;
      }
      return null;
   }
   @Override
   protected boolean accepts(TObject object) {
      return true;
   }

   @Override
   protected void updateSummary() {
      TableItem[] items = getTable().getItems();
      // A non-null state from TopicDialog stops the loop after the first row; with null, every row
      // gets its own button.
      Counter[] counters = TopicDialog.getState();
      int i = 0;
      while (i < items.length) {
         TableItem item = items[i];
         TObject data = (TObject) item.getData();
         Table table = getTable();
         Button button = Widgets.createButton(table, strings[2]);
         // The intersection cast makes the lambda serializable. It captures this row's data, so
         // each button opens the dialog for its own row rather than the last one.
         button.addListener(SWT.Selection, (Listener & Serializable) event ->
               new TopicDialog(view.appSettings, data.get(strings[12])).open());
         addCellControl(20, button, item, strings[8]);
         i++;
         if (counters != null) {
            break;
         }
      }
   }
}
