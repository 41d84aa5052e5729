/*
 * launch asks the owner's base session for the rows named by the dialog and stores them in
 * dialog.result.
 */
package unnamed;

/**
 * Reads the rows of an OptionsDialog for its page (SummaryPage): the options of the client
 * option set that the dialog shows (the dialog's name), one row per option as the server lists
 * them. A failed read leaves the dialog's rows empty and throws the server's message, which the
 * page shows.
 */
class DialogLauncher
{
    private final OptionsDialog dialog;

    DialogLauncher(OptionsDialog dialog)
    {
        this.dialog = dialog;
    }

    void launch() throws ServiceException
    {
        tobject.TResult rows = dialog.owner.baseSession.queryRows(dialog.name);
        if (!rows.isSuccess())
        {
            // The result is reset before the throw, so the dialog never keeps rows from an earlier
            // read.
            dialog.result = new tobject.TResult();
            throw new ServiceException(rows.getMessage(), dialog.owner.baseSession.getName(), rows.getInfo());
        }
        dialog.result = rows;
    }
}
