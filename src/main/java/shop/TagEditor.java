/*
 * A dialog for picking one of six numbered colour tags and renaming their labels. Each tag row has
 * a coloured button and a text field. Clicking a button moves the highlight and sets selected,
 * while typing records the new label in edits for the caller to read after the dialog closes. When
 * the supplied result is non-empty, a ValueGroup panel is shown beneath the rows, and getResult
 * reads from it. The static helpers give a tag's colour and decide whether a tag passes a filter
 * map.
 */
package shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import tobject.TResult;

public class TagEditor extends BaseEditor {

 public Integer selected;
 private final Map<Integer,String> edits = new HashMap<>();
 /**
  * Keys 0 to 5 give the tag numbers; key 0 is the "none" tag. The TreeMap keeps the rows in
  * numeric order.
  */
 static final TreeMap<Integer,Colors> tags = new TreeMap<>();
 static
 {
  tags.put(0,Colors.TAG_NONE);tags.put(1,Colors.TAG_RED);tags.put(2,Colors.TAG_ORANGE);
  tags.put(3,Colors.TAG_GREEN);tags.put(4,Colors.TAG_BLUE);tags.put(5,Colors.TAG_PURPLE);
 }
 
 private final Map<Integer,String> labels;
 private final TResult result;
 private ValueGroup panel;
 

 public TagEditor(TResult result, Map <Integer,String> labels, Integer selected)
 {
 super(strings[2] );
 this.labels = labels; this.result= result;
 setMessage(strings[10]);
 setWidth(640);
 // A null selection falls back to tag 0.
 this.selected= selected==null?0:selected;
 }

 public TResult getResult(){return panel.getResult();}	
 @Override protected void createContents(final Composite parent)
 {
 Composite tg = Widgets.createGroup(parent, strings[8],4);
 tg.setBackgroundMode(SWT.INHERIT_FORCE);
 tags.keySet().forEach(t->addTagRow(tg,t));
 if(!result.isEmpty())
 {
  panel= new ValueGroup(parent, result,strings[0],10,strings[3], strings[9]);
  panel.refresh();	
 }
 }
 
 final ArrayList<Button> buttons =new ArrayList<>();
 private void addTagRow(Composite tg,int tag)
 {
 final Button bt = new Button(tg, SWT.NONE);
 buttons.add(bt);
 bt.setText("");
 bt.setForeground(tags.get(tag).getColor());
 // selected is unboxed, so tags are compared by value, not by Integer identity.
 if(tag==selected)
 bt.setBackground(Colors.BLUE_LIGHT.getColor());

 // The intersection cast makes the lambda serializable together with the widget that holds it.
 bt.addListener(SWT.Selection, (Listener & Serializable)(Event e)->
 {
 selected= tag;
 // Every button is reset to white before the clicked one is highlighted, so exactly one stays
 // highlighted after any click.
 buttons.forEach(other->other.setBackground(Colors.WHITE.getColor()));
 bt.setBackground(Colors.BLUE_LIGHT.getColor());
 });
 bt.setSelection(tag==selected);
 Widgets.setWidth(bt, 40);
 Text text = new Text(tg, SWT.BORDER|SWT.SINGLE);
 text.setText(labels.get(tag));
 text.setLayoutData(Widgets.fillHorizontal());
 // Only labels the user actually changes end up in edits; untouched tags have no entry.
 text.addListener (SWT.Modify,(Listener & Serializable) (Event e) ->{ edits.put(tag, text.getText()); });
 // Tag 0's label cannot be edited.
 text.setEnabled(tag!=0);
 }

 public Map<Integer,String> getEdits(){return edits;}
 @Override protected boolean apply()
 {
 // No validation is done, so the dialog always accepts.
 setErrorMessage("");
 return true;
 }

 public static Color tagColor(int tagNum)
 {
 // Unknown tag numbers give null rather than a default colour.
 return tags.containsKey(tagNum)?tags.get(tagNum).getColor():null;
 }
 
 public static boolean allowsSelection(Integer fTag, Map <Integer,Boolean> tagFilter)
 {
 // with no tag filter active every tag passes
 if(!tagFilter.containsValue(true)) return true;
  if(tagFilter.get(fTag)==null) return false;
 if(fTag==0) return false;
 if(!tagFilter.get(fTag)) return false;
 return true;
 }

 // decodes the string table from two length-prefixed blobs
 private static final String[] strings;
 /**
  * Same chunked XOR decoding as the other string table, with its own lengths, keys and mask.
  */
 static
 {
  String[] decoded = new String[19];
  int count = 0;
  String blob = "";
  int blobLength = blob.length();
  int chunkLength = 7;
  int key = 123;
  boolean lastBlob = false;
  int pos = -1;
  while(true)
  {
   pos++;
   char[] chars = blob.substring(pos, pos+chunkLength).toCharArray();
   int index = 0;
   do
   {
    chars[index] = (char)(chars[index] ^ (key ^ mask(index % 7)));
    index++;
   }
   while(index < chars.length);
   decoded[count++] = new String(chars).intern();
   pos += chunkLength;
   if(pos < blobLength)
   {
    chunkLength = blob.charAt(pos);
    continue;
   }
   if(lastBlob) break;
   lastBlob = true;
   blob = "";
   blobLength = blob.length();
   chunkLength = 27;
   key = 7;
   pos = -1;
  }
  strings = decoded;
 }

 private static int mask(int slot)
 {
  switch(slot)
  {
   case 0: return 42;
   case 1: return 127;
   case 2: return 109;
   case 3: return 87;
   case 4: return 29;
   case 5: return 45;
   default: return 12;
  }
 }
}
