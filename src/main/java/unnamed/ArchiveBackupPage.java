package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.Counter;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

public class ArchiveBackupPage extends shop.BaseEditor {
	private TextField nameField;
    protected final TResult result;
    final SyncTabsView context;
          private static final String[] strings;
          // Decodes the string table.
          static {
                  String[] strs = new String[6];
                  int count = 0;
                  String source = "";
                  int len = source.length();
                  char segment = '\n';
                  int pos = -1;
                  int seed = 19;
                  boolean lastPart = false;
                  while (true) {
                      pos++;
                      char[] chars = source.substring(pos, pos + segment).toCharArray();
                      int index = 0;
                      do {
                          int key;
                          switch (index % 7) {
                          case 0:
                              key = 40;
                              break;
                          case 1:
                              key = 51;
                              break;
                          case 2:
                              key = 5;
                              break;
                          case 3:
                              key = 8;
                              break;
                          case 4:
                              key = 56;
                              break;
                          case 5:
                              key = 36;
                              break;
                          default:
                              key = 33;
                          }
                          chars[index] = (char) (chars[index] ^ (seed ^ key));
                          index++;
                      } while (index < chars.length);
                      strs[count++] = new String(chars).intern();
                      if ((pos += segment) < len) {
                          segment = source.charAt(pos);
                          continue;
                      }
                      if (lastPart) {
                          break;
                      }
                      source = "";
                      len = source.length();
                      segment = '\u000f';
                      pos = -1;
                      seed = 50;
                      lastPart = true;
                  }
                  strings = strs;
              }
    public ArchiveBackupPage(SyncTabsView context, TResult Result) { super(strings[5]);
    this.context = context;
    this.result =   Result;
     setResizable(false);
    setWidth(480);  }

    @Override
    public void createContents(Composite parent) {
        Composite group = Widgets.createComposite(parent, 2);
   
        String suffix = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern(strings[0])); 
          String defaultValue = strings[2] + suffix;
          nameField = new TextField(group, strings[4], defaultValue, 250);	
    }
    @Override
    protected boolean apply() {
        TObject tObject = context.restClient.startArchive(nameField.getText(),  result);
              if (tObject.getInt(strings[3]) != 0) {
                  return Widgets.showError(tObject.get(strings[1]));
              }
          finish("");
        return true;
    }
}
