/*
 * Hooks the management class list into its owner. The base class hands over the fields it builds,
 * which are stored in the owner's fieldO and labelL. Rows are read through owner.AppSettings, and
 * the details of a row are built by the owner.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.CheckBoxField;
import shop.ComboField2;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The management classes of the chosen domain; the details show the backup and the archive
 * copy group of the selected class, with their create, change and delete buttons.
 */
class ThirdTabPanel extends PolicyTabPanel {

    ThirdTabPanel(SettingsTabs owner, Composite parent, String[] columns) {
        super(owner, parent, columns, 2);
    }

    @Override
    void setDomainField(ComboField2 field) {
        owner.fieldO = field;
    }

    @Override
    void setActiveField(CheckBoxField field) {
        owner.labelL = field;
    }

    @Override
    protected TResult loadResult() {
        return read(() -> owner.AppSettings.loadResult(true));
    }

    @Override
    protected void clearState() {
        // The rows returned here are not used.
        read(() -> owner.AppSettings.loadResult(false));
    }

    @Override
    protected void createDetails(Composite area, TObject row) {
        final Composite columns = Widgets.createGrid(area, 2);
        try {
            owner.buildDetails(columns, row);
            // If building the details fails, the history is not built and the error is shown; the
            // grid keeps what was built before the failure.
            owner.buildHistory(columns, row);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }
}
