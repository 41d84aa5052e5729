package app.dialog;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;

import shop.Colors;
import shop.IconCache;
import shop.LabelField2;
import shop.Widgets;

import unnamed.BaseTab2;
import unnamed.ConnectionTab;
import unnamed.Feature;
import unnamed.ServerListTab;

public class ShopView {

    final SessionState session;
    private final Composite parent;
    public CTabFolder tabFolder;
    private final Color background;

    public ShopView() {
        background = AppBootstrap.initialized ? Colors.WHITE.color() : Colors.BLUE_LIGHT.color();
        session = SessionState.getInstance();
        parent = session.parentComposite;
        SessionState.getInstance().createLayout();
    }

    void build() {
        buildHeader(parent);
        tabFolder = new CTabFolder(parent, SWT.FLAT);
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        tabFolder.setUnselectedCloseVisible(true);
        tabFolder.setBackground(Colors.rgb(230, 230, 230));
        tabFolder.addListener(SWT.Selection, (Listener & Serializable) event -> session.touch());
        new ServerListTab(tabFolder).refresh();
        addContextMenuListener();
        tabFolder.setSelection(0);
    }

    private void buildHeader(final Composite c) {
        GridLayout l = new GridLayout();
        l.marginHeight = 0;
        l.marginWidth = 0;
        l.numColumns = AppBootstrap.initialized ? 3 : 2;
        Composite cx = new Composite(c, 0);
        GridData d = new GridData();
        d.heightHint = 30;
        d.horizontalAlignment = SWT.FILL;
        cx.setLayoutData(d);
        cx.setLayout(l);
        cx.setBackground(Colors.HEADERBG.color());
        cx.setBackgroundMode(SWT.INHERIT_FORCE);

        // headerLabel icon
        if (AppBootstrap.initialized) {
            Label iconLabel = new Label(cx, 0);
            iconLabel.setImage(IconCache.get(strings[4]));
        }
        // headerLabel text
        String text = "";
        String text2 = session.isDemoUser() ? strings[10] : "";
        if (!AppBootstrap.initialized) text = " " + AppBootstrap.baseDir + text2;
        LabelField2 headerLabel = new LabelField2(cx, text);
        Widgets.applyStyle(headerLabel.getControl(), 4);
        headerLabel.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        headerLabel.setColor(background);
        // header icons
        Composite icons = new Composite(cx, 0);
        icons.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        icons.setLayout(Widgets.createGridLayout(4, 2, 5, 2, 0, false));
        if (!session.isDemoUser()) {
            Label label1 = new Label(icons, 0);
            label1.setImage(IconCache.get(strings[9]));
            label1.setCursor(new Cursor(Display.getCurrent(), SWT.CURSOR_HAND));
            MenuPopup menu = new MenuPopup(this, icons);
            label1.addListener(SWT.MouseUp, (Listener & Serializable) event -> {
                Rectangle r = label1.getBounds();
                Point pt = label1.getParent().toDisplay(new Point(r.x, r.y));
                menu.getPopup().setLocation(pt.x, pt.y + r.height);
                menu.getPopup().setVisible(true);
            });
        }
        if (!session.getUser().isEmpty()) {
            addTitleLabel(icons);
            Label label2 = new Label(icons, 0);
            label2.setImage(IconCache.get(strings[1]));
            label2.setCursor(new Cursor(Display.getCurrent(), SWT.CURSOR_HAND));
            FeaturePopup popup = new FeaturePopup(icons);
            label2.addListener(SWT.MouseUp, (Listener & Serializable) event -> {
                Rectangle r = label2.getBounds();
                Point pt = label2.getParent().toDisplay(new Point(r.x, r.y));
                popup.getPopup().setLocation(pt.x, pt.y + r.height);
                popup.getPopup().setVisible(true);
            });
        }
        addTitleLabel(icons);
    }

    private void addTitleLabel(Composite c) {
        Label label3 = new Label(c, 0);
        Widgets.applyStyle(label3, 3);
        label3.setText(strings[17]);
        label3.setForeground(background);
    }

    private void addContextMenuListener() {
        tabFolder.addListener(SWT.MouseDown, (Listener & Serializable) event -> {
            if (event.button == 3) {
                BaseTab2 tab = (BaseTab2) tabFolder.getSelection();
                if (tab.hasFeature(Feature.TSM)) {
                    ConnectionTab connectionTab = (ConnectionTab) tabFolder.getSelection();
                    if (connectionTab.hiddenNames.contains(strings[3])) return;
                    TabContextMenu contextMenu = new TabContextMenu(this, tabFolder);
                    Rectangle rc = tab.getBounds();
                    final Point point = tabFolder.toDisplay(new Point(rc.x, rc.y));
                    contextMenu.getPopup().setLocation(point.x + 40, point.y + rc.height);
                    contextMenu.getPopup().setVisible(true);
                }
            }
        });
    }

    public BaseTab2 findItemByTypeAndName(final Feature type, final String name) {
        final String pendingKey = SessionState.getPendingKey();
        for (int i = 0; i < tabFolder.getItemCount(); i++) {
            final BaseTab2 item = (BaseTab2) tabFolder.getItem(i);
            if (item.hasFeature(type)) {
                if (item.name.equalsIgnoreCase(name)) return item;
            }
            if (pendingKey != null) break;
        }
        return null;
    }

    private BaseTab2 findItemByType(final Feature type) {
        final String pendingKey = SessionState.getPendingKey();
        for (int i = 0; i < tabFolder.getItemCount(); i++) {
            final BaseTab2 item = (BaseTab2) tabFolder.getItem(i);
            if (item.hasFeature(type)) return item;
            if (pendingKey != null) break;
        }
        return null;
    }

    private static final String[] strings;

    // Decodes the string table, stored as two packed parts of length-prefixed entries
    static {
        final String[] decoded = new String[21];
        final int[] mask = {41, 67, 29, 9, 53, 64, 60};
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u000b';
        int key = 37;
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
            partLength = '"';
            pos = -1;
            key = 68;
            lastPart = true;
        }
        strings = decoded;
    }
}
