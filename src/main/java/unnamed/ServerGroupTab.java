package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.Widgets;
import shop.HashAlgorithm;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

/**
 * Provides the GUI for showing an overview table of all available server groups.
 */
class ServerGroupTab extends BasePanel {

    final ServerGroupsView owner;
    private static final String[] TEXTS;
    static {
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000b';
        int offset = -1;
        outer: while (true) {
            int key = 101;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int chunkKey = key;
                int done;
                if (charCount <= 1) {
                    done = 0;
                } else {
                    done = 1;
                }
                while (true) {
                    if (done != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    TEXTS = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\n';
                                    offset = -1;
                                    break;
                            }
                            key = 18;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        done = 0;
                        continue;
                    }
                    int xorKey = chunkKey;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char current = target[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 1;
                                break;
                            case 1:
                                mask = 23;
                                break;
                            case 2:
                                mask = 45;
                                break;
                            case 3:
                                mask = 70;
                                break;
                            case 4:
                                mask = 27;
                                break;
                            case 5:
                                mask = 109;
                                break;
                            default:
                                mask = 82;
                                break;
                        }
                        target[position] = (char) (current ^ (xorKey ^ mask));
                        index++;
                        if (chunkKey != 0) {
                            done = 1;
                            break;
                        }
                        xorKey = chunkKey;
                        target = buffer;
                        position = chunkKey;
                    }
                }
            }
        }
    }

    ServerGroupTab(ServerGroupsView owner, Composite parent, String[] columns) {
        // the owner is set before the base constructor runs
        this.owner = owner;
        super(parent, columns);
    }

    @Override
    protected void init() {
        this.reload(true);
    }

    @Override
    protected void clearState() {
        this.owner.session.addFilter(DriveType.SERVERGROUP);
    }

    @Override
    protected TResult loadResult() {
        TResult result = null;

        try {
            result = this.owner.session.getServerGroups();
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }

        return result;
    }

    @Override
    protected TObject createTemplate() {
        return this.owner.session.findItem(TEXTS[5]);
    }

    @Override
    protected void startBackgroundLoad() {
        (new shop.ActionRunner(this, this.owner.session)).start();
    }

    @Override
    protected boolean accepts(TObject item) {
        return true;
    }

    @Override
    public String formatValue(TObject item, String column) {
        if (column.equalsIgnoreCase(TEXTS[10])) {
            return ValueFormatter.format(item.get(column));
        }

        return super.cellText(item, column);
    }

    @Override
    public void onNew() {
        try {
            NewServerGroupAction action = new NewServerGroupAction(this.owner.session);
            if (action.run()) {
                TObject created = action.getItem();
                this.selectRow(TEXTS[3], created.get(TEXTS[4]));
            }
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }

    }

    @Override
    public void onSelect(TObject item) {
        try {
            this.applyResult(new SaveServerGroupAction(this.owner.session, item).run());
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }

    }

    @Override
    public void onDelete(TObject item) {
        String name = item.getAsText(TEXTS[4]);
        if (Widgets.confirm(TEXTS[2] + name)) {
            try {
                this.applyResult(this.owner.session.deleteServerGroup(item.get(TEXTS[4])).execute());
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        }

    }

    @Override
    protected void createDetails(Composite parent, TObject item) {
        Composite group = Widgets.createGroup(parent, TEXTS[1], 1);
        String[] columns = new String[]{TEXTS[0], TEXTS[6], TEXTS[9], TEXTS[8], TEXTS[7]};
        new ConnectTask(this, group, columns, EnumSet.of(HashAlgorithm.NO_DETAILS), item);
    }
}
