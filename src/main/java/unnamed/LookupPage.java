/*
 * Runs a directory lookup for the owning LookupView. loadResult reads two setting names from the
 * keys table out of the shared AppBootstrap.settings store, builds an LdapClient from the two
 * values, and queries it with the view's criteria. The remaining panel hooks do nothing, and every
 * row is accepted. The static initializer must fill keys before loadResult reads it.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import app.CacheStore;
import shop.BasePanel;
import tobject.TObject;
import tobject.TResult;

class LookupPage extends BasePanel {
  final LookupView source;

  LookupPage(LookupView source, Composite parent, String[] columns,
      EnumSet options) {
    super(parent, columns, options);
    this.source = source;
  }

  @Override
  protected void init() {
  }

  @Override
  protected void clearState() {
  }

  @Override
  protected TResult loadResult() {
    CacheStore contextData =
        AppBootstrap.settings;
    // The first setting is read with an empty-string default; the second goes through getValue,
    // which is given no default here.
    String value =
        contextData.getString(LookupPage.keys[1], "");
    String value2 =
        AppBootstrap.settings.getValue(LookupPage.keys[0]);
    shop.func.LdapClient client =
        new shop.func.LdapClient(value, value2);
    // An unconnected client makes loadResult return null instead of a result, so its callers must
    // handle null.
    if (client.isConnected()) {
      TResult result = client.query(
          this.source.criteria);
      return result;
    }
    return null;
  }

  @Override
  protected boolean accepts(TObject row) { return true; }
  @Override public void onNew() {}
  @Override public void onSelect(TObject row) {}
  @Override public void onDelete(TObject row) {}

  @Override
  protected void createDetails(Composite parent, TObject item) {}

  private static final String[] keys;

  static {
    // Decodes the string table.
    String[] values = new String[2];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0011';
    int salt = 24;
    int index = -1;
    while (true) {
      index++;
      // The index++ skips the length character before each chunk; starting at -1 makes the first
      // chunk begin at position 0.
      char[] chars = data.substring(index, index + chunkLength).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 53;
            break;
          case 1:
            mask = 90;
            break;
          case 2:
            mask = 13;
            break;
          case 3:
            mask = 88;
            break;
          case 4:
            mask = 64;
            break;
          case 5:
            mask = 117;
            break;
          default:
            mask = 48;
            break;
        }
        // Each character is XORed with the salt combined with a mask that repeats every seven
        // positions.
        chars[pos] = (char) (chars[pos] ^ (salt ^ mask));
        pos++;
      } while (pos < chars.length);
      values[count++] = new String(chars).intern();
      // The character right after a chunk gives the next chunk's length, and decoding stops once
      // index reaches dataLength.
      if ((index += chunkLength) < dataLength) {
        chunkLength = data.charAt(index);
        continue;
      }
      break;
    }
    keys = values;
  }
}
