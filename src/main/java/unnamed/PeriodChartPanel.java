/*
 * Builds a row of From and To date fields and a button above a chart area. It draws the chart once
 * for the starting period and draws it anew on each button press; subclasses only supply
 * buildChart.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.DateTimeField;
import shop.Widgets;

/**
 * A chart view of the statistics tab (StatsTabPanel) over a chosen period (CapacityChartPanel,
 * OrderTab): the From and To fields, and the button that draws the chart of the period anew.
 */
abstract class PeriodChartPanel
{
	/** The days before today that the period starts with. */
	private final int days;

	PeriodChartPanel(int days)
	{
		this.days = days;
	}

	public Composite createPanel(Composite parent)
	{
		Composite panel = Widgets.createPanel(parent, 1);
		Composite filters = Widgets.createRow(panel, 5);
		filters.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		// With days set to 30, From starts 30 days before today and To starts today.
		DateTimeField from = new DateTimeField(filters, "From", LocalDate.now().minusDays(days));
		DateTimeField to = new DateTimeField(filters, "To", LocalDate.now());
		Composite chartHost = Widgets.createPanel(panel, 1);
		chartHost.setLayoutData(new GridData(GridData.FILL_BOTH));
		Widgets.createButton(filters).addListener(SWT.Selection, (Listener & Serializable) e -> {
			// The old chart controls are removed before the new ones are built, and layout(true)
			// then places the new children.
			Widgets.clear(chartHost);
			buildChart(chartHost, from, to);
			chartHost.layout(true);
		});
		// The first chart is drawn without a click.
		buildChart(chartHost, from, to);
		return panel;
	}

	/** Draws the chart of the period into the parent. */
	abstract void buildChart(Composite parent, DateTimeField from, DateTimeField to);
}
