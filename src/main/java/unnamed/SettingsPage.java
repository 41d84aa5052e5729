/*
 * Builds a two-tab settings page for one stored record and writes the user's edits back through
 * service calls. The constructor loads the record into props, a snapshot of its member list and
 * two mode switches, which decide which fields createContents adds to a scrolled grid; the second
 * tab holds a member table. writeTo copies props into current with the values of the shown fields.
 * apply reads current, so it relies on writeTo having run first. After a confirmation it saves,
 * then compares props with current to choose the follow-up calls for enabling, assignment,
 * membership, size and stored settings.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.AppBootstrap;

import shop.CheckBoxField;
import shop.ComboField2;
import shop.HashAlgorithm;
import shop.InfoDialog;
import shop.NumberField;
import shop.NumberField2;
import shop.PageContext;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

public class SettingsPage extends ReportRecord {
    /**
     * Filled once by the static block below and never reassigned; every label, property key and
     * message in the class is an index into it, so changing an index changes which text or key a
     * field uses, and indexes must stay between 0 and 130.
     */
    private static final String[] strings6;

    // Decodes the string table from two packed parts of length-prefixed chunks.
    static {
        // Holds 131 entries; if the two parts yield more chunks than that, the store at count
        // throws ArrayIndexOutOfBoundsException during class loading.
        String[] decoded = new String[131];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk's length is fixed here; every later length is read from the char
        // that sits just past the previous chunk.
        int chunkLength = 10;
        // Starts at -1 because the loop increments before slicing: the first chunk covers chars 0
        // to 9, offset then becomes 10, charAt(10) gives the next length, and the increment skips
        // that length char so the next slice starts at 11.
        int offset = -1;
        int key = 72;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            // A do-while touches chars[0] before testing, so every chunk is assumed to hold at
            // least one char.
            do {
                int mask;
                // The mask repeats every seven positions within a chunk, and each char is XORed
                // with key ^ mask; for example, position 0 in the first part uses 72 ^ 11 = 67,
                // and position 7 uses the same value again.
                switch (index % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 79;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            } while (++index < chars.length);
            // Interned, so equal entries share one instance.
            decoded[count++] = new String(chars).intern();
            // Moves offset onto the length char of the next chunk; while it is still inside the
            // part, that char becomes the next chunk length.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // The second part sets lastPart, so running out of its data ends the loop instead of
            // starting another part.
            if (lastPart) {
                break;
            }
            // Switches to the second part with its own first length of 13 and key of 39, and
            // resets offset so its first slice starts at 0; count keeps rising, so its entries
            // follow the first part's.
            packed = "";
            packedLength = packed.length();
            chunkLength = 13;
            offset = -1;
            key = 39;
            lastPart = true;
        }
        strings6 = decoded;
    }

    private final TResult memberResult;
    private final ArrayList<String> initialMembers;
    private final boolean visualEditor;
    private final boolean rules;

    /**
     * Reads the record's key (index 19) from tObject and loads both the stored record and its
     * members with it; any ServiceException from the context calls leaves the page unbuilt.
     */
    public SettingsPage(Session2 context, TObject tObject) throws ServiceException {
        super(tObject.get(strings6[122]), context);
        this.props = context.getRecord(tObject.get(strings6[19]));
        this.memberResult = context.getMembers(tObject.get(strings6[19]));
        // A separate list from memberResult, so apply can diff the table's final member list
        // against the members present at load time.
        this.initialMembers = new ArrayList<String>();
        this.initialMembers.addAll(this.memberResult.values(strings6[86]));
        // Both switches are fixed for the page's life and compared ignoring case; they decide
        // which fields createSettingsTab adds and whether apply meets the share and timeout
        // fields.
        this.visualEditor = this.props.get(strings6[48])
                .equalsIgnoreCase(strings6[120]);
        this.rules = this.props.get(strings6[50]).equalsIgnoreCase(
                strings6[12]);
        setTitle(strings6[74]);
        setMessage(strings6[71]);
    }

    @Override
    public void createContents(Composite container) {
        // The folder gets a fixed height of 480 so a tall settings tab scrolls inside it instead
        // of growing the dialog.
        TabFolder tabFolder = Widgets.createTabFolder(container);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 480;
        tabFolder.setLayoutData(gridData);
        // Tab order matters: the settings tab is built first, and its name listener uses
        // recordWriter, which only the list tab creates; both exist before any user event fires.
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(strings6[11]);
        tabItem.setControl(createSettingsTab(tabFolder));
        TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
        tabItem1.setText(strings6[53]);
        tabItem1.setControl(createListTab(tabFolder));
    }

    /**
     * Fields are added in grid order, and many depend on props keys, reader features or the two
     * mode switches; a field that is skipped stays null, and writeTo then leaves that key at the
     * stored value.
     */
    private Composite createSettingsTab(Composite parent) {
        try {
            ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
                    SWT.V_SCROLL);
            // Expanding in both directions, together with setMinSize at the end, lets the content
            // fill the view and shows the vertical bar only when the view is shorter than the
            // content.
            scrolledComposite.setExpandHorizontal(true);
            scrolledComposite.setExpandVertical(true);
            Composite scrolledContent = Widgets.createGrid(scrolledComposite, 2);
            scrolledComposite.setContent(scrolledContent);
            this.pageField = new TextField(scrolledContent, strings6[39],
                    this.props.get(strings6[19]));
            this.nameField = new ComboField2(scrolledContent, strings6[97],
                    this.activeKeys, this.props.get(strings6[122]));
            this.nameField.setSelectionIndex(200);
            // A name change is copied into appName and marks the table view changed.
            this.nameField
                    .addListener(SWT.Selection, (Listener & Serializable) (event -> {
                        this.appName = this.nameField.getText();
                        this.recordWriter.setChanged(true);
                    }));
            int[] regionPermissions = SyncTabsView.getFlags();
            this.editField = new ComboField2(scrolledContent,
                    this.props.getTypeName(strings6[15]),
                    this.yesNoOptions, this.props.get(strings6[77]));
            try {
                this.editField.setSelectionIndex(200);
                this.updateField = new ComboField2(scrolledContent,
                        this.props.getTypeName(strings6[67]), this.backupFolders,
                        this.props.get(strings6[67]));
                this.updateField.setSelectionIndex(200);
                this.inheritField = new ComboField2(scrolledContent,
                        this.props.getTypeName(strings6[4]), this.optionalGroups,
                        this.props.get(strings6[91]));
                // The access field is shown by default; only when key 125 exists does its presence
                // depend on the flags being non-null.
                boolean showAccess = true;
                if (this.props.hasKey(strings6[125])) {
                    this.depthField = new ComboField2(scrolledContent,
                            this.props.getTypeName(strings6[27]),
                            this.extensionKeys, this.props.get(strings6[27]));
                    // the access field follows the depth field only when flags are present
                    showAccess = regionPermissions != null;
                }
                if (showAccess) {
                    // If the value under key 89 equals entry 68, ignoring case, the combo starts
                    // at entry 103 instead of the stored value under key 62.
                    this.accessField = new ComboField2(scrolledContent,
                            this.props.getTypeName(strings6[62]),
                            this.modeOptions,
                            this.props.get(strings6[89]).equalsIgnoreCase(
                                    strings6[68]) ? strings6[103] : this.props.get(strings6[62]));
                }
                this.marginField = new CheckBoxField(scrolledContent,
                        strings6[43], this.props.getBool(strings6[46]));
                // Accepts 1 to 9999; a blank value under key 126 starts the field empty.
                this.labelField = new NumberField2(scrolledContent,
                        this.props.getTypeName(strings6[88]),
                        this.props.isBlank(strings6[126]) ? "" : this.props.get(strings6[88]),
                        strings6[118], "", 1, 9999);
                // Integer.parseInt throws NumberFormatException on a non-numeric sessionId; that
                // exception is an IllegalArgumentException, so the catch below passes it on.
                this.labelField.setValue(Integer.parseInt(this.sessionId));
                this.sizeField = new CheckBoxField(scrolledContent,
                        this.props.getTypeName(strings6[111]), this.props.getBool(strings6[93]));
                if (this.visualEditor) {
                    this.extensionField = new NumberField2(scrolledContent,
                            this.props.getTypeName(strings6[113]), this.props.get(strings6[80]),
                            strings6[5], "", 1, 999);
                    this.extensionField.setValue(1);
                }
                if (this.visualEditor) {
                    this.unitField = new ComboField2(scrolledContent,
                            this.props.getTypeName(strings6[72]),
                            this.countryGroups, this.props.get(strings6[18]));
                    this.outputField = new ComboField2(scrolledContent,
                            this.props.getTypeName(strings6[99]),
                            this.offsetGroups, this.props.get(strings6[49]));
                }
                // Image-format and custom-size fields exist only when the reader reports this
                // feature; apply tests imageFormatField before using either.
                if (this.reader.hasFeature(strings6[6])) {
                    String imageFormat = describeOption(this.props);
                    addSeparator(scrolledContent);
                    this.imageFormatField = new ComboField2(scrolledContent,
                            strings6[36],
                            this.sizeOptions, imageFormat);
                    // The custom size field is enabled only while the chosen format matches entry
                    // 1; writeTo stores that size only while it is enabled.
                    this.imageFormatField
                            .addListener(SWT.Selection, (Listener & Serializable) (event -> this.customSizeField
                                    .setEnabled(this.imageFormatField.getText()
                                            .equalsIgnoreCase(strings6[1]))));
                    // Ranges from 6 to 8808 and falls back to 6 when key 55 is blank.
                    this.customSizeField = new NumberField(scrolledContent,
                            strings6[56],
                            this.props.isBlank(strings6[55]) ? 6
                                    : this.props.getInt(strings6[55]),
                            6, 8808, strings6[23]);
                    this.customSizeField
                            .setEnabled(imageFormat.equalsIgnoreCase(strings6[64]));
                    addSeparator(scrolledContent);
                }
                this.emulationGroupField = new ComboField2(scrolledContent,
                        this.props.getTypeName(strings6[124]),
                        this.ethernetGroups, this.props.get(strings6[101]));
                this.girthField = new ComboField2(scrolledContent,
                        this.props.getTypeName(strings6[115]),
                        this.ethernetGroups, this.props.get(strings6[73]));
                this.inheritFlag = new CheckBoxField(scrolledContent,
                        this.props.getTypeName(strings6[54]), this.props.getBool(strings6[94]));
                this.disableFlag = new CheckBoxField(scrolledContent,
                        this.props.getTypeName(strings6[117]), this.props.getBool(strings6[41]));
                // Share and export fields appear only when rules is false; otherwise both stay
                // null and the share key keeps its stored value.
                if (!this.rules) {
                    addSeparator(scrolledContent);
                    this.shareField = new CheckBoxField(scrolledContent,
                            this.props.getTypeName(strings6[58]), this.props.get(strings6[65]).equalsIgnoreCase(strings6[17]));
                    // The listener is added before exportField is assigned; this works because the
                    // lambda reads the field when the event fires, not when it is registered.
                    this.shareField.addListener(SWT.Selection, (Listener & Serializable) (event -> this.exportField.setValue(this.shareField.isChecked())));
                    // Later checks override earlier ones: if the record matches both tests, entry
                    // 7 wins over entry 109, and with no match the default entry 105 is used.
                    String dataOrigin = strings6[105];
                    if (this.props.containsAny(strings6[83],
                            new String[]{strings6[13]})) {
                        dataOrigin = strings6[109];
                    }
                    if (this.props.containsAny(strings6[108],
                            new String[]{strings6[114]})) {
                        dataOrigin = strings6[7];
                    }
                    this.exportField = new ComboField2(scrolledContent,
                            strings6[52], this.nameGroups, dataOrigin);
                    // Brings the export field into line with the share box's starting state, since
                    // the listener only reacts to later clicks.
                    this.exportField.setValue(this.shareField.isChecked());
                    addSeparator(scrolledContent);
                }
                // Accepts 1 to 65000.
                this.qualityField = new NumberField2(scrolledContent,
                        strings6[112],
                        this.props.get(strings6[33]), strings6[26], "", 1, 65000);
                this.pagePicker = new ComboField2(scrolledContent,
                        this.props.getTypeName(strings6[35]),
                        this.critFields, this.props.get(strings6[104]));
                this.pageBox = new ComboField2(scrolledContent,
                        this.props.getTypeName(strings6[102]),
                        this.searchFields, this.props.get(strings6[31]));
                this.condPicker = new ComboField2(scrolledContent,
                        this.props.getTypeName(strings6[106]),
                        this.rendererKeys, this.props.get(strings6[95]));
                // The condition text fields are enabled only while the picker shows entry 2; like
                // the share listener, this one refers to fields created after it.
                this.condPicker
                        .addListener(SWT.Selection, (Listener & Serializable) (event -> {
                            boolean from = this.condPicker.getText()
                                    .equalsIgnoreCase(strings6[2]);
                            this.conditionValueField.setEnabled(from);
                            this.conditionSizeField.setEnabled(from);
                        }));
                this.conditionValueField = new TextField(scrolledContent,
                        strings6[38],
                        this.props.get(strings6[0]), 255);
                this.conditionSizeField = new TextField(scrolledContent,
                        strings6[79],
                        this.props.get(strings6[75]), 5);
                // Limited to 5 characters and, after this call, to digits.
                this.conditionSizeField.setNumeric();
                // The timezone combo needs key 21 in the record and the absence of feature 47;
                // both must hold.
                if (this.props.hasKey(strings6[21])
                        && !this.reader.hasFeature(strings6[47])) {
                    this.timezoneField = new ComboField2(scrolledContent,
                            this.props.getTypeName(strings6[128]),
                            this.rgb, this.props.get(strings6[128]));
                }
                if (this.visualEditor) {
                    this.headerField = new ComboField2(scrolledContent,
                            this.props.getTypeName(strings6[82]),
                            this.headerGroups, this.props.get(strings6[25]));
                }
                // Both check boxes need feature 44; the timeout box also needs rules to be false.
                if (this.reader.hasFeature(strings6[44])) {
                    if (!this.rules) {
                        this.timeoutField = new CheckBoxField(scrolledContent,
                                this.props.getTypeName(strings6[123]), this.props.getBool(strings6[76]));
                    }
                    this.watchField = new CheckBoxField(scrolledContent,
                            this.props.getTypeName(strings6[29]), this.props.getBool(strings6[84]));
                }
                this.widthField = new TextField(scrolledContent,
                        this.props.getTypeName(strings6[119]),
                        this.props.get(strings6[59]), 255);
                this.commentField = new TextField(scrolledContent,
                        strings6[42], this.props.get(strings6[129]), 255);
                this.queryField = new TextField(scrolledContent,
                        this.props.getTypeName(strings6[45]),
                        this.props.get(strings6[69]), 255);
                if (this.reader.hasFeature(strings6[44])) {
                    this.slotField = new TextField(scrolledContent,
                            this.props.getTypeName(strings6[30]),
                            this.props.get(strings6[81]), 200);
                }
            } catch (IllegalArgumentException ex) {
                // wrapException returns the same object, so the original exception is thrown,
                // typed as Exception; the outer catch takes it and rethrow passes it on unchecked.
                throw wrapException(ex);
            }
            // Runs after the try block, once the two condition fields exist, because the picker's
            // listener touches them.
            this.condPicker.refresh();
            // The minimum size is the content's preferred size; without it the scrolled composite
            // would never offer a scroll bar.
            scrolledComposite.setMinSize(scrolledContent.computeSize(SWT.DEFAULT,
                    SWT.DEFAULT));
            return scrolledComposite;
        } catch (Throwable failure) {
            // Lets any failure, checked or not, leave this method unchanged without a throws
            // clause.
            throw rethrow(failure);
        }
    }

    /**
     * recordWriter is assigned here and shared with the name listener and with apply, which reads
     * the edited member list from its result.
     */
    private Composite createListTab(Composite parent) {
        Composite listContainer = Widgets.createPanel(parent, 1);
        PageContext ctx = PageContext
                .of(
                        ColumnDefs.defaults,
                        new String[]{strings6[40],
                                strings6[86],
                                strings6[110],
                                strings6[8],
                                strings6[60],
                                strings6[37], strings6[90], strings6[28]})
                .withOptions(EnumSet.of(HashAlgorithm.T_NOREFRESHICON));
        // The eight column keys passed to PageContext.of set the table's columns, and the option
        // set asks for T_NOREFRESHICON.
        this.recordWriter = new TableView(this, listContainer, ctx);
        // The table starts with the members loaded in the constructor; apply later compares the
        // table's result with initialMembers.
        this.recordWriter.setValues(strings6[86],
                this.memberResult.values(strings6[86]));
        return listContainer;
    }

    @Override
    protected boolean apply() {
        try {
            int[] regionPermissions = SyncTabsView.getFlags();
            // Returns false before any dialog or service call if validation fails.
            if (!validate(this.props)) {
                return false;
            }
            String name = this.props.get(strings6[127]);
            // Declining the confirmation leaves everything unsaved and returns false.
            if (!new InfoDialog(strings6[107] + name).open()) {
                return false;
            }
            try {
                // The main save comes first; every later step compares props, the values at load
                // time, with current, the values from writeTo.
                this.reader.save(this.props, this.current);
                // The enable or disable call runs only when the stored and edited flag values
                // differ, ignoring case.
                if (!this.props.get(strings6[34]).equalsIgnoreCase(
                        this.current.get(strings6[46]))) {
                    check(this.current.getBool(strings6[46])
                            ? this.reader.enable(this.current
                                    .get(strings6[19]))
                            : this.reader.disable(this.current
                                    .get(strings6[19])));
                }
                try {
                    // On a change of assignment, the old target is unassigned if one was set and
                    // the new one assigned if it is non-blank; for example, going from "A" to
                    // blank makes only the unassign call.
                    if (!this.props.get(strings6[85]).equalsIgnoreCase(
                            this.current.get(strings6[67]))) {
                        if (!this.props.isBlank(strings6[67])) {
                            this.reader.unassign(this.props.get(strings6[67]),
                                    this.current.get(strings6[19]));
                        }
                        if (!this.current.isBlank(strings6[67])) {
                            check(this.reader
                                    .assign(this.current.get(strings6[67]),
                                            this.current
                                                    .get(strings6[19])));
                        }
                    }
                } catch (ServiceException ex) {
                    throw wrapException(ex);
                }
                // When the owner is unchanged, membership is diffed instead of rewritten.
                boolean sameOwner = this.props
                        .get(strings6[96])
                        .equalsIgnoreCase(
                                this.current.get(strings6[122]));
                if (sameOwner) {
                    ArrayList<String> groups = this.recordWriter
                            .getResult().values(strings6[16]);
                    // Adds each table entry missing from initialMembers; for example, with initial
                    // [a, b] and table [b, c], this adds c and the next loop removes a.
                    for (String string : groups) {
                        try {
                            if (!this.initialMembers.contains(string)) {
                                check(this.reader.addMember(
                                        this.current.get(strings6[122]),
                                        this.current.get(strings6[19]), string));
                            }
                        } catch (ServiceException ex) {
                            throw wrapException(ex);
                        }
                        if (regionPermissions != null) {
                            break;
                        }
                    }
                    for (String item : this.initialMembers) {
                        try {
                            if (!groups.contains(item)) {
                                check(this.reader.removeMember(
                                        this.current.get(strings6[122]),
                                        this.current.get(strings6[19]), item));
                            }
                        } catch (ServiceException ex) {
                            throw wrapException(ex);
                        }
                        if (regionPermissions != null) {
                            break;
                        }
                    }
                }
                // When the owner has changed, every member in the table is added under the new
                // owner.
                if (!sameOwner || regionPermissions != null) {
                    for (String item : this.recordWriter
                            .getResult().values(strings6[86])) {
                        check(this.reader.addMember(
                                this.current.get(strings6[122]),
                                this.current.get(strings6[19]), item));
                        if (regionPermissions != null) {
                            break;
                        }
                    }
                }
                // The size is saved only when the image-format field exists and either the format
                // or the zoom changed; a disabled custom-size field counts as zoom 0 on both
                // sides.
                if (isUsable(this.imageFormatField)) {
                    int zoom = isEnabled(this.customSizeField) ? this.props
                            .getInt(strings6[100]) : 0;
                    int newZoom = isEnabled(this.customSizeField) ? this.current
                            .getInt(strings6[55]) : 0;
                    String oldType = isUsable(this.imageFormatField) ? describeOption(this.props)
                            : "";
                    String newType = isUsable(this.imageFormatField) ? this.imageFormatField.getText() : "";
                    if (!oldType.equalsIgnoreCase(newType) || zoom != newZoom) {
                        this.reader.saveSize(this.current
                                .get(strings6[19]), this.current
                                .get(strings6[3]), newZoom);
                    }
                }
                String sourceUser = this.reader.user;
                String extension = this.props.get(strings6[19]);
                // Looks up the stored settings entry by reader user and record key, creating one
                // when none exists, and then always updates it with the edited values.
                Long recordId = AppBootstrap.settings
                        .findId(sourceUser, extension);
                if (recordId == null) {
                    recordId = AppBootstrap.settings
                            .create(this.reader.source,
                                    this.reader.user,
                                    this.props.get(strings6[87]),
                                    this.props.get(strings6[19]),
                                    this.props.getInt(strings6[14]));
                }
                AppBootstrap.settings.update(
                        recordId, this.reader.source, this.current
                                .get(strings6[19]),
                        this.current.get(strings6[32]),
                        this.current.get(strings6[61]),
                        this.current.getInt(strings6[70]));
                String pageKey = this.props.get(strings6[19]);
                // The status message is built from the record key as it was at load time.
                showStatus(strings6[20] + pageKey
                        + strings6[57]);
                return true;
            } catch (ServiceException ex) {
                // A service failure is shown to the user and reported as false; steps that already
                // succeeded are not undone.
                Widgets.showError(ex.getMessage());
                return false;
            }
        } catch (Throwable failure) {
            // Non-service failures, including exceptions wrapped earlier, leave unchecked through
            // rethrow.
            throw rethrow(failure);
        }
    }

    // the fields of the update form (ReportRecord's writeTo serves the create form's fields)
    private ComboField2 nameField, editField, updateField, inheritField, depthField, accessField, unitField, outputField,
            imageFormatField, emulationGroupField, girthField, exportField, pagePicker, pageBox, condPicker, timezoneField,
            headerField;
    /**
     * Check boxes are written back as YES or NO text through put rather than as booleans.
     */
    private CheckBoxField marginField, sizeField, inheritFlag, disableFlag, shareField, timeoutField, watchField;
    private NumberField2 labelField, extensionField, qualityField;
    /**
     * The only NumberField; writeTo stores it only while it is enabled.
     */
    private NumberField customSizeField;
    private TextField conditionValueField, conditionSizeField, widthField, commentField, queryField, slotField;

    // the choices of the combo fields: the lists of ReportRecord that the create form's fields of the same place use
    private final ArrayList<String> activeKeys = filteredItems, yesNoOptions = valueList, backupFolders = extraValues,
            optionalGroups = dataKeys, extensionKeys = flagKeys, modeOptions = exportKeys, countryGroups = primaryKeys,
            offsetGroups = aliasKeys, sizeOptions = labelKeys, ethernetGroups = zoneKeys, nameGroups = nameKeys,
            critFields = counterKeys, searchFields = readKeys, rendererKeys = summaryKeys, rgb = unitKeys,
            headerGroups = tagKeys;

    /**
     * The edited record: a copy of the stored one (props) with the values of the fields, each under
     * the key that the field was read from. It becomes current, which apply compares with props.
     */
    @Override
    protected boolean writeTo(TObject stored) {
        // Fails without touching current when the name field does not validate.
        if (!validate(this.nameField)) {
            return false;
        }
        // Edits go into the clone, and stored itself is not written by this method; keys whose
        // fields are hidden keep the values they had in stored.
        TObject edited = stored.clone();
        // The name is written directly, without the shown check, because that field is always
        // created.
        edited.put(strings6[122], this.nameField.getValue());
        put(edited, strings6[77], this.editField);
        put(edited, strings6[67], this.updateField);
        put(edited, strings6[91], this.inheritField);
        put(edited, strings6[27], this.depthField);
        put(edited, strings6[62], this.accessField);
        put(edited, strings6[46], this.marginField);
        put(edited, strings6[88], this.labelField);
        put(edited, strings6[93], this.sizeField);
        put(edited, strings6[80], this.extensionField);
        put(edited, strings6[18], this.unitField);
        put(edited, strings6[49], this.outputField);
        // A disabled custom size keeps its stored value, and apply then treats the zoom as 0.
        if (isEnabled(this.customSizeField)) {
            put(edited, strings6[55], this.customSizeField);
        }
        put(edited, strings6[101], this.emulationGroupField);
        put(edited, strings6[73], this.girthField);
        put(edited, strings6[94], this.inheritFlag);
        put(edited, strings6[41], this.disableFlag);
        // The share key gets entry 17 when checked and an empty string when unchecked, not the YES
        // or NO text that other check boxes get.
        if (isShown(this.shareField)) {
            edited.put(strings6[65], this.shareField.isChecked() ? strings6[17] : "");
        }
        put(edited, strings6[33], this.qualityField);
        put(edited, strings6[104], this.pagePicker);
        put(edited, strings6[31], this.pageBox);
        put(edited, strings6[95], this.condPicker);
        put(edited, strings6[0], this.conditionValueField);
        put(edited, strings6[75], this.conditionSizeField);
        put(edited, strings6[128], this.timezoneField);
        put(edited, strings6[25], this.headerField);
        put(edited, strings6[76], this.timeoutField);
        put(edited, strings6[84], this.watchField);
        put(edited, strings6[59], this.widthField);
        put(edited, strings6[129], this.commentField);
        put(edited, strings6[69], this.queryField);
        put(edited, strings6[81], this.slotField);
        // apply compares this record with props to decide which follow-up calls to make.
        this.current = edited;
        return true;
    }

    // the value of a field that the form shows (check boxes as YES or NO)
    private void put(TObject edited, String key, shop.Widgets field) {
        // Only fields that isShown accepts are written; check boxes are formatted as YES or NO and
        // other fields give their plain value.
        if (isShown(field)) {
            edited.put(key, field instanceof CheckBoxField
                    ? ((CheckBoxField) field).formatValue(app.Answer.YES_NO) : field.getValue());
        }
    }

    /**
     * Returns its argument unchanged, so throwing the result throws the original exception.
     */
    private static Exception wrapException(Exception exception) {
        return exception;
    }

    /**
     * The cast to T is unchecked, and T's bound erases to Throwable, so the original throwable is
     * thrown as is; the RuntimeException return type lets callers write throw rethrow(t) so the
     * compiler sees that branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
