/*
 * Builds an SWT summary panel inside the session's shared parent composite and reloads the rows it
 * lists. build() lays out a header row and a typed result section. refresh() narrows all settings
 * rows to those that match the session user's rows and belong to active users, then opens a result
 * table with them. The event count and statistics builders read the two TResult fields, which
 * refresh() clears first. Every label, key and message comes from a string table decoded once when
 * the class loads.
 */
package app.dialog;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;
import app.CacheStore;
import shop.CheckBoxField;
import shop.Colors;
import shop.EventColors;
import shop.LabelField2;
import shop.LinkButton;
import shop.StatRow;
import shop.Widgets;
import shop.func.Formatter;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

/**
 * Holds the widgets and result sets of one summary view; the other classes in this package receive
 * it as the owner of the sections and tasks they build.
 */
class SummaryPanel {
   private final Color backgroundColor = Colors.HEADERBG.getColor();
   private final Color textColor = Colors.BLUE_LIGHT.getColor();
   LabelField2 firstRow;
   LabelField2 secondRow;
   /**
    * Supplies the failed, missed and completed counts shown by buildEventCounts; refresh() resets
    * it.
    */
   TResult eventResults = new TResult();
   /**
    * Supplies the sums and the flag count shown by buildStatsRows; refresh() resets it.
    */
   TResult statResults = new TResult();
   CheckBoxField checkBox;
   LabelField2 headerLabel;
   StatRow firstStatRow;
   StatRow secondStatRow;

   /**
    * Field initializers run before the constructor body, so this reads the parent composite before
    * the constructor calls createLayout() on the same singleton.
    */
   final Composite container = SessionState.getInstance().parentComposite;
   private static final String[] strings;

   // Decodes the packed string table used by this panel.
   static {
      String[] decoded = new String[64];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // The first chunk's length is set here; after each chunk, the next length is read from the
      // character that follows it in the packed text.
      char chunkLength = '\u0017';
      int offset = -1;
      outer:
      while (true) {
         // Key for the first pass; the second pass, entered from the default branch below, uses a
         // different key.
         int key = 78;
         offset++;
         String chunk = packed.substring(offset, offset + chunkLength);
         int stage = -1;
         while (true) {
            int currentStage = stage;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            int end = charCount;
            char[] buffer = chars;
            int currentKey = key;
            int decoding;
            // A chunk of zero or one character skips the XOR loop and is stored unchanged.
            if (charCount <= 1) {
               decoding = 0;
            } else {
               decoding = 1;
            }
            while (true) {
               if (decoding != 0) {
                  if (end <= index) {
                     String value = new String(buffer).intern();
                     // currentStage is -1 during the first pass and 0 during the second; each
                     // branch stores the string and then moves on to the next chunk or ends its
                     // pass.
                     switch (currentStage) {
                        case 0:
                           decoded[count++] = value;
                           if ((offset += chunkLength) < packedLength) {
                              chunkLength = packed.charAt(offset);
                              break;
                           }
                           // The second pass ends here, and the filled array becomes the shared
                           // table that the index lookups below use.
                           strings = decoded;
                           break outer;
                        default:
                           decoded[count++] = value;
                           if ((offset += chunkLength) < packedLength) {
                              chunkLength = packed.charAt(offset);
                              continue outer;
                           }
                           // The first pass is finished, so the loop resets the input and offset
                           // and starts the second pass with its own first chunk length.
                           packed = "";
                           packedLength = "".length();
                           chunkLength = '4';
                           offset = -1;
                           break;
                     }
                     key = 116;
                     offset++;
                     chunk = packed.substring(offset, offset + chunkLength);
                     stage = 0;
                     break;
                  }
                  decoding = 0;
                  continue;
               }
               int xorKey = currentKey;
               char[] target = buffer;
               int position = index;
               while (true) {
                  char original = target[position];
                  int mask;
                  // The mask repeats every seven characters, so two characters seven positions
                  // apart in a chunk use the same mask.
                  switch (index % 7) {
                     case 0:
                        mask = 82;
                        break;
                     case 1:
                        mask = 4;
                        break;
                     case 2:
                        mask = 96;
                        break;
                     case 3:
                        mask = 27;
                        break;
                     case 4:
                        mask = 37;
                        break;
                     case 5:
                        mask = 2;
                        break;
                     default:
                        mask = 56;
                        break;
                  }
                  // Each character is XORed with the pass key combined with its position mask; the
                  // change is made in place in the chunk's char array.
                  target[position] = (char) (original ^ (xorKey ^ mask));
                  index++;
                  if (currentKey != 0) {
                     decoding = 1;
                     break;
                  }
                  xorKey = currentKey;
                  target = buffer;
                  position = currentKey;
               }
            }
         }
      }
   }

   public SummaryPanel() {
      SessionState.getInstance().createLayout();
   }

   /**
    * Builds a three-column row with a fixed height of 30 pixels. The row holds a title label
    * showing AppBootstrap.baseDir, then a nested seven-column composite with a value read from the
    * session user, a fixed label, and a link.
    */
   private void buildHeader(Composite parent) {
      GridLayout headerGrid = new GridLayout();
      headerGrid.marginHeight = 0;
      headerGrid.marginWidth = 0;
      headerGrid.numColumns = 3;
      Composite rowComposite = new Composite(parent, 0);
      GridData rowData = new GridData();
      rowData.heightHint = 30;
      // 4 is GridData.FILL, so the row stretches across the parent's width.
      rowData.horizontalAlignment = 4;
      rowComposite.setLayoutData(rowData);
      rowComposite.setLayout(headerGrid);
      rowComposite.setBackground(this.backgroundColor);
      Label appTitle = new Label(rowComposite, 0);
      appTitle.setText(AppBootstrap.baseDir);
      Widgets.setFontStyle(appTitle, 3);
      appTitle.setBackground(this.backgroundColor);
      // 768 is GridData.FILL_HORIZONTAL, so the title grabs the spare width and pushes the info
      // group to the right.
      appTitle.setLayoutData(new GridData(768));
      appTitle.setForeground(this.textColor);
      Composite infoContainer = new Composite(rowComposite, 0);
      infoContainer.setBackground(this.backgroundColor);
      infoContainer.setLayoutData(new GridData(1040));
      infoContainer.setLayout(Widgets.createGridLayout(7, 2, 5, 2, 0, false));
      Label userLabel = new Label(infoContainer, 0);
      Widgets.setFontStyle(userLabel, 3);
      TObject user = SessionState.getInstance().getUser();
      userLabel.setText(user.get(strings[21]));
      userLabel.setBackground(this.backgroundColor);
      userLabel.setForeground(this.textColor);
      Label infoLabel = new Label(infoContainer, 0);
      Widgets.setFontStyle(infoLabel, 3);
      infoLabel.setText(strings[2]);
      infoLabel.setBackground(this.backgroundColor);
      infoLabel.setForeground(this.textColor);
      Link actionLink = new Link(infoContainer, 0);
      actionLink.setText(strings[35]);
      // 21 is SWT.CURSOR_HAND; a new Cursor is created each time the header is built.
      actionLink.setCursor(new Cursor(Display.getCurrent(), 21));
      // 3 is SWT.MouseDown, so the handler runs on a mouse press on the link.
      actionLink.addListener(3, (Listener & Serializable) event -> this.onLinkClicked());
      Widgets.setFontStyle(actionLink, 3);
      actionLink.setBackground(this.backgroundColor);
      actionLink.setForeground(this.textColor);
   }

   /**
    * The header must be built first, because both parts are added to the same container in this
    * order.
    */
   void build() {
      this.buildHeader(this.container);
      this.buildTypeSection(this.container);
   }

   private void onLinkClicked() {
      try {
         // The logout page opens only if the user accepts the confirmation; declining returns
         // without any change.
         if (Widgets.confirm(strings[59], strings[53])) {
            new LogoutPage().show();
         }
         return;
      } catch (IllegalArgumentException e) {
         // wrap returns the same exception, so it is rethrown unchanged.
         throw wrap(e);
      }
   }

   // Builds the failed, missed and completed event counts section.
   final void buildEventCounts(Composite parent) {
      // Builds three button and label pairs in a two-column grid, centred in both directions
      // (16777216 is SWT.CENTER).
      Composite countContainer = Widgets.createComposite(parent, 2);
      countContainer.setLayoutData(new GridData(16777216, 16777216, true, true));
      LinkButton failedButton = new LinkButton(countContainer, strings[44]);
      // 13 is SWT.Selection. Each of the three buttons opens an ExecutorTask with exactly one of
      // its three flags set: the first flag here, the second for missed and the third for
      // completed.
      failedButton.addListener(13, (Listener & Serializable) event -> new ExecutorTask(this, true, false, false).open());
      LabelField2 failedField = new LabelField2(countContainer, "");
      failedField.getLabel().setData(strings[55], Boolean.TRUE);
      Label failedLabel = failedField.getLabel();
      String failedText = EventColors.EVENT_FAILED.text();
      // Counts eventResults rows matching this key and value, so the figure reflects the data as
      // of the last fill after refresh() reset it.
      Long failedCount = this.eventResults.count(strings[48], strings[37]);
      failedLabel.setText(strings[4] + failedText + strings[26] + failedCount + strings[10]);
      LinkButton missedButton = new LinkButton(countContainer, strings[57]);
      missedButton.addListener(13, (Listener & Serializable) event -> new ExecutorTask(this, false, true, false).open());
      LabelField2 missedField = new LabelField2(countContainer, "");
      missedField.getLabel().setData(strings[30], Boolean.TRUE);
      Label missedLabel = missedField.getLabel();
      String missedText = EventColors.EVENT_MISSED.text();
      // Missed and completed share the same data key and text parts and differ only in the value
      // counted and their colour text.
      Long missedCount = this.eventResults.count(strings[8], strings[17]);
      missedLabel.setText(strings[38] + missedText + strings[62] + missedCount + strings[14]);
      LinkButton completedButton = new LinkButton(countContainer, strings[27]);
      completedButton.addListener(13, (Listener & Serializable) event -> new ExecutorTask(this, false, false, true).open());
      LabelField2 completedField = new LabelField2(countContainer, "");
      completedField.getLabel().setData(strings[30], Boolean.TRUE);
      Label completedLabel = completedField.getLabel();
      String completedText = EventColors.EVENT_COMPLETED.text();
      Long completedCount = this.eventResults.count(strings[8], strings[6]);
      completedLabel.setText(strings[38] + completedText + strings[62] + completedCount + strings[14]);
      Widgets.alignColumns(countContainer, 2);
   }

   /**
    * Adds three label and value rows, aligned left (16384 is SWT.LEFT): a number-formatted sum, a
    * long sum formatted as megabytes, and the count of rows whose boolean flag is true.
    */
   final void buildStatsRows(Composite parent) {
      Composite statsContainer = Widgets.createComposite(parent, 2);
      statsContainer.setLayoutData(new GridData(16384, 16777216, true, true));
      StatRow.addRow(statsContainer, strings[41], AppBootstrap.numberFormat.format(this.statResults.sum(strings[24])));
      StatRow.addRow(statsContainer, strings[29], Formatter.format(this.statResults.sumLong(strings[12]), Formatter.MB));
      StatRow.addRow(
         statsContainer,
         strings[20],
         String.valueOf(this.statResults.stream().filter(row -> row.getBool(strings[33])).count())
      );
   }

   /**
    * Lays out two StatRows in a two-column grid and passes 13 column headers to a new
    * ResultSection. The section is not stored here, so this panel keeps no reference to it.
    */
   private void buildTypeSection(Composite parent) {
      Composite wrapper = Widgets.createPanel(parent, 1);
      Composite grid = Widgets.createComposite(wrapper, 2);
      grid.setLayout(Widgets.createGridLayout(2, 2, 2, 2, 2, true));
      this.firstStatRow = new StatRow(grid, strings[32], 1);
      this.secondStatRow = new StatRow(grid, strings[1], 1);
      String[] headers = new String[13];
      headers[0] = strings[39];
      headers[1] = strings[15];
      headers[2] = strings[51];
      headers[3] = strings[9];
      headers[4] = strings[22];
      headers[5] = strings[25];
      headers[6] = strings[0];
      headers[7] = strings[42];
      // Only header 8 is translated at run time; it is framed by two fixed text parts.
      String translated = SessionState.translate(strings[49]);
      headers[8] = strings[58] + translated + strings[54];
      headers[9] = strings[45];
      headers[10] = strings[28];
      headers[11] = strings[13];
      headers[12] = strings[7];
      new ResultSection(this, wrapper, headers);
   }

   /**
    * Returns true only when AppBootstrap.primaryResults has a non-empty entry for the id and that
    * entry's flag is set. A null id is searched as the text "null".
    */
   private boolean isActive(Integer userId) {
      TObject entry = AppBootstrap.primaryResults.searchObj(strings[18], String.valueOf(userId));
      try {
         if (entry.isEmpty()) {
            return false;
         }
         if (!entry.getBool(strings[19])) {
            return false;
         }
      } catch (IllegalArgumentException e) {
         throw wrap(e);
      }
      return true;
   }

   /**
    * Clearing both result sets first means the counts and sums built later start from an empty
    * state.
    */
   final void refresh() {
      this.statResults.reset();
      this.eventResults.reset();
      CacheStore settings = AppBootstrap.settings;
      TObject user = SessionState.getInstance().getUser();
      TResult userRows = settings.findByUser(user.getInt(strings[18]));
      // Maps each of the user's rows, by id, to a list parsed from one of its fields. Insertion
      // order is kept, and a repeated id keeps its first position but takes the last row's list.
      LinkedHashMap valuesById = new LinkedHashMap<>();
      userRows.forEach(row -> valuesById.put(row.getInt(strings[43]), MyShop.toList(row.get(strings[34]))));
      TResult allRows = AppBootstrap.settings.findAll();
      // The predicate is true for rows whose value has no match among the user's own rows.
      allRows.removeRows(row -> {
         try {
            return !userRows.contains(strings[60], row.get(strings[56]));
         } catch (IllegalArgumentException e) {
            throw wrap(e);
         }
      });
      // Runs after the user filter, so isActive is called only for rows that are still left.
      allRows.removeRows(row -> {
         try {
            return !this.isActive(row.getInt(strings[18]));
         } catch (IllegalArgumentException e) {
            throw wrap(e);
         }
      });
      // Builds and opens the result table for the remaining rows
      new ResultTable(this, strings[3], "", allRows, valuesById).show();
   }

   /**
    * Returns its argument unchanged; the callers throw the result so the same exception
    * propagates.
    */
   private static IllegalArgumentException wrap(IllegalArgumentException e) {
      return e;
   }
}
