/*
 * Passes the copy group to Toolkit with true as its flag; all the page's behaviour comes from
 * Toolkit.
 */
package unnamed;

import tobject.TObject;

/**
 * Changes the archive copy group of a management class.
 */
class HistoryEditPage extends Toolkit {

    private static final long serialVersionUID = 1L;

    HistoryEditPage(Session2 session, TObject copyGroup) throws ServiceException {
        super(session, copyGroup, true);
    }
}
