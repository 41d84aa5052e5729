/*
 * Lists recent records from the view's service in a BasePanel table, with a filter checkbox and a
 * day-count combo added in init. loadResult asks the service for the last context.days times 24
 * hours and, on a ServiceException, shows the message and returns an empty result. Changing the
 * combo stores the new day count and reloads, while toggling the checkbox only refreshes. accepts
 * filters rows using the checkbox and a match test, and getForeground colors them by one field.
 * All labels, keys and patterns come from a string table decoded once in the static initializer.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.CheckBoxField;
import shop.ComboField;
import shop.Colors;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

class PageTab2 extends BasePanel {
   final TabContext2 context;
   private static final String[] strings;

   static {
      // decodes the string table, read in two parts of length-prefixed chunks
      String[] decoded = new String[18];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      int chunkLength = '\u001e';
      int pos = -1;
      int key = 56;
      boolean secondPart = false;
      while (true) {
         pos++;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;
         do {
            int mask;
            switch (j % 7) {
            case 0:
               mask = 7;
               break;
            case 1:
               mask = 39;
               break;
            case 2:
               mask = 5;
               break;
            case 3:
               mask = 36;
               break;
            case 4:
               mask = 86;
               break;
            case 5:
               mask = 34;
               break;
            default:
               mask = 14;
            }
            // Each char is XORed with the current key combined with a mask chosen by its position
            // modulo seven, and the key switches from 56 to 99 for the second part.
            chars[j] = (char)(chars[j] ^ (key ^ mask));
            j++;
         } while (j < chars.length);
         decoded[count++] = new String(chars).intern();
         // pos now sits on the next chunk's length char, and the loop's pos++ skips past it before
         // reading.
         pos += chunkLength;
         if (pos < dataLength) {
            chunkLength = data.charAt(pos);
         } else if (!secondPart) {
            data = "";
            dataLength = data.length();
            chunkLength = '\u0016';
            pos = -1;
            key = 99;
            secondPart = true;
         } else {
            break;
         }
      }
      strings = decoded;
   }

   PageTab2(TabContext2 tabContext, Composite composite, String[] strings, EnumSet set) {
      context = tabContext;
      super(composite, strings, set);
   }

   @Override
   protected void init() {
      this.createToolbar();
      this.context.view.filterCheckBox = new CheckBoxField(DisplayHolder.composite, strings[8], true);
      this.context.view.filterCheckBox.addListener(13, (Listener & Serializable) event -> {
         this.refresh();
      });
      // The combo's listener stores the chosen count before reloading, so loadResult queries with
      // the new value.
      ComboField combo = (new ComboField(DisplayHolder.composite, strings[12], this.context.view.dayOptions, String.valueOf(this.context.days))).setWidth(50);
      combo.addListener(13, (Listener & Serializable) event -> {
         this.context.days = combo.getIntValue();
         this.reload(true);
      });
   }

   @Override
   protected TResult loadResult() {
      try {
         // Days are turned into hours: for example, 3 days asks for 72.
         return this.context.view.service.getRecent(this.context.days * 24);
      } catch (ServiceException e) {
         Widgets.showError(e.getMessage());
         return TResult.EMPTY;
      }
   }

   @Override
   protected void startBackgroundLoad() {
      (new shop.ActionRunner(this, this.context.view.service)).start();
   }

   @Override
   public void onNew() {
   }

   @Override
   public void onSelect(TObject tobject) {
   }

   @Override
   public void onDelete(TObject tobject) {
   }

   @Override
   protected Color getForeground(TObject tobject, String s) {
      String s1 = tobject.get(strings[11]).toUpperCase();
      // An empty value gets Widgets color 8 and a value matching the pattern gets red; anything
      // else returns null.
      if (s1.equals("")) {
         return Widgets.color(8);
      } else if (s1.matches(strings[13])) {
         return Colors.REALRED.toColor();
      } else {
         return null;
      }
   }

   @Override
   protected boolean accepts(TObject tobject) {
      // With the checkbox checked, a row whose field strings[4] equals none of the listed values
      // is rejected; otherwise the row is kept only if matchesAny finds it by strings[10].
      return this.context.view.filterCheckBox.isChecked() && !tobject.equalsAny(strings[4], new String[]{""}) ? false : this.matchesAny(tobject, new String[]{strings[10]});
   }

   @Override
   protected void createDetails(Composite composite, TObject tobject) {
   }
}
