/*
 * A filterable list panel built on shop.BasePanel shows items that come from a shared PanelState
 * model. init builds a toolbar and wires an apply button that calls model.apply and marks the
 * panel changed. It also creates two combo fields, stores them on the model, and makes each
 * selection trigger refresh. accepts checks the first combo and two fixed fields, formatValue
 * turns raw values into display text per column, and getForeground colours one column. Every
 * column name, label and field key is read by index from a string table that the static
 * initializer fills when the class loads.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField2;

import tobject.TObject;
import tobject.TResult;

class FilterEditor3 extends shop.BasePanel {
   /**
    * Indexed by fixed positions, for example 17 for the apply button and 10 and 14 for the first
    * combo's field and sort key.
    */
   private static final String[] strings;

   /**
    * This panel writes the two combo fields into the model and reads its result.
    */
   final PanelState model;

   FilterEditor3(final PanelState model, final Composite parent, final String[] columns, final EnumSet flag) {
      // the model must be set before the base constructor runs
      this.model = model;
      super(parent, columns, flag);
   }

   @Override
   protected void init() {
      createToolbar();
      // The intersection cast makes the lambda implement Serializable as well as Listener, and the
      // same cast is used for every listener here.
      getButton(strings[17]).addListener(SWT.Selection, (Listener & Serializable) (Event evt) -> {
         model.apply();
         setChanged(true);
      });
      // The first combo is filled by a query on model.source that picks one field and sorts by
      // another.
      model.filter = new ComboField2(DisplayHolder.display,
            new shop.QueryBuilder(model.source).field(strings[10]).sort(strings[14]));
      model.filter.addListener(SWT.Selection, (Listener & Serializable) (Event evt) -> refresh());
      layoutBar();
      // The second combo is filled from model.context.items, and accepts never reads it.
      model.secondary = new ComboField2(DisplayHolder.display,
            new shop.QueryBuilder(model.context.items).field(strings[27]));
      model.secondary.addListener(SWT.Selection, (Listener & Serializable) (Event evt) -> refresh());
   }

   @Override
   protected TResult loadResult() {
      // Returns whatever result the model holds at the moment of the call.
      return model.result;
   }

   @Override
   protected boolean accepts(final TObject item) {
      // Index 0 acts as no filter. With any other index, say 2 showing text X, the item passes
      // this step only if equalsAny on strings[22] with {X} is true.
      if (model.filter.getSelectedIndex() != 0) {
         if (!item.equalsAny(strings[22], new String[] { model.filter.getText() }))
            return false;
      }
      // Every item that reaches here must also pass matchesAny on the fields strings[0] and
      // strings[29].
      return matchesAny(item, new String[] { strings[0], strings[29] });
   }


   @Override
   protected void startBackgroundLoad() {
      (new shop.ActionRunner(this, strings[24])).start();
   }

   @Override
   public void onNew() {
   }

   @Override
   public String formatValue(final TObject item, final String field) {
      // Field names compare case-insensitively, the first match wins, and a field that matches
      // none is returned unchanged.
      if (field.equalsIgnoreCase(strings[9])) {
         return shop.func.Formatter.format(item.get(field), shop.func.Formatter.MB);
      }
      if (field.equalsIgnoreCase(strings[1])) {
         // One special value becomes a fixed label, and any other value gets strings[3] appended.
         if (item.get(field).equalsIgnoreCase(strings[23]))
            return strings[18];
         return item.get(field) + strings[3];
      }
      if (field.equalsIgnoreCase(strings[25])) {
         return shop.func.ValueFormatter.format(item.get(field));
      }
      // This column uses the same ValueFormatter as the one above.
      if (field.equalsIgnoreCase(strings[21])) {
         return shop.func.ValueFormatter.format(item.get(field));
      }
      if (field.equalsIgnoreCase(strings[11])) {
         return item.get(field).toUpperCase();
      }
      return item.get(field);
   }

   @Override
   protected Color getForeground(final TObject item, final String field) {
      if (field.equalsIgnoreCase(strings[19])) {
         // Only this column gets a colour, and null is returned for all the others.
         return listHeader.highlight;
      }
      return null;
   }

   @Override
   protected void createDetails(final Composite element, final TObject source) {
      shop.DateFormats.fill(createColumns(1), source, strings[16]);
   }

   @Override
   public void onSelect(final TObject item) {
   }

   @Override
   public void onDelete(final TObject item) {
   }

   // decodes the string table
   static {
      // The table has 30 slots. Text is read in chunks whose length is the character just before
      // each chunk, and the first length comes from the initial value below.
      String[] decoded = new String[30];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\b';
      int position = -1;
      outer: while (true) {
         int key = 52;
         position++;
         String chunk = data.substring(position, position + chunkLength);
         int phase = -1;
         while (true) {
            int currentPhase = phase;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int pos = 0;
            int salt = key;
            int checkEnd;
            if (charCount <= 1) {
               checkEnd = 0;
            } else {
               checkEnd = 1;
            }
            while (true) {
               if (checkEnd != 0) {
                  if (charCount <= pos) {
                     String value = new String(chars).intern();
                     switch (currentPhase) {
                        case 0:
                           decoded[count++] = value;
                           // Position moves past the chunk, and if input remains the next
                           // character gives the next chunk length.
                           if ((position += chunkLength) < dataLength) {
                              chunkLength = data.charAt(position);
                              break;
                           }
                           // In phase 0, the second stream, reaching the end publishes the table
                           // and leaves the initializer.
                           strings = decoded;
                           break outer;
                        default:
                           decoded[count++] = value;
                           if ((position += chunkLength) < dataLength) {
                              chunkLength = data.charAt(position);
                              continue outer;
                           }
                           // When the first stream ends, decoding switches to the second stream
                           // with key 85 and a new first chunk length.
                           data = "";
                           dataLength = "".length();
                           chunkLength = '"';
                           position = -1;
                           break;
                     }
                     key = 85;
                     position++;
                     chunk = data.substring(position, position + chunkLength);
                     phase = 0;
                     break;
                  }
                  checkEnd = 0;
                  continue;
               }
               int xorKey = salt;
               char[] target = chars;
               int targetIndex = pos;
               while (true) {
                  char original = target[targetIndex];
                  int mask;
                  // The mask repeats every seven positions. At position 8, for example, 8 % 7 is
                  // 1, so the mask is 76, and with key 52 the character is XORed with 52 ^ 76 =
                  // 120.
                  switch (pos % 7) {
                     case 0:
                        mask = 38;
                        break;
                     case 1:
                        mask = 76;
                        break;
                     case 2:
                        mask = 1;
                        break;
                     case 3:
                        mask = 76;
                        break;
                     case 4:
                        mask = 33;
                        break;
                     case 5:
                        mask = 37;
                        break;
                     default:
                        mask = 18;
                        break;
                  }
                  target[targetIndex] = (char) (original ^ (xorKey ^ mask));
                  pos++;
                  // salt holds the key, which is 52 or 85, so this loop exits after each character
                  // and hands control back to the end check above.
                  if (salt != 0) {
                     checkEnd = 1;
                     break;
                  }
                  xorKey = salt;
                  target = chars;
                  targetIndex = salt;
               }
            }
         }
      }
   }}
