/*
 * Binds the copy-group tab panel to index 3 with true as its flag, and hands its domain combo and
 * active checkbox to the owner's fieldP and labelM.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.CheckBoxField;
import shop.ComboField2;

/**
 * The archive copy groups of the chosen domain: define, change and delete.
 */
class FourthTabPanel extends CopyGroupTabPanel {

    FourthTabPanel(SettingsTabs owner, Composite parent, String[] columns) {
        super(owner, parent, columns, 3, true);
    }

    @Override
    void setDomainField(ComboField2 field) {
        owner.fieldP = field;
    }

    @Override
    void setActiveField(CheckBoxField field) {
        owner.labelM = field;
    }
}
