/*
 * Builds a closable tab that shows a dashboard for one session context. The constructor gives the
 * context title to the base tab and keeps the context id. It also sets an icon whose path the
 * static initializer works out once at class load. refresh creates the panel content in the parent
 * folder, disposes the tab when no content comes back, and shows service errors in a dialog.
 */
package unnamed;

import org.eclipse.swt.custom.CTabFolder;

import shop.Widgets;
import shop.IconCache;

class DashboardTab extends BaseTab2 {

    private final Integer dashboardId;
    /**
     * Set only by the static block below, once every character of its buffer has gone through the
     * XOR step.
     */
    private static final String iconPath;
    static {
        char[] chars = "".toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        // Each character is XOR-ed with this key combined with a mask picked by index % 7; index
        // 8, for example, takes mask 103, so that character is XOR-ed with 102 ^ 103 = 1.
        int key = 102;
        int done;
        if (charCount <= 1) {
            done = 0;
        } else {
            done = 1;
        }
        while (true) {
            if (done == 0) {
                int xorKey = key;
                char[] target = buffer;
                int position = index;
                while (true) {
                    char current = target[position];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 116;
                            break;
                        case 1:
                            mask = 103;
                            break;
                        case 2:
                            mask = 98;
                            break;
                        case 3:
                            mask = 2;
                            break;
                        case 4:
                            mask = 11;
                            break;
                        case 5:
                            mask = 56;
                            break;
                        default:
                            mask = 122;
                            break;
                    }
                    target[position] = (char) (current ^ (xorKey ^ mask));
                    index++;
                    // key stays 102, so this break always runs and each outer pass handles one
                    // character before the length check.
                    if (key != 0) {
                        break;
                    }
                    xorKey = key;
                    target = buffer;
                    position = key;
                }
                done = 1;
                continue;
            }
            if (limit <= index) {
                iconPath = new String(buffer).intern();
                break;
            }
            done = 0;
        }
    }

    public DashboardTab(CTabFolder folder, Session2 context) {
        super(folder, Feature.DASHBOARD, context.getTitle());
        this.dashboardId = context.getId();
        this.setShowClose(true);
        this.setImage(IconCache.getImage(iconPath));
    }

    public void refresh() {
        try {
            this.content = new DashboardPanel2().createContent(this.getParent());
            // A null result closes the tab, and the return keeps setControl from running on a
            // disposed tab.
            if (this.content == null) {
                this.dispose();
                return;
            }
            this.setControl(this.content);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }

    }
}
