package app.dialog;

import app.AppBootstrap;
import app.AppLogger;
import app.ClientType;
import app.UserType;

import java.util.logging.Level;

import org.eclipse.rap.rwt.RWT;

import shop.func.LdapClient;
import shop.func.PasswordCheck;

import tobject.TObject;
import tobject.TResult;

import unnamed.ServiceException;
import unnamed.Session2;

public class UserLogin {
    private final String domain = STRINGS[14];
    private final String password;
    public String message = "";
    private TObject userObject;
    private final String username;
    private UserType userType = UserType.NONE;
    private ClientType clientType = ClientType.CLIENT;
    private boolean isSystemAdminOrCoreAdmin = false;

    public UserLogin ( String username2, String password ) {
        this.username = username2.trim();
        this.password = password.trim();
    }

    public boolean login () {
        if (this.username.isEmpty() || this.password.isEmpty()) {
            return false;
        }
        this.userObject = AppBootstrap.settings.findUser(this.username);
        if (checkLdapGroup(ClientType.SYSTEMADMIN)) {
            AppLogger.LOGGER_MAIN.write(Level.INFO, STRINGS[25]);
            return true;
        }
        if (this.isSystemAdminOrCoreAdmin && checkLdapGroup(ClientType.SPADMIN)) {
            AppLogger.LOGGER_MAIN.write(Level.INFO, STRINGS[16]);
            return true;
        } else if (this.isSystemAdminOrCoreAdmin && checkLdapGroup(ClientType.CLIENT)) {
            AppLogger.LOGGER_MAIN.write(Level.INFO, STRINGS[26]);
            return true;
        } else if (this.userObject.isEmpty()) {
            this.message = STRINGS[29];
            return false;
        } else {
            this.clientType = ClientType.fromValue(this.userObject.getInt(STRINGS[17]));
            this.userType = UserType.fromValue(this.userObject.getInt(STRINGS[5]));
            if (!this.userObject.getBool(STRINGS[3])) {
                this.message = STRINGS[1];
                return false;
            }
            if (this.clientType == ClientType.SYSTEMADMIN || this.clientType == ClientType.CLIENT) {
                if (this.userType == UserType.LDAPUSER && loginLdap()) {
                    return true;
                }
                if (this.userType == UserType.LOCALUSER && loginLocal()) {
                    return true;
                }
            }
            if (this.userObject.isEmpty()) {
                return false;
            }
            return syncTsmUsers();
        }
    }

    public boolean syncTsmUsers () {
        String guard = SessionState.getPendingKey();
        if (this.username.equalsIgnoreCase(STRINGS[12])) {
            return false;
        }
        this.clientType = ClientType.SPADMIN;
        this.userType = UserType.TSMUSER;
        TResult tResult = new TResult();
        TResult tResult2 = AppBootstrap.primaryResults.clone();
        tResult2.filter(tObject -> tObject.getInt(STRINGS[24]) != 0);
        for (TObject tObject2 : tResult2) {
            try {
                Session2 session2 = new Session2(tObject2);
                if (session2.loadUsers().contains(STRINGS[4], this.username)) {
                    tObject2.put(STRINGS[30], this.password);
                    tObject2.put(STRINGS[28], this.username);
                    tObject2.put(STRINGS[7], tObject2.get(STRINGS[19]).toUpperCase());
                    new Session2(tObject2).connect(false, false);
                    tResult.add(tObject2.clone());
                }
            } catch (ServiceException ignore) {
            }
            if (guard != null) {
                break;
            }
        }
        if (!tResult.isEmpty()) {
            SessionState.getInstance().setResults(tResult);
            if (this.userObject.isEmpty()) {
                this.userObject = new TObject();
                this.userObject.put(STRINGS[19], this.username);
                this.userObject.put(STRINGS[11], this.username);
                this.userObject.put(STRINGS[18], 1);
            }
            SessionState.getInstance().setUser(this.userObject);
        }
        if (tResult.isEmpty() || guard != null) {
            this.message = STRINGS[2];
            AppLogger.LOGGER_MAIN.write(Level.INFO, this.message + " " + this.username + STRINGS[20] + RWT.getRequest().getRemoteAddr());
            AppLogger.LOGGER_MAIN.write(Level.INFO, STRINGS[23]);
        }
        return !tResult.isEmpty();
    }

    private boolean loginLdap () {
        LdapClient ldap = new LdapClient(this.username, this.password);
        if (ldap.isConnected()) {
            SessionState.getInstance().setUser(AppBootstrap.settings.findUser(this.username));
            AppLogger.LOGGER_MAIN.write(Level.INFO, STRINGS[13] + this.username + STRINGS[15] + RWT.getRequest().getRemoteAddr());
            return true;
        }
        this.message = STRINGS[29];
        AppLogger.LOGGER_MAIN.write(Level.INFO, this.message + " " + this.username + STRINGS[20] + RWT.getRequest().getRemoteAddr());
        return false;
    }

    /**
     * The directory, bound with the service account of the settings (the account the login checks
     * groups with); not connected when no account is set.
     */
    public static LdapClient directory () {
        String name = AppBootstrap.settings.getString(STRINGS[27], "");
        String secret = AppBootstrap.settings.getSecret(STRINGS[6]);
        return new LdapClient(name, secret == null ? "" : secret);
    }

    private boolean checkLdapGroup ( ClientType ct ) {
        String ldapServiceAccountName = AppBootstrap.settings.getString(STRINGS[27], "");
        String ldapServiceAccountPassword = AppBootstrap.settings.getSecret(STRINGS[6]);
        if (ldapServiceAccountName.isEmpty() || ldapServiceAccountPassword.isEmpty()) {
            return false;
        }
        LdapClient ldap = new LdapClient(ldapServiceAccountName, ldapServiceAccountPassword);
        if (!ldap.isConnected() || !ldap.verifyMembership(this.username, AppBootstrap.settings.getGroupFor(ClientType.toValue(ct)))) {
            this.isSystemAdminOrCoreAdmin = ldap.isConnected();
            this.message = STRINGS[29];
            return false;
        }
        this.isSystemAdminOrCoreAdmin = true;
        if (new LdapClient(this.username, this.password).isConnected()) {
            TObject userObject2 = AppBootstrap.settings.findLdapUser(ldap.foundValue);
            if (!userObject2.isEmpty()) {
                userObject2.put(STRINGS[8], this.username);
                userObject2.put(STRINGS[0], ldap.displayName);
                userObject2.put(STRINGS[9], 2);
                userObject2.put(STRINGS[18], ClientType.toValue(ct));
            }
            SessionState.getInstance().setUser(userObject2);
            AppLogger.LOGGER_MAIN.write(Level.INFO, STRINGS[22] + this.username + STRINGS[20] + ldap.foundValue + STRINGS[20] + RWT.getRequest().getRemoteAddr());
            return true;
        }
        return false;
    }

    protected boolean loginLocal () {
        try {
            if (PasswordCheck.verify(this.password, this.userObject.get(STRINGS[10]))) {
                SessionState.getInstance().setUser(this.userObject);
                AppLogger.LOGGER_MAIN.write(Level.INFO, STRINGS[21] + this.username + STRINGS[20] + RWT.getRequest().getRemoteAddr());
                return true;
            }
            this.message = STRINGS[29];
            return false;
        } catch (Exception ignore) {
            this.message = STRINGS[29];
            return false;
        }
    }

    private static final String[] STRINGS;

    // Decodes the string table from length-prefixed chunks of two data strings
    static {
        String[] decoded = new String[31];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        int salt = 70;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 21;
                        break;
                    case 4:
                        key = 2;
                        break;
                    case 5:
                        key = 32;
                        break;
                    default:
                        key = 123;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '*';
            pos = -1;
            salt = 65;
            lastPart = true;
        }
        STRINGS = decoded;
    }
}
