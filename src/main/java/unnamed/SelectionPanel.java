package unnamed;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

class SelectionPanel extends shop.BasePanel
{
    final PanelContext owner;
    private static final String[] strings;
    
    SelectionPanel(final PanelContext context, final Composite parent, final String[] columns) {
        this.owner = context;
        super(parent, columns);
    }
    
    @Override
    protected void init() {
        this.createTable();
        this.layoutBar();
    }
    
    @Override
    protected void clearState() {
        this.owner.service.load(DriveType.COLLOCGROUP);
    }
    
    @Override
    protected TResult loadResult() {
        return this.owner.service.queryAll();
    }
    
    @Override
    protected TObject createTemplate() {
        return this.owner.service.getObject(SelectionPanel.strings[2]);
    }
    
    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(this, this.owner.service).start();
    }
    
    @Override
    protected boolean accepts(final TObject tObject) {
        return this.matchesAny(tObject, new String[] { SelectionPanel.strings[4], SelectionPanel.strings[3] });
    }
    
    private void refreshSelection() {
        if (!this.getSelected().isEmpty()) {
            this.owner.selectedId = this.getSelected().get(SelectionPanel.strings[4]);
        }
        if (this.owner.detailPanel != null) {
            this.owner.detailPanel.reload(true);
        }
    }
    
    @Override
    public void onNew() {
        final LookupQuery lookupQuery = new LookupQuery(this.owner.service);
        if (lookupQuery.open()) {
            this.selectRow(SelectionPanel.strings[4], lookupQuery.getResult().get(SelectionPanel.strings[4]));
            this.refreshSelection();
        }
    }
    
    @Override
    public void onSelect(final TObject tObject) {
        if (new CollocGroupEditor(this.owner.service, tObject).open()) {
            this.reload(true);
            this.refreshSelection();
        }
    }
    
    @Override
    public void onDelete(final TObject tObject) {
        if (shop.Widgets.confirm(SelectionPanel.strings[0] + tObject.getAsText(SelectionPanel.strings[1]))) {
            try {
                this.owner.service.clearAssignment(tObject.get(SelectionPanel.strings[4]), "");
                this.owner.service.delete(tObject.get(SelectionPanel.strings[4]));
                this.reload(true);
            }
            catch (ServiceException ex) {
                shop.Widgets.showError(ex.getMessage());
            }
        }
    }
    
    @Override
    protected void createDetails(final Composite composite, final TObject tObject) {
        this.refreshSelection();
    }
    
    static {
        // the strings are stored XOR-encoded in length-prefixed chunks
        final String[] table = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0012';
        int key = 61;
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
                        mask = 64;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 81;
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
            chunkLength = '\u000b';
            key = 5;
            lastPart = true;
            offset = -1;
        }
        strings = table;
    }
}
