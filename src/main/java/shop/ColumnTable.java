/*
 * Shows one radio button per format name in a horizontal row and keeps exportType equal to the
 * name of the selected button, starting with the first.
 */
package shop;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * Выбор формата выгрузки: по переключателю на каждое имя формата; выбранное имя - в exportType.
 */
public class ColumnTable {

	/** Имя выбранного формата (первое, пока не выбрано другое). */
	public String exportType = "";

	public ColumnTable(Composite parent, ArrayList<String> formats) {
		final Composite row = new Composite(parent, SWT.NONE);
		row.setLayout(new RowLayout(SWT.HORIZONTAL));
		row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (int i = 0; i < formats.size(); i++) {
			final String format = formats.get(i);
			final Button radio = new Button(row, SWT.RADIO);
			radio.setText(format);
			// Radio buttons also send Selection to the button being deselected, so only the newly
			// selected one writes exportType.
			radio.addListener(SWT.Selection, (Listener & Serializable) event -> {
				if (radio.getSelection()) {
					exportType = format;
				}
			});
			// Set directly because setSelection sends no Selection event; with an empty list
			// exportType stays empty.
			if (i == 0) {
				radio.setSelection(true);
				exportType = format;
			}
		}
	}
}
