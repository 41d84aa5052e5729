package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField;
import shop.Counter;
import shop.NumberField2;
import shop.Widgets;

/**
 * An editor page with three linked selection lists and further
 * number and choice fields.
 */

public class RowEditPage extends TablePage {

  private final String leftName;
  private final String rightName;
  private final String extraName;

  /**
   * Creates this editor and loads its record.
   *
   * @param c The calling context.
   * @param left The initial selection of the first list.
   * @param right The initial selection of the second list.
   * @param extra The initial selection of the third list.
   */
  public RowEditPage(final Session2 c, final String left, final String right, final String extra) throws ServiceException {
    super(c);
    record = c.loadRecord(messages[5]);
    this.leftName = left;
    this.rightName = right;
    this.extraName = extra;
    loadSecondItems(left);
    loadThirdItems(left, right);
    setTitle(messages[29]);
    setDescription(messages[34]);
  }

  /** {@inheritDoc} */
  @Override
  public void createContents(final Composite parent) {
    // Choosing in one list reloads the items of the next one
    final Composite c = Widgets.createGrid(parent, 2);
    firstCombo = new ComboField(c, record.getTypeName(messages[22]),
        firstItems, leftName);
    final Counter[] counters = OptionsTabPanel.getHandlers();
    firstCombo.addListener(SWT.Selection, (Listener & Serializable) event -> {
      try {
        loadSecondItems(firstCombo.getValue());
        secondCombo.setItems(secondItems);
      } catch (ServiceException e) {
        // a failed reload keeps the current items
      }
    });
    secondCombo = new ComboField(c, record.getTypeName(messages[2]),
        secondItems, rightName);
    secondCombo.addListener(SWT.Selection, (Listener & Serializable) event -> {
      try {
        loadThirdItems(firstCombo.getValue(), secondCombo.getValue());
        thirdCombo.setItems(thirdItems);
      } catch (ServiceException e) {
        // a failed reload keeps the current items
      }
    });
    thirdCombo = new ComboField(c, record.getTypeName(messages[15]),
        thirdItems, extraName);
    fourthCombo = new ComboField(c, record.getTypeName(messages[24]), fourthItems, "");
    firstNumber = new NumberField2(c, record.getTypeName(messages[23]),
        "", messages[31], "", 1, 9999);
    secondNumber = new NumberField2(c, record.getTypeName(messages[12]),
        "", messages[4], messages[21], 1, 9999);
    thirdNumber = new NumberField2(c, record.getTypeName(messages[17]),
        "", messages[20], messages[35], 0, 9999);
    fourthNumber = new NumberField2(c, record.getTypeName(messages[18]),
        messages[27], messages[20], messages[35], 0, 9999, messages[3]);
    fifthNumber = new NumberField2(c, record.getTypeName(messages[0]),
        messages[11], messages[20], messages[35], 0, 9999, messages[36]);
    fifthCombo = new ComboField(c, record.getTypeName(messages[16]),
        fifthItems, messages[25]);
    sixthCombo = new ComboField(c, record.getTypeName(messages[7]),
        sixthItems, messages[28]);
    seventhCombo = new ComboField(c, record.getTypeName(messages[1]),
        seventhItems, "");
    // Bump the shared counter when counters are present
    if (counters != null) {
      int count = Counter.getCount();
      count++;
      Counter.setCount(count);
    }
  }

  /** {@inheritDoc} */
  @Override
  protected boolean apply() {
    if (!saveValues(record))
      return false;
    try {
      showResult(DataReader.add(record));
      return true;
    } catch (ServiceException e) {
      return Widgets.showError(e.getMessage());
    }
  }

  private static final String[] messages;

  static {
    // Decodes the string table from its two encoded blocks
    final String[] decoded = new String[37];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char partLength = '\u0007';
    int index = -1;
    boolean secondBlock = false;
    while (true) {
      final int key = secondBlock ? 116 : 60;
      index++;
      final char[] chars = encoded.substring(index, index + partLength).toCharArray();
      int pos = 0;
      do {
        final int mask;
        switch (pos % 7) {
          case 0:
            mask = 119;
            break;
          case 1:
            mask = 21;
            break;
          case 2:
            mask = 54;
            break;
          case 3:
            mask = 24;
            break;
          case 4:
            mask = 25;
            break;
          case 5:
            mask = 39;
            break;
          default:
            mask = 45;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        pos++;
      } while (pos < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((index += partLength) < encodedLength) {
        partLength = encoded.charAt(index);
        continue;
      }
      if (secondBlock)
        break;
      encoded = "";
      encodedLength = "".length();
      partLength = '\u0007';
      index = -1;
      secondBlock = true;
    }
    messages = decoded;
  }

}
