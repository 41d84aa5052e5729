/*
 * A timeline chart, which ChartJson builds as a horizontal range bar chart.
 */
package chart.apex;

import org.eclipse.swt.widgets.Composite;

/** Timeline: bars from start to end, one row per name given to addItem(row, start, end, colour). */
public class ApexTimeline extends ApexChart
{
	public ApexTimeline(Composite parent)
	{
		super(parent, ChartJson.TIMELINE);
	}
}
