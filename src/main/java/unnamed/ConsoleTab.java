/*
 * Shows a closable console tab for one Session2 in a CTabFolder. The constructor titles the tab
 * with the session name and sets an IconCache icon, and refresh then builds a ConsolePanel over
 * that session and installs it as the tab's control.
 */
package unnamed;

import org.eclipse.swt.custom.CTabFolder;

import shop.IconCache;

class ConsoleTab extends BaseTab2 {
   private final Session2 dataSource;
   private static final String iconName;

   static {
      // decodes the icon name
      char[] chars = "".toCharArray();
      int j = 0;
      do {
         int mask;
         switch (j % 7) {
         case 0:
            mask = 100;
            break;
         case 1:
            mask = 19;
            break;
         case 2:
            mask = 5;
            break;
         case 3:
            mask = 76;
            break;
         case 4:
            mask = 76;
            break;
         case 5:
            mask = 86;
            break;
         default:
            mask = 35;
         }
         // Each char is XORed with 101 combined with a mask picked by its position modulo seven.
         chars[j] = (char)(chars[j] ^ (101 ^ mask));
         j++;
      } while (j < chars.length);
      iconName = new String(chars).intern();
   }

   public ConsoleTab(CTabFolder ctabfolder, Session2 session) {
      super(ctabfolder, Feature.CONSOLE, session.getName());
      this.setShowClose(true);
      this.setImage(IconCache.get(iconName));
      this.dataSource = session;
   }

   public void refresh() {
      // A new panel is built on every call, replacing the previous control.
      this.consolePanel = (new ConsolePanel(this.dataSource)).create(this.getParent());
      this.setControl(this.consolePanel);
   }
}
