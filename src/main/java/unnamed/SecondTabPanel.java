/*
 * The policy-set list of SettingsTabs: it hands its domain field and active check box to the owner
 * as fieldK and labelJ, and loads its rows from the owner's AppSettings.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.CheckBoxField;
import shop.ComboField2;
import tobject.TResult;

/**
 * The policy sets of the chosen domain.
 */
class SecondTabPanel extends PolicyTabPanel {

    SecondTabPanel(SettingsTabs owner, Composite parent, String[] columns) {
        super(owner, parent, columns, 1);
    }

    @Override
    void setDomainField(ComboField2 field) {
        owner.fieldK = field;
    }

    @Override
    void setActiveField(CheckBoxField field) {
        owner.labelJ = field;
    }

    @Override
    protected TResult loadResult() {
        // getPreferences reads POLICYSETS through the cache and returns a failed result instead of
        // throwing when the server does not answer.
        return owner.AppSettings.getPreferences();
    }
}
