/*
 * Builds a stacked ApexColumn chart of daily totals over a date range inside the given container.
 * The constructor clears the container and picks series and palettes from inUse. It then calls
 * addSeries for each series. addSeries loads records through loadSeries and adds each value to its
 * day's entry in the map from chart.getMapDates. It then adds the series to the chart and
 * accumulates into the shared average field, which the title shows afterwards. Labels and field
 * names come from the strings table filled at class load.
 */
package unnamed;

import chart.apex.ApexColumn;
import chart.apex.ChartJson;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import shop.Counter;
import shop.DateTimeField;
import shop.Widgets;
import shop.func.Formatter;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class StackedColumnChart
{
	final ReportPanel parent;
	final ApexColumn chart;
	/**
	 * Starts at 0.0, and each addSeries call adds that series' mean per day, so several series
	 * give a sum of means: days 10 and 20 give 15, then days 4 and 6 add 5, leaving 20.
	 */
	Double average;
	final ArrayList<String> colors;
	private static final String[] strings;

	static
	{
		String[] decoded = new String[12];
		int count = decode("", 14, 12, decoded, 0);
		decode("", 7, 87, decoded, count);
		strings = decoded;
	}

	StackedColumnChart(
						ReportPanel parent,
						Composite parentUi,
						String inUse,
						DateTimeField from,
						DateTimeField to)
	{
		this.parent = parent;
		average = 0.0;
		colors = new ArrayList<>();
		Counter[] rows = ReportChartPanel.getCurrentRows();
		Widgets.clear(parentUi);
		chart = new ApexColumn(parentUi);
		LocalDateTime f1 = from.getSelectedDateStart();
		LocalDateTime t1 = to.getSelectedDateTimeEnd();
		// An empty inUse adds the first palette and two series, and a non-empty one adds the
		// second palette and two others. When getCurrentRows is non-null and inUse is empty, all
		// four series are added and both palettes are appended.
		if(inUse.equalsIgnoreCase(""))
		{
			colors.addAll(ChartJson.PALLETE1);
			addSeries(strings[8], strings[7], f1, t1);
			addSeries(strings[2], "", f1, t1);
		}
		if(rows != null || !inUse.equalsIgnoreCase(""))
		{
			colors.addAll(ChartJson.PALLETE6);
			addSeries(strings[10], "", f1, t1);
			addSeries(strings[1], "", f1, t1);
		}
		chart.getJson().setStacked(true);
		// The average appears in the title only when inUse is non-empty.
		chart
		.getJson()
		.setTitle(
					inUse
					.equals("")
							? strings[0]
							: (strings[9]
								+ Formatter
								.format(average.toString(), Formatter.DEFAULT)
								+ strings[4]),
					strings[3]);
		chart.getJson().setColor(colors);
		chart.show();
	}

	private void addSeries(
							String title,
							String inUse,
							LocalDateTime f1,
							LocalDateTime t1)
	{
		Counter[] rows = ReportChartPanel.getCurrentRows();
		TResult sales = AppBootstrap.settings
						.loadSeries(
							parent.settings.getInt(strings[6]),
							inUse,
							MyShop.toMillis(f1),
							MyShop.toMillis(t1));
		LinkedHashMap mapDates = chart.getMapDates(f1, t1);
		for(TObject s : sales)
		{
			try
			{
				// Timestamps are truncated to midnight so all records of a day share one key, e.g.
				// 14:37 on the 3rd becomes 00:00 on the 3rd.
				Long day = MyShop
								.toMillis(
									s
									.getDateTime(strings[11])
									.withHour(0)
									.withMinute(0)
									.withSecond(0)
									.withNano(0));
				// A day missing from the map makes the unboxing of get(day) throw, and the catch
				// drops that record along with any other failing one.
				mapDates
				.put(
						day,
						(Double) mapDates.get(day) + s.getDouble(strings[5]));
			}catch(Exception e)
			{
			}
			if(rows != null)
				break;
		}
		chart.getJson().addTimeSeries(title, mapDates);
		for(Map.Entry<Long, Double> e : (Set<Map.Entry<Long, Double>>) mapDates
														.entrySet())
		{
			// Dividing each value by the map size sums to the mean over every day in the map,
			// counting days with no records. An empty map adds nothing.
			average += e.getValue() / mapDates.size();
			if(rows != null)
				break;
		}
	}

	// Each entry is prefixed by its length, except the first one, whose length is given
	private static int decode(String packed, int firstLength, int key, String[] out, int count)
	{
		int length = firstLength;
		int pos = -1;
		while(true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do
			{
				chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
				i++;
			}
			while(i < chars.length);
			out[count++] = new String(chars).intern();
			// After an entry, pos points at the next entry's length char.
			pos += length;
			if(pos >= packed.length())
				return count;
			length = packed.charAt(pos);
		}
	}

	/**
	 * Gives decode its per-position value, where positions 6 and up use the default.
	 */
	private static int mask(int index)
	{
		switch(index)
		{
			case 0:
			return 50;
			case 1:
			return 13;
			case 2:
			return 38;
			case 3:
			return 6;
			case 4:
			return 49;
			case 5:
			return 34;
			default:
			return 36;
		}
	}
}
