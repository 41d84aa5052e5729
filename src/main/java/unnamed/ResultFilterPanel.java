package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import app.dialog.SessionState;

import shop.ActionRunner;
import shop.BasePanel;
import shop.ComboField2;
import shop.DateFormats;
import shop.LabelField2;
import shop.QueryBuilder;
import shop.func.Formatter;

import tobject.TObject;
import tobject.TResult;

/**
 * Panel for filtering the loaded items by the values selected in its fields and running an action on them.
 */
class ResultFilterPanel extends BasePanel {

    final PanelState state;

    ResultFilterPanel(PanelState psdController, Composite parent, String[] upperText, EnumSet propertyState) {
        this.state = psdController;
        super(parent, upperText, propertyState);
    }

    /**
     * Creates the layout
     */
    @Override
    protected void init() {
        createToolbar();

        getButton(STRINGS[27]).addListener(SWT.Selection, (Listener & Serializable) (Event event) -> {
            loadItems();
            setBusy(true);
        });

        this.state.primaryField = new ComboField2(DisplayHolder.filterArea, new QueryBuilder(state.bundle).withField(STRINGS[22]));
        this.state.primaryField.addListener(SWT.Selection, (Listener & Serializable) (Event e) -> refresh());

        layoutBar();

        this.state.secondaryField = new ComboField2(DisplayHolder.filterArea, new QueryBuilder(this.state.runner.items)
                .withField(STRINGS[7]));
        this.state.secondaryField.addListener(SWT.Selection, (Listener & Serializable) (Event e) -> refresh());

        this.state.countLabel = new LabelField2(DisplayHolder.infoArea, STRINGS[14], "").create();
        this.state.sizeLabel = new LabelField2(DisplayHolder.infoArea, STRINGS[1], "").create();

        // Adjust both fields on screens narrower than 1300 pixels
        if (SessionState.getInstance().getTabSize().x < 1300) {
            this.state.primaryField.setSelectionIndex(100);
            this.state.secondaryField.setSelectionIndex(100);
        }
    }

    // Reloads the items and refreshes the primary field's list
    private void loadItems() {
        ResultLoader extractor = new ResultLoader(this.state.runner.source);

        if (!extractor.prepare()) {
            return;
        }

        this.state.bundle.clear();
        new LoadTask(this, STRINGS[4], "", extractor).execute();
        this.state.primaryField.setList(this.state.bundle);
    }

    @Override
    protected void updateSummary() {
        TResult result = getVisibleResult();

        // Item numbers
        this.state.countLabel.setValue((Object) (Formatter.format(result.sumLong(STRINGS[24])) + STRINGS[17]));

        // Sum of sizes
        this.state.sizeLabel.setValue((Object) Formatter.format(result.sum(STRINGS[5]), Formatter.MB));

        DisplayHolder.infoArea.layout(true);
    }

    @Override
    protected TResult loadResult() {
        return state.result;
    }

    @Override
    public void onNew() {
        // Intentionally left blank
    }

    @Override
    public void onSelect(TObject o) {
        // Intentionally left blank
    }

    @Override
    public void onDelete(TObject o) {
        // Intentionally left blank
    }

    @Override
    public String formatValue(TObject o, String columnName) {
        if (columnName.equalsIgnoreCase(STRINGS[26])) {
            return Formatter.format(o.get(columnName), Formatter.MB);
        }

        if (columnName.equalsIgnoreCase(STRINGS[11])) {
            return o.getFormattedLong(columnName);
        }

        if (columnName.equalsIgnoreCase(STRINGS[20])) {
            return o.get(columnName).toUpperCase();
        }

        return o.get(columnName);
    }

    @Override
    protected Color getForeground(TObject element, String columnName) {
        if (columnName.equalsIgnoreCase(STRINGS[0])) {
            return Palette.highlight;
        }

        return null;
    }

    /**
     * Filtering with matching
     *
     * @param o the item to check
     * @return true if item meets the filter condition, otherwise false
     */
    @Override
    protected boolean accepts(TObject o) {
        // Match against the value selected in the primary field
        if (!this.state.primaryField.isNoneSelected()) {
            if (!o.equalsAny(STRINGS[23], new String[]{this.state.primaryField.getText()})) {
                return false;
            }
        }

        // Match against the secondary field
        if (!DateFormats.matches(this.state.secondaryField, o)) {
            return false;
        }

        if (!matchesAny(o, new String[]{STRINGS[21]})) {
            return false;
        }

        return true;
    }

    @Override
    protected void createDetails(Composite composite, TObject results) {
        Composite top = createColumns(1);
        this.state.runner.fill(top, results);
    }

    @Override
    protected void startBackgroundLoad() {
        new ActionRunner(this, STRINGS[13]).start();
    }

    private static final String[] STRINGS;

    // Decodes the string table
    static {
        String[] strings = new String[28];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000e';
        int position = -1;
        int seed = 51;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\r';
            position = -1;
            seed = 24;
            secondPart = true;
        }
        STRINGS = strings;
    }
}
