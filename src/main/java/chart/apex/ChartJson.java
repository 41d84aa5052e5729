/*
 * Collects ApexCharts options in a Gson tree. The constructor sets the defaults of the chart type,
 * the setters write into nested objects that node() creates on demand, and the add methods fill
 * series. Donut labels and colours are kept beside the series. toJson adds them, the series and
 * the computed height to a deep copy, so it can be called again without piling them up. Every
 * moment passes through moment() and becomes UTC-read millis before it turns into JSON.
 */
package chart.apex;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import shop.func.MyShop;

/**
 * The options of one ApexCharts chart, built up by the page and written as JSON when the chart is shown.
 * Time axes show the server's wall-clock time: every moment is written as the epoch millis of its local
 * date-time read as UTC, which ApexCharts shows unchanged (its datetime labels are UTC by default).
 */
public class ChartJson
{
	/** The library's colour palettes of the same names (theme.palette). */
	public static final ArrayList<String> PALLETE1 = new ArrayList<>(List.of("#008FFB", "#00E396", "#FEB019", "#FF4560", "#775DD0"));
	public static final ArrayList<String> PALLETE6 = new ArrayList<>(List.of("#449DD1", "#F86624", "#EA3546", "#662E9B", "#C5D86D"));

	/**
	 * The ApexCharts type names: a column chart is the library's bar type, and a timeline is its
	 * rangeBar type.
	 */
	static final String LINE = "line";
	static final String COLUMN = "bar";
	static final String DONUT = "donut";
	static final String TIMELINE = "rangeBar";

	/**
	 * Pixels per timeline row when the height follows the rows.
	 */
	private static final int ROW_HEIGHT = 30;

	private final String type;
	private final JsonObject options = new JsonObject();
	private final JsonArray series = new JsonArray();
	// donut: one label and one colour per slice; timeline: the rows in the order of their first item
	private final ArrayList<String> labels = new ArrayList<>();
	private final ArrayList<String> itemColors = new ArrayList<>();
	/**
	 * A set, so repeated bars in one row count once toward the automatic height.
	 */
	private final LinkedHashSet<String> rows = new LinkedHashSet<>();
	/**
	 * Height in pixels until setHeight changes it; setAutoHeight overrides it.
	 */
	private int height = 350;
	private boolean autoHeight;

	ChartJson(String type)
	{
		this.type = type;
		JsonObject chart = node("chart");
		chart.addProperty("type", type);
		chart.addProperty("fontFamily", "inherit");
		chart.add("animations", enabled(false));
		// Data labels start off; showLabel can turn them on.
		node("dataLabels").addProperty("enabled", false);
		node("noData").addProperty("text", "-");
		node("legend").addProperty("position", "bottom");
		// A donut gets no axes, tooltip format or plot options here.
		if(type.equals(DONUT))
			return;
		node("xaxis").addProperty("type", "datetime");
		node("yaxis").addProperty("decimalsInFloat", 2);
		// The default tooltip date pattern; setTooltipXFormat replaces it.
		node("tooltip", "x").addProperty("format", "dd.MM.yyyy HH:mm");
		if(type.equals(LINE))
		{
			setStroke("straight", 2);
			node("markers").addProperty("size", 0);
			node("chart", "zoom").addProperty("type", "x");
		}
		else if(type.equals(COLUMN))
			node("plotOptions", "bar").addProperty("columnWidth", "70%");
		else
		{
			node("plotOptions", "bar").addProperty("horizontal", true);
			node("plotOptions", "bar").addProperty("barHeight", "60%");
			// A timeline has one unnamed series, and every timeline addItem appends to that
			// series' data array at index 0.
			JsonObject single = new JsonObject();
			single.addProperty("name", "");
			single.add("data", new JsonArray());
			series.add(single);
		}
	}

	// ---- series

	/**
	 * Adds a series of points: keys are moments (epoch millis, LocalDateTime, LocalDate, Date or a date text),
	 * values numbers (null leaves a gap). Two keys for the same moment give one point, the later value.
	 */
	public void addTimeSeries(String name, Map<?, ?> points)
	{
		// Keys become moments in a linked map first, so keys for the same moment merge into one
		// entry that keeps its first position and the last value; for example, a LocalDate and a
		// LocalDateTime at midnight of the same day give one point.
		LinkedHashMap<Object, Object> byMoment = new LinkedHashMap<>();
		if(points != null)
			for(Map.Entry<?, ?> point : points.entrySet())
				byMoment.put(moment(point.getKey()), point.getValue());
		JsonArray data = new JsonArray();
		for(Map.Entry<Object, Object> point : byMoment.entrySet())
		{
			JsonArray xy = new JsonArray();
			// A key that is not a date stays text and becomes a category; a value that is null or
			// not finite is written as JSON null, which leaves a gap.
			xy.add(toJson(point.getKey()));
			xy.add(toJson(point.getValue()));
			data.add(xy);
		}
		JsonObject one = new JsonObject();
		one.addProperty("name", name);
		one.add("data", data);
		series.add(one);
	}

	/** Donut: one slice. */
	public void addItem(String label, long value, String colour)
	{
		// The label, colour and value share one index; the value goes into series directly as a
		// number.
		labels.add(label);
		itemColors.add(colour);
		series.add(value);
	}

	/** Timeline: one bar from start to end (epoch millis) in the row of the given name. */
	public void addItem(String row, long start, long end, String colour)
	{
		JsonArray range = new JsonArray();
		// Start and end go through moment like series keys, so millis are read as server time and
		// written as that wall-clock time read as UTC.
		range.add(toJson(moment(start)));
		range.add(toJson(moment(end)));
		JsonObject item = new JsonObject();
		item.addProperty("x", row);
		item.add("y", range);
		// Without a colour the bar takes the chart's own colours.
		if(colour != null && !colour.isEmpty())
			item.addProperty("fillColor", colour);
		// Works only for a timeline, whose constructor made series 0 an object with a data array.
		series.get(0).getAsJsonObject().getAsJsonArray("data").add(item);
		// rows grows only with new names, and its size sets the automatic height.
		rows.add(row);
	}

	// ---- look

	public void setTitle(String title, String subtitle)
	{
		node("title").addProperty("text", title);
		node("subtitle").addProperty("text", subtitle);
	}

	public void setTitleY(String title)
	{
		node("yaxis", "title").addProperty("text", title);
	}

	public void setStacked(boolean stacked)
	{
		node("chart").addProperty("stacked", stacked);
	}

	public void setColor(List<String> colors)
	{
		JsonArray array = new JsonArray();
		colors.forEach(array::add);
		// Replaces any earlier colours array; in a donut this also stops toJson from adding the
		// slice colours.
		options.add("colors", array);
	}

	public void setColor(String... colors)
	{
		// List.of rejects null entries, so a null colour throws here.
		setColor(List.of(colors));
	}

	/** Line shape (straight, smooth, stepline) and width in pixels. */
	public void setStroke(String curve, int width)
	{
		node("stroke").addProperty("curve", curve);
		node("stroke").addProperty("width", width);
	}

	/** Pattern of the moment shown in the tooltip (the library's date format, e.g. dd MMM HH:mm). */
	public void setTooltipXFormat(String format)
	{
		node("tooltip", "x").addProperty("format", format);
	}

	/** Donut: shows the total (with the given label) in the middle. */
	public void setTotal(boolean show, String label)
	{
		// Both the labels block and its total are switched, so false hides the labels in the
		// middle as well as the total.
		JsonObject donutLabels = node("plotOptions", "pie", "donut", "labels");
		donutLabels.addProperty("show", show);
		JsonObject total = node("plotOptions", "pie", "donut", "labels", "total");
		total.addProperty("show", show);
		total.addProperty("label", label);
	}

	/** Shows the values on the chart itself. */
	public void showLabel(boolean show)
	{
		node("dataLabels").addProperty("enabled", show);
	}

	/** Timeline: the height follows the number of rows. */
	public void setAutoHeight()
	{
		autoHeight = true;
	}

	void setHeight(int height)
	{
		this.height = height;
	}

	/** Height of the chart in pixels. */
	int getHeight()
	{
		// Automatic height is 90 pixels plus 30 per row, at least 150: two rows give max(150, 150)
		// = 150, and five rows give 240.
		return autoHeight ? Math.max(150, rows.size() * ROW_HEIGHT + 90) : height;
	}

	/** The options as JSON (HTML-safe: no raw < > &). */
	String toJson()
	{
		// Because this works on a deep copy, series, height and labels never enter options, and a
		// second call gives the same JSON.
		JsonObject all = options.deepCopy();
		all.add("series", series.deepCopy());
		// The chart object always exists here, since the constructor creates it and nothing
		// removes it.
		all.getAsJsonObject("chart").addProperty("height", getHeight());
		if(type.equals(DONUT))
		{
			JsonArray names = new JsonArray();
			labels.forEach(names::add);
			all.add("labels", names);
			// Slice colours are used only when every slice has one and setColor was never called;
			// a single null colour drops them all.
			if(!itemColors.isEmpty() && !itemColors.contains(null) && !all.has("colors"))
			{
				JsonArray colors = new JsonArray();
				itemColors.forEach(colors::add);
				all.add("colors", colors);
			}
		}
		return new Gson().toJson(all);
	}

	// ---- helpers

	// the object at the given path of the options, created where missing
	private JsonObject node(String... path)
	{
		JsonObject at = options;
		for(String name : path)
		{
			// A name that holds a value other than an object is replaced by an empty object, and
			// that value is lost.
			if(!at.has(name) || !at.get(name).isJsonObject())
				at.add(name, new JsonObject());
			at = at.getAsJsonObject(name);
		}
		return at;
	}

	private static JsonObject enabled(boolean on)
	{
		JsonObject object = new JsonObject();
		object.addProperty("enabled", on);
		return object;
	}

	// a moment as the millis of its server wall-clock time read as UTC; a text that is no date stays a category
	private static Object moment(Object key)
	{
		LocalDateTime local = null;
		// Numbers and Dates are epoch millis that MyShop.toDateTime turns into server-local
		// date-time; a LocalDate stands for its midnight.
		if(key instanceof Number number)
			local = MyShop.toDateTime(number.longValue());
		else if(key instanceof LocalDateTime dateTime)
			local = dateTime;
		else if(key instanceof LocalDate date)
			local = date.atStartOfDay();
		else if(key instanceof Date date)
			local = MyShop.toDateTime(date.getTime());
		else if(key != null)
			try
			{
				// Any other key is parsed as date text; text that does not parse is returned as
				// itself and becomes a category.
				local = MyShop.parseDateTime(key.toString());
			}catch(DateTimeParseException e)
			{
				return key.toString();
			}
		// A null key stays null. The local time is read as UTC, so 14:00 server time becomes the
		// millis of 14:00 UTC, whatever the server's zone.
		return local == null ? key : Long.valueOf(local.toInstant(ZoneOffset.UTC).toEpochMilli());
	}

	private static JsonElement toJson(Object value)
	{
		if(value instanceof Number number)
			return Double.isFinite(number.doubleValue()) ? new JsonPrimitive(number) : null;
		// Non-numbers, such as category keys, are written as their text.
		return value == null ? null : new JsonPrimitive(value.toString());
	}
}
