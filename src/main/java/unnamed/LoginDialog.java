/*
 * A login dialog that loads the user list when it is built and later starts a REST session for the
 * chosen user. The constructor calls getAdmins to fill admins, and createContents must run after
 * that because it hands the list to the login combo and restores the saved login and password.
 * Pressing Enter in the server or password field goes through onKeyDown to buttonPressed(0). apply
 * validates the fields, registers the user when the admin box is ticked, and opens a RestSPClient
 * session. It saves the login and password in SessionState only if the session succeeds; on
 * failure it reloads the list and keeps the dialog open.
 */
package unnamed;

import java.io.Serializable;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import lombok.SneakyThrows;

import app.dialog.SessionState;
import rest.RestSPClient;

import shop.CheckBoxField;
import shop.ComboField2;
import shop.Counter;
import shop.QueryBuilder;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

public class LoginDialog extends shop.BaseEditor {

    /**
     * Список зарегистрированных пользователей
     */
    private ComboField2 loginField;

    //рест
    public RestSPClient client;

    /**
     * Pairs of record id and display label for the login combo; getAdmins replaces it each time it
     * runs.
     */
    private TResult admins;
    private TextField passwordField;
    private TextField serverField;

    protected TObject credentials;
    private CheckBoxField adminCheckBox;
    /**
     * Appended to the label of each admin record; the checkbox state is derived from whether the
     * shown label contains it.
     */
    private final String adminSuffix;
    final SettingsTabPage page;
    /**
     * Filled once by the static initializer; labels, messages and settings keys are all read from
     * it by index.
     */
    private static final String[] strings;

    public LoginDialog(final SettingsTabPage page) {
        super(strings[25]);
        this.page = page;
        this.adminSuffix = strings[26];
        setResizable(false);
        setWidth(480);
        setMessage(strings[2]);
        this.getAdmins();
    }

    /**
     * Загрузка списка администраторов
     */
    private void getAdmins() {
        try {
            // A new TResult on each call makes a reload after a failed login replace the list
            // instead of appending to it.
            this.admins = new TResult();

            page.context.execute(DriveType.ADMINS);
            page.context.getResult().forEach(record -> {
                String adm = "";
                // For example, an admin record is shown as its name followed by the suffix, while
                // its id stays unchanged as the value.
                if (record.getBool(strings[20])) {
                    adm = this.adminSuffix;
                }
                this.admins.add(record.get(strings[18]), record.get(strings[1]) + adm);
            });
        } catch (ServiceException e1) {
            // the dialog opens with an empty list
        }
    }

    /**
     * Обработка нажатия клавиши <ENTER>
     * @param e Событие
     */
    private void onKeyDown(Event e) {
        // Only Enter acts, and only when server, login and password are all non-empty; every other
        // case returns without touching the dialog.
        if (e.keyCode != SWT.CR) {
            return;
        }
        if (this.serverField.getText().isEmpty()) {
            return;
        }
        if (this.loginField.getText().isEmpty()) {
            return;
        }
        if (this.passwordField.getText().isEmpty()) {
            return;
        }

        buttonPressed(0);
    }

    @Override
    public void createContents(Composite parent) {
        // Восстанавливаем значения полей из настроек

        TObject configTap = SessionState.getInstance().settings;
        // The key is the context id plus a fixed suffix, so each context remembers its own login;
        // apply writes under the same prefix.
        final String login = configTap.get(page.context.id + strings[13]);

        final String iSvPw  = SessionState.getInstance().settings.get(page.context.id + strings[23]);
        // Создаем поля для ввода
        final Composite composite = Widgets.createComposite(parent, 2);
        new TextField(composite, strings[16], page.settings.get(strings[0]));
        this.serverField = new TextField(composite, strings[30], page.settings.get(strings[10]), 50).build();
        this.loginField = new ComboField2(composite, new QueryBuilder(this.admins).value(login).label(strings[8]).width(250));
        // Type 13 is SWT.Selection. The listener reads adminCheckBox only when it fires, so it is
        // safe that the box is created further down.
        this.loginField.addListener(13, (Listener & Serializable) e -> this.adminCheckBox.setValue(this.loginField.getText().contains(strings[26])));
        this.passwordField = new TextField(composite, strings[29], iSvPw, 64, true).build();
        // Type 1 is SWT.KeyDown, which routes key presses to onKeyDown.
        this.serverField.addListener(1, (Listener & Serializable) this::onKeyDown);
        this.passwordField.addListener(1, (Listener & Serializable) this::onKeyDown);
        this.adminCheckBox = new CheckBoxField(composite, strings[31], false);
        this.adminCheckBox.setValue(this.loginField.getText().contains(strings[4]));
    }

    private boolean collectInput(final TObject values) throws Exception {

        // Fields are checked in the order login, password, server; the first failure returns
        // before anything is written to values.
        if(!validate(loginField)) {
            return false;
        }

        if(!validate(passwordField)) {
            return false;
        }

        if(!validate(serverField)) {
            return false;
        }

        // The raw value is stored rather than the shown text, which may carry the admin suffix.
        values.put(strings[19], loginField.getRawValue());
        values.put(strings[3], passwordField.getText());
        return true;
    }

    @Override
    @SneakyThrows
    protected boolean apply() {
        if(!collectInput(this.record)) {
            return false;
        }

        this.credentials = this.record.clone();

        try {
            // Registration is attempted only when the checkbox exists and is ticked; its
            // ServiceException does not stop the login.
            if(isAvailable(adminCheckBox) && adminCheckBox.isChecked()) {
                try {
                    page.context.register(this.loginField.getRawValue(), false);
                } catch(ServiceException ignored) {
                    // the login continues even if this fails
                }
            }

            TObject settings = page.settings;
            this.client = new RestSPClient (settings.get(strings[32]), this.serverField.getText(), this.loginField.getRawValue(), this.passwordField.getText());

            // A failed session shows the server's message, then rebuilds the list and recomputes
            // the checkbox from the refreshed label. Returning false keeps the dialog open.
            if (!client.initSession()) {
                Widgets.showError(client.getResponseMessage());

                this.getAdmins();
                this.loginField.setResult(this.admins);
                this.adminCheckBox.setValue(this.loginField.getText().contains(this.adminSuffix));
                return false;
            }

            // These values are written only after a successful session, so createContents next
            // time restores the last working login and password.
            SessionState.getInstance().settings.put(page.context.id + strings[7],
                    this.loginField.getRawValue());
            SessionState.getInstance().settings.put(page.context.id + strings[11],
                    this.passwordField.getText());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            Widgets.showError(strings[12]);
            return false;
        }
        return true;
    }

    static {
        // Sized for all 33 entries that the rest of the class reads by index.
        final String[] decoded = new String[33];
        int count = 0;
        // Each chunk is preceded by a char holding its length; the second source uses another mask
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\t';
        int position = -1;
        int mask = 43;
        boolean lastSource = false;
        while (true) {
            ++position;
            // Each chunk is the chunkLength characters after the current position, which is where
            // the chunk's length character sits.
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles through seven values by index mod 7 and is XORed with the mask.
                // For example, index 8 gives 8 % 7 = 1, so key 13 is used.
                switch (index % 7) {
                    case 0:
                        key = 117;
                        break;
                    case 1:
                        key = 13;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 107;
                        break;
                    case 4:
                        key = 83;
                        break;
                    case 5:
                        key = 76;
                        break;
                    default:
                        key = 93;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // When the current source is used up, the loop switches once to the second source with
            // mask 112 and a first length of 12, then stops after that.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\f';
            position = -1;
            mask = 112;
            lastSource = true;
        }
        strings = decoded;
    }
}
