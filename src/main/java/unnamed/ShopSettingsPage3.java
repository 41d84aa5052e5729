/*
 * Edits one settings TObject on a single page. The constructor stores that object and uses its
 * name value for the title. createContents builds a two-column grid and compares the object's type
 * value with table strings to pick a panel builder. Each builder adds an unstored type field, name
 * and enabled controls, then numeric or combo controls for that type, and always ends with
 * addCommonControls. apply validates the same settings object and then loads the choices that
 * match the type from DataReader, reporting a ServiceException in an error dialog.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.CheckBoxField;
import shop.DateTimeField;
import shop.func.MyShop;

import tobject.TObject;

public class ShopSettingsPage3 extends StorageRuleForm
{
  /**
   * Built by the static block with the same chunked XOR scheme as the base editor, but with
   * different masks, starting lengths and salts; all keys and labels below index into it.
   */
  private static final String strings[];

  // Decodes the string table of this page
  static
  {
    String[] decoded = new String[50];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 7;
    int pos = -1;
    int salt = 2;
    boolean lastPart = false;
    while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 65;
            break;
          case 1:
            mask = 78;
            break;
          case 2:
            mask = 7;
            break;
          case 3:
            mask = 52;
            break;
          case 4:
            mask = 29;
            break;
          case 5:
            mask = 6;
            break;
          default:
            mask = 56;
            break;
        }
        // Each char is XORed with salt ^ mask, and the mask is chosen by index % 7 from the seven
        // values above.
        chars[index] = (char) (chars[index] ^ (salt ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // The first segment's end switches to the second segment with length 5 and salt 46, and the
      // second segment's end stops the loop.
      if (lastPart)
        break;
      packed = "";
      packedLength = packed.length();
      chunkLength = 5;
      pos = -1;
      salt = 46;
      lastPart = true;
    }
    strings = decoded;
  }

  public ShopSettingsPage3(Session2 session, TObject settings) throws ServiceException
  {
    super(session);
    // settings is stored before the title is built because the title reads the name value from it.
    this.settings = settings;
    setPageId(strings[19]);
    String s = this.settings.get(strings[38]);
    setTitle(strings[21] + s);
  }

  //  *********************************************************************************************
  //  addCommonControls
  //  *********************************************************************************************
  private void addCommonControls(Composite canvas)
  {
    // The date field's value is parsed from the stored text by MyShop.parseDate, and each field's
    // label comes from settings.getTypeName for the matching key.
    dateField = new DateTimeField(canvas, settings.getTypeName(strings[35]), MyShop.parseDate(settings.get(
        strings[37])));
    descriptionField = new shop.TextField(canvas, settings.getTypeName(strings[42]), settings.get(
        strings[27]), 255);
  }

  private void buildPeriodPanel(Composite canvas)
  {
    String sType = strings[34];

    // This field shows the type value but is assigned to nothing, so apply and this class never
    // read it back.
    new shop.TextField(canvas, settings.getTypeName(strings[3]), settings.get(strings[3]));

    nameField = new shop.TextField(canvas, settings.getTypeName(strings[38]), settings.get(
        strings[38]));

    enabledField = new CheckBoxField(canvas, settings.getTypeName(strings[33]), settings.getBool(
        strings[33]));

    countField = new shop.NumberField(canvas, settings.getTypeName(strings[40]), settings
        .getInt(strings[40]), 1, 99);

    // A stored interval equal to the type marker, ignoring case, is shown as strings[36]; any
    // other stored value is shown as is.
    String sInterval = settings.get(strings[7]).equalsIgnoreCase(sType) ? strings[36] : settings
        .get(strings[7]);
    // The schedule field takes the interval text together with a unit choice and bounds of 60 to
    // 1440.
    scheduleField = new shop.NumberField2(canvas, settings.getTypeName(strings[7]), sInterval,
        strings[22], strings[36], 60, 1440, strings[47]);

    addCommonControls(canvas);
  }

  private void buildWeekPanel(Composite canvas)
  {
    String sType = strings[34];

    new shop.TextField(canvas, settings.getTypeName(strings[3]), settings.get(strings[3]));

    nameField = new shop.TextField(canvas, settings.getTypeName(strings[38]), settings.get(
        strings[38]));

    enabledField = new CheckBoxField(canvas, settings.getTypeName(strings[33]), settings.getBool(
        strings[33]));

    // The label key here differs from the key the value is read from.
    periodField = new shop.NumberField(canvas, settings.getTypeName(strings[11]), settings
        .getInt(strings[39]), 1, 99);

    String sInterval = settings.get(strings[7]).equalsIgnoreCase(sType) ? strings[36] : settings
        .get(strings[7]);
    scheduleField = new shop.NumberField2(canvas, settings.getTypeName(strings[7]), sInterval,
        strings[22], strings[36], 60, 1440, strings[47]);

    addCommonControls(canvas);
  }

  private void buildCountPanel(Composite canvas)
  {
    new shop.TextField(canvas, settings.getTypeName(strings[3]), settings.get(strings[3]));

    nameField = new shop.TextField(canvas, settings.getTypeName(strings[38]), settings.get(
        strings[38]));

    enabledField = new CheckBoxField(canvas, settings.getTypeName(strings[33]), settings.getBool(
        strings[33]));

    // Allowed range is 1 to 5, read from a key that differs from the label key.
    weekdaysField = new shop.NumberField(canvas, settings.getTypeName(strings[5]), settings
        .getInt(strings[6]), 1, 5);

    // Allowed range is 1 to 9999 and carries an extra suffix argument; the limit panel builds the
    // same control with its own label and suffix.
    rangeField = new shop.NumberField(canvas, settings.getTypeName(strings[15]), settings
        .getInt(strings[15]), 1, 9999, strings[8]);

    addCommonControls(canvas);
  }

  private void buildLimitPanel(Composite canvas)
  {
    // Here every label key differs from the value key it displays, unlike the other builders.
    new shop.TextField(canvas, settings.getTypeName(strings[43]), settings.get(strings[3]));

    nameField = new shop.TextField(canvas, settings.getTypeName(strings[29]), settings.get(
        strings[38]));

    enabledField = new CheckBoxField(canvas, settings.getTypeName(strings[14]), settings.getBool(
        strings[33]));

    countField = new shop.NumberField(canvas, settings.getTypeName(strings[30]), settings
        .getInt(strings[40]), 1, 99);

    rangeField = new shop.NumberField(canvas, settings.getTypeName(strings[28]), settings
        .getInt(strings[15]), 1, 9999, strings[26]);

    addCommonControls(canvas);
  }

  private void buildGroupPanel(Composite canvas)
  {
    new shop.TextField(canvas, settings.getTypeName(strings[3]), settings.get(strings[3]));

    nameField = new shop.TextField(canvas, settings.getTypeName(strings[38]), settings.get(
        strings[38]));

    enabledField = new CheckBoxField(canvas, settings.getTypeName(strings[33]), settings.getBool(
        strings[33]));

    // Unlike the other panels, this one fills limitField with a range of 1 to 99 and an empty
    // suffix, and adds no schedule control.
    limitField = new shop.NumberField(canvas, settings.getTypeName(strings[4]), settings.getInt(
        strings[41]), 1, 99, "");

    addCommonControls(canvas);
  }

  private void buildRangePanel(Composite canvas)
  {
    String sType = strings[12];

    new shop.TextField(canvas, settings.getTypeName(strings[3]), settings.get(strings[3]));

    nameField = new shop.TextField(canvas, settings.getTypeName(strings[38]), settings.get(
        strings[38]));

    // The combo is built from results with an empty initial selection, while the schedule panel
    // preselects the stored value.
    comboField = new shop.ComboField(canvas, settings.getTypeName(strings[17]), results, "");

    enabledField = new CheckBoxField(canvas, settings.getTypeName(strings[33]), settings.getBool(
        strings[33]));

    countField = new shop.NumberField(canvas, settings.getTypeName(strings[40]), settings
        .getInt(strings[40]), 1, 99);

    // The test reads strings[18] and compares it with strings[12], but when it fails the field
    // shows the strings[7] value; a match shows strings[10].
    String sInterval = settings.get(strings[18]).equalsIgnoreCase(sType) ? strings[10] : settings
        .get(strings[7]);
    scheduleField = new shop.NumberField2(canvas, settings.getTypeName(strings[7]), sInterval,
        strings[44], strings[36], 60, 1440, strings[46]);

    addCommonControls(canvas);
  }

  private void buildSchedulePanel(Composite canvas)
  {
    String sType = strings[34];

    new shop.TextField(canvas, settings.getTypeName(strings[3]), settings.get(strings[3]));

    nameField = new shop.TextField(canvas, settings.getTypeName(strings[38]), settings.get(
        strings[38]));

    comboField = new shop.ComboField(canvas, settings.getTypeName(strings[0]), results, settings
        .get(strings[0]));

    enabledField = new CheckBoxField(canvas, settings.getTypeName(strings[33]), settings.getBool(
        strings[33]));

    countField = new shop.NumberField(canvas, settings.getTypeName(strings[40]), settings
        .getInt(strings[40]), 1, 99);

    String sInterval = settings.get(strings[7]).equalsIgnoreCase(sType) ? strings[36] : settings
        .get(strings[7]);
    scheduleField = new shop.NumberField2(canvas, settings.getTypeName(strings[7]), sInterval,
        strings[22], strings[36], 60, 1440, strings[47]);

    addCommonControls(canvas);
  }

  @Override
  public void createContents(Composite parent)
  {
    // The two-column grid lets each field's label and control share a row.
    Composite comp = shop.Widgets.createGrid(parent, 2);

    // Opsæt edit felterne
    String sType = settings.get(strings[3]);
    // The tests are independent ifs rather than else-ifs, so each type string is checked against
    // all seven; when none matches, the grid stays empty.
    if (sType.equalsIgnoreCase(strings[23]))
      buildPeriodPanel(comp);
    if (sType.equalsIgnoreCase(strings[48]))
      buildCountPanel(comp);
    if (sType.equalsIgnoreCase(strings[20]))
      buildLimitPanel(comp);
    if (sType.equalsIgnoreCase(strings[49]))
      buildGroupPanel(comp);
    if (sType.equalsIgnoreCase(strings[1]))
      buildRangePanel(comp);
    if (sType.equalsIgnoreCase(strings[31]))
      buildSchedulePanel(comp);
    if (sType.equalsIgnoreCase(strings[45]))
      buildWeekPanel(comp);
  }

  @Override
  protected boolean apply()
  {
    // A failed validation returns false before any choices are read from the session.
    if (!validate(settings))
      return false;

    try
    {
      // The type value is read again here rather than taken from any field, so apply depends on
      // settings alone.
      String sType = settings.get(strings[3]);

      if (sType.equalsIgnoreCase(strings[32]))
        setChoices(DataReader.readChoices2(session));

      if (sType.equalsIgnoreCase(strings[9]))
        setChoices(DataReader.readChoices3(session));

      if (sType.equalsIgnoreCase(strings[2]))
        setChoices(DataReader.readChoices4(session));

      // This test matches any type whose lower-case form contains the table string, not only an
      // exact match, so it can fire alongside one of the exact tests.
      if (sType.toLowerCase().contains(strings[13]))
        setChoices(DataReader.readChoices5(session));

      if (sType.equalsIgnoreCase(strings[25]))
        setChoices(DataReader.readChoices7(session));

      if (sType.equalsIgnoreCase(strings[16]))
        setChoices(DataReader.readChoices8(session));

      if (sType.equalsIgnoreCase(strings[24]))
        setChoices(DataReader.readChoices6(session));

    }
    catch (ServiceException ex)
    {
      // Any read failure is shown to the user and reported as false, so a caller sees one result
      // for both validation and read errors.
      shop.Widgets.showError(ex.getMessage());
      return false;
    }
    return true;
  }
}
