/*
 * A column chart, plus getMapDates, which builds a zeroed day-by-day map to sum values into before
 * they are passed to addTimeSeries.
 */
package chart.apex;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;

import org.eclipse.swt.widgets.Composite;

import shop.func.MyShop;

/** Column chart over time: one column series per addTimeSeries; setStacked(true) stacks them. */
public class ApexColumn extends ApexChart
{
	public ApexColumn(Composite parent)
	{
		super(parent, ChartJson.COLUMN);
	}

	public ApexColumn(Composite parent, String heightOrTitle)
	{
		super(parent, ChartJson.COLUMN, heightOrTitle);
	}

	/**
	 * One entry per day from the day of from to the day of to: key the start of the day in epoch millis (Long),
	 * value 0.0 (Double), to be summed into.
	 */
	@SuppressWarnings("unchecked")
	public <K, V> LinkedHashMap<K, V> getMapDates(LocalDateTime from, LocalDateTime to)
	{
		LinkedHashMap<Long, Double> days = new LinkedHashMap<>();
		// Both ends are cut to the start of their day, and the last day is included: from one day
		// at 18:00 to two days later at 09:00 gives three keys, each at 00:00.
		LocalDateTime last = to.toLocalDate().atStartOfDay();
		for(LocalDateTime day = from.toLocalDate().atStartOfDay(); !day.isAfter(last); day = day.plusDays(1))
			days.put(MyShop.toMillis(day), 0.0);
		// The unchecked cast holds only when the caller uses Long keys and Double values.
		return (LinkedHashMap<K, V>) days;
	}
}
