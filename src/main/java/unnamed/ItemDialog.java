package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

import shop.BaseDialog2;
import shop.ButtonBar;
import shop.Counter;
import shop.LabelField;
import shop.Widgets;
import tobject.TObject;

class ItemDialog extends BaseDialog2 {
  final TObject settings;

  Composite contentGroup;
  ToolItem addButton;
  ToolItem editButton;
  ToolItem deleteButton;

  final ViewState host;

  ItemDialog(final ViewState host, final TObject settings) {
    super(StringCodec.decode("uUP#FS j\"SC:`   `]]Aq"
        .toCharArray()) + settings.get(StringCodec.decode("-\u000e#t1}\u0017-uQ5\u007f>#w".toCharArray())),
        800,
        240);
    this.host = host;
    this.settings = settings;
  }

  private void refresh(final Composite dialog) {
    if (contentGroup == null) {
      contentGroup =
          Widgets.createGroup(dialog, StringCodec.decode("\u001d\t,|\"uUP#Fq".toCharArray()), 2);
    } else {
      Widgets.clear(contentGroup);
    }
    try {
      final TObject c = host.service.findCounter(settings
          .get(StringCodec.decode("-\u000e#t1}\u0017-uQ5\u007f>#w".toCharArray())));

      if (!c.isEmpty()) {
        new LabelField(contentGroup,
            c.getTypeName(StringCodec.decode("6\u001d<|?\u0007t?~1%".toCharArray())),
            c.get(StringCodec.decode("\u000eK<@\u0019".toCharArray())));
        new LabelField(contentGroup,
            c.getTypeName(StringCodec.decode("\u00164<u5\u000e?Wsu \u0014".toCharArray())),
            c.get(StringCodec.decode("\u00164;D(".toCharArray())));
        new LabelField(
            contentGroup, c.getTypeName(StringCodec.decode("\u001b7<v1".toCharArray())),
            c.get(StringCodec.decode("\u0007K.".toCharArray())));
        new LabelField(
            contentGroup, c.getTypeName(StringCodec.decode("%$&w ".toCharArray())),
            c.get(StringCodec.decode("\u000eAwv2\rd".toCharArray())));
        new LabelField(
            contentGroup, c.getTypeName(StringCodec.decode("1k\"Wsu \u0007$".toCharArray())),
            c.get(StringCodec.decode("!M8F\u0003~)\u007ff9".toCharArray())));

      }

      contentGroup.layout(true);

      addButton.setEnabled(c.isEmpty());
      editButton.setEnabled(!c.isEmpty());
      deleteButton.setEnabled(!c.isEmpty());

    } catch (ServiceException sx) {
      // nothing is shown when the counter cannot be read
    }

  }

  @Override
  protected Control createDialogArea(final Composite parent1) {

    final Composite parent = Widgets.createComposite(parent1, 1);

    final ButtonBar bar = new ButtonBar(parent);

    addButton = Widgets.addToolItem(bar.toolBar, StringCodec.decode("e(;t-3".toCharArray()));
    addButton.addListener(SWT.Selection, (Listener & Serializable) e -> onAdd(parent1, e));

    editButton = Widgets.addToolItem(bar.toolBar,
        StringCodec.decode("DE\u007fG4@\u7365\u60971\u675a\u5645\uf1e7".toCharArray()));
    editButton.addListener(SWT.Selection, (Listener & Serializable) e -> onEdit(parent1, e));

    deleteButton = Widgets.addToolItem(bar.toolBar, StringCodec.decode("%?v'9$".toCharArray()));
    deleteButton.addListener(SWT.Selection, (Listener & Serializable) e -> onDelete(parent1, e));

    refresh(parent);

    return parent;
  }

  private void onAdd(final Composite dialog, final Event e) {
    new ExportQuery(host.service,
        settings.get(StringCodec.decode(".\u0000\u0015,u\u001d0\u0019= ".toCharArray()))).open();

    refresh(dialog);
  }

  private void onEdit(final Composite dialog, final Event e) {
    try {
      final TObject counter = host.service.findCounter(settings
          .get(StringCodec.decode("-\u000e#t1}\u0017-uQ5\u007f>#w".toCharArray())));
      new ApplyCommand(host.service, counter).open();

      refresh(dialog);
    } catch (final ServiceException sx) {

    }
  }

  private void onDelete(final Composite dialog, final Event e) {
    if (Widgets.confirm(StringCodec.decode("\"gsiuqc".toCharArray()))) {
      try {
        Counter.check(host.service.deleteCounter(settings
            .get(StringCodec.decode("-\u000e#t1}\u0017-uQ5\u007f>#w".toCharArray()))));

        refresh(dialog);

      } catch (final ServiceException sx) {

      }
    }
  }

}
