/*
 * Builds an archive copy-group record for a chosen domain, policy set and management class. Before
 * the page shows, the constructor switches to archive fields, creates an AR_COPYGROUPS record and
 * loads the set and class lists for the given domain and set. The three combos are chained, so
 * changing the domain reloads the sets and changing the set reloads the classes. apply writes the
 * fields into the record and adds it through DataReader.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField;
import shop.Widgets;

/**
 * Defines the archive copy group of a management class, chosen through the linked lists of
 * policy domain, policy set and management class.
 */
class HistoryCreatePage extends TablePage {

    private static final long serialVersionUID = 1L;

    private final String domain;
    private final String set;
    private final String managementClass;

    HistoryCreatePage(Session2 session, String domain, String set, String managementClass) throws ServiceException {
        super(session);
        useArchiveFields();
        this.record = session.newObject("AR_COPYGROUPS");
        this.domain = domain;
        this.set = set;
        this.managementClass = managementClass;
        // Loaded before createContents, which builds the second and third combos from secondItems
        // and thirdItems.
        loadSecondItems(domain);
        loadThirdItems(domain, set);
        setTitle("Archive copy group");
        setDescription("Define the archive copy group of a management class.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = Widgets.createGrid(parent, 2);
        firstCombo = new ComboField(grid, record.getTypeName(DOMAIN), firstItems, domain);
        firstCombo.addListener(SWT.Selection, (Listener & Serializable) event -> {
            try {
                loadSecondItems(firstCombo.getValue());
                // Only the set list is refreshed here; the class list keeps its old entries until
                // a set is chosen again.
                secondCombo.setItems(secondItems);
            } catch (ServiceException e) {
                // On a failed load the error is shown and the set combo keeps its previous items.
                Widgets.showError(e.getMessage());
            }
        });
        secondCombo = new ComboField(grid, record.getTypeName(SET), secondItems, set);
        secondCombo.addListener(SWT.Selection, (Listener & Serializable) event -> {
            try {
                loadThirdItems(firstCombo.getValue(), secondCombo.getValue());
                thirdCombo.setItems(thirdItems);
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        });
        thirdCombo = new ComboField(grid, record.getTypeName(CLASS), thirdItems, managementClass);
        createCopyGroupFields(grid);
    }

    @Override
    protected boolean apply() throws ServiceException {
        // Short-circuits: when writeTo rejects the fields, DataReader.add is never called.
        return writeTo(record) && check(DataReader.add(record));
    }
}
