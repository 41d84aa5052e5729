package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.Counter;
import shop.HashAlgorithm;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

public class FileSearchPage extends shop.BaseEditor {
    TextField pathField;
    TResult result;
    String query = "";
    final TResult searchResult;
    public String selectedPath = "";
    final SyncTabsView owner;
    
    public FileSearchPage(SyncTabsView owner) {
        super(strings[1]);
        this.owner = owner;
        setResizable(false);
        setWidth(640);
        searchResult = owner.restClient.getFSLocal().getResult(strings[0]);
        searchResult.filter(object -> {String fullPath = object.get(strings[5]);
            return  fullPath.toUpperCase().contains(strings[3]);
        });
    }
    void openDetails(TObject object) {
      DetailsView ddetailsPage = new DetailsView(this, object);
        ddetailsPage.open();
    }

    protected void createSearchRow(Composite parent) {
        Composite composite = Widgets.createFillComposite(parent, 1);
        var labels = new String[] { strings[2] };
        new FileTable(this, composite, labels,
                EnumSet.of(HashAlgorithm.T_NOREFRESHICON, HashAlgorithm.T_NOMENU, HashAlgorithm.T_MARKUP_ENABLED));
    }
    
    @Override
    public void createContents(Composite parent) {
        Composite container = Widgets.createComposite(parent, 1);
         createSearchRow(container);
         Composite composite = Widgets.createComposite(container, 2); 
        pathField = new TextField(composite, strings[4], "", 1024);
    }
    @Override
    protected boolean apply() {
        selectedPath = pathField.getText();
        return true;
    }
     private static final String[] strings;
     // Decodes the string table.
     static {
            String[] strs = new String[6];
            int count = 0;
            String source = "";
            int len = source.length();
            char segment = '\u000b';
            int pos = -1;
            int seed = 73;
            boolean lastPart = false;
            while (true) {
                pos++;
                char[] chars = source.substring(pos, pos + segment).toCharArray();
                int index = 0;
                do {
                    int key;
                    switch (index % 7) {
                    case 0:
                        key = 95;
                        break;
                    case 1:
                        key = 85;
                        break;
                    case 2:
                        key = 56;
                        break;
                    case 3:
                        key = 69;
                        break;
                    case 4:
                        key = 81;
                        break;
                    case 5:
                        key = 88;
                        break;
                    default:
                        key = 74;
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
                segment = '\u0014';
                pos = -1;
                seed = 53;
                lastPart = true;
            }
            strings = strs;
        }

}
