/*
 * Charts the stored day-end values of one server as stacked columns, with one series per TYPE.
 * Rows are read from the settings store from the start of the first chosen day to the end of the
 * last, summed into a per-type map keyed by day start, and each map becomes a time series in
 * ascending type order.
 */
package unnamed;

import chart.apex.ApexColumn;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import shop.DateTimeField;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

/**
 * A view of the statistics tab (StatsTabPanel): the day-end counts that the collector stores for
 * the server, one stacked column per day and one series per type, over a chosen period.
 */
public class OrderTab extends PeriodChartPanel
{
	final TObject settings;

	public OrderTab(TObject settings)
	{
		super(30);
		this.settings = settings;
	}

	@Override
	void buildChart(Composite parent, DateTimeField from, DateTimeField to)
	{
		ApexColumn chart = new ApexColumn(parent);
		LocalDateTime first = from.getSelectedDateStart();
		LocalDateTime last = to.getSelectedDateTimeEnd();
		TResult rows = AppBootstrap.settings.listDayEnds(settings.getInt(Session2.ID), MyShop.formatDateTime(first),
						MyShop.formatDateTime(last));
		// one map of the days per type, in the order of the types
		TreeMap<Integer, LinkedHashMap<Long, Double>> byType = new TreeMap<>();
		for(TObject row : rows)
		{
			// Each new type gets its own map of every day in the period, taken from the chart, so
			// all series cover the same days.
			LinkedHashMap<Long, Double> days = byType.computeIfAbsent(row.getInt("TYPE"), type -> chart.getMapDates(first, last));
			// A row's time is cut to the start of its day, so rows at 08:00 and 20:00 of the same
			// day add into one value.
			Long day = MyShop.toMillis(MyShop.toDateTime(row.getLong("MILLIS")).toLocalDate().atStartOfDay());
			// Rows whose day is not in the map are dropped rather than added.
			if(days.containsKey(day))
				days.put(day, days.get(day) + row.getDouble("VALUE"));
		}
		for(var type : byType.entrySet())
			chart.getJson().addTimeSeries("Type " + type.getKey(), type.getValue());
		chart.getJson().setStacked(true);
		chart.getJson().setTitle("Day-end counts", settings.get(Session2.NAME));
		chart.show();
	}
}
