/*
 * Shows one check box per server the clients page can read, checked when the server is already
 * selected. On OK it passes the checked names to the selection and has the page read again. A box
 * is matched to its server by position: the i-th entry of checks stands for the i-th entry of
 * state.source.available, so that list must keep its order and size while the dialog is open.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.CheckBoxField;
import shop.Widgets;
import tobject.TObject;

/**
 * The settings of the clients page (SearchResultsView): which of the servers the user reaches the
 * page reads. On OK the page reads the chosen servers anew.
 */
class SettingsDialog3 extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    private final ClientsState state;
    private final List<CheckBoxField> checks = new ArrayList<>();

    SettingsDialog3(ClientsState state) {
        super("Servers of the view", 420);
        this.state = state;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        final Composite grid = Widgets.createComposite(area, 1);
        for (TObject server : state.source.available) {
            final String name = server.get(Session2.NAME);
            // A server starts checked only when its NAME is already in state.source.names.
            checks.add(new CheckBoxField(grid, name, Boolean.valueOf(state.source.names.contains(name))));
        }
        return area;
    }

    @Override
    protected void okPressed() {
        final List<String> chosen = new ArrayList<>();
        for (int i = 0; i < checks.size(); i++) {
            if (checks.get(i).isChecked()) {
                chosen.add(state.source.available.get(i).get(Session2.NAME));
            }
        }
        // The selection is stored before the dialog closes and before the page reloads, so the
        // reload reads the new set; with no box checked, an empty list is passed.
        state.source.select(chosen);
        super.okPressed();
        // With no page open, only the selection changes.
        if (state.view != null) {
            state.view.reload(true);
        }
    }
}
