/*
 * Fills in two required text values on a cloned record and saves it through Session2. The
 * constructor builds the dialog message from a value read from the passed record. apply validates
 * both fields before writing anything. On a ServiceException it shows the error, logs the entered
 * name with the client address of the current RWT request, and keeps the dialog open by returning
 * false. On success it posts a notification.
 */
package unnamed;

import app.AppLogger;

import java.util.logging.Level;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.widgets.Composite;

import shop.Counter;
import shop.Notifications;
import shop.TextField;

import tobject.TObject;

public class SubmitDialog extends shop.BaseEditor {

    private TextField nameField;
    private TextField countField;
    private final TObject target;

    private static final String[] labels;
    static {
        // Each part is a run of encoded chunks; every chunk after the first is preceded by its length.
        String[] decoded = new String[9];
        int count = 0;
        String[] sources = { "", "" };
        int[] firstLengths = { 8, 4 };
        int[] keys = { 41, 25 };
        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int key = keys[part];
            int chunkLength = firstLengths[part];
            int position = 0;
            while (true) {
                char[] chars = source.substring(position, position + chunkLength).toCharArray();
                int j = 0;
                do {
                    int maskValue;
                    switch (j % 7) {
                        case 0: maskValue = 102; break;
                        case 1: maskValue = 27; break;
                        case 2: maskValue = 62; break;
                        case 3: maskValue = 53; break;
                        case 4: maskValue = 100; break;
                        case 5: maskValue = 126; break;
                        default: maskValue = 94; break;
                    }
                    // The key and the seven-step mask are XORed together before being applied to
                    // each character.
                    chars[j] = (char) (chars[j] ^ (key ^ maskValue));
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= source.length()) {
                    break;
                }
                chunkLength = source.charAt(position);
                position++;
            }
        }
        labels = decoded;
    }

    public SubmitDialog(final TObject target) {
        // All later puts go to the object returned by clone(), not to the reference passed in.
        this.target = target.clone();
        setResizable(true);
        setWidth(480);
        // The message value is read from the constructor argument, not from the stored clone.
        final String format = target.get(labels[7]);
        setMessage(labels[4] + format);
    }

    @Override
    public void createContents(final Composite parent) {
        final Composite composite = shop.Widgets.createFormComposite(parent, 2);
        this.nameField = new TextField(composite, labels[5], "", 64).required();
        this.countField = new TextField(composite, labels[1], "", 64).required();
    }

    @Override
    protected boolean apply() {
        // Name is checked before count; either failure returns false before any value is put or
        // saved.
        if(!validate(this.nameField)){
            return false;
        }
        if(!validate(this.countField)){
            return false;
        }
        // The count field's text goes under one key and the name field's text under another.
        this.target.put(labels[0], this.countField.getText());
        this.target.put(labels[2], this.nameField.getText());
        try {
            new Session2(this.target).save(false, false);
            // The notification is posted only if save returns without throwing.
            Notifications.post(this.target, labels[6]);
            return true;
        } catch (final ServiceException ex) {
            shop.Widgets.showError(ex.getMessage());
            // Logged at INFO with the typed name and the requester's remote address.
            AppLogger.LOGGER_MAIN.write(Level.INFO, labels[3] + this.nameField.getText() + labels[8] + RWT.getRequest().getRemoteAddr());
            return false;
        }
    }
}
