/*
 * Edits an existing library. The constructor keeps a clone of the library row and uses its name as
 * the title. createContents shows the name and type read-only and fills three checkboxes and the
 * AUTOLABEL combo from the row. writeTo copies the name and the present fields into a record, and
 * apply sends a fresh record through DetailView.updateLibrary and shows the answer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;

import app.Answer;
import shop.CheckBoxField;
import shop.ComboField;
import shop.LabelField;
import shop.Widgets;
import tobject.TObject;

/**
 * изменение библиотеки: её имя и тип не меняются, меняются признаки совместного использования,
 * сброса дисков, перемаркировки и автоматической метки
 */
class FormFieldsEditor extends FormFieldsBase {

	private static final long serialVersionUID = 1L;

	/**
	 * изменяемая библиотека
	 */
	private final TObject library;

	FormFieldsEditor(Session2 s, TObject library) throws ServiceException {
		super(s);
		this.library = library.clone();
		setTitle(library.get("LIBRARY_NAME"));
		setDescription("Change the library.");
	}

	@Override
	public void createContents(Composite parent) {
		Composite content = Widgets.createGrid(parent, 2);
		new LabelField(content, library.getTypeName("LIBRARY_NAME"), library.get("LIBRARY_NAME")).emphasize();
		new LabelField(content, library.getTypeName("LIBRARY_TYPE"), library.get("LIBRARY_TYPE"));
		// The editors go into fields of FormFieldsBase (activeBox, enabledBox, flagBox,
		// unitCombo), which writeTo reads back.
		activeBox = new CheckBoxField(content, library.getTypeName("SHARED"), Boolean.valueOf(library.getBool("SHARED")));
		enabledBox = new CheckBoxField(content, library.getTypeName("RESETDRIVES"), Boolean.valueOf(library.getBool("RESETDRIVES")));
		flagBox = new CheckBoxField(content, library.getTypeName("RELABELSCRATCH"), Boolean.valueOf(library.getBool("RELABELSCRATCH")));
		// Offers NO, YES and OVERWRITE and starts at the library's current AUTOLABEL value.
		unitCombo = new ComboField(content, library.getTypeName("AUTOLABEL"),
				new ArrayList<String>(Arrays.asList("NO", "YES", "OVERWRITE")), library.get("AUTOLABEL"));
	}

	/**
	 * в запись попадают имя библиотеки и значения показанных полей
	 */
	@Override
	public boolean writeTo(TObject data) {
		data.put("LIBRARY_NAME", library.get("LIBRARY_NAME"));
		// Each value is written only when exists accepts its field; checkbox values are formatted
		// with Answer.YES_NO.
		if (exists(activeBox))
			data.put("SHARED", activeBox.formatValue(Answer.YES_NO));
		if (exists(enabledBox))
			data.put("RESETDRIVES", enabledBox.formatValue(Answer.YES_NO));
		if (exists(flagBox))
			data.put("RELABELSCRATCH", flagBox.formatValue(Answer.YES_NO));
		if (exists(unitCombo))
			data.put("AUTOLABEL", unitCombo.getValue());
		return true;
	}

	@Override
	protected boolean apply() throws ServiceException {
		TObject changes = new TObject();
		writeTo(changes);
		showMessage(DetailView.updateLibrary(changes));
		// apply always returns true; whether the change took effect is shown only through the
		// message.
		return true;
	}
}
