/*
 * A fixed-width dialog that gathers a restore request: a source path, typed or picked through a
 * FileSearchPage, a destination checkbox, and a date field switched by a second checkbox. On apply
 * it writes the path into every object of the given result, asks the context's REST client to
 * start the restore, and either shows the returned error or finishes and turns on the context's
 * auto-refresh.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.CheckBoxField;
import shop.Counter;
import shop.DateTimeField;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

public class RestoreWizardPage extends shop.BaseEditor {
	private TextField nameField;
	private CheckBoxField destinationField;
    private DateTimeField dateField;
    protected final TResult result;
    final SyncTabsView context;
    private static final String[] strings;
    // Decodes the string table.
    static {
            String[] strs = new String[22];
            int count = 0;
            String source = "";
            int len = source.length();
            char segment = '\u001e';
            int pos = -1;
            int seed = 46;
            boolean lastPart = false;
            while (true) {
                pos++;
                // Each segment's length comes from the character just before it, and each
                // character is XORed with the seed mixed with one of seven keys, cycling by
                // position.
                char[] chars = source.substring(pos, pos + segment).toCharArray();
                int index = 0;
                do {
                    int key;
                    switch (index % 7) {
                    case 0:
                        key = 110;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 50;
                        break;
                    case 4:
                        key = 24;
                        break;
                    case 5:
                        key = 127;
                        break;
                    default:
                        key = 111;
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
                segment = '"';
                pos = -1;
                seed = 31;
                lastPart = true;
            }
            strings = strs;
        }
    /**
     * The static block has already filled the table when the class loaded, so the title can be
     * taken from it before the fields are set.
     */
    public RestoreWizardPage(SyncTabsView context, TResult result) { super(strings[17]);
    this.context = context;
	this.result = result;
    setResizable(false);
    setWidth(640); }

    @Override
    public void createContents(Composite parent) {
        Composite group = Widgets.createComposite(parent, 2);
        nameField = new TextField(group, strings[12], "", 1024); 
        Button button = Widgets.createButton(group, strings[11]);
        Widgets.setWidth(button, 100);
        // The lambda is cast to an intersection with Serializable so that it is serializable. The
        // search page opens from here, and the path is copied back only when open returns true.
        button.addListener(SWT.Selection, (Listener & Serializable) event -> {
      FileSearchPage page = new FileSearchPage(context);
        if(page.open())
        nameField.setValue((Object) page.selectedPath);
        
        });
        Widgets.setHorizontalSpan(button, 2);
 
        Widgets.addSpacer(group, 10, 2);
        destinationField = new CheckBoxField(group, strings[5], false);
        Widgets.addSpacer(group, 10, 2);
        CheckBoxField checkField=new CheckBoxField (group, strings[21],false);
        // The listener reads dateField only when the box is clicked, so it is fine that the field
        // is assigned on the next line.
        checkField.addListener(SWT.Selection, (Listener & Serializable) given -> dateField.setValue(checkField.isChecked()));
        dateField = new DateTimeField(group, strings[16], LocalDate.from(java.time.LocalDateTime.now()));
        // This starts in the false state to match the unchecked box; from then on the checkbox
        // listener keeps the two in step.
        dateField.setValue(false);
       
    }
    @Override
    protected boolean apply() {
    	// Every object in the result carries the chosen path before the restore call sends it.
    	result.forEach(object -> object.put(strings[13], nameField.getText()));
    	TObject tObject = context.restClient.startRestore(destinationField.isChecked(), result);
              // A non-zero status returns whatever showError returns and skips both finish and
              // auto-refresh.
              if (tObject.getInt(strings[10]) != 0) {
                  return Widgets.showError(tObject.get(strings[3]));
              }
          finish(strings[7]);
          context.autoRefresh = true;
       
        return true;
    }
}
