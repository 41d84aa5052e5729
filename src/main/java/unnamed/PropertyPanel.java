/*
 * Edits a copy of a device class row in a dialog whose fields exist only for the columns that have
 * a value, so the form differs by device type. Name and device type are shown as labels only. The
 * fields it fills belong to ExportFilter, which this dialog extends. On OK, isInputValid validates
 * the copy, then reads the class again by name and stores it.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.CheckBoxField;
import shop.ComboField;
import shop.LabelField;
import shop.NumberField;
import shop.NumberField2;
import shop.TextField;
import shop.Widgets;
import tobject.TObject;

/**
 * Changes a device class: the fields of the values that the class has (which depend on its
 * device type), filled with them.
 */
class PropertyPanel extends ExportFilter {

    private static final long serialVersionUID = 1L;

    PropertyPanel(Session2 session, TObject deviceClass) throws ServiceException {
        super(session);
        // A clone is edited, not the row that was passed in.
        this.object = deviceClass.clone();
        this.key = deviceClass.get("DEVCLASS_NAME");
        setCaption("Device class " + key);
        setDescription("Change the device class (its device type cannot be changed).");
    }

    private boolean has(String column) {
        // A column counts as present only when its value is non-empty; absent columns get no field
        // at all.
        return !object.get(column).isEmpty();
    }

    private int number(String column) {
        // Falls back to 0 when the value gives no number.
        return object.getIntOr(column, 0);
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite body = Widgets.createGrid(parent, 2);
        new LabelField(body, object.getTypeName("DEVCLASS_NAME"), key).emphasize();
        new LabelField(body, object.getTypeName("DEVTYPE"), object.get("DEVTYPE"));
        if (has("LIBRARY_NAME")) {
            extraKeysField = new ComboField(body, object.getTypeName("LIBRARY_NAME"), extraKeys, object.get("LIBRARY_NAME"));
        }
        if (has("FORMAT")) {
            priority = new ComboField(body, object.getTypeName("FORMAT"), list(object.get("FORMAT")), object.get("FORMAT"));
        }
        if (has("CAPACITY")) {
            quantity = new TextField(body, object.getTypeName("CAPACITY"), object.get("CAPACITY"), 15);
        }
        if (has("PREFIX")) {
            reference = new TextField(body, object.getTypeName("PREFIX"), object.get("PREFIX"), 8);
        }
        if (has("DIRECTORY")) {
            owner = new TextField(body, object.getTypeName("DIRECTORY"), object.get("DIRECTORY"), 200);
        }
        if (has("MAXCAPACITY")) {
            status = new TextField(body, object.getTypeName("MAXCAPACITY"), object.get("MAXCAPACITY"), 15);
        }
        if (has("SERVERNAME")) {
            sortColumnsField = new ComboField(body, object.getTypeName("SERVERNAME"), warnings, object.get("SERVERNAME"));
        }
        if (has("MOUNTRETENTION")) {
            // Mount retention and mount wait allow 0 to 9999, retry period and retry interval
            // allow 1 to 1000, and mount limit allows 0 to 4096.
            total = new NumberField(body, object.getTypeName("MOUNTRETENTION"), number("MOUNTRETENTION"), 0, 9999);
        }
        if (has("MOUNTWAIT")) {
            subtotal = new NumberField(body, object.getTypeName("MOUNTWAIT"), number("MOUNTWAIT"), 0, 9999);
        }
        if (has("MOUNTLIMIT")) {
            lineItems = new NumberField2(body, object.getTypeName("MOUNTLIMIT"), object.get("MOUNTLIMIT"), "", "", 0, 4096);
        }
        if (has("RETRYPERIOD")) {
            taxField = new NumberField(body, object.getTypeName("RETRYPERIOD"), number("RETRYPERIOD"), 1, 1000);
        }
        if (has("RETRYINTERVAL")) {
            discountField = new NumberField(body, object.getTypeName("RETRYINTERVAL"), number("RETRYINTERVAL"), 1, 1000);
        }
        if (has("DRIVE_ENCRYPTION")) {
            codeField = new ComboField(body, object.getTypeName("DRIVE_ENCRYPTION"), codeColumns, object.get("DRIVE_ENCRYPTION"));
        }
        if (has("SHARED")) {
            approvalFlag = new CheckBoxField(body, object.getTypeName("SHARED"), Boolean.valueOf(object.getBool("SHARED")));
        }
    }

    private static java.util.ArrayList<String> list(String value) {
        final java.util.ArrayList<String> items = new java.util.ArrayList<>();
        items.add(value);
        // Adds DRIVE as a second choice unless the format already is DRIVE in any case. A format X
        // gives X and DRIVE; drive gives only drive.
        if (!value.equalsIgnoreCase("DRIVE")) {
            items.add("DRIVE");
        }
        return items;
    }

    @Override
    protected boolean isInputValid() {
        // Invalid input stops here, before the class is read again.
        if (!validate(object)) {
            return false;
        }
        try {
            // The class is read again by name and stored; a server error is shown, and the return
            // value of showError becomes the result.
            store(reader.fetch(key));
        } catch (ServiceException ex) {
            return Widgets.showError(ex.getMessage());
        }
        return true;
    }
}
