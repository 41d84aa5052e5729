/*
 * Draws two capacity lines for one server over the period chosen in the date fields. buildChart
 * turns the start of the from day and the end of the to day into milliseconds. It then asks series
 * for text types 12 and 13, which reads the stored rows and converts each TEXT1 from bytes to
 * gigabytes.
 */
package unnamed;

import chart.apex.ApexLine;

import java.util.LinkedHashMap;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import shop.DateTimeField;
import shop.func.MyShop;

import tobject.TObject;

/**
 * A view of the statistics tab (StatsTabPanel): the two capacities that the collector stores for
 * the server each hour (texts of types 12 and 13, in bytes), as lines over a chosen period.
 */
public class CapacityChartPanel extends PeriodChartPanel
{
	private final Integer serverId;

	public CapacityChartPanel(Integer serverId)
	{
		super(90);
		this.serverId = serverId;
	}

	@Override
	void buildChart(Composite parent, DateTimeField from, DateTimeField to)
	{
		ApexLine chart = new ApexLine(parent);
		Long first = MyShop.toMillis(from.getSelectedDateStart());
		Long last = MyShop.toMillis(to.getSelectedDateTimeEnd());
		chart.getJson().addTimeSeries("Physical capacity (GB)", series(12, first, last));
		chart.getJson().addTimeSeries("Pool capacity (GB)", series(13, first, last));
		chart.getJson().setTitle("Capacity", "");
		chart.getJson().setTitleY("GB");
		chart.show();
	}

	// the values of the type in gigabytes, by moment
	private LinkedHashMap<Long, Double> series(int type, Long from, Long to)
	{
		LinkedHashMap<Long, Double> points = new LinkedHashMap<>();
		for(TObject row : AppBootstrap.settings.findTexts(serverId, type, from, to))
			try
			{
				// Bytes are divided by 1024³ and rounded to one decimal, so 5368709120 gives 5.0.
				// A TEXT1 that is not a number is skipped, and points keep the order of the rows.
				points.put(row.getLong("MILLIS"), MyShop.round(Double.parseDouble(row.get("TEXT1")) / Math.pow(1024, 3), 1));
			}catch(NumberFormatException e)
			{
			}
		return points;
	}
}
