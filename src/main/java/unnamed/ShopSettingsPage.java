package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.CheckBoxField;
import shop.ComboField;
import shop.ComboField2;
import shop.DateTimeField;
import shop.NumberField;
import shop.NumberField2;
import shop.QueryBuilder;
import shop.TextField;
import shop.Widgets;
import shop.ValueGroup;
import shop.func.MyShop;

import tobject.TObject;

public class ShopSettingsPage extends shop.BaseEditor {

  private static final String[] strings;

  // decodes the packed string table
  static {
    String[] decoded = new String[70];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    char partLength = '\u0004';
    int offset = -1;
    outer: while (true) {
      int key = 90;
      offset++;
      String part = packed.substring(offset, offset + partLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        char[] chars = part.toCharArray();
        int charCount = chars.length;
        int pos = 0;
        int limit = charCount;
        char[] buffer = chars;
        int mask = key;
        int checkDone;
        if (charCount <= 1) {
          checkDone = 0;
        } else {
          checkDone = 1;
        }
        while (true) {
          if (checkDone != 0) {
            if (limit <= pos) {
              String value = new String(buffer).intern();
              switch (currentStage) {
                case 0:
                  decoded[count++] = value;
                  if ((offset += partLength) < packedLength) {
                    partLength = packed.charAt(offset);
                    break;
                  }
                  strings = decoded;
                  break outer;
                default:
                  decoded[count++] = value;
                  if ((offset += partLength) < packedLength) {
                    partLength = packed.charAt(offset);
                    continue outer;
                  }
                  packed = "";
                  packedLength = "".length();
                  partLength = '\u000b';
                  offset = -1;
                  break;
              }
              key = 45;
              offset++;
              part = packed.substring(offset, offset + partLength);
              stage = 0;
              break;
            }
            checkDone = 0;
            continue;
          }
          int xorKey = mask;
          char[] target = buffer;
          int index = pos;
          while (true) {
            char current = target[index];
            int salt;
            switch (pos % 7) {
              case 0:
                salt = 41;
                break;
              case 1:
                salt = 97;
                break;
              case 2:
                salt = 110;
                break;
              case 3:
                salt = 87;
                break;
              case 4:
                salt = 57;
                break;
              case 5:
                salt = 14;
                break;
              default:
                salt = 17;
                break;
            }
            target[index] = (char) (current ^ (xorKey ^ salt));
            pos++;
            if (mask != 0) {
              checkDone = 1;
              break;
            }
            xorKey = mask;
            target = buffer;
            index = mask;
          }
        }
      }
    }
  }

  public ShopSettingsPage(final Session2 context, final TObject settings) throws ServiceException {
    super(context);
    this.settings = settings;
    setTitle(strings[5]);
    setDescription(strings[53]);
  }

  @Override
  public void createContents(final Composite parent) {
    final TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
    tabFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    final TabItem firstTab = new TabItem(tabFolder, SWT.NONE);
    firstTab.setText(strings[28]);
    firstTab.setControl(buildSettingsTab(tabFolder));

    final TabItem secondTab = new TabItem(tabFolder, SWT.NONE);
    secondTab.setText(strings[54]);
    secondTab.setControl(buildDetailsTab(tabFolder));

    ComboField2.refreshAll();
  }

  private Composite buildSettingsTab(final Composite tabFrame) {
    final Composite frame = Widgets.createComposite(tabFrame, 2);
    nameField = new TextField(frame, strings[0], settings.get(strings[37]));
    QueryBuilder queryBuilder = new QueryBuilder(querySource).withDefaults()
        .withLabel(settings.getTypeName(strings[55]))
        .withValue(settings.get(strings[45]));
    queryCombo = new ComboField2(frame, queryBuilder);
    queryCombo.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    activeField = new CheckBoxField(frame, settings.getTypeName(strings[22]), settings.getBool(strings[31]));
    pageSizeField = new NumberField(frame, settings.getTypeName(strings[58]), settings.getIntOr(strings[44], 5), 1, 10);

    Widgets.addLabel(frame, strings[56]);
    final Composite numberFrame = Widgets.createRow(frame, 3);
    startField = new DateTimeField(numberFrame, MyShop.parseDateOr(settings.get(strings[26]), strings[18]));
    endField = new DateTimeField(numberFrame, settings.getTypeName(strings[3]), MyShop.parseDate(settings.get(strings[4])));

    Widgets.addLabel(frame, settings.getTypeName(strings[32]) + "");
    final Composite runSettingsFrame = Widgets.createRow(frame, 4);

    maxField = new NumberField(runSettingsFrame, settings.getInt(strings[42]), 1, 999);
    typeField = new ComboField(runSettingsFrame, "", typeOptions, settings.get(strings[10])).setWidth(100);
    typeField.addListener(SWT.Selection, (Listener & Serializable) event -> {
      maxField.setEnabled(!typeField.getValue().equalsIgnoreCase(strings[61]));
    });
    if (typeField.getValue().equalsIgnoreCase(strings[11])) {
      maxField.setEnabled(false);
    }
    maxField.setEnabled(!typeField.getValue().equalsIgnoreCase(strings[69]));

    if (settings.hasKey(strings[2])) {
      delayField = new NumberField(frame, strings[9], settings.getInt(strings[34]), 0, 1440);
    }

    final boolean isRecent = settings.isBlank(strings[20]);
    Widgets.addLabel(frame, strings[52]);
    final Composite recentFrame = Widgets.createRow(frame, 3);
    final LocalDateTime dateTime = isRecent ? LocalDateTime.now() : MyShop.parseDateTime(settings.get(strings[39]));
    dateField = new DateTimeField(recentFrame, LocalDate.from(dateTime));
    dateField.setEnabled(!isRecent);
    todayField = new CheckBoxField(recentFrame, strings[35], isRecent);
    todayField.addListener(SWT.Selection, (Listener & Serializable) event -> {
      dateField.setEnabled(!todayField.isChecked());
    });

    descriptionField = new TextField(frame, settings.getTypeName(strings[68]), settings.get(strings[60]), 255);
    return frame;
  }

  private Composite buildDetailsTab(final Composite tabFrame) {
    final Composite frame = Widgets.createComposite(tabFrame, 1);
    final Composite optionsFrame = Widgets.createComposite(frame, 2);
    optionsFrame.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

    periodCombo = new ComboField(optionsFrame, settings.getTypeName(strings[66]), periodOptions, settings.get(strings[66]));

    final Composite fieldRowsFrame = Widgets.createComposite(frame, 1);
    fieldRowsFrame.setLayoutData(new GridData(GridData.FILL_BOTH));
    periodCombo.addListener(SWT.Selection, (Listener & Serializable) event -> {
      final String[] languages = PreferencesPage2.getStrings();
      Widgets.clear(fieldRowsFrame);
      if (periodCombo.getSelectionIndex() == 0) {
        buildFieldRows(fieldRowsFrame);
        // without languages the label rows are built as well
        if (languages == null) buildLabelRows(fieldRowsFrame);
      }
      else buildLabelRows(fieldRowsFrame);
      fieldRowsFrame.layout(true);
      initializeBounds();
    });
    periodCombo.fireSelection();

    return frame;
  }

  private void buildFieldRows(final Composite parent) {
    final String[] languages = PreferencesPage2.getStrings();
    final Composite frame = Widgets.createComposite(parent, 2);

    final int maximumCount = settings.isBlank(strings[63]) ? 1 : settings.getInt(strings[30]);
    countField = new NumberField(frame, settings.getTypeName(strings[30]), maximumCount, 1, 999);

    if (!settings.equalsAny(strings[41], new String[]{strings[13]})) {
      primaryCombo = new ComboField(frame, settings.getTypeName(strings[51]), primaryOptions, strings[24]);
      secondaryCombo = new ComboField(frame, settings.getTypeName(strings[19]), this.secondaryOptions, strings[65]);
      // with languages available the fixed defaults are final
      if (languages != null) {
        return;
      }
    }

    final String primaryField;
    if (settings.isBlank(strings[8])) {
      primaryField = strings[40];
    } else {
      primaryField = settings.get(strings[8]);
    }

    primaryCombo = new ComboField(frame, settings.getTypeName(strings[8]), primaryOptions, primaryField);

    final String secondaryField;

    if (settings.equalsAny(strings[19], new String[]{strings[38], strings[57]})) {
      secondaryField = settings.get(strings[19]);
    } else {
      secondaryField = MyShop.subString(settings.get(strings[19]), 3);
    }

    secondaryCombo = new ComboField(frame, settings.getTypeName(strings[19]), this.secondaryOptions, secondaryField);
  }

  private void buildLabelRows(final Composite parent) {
    final Composite frame = Widgets.createComposite(parent, 5);

    final String rangeUnit;

    if (this.settings.isBlank(strings[29])) {
      rangeUnit = strings[47];
    } else {
      rangeUnit = this.settings.get(strings[49]);
    }

    rangeField = new NumberField2(frame, this.settings.getTypeName(strings[49]), rangeUnit, strings[65],
        strings[65], 1, 31);

    int width = 14;

    includeGroup = new ValueGroup(frame, includeOptions, this.settings.getTypeName(strings[14]), width);

    includeGroup.setValues(MyShop.split(this.settings.get(strings[48]),
        strings[65]));

    excludeGroup = new ValueGroup(frame, excludeOptions, this.settings.getTypeName(strings[12]), width);
    excludeGroup.setValues(MyShop.split(this.settings.get(strings[6]),
        strings[65]));

    String filterGroupField = "";

    if (this.settings.get(strings[50]).equalsIgnoreCase(strings[67])) {
      filterGroupField = strings[43];
    }

    if (settings.get(strings[19]).equalsIgnoreCase(strings[36])) {
      filterGroupField = strings[25];
    }

    if (filterGroupField.isEmpty()) filterGroupField = this.settings.get(strings[19]);

    filterGroup = new ValueGroup(frame, this.secondaryOptions, this.settings.getTypeName(strings[19]), width);
    filterGroup.setValue(filterGroupField);
  }

  // the fields of the form
  private TextField nameField, descriptionField;
  private ComboField2 queryCombo;
  private CheckBoxField activeField, todayField;
  private NumberField pageSizeField, maxField, delayField, countField;
  private DateTimeField startField, endField, dateField;
  private ComboField typeField, periodCombo, primaryCombo, secondaryCombo;
  private NumberField2 rangeField;
  private ValueGroup includeGroup, excludeGroup, filterGroup;

  // the choices of the schedule's values (see ScheduleTab) and of its command
  private final java.util.ArrayList<String> typeOptions = ScheduleTab.typeItems, periodOptions = ScheduleTab.modeItems,
      primaryOptions = ScheduleTab.unitItems, secondaryOptions = ScheduleTab.tagItems, includeOptions = ScheduleTab.ownerItems,
      excludeOptions = ScheduleTab.groupItems;
  private final tobject.TResult querySource = ScheduleTab.commandItems(this.context);

  // the schedule as it was when the form opened; the update sends what differs from it
  private TObject dataSource = new TObject();

  @Override
  public boolean open() {
    dataSource = settings.clone();
    return super.open();
  }

  /**
   * Writes the values of the form into the schedule; its name stays, as it names the schedule.
   */
  @Override
  protected boolean writeTo(final TObject schedule) {
    if (schedule.hasKey("COMMAND")) {
      schedule.put("COMMAND", queryCombo.getRawValue());
    } else if (schedule.equalsAny("ACTION", "COMMAND", "MACRO")) {
      schedule.put("OBJECTS", queryCombo.getRawValue());
    }
    if (schedule.hasKey("ACTIVE")) {
      schedule.put("ACTIVE", activeField.isChecked() ? "YES" : "NO");
    }
    schedule.put("PRIORITY", pageSizeField.getText());
    schedule.put("STARTDATE", startField.getSelectedDate().format(shop.DateFormats.DATE));
    if (!typeField.getText().equalsIgnoreCase("INDEFINITE")) {
      schedule.put("DURATION", maxField.getText());
    }
    schedule.put("DURUNITS", typeField.getText());
    schedule.put("EXPIRATION", todayField.isChecked() ? "NEVER" : dateField.getSelectedDate().format(shop.DateFormats.DATE));
    schedule.put("DESCRIPTION", descriptionField.getText());
    schedule.put("SCHED_STYLE", periodCombo.getText());
    if (periodCombo.getSelectionIndex() == 0) {
      if (!primaryCombo.getText().equalsIgnoreCase("ONETIME")) {
        schedule.put("PERIOD", countField.getText());
      }
      schedule.put("PERUNITS", primaryCombo.getText());
      schedule.put("DAYOFWEEK", secondaryCombo.getText());
    } else {
      schedule.put("DAYOFMONTH", rangeField.getText());
      schedule.put("ENH_MONTH", ScheduleTab.selection(includeGroup));
      schedule.put("WEEKOFMONTH", ScheduleTab.selection(excludeGroup));
      schedule.put("DAYOFWEEK", ScheduleTab.selection(filterGroup));
    }
    return true;
  }

  @Override
  protected boolean apply() {
    if (!validate(settings)) {
      return false;
    }

    try {
      setResult(DataReader.read(settings, dataSource));
      return true;
    } catch (final ServiceException e) {
      return Widgets.showError(e.getMessage());
    }
  }
}
