/*
 * Loads the tape library's error rows into a base panel with a toolbar, keeps rows that match on
 * any column, and shows a chosen row's unlisted properties as labels. loadResult reads through the
 * page's database unless the page is in its initial state. In both cases it returns the page's
 * saveResult, so the rows are kept in the page rather than in the panel.
 */
package unnamed;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.LabelField;
import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * The error table of the tape library on the second tab of SetupPage. The rows read last are kept
 * in the page (SetupPage.saveResult): the compare dialog (FilterDialog) offers the values of one of
 * their columns.
 */
class ExtrasPanel extends BasePanel {

    final SetupPage context;

    ExtrasPanel(SetupPage context, Composite parent, String[] columns) {
        // set before the base constructor, which may already call the hooks
        this.context = context;
        super(parent, columns);
    }

    @Override
    protected void init() {
        createToolbar();
    }

    @Override
    protected TResult loadResult() {
        // While context.initial is set, nothing is read and whatever saveResult already holds is
        // shown again.
        if (!context.initial) {
            context.saveResult = context.database.readErrors();
        }
        return context.saveResult;
    }

    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(context, this).start();
    }

    @Override
    protected boolean accepts(TObject row) {
        return matchesAnyColumn(row);
    }

    @Override
    protected void createDetails(Composite parent, TObject row) {
        final Composite area = createColumns(2);
        for (Map.Entry<String, Property> entry : row) {
            // Keys already present in fields are skipped, so the details list only properties the
            // table columns do not show.
            if (!fields.containsKey(entry.getKey())) {
                new LabelField(area, Property.typeNameOf(entry.getKey()), row.get(entry.getKey()));
            }
        }
    }
}
