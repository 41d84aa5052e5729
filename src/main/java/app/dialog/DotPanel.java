/*
 * Shows a single label of dots in a one-column composite; each appendDot call adds one dot, so the
 * count wraps from twenty-six back to one.
 */
package app.dialog;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import shop.Colors;
import shop.LabelField2;
import shop.Widgets;

class DotPanel {
    private final Composite container;
    private final LabelField2 indicator;

    public DotPanel ( Composite parent ) {
        this.container = Widgets.createComposite(parent, 1);
        this.container.setLayout(new GridLayout(1, false));
        this.container.setLayoutData(new GridData(16777216, -1, true, false));
        this.indicator = new LabelField2(this.container, ".");
        this.indicator.setColor(Colors.BLUE_LIGHT.getColor());
    }

    void appendDot () {
        String string = this.indicator.getText();
        // Text starting at "." grows one per call to 26 characters, then is cleared here so the
        // append below restarts it at one dot.
        if (string.length() > 25) {
            this.indicator.setText("");
        }
        this.indicator.setText(this.indicator.getText() + ".");
        // Relayout so the label is resized to fit its longer text.
        this.container.layout(true);
    }
}
