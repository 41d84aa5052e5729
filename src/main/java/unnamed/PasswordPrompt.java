/*
 * Builds two text fields and, on OK, copies the first into password only when it has at least 8
 * characters and equals the second. Otherwise an error message is set and false is returned.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BaseEditor;
import shop.TextField;

/**
 * Asks twice for the password that protects the text of a schedule form (ExportDialog): the
 * password that EncryptDialog encrypts the text with and DecryptDialog decrypts it with. After
 * open() returned true, password holds it.
 */
class PasswordPrompt extends BaseEditor
{
    private static final long serialVersionUID = 1L;

    /** The password entered (empty until the dialog was confirmed). */
    String password = "";

    private TextField first;
    private TextField second;

    PasswordPrompt(Session2 session)
    {
        super("Password", session);
        setMessage("The password for the protected text of " + session.getName() + " (at least 8 characters)");
    }

    @Override
    protected void createContents(Composite parent)
    {
        Composite grid = shop.Widgets.createComposite(parent, 2);
        first = new TextField(grid, "Password:", "", 128, true);
        second = new TextField(grid, "Repeat:", "", 128, true);
    }

    @Override
    protected boolean apply()
    {
        String text = first.getText();
        // Length is checked before equality, so a 7-character password typed the same twice gets
        // the length error.
        if (text.length() < 8)
        {
            setErrorMessage("The password must have at least 8 characters.");
            return false;
        }
        if (!text.equals(second.getText()))
        {
            setErrorMessage("The two passwords differ.");
            return false;
        }
        // Set only after both checks pass, so a rejected entry leaves the previous value in place.
        password = text;
        return true;
    }
}
