/*
 * Base of the chart widgets. A subclass picks the chart type, the page adds data through
 * getJson(), and show() writes a whole HTML page into the Browser; the page loads the script and
 * renders the JSON options. On each show, the Browser's grid height is set from the JSON's height
 * and the parent is laid out again. The first chart shown registers the script with the RWT
 * resource manager, and later charts reuse its URL.
 */
package chart.apex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A chart drawn by ApexCharts in a Browser: the page fills getJson() and calls show().
 * The script (dist/apexcharts.min.js of the npm package apexcharts) is put beside this class by the build
 * and served once per application as an RWT resource.
 */
public abstract class ApexChart
{
	private static final String SCRIPT = "apexcharts.min.js";
	private static final String RESOURCE = "chart/apex/" + SCRIPT;

	private final Browser browser;
	private final ChartJson json;

	protected ApexChart(Composite parent, String type)
	{
		json = new ChartJson(type);
		browser = new Browser(parent, SWT.NONE);
		// Layout data is set only under a GridLayout; under any other layout show() sets no
		// height.
		if(parent.getLayout() instanceof GridLayout)
			browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * The second argument of the (Composite, String) constructors: a height (pixels, optionally with px),
	 * or else the chart's title.
	 */
	protected ApexChart(Composite parent, String type, String heightOrTitle)
	{
		this(parent, type);
		String value = heightOrTitle == null ? "" : heightOrTitle.trim();
		// Digits, with or without px, give a height: both 300px and 300 give 300. Any other text
		// becomes the title with an empty subtitle, and null or blank keeps the defaults.
		if(value.matches("\\d+(px)?"))
			json.setHeight(Integer.parseInt(value.replace("px", "")));
		else if(!value.isEmpty())
			json.setTitle(value, "");
	}

	public ChartJson getJson()
	{
		return json;
	}

	/** Writes the chart's page into the Browser. */
	public void show()
	{
		int height = json.getHeight();
		if(browser.getLayoutData() instanceof GridData data)
			data.heightHint = height;
		// Each call replaces the whole page, so a change to the JSON appears only after show() is
		// called again, and the chart is then rendered anew.
		browser.setText("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<script src=\"" + scriptLocation() + "\"></script>"
			+ "<style>html,body{margin:0;padding:0;overflow:hidden;font-family:sans-serif;}</style></head>"
			+ "<body><div id=\"chart\"></div><script>"
			+ "new ApexCharts(document.getElementById('chart'), " + json.toJson() + ").render();"
			+ "</script></body></html>");
		// layout(true) makes the parent apply the new height hint.
		browser.getParent().layout(true);
	}

	// the URL of the script, registered with RWT on first use
	private static synchronized String scriptLocation()
	{
		ResourceManager resources = RWT.getResourceManager();
		if(!resources.isRegistered(RESOURCE))
			try(InputStream in = ApexChart.class.getResourceAsStream(SCRIPT))
			{
				if(in == null)
					throw new IllegalStateException(SCRIPT + " is not on the class path: the build unpacks it from the npm package apexcharts");
				resources.register(RESOURCE, in);
			}catch(IOException e)
			{
				throw new UncheckedIOException(e);
			}
		// The location is prefixed with the current request's context path, so this needs a
		// running RWT request.
		return RWT.getRequest().getContextPath() + "/" + resources.getLocation(RESOURCE);
	}
}
