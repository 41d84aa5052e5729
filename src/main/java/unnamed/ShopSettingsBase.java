/*
 * Holds the shared state of a settings editor: a decoded string table, fixed option lists, a small
 * lookup result, the object names read from the session, and references to the input fields. The
 * static block fills the string table once, before the constructor's option lists read it. The
 * constructor builds the lists and loads object names. writeTo copies field contents into a
 * TObject. It reads sizeField, modeField, intervalField and unitField without null checks, and
 * nothing here assigns any field reference, so they must be set before writeTo runs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import tobject.TObject;
import tobject.TResult;

abstract class ShopSettingsBase extends shop.BaseEditor
{
  protected String pageName;

  final TResult results = new TResult();

  final ArrayList<String> primaryOptions;

  final ArrayList<String> fallbackOptions;

  final ArrayList<String> sortOptions;

  protected final ArrayList<String> durationOptions;

  protected final ArrayList<String> rangeOptions;

  protected final ArrayList<String> categoryOptions;

  final ArrayList<String> objectNames = new ArrayList<String>();

  protected shop.ComboField urlField;

  protected shop.ComboField modeField;

  protected shop.ComboField intervalField;

  protected shop.ComboField unitField;

  protected shop.ComboField formatField;

  protected shop.TextField titleField;

  shop.ComboField extraField;

  protected shop.TextField sizeField;

  protected shop.NumberField limitField;

  protected shop.NumberField countField;

  /**
   * Filled once by the static block below; every option list, lookup entry and key in this class
   * reads from it by index.
   */
  private static final String strings[];

  // Decodes the string table of this editor
  static
  {
    String[] decoded = new String[33];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 9;
    int pos = -1;
    int salt = 101;
    boolean lastPart = false;
    // Each pass takes chunkLength chars starting one past pos, XORs each char with salt ^ mask,
    // interns the result, and then reads the char after the chunk as the next chunk's length.
    while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        // The mask cycles every seven positions, so char index 8 uses case 1: with salt 101 the
        // applied key is 101 ^ 61 = 88.
        switch (index % 7)
        {
          case 0:
            mask = 103;
            break;
          case 1:
            mask = 61;
            break;
          case 2:
            mask = 83;
            break;
          case 3:
            mask = 14;
            break;
          case 4:
            mask = 8;
            break;
          case 5:
            mask = 1;
            break;
          default:
            mask = 94;
            break;
        }
        chars[index] = (char) (chars[index] ^ (salt ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      // While chars remain, the char just past the chunk is the length of the next chunk, and pos
      // points at it so the next pass's pos++ skips it.
      if (pos < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // After the first segment runs out, the loop restarts once on a second segment with its own
      // starting length and salt; lastPart makes the second run out end the loop.
      if (lastPart)
        break;
      packed = "";
      packedLength = packed.length();
      chunkLength = 11;
      pos = -1;
      salt = 20;
      lastPart = true;
    }
    strings = decoded;
  }

  ShopSettingsBase(Session2 session) throws ServiceException
  {
    super(session);

    String arType1[] =
    {
        strings[21], strings[8]
    };
    primaryOptions = new ArrayList<String>(Arrays.asList(arType1));

    String arType12[] =
    {
        strings[0], strings[5]
    };
    fallbackOptions = new ArrayList<String>(Arrays.asList(arType12));

    // Read once before the loop so the same flag applies to every object in the result.
    boolean limited = FlowState.loopFlag();

    String arSort[] =
    {
        strings[25], strings[22], strings[9]
    };
    sortOptions = new ArrayList<String>(Arrays.asList(arSort));

    // The duration and range lists both begin with a blank entry ahead of their three named
    // choices.
    String arOpt[] =
    {
        "", strings[30], strings[6], strings[15]
    };
    durationOptions = new ArrayList<String>(Arrays.asList(arOpt));

    String arRange[] =
    {
        "", strings[24], strings[28], strings[27]
    };
    rangeOptions = new ArrayList<String>(Arrays.asList(arRange));

    String[] arCat =
    {
        strings[1], strings[4], strings[11], strings[7]
    };
    categoryOptions = new ArrayList<String>(Arrays.asList(arCat));

    setEditable(true);

    // Prepare data lookup tables
    results.add(new TObject().putString(strings[32], strings[2]));
    // The second entry uses one table string as both key and value, unlike the other two.
    results.add(new TObject().putString(strings[17], strings[17]));
    results.add(new TObject().putString(strings[18], strings[16]));

    TResult t = session.readObjects(true);

    for (TObject tobject : t)
    {
      objectNames.add(tobject.get(strings[3]));
      // When the flag is set, only the first object's name is kept and the shared counter goes up
      // by one; with three objects, objectNames ends with one entry and the counter rises from n
      // to n + 1.
      if (limited)
      {
        int iLimit = shop.Counter.getCount() + 1;
        shop.Counter.setCount(iLimit);
        break;
      }
    }
  }

  // ----------------------------------------------------
  // writeTo
  // ----------------------------------------------------
  @Override
  protected boolean writeTo(TObject o)
  {
    // A failed size check returns false before anything is written, so the target object is left
    // untouched.
    if (!isValid(sizeField))
      return false;

    o.put(strings[19], pageName);
    o.put(strings[31], sizeField.getText());
    o.put(strings[13], modeField.getValue());

    // Count and limit are written only when their field passes isValid, and title, extra and
    // format only when hasValue holds, so absent optional keys keep whatever the object already
    // had.
    if (isValid(countField))
      o.put(strings[26], countField.getValue());

    if (isValid(limitField))
      o.put(strings[14], limitField.getValue());

    if (hasValue(titleField))
      o.put(strings[12], titleField.getText());

    if (hasValue(extraField))
      o.put(strings[23], extraField.getText());

    if (hasValue(formatField))
      o.put(strings[10], formatField.getText());

    // Interval and unit are written unconditionally, like page name, size and mode.
    o.put(strings[20], intervalField.getText());
    o.put(strings[29], unitField.getText());

    return true;
  }
}
