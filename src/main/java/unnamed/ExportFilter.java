/*
 * The base of the device class forms. Subclasses create some of the fields and implement
 * isInputValid, and fields that were never shown add nothing. writeTo rebuilds the command
 * parameters on every call, and store sends the parameters from the latest writeTo, so writeTo
 * must run before store. The choice lists are filled at construction, with the library and server
 * names read from the session.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;

import app.Answer;
import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.NumberField;
import shop.NumberField2;
import shop.TextField;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The base of the device class forms. The subclass builds the fields that the device type
 * needs; writeTo puts every field that is shown into the device class record (under the columns
 * of DEVCLASSES) and into the parameters of the define or update command, and store runs the
 * command: define when the server has no class of that name yet, otherwise update.
 */
abstract class ExportFilter extends BaseEditor {

    private static final long serialVersionUID = 1L;

    /** The device class record (DEVCLASSES columns). */
    protected TObject object = new TObject();
    /** The name of the device class. */
    protected String key = "";
    /** The parameters of the command, filled by writeTo. */
    private TObject parameters = new TObject();

    /** Device types, then the choices of the lists of the sections. */
    protected final ArrayList<String> primaryKeys = list("FILE", "LTO", "3592", "ECARTRIDGE", "SERVER", "REMOVABLEFILE",
            "GENERICTAPE", "VOLSAFE", "NAS", "CENTERA", "DLT", "8MM", "4MM", "QIC", "OPTICAL");
    protected final ArrayList<String> extraKeys = new ArrayList<>();
    protected final ArrayList<String> nameColumns = list("DRIVE");
    protected final ArrayList<String> flagColumns = list("100", "90", "20");
    protected final ArrayList<String> valueColumns = list("DRIVE", "3592", "3592C", "3592-2", "3592-2C", "3592-3", "3592-3C",
            "3592-4", "3592-4C", "3592-5", "3592-5C");
    protected final ArrayList<String> codeColumns = list("ALLOW", "ON", "OFF", "EXTERNAL");
    protected final ArrayList<String> detailColumns = list("DRIVE", "DLT", "DLTC", "SDLT", "SDLTC");
    protected final ArrayList<String> summaryColumns = list("DRIVE", "ECARTRIDGE", "ECARTRIDGEC", "T10000A", "T10000B",
            "T10000C", "T10000D");
    protected final ArrayList<String> hiddenColumns = list("DRIVE", "8200", "8500", "8900", "AIT", "AITC");
    protected final ArrayList<String> typeColumns = list("DRIVE", "ULTRIUM", "ULTRIUMC", "ULTRIUM2", "ULTRIUM2C", "ULTRIUM3",
            "ULTRIUM3C", "ULTRIUM4", "ULTRIUM4C", "ULTRIUM5", "ULTRIUM5C", "ULTRIUM6", "ULTRIUM6C", "ULTRIUM7", "ULTRIUM7C",
            "ULTRIUM8", "ULTRIUM8C");
    protected final ArrayList<String> sortColumns = list("NO", "READWRITE", "WRITEONLY");
    protected final ArrayList<String> optionalColumns = list("DRIVE", "DDS1", "DDS1C", "DDS2", "DDS2C", "DDS3", "DDS3C", "DDS4",
            "DDS4C");
    protected final ArrayList<String> tags = list("DRIVE");
    protected final ArrayList<String> warnings = new ArrayList<>();
    protected final ArrayList<String> createdDate = list("DRIVE", "QIC", "QIC2", "QIC3");

    /** The device type. */
    protected ComboField endDate;
    protected ComboField extraKeysField, flagField, codeField, priority, weight, height, sortColumnsField, sortOrderField;
    protected TextField nameField, reference, amount, region, owner, quantity, status;
    protected NumberField total, subtotal, taxField, discountField, maxRows;
    protected NumberField2 lineItems;
    protected CheckBoxField activeFlag, approvalFlag, archivedFlag;

    protected ExportFilter(Session2 session) throws ServiceException {
        super(session);
        // Library and server names are read from the server once, while the form is built; a
        // failed read throws and the form is not made.
        extraKeys.addAll(session.fetchAll().values("LIBRARY_NAME"));
        warnings.addAll(session.runQuery("select SERVER_NAME from SERVERS").values("SERVER_NAME"));
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** Checks the fields and stores the device class; true when the form may close. */
    protected abstract boolean isInputValid();

    @Override
    protected boolean apply() {
        return isInputValid();
    }

    /** An empty row of the grid between groups of fields. */
    protected void createStandardSectionHelper(Composite body) {
        createSpacer(body);
        createSpacer(body);
    }

    /** The device class record that was stored. */
    @Override
    public TObject getSelection() {
        return object;
    }

    @Override
    protected boolean writeTo(TObject target) {
        // A shown name field must validate before anything is written, so a bad name leaves the
        // record, the key and the parameters as they were.
        if (isShown(nameField) && !validate(nameField)) {
            return false;
        }
        // The parameters start empty on every call, so a field that is hidden now leaves no old
        // value in the command.
        parameters = new TObject();
        if (isShown(nameField)) {
            // The name is trimmed and upper-cased into the key that store uses: the name ' tape1 '
            // is stored as TAPE1.
            key = nameField.getValue().trim().toUpperCase();
            target.put("DEVCLASS_NAME", key);
        }
        put(target, "DEVTYPE", "DEVTYPE", endDate);
        // Some columns are written by two fields, such as the two library fields; when both are
        // shown, the later put wins in both the record and the parameters.
        put(target, "LIBRARY_NAME", "LIBRARY", extraKeysField);
        put(target, "LIBRARY_NAME", "LIBRARY", weight);
        put(target, "FORMAT", "FORMAT", priority);
        put(target, "FORMAT", "FORMAT", height);
        // The record uses the column name CAPACITY while the command takes ESTCAPACITY.
        // LIBRARY_NAME and LIBRARY, and DRIVE_ENCRYPTION and DRIVEENCRYPTION, are split the same
        // way.
        put(target, "CAPACITY", "ESTCAPACITY", quantity);
        put(target, "PREFIX", "PREFIX", reference);
        put(target, "MOUNTRETENTION", "MOUNTRETENTION", total);
        put(target, "MOUNTWAIT", "MOUNTWAIT", subtotal);
        put(target, "MOUNTLIMIT", "MOUNTLIMIT", lineItems);
        put(target, "MOUNTLIMIT", "MOUNTLIMIT", maxRows);
        put(target, "WORM", "WORM", activeFlag);
        put(target, "SCALECAPACITY", "SCALECAPACITY", flagField);
        put(target, "DRIVE_ENCRYPTION", "DRIVEENCRYPTION", codeField);
        put(target, "LBPROTECT", "LBPROTECT", sortOrderField);
        put(target, "HLADDRESS", "HLADDRESS", amount);
        put(target, "MINCAPACITY", "MINCAPACITY", region);
        put(target, "DIRECTORY", "DIRECTORY", owner);
        put(target, "MAXCAPACITY", "MAXCAPACITY", status);
        put(target, "SHARED", "SHARED", approvalFlag);
        put(target, "SERVERNAME", "SERVERNAME", sortColumnsField);
        put(target, "RETRYPERIOD", "RETRYPERIOD", taxField);
        put(target, "RETRYINTERVAL", "RETRYINTERVAL", discountField);
        return true;
    }

    private void put(TObject target, String column, String parameter, Widgets field) {
        // A field that isShown rejects adds nothing to the record or to the command.
        if (!isShown(field)) {
            return;
        }
        // Check boxes give their value through formatValue with Answer.YES_NO; the other fields
        // give their trimmed text.
        final String value = field instanceof CheckBoxField ? ((CheckBoxField) field).formatValue(Answer.YES_NO) : field.getValue().trim();
        target.put(column, value);
        // An empty value is still written to the record, but it is left out of the parameters, so
        // the command carries no empty parameter.
        if (!value.isEmpty()) {
            parameters.put(parameter, value);
        }
    }

    /**
     * Stores the device class: defines it when the server has none of that name (existing is
     * empty), otherwise updates it (the device type cannot be changed then).
     */
    protected void store(TResult existing) throws ServiceException {
        final TResult done;
        // A null lookup and an empty one both count as no class of that name, so define runs.
        if (existing == null || existing.isEmpty()) {
            done = reader.defineObject("devclass", parameters, key);
        } else {
            // The copy leaves parameters unchanged; DEVTYPE and WORM are removed only from what
            // update sends.
            final TObject changes = parameters.clone();
            changes.remove("DEVTYPE");
            changes.remove("WORM");
            done = reader.updateObject("devclass", changes, key);
        }
        // The command's result goes to setResult whether define or update ran.
        setResult(done);
    }
}
