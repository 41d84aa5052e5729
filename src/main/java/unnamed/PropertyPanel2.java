package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ActionRunner;
import shop.CheckBoxField;
import shop.Colors;
import shop.DateFormats;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class PropertyPanel2 extends shop.BasePanel {

    final SessionDialog state;

    PropertyPanel2(final SessionDialog stt, Composite parent, String[] params) {

        state = stt;

        super(parent, params);
    }

    @Override
    protected void init() {

        state.firstStatusFilter = new CheckBoxField(toolbar.composite, STRINGS[17], false);
        state.firstStatusFilter.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());

        state.secondStatusFilter = new CheckBoxField(toolbar.composite, STRINGS[30], state.secondStatusShown);
        state.secondStatusFilter.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());

        state.thirdStatusFilter = new CheckBoxField(toolbar.composite, STRINGS[24], state.thirdStatusShown);
        state.thirdStatusFilter.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());

        layoutBar();
    }

    @Override
    protected TResult loadResult() {
        try {
            return state.session.service.loadAll();
        } catch (ServiceException ex1) {
            return null;
        }
    }

    @Override
    public String formatValue(TObject object, String fieldName) {

        if (fieldName.equalsIgnoreCase(STRINGS[14])) {
            return ValueFormatter.format(object.get(fieldName));
        }
        else if (fieldName.equalsIgnoreCase(STRINGS[18])) {
            return ValueFormatter.toShortText(object.get(fieldName));
        }
        else
            return object.get(fieldName);
    }

    @Override
    protected TObject createTemplate() {
        return state.session.service.find(STRINGS[15]);
    }

    @Override
    protected void startBackgroundLoad() {
        new ActionRunner(this, STRINGS[7], state.session.service.context()).start();
    }

    @Override
    protected boolean accepts(TObject object) {

        String stt = object.get(STRINGS[11]).toUpperCase();

        if((! state.firstStatusFilter.isChecked()) && stt.equals(STRINGS[1]))
            return false;

        if((! state.secondStatusFilter.isChecked()) && (stt.equals(STRINGS[25]) || stt.equals(STRINGS[2])))
            return false;

        // While the third filter is off, only these statuses are listed
        if((! state.thirdStatusFilter.isChecked()) && !(stt.equals(STRINGS[16]) || stt.equals(STRINGS[6]) || stt.equals(STRINGS[36])))
            return false;

        return matchesAny(object, new String[] { STRINGS[33], STRINGS[5], STRINGS[4] });
    }

    @Override
    protected Color getForeground(final TObject object, String fieldName) {

        if (fieldName.equalsIgnoreCase(STRINGS[11]))
            return DateFormats.statusColor(object.get(fieldName));

        return null;
    }

    @Override
    public void onNew() {
    }

    @Override
    public void onSelect(TObject object) {
    }

    @Override
    public void onDelete(TObject object) {
    }

    @Override
    protected Color getBackground(TObject object, String fieldName) {

        if(fieldName.equalsIgnoreCase(STRINGS[22]))
            return Colors.WHITE.color();

        return null;
    }

    @Override
    protected Font getFont(TObject object, String fieldName) {

        if(fieldName.equalsIgnoreCase(STRINGS[11]))
            return boldFont;

        return null;
    }

    @Override
    protected void createDetails(Composite panel, TObject object) {

        try {

            TObject taxa = state.session.service.findByKey(object.get(STRINGS[26]));

            Composite detail = createColumns(1);
            Composite upper = shop.Widgets.createComposite(detail, 6);

            if (taxa != null) {

                DateFormats.addDetailLink(state.session.service, upper, object.get(STRINGS[5]));

                DateFormats.addDetail(state.session.service, upper, taxa.get(STRINGS[29]));

                DateFormats.addDateRange(state.session.service, upper, taxa.get(STRINGS[33]), object.get(STRINGS[19]));

                new shop.LabelField(upper, taxa.getTypeName(STRINGS[10]), taxa.get(STRINGS[35]));

                new shop.LabelField(upper, taxa.getTypeName(STRINGS[27]), taxa.get(STRINGS[38]));

                new shop.LabelField(upper, taxa.getTypeName(STRINGS[3]), taxa.get(STRINGS[40]));
            }

            Composite lower = shop.Widgets.createComposite(detail, 2);

            new shop.LabelField(lower, object.getTypeName(STRINGS[12]), DateFormats.format(object.get(STRINGS[9])));
        }
        catch (ServiceException ex1) {
        }
    }

    private static final String[] STRINGS;

    // Decodes the string table from its two encoded blocks
    static {
        String[] decoded = new String[41];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\u0016';
        int pos = -1;
        int key = 10;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0002';
            pos = -1;
            key = 94;
            lastBlock = true;
        }
        STRINGS = decoded;
    }
}
