/*
 * A donut chart; unlike the line and column charts, it has no constructor that takes a height or a
 * title.
 */
package chart.apex;

import org.eclipse.swt.widgets.Composite;

/** Donut chart: one slice per addItem(label, value, colour). */
public class ApexDonut extends ApexChart
{
	public ApexDonut(Composite parent)
	{
		super(parent, ChartJson.DONUT);
	}
}
