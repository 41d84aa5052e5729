package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

import shop.BasePanel;
import shop.Colors;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ActionPage extends BasePanel {
  final ActionView parent;
  final TObject sourceObject;

  ActionPage(ActionView parent, Composite parentComponent, String[] columns,
      EnumSet options, TObject dataObject) {
    super(parentComponent, columns, options);
    this.parent = parent;
    this.sourceObject = dataObject;
  }

  @Override
  protected void init() {
    ToolItem selectItem =
        addToolItem(ActionPage.keys[0]);
    TObject dataObject = this.sourceObject;
    selectItem.addListener(SWT.Selection,
        (Listener & Serializable) event -> this.applyResult(new ItemSelectionPanel(dataObject).open()));
    setVisibleRows(6);
  }

  @Override
  protected void clearState() {
  }

  @Override
  protected TResult loadResult() {
    this.parent.apply(this.sourceObject);
    Widgets.refresh(this.parent.panel.table,
        this.parent.panel.result.getRows());
    return this.parent.panel.result;
  }

  @Override
  protected Color getForeground(TObject row, String key) {
    try {
      return !row.getBool(ActionPage.keys[9])
          ? Colors.RED.toColor()
          : null;
    } catch (IllegalArgumentException ex) {
      throw ex;
    }
  }

  @Override
  public String formatValue(TObject row, String key) {
    try {
      if ((key.equalsIgnoreCase(ActionPage.keys[5])
              && !row.getBool(ActionPage.keys[10]))) {
        return ActionPage.keys[7];
      }
    } catch (IllegalArgumentException ex) {
      throw ex;
    }
    return super.cellText(row, key);
  }

  @Override
  protected boolean accepts(TObject row) { return true; }
  @Override public void onNew() {}
  @Override public void onSelect(TObject row) {}
  @Override public void onDelete(TObject row) {}
  @Override protected void createDetails(Composite parent, TObject row) {}

  private static final String[] keys;

  static {
    // Decodes the string table from its two encoded parts.
    String[] values = new String[12];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0015';
    int salt = 120;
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
            mask = 22;
            break;
          case 1:
            mask = 113;
            break;
          case 2:
            mask = 40;
            break;
          case 3:
            mask = 82;
            break;
          case 4:
            mask = 72;
            break;
          case 5:
            mask = 6;
            break;
          default:
            mask = 113;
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
      chunkLength = '\u0006';
      index = -1;
      salt = 44;
    }
    keys = values;
  }
}
