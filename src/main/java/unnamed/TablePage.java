/*
 * Holds the fields of a copy group form and moves their values between the record and a target.
 * The constructor loads the lists that do not depend on a choice, and loadSecondItems and
 * loadThirdItems fill the set and class lists for a chosen domain and set. A subclass calls
 * useArchiveFields first for an archive group, then builds the fields from the record with
 * createNameFields and createCopyGroupFields. writeTo copies the shown fields back under
 * numberColumns and comboColumns, pairing each column with a field by position.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;

import shop.BaseEditor;
import shop.ComboField;
import shop.LabelField;
import shop.NumberField2;
import tobject.TObject;

/**
 * The base of the copy group forms of a management class: three linked lists (policy domain,
 * policy set of the domain, management class of the set), the number fields and the lists of
 * the copy group. The fields are written into the record under the columns of the copy group
 * tables; the subclass runs the define or update command through the session.
 */
abstract class TablePage extends BaseEditor {

    private static final long serialVersionUID = 1L;

    static final String DOMAIN = "DOMAIN_NAME";
    static final String SET = "SET_NAME";
    static final String CLASS = "CLASS_NAME";

    /** The session (the forms call it by this name). */
    protected final Session2 DataReader;

    /** Domain, policy set and management class, then the lists of the copy group. */
    protected ComboField firstCombo, secondCombo, thirdCombo, fourthCombo, fifthCombo, sixthCombo, seventhCombo;
    /**
     * secondItems and thirdItems start empty, so their lists exist before any domain or set is
     * chosen; the other lists are set in the constructor.
     */
    protected ArrayList<String> firstItems, secondItems = new ArrayList<>(), thirdItems = new ArrayList<>(), fourthItems,
            fifthItems, sixthItems, seventhItems;
    /** The numbers of the copy group. */
    protected NumberField2 firstNumber, secondNumber, thirdNumber, fourthNumber, fifthNumber;

    /** BACKUP or ARCHIVE. */
    protected String copyGroupType = "BACKUP";
    /** The columns of the number fields and of the fourth to seventh list, in their order. */
    protected String[] numberColumns = { "VEREXISTS", "VERDELETED", "RETEXTRA", "RETONLY", "FREQUENCY" };
    protected String[] comboColumns = { "DESTINATION", "MODE", "SERIALIZATION", "TOC_DESTINATION" };

    protected TablePage(Session2 session) throws ServiceException {
        super(session);
        this.DataReader = session;
        firstItems = session.getCategoryNames();
        fourthItems = session.getNames();
        fifthItems = new ArrayList<>(Arrays.asList("MODIFIED", "ABSOLUTE"));
        sixthItems = new ArrayList<>(Arrays.asList("SHRSTATIC", "STATIC", "SHRDYNAMIC", "DYNAMIC"));
        // A copy of the destinations with an empty first entry, so the last list of a backup group
        // can be left blank; copying keeps fourthItems without that entry.
        seventhItems = new ArrayList<>(fourthItems);
        seventhItems.add(0, "");
    }

    /** The policy sets of the domain. */
    protected void loadSecondItems(String domain) throws ServiceException {
        // The domain is selected on the session before its table is read; the sets are the
        // distinct SET_NAME values of that table.
        DataReader.select(domain);
        secondItems = new ArrayList<>(DataReader.categoryTable().distinctValues(SET));
    }

    /** The management classes of the policy set of the domain. */
    protected void loadThirdItems(String domain, String set) throws ServiceException {
        DataReader.select(domain);
        // Keeps the rows whose set equals the given one, ignoring case, and takes their distinct
        // class names.
        thirdItems = new ArrayList<>(DataReader.extraTable().filter(row -> row.get(SET).equalsIgnoreCase(set)).distinctValues(CLASS));
    }

    /** Makes this an archive copy group form: retention, minimum retention, destination, start and serialization. */
    protected void useArchiveFields() {
        // Must run before createCopyGroupFields and writeTo, which read these values. With two
        // number columns and three list columns, writeTo then uses only the first two numbers and
        // the fourth to sixth lists.
        copyGroupType = "ARCHIVE";
        numberColumns = new String[] { "RETVER", "RETMIN" };
        comboColumns = new String[] { "DESTINATION", "RETINIT", "SERIALIZATION" };
        fifthItems = new ArrayList<>(Arrays.asList("CREATION", "EVENT"));
    }

    /** The domain, policy set and management class of the copy group, shown but not changed. */
    protected void createNameFields(Composite grid) {
        new LabelField(grid, record.getTypeName(DOMAIN), record.get(DOMAIN)).emphasize();
        new LabelField(grid, record.getTypeName(SET), record.get(SET));
        new LabelField(grid, record.getTypeName(CLASS), record.get(CLASS));
    }

    /** The fields of the copy group, filled from the record. */
    protected void createCopyGroupFields(Composite grid) {
        // For a backup group the first number ranges from 1 to 9999 and the others from 0 to 9999.
        // For an archive group both numbers range from 0 to 30000, and the third to fifth numbers
        // and the seventh list are not built.
        final boolean archive = copyGroupType.equals("ARCHIVE");
        fourthCombo = combo(grid, comboColumns[0], fourthItems);
        firstNumber = number(grid, numberColumns[0], archive ? 0 : 1, archive ? 30000 : 9999);
        secondNumber = number(grid, numberColumns[1], 0, archive ? 30000 : 9999);
        if (!archive) {
            thirdNumber = number(grid, numberColumns[2], 0, 9999);
            fourthNumber = number(grid, numberColumns[3], 0, 9999);
            fifthNumber = number(grid, numberColumns[4], 0, 9999);
        }
        fifthCombo = combo(grid, comboColumns[1], fifthItems);
        sixthCombo = combo(grid, comboColumns[2], sixthItems);
        if (!archive) {
            seventhCombo = combo(grid, comboColumns[3], seventhItems);
        }
    }

    private ComboField combo(Composite grid, String column, ArrayList<String> items) {
        final String value = record.get(column);
        // An empty record value takes the first item, so a new backup group with no MODE gets
        // MODIFIED. The seventh list's first item is the empty entry, so its value stays empty,
        // and with no items the empty value is kept.
        return new ComboField(grid, record.getTypeName(column), items, value.isEmpty() && !items.isEmpty() ? items.get(0) : value);
    }

    private NumberField2 number(Composite grid, String column, int min, int max) {
        return new NumberField2(grid, record.getTypeName(column), record.get(column), "", "", min, max);
    }

    @Override
    protected boolean writeTo(TObject target) {
        // && binds before ||, so each name list is validated only when shown; one failure returns
        // false before anything is written.
        if (isShown(firstCombo) && !validate(firstCombo) || isShown(secondCombo) && !validate(secondCombo)
                || isShown(thirdCombo) && !validate(thirdCombo)) {
            return false;
        }
        put(target, DOMAIN, firstCombo);
        put(target, SET, secondCombo);
        put(target, CLASS, thirdCombo);
        // TYPE is always written, whatever fields are shown.
        target.put("TYPE", copyGroupType);
        // Index i writes field i under column i, so a change to the order of numberColumns or
        // comboColumns needs the same change in these arrays.
        final NumberField2[] numbers = { firstNumber, secondNumber, thirdNumber, fourthNumber, fifthNumber };
        for (int i = 0; i < numberColumns.length; i++) {
            put(target, numberColumns[i], numbers[i]);
        }
        final ComboField[] combos = { fourthCombo, fifthCombo, sixthCombo, seventhCombo };
        for (int i = 0; i < comboColumns.length; i++) {
            put(target, comboColumns[i], combos[i]);
        }
        return true;
    }

    /**
     * A field that is not shown leaves the target's value for its column as it was.
     */
    private void put(TObject target, String column, shop.Widgets field) {
        if (isShown(field)) {
            target.put(column, field.getValue());
        }
    }
}
