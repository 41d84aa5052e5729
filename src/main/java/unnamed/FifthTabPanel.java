/*
 * Binds the copy-group tab panel to index 4 with false as its flag, and hands its domain combo and
 * active checkbox to the owner's fieldQ and labelN.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.CheckBoxField;
import shop.ComboField2;

/**
 * The backup copy groups of the chosen domain: define, change and delete.
 */
class FifthTabPanel extends CopyGroupTabPanel {

    FifthTabPanel(SettingsTabs owner, Composite parent, String[] columns) {
        super(owner, parent, columns, 4, false);
    }

    @Override
    void setDomainField(ComboField2 field) {
        owner.fieldQ = field;
    }

    @Override
    void setActiveField(CheckBoxField field) {
        owner.labelN = field;
    }
}
