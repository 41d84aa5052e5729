/*
 * Shows a text as a single SWT Link anchor so that the whole text acts as a button; callers attach
 * handlers through addListener and place it through getControl.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

/**
 * Текст-ссылка, на который нажимают как на кнопку.
 */
public class LinkButton {

	private final Link link;

	public LinkButton(Composite parent, String text) {
		link = new Link(parent, SWT.NONE);
		// Wrapping the text in an anchor makes all of it the link; a null text shows an empty
		// link.
		link.setText("<a>" + (text == null ? "" : text) + "</a>");
	}

	/** Ссылка с подсказкой (например, адресом, который она открывает). */
	public LinkButton(Composite parent, String text, String toolTip) {
		this(parent, text);
		link.setToolTipText(toolTip);
	}

	/** SWT.Selection - нажатие на ссылку; годятся и события мыши. */
	public void addListener(int eventType, Listener listener) {
		link.addListener(eventType, listener);
	}

	public Control getControl() {
		return link;
	}
}
