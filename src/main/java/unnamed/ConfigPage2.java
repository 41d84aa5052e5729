package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;
import shop.BaseEditor;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.ComboField;
import shop.InfoDialog;
import shop.TextField;
import shop.Widgets;
import shop.ValueGroup;

import tobject.TObject;

/**
 * An editor page whose fields depend on the type of the edited record.
 */

public class ConfigPage2 extends BaseEditor {

  private TextField keyField;
  private TextField valueField;
  private final ArrayList<String> choices;
  private final ArrayList<String> altChoices;
  private ComboField choiceBox;
  private CheckBoxField flagBox;
  private CheckBoxField enabledBox;
  private ValueGroup listEditor;
  private final TObject data;
  private final BasePanel context;

  /**
   * Creates the page with the record to edit and the text choices
   * to select from.
   */
  public ConfigPage2(final Session2 c, final TObject data, final BasePanel context) {
    super(c);
    this.choices = new ArrayList<>(Arrays.asList(
      strings[13],
      strings[17],
      strings[15]));
    this.altChoices = new ArrayList<>(Arrays.asList(
      strings[13],
      strings[36]));
    this.data = data;
    this.context = context;
    setTitle(strings[18]);
    setDescription(strings[38]);
  }

  /** {@inheritDoc} */
  @Override
  public void createContents(final Composite parent) {
    // Pick the form from the record's type; other types get the default fields
    final String section = data.get(strings[20]);
    if (section.equalsIgnoreCase(strings[25]))
      buildAlternateForm(parent);
    else if (section.equalsIgnoreCase(strings[19]))
      buildAlternateRightForm(parent);
    else
      buildDefaultFields(parent);
  }

  /**
   * Builds the default entry fields.
   *
   * @param p A valid SWT parent composite.
   */
  private void buildDefaultFields(final Composite p) {
    final Composite c1 = Widgets.createGrid(p, 2);
    keyField = new TextField(c1, strings[7], data.get(strings[34]));
    listEditor = new ValueGroup(c1, context.allRows(),
        strings[32],
        15,
        strings[27],
        strings[3],
        strings[14]);
    listEditor.refresh();
    listEditor.setHorizontalSpan(2);
    valueField = new TextField(c1, strings[12], "", 64);
    // The list editor is enabled only while the value field is empty
    valueField.addListener(SWT.Modify, (Listener & Serializable) event -> {
      final String value = valueField.getValue();
      listEditor.setEnabled(value.isEmpty());
    });
    choiceBox = new ComboField(c1, strings[26],
      choices, strings[33]);
    enabledBox = new CheckBoxField(c1, strings[24], true);
    flagBox = new CheckBoxField(c1, strings[0], false);
  }

  /**
   * Builds the fields for the first alternate record type.
   *
   * @param p A valid SWT parent composite.
   */
  private void buildAlternateForm(final Composite p) {
    final Composite c1 = Widgets.createGrid(p, 2);
    keyField = new TextField(c1, strings[31], data.get(strings[37]));
    new ValueGroup(c1, context.allRows().values(strings[22]), strings[35], 10);
    choiceBox = new ComboField(c1, strings[5], choices, strings[13]);
  }

  /**
   * Builds the fields for the second alternate record type.
   *
   * @param p A valid SWT parent composite.
   */
  private void buildAlternateRightForm(final Composite p) {
    final Composite c1 = Widgets.createFillComposite(p, 2);
    keyField = new TextField(c1, strings[31], data.get(strings[37]));
    new ValueGroup(c1, context.allRows().values(strings[22]), strings[35], 10);
    choiceBox = new ComboField(c1, strings[5], altChoices, strings[36]);
    enabledBox = new CheckBoxField(c1, strings[10], true);
  }

  /** {@inheritDoc} */
  @Override
  protected boolean writeTo(final TObject data) {
    data.put(strings[37], keyField.getValue());
    if (isAvailable(enabledBox))
      data.put(strings[28], enabledBox.formatValue(Answer.YES_NO));
    if (isAvailable(flagBox))
      data.put(strings[6], flagBox.formatValue(Answer.YES_NO));
    if (isAvailable(listEditor))
      data.put(strings[23], String.join("", listEditor.getResult().values(strings[22])));
    if (isAvailable(valueField))
      data.put(strings[1], valueField.getValue());
    if (isAvailable(choiceBox))
      data.put(strings[30], choiceBox.getValue());
    return true;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean apply() {
    if (!saveValues(record))
      return false;
    if (!new InfoDialog(strings[4]).open())
      return false;
    try {
      DataReader.save(record);
      return true;
    } catch (ServiceException e) {
      Widgets.showError(e.getMessage());
      return false;
    }
  }

  private static final String[] strings;

  static {
    // Decodes the string table from its two encoded blocks
    final String[] decoded = new String[39];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char partLength = '\u0005';
    int index = -1;
    boolean secondBlock = false;
    while (true) {
      final int key = secondBlock ? 52 : 37;
      index++;
      final char[] chars = encoded.substring(index, index + partLength).toCharArray();
      int pos = 0;
      do {
        final int mask;
        switch (pos % 7) {
          case 0:
            mask = 66;
            break;
          case 1:
            mask = 52;
            break;
          case 2:
            mask = 116;
            break;
          case 3:
            mask = 16;
            break;
          case 4:
            mask = 96;
            break;
          case 5:
            mask = 10;
            break;
          default:
            mask = 44;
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
      encodedLength = ""
          .length();
      partLength = '\f';
      index = -1;
      secondBlock = true;
    }
    strings = decoded;
  }

}
