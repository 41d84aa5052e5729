/*
 * Shows the host's shared result as a table panel and also builds the host's input field on the
 * shared shell. When the result has rows, one extra empty column is added. Rows whose object lacks
 * a given key get a button that passes the object to the host controller's openItem. Cell text is
 * formatted per column key, and details show three object fields joined into one label. Labels and
 * keys come from the strings table, which the static initializer fills at class load.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import shop.ActionRunner;
import shop.BasePanel;
import shop.Widgets;
import shop.TextField;
import shop.LabelField;
import shop.func.Formatter;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class PlainTableSection extends BasePanel {
  final PlainSectionHost owner;

  PlainTableSection(PlainSectionHost owner, Composite parent, String[] buttonPresets, EnumSet buttonTypes) {
    // Assigning owner before super means the field is set while the base constructor runs.
    this.owner = owner;
    super(parent, buttonPresets, buttonTypes);
  }

  @Override
  protected void init() {
    createTable();
    // The text field is stored on the host, not here, so the host can read it after this panel is
    // built; its width is fixed at 100.
    owner.inputField = new TextField(DisplayHolder.shell, strings[1], "")
        .build();
    owner.inputField.setWidth(100);
  }

  @Override
  protected TResult loadResult() {
    // Unlike the null check in BasicTableSection, owner.result must be non-null here, or isEmpty
    // throws.
    if (!owner.result.isEmpty()) {
      owner.result.addColumn(strings[9], "");
    }
    return owner.result;
  }

  @Override
  protected void startBackgroundLoad() {
    final ActionRunner c = new ActionRunner(this, strings[0], "");
    c.start();
  }

  @Override
  protected boolean accepts(TObject t) {
    return true;
  }

  @Override
  protected void updateSummary() {
    // A non-null result from getFlags stops the loop after the first row, so at most one button is
    // created.
    final int[] flags = SyncTabsView.getFlags();
    // Add button
    for (final TableItem item : getTable().getItems()) {
      final TObject object = (TObject) item.getData();
      if (!object.hasKey(strings[13])) {
        final Button button = Widgets.createButton(getTable(), "");
        // The lambda captures this row's object, so each button opens its own row.
        button.addListener(SWT.Selection, (Listener & Serializable) event -> {
          owner.controller.openItem(object);
        });
        addCellControl(20, button, item, strings[15]);
      }
      if (flags != null) {
        break;
      }
    }
  }

  @Override
  public String formatValue(TObject t, String key) {
    // Keys are compared ignoring case and in order, so the first matching branch wins.
    if (key.equalsIgnoreCase(strings[14])) {
      return ValueFormatter.format(t.get(key));
    }
    if (key.equalsIgnoreCase(strings[5])) {
      return Formatter.format(t.get(key), Formatter.DEFAULT);
    }
    // Default
    return t.get(key);
  }

  @Override
  public void onNew() {
  }

  @Override
  public void onSelect(TObject t) {
  }

  @Override
  public void onDelete(TObject t) {
  }

  @Override
  protected void createDetails(Composite parent, TObject t) {
    final Composite c = getDetailArea();
    new LabelField(c, strings[6], t.get(strings[2]) + t.get(strings[3]) + t.get(strings[11]));
  }
  private static final String[] strings;

  // Decodes the class's string table.
  static {
    // Chunks are cut from work by a length read from the char after each chunk. Each char is XORed
    // with seed and a key cycling every 7 positions. The second pool starts with length '3', which
    // is char code 51 rather than 3, and seed 41. Only after both pools does state become strings;
    // it has 18 slots, so a 19th chunk throws.
    final String[] state = new String[18];
    int count = 0;
    String work = "";
    int block = work.length();
    char rand = 6;
    int index = -1;
    int seed = 120;
    boolean lastPool = false;
    while (true) {
      index++;
      final char[] buffer = work.substring(index, index + rand).toCharArray();
      int position = 0;

      do {
        buffer[position] ^= seed ^ (
            (position % 7 == 0) ? 1 : (position % 7 == 1) ? 105 : (position % 7 == 2) ? 71 : (position % 7 == 3) ? 79 : (position % 7 == 4) ? 30 : (position % 7 == 5) ? 107 : 63
        );
        position++;
      } while (position < buffer.length);

      state[count++] = new String(buffer).intern();
      if ((index += rand) < block) {
        rand = work.charAt(index);
        continue;
      }
      if (lastPool) {
        strings = state;
        break;
      }
      work = "";
      block = "".length();
      rand = '3';
      index = -1;
      seed = 41;
      lastPool = true;
    }
  }
}
