/*
 * Shows the owning export dialog's primary result as a filterable list page. init tallies rows by
 * the value of one column into an insertion-ordered map, hands each tally to the owner as a
 * summary row, wires two buttons and creates three checkbox filters on the owner. accepts reads
 * those checkboxes for every row, so init has to run before filtering. Details, per-column styling
 * and formatting come through BasePanel overrides, and a static block builds the string table that
 * every lookup indexes into.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;

import shop.BasePanel;
import shop.CheckBoxField;
import shop.Colors;
import shop.DateFormats;
import shop.LabelField;
import shop.LinkButton;
import shop.Counter;
import shop.PageContext;
import shop.Widgets;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class RecordListPage extends BasePanel {
   /**
    * Supplies the result rows and the session, and holds the filter checkboxes this page creates.
    */
   final DataExportDialog owner;
   /**
    * Filled once by the static initializer; column names, labels and patterns are all read from it
    * by index.
    */
   private static final String[] strings;

   RecordListPage(DataExportDialog owner, Composite parent, PageContext context) {
      super(parent, context);
      this.owner = owner;
   }

   @Override
   protected void init() {
      Counter[] markers = FlowState.markers();
      // LinkedHashMap keeps keys in first-seen order, so summary rows appear in the order their
      // values first occur in the result.
      Map<String, Integer> stats = new LinkedHashMap<String, Integer>();
      Iterator i$ = this.owner.primaryResult.iterator();

      while(i$.hasNext()) {
         TObject row = (TObject)i$.next();
         String key = row.get(strings[16]);
         // A first sighting stores 1 and later ones add one; three rows sharing a value end at 3.
         int count = stats.containsKey(key) ? stats.get(key) + 1 : 1;
         stats.put(key, Integer.valueOf(count));
         // When FlowState.markers() returns non-null, the loop stops after the first row, so only
         // that row is counted.
         if (markers != null) {
            break;
         }
      }

      this.setBusy(false);
      stats.entrySet().forEach(this::addMapEntry);
      // Event type 13 is SWT.Selection; both buttons open dialogs on the owner's session.
      this.getButton(strings[33]).addListener(13, (Listener & Serializable)this::openTimeline);
      this.getButton(strings[11]).addListener(13, (Listener & Serializable)this::openProjectLoader);
      // The checkboxes are stored on the owner so accepts can read them; the second starts checked
      // and the other two start unchecked.
      this.owner.filterOne = new CheckBoxField(DisplayHolder.parent, strings[22], false);
      this.owner.filterOne.addListener(13, (Listener & Serializable)this::onFilterOneChanged);
      this.owner.filterTwo = new CheckBoxField(DisplayHolder.parent, strings[13], true);
      this.owner.filterTwo.addListener(13, (Listener & Serializable)this::onFilterTwoChanged);
      this.owner.filterThree = new CheckBoxField(DisplayHolder.parent, strings[26], false);
      this.owner.filterThree.addListener(13, (Listener & Serializable)this::onFilterThreeChanged);
      this.layoutBar();
   }

   @Override
   protected TObject createTemplate() {
      return ObjectTable.create(strings[12]);
   }

   @Override
   protected synchronized TResult loadResult() {
      // Returns the owner's existing result instead of fetching, so the list holds the same rows
      // init counted.
      return this.owner.primaryResult;
   }

   @Override
   protected void startBackgroundLoad() {
      shop.ActionRunner search = new shop.ActionRunner(this, this.owner.session);
      search.start();
   }

   @Override
   protected boolean accepts(TObject row) {
      // The value is upper-cased before matching, so the patterns compare against uppercase text.
      String flag = row.get(strings[16]).toUpperCase();
      // Each unchecked box hides one class of rows: the first two by pattern, the third any value
      // outside the four listed. A row that passes all three must still match via matchesAny on
      // one of three columns.
      return !this.owner.filterOne.isChecked() && flag.matches(strings[29])
         ? false
         : (!this.owner.filterTwo.isChecked() && flag.matches(strings[31])
            ? false
            : (!this.owner.filterThree.isChecked() && !flag.equals(strings[8]) && !flag.equals(strings[46]) && !flag.equals(strings[38]) && !flag.equals(strings[14])
               ? false
               : this.matchesAny(row, new String[]{strings[28], strings[42], strings[32]})));
   }

   @Override
   protected Font getFont(TObject object, String attributeName) {
      return attributeName.equalsIgnoreCase(strings[35]) ? secondaryResults : null;
   }

   @Override
   protected Color getForeground(TObject object, String attributeName) {
      // Only the column at index 16 gets a colour, derived from its own value by
      // DateFormats.statusColor and drawn on white; null leaves other columns at their defaults.
      return attributeName.equalsIgnoreCase(strings[16]) ? DateFormats.statusColor(object.get(attributeName)) : null;
   }

   @Override
   protected Color getBackground(TObject object, String attributeName) {
      return attributeName.equalsIgnoreCase(strings[16]) ? Colors.WHITE.toSwt() : null;
   }

   @Override
   public String formatValue(TObject object, String key) {
      // Keys matching either pattern go through ValueFormatter; the key at index 27 goes through
      // DateFormats.format; every other key is shown as stored.
      if (!key.matches(strings[0]) && !key.matches(strings[41])) {
         return key.equalsIgnoreCase(strings[27]) ? DateFormats.format(object.get(key)) : object.get(key);
      } else {
         return ValueFormatter.format(object.get(key));
      }
   }

   @Override
   protected void createDetails(Composite parent, TObject row) {
      // A single-column area: a six-column info grid of date, time, range and label fields, then a
      // panel with a link that opens the row in EditDialog2.
      Composite item = this.createColumns(1);
      Composite info = Widgets.createPanel(item, 6);
      DateFormats.addDateField(this.owner.session, info, row.get(strings[37]));
      DateFormats.addTimeField(this.owner.session, info, row.get(strings[25]));
      DateFormats.addDateRange(this.owner.session, info, row.get(strings[28]), row.get(strings[19]));
      new LabelField(info, strings[40], row.get(strings[20]));
      new LabelField(info, strings[5], row.get(strings[30]));
      new LabelField(info, strings[36], row.get(strings[6]));
      LabelField ok = new LabelField(info, row.getTypeName(strings[17]), DateFormats.format(row.get(strings[17])));
      // Spans the last field across five of the grid's six columns so it fills the rest of its
      // row.
      Widgets.setSpan(ok.getControl(), 5);
      Composite panel = Widgets.createPanel(item, 1);
      LinkButton edit = new LinkButton(panel, strings[2]);
      // Event type 3 is SWT.MouseDown, so the dialog opens when the link is pressed.
      edit.addListener(3, (Listener & Serializable)((event) -> {
         this.openDetail(row, event);
      }));
   }

   @Override
   public void onSelect(TObject object) {
      String raw = object.get(strings[7]);
      // Blank values skip parsing, and unparsable ones are ignored, leaving the session range
      // unchanged.
      if (Widgets.isNotBlank(raw)) {
         try {
            LocalDateTime then = LocalDateTime.parse(object.get(strings[7]), AppBootstrap.logTimestampFormat);
            // The parsed moment is written in both fileDateFormat and shortDateFormat, and the
            // page is then marked changed.
            this.owner.session.setRange(then.format(AppBootstrap.fileDateFormat), then.format(AppBootstrap.shortDateFormat),
               strings[15]);
            this.setChanged(true);
         } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
         } catch (DateTimeParseException ignored) {
         }
      }
   }

   /**
    * New and delete actions do nothing on this page.
    */
   @Override
   public void onNew() {
   }

   @Override
   public void onDelete(TObject row) {
   }

   private void openDetail(TObject row, Event event) {
      new EditDialog2(this.owner.session, row).open();
   }

   private void onFilterThreeChanged(Event event) {
      // Each filter handler only refreshes, so accepts runs again against the new checkbox state.
      this.refresh();
   }

   private void onFilterTwoChanged(Event event) {
      this.refresh();
   }

   private void onFilterOneChanged(Event event) {
      this.refresh();
   }

   private void openProjectLoader(Event event) {
      new ProjectLoader(this.owner.session).open();
   }

   private void openTimeline(Event event) {
      try {
         new TimelineDialog(this.owner.session).open();
      } catch (ServiceException ignored) {
      }
   }

   private void addMapEntry(Map.Entry entry) {
      // Each tally entry becomes a summary row under DisplayHolder.parent.
      this.owner.addEntryRow(DisplayHolder.parent, entry);
   }

   private static DateTimeParseException wrapError(DateTimeParseException e) {
      return e;
   }

   static {
      // Holds at most 50 entries; the highest index read in this class is 46.
      String[] decoded = new String[50];
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      // The first chunk's length is fixed here; each later length is the character that follows
      // the previous chunk.
      int chunkLength = 22;
      int position = -1;
      int key = 36;
      boolean lastBlob = false;

      // length-prefixed chunks, each XOR-decoded with the blob key and a 7-step rolling key
      while(true) {
         ++position;
         // position starts at -1 and is advanced first, which steps past the length character
         // before each chunk.
         char[] chars = blob.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         do {
            int roll;
            switch(index % 7) {
            case 0:
               roll = 5;
               break;
            case 1:
               roll = 122;
               break;
            case 2:
               roll = 66;
               break;
            case 3:
               roll = 27;
               break;
            case 4:
               roll = 28;
               break;
            case 5:
               roll = 101;
               break;
            default:
               roll = 80;
            }

            // Each character is XORed with key XOR the roll for its offset mod 7, so the same
            // character changes differently at different offsets.
            chars[index] = (char)(chars[index] ^ (key ^ roll));
            ++index;
         } while(index < chars.length);

         decoded[count++] = (new String(chars)).intern();
         // When a blob runs out, the loop switches once to a second blob with its own first length
         // and key, and stops when that blob ends.
         if ((position += chunkLength) < blobLength) {
            chunkLength = blob.charAt(position);
         } else if (lastBlob) {
            break;
         } else {
            blob = "";
            blobLength = "".length();
            chunkLength = 15;
            position = -1;
            key = 113;
            lastBlob = true;
         }
      }

      strings = decoded;
   }
}
