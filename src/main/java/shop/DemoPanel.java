/*
 * Fills the given parent with a one-column fill composite holding a single wrapped, light-blue
 * label that tells demo users the page is not available.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Что видит демонстрационный пользователь на месте страницы, недоступной в демонстрации.
 */
public class DemoPanel
{
    public void createContent(Composite parent) {
        final Composite area = Widgets.createFillComposite(parent, 1);
        final Label label = new Label(area, SWT.WRAP);
        label.setText("This page is not available to demo users.");
        label.setForeground(Colors.BLUE_LIGHT.getColor());
    }
}
