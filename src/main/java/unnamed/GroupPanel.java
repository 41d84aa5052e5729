package unnamed;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

import tobject.TObject;
import tobject.TResult;

class GroupPanel extends shop.BasePanel
{
    final Composite group;
    final PanelContext owner;
    private static final String[] strings;
    
    GroupPanel(final PanelContext context, final Composite parent, final String[] columns, final Composite group) {
        this.owner = context;
        this.group = group;
        super(parent, columns);
    }
    
    @Override
    protected void init() {
        this.createTable();
        this.getButton(GroupPanel.strings[15]).addListener(13, (Listener & Serializable) this::onChangeConfirmed);
        if (this.owner.service.hasRight(GroupPanel.strings[11])) {
            this.getButton(GroupPanel.strings[8]).addListener(13, (Listener & Serializable) this::onUpdateConfirmed);
        }
    }
    
    @Override
    protected TResult loadResult() {
        try {
            ((Group)this.group).setText(GroupPanel.strings[14] + this.owner.selectedId);
            return this.owner.service.queryMembers(this.owner.selectedId);
        }
        catch (ServiceException ex) {
            shop.Widgets.showError(ex.getMessage());
            return null;
        }
    }
    
    @Override
    protected TObject createTemplate() {
        return this.owner.service.getObject(GroupPanel.strings[0]);
    }
    
    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(this.owner, this, this.owner.service).start();
    }
    
    @Override
    protected boolean accepts(final TObject tObject) {
        return true;
    }
    
    @Override
    public void onNew() {
    }
    
    @Override
    public void onSelect(final TObject tObject) {
    }
    
    @Override
    public void onDelete(final TObject tObject) {
    }
    
    @Override
    protected void createDetails(final Composite composite, final TObject tObject) {
        final Composite target = this.getDetailArea();
        try {
            final TObject detail = this.owner.service.findById(tObject.get(GroupPanel.strings[5]));
            if (detail != null) {
                shop.DateFormats.addDate(this.owner.service, target, tObject.get(GroupPanel.strings[6]));
                shop.DateFormats.addDateTime(this.owner.service, target, detail.get(GroupPanel.strings[13]));
                new shop.LabelField(target, GroupPanel.strings[3], detail.get(GroupPanel.strings[19]));
                new shop.LabelField(target, GroupPanel.strings[1], detail.get(GroupPanel.strings[17]));
            }
        }
        catch (ServiceException ex) {
            // a failed lookup leaves the details empty
        }
    }
    
    private void onUpdateConfirmed(final Event event) {
        try {
            if (new UpdateCheck(this.owner.service, this.owner.selectedId).open()) {
                this.reload(true);
            }
        }
        catch (ServiceException ex) {
            shop.Widgets.showError(ex.getMessage());
        }
    }
    
    private void onChangeConfirmed(final Event event) {
        try {
            this.reload(new ChangeHandler(this.owner.service, this.owner.selectedId).open());
        }
        catch (ServiceException ex) {
            shop.Widgets.showError(ex.getMessage());
        }
    }
    
    static {
        // the strings are stored XOR-encoded in length-prefixed chunks
        final String[] table = new String[23];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000b';
        int key = 42;
        boolean lastPart = false;
        int offset = -1;
        while (true) {
            offset++;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0002';
            key = 119;
            lastPart = true;
            offset = -1;
        }
        strings = table;
    }
}
