package unnamed;

import java.io.Serializable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ActionRunner;
import shop.BasePanel;
import shop.Colors;
import shop.ComboField;
import shop.ComboField2;
import shop.DateFormats;
import shop.LabelField;
import shop.LabelField2;
import shop.QueryBuilder;
import shop.Widgets;
import shop.func.Formatter;

import tobject.TObject;
import tobject.TResult;

class ReportPanel2 extends BasePanel {
   final PreferencesPage context;
   private static final String[] strings;

   // Decodes the packed string table: two blocks of length-prefixed chunks, each XOR-masked.
   static {
      String[] decoded = new String[40];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '"';
      int pos = -1;
      int key = 91;
      boolean secondPart = false;

      while (true) {
         pos++;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 10;
               break;
            case 1:
               mask = 115;
               break;
            case 2:
               mask = 107;
               break;
            case 3:
               mask = 86;
               break;
            case 4:
               mask = 119;
               break;
            case 5:
               mask = 93;
               break;
            default:
               mask = 122;
               break;
            }

            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }

         if (secondPart) {
            break;
         }

         packed = "";
         packedLength = "".length();
         chunkLength = '\u0002';
         pos = -1;
         key = 117;
         secondPart = true;
      }

      strings = decoded;
   }

   ReportPanel2(PreferencesPage page, Composite parent, String[] columns) {
      context = page;
      super(parent, columns);
   }

   @Override
   protected void init() {
      this.createToolbar();
      this.context.editor = (new ComboField(parts.filterBar, strings[22], DateFormats.format, strings[38])).setWidth(120);
      // 13 is SWT.Selection
      this.context.editor.addListener(13, (Listener & Serializable)((event) -> {
         this.reload(true);
      }));
      this.addSeparator();
      this.context.filterTwo = new ComboField2(parts.filterBar, (new QueryBuilder(this.context.valueList)).build(strings[37]));
      this.context.filterTwo.addListener(13, (Listener & Serializable)((event) -> {
         this.refresh();
      }));
      this.addSeparator();
      this.context.filterOne = new ComboField2(parts.filterBar, (new QueryBuilder(this.context.keyList)).build(strings[34]));
      this.context.filterOne.addListener(13, (Listener & Serializable)((event) -> {
         this.refresh();
      }));
      this.context.optionM = (new LabelField2(parts.footer, strings[15], "")).create();
      this.context.optionN = (new LabelField2(parts.footer, strings[26], "")).create();
   }

   @Override
   protected TResult loadResult() {
      try {
         // without a period selector the default of 14 is used
         int period = this.context.editor == null ? 14 : this.context.editor.getIntValue();
         this.context.pending = this.context.session.fetch(period);
         return this.context.pending;
      } catch (ServiceException e) {
         Widgets.showError(e.getMessage());
         return null;
      }
   }

   @Override
   protected void clearState() {
      this.context.session.invalidate(DriveType.NODESSHORT);
   }

   @Override
   protected void updateSummary() {
      TResult result = this.getResult();
      this.context.optionM.setValue((Object) (Formatter.format(result.sumLong(strings[35])) + strings[18]));
      this.context.optionN.setValue((Object) Formatter.format(result.sum(strings[20]), Formatter.MB));
      parts.footer.layout(true);
   }

   @Override
   protected boolean accepts(TObject object) {
      if (!this.context.filterOne.isNoneSelected() && !object.equalsAny(strings[2], new String[]{this.context.filterOne.getText()})) {
         return false;
      }

      if (this.context.filterTwo != null) {
         boolean matches = this.context.filterTwo.isNoneSelected()
               || !this.context.gridResult.searchObj(strings[39], object.get(strings[32]), strings[7], this.context.filterTwo.getText()).isEmpty();
         if (!matches) {
            return false;
         }
      }

      return this.matchesAny(object, new String[]{strings[32], strings[3], strings[36]});
   }

   @Override
   protected void startBackgroundLoad() {
      (new ActionRunner(this, strings[5], this.context.session.current())).start();
   }

   @Override
   public void onNew() {
   }

   @Override
   public void onSelect(TObject object) {
   }

   @Override
   public void onDelete(TObject object) {
   }

   @Override
   protected Color getForeground(TObject object, String column) {
      if (!column.equalsIgnoreCase(strings[8])) {
         return null;
      }

      if (object.isBlank(column)) {
         return null;
      }

      if (Math.abs(object.getDouble(column).doubleValue()) < 30.0D) {
         return Colors.DARKGREEN.color();
      }

      return object.getDouble(column) > 0.0D ? Colors.RED.color() : Colors.BLUE.color();
   }

   @Override
   public String formatValue(TObject object, String column) {
      if (column.equalsIgnoreCase(strings[16])) {
         return Formatter.format(object.get(column), Formatter.MB);
      }

      if (column.equalsIgnoreCase(strings[6]) && !object.isBlank(column)) {
         if (Math.abs(object.getDouble(column).doubleValue()) < 30.0D) {
            return strings[13];
         }

         if (object.getDouble(column) > 0.0D) {
            return "" + Formatter.format(object.get(column), Formatter.MB);
         }

         return "" + Formatter.format(Double.valueOf(Math.abs(object.getDouble(column).doubleValue())), Formatter.MB);
      }

      if (column.equalsIgnoreCase(strings[27])) {
         return object.getAsText(column);
      }

      return object.get(column);
   }

   @Override
   protected void createDetails(Composite composite, TObject object) {
      Composite details = this.getDetailArea();
      DateFormats.addPrimaryLink(this.context.session, details, object.get(strings[14]));
      DateFormats.addSecondaryLink(this.context.session, details, object.get(strings[32]));
      new LabelField(details, strings[9], object.get(strings[11]));
      new LabelField(details, strings[19], object.get(strings[17]));
      new LabelField(details, strings[4], object.getAsText(strings[27]));
      new LabelField(details, strings[31], Formatter.format(object.get(strings[16]), Formatter.MB));
   }
}
