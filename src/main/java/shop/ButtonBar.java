/*
 * Builds a horizontal row container that fills its grid cell's width, centres its children
 * vertically and has no side margins, with a flat toolbar placed first.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Строка кнопок: контейнер, в который добавляют кнопки, и панель инструментов в его начале.
 */
public class ButtonBar {

	public final Composite container;
	public final ToolBar toolBar;

	public ButtonBar(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.center = true;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Created before callers add buttons, so the toolbar always sits at the start of the row.
		toolBar = new ToolBar(container, SWT.FLAT | SWT.RIGHT);
	}
}
