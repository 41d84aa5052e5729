package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.DateFormats;
import shop.LabelField;

import tobject.TObject;
import tobject.TResult;

class DetailTab extends BasePanel {
   final DetailContext context;
   private static final String[] strings;

   DetailTab(DetailContext detailContext, Composite composite, String[] strings, EnumSet set) {
      context = detailContext;
      super(composite, strings, set);
   }

   @Override
   protected void init() {
      this.createTable();
   }

   @Override
   protected void createDetails(Composite composite, TObject tobject) {
      Composite composite1 = this.getDetailArea();

      try {
         TObject tobject1 = this.context.session.findObject(tobject.get(strings[5]));
         if (tobject1 != null) {
            DateFormats.addDate(this.context.session, composite1, tobject1.get(strings[2]));
            DateFormats.addDateTime(this.context.session, composite1, tobject1.get(strings[7]));
            new LabelField(composite1, strings[0], tobject1.get(strings[4]));
            new LabelField(composite1, strings[6], tobject1.get(strings[1]));
         }
      } catch (ServiceException e) {
         // details stay empty when the lookup fails
      }

   }

   @Override
   protected TResult loadResult() {
      return this.context.service.query(strings[3], this.context.currentValue);
   }

   @Override
   protected void startBackgroundLoad() {
   }

   @Override
   protected boolean accepts(TObject tobject) {
      return true;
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

   static {
      // decodes the string table, read in two parts of length-prefixed chunks
      String[] decoded = new String[8];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      int chunkLength = '\u0007';
      int pos = -1;
      int key = 101;
      boolean secondPart = false;
      while (true) {
         pos++;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;
         do {
            int mask;
            switch (j % 7) {
            case 0:
               mask = 73;
               break;
            case 1:
               mask = 102;
               break;
            case 2:
               mask = 41;
               break;
            case 3:
               mask = 86;
               break;
            case 4:
               mask = 72;
               break;
            case 5:
               mask = 11;
               break;
            default:
               mask = 72;
            }
            chars[j] = (char)(chars[j] ^ (key ^ mask));
            j++;
         } while (j < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < dataLength) {
            chunkLength = data.charAt(pos);
         } else if (!secondPart) {
            data = "";
            dataLength = data.length();
            chunkLength = '\b';
            pos = -1;
            key = 68;
            secondPart = true;
         } else {
            break;
         }
      }
      strings = decoded;
   }
}
