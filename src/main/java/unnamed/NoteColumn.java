/*
 * Shows the owning view's shared result as a table whose rows are kept or dropped by the view's
 * check-box filters, and shows a selected row as a link button above a multi-line text field. When
 * the settings report a connection, loadResult formats dates in the shared result, sorts it and
 * writes the row count into the view's combo. accepts then decides, row by row, which filters keep
 * it. Cell text, fonts and colours depend on the column and on an upper-cased field of the row,
 * tested against patterns from the class's string table.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import shop.BasePanel;
import shop.Colors;
import shop.DateFormats;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

class NoteColumn extends BasePanel {
   final FilterPanel view;
   private static final String[] strings;

   // decodes the string table used by this class
   static {
      String[] decoded = new String[16];
      int count = 0;
      String data = "";
      int length = data.length();
      int chunkLength = 5;
      int pos = -1;
      int key = 86;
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
                  mask = 124;
                  break;
               case 1:
                  mask = 111;
                  break;
               case 2:
                  mask = 104;
                  break;
               case 3:
                  mask = 64;
                  break;
               case 4:
                  mask = 76;
                  break;
               case 5:
                  mask = 105;
                  break;
               default:
                  mask = 52;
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
         key = 56;
         secondPart = true;
      }
      strings = decoded;
   }

   NoteColumn(FilterPanel view, Composite parent, String[] columns, EnumSet set) {
      // The field is assigned before the superclass constructor runs, so it is already set during
      // that call.
      this.view = view;
      super(parent, columns, set);
   }
   @Override
   public void onNew() {}
   @Override
   public void onSelect(TObject object) {}
   @Override
   public void onDelete(TObject obj) {}
   @Override
   protected void clearState() {}

   @Override
   protected void createDetails(Composite group, TObject to) {
      // The two-column composite receives the link button first and the text field second, so they
      // sit side by side.
      Composite comp3 = createColumns(2);
      String cs = to.get(strings[14]);
      String cs2 = to.get(strings[12]).length() < 4 ? "" + to.get(strings[0]) : to.get(strings[0]);
      view.addLinkButton(comp3, strings[8] + cs2 + cs);
      Text text1 = new Text(comp3, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
      // The field takes at most 9999 characters. Its text is the first field, then a blank line,
      // then the second field joined to the third by strings[6].
      text1.setTextLimit(9999);
      text1.setText(to.get(strings[5]) + System.lineSeparator() +
            System.lineSeparator() + to.get(strings[3]) + strings[6] +
            to.get(strings[10]));
      // 768 is SWT's GridData.FILL_HORIZONTAL, so the field stretches across its cell, with a
      // height hint of 70 pixels.
      GridData gd2 = new GridData(768);
      gd2.heightHint = 70;
      text1.setLayoutData(gd2);
      if (cs.equalsIgnoreCase("")) text1.setBackground(Colors.YELLOW.color());
      // This runs after the yellow check, so a value that matches the pattern leaves the field
      // red.
      if (cs.matches(strings[9])) text1.setBackground(view.redColor);
  }
   @Override
   public String formatValue(TObject object, String columnName) {
      // The column named by strings[3] is shown upper-cased and the one named by strings[13] goes
      // through ValueFormatter; every other column uses the base cell text.
      if (columnName.equalsIgnoreCase(strings[3])) {
         return object.get(columnName).toUpperCase();
      }
      if (columnName.equalsIgnoreCase(strings[13])) {
         return ValueFormatter.format(object.get(columnName));
      }
      return super.cellText(object, columnName);
   }
   @Override
   protected Font getFont(TObject object, String columnName) {
      if (columnName.equalsIgnoreCase(strings[3])) {
         if (object.equalsAny(strings[14], new String[]{""})) { return null; }
         return font;
      }
      return null;
   }
   @Override
   protected Color getBackground(TObject object, String columnName) {
      if (columnName.equalsIgnoreCase(strings[4])) {
         if (object.equalsAny(strings[15], new String[]{""})) { return Colors.CLOVERGREEN.color(); }
         return Colors.WHITE.color();
      }
      return null;
   }
   @Override
   protected Color getForeground(TObject object, String columnName) {
      if (columnName.equalsIgnoreCase(strings[3])) {
         String cs = object.get(strings[14]).toUpperCase();
         // The pattern test runs first, so a matching value is red even if the equality check
         // below would also hold.
         if (cs.matches(strings[11])) return view.redColor;
         if (cs.equals("")) return view.yellowColor;
      }
      return null;
   }
   @Override
   protected boolean accepts(TObject object) {
      String cs = object.get(strings[14]).toUpperCase();
      String cs2 = object.get(strings[0]);
      // These are the exclusion steps. With the fifth filter unchecked, a row is dropped when its
      // strings[0] field matches strings[7]. With the fourth unchecked, a row is dropped when the
      // view's matchesFilter flags it.
      if (!view.fifthListFilter.isChecked()) {
         if (cs2.matches(strings[7])) return false;
      }
      if (!view.fourthListFilter.isChecked()) {
         if (view.matchesFilter(cs, cs2, object.get(strings[2]))){ return false;}
      }
      // A surviving row is kept only if at least one of the second, third and first filters is
      // checked and its test holds. With none of them checked, every row is rejected. For example,
      // with only the third checked, a row is kept when its upper-cased strings[14] field matches
      // strings[9], and dropped otherwise.
      boolean b = false;
      if (view.secondListFilter.isChecked()) { b = cs.equals("");}
      boolean b1 = false;
      if (view.thirdListFilter.isChecked()) { b1 = cs.matches(strings[9]); }
      boolean b2 = false;
      if (view.firstListFilter.isChecked()) { b2 = cs.equals(""); }
      if (b) {
         return true;
      } else if (b1) {
         return true;
      } else if (b2) {
         return true;
      }
      return false;
   }

   @Override
   protected void startBackgroundLoad() { new shop.ActionRunner(this, view.appSettings).start(); }
   @Override
   protected synchronized TResult loadResult() {
      // Without a connection, the shared result is left untouched and an empty result is returned
      // instead.
      if (!view.appSettings.isConnected()) { return TResult.EMPTY; }
      view.result.apply(DateFormats::format);
      view.result.sortBy(strings[1]);
      // The count is shown with a leading space, so 12 rows appear as " 12".
      view.itemCombo.setValue((Object) (" " + view.result.size()));
      return view.result;
   }
}
