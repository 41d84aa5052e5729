/*
 * Base of the policy view's tabs. init builds the domain list and, on tabs after the first, an
 * ACTIVE set check box, and reports them to the view through the two setters. accepts filters rows
 * by the view's options and currentValue. A domain choice goes back to the view, which keeps every
 * tab on the same domain. Subclasses read their rows through read, which turns a server error into
 * no rows.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.CheckBoxField;
import shop.ComboField2;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * A tab of the policy view (SettingsTabs): a list filtered by the policy domain that all tabs
 * share (choosing it in one tab chooses it in all; a value that is no domain filters nothing), and, from the second tab on, by whether the
 * rows of the ACTIVE policy set are shown. The ACTIVE policy set cannot be changed.
 */
abstract class PolicyTabPanel extends BasePanel {

    static final String DOMAIN = "DOMAIN_NAME";
    static final String SET = "SET_NAME";
    static final String ACTIVE = "ACTIVE";

    final SettingsTabs owner;
    /** The number of the tab (0 to 4). */
    private final int tab;
    /** Whether the rows of the ACTIVE policy set are shown (not on the first tab). */
    private CheckBoxField activeFilter;

    PolicyTabPanel(SettingsTabs owner, Composite parent, String[] columns, int tab) {
        // owner and tab are assigned before the superclass constructor runs, so init can use them
        // if that constructor calls it.
        this.owner = owner;
        this.tab = tab;
        super(parent, columns);
    }

    /** The domain list of this tab, kept by the view. */
    abstract void setDomainField(ComboField2 field);

    /** The ACTIVE set check box of this tab, kept by the view (not for the first tab). */
    void setActiveField(CheckBoxField field) {
    }

    @Override
    protected void init() {
        final ComboField2 domains = new ComboField2(displayHolder.filterArea, "Policy domain", owner.options, owner.currentValue);
        setDomainField(domains);
        domains.addListener(SWT.Selection, (Listener & Serializable) event -> {
            // The view applies the chosen index first; sendSetting then gets currentValue as it
            // stands after that call.
            owner.applyChange(domains.getSelectedIndex());
            owner.sendSetting(owner.currentValue, tab);
        });
        if (tab > 0) {
            // Unchecked at first, so tabs after the first hide the ACTIVE set rows until the box
            // is ticked.
            activeFilter = new CheckBoxField(displayHolder.filterArea, "ACTIVE policy set", Boolean.FALSE);
            activeFilter.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
            setActiveField(activeFilter);
        }
        layoutBar();
    }

    @Override
    protected boolean accepts(TObject row) {
        // The domain filter applies only when currentValue is one of the options; with a value
        // outside them, rows of every domain pass.
        if (owner.options.contains(owner.currentValue) && !row.get(DOMAIN).equalsIgnoreCase(owner.currentValue)) {
            return false;
        }
        if (activeFilter != null && !activeFilter.isChecked() && row.get(SET).equalsIgnoreCase(ACTIVE)) {
            return false;
        }
        return matchesAnyColumn(row);
    }

    @Override
    protected Color getBackground(TObject row, String column) {
        // Rows of the ACTIVE set get the view's background; null leaves the default colour.
        return row.get(SET).equalsIgnoreCase(ACTIVE) ? owner.background : null;
    }

    /** Reads rows; a server error is shown and gives no rows. */
    TResult read(Query query) {
        try {
            return query.get();
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return new TResult();
        }
    }

    interface Query {
        TResult get() throws ServiceException;
    }

    /** All values of the row. */
    @Override
    protected void createDetails(Composite area, TObject row) {
        ListTab.showValues(Widgets.createGrid(area, 2), row);
    }
}
