/*
 * Takes its settings in the constructor and setters and creates widgets only in build. build adds
 * an optional caption in the parent's grid, then a borderless area with an SWT ProgressBar over
 * 0..100 and a label showing the percentage. The bar is quantized by step, while the text shows
 * the exact value rounded to precision; warning puts the bar into its error state and colors the
 * label red.
 */
package shop;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Полоса заполнения: необязательная подпись, полоса с процентом и текст (например, "занято из всего").
 * Строится методом build() после настройки.
 */
public class RangeEditor {

	/** Текст справа от полосы. */
	public static final int MODE_BESIDE = 0;
	/** Текст под полосой. */
	public static final int MODE_BELOW = 1;

	private final Composite parent;
	private final String caption;
	private final double percent;
	private final String text;
	private final boolean warning;
	private int step = 1;
	private int precision = 0;
	private int mode = MODE_BESIDE;

	/**
	 * @param percent заполнение в процентах (null или не число - 0)
	 * @param warning показать полосу в состоянии ошибки (порог превышен)
	 */
	public RangeEditor(Composite parent, String caption, Double percent, String text, boolean warning) {
		this.parent = parent;
		this.caption = caption == null ? "" : caption;
		// NaN and infinities are replaced by 0, so the later BigDecimal conversion cannot fail.
		this.percent = percent == null || percent.isNaN() || percent.isInfinite() ? 0d : percent;
		this.text = text == null ? "" : text;
		this.warning = warning;
	}

	/** Полоса заполняется шагами по step процентов. */
	public RangeEditor setStep(int step) {
		this.step = Math.max(1, step);
		return this;
	}

	/** Знаков после запятой в проценте. */
	public void setPrecision(int precision) {
		this.precision = Math.max(0, precision);
	}

	/** Где стоит текст: MODE_BESIDE или MODE_BELOW. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void build() {
		if (!caption.isEmpty()) {
			Widgets.createLabel(parent, Widgets.formatLabel(caption));
		}
		final Composite area = new Composite(parent, SWT.NONE);
		// One column stacks the label under the bar; two columns put it beside the bar.
		final GridLayout layout = new GridLayout(mode == MODE_BELOW ? 1 : 2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		area.setLayout(layout);
		area.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final ProgressBar bar = new ProgressBar(area, SWT.HORIZONTAL | SWT.SMOOTH);
		bar.setMinimum(0);
		bar.setMaximum(100);
		// Rounds down to a multiple of step and clamps to 0..100: with step 5, 47.6 fills 45; 130
		// fills 100 and -3 fills 0.
		final int filled = (int) Math.min(100, Math.max(0, Math.floor(percent / step) * step));
		bar.setSelection(filled);
		if (warning) {
			bar.setState(SWT.ERROR);
		}
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// The text keeps the unclamped value, rounded half-up: 47.6 shows 48 % at precision 0 and
		// 47.6 % at precision 1.
		final String shown = BigDecimal.valueOf(percent).setScale(precision, RoundingMode.HALF_UP).toPlainString() + " %";
		bar.setToolTipText(shown);
		final Label info = Widgets.createLabel(area, text.isEmpty() ? shown : text + " (" + shown + ")");
		info.setLayoutData(new GridData(mode == MODE_BELOW ? SWT.CENTER : SWT.BEGINNING, SWT.CENTER, false, false));
		if (warning) {
			info.setForeground(info.getDisplay().getSystemColor(SWT.COLOR_RED));
		}
		// Each call to build adds a new set of widgets.
		parent.layout(true);
	}
}
