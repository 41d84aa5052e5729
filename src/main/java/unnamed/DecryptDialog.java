/*
 * A dialog with an input area and a read-only output area. Each OK decrypts the input through
 * EncryptDialog.decrypt, using the password given at construction.
 */
package unnamed;

import java.security.GeneralSecurityException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import shop.BaseEditor;

/**
 * Decrypts a text that EncryptDialog encrypted with the password: the encrypted text is pasted
 * into the upper field, OK shows the plain text in the lower one.
 */
class DecryptDialog extends BaseEditor
{
    private static final long serialVersionUID = 1L;

    private final String password;
    private Text input;
    private Text output;

    DecryptDialog(String password)
    {
        super("Decrypt");
        this.password = password;
        setMessage("Paste the encrypted text; OK shows it decrypted with the password.");
        setWidth(560);
    }

    @Override
    protected void createContents(Composite parent)
    {
        input = area(parent, SWT.NONE);
        output = area(parent, SWT.READ_ONLY);
    }

    /**
     * Both areas are bordered, wrapping, scrolling and multi-line, with a 90-pixel height hint;
     * the style argument adds read-only for the output.
     */
    private static Text area(Composite parent, int style)
    {
        Text text = new Text(parent, style | SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 90;
        text.setLayoutData(data);
        return text;
    }

    /** Shows the plain text and stays open, so that it can be read or copied. */
    @Override
    protected boolean apply()
    {
        try
        {
            output.setText(EncryptDialog.decrypt(password, input.getText()));
            // A success clears any error left from an earlier try.
            setErrorMessage(null);
        }
        catch (GeneralSecurityException e)
        {
            // On failure the old plain text is cleared, so it cannot be taken for the result of
            // the current input.
            output.setText("");
            setErrorMessage("The text cannot be decrypted with this password.");
        }
        return false;
    }
}
