/*
 * Shared base of the archive and backup copy group tabs. The archive flag picks the loader, the
 * create and edit dialogs, and the type word used for deletion. Rows of the ACTIVE policy set open
 * no editor and are not deleted.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The archive (FourthTabPanel) or the backup (FifthTabPanel) copy groups of the chosen domain:
 * define, change and delete. The copy groups of the ACTIVE policy set are not changed.
 */
abstract class CopyGroupTabPanel extends PolicyTabPanel {

    /** The archive copy groups, else the backup ones. */
    private final boolean archive;

    CopyGroupTabPanel(SettingsTabs owner, Composite parent, String[] columns, int tab, boolean archive) {
        // Set before the base constructor, so that loadResult, if called from there, already sees
        // the flag; otherwise it would read the default false and load backup groups.
        this.archive = archive;
        super(owner, parent, columns, tab);
    }

    /** ARCHIVE or BACKUP. */
    private String type() {
        return archive ? "ARCHIVE" : "BACKUP";
    }

    @Override
    protected TResult loadResult() {
        return read(() -> archive ? owner.AppSettings.getArchiveCopyGroups(false) : owner.AppSettings.getBackupCopyGroups(false));
    }

    @Override
    public void onNew() {
        final TObject row = getSelected();
        // With no row selected, the domain comes from the owner's current value.
        final String domain = row.isEmpty() ? owner.currentValue : row.get(DOMAIN);
        try {
            applyResult((archive ? new HistoryCreatePage(owner.AppSettings, domain, row.get(SET), row.get("CLASS_NAME"))
                    : new RowEditPage(owner.AppSettings, domain, row.get(SET), row.get("CLASS_NAME"))).open());
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    @Override
    public void onSelect(TObject row) {
        // The policy set name is compared with ACTIVE ignoring case.
        if (row.get(SET).equalsIgnoreCase(ACTIVE)) {
            return;
        }
        try {
            applyResult((archive ? new HistoryEditPage(owner.AppSettings, row) : new Toolkit(owner.AppSettings, row)).open());
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    @Override
    public void onDelete(TObject row) {
        if (row.get(SET).equalsIgnoreCase(ACTIVE)
                || !Widgets.confirm("Delete the " + type().toLowerCase() + " copy group of " + row.get("CLASS_NAME") + "?")) {
            return;
        }
        applyResult(read(() -> owner.AppSettings.deleteCopyGroup(row, type())));
    }
}
