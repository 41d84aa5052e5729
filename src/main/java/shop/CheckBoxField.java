package shop;

import app.Answer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CheckBoxField implements Widgets {
    Label label;
    Button button;
    private final static String[] labels;

    // Расшифровка строковых констант
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0005';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (29 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        labels = decoded;
    }

    public CheckBoxField(Composite parent, String labelText, Boolean selected) {
    	initLabeled(parent, labelText, selected);    	
   }
      
    @Override
    public String getText() { 
    	return button.getSelection() ? labels[1] : labels[0];
    }
    public String formatValue(Answer answer) {
        return Answer.format(button.getSelection(), answer);
    }
    @Override
    public String getRawValue() {
        return button.getSelection() ? "" : "";
    }

    @Override
    public void setValue(Object value) {
        button.setSelection((Boolean) value);
    }

    @Override
    public Control getControl() {
        return button;
    }

    @Override
    public Control getLabel() {
        return label;
    }
    public boolean isChecked() {
        return isEnabled() && button.getSelection();
    }
    public boolean getSelection() { return isChecked(); }
    public boolean isSelected() { return isChecked(); }

    void initLabeled(Composite parent, String labelText, boolean selected) {
    	this.label = Widgets.createLabel(parent, Widgets.formatLabel(labelText));
    	init(parent, selected);
    }
    
    void init(Composite parent, boolean selected) {
        this.button = new Button(parent, SWT.CHECK);
        this.button.setSelection(selected);
    }

    /** Подсказка к флажку. */
    public void setHint(String hint) {
        button.setToolTipText(hint);
    }
}
