package app.dialog;

import java.io.Serializable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;

import shop.Colors;
import shop.CheckBoxField;
import shop.LabelField2;
import shop.ActionRunner;
import shop.BasePanel;
import shop.Widgets;
import shop.Counter;
import shop.DateFormats;
import shop.func.Formatter;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

import unnamed.ServiceException;
import unnamed.Session2;
import unnamed.DetailModel;
import unnamed.EditDialog2;
import unnamed.ViewDialog;

class ResultSection extends BasePanel {
   final SummaryPanel owner;
   private static final String[] STRINGS;

   // Decodes the packed string table.
   static {
      String[] decoded = new String[51];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = ' ';
      int offset = -1;
      outer:
      while (true) {
         int key = 15;
         offset++;
         String chunk = packed.substring(offset, offset + chunkLength);
         int mode = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            boolean checkDone = charCount > 1;
            while (true) {
               if (checkDone) {
                  if (charCount <= index) {
                     String value = new String(chars).intern();
                     switch (mode) {
                        case 0:
                           decoded[count++] = value;
                           if ((offset += chunkLength) < packedLength) {
                              chunkLength = packed.charAt(offset);
                              break;
                           }
                           STRINGS = decoded;
                           break outer;
                        default:
                           decoded[count++] = value;
                           if ((offset += chunkLength) < packedLength) {
                              chunkLength = packed.charAt(offset);
                              continue outer;
                           }
                           packed = "";
                           packedLength = "".length();
                           chunkLength = '\u0007';
                           offset = -1;
                           break;
                     }
                     key = 1;
                     offset++;
                     chunk = packed.substring(offset, offset + chunkLength);
                     mode = 0;
                     break;
                  }
                  checkDone = false;
                  continue;
               }
               int position = index;
               int charKey = key;
               while (true) {
                  int salt;
                  switch (index % 7) {
                     case 0:
                        salt = 124;
                        break;
                     case 1:
                        salt = 48;
                        break;
                     case 2:
                        salt = 16;
                        break;
                     case 3:
                        salt = 45;
                        break;
                     case 4:
                        salt = 9;
                        break;
                     case 5:
                        salt = 53;
                        break;
                     default:
                        salt = 37;
                        break;
                  }
                  chars[position] = (char) (chars[position] ^ (charKey ^ salt));
                  index++;
                  if (key != 0) {
                     checkDone = true;
                     break;
                  }
                  charKey = key;
                  position = key;
               }
            }
         }
      }
   }

   ResultSection(SummaryPanel owner, Composite parent, String[] columns) {
      this.owner = owner;
      super(parent, columns);
   }

   @Override
   protected void init() {
      String pendingKey = SessionState.getPendingKey();
      this.createToolbar();
      this.owner.headerLabel = (new LabelField2(this.parts.content, STRINGS[14], "")).create();

      try {
         this.owner.firstRow = (new LabelField2(this.parts.content, STRINGS[49], "")).create();
         this.owner.secondRow = (new LabelField2(this.parts.content, STRINGS[6], "")).create();
         Widgets.addToolItem(this.parts.toolbar, STRINGS[41]).addListener(13, (Listener & Serializable) this::openViewDialog);
         Widgets.addToolItem(this.parts.toolbar, STRINGS[11]).addListener(13, (Listener & Serializable) this::openEditDialog);
         Widgets.addToolItem(this.parts.toolbar, STRINGS[42]).addListener(13, (Listener & Serializable) this::openTransactionDialog);
         this.owner.checkBox = new CheckBoxField(this.parts.filters, STRINGS[36], false);
         this.owner.checkBox.addListener(13, (Listener & Serializable) this::onFilterToggled);
         Widgets.addToolItem(this.parts.toolbar, STRINGS[19]).addListener(13, (Listener & Serializable) this::openHistoryDialog);
         if (Counter.value() != 0) {
            SessionState.setPendingKey("");
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }
   }

   @Override
   protected TResult loadResult() {
      this.owner.refresh();
      this.owner.buildEventCounts(this.owner.firstStatRow.body);
      this.owner.buildStatsRows(this.owner.secondStatRow.body);
      return this.owner.eventResults;
   }

   @Override
   protected void updateSummary() {
      TResult result = this.getResult();
      this.owner.headerLabel.setValue((Object) new StringBuilder().insert(0, result.size()).append(STRINGS[40]).toString());
      String formatted = AppBootstrap.numberFormat.format(result.sumLong(STRINGS[17]));
      this.owner.firstRow.setValue((Object) new StringBuilder().insert(0, formatted).append(STRINGS[43]).toString());
      Double total = result.sum(STRINGS[28]);
      this.owner.secondRow.setValue((Object) new StringBuilder().insert(0, Formatter.format(total, Formatter.MB)).append(STRINGS[43]).toString());
      this.parts.content.layout(true);
   }

   @Override
   protected boolean accepts(TObject row) {
      try {
         if (this.owner.checkBox.isChecked() && !row.getBool(STRINGS[12])) {
            return false;
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }

      String[] columns = new String[]{STRINGS[2], STRINGS[20], STRINGS[1], STRINGS[45], STRINGS[48], STRINGS[34], STRINGS[16]};
      return this.matchesAny(row, columns);
   }

   @Override
   protected void startBackgroundLoad() {
      (new ActionRunner(this, STRINGS[23])).start();
   }

   @Override
   public String formatValue(TObject row, String column) {
      try {
         if (column.equalsIgnoreCase(STRINGS[50])) {
            return ValueFormatter.format(row.get(column));
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }

      try {
         if (column.equalsIgnoreCase(STRINGS[3])) {
            return row.get(column).toUpperCase();
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }

      try {
         if (column.equalsIgnoreCase(STRINGS[22])) {
            return row.get(column).toLowerCase();
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }

      try {
         if (column.equalsIgnoreCase(STRINGS[46])) {
            return Formatter.format(row.get(column), Formatter.MB);
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }

      try {
         if (column.equalsIgnoreCase(STRINGS[4])) {
            return row.getFormattedLong(column);
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }

      try {
         if (column.equalsIgnoreCase(STRINGS[18])) {
            return DateFormats.formatDate(row);
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }

      try {
         if (column.equalsIgnoreCase(STRINGS[21])) {
            return row.getBool(column) ? "" : "";
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }

      try {
         if (column.equalsIgnoreCase(STRINGS[30])) {
            return DateFormats.truncate(row, column, 96);
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }

      return row.get(column);
   }

   @Override
   protected Color getForeground(TObject row, String column) {
      try {
         if (column.equalsIgnoreCase(STRINGS[25]) && row.getBool(STRINGS[21])) {
            return Colors.RED.color();
         } else {
            return !column.equalsIgnoreCase(STRINGS[32]) ? null : (!row.get(STRINGS[13]).equals("") ? null : Colors.YELLOW2.color());
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }
   }

   @Override
   protected Font getFont(TObject row, String column) {
      try {
         if (!column.equalsIgnoreCase(STRINGS[30])) {
            return null;
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }

      try {
         if (!row.getBool(STRINGS[21])) {
            return null;
         } else {
            return this.boldFont;
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }
   }

   @Override
   public void onNew() {
   }

   @Override
   public void onSelect(TObject row) {
   }

   @Override
   public void onDelete(TObject row) {
   }

   @Override
   protected void createDetails(Composite parent, TObject row) {
      Composite area = this.getDetailArea();

      try {
         TObject selected = this.getSelected();
         DateFormats.showContent(new Session2(DateFormats.lookup(Integer.valueOf(selected.getInt(STRINGS[29])))), area, row.get(STRINGS[27]));
      } catch (ServiceException e) {
      }

      new LabelField2(area, STRINGS[44], row.get(STRINGS[33]));
   }

   private void openHistoryDialog(Event event) {
      (new HistoryDialog(this.owner)).open();
   }

   private void onFilterToggled(Event event) {
      this.refresh();
   }

   private void openTransactionDialog(Event event) {
      try {
         (new DetailModel(new Session2(DateFormats.lookup(Integer.valueOf(this.getSelected().getInt(STRINGS[29])))), this.getSelected().get(ResultTable.NODE_NAME), null, null, this.getSelected())).open();
      } catch (ServiceException e) {
      }
   }

   private void openEditDialog(Event event) {
      try {
         (new EditDialog2(new Session2(DateFormats.lookup(Integer.valueOf(this.getSelected().getInt(STRINGS[29])))), this.getSelected())).open();
      } catch (ServiceException e) {
      }
   }

   private void openViewDialog(Event event) {
      try {
         (new ViewDialog(new Session2(DateFormats.lookup(Integer.valueOf(this.getSelected().getInt(STRINGS[26])))), this.getSelected())).open();
      } catch (ServiceException e) {
      }
   }

   private static IllegalArgumentException rethrow(IllegalArgumentException e) {
      return e;
   }
}
