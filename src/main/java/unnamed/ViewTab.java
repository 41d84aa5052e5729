/*
 * Keeps a builder and runs it on each refresh, into a fresh one-column composite that the tab then
 * shows.
 */
package unnamed;

import java.io.Serializable;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A closable tab of the main view that shows one of the program's own views (the statistics of
 * the servers, the program's settings...), which it builds into its area.
 */
public class ViewTab extends BaseTab2 {

    private static final long serialVersionUID = 1L;

    /** Builds the view into the tab's area. */
    public interface Builder extends Consumer<Composite>, Serializable {
    }

    /**
     * Builder extends Serializable, so a lambda given for it is serializable, like the listeners
     * cast with Serializable elsewhere.
     */
    private final Builder builder;

    public ViewTab(CTabFolder folder, String name, Builder builder) {
        super(folder, Feature.VIEW, name);
        this.builder = builder;
        setShowClose(true);
    }

    @Override
    public void refresh() {
        // A new area is built on every refresh, rather than the old one being reused.
        final Composite area = new Composite(getParent(), SWT.NONE);
        area.setLayout(new GridLayout(1, false));
        builder.accept(area);
        show(area);
    }
}
