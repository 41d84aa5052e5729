/*
 * Shows a toolbar-driven result panel for one TObject target inside a ProjectContext session,
 * built on the shop.BasePanel hooks. init optionally adds three tool items that open dialogs for
 * the target, creates the session's count field, then lays out and refreshes. loadResult fetches
 * rows through session.entries, and updateSummary writes a row count into that count field, so
 * init must run before any summary update. Every lookup key comes from a string table built once
 * when the class loads.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

import shop.LabelField2;

import tobject.TObject;
import tobject.TResult;

class ToolbarPage extends shop.BasePanel {
  final TObject target;
  final ProjectContext session;
  private static final String[] strings;

  static {
    // Holds up to 32 entries; count is the index of the next free slot.
    String[] decoded = new String[32];
    int count = 0;
    // Each block is a run of pieces; the first piece has a fixed length, every later one is preceded by a length char.
    String[] blocks = {"", ""};
    int[] firstLengths = {30, 8};
    int[] keys = {77, 3};
    int[] mask = {4, 85, 32, 32, 111, 115, 115};
    for (int block = 0; block < blocks.length; block++) {
      String packed = blocks[block];
      int length = packed.length();
      int pieceLength = firstLengths[block];
      int pos = -1;
      while (true) {
        pos++;
        char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
        int j = 0;
        do {
          // Each char is XORed with the block key combined with a mask entry cycled by position,
          // so j = 8 uses mask[1].
          chars[j] = (char) (chars[j] ^ (keys[block] ^ mask[j % 7]));
          j++;
        } while (j < chars.length);
        decoded[count++] = new String(chars).intern();
        // Moves past the piece just read; otherwise the char there gives the next piece length,
        // and the pos++ at the loop top skips that length char.
        if ((pos += pieceLength) >= length) {
          break;
        }
        pieceLength = packed.charAt(pos);
      }
    }
    strings = decoded;
  }

  ToolbarPage(ProjectContext session, Composite composite, String[] labels, TObject target) {
    // The fields are set first because the base constructor may already call the overridden methods.
    this.session = session;
    this.target = target;
    super(composite, labels);
  }

  @Override
  protected void init() {
    // Uppercasing makes the pattern test independent of the stored case.
    String code = target.get(strings[9]).toUpperCase();
    if (code.matches(strings[22])) {
      ToolItem detailItem = addToolItem(strings[20]);

      // Each listener captures a local copy of target rather than reading the field when clicked.
      TObject tmp = target;
      Listener ___listener = (Listener & Serializable) (e) -> {
        new DetailDialog(session.entries, tmp).open();
      };
      detailItem.addListener(SWT.Selection, ___listener);

      ToolItem changeItem = addToolItem(strings[14]);

      TObject target0 = target;
      Listener ___listener0 = (Listener & Serializable) (___event) -> {
        new ConfigPage2(session.entries, target0, this).open();
      };
      changeItem.addListener(SWT.Selection, ___listener0);

      ToolItem actionItem = addToolItem(strings[15]);
      TObject target = this.target;
      Listener ___listener1 = (Listener & Serializable) (event) -> {
        new FilterSettingsPage(session.entries, target, this).open();
      };
      actionItem.addListener(SWT.Selection, ___listener1);

    }

    // Stored on the session so updateSummary can reach it; it is created before refresh, which may
    // trigger a summary update.
    session.countField = new LabelField2(
        DisplayHolder.panel, strings[30], "").create();
    shop.Widgets.setWidth(
        session.countField.getControl(), 40);

    layoutBar();
    refresh();
  }


  @Override
  protected TResult loadResult() {
    try {
      return session.entries.queryLibraryVolumes(target.get(strings[25]));
    } catch (ServiceException ex) {
      shop.Widgets.showError(ex.getMessage());
      return TResult.EMPTY;
    }
  }

  @Override
  protected void updateSummary() {
    // Counts rows whose equalsAny check on strings[7] against strings[8] holds.
    long n = getResult().stream()
        .filter(row -> row.equalsAny(strings[7], new String[]{strings[8]}))
        .count();
    session.countField.setValue((Object) String.valueOf(n));
    DisplayHolder.panel.layout();
  }

  @Override
  public String formatValue(TObject entry, String table) {
    if (table.equalsIgnoreCase(strings[13])) {
      // This column shows strings[31] only for entries passing the equalsAny check, and stays
      // blank otherwise; other columns fall through to the base cellText.
      if (!entry.equalsAny(strings[10], new String[]{strings[26]})) return "";
      return entry.get(strings[31]);
    }
    return super.cellText(entry, table);
  }

  @Override
  protected boolean accepts(TObject e) {
    return matchesAny(e, new String[]{strings[24], strings[7], strings[12]});
  }

  @Override
  protected TObject createTemplate() {
    return session.entries.find(strings[21]);
  }

  @Override
  protected void startBackgroundLoad() {
    new shop.ActionRunner(this, session.entries, target).start();
  }

  @Override
  public void onNew() { }

  @Override
  public void onSelect(TObject e) {
    // Whatever the picker returns goes straight to applyResult.
    applyResult(new PickerDialog(session.entries, this).pick());
  }

  @Override
  public void onDelete(TObject r) { }
  @Override
  protected void createDetails(Composite p, TObject entry) {
    Composite grid = getDetailArea();
    new shop.LabelField(grid, entry.getTypeName(strings[7]), entry.get(strings[7]));
    new shop.LabelField(grid, strings[5], entry.get(strings[16]));
  }
}
