package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;

import shop.BaseEditor;
import shop.BasePanel;
import shop.ComboField;
import shop.InfoDialog;
import shop.TextField;
import shop.Widgets;
import shop.ValueGroup;

import tobject.TObject;
import tobject.TResult;

public class ReportPage extends BaseEditor {

    ValueGroup resultsView;
    private final TResult result;
    String label, comment;
    private final ArrayList<String> choices;
    private static final String[] messages;
    private TextField titleField;
    private ComboField choiceCombo;
    private static int[] order;


    public ReportPage(Session2 context, BasePanel panel) {
        super(context);
        choices = new ArrayList<>(Arrays.asList(messages[15], messages[11]));
        label = "";
        comment = "";
        this.result = panel.getResult();

        result.filter(o -> o.equalsAny(messages[8], new String[]{messages[7]}));

        if (result.size() == 1) {
            label = result.first().get(messages[14]);
            comment = result.first().get(messages[1]);
        }
        setTitle(messages[0]);
        setModal(true);
        setDescription(messages[2]);
    }

    @Override
    public void createContents(Composite composite) {
        Composite wrap = Widgets.createGrid(composite, 2);
        choiceCombo = new ComboField(wrap, item.getTypeName(messages[14]), choices, label);
        titleField = new TextField(wrap, item.getTypeName(messages[10]), comment, 30);
        resultsView = new ValueGroup(composite, result, messages[12],10, messages[9], messages[3], messages[4], messages[5]);
        resultsView.refresh();
    }

    @Override
    public boolean writeTo(TObject ignored) {
        return true;
    }

    private void sendRequest() {
        String severity = choiceCombo.getValue();
        String title = titleField.getValue();
        RequestTask executor = new RequestTask(this, DataReader.getConnection(), messages[16], severity, title);
        executor.start();
    }

    @Override
    protected boolean apply() {
        if (!new InfoDialog(messages[6]).open()) {
            return false;
        }
        sendRequest();
        showMessage(messages[13]);
        return true;
    }
    
    public static void setOrder(int[] order) {
		ReportPage.order = order;
	}

	public static int[] getOrder() {
		return order;
	}

    // Decodes the string table used by this page.
	static {
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        setOrder(null);
        char partLength = '\u0010';
        int index = -1;
        int key = 115;
        boolean secondPart = false;

        while (true) {
            index++;
            String part = data.substring(index, index + partLength);
            char[] chars = part.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);

            decoded[count++] = new String(chars).intern();
            index += partLength;
            if (index < dataLength) {
                partLength = data.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u0007';
            index = -1;
            key = 114;
            secondPart = true;
        }
        messages = decoded;
    }
}
