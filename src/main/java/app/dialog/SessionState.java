package app.dialog;

import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.UUID;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.SingletonUtil;
import org.eclipse.rap.rwt.client.service.ExitConfirmation;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.AppBootstrap;
import app.Browser2;
import app.ClientType;
import app.OperatingSystem;

import shop.BasePanel;
import shop.ComboField;
import shop.PageContext;
import shop.ServiceFileHandler;
import shop.TransferPanel;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

/**
 * Each user's state within a session.
 */
public final class SessionState {

    public FontRegistry fonts;
    private String sessionId;
    public ShopView mainView;
    public Composite parentComposite;
    private TObject user = new TObject();
    public final TObject settings = new TObject();
    public String remoteAddress = "";
    private static boolean registered;

    private Long lastActivity = System.currentTimeMillis();
    public final String userAgent = RWT.getRequest().getHeader(strings[11]);
    public Browser2 browser = Browser2.OTHER;
    public OperatingSystem operatingSystem = OperatingSystem.OTHER;

    private ResourceBundle bundle;
    public final LinkedHashMap<String, PageContext> cache = new LinkedHashMap<>();
    public TResult results = null;
    private ClientType role = ClientType.CLIENT;
    private static String pendingKey;
    private static String currentUser;

    public static SessionState getInstance() {
        try {
            return SingletonUtil.getSessionInstance(SessionState.class);
        } catch (Exception e) {
            // must create it
        }
        return new SessionState();
    }

    public static boolean isSessionActive() {
        try {
            SingletonUtil.getSessionInstance(SessionState.class);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static String translate(final String key) {
        try {
            return getInstance().bundle.getString(key);
        } catch (Exception e) {
            return key;
        }
    }

    public static String getLabel(final String key) { return translate(key); }

    public void setSessionTimeout(final int hrs) {
        RWT.getUISession().getHttpSession()
                .setMaxInactiveInterval(hrs * 60 * 60);
    }

    public void initClientInfo() {
        if (!registered) {
            final ServiceFileHandler handler = new ServiceFileHandler();
            RWT.getServiceManager().registerServiceHandler(strings[1], handler);
            registered = true;
        }
        final String userAgent0 = this.userAgent.toLowerCase();

        if (userAgent0.contains(strings[9])) browser = Browser2.FIREFOX;
        if (userAgent0.contains(strings[15])) browser = Browser2.CHROME;
        if (userAgent0.contains(strings[3])) browser = Browser2.SAFARI;
        if (userAgent0.contains(strings[4])) browser = Browser2.EDGE;

        if (userAgent0.contains(strings[10])) operatingSystem = OperatingSystem.WINDOWS;
        if (userAgent0.contains(strings[5])) operatingSystem = OperatingSystem.LINUX;
        if (userAgent0.contains(strings[14])) operatingSystem = OperatingSystem.OSX;
        if (userAgent0.contains(strings[13]) || userAgent0.contains(strings[2]))
            operatingSystem = OperatingSystem.TABLET;

        ExitConfirmation service = RWT.getClient().getService(ExitConfirmation.class);
        service.setMessage(strings[19]);
        this.remoteAddress = RWT.getRequest().getRemoteAddr();
    }

    public void init(final Composite c) {
        this.parentComposite = c;
        fonts = new FontRegistry(Display.getCurrent());
        if (isTablet()) {
            BasePanel.defaultSize = 100;
            ComboField.defaultWidth = 150;
            TransferPanel.defaultLimit = 13;
        }
    }

    public void createLayout() {
        final GridLayout l = new GridLayout();
        l.marginHeight = 0;
        l.marginWidth = 0;
        l.marginBottom = 0;
        l.verticalSpacing = 0;
        parentComposite.setLayout(l);
    }

    public boolean isTablet() {
        return operatingSystem == OperatingSystem.TABLET;
    }

    public void touch() {
        lastActivity = System.currentTimeMillis();
    }

    public boolean isExpired() {
        final int max = isDemoUser() ? AppBootstrap.maxThreads : AppBootstrap.minThreads;
        final Temporal date1 = MyShop.toDateTime(lastActivity);
        final Temporal date2 = MyShop.toDateTime(System.currentTimeMillis());
        return ChronoUnit.HOURS.between(date1, date2) > max;
    }

    public boolean isIdleTooLong() {
        final Temporal date1 = MyShop.toDateTime(lastActivity);
        final Temporal date2 = MyShop.toDateTime(System.currentTimeMillis());
        return ChronoUnit.MINUTES.between(date1, date2) > AppBootstrap.queueCapacity;
    }

    public Point getTabSize() {
        return mainView.tabFolder.getSize();
    }

    public void reset() {
        touch();
        this.remoteAddress = RWT.getRequest().getRemoteAddr();
        this.sessionId = UUID.randomUUID().toString();
    }

    public boolean isSystemAdminOnly() {
        return !user.isEmpty() && role == ClientType.SYSTEMADMIN;
    }

    public boolean isSpAdminOnly() {
        return !user.isEmpty() && (role == ClientType.SPADMIN || role == ClientType.SYSTEMADMIN)
                && !isDemoUser();
    }

    public boolean isDemoUser() {
        return !user.isEmpty() && user.get(strings[8]).equalsIgnoreCase(strings[18]);
    }

    public boolean isClient() {
        return !user.isEmpty() && role == ClientType.CLIENT;
    }

    public boolean hasAdminRights() {
        return user.getBool(strings[12]) || role == ClientType.SYSTEMADMIN;
    }

    public boolean isAllowed() { return hasAdminRights(); }

    /* Getters and setters */

    public TObject getUser() {
        return user;
    }

    public void setUser(final TObject user) {
        this.user = user.clone();
        role = ClientType.fromCode(this.user.getInt(strings[17]));
        bundle = ResourceBundle.getBundle(strings[16], Locale.US);
    }

    public void setResults(final TResult results) {
        this.results = results.clone();
    }

    public boolean isSystemAdminNotSp() {
        return !user.isEmpty() && role == ClientType.SYSTEMADMIN && !isDemoUser();
    }

    public TResult getResults() {
        if (results == null) {
            TResult r = AppBootstrap.primaryResults.clone();
            r.forEach(o -> {
                o.put(strings[6], o.get(strings[6]).toUpperCase());
            });
            return r;
        } else return results.clone();
    }

    public void loadResults() {
        this.results = getResults();
    }

    public String getValueList() {
        final TResult results = getResults();
        results.filter(o -> !o.getBool(strings[7]));
        return isSystemAdminNotSp() ? "" : String.join("", results.values(strings[0]));

    }

    /** The name (first value) and the next value of the row the last picker call chose. */
    public String selectedName = "";
    public String selectedPassword = "";

    /** Picks an administrator of the backup servers the user reaches; true when one was chosen. */
    public boolean choose() {
        return pick(UserPicker.Kind.ADMIN);
    }

    /** Picks a directory user; true when one was chosen. */
    public boolean chooseUser() {
        return pick(UserPicker.Kind.USER);
    }

    /** Picks a directory group; true when one was chosen. */
    public boolean chooseGroup() {
        return pick(UserPicker.Kind.GROUP);
    }

    private boolean pick(UserPicker.Kind kind) {
        final UserPicker picker = new UserPicker(kind);
        if (!picker.open()) {
            return false;
        }
        selectedName = picker.getName();
        selectedPassword = picker.getDetail();
        return true;
    }

    public static void setPendingKey(String pendingKey) {
        SessionState.pendingKey = pendingKey;
    }

    public static String getPendingKey() {
        return pendingKey;
    }

    public static void setCurrentUser(String currentUser) {
        SessionState.currentUser = currentUser;
    }

    public static String getCurrentUser() {
        return currentUser;
    }

    private final static String[] strings;

    // Decodes the string table, stored as two packed parts of length-prefixed entries
    static {
        final String[] decoded = new String[20];
        final int[] mask = {105, 83, 78, 9, 67, 79, 97};
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        setPendingKey(null);
        char partLength = '\u0002';
        int key = 40;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do {
                chars[n] ^= key ^ mask[n % 7];
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u0004';
            pos = -1;
            key = 125;
            lastPart = true;
        }
        strings = decoded;
        registered = false;
    }
}
