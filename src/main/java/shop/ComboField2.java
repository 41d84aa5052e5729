package shop;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.UISession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

import tobject.TObject;
import tobject.TResult;

public class ComboField2 implements Widgets {
	  final QueryBuilder spec;
	  
	  Label label;
	  
	  final Combo combo;
   
   public ComboField2(Composite parent, String labelText, TResult items, String selectedItemId) {
		this(parent, new QueryBuilder(items).withLabel(labelText).withSelected(selectedItemId));
   }
	  
   public ComboField2(Composite parent, String labelText, ArrayList<String> items, String selectedItemName) {
       this(parent, new QueryBuilder(items).withLabel(labelText).withSelected(selectedItemName));
   }
  
   public ComboField2(Composite parent, QueryBuilder spec) {
	   this.spec = spec;
	   if (!this.spec.labelText.isEmpty()) {
		   label = Widgets.createLabel(parent, Widgets.formatLabel(this.spec.labelText));
	   }
	   combo = new Combo(parent, this.spec.style);       
       combo.setVisibleItemCount(this.spec.visibleItemCount);
       refreshItems();
       Widgets.select(combo, this.spec.selectedIndex);
     }
    
     @Override
     public ComboField2 setSelectionIndex(int index) {
    	 Widgets.select(combo, index);
    	 return this;
     }
     public ComboField2 setWidthHint(int width) { return setWidth(width); }

     public ComboField2 setWidth(int width) {
         Widgets.applyWidth(getLabel(), width);
         Widgets.applyWidth(getControl(), width);
         return this;
     }
     public void selectItem(int select) {
    	 if (isActive()) {
    		 combo.select(select);
    	 }
     }
     @Override
     public String getText() { 
         return combo.getText();
     }
    
     @Override
     public void setValue(Object value) {
         for (final TObject item : spec.items) {
             if (item.equalsAny(strings[4], new String[]{(String) value})) {
                 combo.setText(item.get(strings[3]));
                 return;
             }
         }
     }
     
     public void addItem(String value) {
         combo.add(value,  0);
     }
     
     @Override
     public Combo getControl() {
         return combo;
     }
     @Override
     public Control getLabel() {
         return label;
     }
     public boolean isTextBlank() {
    	 return combo.getText().isBlank();
     }

     @Override
     public String getRawValue() {
         if (combo == null) return "";

         final String text = combo.getText();
         if (text == null || text.isEmpty()) return "";

         final String code = (String) combo.getData(text);
         return (code != null) ? code : text;
     }

     public Integer getIntValue() {
         if (combo == null) return -1;
         try {
             return Integer.valueOf(getRawValue());
         } catch (final NumberFormatException e) {
             return -1;
         }
     }
     
     /**
      * Метод проверки на значение isNoneSelected
      */
     public boolean isNoneSelected() {
         return getRawValue().equals(strings[0]);
     }

     /** The special first entry (all values) is chosen. */
     public boolean isAllSelected() { return isNoneSelected(); }

     /** Nothing is chosen: the special first entry or no text. */
     public boolean isEmpty() { return isNoneSelected() || getRawValue().isEmpty(); }

     public boolean isUnset() { return isEmpty(); }

     /** The text of the chosen entry. */
     public String getSelected() { return getText(); }

     public Combo getCombo() { return getControl(); }

     
     public String getTextOr(String textOr) {
    	 return  (isNoneSelected()) ? textOr : combo.getText();
     }
     
     public int getSelectedIndex() {
         return combo.getSelectionIndex();
     }
    
     public void setText(String value) {
         combo.setText(value);
     }
 
     /**
      * Метод, обновления значения поля
      */

     private void refreshItems() {
     	if (combo != null && !combo.isDisposed()) {
             final TResult localItems = spec.items.clone();
             boolean valuesFound = false;

             combo.removeAll();

             // Проверяем, нужно ли добавлять дополнительный элемент
             if (spec.addEmptyItem && !localItems.first().equalsAny(strings[5], new String[]{strings[2]})) {
                 localItems.add(
                               strings[2],
                               spec.emptyText.isEmpty() ? strings[2] : spec.emptyText
                         );
             }
             
             for (final TObject obj : localItems) {
                 combo.add(obj.get(strings[6]));
                 combo.setData(obj.get(strings[3]),  obj.get(strings[4]));
                 combo.setData(strings[1] +  obj.get(strings[3]),  obj.clone());
                 if (obj.equalsAny(strings[4], new String[]{spec.selectedValue})) {
                     combo.setText(obj.get(strings[3]));
                     valuesFound = true;
                 }
             }
             if (!localItems.isEmpty() && !valuesFound) {
                 combo.select(0);
             }
             if (spec.allowCustomText && !valuesFound) {
                 combo.setText(spec.selectedValue);
             }
         }
     }

     public void setResult(TResult items) {
         spec.withItems(items).withSelected(getRawValue());        
         refreshItems();
     }
    
     public void setList(ArrayList<String> items) {
         spec.withItems(items).withSelected(getRawValue());       
         refreshItems();
     }

     /** Оповестить слушателей о текущем выборе. */
     public void fireSelection() {
         combo.notifyListeners(SWT.Selection, new Event());
     }

     public void refresh() { fireSelection(); }

     /** Отступ поля и подписи от соседних ячеек. */
     public void setMargins(int margin) {
         Widgets.setMargins(label, margin);
         Widgets.setMargins(combo, margin);
     }

     // Поля, построенные после последнего refreshAll() в этом сеансе пользователя
     private static final String BUILT_FIELDS = ComboField2.class.getName() + ".built";

     {
         final List<ComboField2> built = builtFields();
         built.removeIf(field -> field.combo != null && field.combo.isDisposed());
         built.add(this);
     }

     @SuppressWarnings("unchecked")
     private static List<ComboField2> builtFields() {
         final UISession session = RWT.getUISession();
         Object fields = session.getAttribute(BUILT_FIELDS);
         if (!(fields instanceof List)) {
             fields = new ArrayList<ComboField2>();
             session.setAttribute(BUILT_FIELDS, fields);
         }
         return (List<ComboField2>) fields;
     }

     /** Оповестить о начальном выборе все поля, построенные после прошлого вызова (зависимые поля настраиваются). */
     public static void refreshAll() {
         final List<ComboField2> built = builtFields();
         final List<ComboField2> fields = new ArrayList<>(built);
         built.clear();
         for (final ComboField2 field : fields) {
             if (field.combo != null && !field.combo.isDisposed()) {
                 field.fireSelection();
             }
         }
     }
     private static final String[] strings;

     // Расшифровка строковых констант из упакованной строки, возвращает новое число заполненных элементов
     private static int decode(String packed, int key, String[] target, int count) {
         char partLength = '\u0003';
         int offset = -1;
         while (true) {
             offset++;
             char[] chars = packed.substring(offset, offset + partLength).toCharArray();
             int index = 0;
             do {
                 int mask;
                 switch (index % 7) {
                     case 0:
                         mask = 37;
                         break;
                     case 1:
                         mask = 77;
                         break;
                     case 2:
                         mask = 30;
                         break;
                     case 3:
                         mask = 47;
                         break;
                     case 4:
                         mask = 18;
                         break;
                     case 5:
                         mask = 73;
                         break;
                     default:
                         mask = 16;
                         break;
                 }
                 chars[index] = (char) (chars[index] ^ (key ^ mask));
                 index++;
             } while (index < chars.length);
             target[count++] = new String(chars).intern();
             if ((offset += partLength) < packed.length()) {
                 partLength = packed.charAt(offset);
                 continue;
             }
             return count;
         }
     }

     static {
         String[] decoded = new String[7];
         int count = decode("", 94, decoded, 0);
         decode("", 72, decoded, count);
         strings = decoded;
     }
}
