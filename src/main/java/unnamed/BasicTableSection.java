/*
 * Shows the host's shared result as a table panel and adds one extra empty column when the result
 * has rows. Rows whose object lacks a given key get a button that passes that object to the host
 * controller's selectItem. Cell text is formatted per column key, and the detail area shows a
 * label built from two object fields. All labels and keys come from the strings table, which the
 * static initializer fills at class load before any instance method can use it.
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
import shop.LabelField;
import shop.func.Formatter;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class BasicTableSection extends BasePanel {
  final PlainSectionHost owner;

  /**
   * owner is assigned before the super call, so the field is already set while the base
   * constructor runs.
   */
  BasicTableSection(PlainSectionHost owner, Composite parent, String[] buttonPresets, EnumSet buttonTypes) {
    this.owner = owner;
    super(parent, buttonPresets, buttonTypes);
  }

  @Override
  protected void init() {
    createTable();
  }

  @Override
  protected TResult loadResult() {
    // A null or empty result is returned unchanged; only a result with rows gets the extra empty
    // column.
    if (owner.result != null && !owner.result.isEmpty()) {
      owner.result.addColumn(strings[3], "");
    }
    return owner.result;
  }

  @Override
  protected void startBackgroundLoad() {
    final ActionRunner c = new ActionRunner(this, strings[19], "");
    c.start();
  }

  @Override
  protected boolean accepts(TObject t) {
    return true;
  }

  @Override
  protected void updateSummary() {
    // When getFlags returns non-null, the loop stops after the first row, so at most one button is
    // added.
    final int[] flags = SyncTabsView.getFlags();
    // Add button
    for (final TableItem item : getTable().getItems()) {
      // Each row's data must be a TObject, or the cast throws.
      final TObject object = (TObject) item.getData();
      if (!object.hasKey(strings[9])) {
        final Button button = Widgets.createButton(getTable(), "");
        // The intersection cast makes the lambda serializable as well as a Listener.
        button.addListener(SWT.Selection, (Listener & Serializable) event -> {
          owner.controller.selectItem(object);
        });
        addCellControl(20, button, item, strings[4]);
      }
      if (flags != null) {
        break;
      }
    }
  }

  @Override
  public String formatValue(TObject t, String key) {
    // Keys match ignoring case and are tried in order; the first match decides the format, and any
    // other key shows its raw value.
    if (key.equalsIgnoreCase(strings[11])) {
      return t.getBool(strings[5]) ? strings[6] : strings[10];
    }
    if (key.equalsIgnoreCase(strings[13])) {
      return ValueFormatter.format(t.get(key));
    }
    if (key.equalsIgnoreCase(strings[18])) {
      return Formatter.format(t.get(key), Formatter.DEFAULT);
    }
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
    new LabelField(c, strings[7], t.get(strings[2]) + t.get(strings[0]));
  }
  private static final String[] strings;

  // Decodes the class's string table.
  static {
    // Each pass cuts a chunk from work that starts at index and is rand chars long. Every char is
    // XORed with seed and a key chosen by position mod 7, so position 7 reuses the key of position
    // 0. The char after a chunk gives the next chunk's length. When one pool ends, a second pool
    // starts with its own seed and first length, and after that pool the filled array becomes
    // strings. state has 20 slots, so a 21st chunk would throw.
    final String[] state = new String[20];
    int count = 0;
    String work = "";
    int block = work.length();
    char rand = 4;
    int index = -1;
    int seed = 91;
    boolean lastPool = false;
    while (true) {
      index++;
      final char[] buffer = work.substring(index, index + rand).toCharArray();
      int position = 0;

      do {
        buffer[position] ^= seed ^ (
            (position % 7 == 0) ? 53 : (position % 7 == 1) ? 7 : (position % 7 == 2) ? 37 : (position % 7 == 3) ? 3 : (position % 7 == 4) ? 125 : (position % 7 == 5) ? 43 : 57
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
      rand = 4;
      index = -1;
      seed = 79;
      lastPool = true;
    }
  }
}
