package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.BaseDialog2;
import shop.ComboField;
import shop.ComboField2;
import shop.Counter;
import shop.Fonts;
import shop.LabelField;
import shop.QueryBuilder;
import shop.Widgets;

import tobject.TResult;

public class TopicDialog
  extends BaseDialog2
{
  private static final String[] labels;
  private final Session2 source;
  private final String initialTopic;
  private Text contentText;
  private final ArrayList<String> excludedKeys = new ArrayList(Arrays.asList(new String[] { labels[14], labels[17] }));
  
  private ComboField2 selector;
  
  private LabelField statusBar;
  private ComboField resultList;
  
  private final String helpTitle = labels[11];
  Composite parent;
  private final Pattern entryPattern = Pattern.compile(labels[9], 2);
  
  public TopicDialog(Session2 source, String initialTopic)
  {
    super(labels[6], 920, 768);
    this.source = source;
    this.initialTopic = initialTopic;
  }
  
  private void showTopic(String topic, boolean popup)
  {
    Counter[] countersState = getState();
    String text = this.source.readTopic(labels[13] + topic);
    if (!popup)
    {
      this.contentText.setText(text);
      return;
    }
    String[] lines = text.split("\n");
    
    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i];
      Matcher m = this.entryPattern.matcher(line);
      if ((m.find()) && (i > 6)) {
        String key = m.group();
        
        String start = String.valueOf(line.charAt(0));
        if ((start.equals("")) && 
          (!this.excludedKeys.contains(key)))
        {
          String sub = lines[(i + 1)].trim();
          if ((!sub.isEmpty()) && (!String.valueOf(sub.charAt(0)).equals(""))) {
            sub = " " + sub;
          } else {
            sub = "";
          }
          this.resultList.getCombo().add(line + sub);
          this.resultList.getCombo().setData(line + sub, key);
        }
      }
      if (countersState != null)
      {
        break;
      }
    }
    
    int countito = this.resultList.getCombo().getItemCount() > 0 ? this.resultList.getCombo().getItemCount() : 0;
    String counti = countito > 0 ? labels[15] + countito + "" : "";
    
    this.resultList.setEnabled(this.resultList.getCombo().getItemCount() > 0);
    this.statusBar.setEnabled(this.resultList.getCombo().getItemCount() > 0);
    this.statusBar.getLabel().setText(labels[8] + counti);
    
    this.parent.layout(true);
    this.contentText.setText(text);
  }
  
  private void runSearch()
  {
    String selectedTopic = this.selector.getText();
    this.resultList.getCombo().removeAll();
    this.selector.getControl().add(selectedTopic);
    this.selector.getControl().setData(selectedTopic, selectedTopic);
    
    showTopic(selectedTopic, true);
  }
  
  protected Control createDialogArea(Composite container)
  {
    Composite parent1 = Widgets.createContainer(container, 1);
    this.parent = Widgets.createGrid(parent1, 3);
    QueryBuilder qb = new QueryBuilder(new ArrayList()).append("").finish();
    QueryBuilder query = qb.withText(labels[3]);
    
    this.selector = new ComboField2(this.parent, query);
    this.selector.getControl().setData(this.initialTopic);
    this.selector.getControl().setLayoutData(new GridData(768));
    this.selector.addListener(1, (Listener & Serializable)e -> {
      if ((e.keyCode == 13) || (e.keyCode == 16777296)) {
        runSearch();
      }
    });
    this.selector.addListener(13, (Listener & Serializable)e1 -> {
      runSearch();
    });
    Button runButton = Widgets.createButton(this.parent, labels[22]);
    runButton.addListener(13, (Listener & Serializable)e2 -> {
      runSearch();
    });
    
    this.statusBar = new LabelField(this.parent, labels[8]);
    
    this.resultList = new ComboField(this.parent, TResult.EMPTY, "");
    this.resultList.getCombo().addListener(13, (Listener & Serializable)e3 -> {
      showTopic((String)this.resultList.getCombo().getData(this.resultList.getText()), false);
    });
    this.resultList.getCombo().setLayoutData(new GridData(768));
    
    Counter[] globalState = getState();
    
    new LabelField(this.parent, "");
    
    this.contentText = new Text(parent1, 2570);
    
    this.contentText.setLayoutData(new GridData(1808));
    this.contentText.setFont(Fonts.CONSOLE3.get());
    
    this.selector.getControl().add(this.initialTopic);
    this.selector.getControl().setData(this.initialTopic, this.initialTopic);
    this.selector.selectItem(0);
    showTopic(this.initialTopic, true);
    this.selector.fireSelection();
    
    Widgets.adjustLayout(this.parent, 1);
    Widgets.adjustButton(runButton, 1);
    
    if (globalState != null)
    {
      Counter.set(Counter.get() + 1);
    }
    return parent1;
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent) {}
  
  protected Control createButtonBar(Composite parent) {
    return null;
  }
  
  private static Counter[] sharedState;
  
  public static void setState(Counter[] state) { sharedState = state; }
  
  public static Counter[] getState() {
    return sharedState;
  }
  
  // decodes the label table
  static
  {
    String[] decoded = new String[23];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    setState((Counter[])null);
    char chunkLength = ' ';
    int pos = -1;
    outer:
    while (true)
    {
      int key = 123;
      String chunk = encoded.substring(++pos, pos + chunkLength);
      int mode = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do
        {
          int mask;
          switch (index % 7)
          {
          case 0:
            mask = 7;
            break;
          case 1:
            mask = 43;
            break;
          case 2:
            mask = 127;
            break;
          case 3:
            mask = 69;
            break;
          case 4:
            mask = 44;
            break;
          case 5:
            mask = 85;
            break;
          default:
            mask = 59;
            break;
          }
          chars[index] = (char)(chars[index] ^ (key ^ mask));
          index++;
        } while (index < chars.length);
        String value = new String(chars).intern();
        switch (mode)
        {
        case 0:
          decoded[count++] = value;
          if ((pos += chunkLength) < encodedLength)
          {
            chunkLength = encoded.charAt(pos);
            break;
          }
          labels = decoded;
          break outer;
        default:
          decoded[count++] = value;
          if ((pos += chunkLength) < encodedLength)
          {
            chunkLength = encoded.charAt(pos);
            continue outer;
          }
          encoded = "";
          encodedLength = "".length();
          chunkLength = '\u000b';
          pos = -1;
          break;
        }
        key = 23;
        chunk = encoded.substring(++pos, pos + chunkLength);
        mode = 0;
      }
    }
  }
}
