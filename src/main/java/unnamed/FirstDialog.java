/*
 * Lets the user pick a library parameter by its description and sends it with the values that
 * DeviceDialog collects. The combo lists the values of page.optionMap, and parameter() maps the
 * chosen text back to its key. okPressed refuses a choice that matches no key, and send and
 * sendForDrive pass the key to the page's database.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.Widgets;

/**
 * Sets one parameter of the tape library: the parameter is chosen among the page's parameters
 * (SetupPage.optionMap, shown by their descriptions).
 */
class FirstDialog extends DeviceDialog {

    private ComboField parameterField;

    FirstDialog(SetupPage page) {
        super(page, "Parameter");
    }

    @Override
    void createFields(Composite grid) {
        parameterField = new ComboField(grid, "Parameter", new ArrayList<>(page.optionMap.values()), "");
    }

    // the parameter of the chosen description
    private String parameter() {
        final String description = parameterField.getText();
        // This is a linear search: if two parameters share a description, the first in the map's
        // iteration order wins, and no match yields the empty string.
        for (Map.Entry<String, String> entry : page.optionMap.entrySet()) {
            if (entry.getValue().equals(description)) {
                return entry.getKey();
            }
        }
        return "";
    }

    @Override
    protected void okPressed() {
        if (parameter().isEmpty()) {
            Widgets.showError("Choose a parameter.");
            return;
        }
        super.okPressed();
    }

    @Override
    void send(int low, int up) {
        page.database.sendSetting(parameter(), low, up);
    }

    @Override
    void sendForDrive(int robot, int row, int up) {
        page.database.sendSettingDetail(parameter(), robot, row, up);
    }
}
