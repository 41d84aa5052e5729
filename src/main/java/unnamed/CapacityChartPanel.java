package unnamed;

import chart.apex.ApexLine;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;
import shop.DateTimeField;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;

/**
 * A view of the statistics tab (StatsTabPanel): the two capacities that the collector stores for
 * the server each hour (texts of types 12 and 13, in bytes), as lines over a chosen period.
 */
public class CapacityChartPanel
{
	private final Integer serverId;

	public CapacityChartPanel(Integer serverId)
	{
		this.serverId = serverId;
	}

	public Composite createPanel(Composite parent)
	{
		Composite panel = Widgets.createPanel(parent, 1);
		Composite filters = Widgets.createRow(panel, 5);
		filters.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		DateTimeField from = new DateTimeField(filters, "From", LocalDate.now().minusDays(90));
		DateTimeField to = new DateTimeField(filters, "To", LocalDate.now());
		Composite chartHost = Widgets.createPanel(panel, 1);
		chartHost.setLayoutData(new GridData(GridData.FILL_BOTH));
		Widgets.createButton(filters).addListener(SWT.Selection, (Listener & Serializable) e -> {
			Widgets.clear(chartHost);
			buildChart(chartHost, from, to);
			chartHost.layout(true);
		});
		buildChart(chartHost, from, to);
		return panel;
	}

	private void buildChart(Composite parent, DateTimeField from, DateTimeField to)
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
				points.put(row.getLong("MILLIS"), MyShop.round(Double.parseDouble(row.get("TEXT1")) / Math.pow(1024, 3), 1));
			}catch(NumberFormatException e)
			{
			}
		return points;
	}
}
