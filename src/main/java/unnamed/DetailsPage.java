package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BasePanel;
import shop.LabelField;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class DetailsPage extends BasePanel {
  final DetailsView model;

  DetailsPage(DetailsView model, Composite parent, String[] columns,
      EnumSet options) {
    super(parent, columns, options);
    this.model = model;
  }

  @Override
  protected void init() {
  }

  @Override
  protected void clearState() {
  }

  @Override
  protected TResult loadResult() {
    this.model.load();
    return this.model.result;
  }

  @Override
  protected Color getForeground(TObject row, String key) {
    return key.matches(DetailsPage.keys[21])
        ? flagColor(row.getBool(key)) : null;
  }

  @Override
  protected String formatValue(TObject row, String key) {
    return key.equalsIgnoreCase(DetailsPage.keys[21])
        ? yesNo(row.getBool(key))
        : row.get(key);
  }

  @Override
  protected boolean accepts(TObject row) { return true; }
  @Override public void onNew() {}
  @Override public void onSelect(TObject row) {}
  @Override public void onDelete(TObject row) {}

  @Override
  protected void createDetails(Composite parent, TObject modelObject) {
    Composite layout = createColumns(2);
    if (!modelObject.getBool(keys[6])) {
      new LabelField(layout, keys[27]);
      return;
    }
    Composite mainSection = Widgets.createGrid(layout, 2);
    Composite sideSection = Widgets.createGrid(layout, 2);
    new shop.LabelField(mainSection, modelObject.getTypeName(keys[20]),
        modelObject.get(keys[23]));
    new shop.LabelField(mainSection, keys[2],
        Boolean.valueOf(modelObject.getBool(keys[21])));
    new shop.LabelField(mainSection, modelObject.getTypeName(keys[29]),
        modelObject.get(keys[17]));
    LabelField expiryField = new shop.LabelField(mainSection,
        modelObject.getTypeName(keys[8]), modelObject.get(keys[30]));
    if (modelObject.getBool(keys[30])) {
      expiryField.getControl().setForeground(shop.Colors.RED.toColor());
    }
    new shop.LabelField(mainSection, modelObject.getTypeName(keys[9]),
        modelObject.get(keys[0]).equals("")
            ? keys[14] : modelObject.get(keys[0]));
    if (modelObject.hasKey(keys[24])) {
      new shop.LabelField(sideSection, modelObject.getTypeName(keys[3]),
          modelObject.get(keys[3]));
    }
    if (modelObject.hasKey(keys[26])) {
      new shop.LabelField(sideSection, modelObject.getTypeName(keys[5]),
          modelObject.get(keys[5]));
    }
    new shop.LabelField(sideSection, modelObject.getTypeName(keys[22]),
        Boolean.valueOf(modelObject.getBool(keys[19])));
    if (modelObject.hasKey(keys[13])) {
      new shop.LabelField(sideSection, modelObject.getTypeName(keys[4]),
          modelObject.get(keys[4]));
    }
    new shop.LabelField(sideSection, modelObject.getTypeName(keys[11]),
        Boolean.valueOf(modelObject.getBool(keys[10])));
    Composite footerSection = Widgets.createGrid(layout, 2);
    Widgets.setSpan((Control) footerSection, 2);
    new shop.LabelField(footerSection, modelObject.getTypeName(keys[12]),
        modelObject.get(keys[1]));
    new shop.LabelField(footerSection, modelObject.getTypeName(keys[28]),
        modelObject.get(keys[18]));
    new shop.LabelField(footerSection, modelObject.getTypeName(keys[16]),
        modelObject.get(keys[15]));
    new shop.LabelField(footerSection, modelObject.getTypeName(keys[25]),
        modelObject.get(keys[7]));
  }

  private static final String[] keys;

  static {
    // Decodes the string table from its two encoded parts.
    String[] values = new String[31];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0007';
    int salt = 75;
    boolean lastPart = false;
    int index = -1;
    while (true) {
      index++;
      char[] chars = data.substring(index, index + chunkLength).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 115;
            break;
          case 1:
            mask = 23;
            break;
          case 2:
            mask = 101;
            break;
          case 3:
            mask = 14;
            break;
          case 4:
            mask = 54;
            break;
          case 5:
            mask = 87;
            break;
          default:
            mask = 80;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (salt ^ mask));
        pos++;
      } while (pos < chars.length);
      values[count++] = new String(chars).intern();
      if ((index += chunkLength) < dataLength) {
        chunkLength = data.charAt(index);
        continue;
      }
      if (lastPart) {
        break;
      }
      lastPart = true;
      data = "";
      dataLength = "".length();
      chunkLength = '\u0007';
      index = -1;
      salt = 111;
    }
    keys = values;
  }
}
