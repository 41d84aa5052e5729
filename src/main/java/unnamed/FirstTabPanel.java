/*
 * The domain tab at index 0 of SettingsTabs loads its rows through owner.AppSettings and hands its
 * combo to toolbarI. On a double click it looks up the row's domain in owner.options and applies
 * that position; a domain missing from the options is ignored.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.ComboField2;
import tobject.TObject;
import tobject.TResult;

/**
 * The policy domains; choosing one (double click) filters all tabs by it.
 */
class FirstTabPanel extends PolicyTabPanel {

    FirstTabPanel(SettingsTabs owner, Composite parent, String[] columns) {
        super(owner, parent, columns, 0);
    }

    @Override
    void setDomainField(ComboField2 field) {
        owner.toolbarI = field;
    }

    @Override
    protected TResult loadResult() {
        return read(() -> owner.AppSettings.getResults());
    }

    @Override
    protected void clearState() {
        read(() -> owner.AppSettings.getRootResult(false));
    }

    @Override
    protected boolean accepts(TObject row) {
        return matchesAnyColumn(row);
    }

    @Override
    public void onSelect(TObject row) {
        final int index = owner.options.indexOf(row.get(DOMAIN));
        if (index >= 0) {
            owner.applyChange(index);
        }
    }
}
