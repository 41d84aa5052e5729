/*
 * Builds a tabbed dialog that shows values from three TObject records as label fields and range
 * editors; the records are loaded once in the constructor. createContent always adds a first tab
 * filled by buildTab. buildTab lays out a button bar and a three-column primary grid, then the
 * secondary panels from buildSummary and a detail table from buildSection. A chart tab is added
 * only when an option flag is set. Button handlers reload data through the inherited settings and
 * ask the owning MenuTreePanel to refresh, and labels and keys are looked up in the static strings
 * table filled when the class loads.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BaseDialog;
import shop.ButtonBar;
import shop.LabelField;
import shop.RangeEditor;
import shop.HashAlgorithm;
import shop.Widgets;
import shop.func.Formatter;
import shop.func.ValueFormatter;

import tobject.TObject;

public class SummaryTab extends BaseDialog {

	private final TObject primary;

	private final TObject secondary;

	private final MenuTreePanel context;

	private final TObject options;

	/**
	 * Loads primary, secondary and options once, each with the argument true. The widgets built
	 * later read these instances, while the button handlers call the same loaders with false.
	 */
	public SummaryTab(MenuTreePanel context) throws ServiceException {
		super(context.model);
		this.context = context;
		primary = settings.loadPrimary(true);
		secondary = settings.loadSecondary(true);
		options = settings.loadOptions(true);
	}

	private Composite buildTab(TabFolder folder) {
		final Composite composite = Widgets.grid(folder, 1);
		ButtonBar buttons = new ButtonBar(composite);

		try {
			// Reloads primary and secondary with false; a ServiceException is ignored here, so
			// context.refresh() runs whether or not reloading succeeded. The intersection cast
			// makes each lambda both a Listener and Serializable.
			Widgets.control(buttons.container).addListener(SWT.Selection, (Listener & Serializable) e -> {
				try {
					settings.loadPrimary(false);
					settings.loadSecondary(false);
				}
				catch (ServiceException ex) {
				}
				context.refresh();
			});

			Widgets.button(buttons.container, strings[48]).addListener(SWT.Selection,
					(Listener & Serializable) e -> {
						try {
							// Primary is reloaded and the context refreshed only when the
							// validation dialog, given the value under g[7], is confirmed; a
							// ServiceException is shown as an error message instead.
							if (new ValidateDialog(settings,
									primary.get(strings[7])).confirm()) {
								settings.loadPrimary(false);
								context.refresh();
							}
						}
						catch (ServiceException ex) {
							Widgets.showError(ex.getMessage());
						}
					});

			Widgets.button(buttons.container, strings[92]).addListener(SWT.Selection,
					(Listener & Serializable) e -> {
						try {
							new DetailsDialog(settings).open();
						}
						catch (ServiceException ex) {
							Widgets.showError(ex.getMessage());
						}
					});

			Widgets.button(buttons.container, strings[66]).addListener(SWT.Selection,
					(Listener & Serializable) e -> {
						new HistoryDialog(settings).open();
					});

			Widgets.button(buttons.container, strings[39]).addListener(SWT.Selection,
					(Listener & Serializable) e -> new ReportView(this).open());

			// The export button exists only when options has the key g[62].
			if (options.hasKey(strings[62])) {
				Widgets.button(buttons.container, strings[11]).addListener(SWT.Selection,
						(Listener & Serializable) e -> {
							try {
								new ExportDialog(settings).open();
								context.refresh();
							}
							catch (ServiceException ex) {
								Widgets.showError(ex.getMessage());
							}
						});
			}
		}
		catch (IllegalArgumentException ex) {
			throw wrapError(ex);
		}

		// Primary
		String[] g = strings;
		Composite body = Widgets.titledGrid(composite, g[50], 3);
		body.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The titled grid has three columns, each holding a two-column panel of label fields.
		Composite col1 = Widgets.panel(body, 2);
		Composite col2 = Widgets.panel(body, 2);
		Composite col3 = Widgets.panel(body, 2);

		new LabelField(col1, primary.getTypeName(g[42]), primary.get(g[46]));
		new LabelField(col1, g[53], Formatter.format(primary.get(g[76]), Formatter.MB));

		Double limit = primary.getDouble(g[91]);
		try {
			// The editor text joins the formatted g[23] value, g[51], the limit and g[93]. The
			// last flag is true only above 94.0, so a limit of 95.5 sets it and exactly 94.0 does
			// not. Step and precision are set before build() is called.
			RangeEditor editor = new RangeEditor(col1, g[36],
					limit, Formatter.format(primary.get(g[23]), Formatter.MB)
					+ g[51] + limit + g[93],
					limit > 94.0).setStep(2);
			editor.setPrecision(1);
			editor.build();

			new LabelField(col1, g[79], Formatter.format(primary.get(g[87]), Formatter.MB));

			if (primary.hasKey(g[32])) {
				new LabelField(col1, g[85], primary.getBool(g[22]));
				new LabelField(col1, g[80], primary.getBool(g[40]));
			}
		}
		catch (IllegalArgumentException ex) {
			throw wrapError(ex);
		}

		new LabelField(col2, primary.getTypeName(g[16]), primary.get(g[16])).autoSize();
		LabelField statusField = new LabelField(col2, primary
				.getTypeName(g[26]), ValueFormatter.format(primary.get(g[8]))).autoSize();
		try {
			// The status field is first created with the formatted g[8] value; when that value is
			// blank, its text is replaced by g[3] and shown in red.
			if (primary.isBlank(g[8])) {
				statusField.getControl().setForeground(Widgets.color(SWT.COLOR_RED));
				statusField.getControl().setText(g[3]);
			}
		}
		catch (IllegalArgumentException ex) {
			throw wrapError(ex);
		}

		try {
			new LabelField(col2, primary.getTypeName(g[83]), primary.get(g[44]) + g[6]);
			new LabelField(col2, g[55], options.get(g[52]));
			new LabelField(col2, g[14], options.get(g[97]));
			new LabelField(col2, primary.getTypeName(g[57]), primary.get(g[88]) + g[81]);

			new LabelField(col3, g[0], options.get(g[69]) + g[81]);

			// This field appears only when primary has the key g[10], though it displays the value
			// under g[84].
			if (primary.hasKey(g[10])) {
				new LabelField(col3, g[45], primary.get(g[84]));
			}
		}
		catch (IllegalArgumentException ex) {
			throw wrapError(ex);
		}
		new LabelField(col3, primary.getTypeName(g[96]), primary.get(g[86]));
		new LabelField(col3, primary.getTypeName(g[71]), primary.get(g[13]));
		new LabelField(col3, g[89], options.getBool(g[75]));
		new LabelField(col3, primary.getTypeName(g[43]), ValueFormatter.format(primary.get(g[59])));

		// Secondary
		buildSummary(composite);
		buildSection(composite);
		return composite;
	}

	private void buildSection(Composite composite) {
		String[] g = strings;
		Composite composite1 = Widgets.titledPanel(composite, g[41], 1);
		// A table with a single column name and the flags NO_HEADER and NO_DETAILS.
		new DetailTable2(this, composite1, new String[] { g[64] },
				EnumSet.of(HashAlgorithm.NO_HEADER, HashAlgorithm.NO_DETAILS));
	}

	private void buildSummary(Composite composite) {
		final Composite wrap = Widgets.fill(composite, 2);

		String[] g = strings;
		Composite section = Widgets.titledPanel(wrap, g[78], 2);
		new LabelField(section, secondary.getTypeName(g[28]), secondary.get(g[67]));
		new LabelField(section, g[65], Formatter.format(secondary.get(g[38]), Formatter.MB));
		new LabelField(section, g[9], Formatter.format(secondary.get(g[37]), Formatter.MB));
		new LabelField(section, g[54], Formatter.format(secondary.get(g[49]), Formatter.MB));
		new LabelField(section, secondary.getTypeName(g[24]), secondary.get(g[1]));

		Composite detail = Widgets.titledSection(wrap, g[33], 2);
		Double limit = secondary.getDouble(g[72]);
		// Follows the primary editor's text pattern with a second formatted value appended, but
		// its flag is always false here.
		RangeEditor editor = new RangeEditor(detail,
				g[5], limit, Formatter.format(secondary.get(g[68]), Formatter.MB)
				+ g[73] + limit + g[27]
				+ Formatter.format(secondary.get(g[29]), Formatter.MB), false).setStep(2);
		editor.setPrecision(1);
		editor.build();
		new LabelField(detail, g[18], Formatter.format(secondary.get(g[94]), Formatter.MB));
		new LabelField(detail, secondary.getTypeName(g[15]), secondary.getBool(g[77]));
		new LabelField(detail, secondary.getTypeName(g[21]), secondary.get(g[60]));
		new LabelField(detail, g[25], secondary.get(g[74])).setToolTip(g[35]);
	}

	@Override
	public void createContent(Composite composite) {
		TabFolder folder = new TabFolder(composite, SWT.NONE);

		TabItem tabItem1 = new TabItem(folder, SWT.NONE);
		String[] g = strings;
		tabItem1.setText(g[12]);
		tabItem1.setControl(buildTab(folder));

		// Whether the chart tab appears is read from settings.getOptions() when the content is
		// created, not from the options field.
		if (settings.getOptions().getBool(g[17])) {
			TabItem tabItem2 = new TabItem(folder, SWT.NONE);
			tabItem2.setText(g[34]);
			LineChartPanel panel = new LineChartPanel(settings.getModel());
			tabItem2.setControl(panel.createPanel(folder));
		}
	}

	private static final String[] strings;
	static {
		// Decodes the string table: two encoded blocks of length-prefixed chunks,
		// each XOR-ed with its own key and a 7-step mask.
		String[] decoded = new String[98];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = '\u0017';
		int pos = -1;
		int key = 49;
		boolean secondBlock = false;
		while (true) {
			// Incrementing pos steps past the length character, so each chunk starts right after
			// it; starting at -1 makes the first chunk begin at 0.
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 84;
						break;
					case 1:
						mask = 27;
						break;
					case 2:
						mask = 59;
						break;
					case 3:
						mask = 34;
						break;
					case 4:
						mask = 10;
						break;
					case 5:
						mask = 58;
						break;
					default:
						mask = 124;
						break;
				}
				// Each char is XOR-ed with key ^ mask, where the mask is chosen by the char's
				// index mod 7; for example, index 8 uses the same mask as index 1.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Results are interned and stored in order, with count advancing through the 98 slots
			// across both blocks.
			decoded[count++] = new String(chars).intern();
			// After a chunk, the char at pos gives the next chunk's length. When pos reaches the
			// end of the block, the first block hands over to the second, with key 62 and a first
			// length of 13, and the second block ends the loop.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\r';
			pos = -1;
			key = 62;
			secondBlock = true;
		}
		strings = decoded;
	}

	/**
	 * Returns its argument unchanged, so each throw wrapError(ex) rethrows the original
	 * IllegalArgumentException.
	 */
	private static IllegalArgumentException wrapError(IllegalArgumentException e) {
		return e;
	}

}
