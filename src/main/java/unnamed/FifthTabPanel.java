package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.CheckBoxField;
import shop.ComboField2;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The backup copy groups of the chosen domain: define, change and delete.
 */
class FifthTabPanel extends PolicyTabPanel {

    FifthTabPanel(SettingsTabs owner, Composite parent, String[] columns) {
        super(owner, parent, columns, 4);
    }

    @Override
    void setDomainField(ComboField2 field) {
        owner.fieldQ = field;
    }

    @Override
    void setActiveField(CheckBoxField field) {
        owner.labelN = field;
    }

    @Override
    protected TResult loadResult() {
        return read(() -> owner.AppSettings.getBackupCopyGroups(false));
    }

    @Override
    public void onClose() {
        final TObject row = getSelected();
        try {
            applyResult(new RowEditPage(owner.AppSettings, row.isEmpty() ? owner.currentValue : row.get(DOMAIN), row.get(SET),
                    row.get("CLASS_NAME")).open());
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    @Override
    public void onSelect(TObject row) {
        if (row.get(SET).equalsIgnoreCase(ACTIVE)) {
            return;
        }
        try {
            applyResult(new Toolkit(owner.AppSettings, row).open());
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    @Override
    public void onDelete(TObject row) {
        if (row.get(SET).equalsIgnoreCase(ACTIVE) || !Widgets.confirm("Delete the backup copy group of " + row.get("CLASS_NAME") + "?")) {
            return;
        }
        applyResult(read(() -> owner.AppSettings.deleteCopyGroup(row, "BACKUP")));
    }
}
