/*
 * Edits a single string in a one-field dialog prefilled with the given text. apply copies the
 * field's text back into the stored string, and getTrimmedValue returns it with surrounding
 * whitespace removed. Before apply runs, it returns the trimmed constructor text.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.TextField;

class TextPanel extends shop.BaseEditor {

    private TextField valueField;
    private String text;

    private static final String[] labels;

    static {
        // Encoded chunks; every chunk after the first is preceded by its length.
        String[] decoded = new String[3];
        int count = 0;
        String source = "";
        int key = 86;
        int chunkLength = 11;
        int position = 0;
        while (true) {
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int maskValue;
                switch (j % 7) {
                    case 0: maskValue = 26; break;
                    case 1: maskValue = 69; break;
                    case 2: maskValue = 123; break;
                    case 3: maskValue = 80; break;
                    case 4: maskValue = 19; break;
                    case 5: maskValue = 33; break;
                    default: maskValue = 63; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ maskValue));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= source.length()) {
                break;
            }
            // The next chunk's length is the char code at this position; position is then advanced
            // past it.
            chunkLength = source.charAt(position);
            position++;
        }
        labels = decoded;
    }

    public TextPanel(String text) {
        super(labels[1]);

        this.text = text;

        setMessage(labels[0]);
    }

    public String getTrimmedValue() {
        // A null constructor argument would make trim throw if this is called before apply.
        return text.trim();
    }

    @Override
    public void createContents(Composite parent) {
        valueField = new TextField(shop.Widgets.createComposite(parent, 2), labels[2], text, 200);
        // Focus goes to the field once it is created.
        valueField.focus();
    }

    @Override
    protected boolean apply() {
        text = valueField.getText();
        return true;
    }
}
