/*
 * Lets the user pick a new access mode for the selected volume and sends it through
 * session.update. build returns false when nothing usable is selected or the dialog is cancelled;
 * otherwise it returns what Counter.check makes of the update's result.
 */
package unnamed;

import shop.BasePanel;
import shop.ChoiceDialog;
import shop.Counter;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * The edit action of the volumes page of OptionsTabPanel (ActionPage3): asks for the new access
 * of the selected volume and sets it on the server. build() is true when the access was set, and
 * the page then reads its volumes again.
 */
class ParamBuilder
{
    private static final String VOLUME = "VOLUME_NAME";
    private static final String ACCESS = "ACCESS";
    private static final String[] ACCESS_MODES = { "READWRITE", "READONLY", "UNAVAILABLE", "OFFSITE", "DESTROYED" };

    private final Session2 session;
    private final BasePanel page;

    ParamBuilder(Session2 session, BasePanel page)
    {
        this.session = session;
        this.page = page;
    }

    boolean build()
    {
        TObject volume = page.getSelected();
        // A selected row without a volume name counts as no selection.
        if (volume == null || volume.get(VOLUME).isEmpty())
            return false;
        TResult modes = new TResult();
        Integer current = null;
        for (int i = 0; i < ACCESS_MODES.length; i++)
        {
            modes.add(new TObject().put(ACCESS, ACCESS_MODES[i]));
            // Marks the volume's current access, compared ignoring case. READONLY, at index 1,
            // gives current 2; an access not in the list leaves current null.
            if (ACCESS_MODES[i].equalsIgnoreCase(volume.get(ACCESS)))
                current = i + 1;
        }
        ChoiceDialog dialog = new ChoiceDialog("Access of " + volume.get(VOLUME), modes, current);
        if (!dialog.open())
            return false;
        try
        {
            return Counter.check(session.update(volume.get(VOLUME), ACCESS_MODES[dialog.getSelection()]));
        }
        catch (ServiceException e)
        {
            // The error is shown, and the return value of showError becomes the result of build.
            return Widgets.showError(e.getMessage());
        }
    }
}
