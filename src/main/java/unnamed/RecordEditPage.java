/*
 * Builds an SWT edit page whose fields depend on the status combo: its first entry lays out an
 * account-oriented field set, any other entry a second set, and both end with a date/time range
 * group. The constructor fills the option lists once from settings and from a data read. Later,
 * picking an account refills the item table by reading items for the matching id. On save, writeTo
 * copies each control that isIncluded accepts into the record, using keys from the static string
 * table. apply then reads back a result or a record, depending on which set is shown.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;
import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.Counter;
import shop.DateFormats;
import shop.DateTimeField;
import shop.Widgets;
import shop.TextField;
import shop.ValueGroup;

import tobject.TObject;
import tobject.TResult;

/**
 * 선택한 상태에 따라 두 가지 입력 화면 중 하나를 구성하고, 입력값을 레코드에 채워 저장하는 편집 페이지.
 */
public class RecordEditPage extends BaseEditor {
    private final ArrayList<String> statusOptions;
    private final ArrayList<String> typeOptions;
    /**
     * accountOptions and idValues are parallel lists, so the same position means the same item;
     * both start with "", so index 0 is a blank entry with a blank id.
     */
    private final ArrayList<String> accountOptions;
    private final ArrayList<String> idValues;
    /**
     * Shared with itemTable: reloadSelectedItems clears and refills this same list, then the
     * account listener passes it to setValues.
     */
    private final ArrayList<String> selectedItems;
    private final ArrayList<String> unitOptions;
    private final ArrayList<String> yesNoOptions;

    /**
     * These controls are replaced each time the status selection rebuilds the panel; typeCombo,
     * categoryCombo, flagCheck and the range group are created by both builders, the rest by only
     * one.
     */
    private ComboField statusCombo;
    private Widgets typeCombo;
    private CheckBoxField enabledCheck;
    private ComboField accountCombo;
    private ValueGroup itemTable;
    private CheckBoxField activeCheck;
    private Widgets noteField;
    private CheckBoxField flagCheck;
    private CheckBoxField draftCheck;
    private DateTimeField startDate;
    private DateTimeField startTime;
    private DateTimeField endDate;
    private DateTimeField endTime;
    private ComboField categoryCombo;
    private Widgets subCategoryCombo;
    private CheckBoxField urgentCheck;
    private CheckBoxField approvedCheck;
    private CheckBoxField archivedCheck;
    private CheckBoxField rangeCheck;

    /**
     * Filled once by the static block below; the numeric indices used throughout pick labels, keys
     * and match values from it.
     */
    private static final String[] strings;

    // 암호화된 문자열 테이블 복호화: 각 조각 앞의 문자가 다음 조각의 길이를 나타낸다.
    static {
        // Each decoded chunk takes the next free slot through count, so the table can hold at most
        // 81 entries.
        String[] decoded = new String[81];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u001a';
        int offset = -1;
        int key = 98;
        boolean lastSource = false;

        // The offset++ at the top steps over the length character that precedes each chunk.
        while (true) {
            offset++;
            char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;

            do {
                int mask;
                // The mask cycles through seven values by position, e.g. index 9 gives 9 % 7 = 2
                // and so mask 91, and it is combined with the current key.
                switch (index % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < length);

            // Interning makes equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();

            // After the chunk, the character at offset holds the next chunk's length; the loop
            // continues while that position is still inside the current source.
            offset += chunkLength;
            if (offset < sourceLength) {
                chunkLength = source.charAt(offset);
                continue;
            }

            // When the first source runs out, the loop switches to a second source with its own
            // first length and key 67; lastSource makes the end of that second source stop the
            // loop.
            if (lastSource) {
                break;
            }

            source = "";
            sourceLength = ""
                    .length();
            chunkLength = '\u0016';
            offset = -1;
            key = 67;
            lastSource = true;
        }

        strings = decoded;
    }

    public RecordEditPage(Session2 context) throws ServiceException {
        super(context);
        // The option lists are built before loadItems, which appends to accountOptions and
        // idValues; any ServiceException from the read leaves the page unconstructed.
        statusOptions = new ArrayList<>(Arrays.asList(strings[26], strings[52]));
        typeOptions = new ArrayList<>(Arrays.asList(strings[55], strings[20], strings[53], strings[40], strings[35], strings[22], strings[47]));
        accountOptions = new ArrayList<>(List.of(""));
        idValues = new ArrayList<>(List.of(""));
        selectedItems = new ArrayList<>();
        unitOptions = new ArrayList<>(List.of(""));
        yesNoOptions = new ArrayList<>(Arrays.asList(strings[58], strings[73]));
        // unitOptions keeps its leading "" and then takes every settings value, so the
        // sub-category combo can show a blank choice.
        unitOptions.addAll(context.getSettings().values(strings[46]));
        loadItems();
        setTitle(strings[48]);
        setHelpText(strings[54]);
        setDirtyTracking(true);
    }

    /**
     * Items are skipped when their name matches strings[4] or their kind matches strings[5] or
     * strings[12], all ignoring case. Each kept item adds its name and its id together, which
     * keeps the two lists aligned.
     */
    private void loadItems() throws ServiceException {
        Counter[] counters = SourceRegistry.getCounters();
        Iterator iterator = DataReader.readAll().iterator();

        while (iterator.hasNext()) {
            TObject item = (TObject) iterator.next();
            String name = item.get(strings[32]);
            String kind = item.get(strings[44]);
            if (!name.equalsIgnoreCase(strings[4])) {
                if (!kind.equalsIgnoreCase(strings[5])) {
                    if (!kind.equalsIgnoreCase(strings[12])) {
                        accountOptions.add(name);
                        idValues.add(item.get(strings[37]));
                    }
                }
            }

            if (counters == null) {
                break;
            }
        }
    }

    private void reloadSelectedItems() throws ServiceException {
        Counter[] counters = SourceRegistry.getCounters();
        // Uses the combo's selection index to look up the id at the same position; choosing the
        // leading blank entry reads with id "".
        String id = idValues.get(accountCombo.getSelectionIndex());
        // Clearing first stops repeated account selections from piling up items.
        selectedItems.clear();
        Iterator iterator = DataReader.readFrom(id).iterator();

        while (iterator.hasNext()) {
            TObject item = (TObject) iterator.next();
            // An item is dropped only when its strings[39] field equals strings[21]; with
            // activeCheck checked, every item is kept.
            if (!item.get(strings[39]).equalsIgnoreCase(strings[21]) || activeCheck.isChecked()) {
                selectedItems.add(item.get(strings[7]));
            }

            if (counters == null) {
                break;
            }
        }
    }

    private void buildDateTimeFields(Composite parent) {
        Composite group = Widgets.createGroup(parent, strings[8], 2);
        Composite checkRow = Widgets.createRow(group, 2);
        (rangeCheck = new CheckBoxField(checkRow, strings[9], false)).addListener(13, (Listener & Serializable) event -> {
            // Event type 13 is SWT.Selection. The box switches all four range fields together.
            boolean checked = rangeCheck.isChecked();
            startDate.setEnabled(checked);
            startTime.setEnabled(checked);
            endDate.setEnabled(checked);
            endTime.setEnabled(checked);
        });
        Composite dateRow = Widgets.createRow(group, 4);
        // Defaults run from 1990-01-01 00:00:00 to the current date and time.
        startDate = new DateTimeField(dateRow, strings[2], LocalDate.of(1990, 1, 1));
        startTime = new DateTimeField(dateRow, strings[17], LocalTime.of(0, 0, 0));
        endDate = new DateTimeField(dateRow, strings[74], LocalDate.now());
        endTime = new DateTimeField(dateRow, strings[6], LocalTime.now());
        // The fields start disabled to match the unchecked range box.
        startDate.setEnabled(false);
        startTime.setEnabled(false);
        endDate.setEnabled(false);
        endTime.setEnabled(false);
    }

    @Override
    public void createContents(Composite parent) {
        Composite statusRow = Widgets.createRow(parent, 2);
        statusRow.setLayoutData(new GridData(64));
        statusCombo = new ComboField(statusRow, strings[3], statusOptions, strings[0]).setWidth(250);
        Composite fieldPanel = Widgets.createComposite(parent, 2);
        // Every selection change disposes of the panel's children and rebuilds them: index 0
        // builds the upper set, any other index the lower one.
        statusCombo.addListener(13, (Listener & Serializable) event -> {
            Counter[] counters = SourceRegistry.getCounters();
            Widgets.clear(fieldPanel);
            if (statusCombo.getSelectionIndex() == 0) {
                buildUpperFields(fieldPanel);
                if (counters == null) {
                    buildLowerFields(fieldPanel);
                }
            } else {
                buildLowerFields(fieldPanel);
            }

            // Relayout and initializeBounds let the newly created controls get their sizes.
            fieldPanel.layout(true);
            initializeBounds();
        });
        // Firing once builds the starting field set for the default selection strings[0].
        statusCombo.fireSelection();
    }

    private void updateItemTableEnabled() {
        // The table is editable only when both boxes are unchecked. For example, with active
        // checked and enabled unchecked, it becomes !true && !false, so the table is disabled.
        itemTable.setEnabled(!activeCheck.isChecked() && !enabledCheck.isChecked());
    }

    private void buildUpperFields(Composite parent) {
        typeCombo = new ComboField(parent, strings[65], typeOptions, strings[27]);
        (enabledCheck = new CheckBoxField(parent, strings[63], false)).addListener(13, (Listener & Serializable) event -> {
            // Checking enabledCheck locks the account choice, then the table state is recomputed.
            accountCombo.setEnabled(!enabledCheck.isChecked());
            updateItemTableEnabled();
        });
        (activeCheck = new CheckBoxField(parent, strings[78], true)).addListener(13, (Listener & Serializable) event -> updateItemTableEnabled());
        (accountCombo = new ComboField(parent, strings[60], accountOptions, "")).addListener(13, (Listener & Serializable) event -> {
            try {
                // On failure the table keeps its old values and only an error is shown.
                reloadSelectedItems();
                itemTable.setValues(selectedItems);
                updateItemTableEnabled();
            } catch (ServiceException exception) {
                Widgets.showError(exception.getMessage());
            }

        });
        (itemTable = new ValueGroup(parent, selectedItems, strings[80], 5)).setHorizontalSpan(2);
        noteField = new TextField(parent, strings[68], "", 250);
        categoryCombo = new ComboField(parent, strings[13], yesNoOptions, strings[56]);
        flagCheck = new CheckBoxField(parent, strings[76], false);
        buildDateTimeFields(parent);
    }

    private void buildLowerFields(Composite parent) {
        // Only this set creates subCategoryCombo, draftCheck, urgentCheck, approvedCheck and
        // archivedCheck; apply uses subCategoryCombo to tell which set is on screen.
        subCategoryCombo = new ComboField(parent, strings[77], unitOptions, "");
        typeCombo = new ComboField(parent, strings[64], typeOptions, strings[20]);
        draftCheck = new CheckBoxField(parent, strings[62], false);
        urgentCheck = new CheckBoxField(parent, strings[57], false);
        categoryCombo = new ComboField(parent, strings[1], yesNoOptions, strings[58]);
        approvedCheck = new CheckBoxField(parent, strings[24], false);
        archivedCheck = new CheckBoxField(parent, strings[79], false);
        flagCheck = new CheckBoxField(parent, strings[34], false);
        buildDateTimeFields(parent);
    }

    @Override
    protected boolean writeTo(TObject target) {
        // typeCombo and categoryCombo are written without an isIncluded check because both
        // builders create them.
        target.put(strings[36], typeCombo.getValue());
        if (isIncluded(enabledCheck)) {
            target.put(strings[71], enabledCheck.formatValue(Answer.YES_NO));
        }

        if (isIncluded(draftCheck)) {
            target.put(strings[42], draftCheck.formatValue(Answer.YES_NO));
        }

        if (isIncluded(accountCombo)) {
            target.put(strings[70], accountCombo.getValue());
        }

        if (isIncluded(activeCheck)) {
            target.put(strings[59], activeCheck.formatValue(Answer.YES_NO));
        }

        if (isIncluded(itemTable)) {
            target.put(strings[38], itemTable.getText());
        }

        target.put(strings[28], categoryCombo.getValue());
        if (isIncluded(subCategoryCombo)) {
            target.put(strings[16], subCategoryCombo.getValue());
        }

        if (isIncluded(urgentCheck)) {
            target.put(strings[30], urgentCheck.formatValue(Answer.YES_NO));
        }

        if (isIncluded(flagCheck)) {
            target.put(strings[10], flagCheck.formatValue(Answer.YES_NO));
        }

        // The start and end date and time fields are each joined into one LocalDateTime, then
        // stored as separate date and time strings. Nothing is written while the range box is
        // unchecked.
        if (rangeCheck.isChecked()) {
            LocalDateTime start = DateTimeField.combineDateAndTime(startDate, startTime);
            target.put(strings[33], start.format(DateFormats.DATE));
            target.put(strings[11], start.format(DateFormats.TIME));
            LocalDateTime end = DateTimeField.combineDateAndTime(endDate, endTime);
            target.put(strings[49], end.format(DateFormats.DATE));
            target.put(strings[50], end.format(DateFormats.TIME));
        }

        if (isIncluded(archivedCheck)) {
            target.put(strings[45], archivedCheck.formatValue(Answer.YES_NO));
        }

        if (isIncluded(approvedCheck)) {
            target.put(strings[41], approvedCheck.formatValue(Answer.YES_NO));
        }

        if (isIncluded(noteField)) {
            target.put(strings[43], noteField.getValue());
        }

        // Always reports success.
        return true;
    }

    @Override
    protected boolean apply() {
        // When filling the record fails, apply stops before any read.
        if (!fillRecord(currentRecord)) {
            return false;
        } else {
            try {
                // With the lower set shown, readResult is used; with the upper set, readRecord is
                // used.
                TResult result = isIncluded(subCategoryCombo) ? DataReader.readResult(currentRecord) : DataReader.readRecord(currentRecord);
                collectValues(result);
                return true;
            } catch (ServiceException exception) {
                // The caller gets whatever showError returns.
                return Widgets.showError(exception.getMessage());
            }
        }
    }
}
