/*
 * Keeps a form's fields by record column, records which columns go into the command as parameters
 * and which are required, and turns widget values back into record values. Subclasses build their
 * fields through these helpers. apply then checks the required columns, copies every shown field
 * into the record and calls the subclass's store, which usually sends parameters() to the server.
 * The form edits a clone of the given record, or a fresh record when none is given, and getItem
 * returns that edited record.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import app.Answer;
import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.NumberField;
import shop.TextField;
import shop.Widgets;
import tobject.TObject;

/**
 * A create or update form for one object of the backup server. The subclass adds its fields
 * with the helpers below; each field writes its value into the record under a column of the
 * server's table (that is what the page selects by afterwards) and, when it has one, goes into
 * the define or update command as a parameter.
 */
abstract class ObjectForm extends BaseEditor {

    private static final long serialVersionUID = 1L;

    /**
     * Maps each column to its field in the order the fields were added; writeTo copies values in
     * that order. A second field on the same column replaces the first.
     */
    private final Map<String, Widgets> fields = new LinkedHashMap<>();
    /**
     * Maps a column to its command parameter name, only for fields added with a non-null
     * parameter.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();
    /**
     * Holds the columns whose fields must pass validate before anything is written; only name()
     * fills it.
     */
    private final List<String> required = new ArrayList<>();

    ObjectForm(String title, Session2 session, TObject record) {
        super(title, session);
        // A null record starts from an empty object, so a new object's fields begin blank;
        // otherwise edits go to a clone until apply writes them.
        this.record = record == null ? new TObject() : record.clone();
    }

    /** A grid of captions and fields. */
    Composite grid(Composite parent) {
        return Widgets.createGrid(parent, 2);
    }

    /** A text field for the column (parameter null: the column is not a parameter of the command). */
    TextField text(Composite grid, String caption, String column, String parameter, int length) {
        final TextField field = new TextField(grid, caption, record.get(column), length);
        return add(column, parameter, field);
    }

    /** A required text field; it can be changed only while the object is new. */
    TextField name(Composite grid, String caption, String column) {
        final TextField field = text(grid, caption, column, null, 64).required();
        // The field is editable only while the record has no value in the column, so a stored
        // object's name cannot be changed.
        field.setEnabled(record.get(column).isEmpty());
        required.add(column);
        return field;
    }

    ComboField combo(Composite grid, String caption, String column, String parameter, List<String> items) {
        final ArrayList<String> choices = new ArrayList<>(items);
        final String value = record.get(column);
        // A stored value that is not among the items, compared ignoring case, is put first so the
        // combo can show it. For example, items [A, B] with the value c become [c, A, B].
        if (!value.isEmpty() && choices.stream().noneMatch(value::equalsIgnoreCase)) {
            choices.add(0, value);
        }
        // An empty value preselects the first choice. With no choices and no value, the field
        // starts empty.
        final ComboField field = new ComboField(grid, caption, choices, value.isEmpty() && !choices.isEmpty() ? choices.get(0) : value);
        return add(column, parameter, field);
    }

    NumberField number(Composite grid, String caption, String column, String parameter, int fallback, int min, int max) {
        // An empty column starts the field at the fallback instead of reading the column as a
        // number.
        final NumberField field = new NumberField(grid, caption, record.get(column).isEmpty() ? fallback : record.getInt(column), min, max);
        return add(column, parameter, field);
    }

    CheckBoxField check(Composite grid, String caption, String column, String parameter) {
        final CheckBoxField field = new CheckBoxField(grid, caption, Boolean.valueOf(record.getBool(column)));
        return add(column, parameter, field);
    }

    /** A list of which several items can be chosen; the chosen ones are read with chosen(). */
    org.eclipse.swt.widgets.List choices(Composite grid, String caption, List<String> items, List<String> selected) {
        Widgets.createLabel(grid, Widgets.formatLabel(caption));
        final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(grid, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 120;
        list.setLayoutData(data);
        // Each item is selected right after it is added when the selected list holds it, ignoring
        // case; selected values that are not among the items are dropped.
        for (String item : items) {
            list.add(item);
            if (selected.stream().anyMatch(item::equalsIgnoreCase)) {
                list.select(list.getItemCount() - 1);
            }
        }
        return list;
    }

    static List<String> chosen(org.eclipse.swt.widgets.List list) {
        // Returns a new, changeable list of the selected items in list order.
        return new ArrayList<>(Arrays.asList(list.getSelection()));
    }

    <F extends Widgets> F add(String column, String parameter, F field) {
        // Registers the field under its column and, when the parameter is not null, under its
        // parameter name. It returns the same field, so the helpers can keep configuring it.
        fields.put(column, field);
        if (parameter != null) {
            parameters.put(column, parameter);
        }
        return field;
    }

    private static String valueOf(Widgets field) {
        // Check boxes are written in their yes/no form rather than through getValue.
        if (field instanceof CheckBoxField) {
            return ((CheckBoxField) field).formatValue(Answer.YES_NO);
        }
        final String value = field.getValue();
        // A null value becomes empty and other values are trimmed, so the record never gets null
        // or padded text from a field.
        return value == null ? "" : value.trim();
    }

    /** Writes the values of the fields into the record; false when a required value is missing. */
    @Override
    protected boolean writeTo(TObject target) {
        // Required fields are checked first, so a missing value stops the write before any column
        // of the target changes.
        for (String column : required) {
            if (!validate(fields.get(column))) {
                return false;
            }
        }
        for (Map.Entry<String, Widgets> field : fields.entrySet()) {
            // Hidden fields are skipped, and their columns keep the target's earlier value.
            if (isShown(field.getValue())) {
                target.put(field.getKey(), valueOf(field.getValue()));
            }
        }
        return true;
    }

    /** The values of the record that are parameters of the command, under the parameter names. */
    TObject parameters() {
        // Values come from the record, not the widgets, so they are what writeTo stored last. For
        // example, column DESCRIPTION with parameter DESCRIPTION gives DESCRIPTION set to the
        // saved text.
        final TObject values = new TObject();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (isShown(fields.get(parameter.getKey()))) {
                values.put(parameter.getValue(), record.get(parameter.getKey()));
            }
        }
        return values;
    }

    /** Whether any parameter of the command has a value (an update without one would fail). */
    boolean hasParameters() {
        final TObject values = parameters();
        for (Map.Entry<String, tobject.Property> entry : values) {
            // A value of only spaces counts as no value.
            if (!values.get(entry.getKey()).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Writes the fields, runs the command of the form and reports its message; true when it succeeded. */
    @Override
    protected boolean apply() throws ServiceException {
        // Nothing is sent to the server when a required field is empty, and the record is then
        // left unchanged.
        if (!writeTo(record)) {
            return false;
        }
        // The result of store goes through check, whose answer decides whether the form counts as
        // saved.
        return check(store());
    }

    /** Creates or updates the object on the server from the record. */
    abstract tobject.TResult store() throws ServiceException;

    /** The record as it was saved. */
    TObject getItem() {
        return record;
    }

    /**
     * These are aliases: getResult returns the record, and run, show and save all open the form.
     */
    TObject getResult() { return getItem(); }
    boolean run() { return open(); }
    boolean show() { return open(); }
    boolean save() { return open(); }
}
