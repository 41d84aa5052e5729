/*
 * A line chart, made with the default height or with a height-or-title text, read as the base
 * reads it.
 */
package chart.apex;

import org.eclipse.swt.widgets.Composite;

/** Line chart over time: one line per addTimeSeries. */
public class ApexLine extends ApexChart
{
	public ApexLine(Composite parent)
	{
		super(parent, ChartJson.LINE);
	}

	public ApexLine(Composite parent, String heightOrTitle)
	{
		super(parent, ChartJson.LINE, heightOrTitle);
	}
}
