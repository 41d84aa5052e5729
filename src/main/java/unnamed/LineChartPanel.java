/*
 * Builds an SWT panel with two ApexLine time-series charts for the category id given to the
 * constructor. createPanel stacks a small grid and two nested fill composites. It fills the first
 * with one series loaded as type 1 over a 90-day window, and the second with two series loaded as
 * types 2 and 3 from midnight four days back. Chart keys, titles and record field names are read
 * from the strings table, which the static block fills once at class load through decode and mask.
 */
package unnamed;

import chart.apex.ApexLine;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import shop.Counter;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class LineChartPanel
{
	/**
	 * Sent with every loadSeriesByType call and fixed for the panel's life.
	 */
	private final Integer categoryId;
	private static final String[] strings;

	static
	{
		String[] decoded = new String[13];
		int count = decode("", 2, 8, decoded, 0);
		decode("", 11, 57, decoded, count);
		strings = decoded;
	}

	public LineChartPanel(Integer categoryId)
	{
		this.categoryId = categoryId;
	}

	public Composite createPanel(Composite parent)
	{
		Composite base = Widgets.createFillComposite(parent, 1);
		Composite c = Widgets.grid(base, 4);
		GridData gd_c = new GridData(64);
		c.setLayoutData(gd_c);
		// Each chart sits in a fill composite nested inside another, so both charts stack in
		// base's single column.
		Composite card = Widgets.createFillComposite(Widgets.createFillComposite(base, 1), 1);
		addRecentLine(card);
		card = Widgets.createFillComposite(Widgets.createFillComposite(base, 1), 1);
		addComparisonLines(card);
		return base;
	}

	private void addRecentLine(Composite parent)
	{
		ApexLine chart = new ApexLine(
										parent,
										strings[9]);
		// The window runs from 90 days before now to 25 hours after now, and both ends go through
		// MyShop.toMillis.
		LocalDateTime date_min = LocalDateTime.now().minusDays(90);
		LocalDateTime date_max = LocalDateTime.now().plusHours(25);
		Counter[] rows = ReportChartPanel.getCurrentRows();
		LinkedHashMap data = new LinkedHashMap<>();
		TResult searchResult = AppBootstrap.settings
						.loadSeriesByType(categoryId, 1, MyShop.toMillis(date_min), MyShop.toMillis(date_max));
		for(TObject rv : searchResult)
		{
			// A DateTimeParseException skips only the current record.
			try
			{
				// Only values below 100 enter the series. A later record with the same millis key
				// replaces the earlier value, and LinkedHashMap keeps the key's first position.
				if(rv.getDouble(strings[10]) < 100)
					data
					.put(
							rv.getMillis(strings[7]),
							rv.getDouble(strings[10]));
			}catch(DateTimeParseException e)
			{
			}
			// When getCurrentRows returns non-null, the loop stops after the first record.
			if(rows != null)
				break;
		}
		chart.getJson().addTimeSeries(strings[0], data);
		chart
		.getJson()
		.setTitle(
					strings[2],
					strings[1]);
		chart.show();
	}

	private void addComparisonLines(Composite parent)
	{
		ApexLine chart = new ApexLine(
										parent,
										strings[8]);
		// The lower bound is midnight four days back, e.g. at 15:30 on the 10th it is 00:00 on the
		// 6th.
		LocalDateTime date_min = LocalDateTime
						.now()
						.withHour(0)
						.withMinute(0)
						.withSecond(0)
						.withNano(0)
						.minusDays(4);
		Counter[] rows = ReportChartPanel.getCurrentRows();
		LocalDateTime date_max = LocalDateTime.now().plusHours(25);
		LinkedHashMap data = new LinkedHashMap<>();
		TResult searchResult = AppBootstrap.settings
						.loadSeriesByType(categoryId, 2, MyShop.toMillis(date_min), MyShop.toMillis(date_max));
		for(TObject rv : searchResult)
		{
			try
			{
				data
				.put(
						rv.getMillis(strings[5]),
						rv.getRounded(strings[3], 2));
			}catch(DateTimeParseException e)
			{
			}
			if(rows != null)
				break;
		}
		chart.getJson().addTimeSeries(strings[6], data);
		// The same map instance is cleared and refilled for the type 3 series after the type 2
		// series is added.
		data.clear();
		searchResult = searchResult = AppBootstrap.settings
						.loadSeriesByType(categoryId, 3, MyShop.toMillis(date_min), MyShop.toMillis(date_max));
		for(TObject rv : searchResult)
		{
			try
			{
				data
				.put(
						rv.getMillis(strings[7]),
						rv.getRounded(strings[10], 2));
			}catch(DateTimeParseException e)
			{
			}
			if(rows != null)
				break;
		}
		chart.getJson().addTimeSeries(strings[11], data);
		chart
		.getJson()
		.setTitle(
					strings[12],
					strings[4]);
		chart.show();
	}

	// Each entry is prefixed by its length, except the first one, whose length is given
	private static int decode(String packed, int firstLength, int key, String[] out, int count)
	{
		int length = firstLength;
		// pos starts at -1 so the first increment reads from index 0. After each entry pos lands
		// on the next length char, which the increment skips.
		int pos = -1;
		while(true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do
			{
				// Each char is XORed with key XOR mask(i % 7), so the mask sequence restarts every
				// seven characters of an entry.
				chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
				i++;
			}
			while(i < chars.length);
			// Results go into out starting at count, and the returned count tells the next decode
			// call where to continue.
			out[count++] = new String(chars).intern();
			pos += length;
			if(pos >= packed.length())
				return count;
			length = packed.charAt(pos);
		}
	}

	private static int mask(int index)
	{
		switch(index)
		{
			case 0:
			return 79;
			case 1:
			return 55;
			case 2:
			return 62;
			case 3:
			return 27;
			case 4:
			return 70;
			case 5:
			return 55;
			default:
			return 35;
		}
	}
}
