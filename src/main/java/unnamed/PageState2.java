/*
 * Gathers the session and the numbered result kinds when constructed, then hands itself to
 * PageController. The controller reads access and results and sets the two widget fields itself.
 * No server session is involved; the page depends only on what the constructor fetched.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.AppBootstrap;
import app.dialog.SessionState;
import shop.ComboField2;
import tobject.TResult;

/**
 * The view of the program's own list (PageController): the rows of the store with their counts, a
 * filter by kind, and for users with administrator rights the editing and the reset of the
 * collected VM data (app.VMwareCollector). It needs no server session.
 */
public class PageState2 {

    /** The user's session, which tells whether the user may change the list. */
    final SessionState access;
    /** The kinds that the rows are filtered by and named with (the numbered kinds of the program). */
    final TResult results;
    /** The tool button of the page (set by the page). */
    ToolItem toolItem;
    /** The filter of the page by kind (set by the page). */
    ComboField2 filterCombo;

    public PageState2() {
        // Both values are taken once, here; reassigning AppBootstrap.indexedResults later does not
        // reach this object.
        this.access = SessionState.getInstance();
        this.results = AppBootstrap.indexedResults;
    }

    /** Builds the page into the composite. */
    public void createContent(Composite parent) {
        new PageController(this, parent, new String[] { Session2.NAME, Session2.ADDRESS, Session2.PORT, Session2.ADMIN,
                Session2.ACCESS_LEVEL });
    }
}
