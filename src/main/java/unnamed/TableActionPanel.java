/*
 * Shows a table of results loaded for the option page's selected ids, plus a checkbox that
 * switches the result panel's table on and off. loadResult builds the rows by opening a Session2
 * per valid id. updateSummary then puts a button in each row that starts an ActionRunner for that
 * row's session. All labels and column keys come from the static strings array, which is filled
 * when the class is initialised. The panel reaches shared page state through context.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Iterator;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import shop.ActionRunner;
import shop.CheckBoxField;

import tobject.TObject;
import tobject.TResult;

class TableActionPanel extends shop.BasePanel {
  final OptionsPage context;
  TableActionPanel(
      OptionsPage optionsPage, Composite parent, String[] labels,
      EnumSet buttonActions) {
    // Set before the base constructor, which builds the controls.
    context = optionsPage;
    super(parent, labels, buttonActions);
  }

  @Override protected void init() {
    setVisibleRows(7);
    createTable();
    // The checkbox is stored on the page rather than in this panel, so other code holding the
    // OptionsPage can read its state.
    context.checkBox = new CheckBoxField(
        DisplayHolder.parent,
        strings[19],
        true);
    // Event type 13 is SWT's selection event. Checking the box disables the result panel's table,
    // and clearing it enables the table again. The intersection cast makes the lambda
    // serializable.
    context.checkBox.addListener(13,
        (Listener & Serializable) e ->
            context.resultPanel.getTable().setEnabled(
                !context.checkBox.isSelected()));
  }

  @Override protected void startBackgroundLoad() {}

  /**
   * Ids whose looked-up config fails isValid are skipped. A ServiceException while opening or
   * loading a session drops that id without a trace. Each loaded result gets three extra columns,
   * one of them the id as text, before it is appended.
   */
  @Override protected TResult loadResult() {
    TResult errors = new TResult();
    Iterator iterator = context.selectedIds().iterator();
    while (iterator.hasNext()) {
      int id = (Integer) iterator.next();
      TObject cfg = shop.DateFormats.lookup(Integer.valueOf(id));
      if (shop.DateFormats.isValid(cfg)) {
        try {
          Session2 session
              = new Session2(cfg);
          TResult err = session.load();
          err.addColumn(
              strings[0],
              "");
          err.addColumn(
              strings[6],
              cfg.get(strings[7]));
          err.addColumn(
              strings[3],
              String.valueOf(id));
          errors.append(err);
          // Runs over every row gathered so far, not only the rows just appended. It sets the
          // derived column to one column's upper-cased value followed by the id column.
          errors.forEach(item -> {
            item.put(strings[23],
                item.get(strings[10]).toUpperCase() + "" + item.get(strings[3]));
          });
        } catch (ServiceException ignore) {}
      }
    }
    return errors;
  }

  @Override protected void updateSummary() {
    TableItem[] items = getTable().getItems();
    for (TableItem item : items) {
      Button btn = shop.Widgets.createButton(getTable(),
          strings[1]);
      TObject data = (TObject) item
          .getData();
      // Each button's closure keeps its own row's TObject. A click rebuilds a session from the id
      // stored in that row and starts a runner. Service failures are shown to the user instead of
      // being thrown.
      btn.addListener(13,
          (Listener & Serializable) e -> {
            try {
              Session2 session = new Session2(
                  shop.DateFormats.lookup(Integer
                      .valueOf(data.getInt(
                          strings[14]))));
              ActionRunner runner
                  = new ActionRunner(session,
                      data.get(
                          strings[4]));
              runner.start();
            } catch (ServiceException ex) { shop.Widgets.showError(ex.getMessage()); }
          });
      addCellControl(60, btn, item,
          strings[2]);
    }
  }

  @Override public void onSelect(TObject data) {}

  @Override public void onDelete(TObject data) {}

  @Override protected boolean accepts(
      TObject data) {
    return matchesAny(data, new String[] {strings[10],
        strings[8]});
  }

  @Override protected void createDetails(Composite parent, TObject data) {}

  @Override public void onNew() {}

  private static final String[] strings;

  // Decodes the packed string table.
  static {
    // Each chunk is XORed character by character with key ^ mask, where the mask cycles through
    // seven values by index. The character after a chunk gives the next chunk's length. When the
    // first source runs out, decoding switches once to a second source with a new key and length,
    // then stops.
    String[] decoded = new String[24];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 6;
    int pos = -1;
    int key = 75;
    boolean secondPart = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 121;
            break;
          case 1:
            mask = 97;
            break;
          case 2:
            mask = 10;
            break;
          case 3:
            mask = 105;
            break;
          case 4:
            mask = 85;
            break;
          case 5:
            mask = 14;
            break;
          default:
            mask = 119;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = 22;
      pos = -1;
      key = 89;
      secondPart = true;
    }
    strings = decoded;
  }
}
