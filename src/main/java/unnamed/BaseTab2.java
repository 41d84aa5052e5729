/*
 * Base of the main view's tabs: each tab carries a Feature and a name, and a subclass supplies its
 * control through show from refresh. show swaps in the new control and disposes the old one. The
 * dispose listener disposes the current control, so no control outlives its tab.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/**
 * A top-level tab of the main view's tab folder, of one {@link Feature} and named after what it
 * shows (a server, a dashboard...). The subclass builds or rebuilds its control in
 * {@link #refresh()}; disposing the tab disposes that control too.
 */
public abstract class BaseTab2 extends CTabItem {

    private static final long serialVersionUID = 1L;

    /** The name shown on the tab, by which the view finds it again. */
    public final String name;
    private final Feature type;

    /** The control the tab shows (the subclasses keep it under these names). */
    protected Control content;
    protected Control consolePanel;

    protected BaseTab2(CTabFolder folder, Feature type, String name) {
        super(folder, SWT.NONE);
        this.type = type;
        // A null name becomes empty, so name is never null.
        this.name = name == null ? "" : name;
        setText(this.name);
        // The lambda is also cast to Serializable so that it is serializable like the tab itself.
        addListener(SWT.Dispose, (Listener & Serializable) event -> {
            final Control control = getControl();
            if (control != null && !control.isDisposed()) {
                control.dispose();
            }
        });
    }

    /** Builds (or rebuilds) the control of the tab. */
    public abstract void refresh();

    /** Shows the control in the tab in place of the one it showed before. */
    protected void show(Control control) {
        final Control previous = getControl();
        content = control;
        setControl(control);
        // Showing the same control again keeps it. A different old control is disposed only if it
        // is not already disposed.
        if (previous != null && previous != control && !previous.isDisposed()) {
            previous.dispose();
        }
    }

    public boolean hasFeature(Feature feature) {
        return type == feature;
    }

    @Override
    protected void checkSubclass() {
        // the view's tabs are subclasses of CTabItem
    }
}
