/*
 * Converts between XML text and TObject records with JDOM2: parseObject layers each root child's
 * attributes over the defaults from defaultObject, parseResults turns each child of one container
 * element into a TObject holding its text and a formatted form, and toXml writes a fixed sequence
 * of elements plus a list container in compact format. Every element, attribute and key name comes
 * from the strings table, which the static initializer fills once at class load, and each method
 * reads the shared static scratch array.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Objects;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import shop.Counter;
import shop.DateFormats;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class XmlCodec
{

	private static String[] scratch;
	private static final String[] strings;
	public static final LinkedHashMap<String, String> orderedMap;

	/**
	 * A new TObject is built on each call, and each putValue takes a key, a value (often empty)
	 * and a third table string.
	 */
	public static TObject defaultObject()
	{
		TObject tObject = new TObject();
		tObject.putValue(strings[57], strings[7], strings[23]);
		tObject.putValue(strings[39], strings[44], strings[12]);
		tObject.putValue(strings[14], "", strings[0]);
		tObject.putValue(strings[1], "", strings[52]);
		tObject.putValue(strings[50], strings[2], strings[36]);
		tObject.putValue(strings[46], "", strings[45]);
		String[] blue = scratch;
		tObject.putValue(strings[42], "", strings[54]);
		tObject.putValue(strings[19], "", strings[17]);
		tObject.putValue(strings[16], "", strings[6]);
		tObject.putValue(strings[18], strings[47], strings[38]);
		tObject.putValue(strings[48], "", strings[28]);
		tObject.putValue(strings[27], "", strings[40]);
		tObject.putValue(strings[15], "", strings[10]);
		// A nonzero Counter replaces scratch with a fresh one-element array, which later readers
		// see.
		if (Counter.get() != 0)
			scratch = new String[1];	
		return tObject;
	}
	
	/**
	 * id is used only by DateFormats.format for the second value stored per element;
	 * requireNonNull throws NullPointerException if parsing yields null.
	 */
	public static TResult parseResults(int id, String xml)
	{
		Document xmlDoc = MyShop.parseXml(xml);
		String[] blue = scratch;
		TResult tRes = new TResult();
        Element rootEl = Objects.requireNonNull(xmlDoc).getRootElement();
        for (Element e : rootEl.getChild(strings[33]).getChildren(strings[8])) {
        	TObject tObject = new TObject();
        	String guess = e.getValue();
        	tObject.putValue(strings[55], guess, strings[31]);
        	tObject.putValue(strings[22], DateFormats.format(id, guess), strings[9]);
        	tRes.add(tObject);
			// With a null scratch the loop stops after one element, so at most one result is
			// added.
			if (blue == null) {
				break;
			}
		}
		return tRes;
	}
	
	public static TObject parseObject(String xml)
	{
		Document xmlDoc = MyShop.parseXml(xml);
		String[] blue = scratch;
		// Parsed entries are written over the defaults, so keys absent from the XML keep their
		// default values.
		TObject tObject = defaultObject();
		for (Element e : Objects.requireNonNull(xmlDoc, strings[51]).getRootElement().getChildren()) {
			String name = e.getName();
			// getAttributeValue returns null when the attribute is missing, and that null is
			// passed to put.
			tObject.put(strings[58] + name, e.getAttributeValue(strings[30]));
			// The second attribute is stored only when present.
			if (e.getAttributeValue(strings[24]) != null)
				tObject.put(strings[56] + name, e.getAttributeValue(strings[24]));
			if (blue == null) {
				break;
			}
		}
		return tObject;
	}
	
	private static Element buildElement(String tag, TObject tObject)
	{
		Element element = new Element(tag.toLowerCase());
		element.setAttribute(new Attribute(strings[3], tObject.get(strings[5] + tag).toLowerCase()));
		if (tObject.hasKey(strings[26] + tag))
			element.setAttribute(new Attribute(strings[21], tObject.get(strings[56] + tag)));
		return element;
	}
	
	/**
	 * Output child order follows the addContent calls; the results element gets one child per item
	 * from MyShop.toList.
	 */
	static String toXml (TObject tObject)
	{
		Document document = new Document();
		document.setRootElement(new Element(strings[32]));
		Element rootEl = document.getRootElement();
		rootEl.addContent(buildElement(strings[41], tObject));
		rootEl.addContent(buildElement(strings[35], tObject));
		rootEl.addContent(buildElement(strings[11], tObject));
		rootEl.addContent(buildElement(strings[49], tObject));
		rootEl.addContent(buildElement(strings[29], tObject));
		rootEl.addContent(buildElement(strings[43], tObject));
		rootEl.addContent(buildElement(strings[34], tObject));
		rootEl.addContent(buildElement(strings[53], tObject));
		rootEl.addContent(buildElement(strings[4], tObject));
		rootEl.addContent(buildElement(strings[37], tObject));
		rootEl.addContent(buildElement(strings[20], tObject));
		Element results = buildElement(strings[33], tObject);
		MyShop.toList(tObject.get(strings[25])).forEach(c -> results.addContent(new Element(strings[13]).setText(c)));
		String[] blue = scratch;
		rootEl.addContent(results);
		XMLOutputter xmlOutput = new XMLOutputter(Format.getCompactFormat());
		String xmlStr= xmlOutput.outputString(document);
		// With a null scratch the shared Counter is incremented after serializing.
		if (blue == null) {
			Counter.set(Counter.get() + 1);
		}
		return xmlStr;
	}

	// Builds the string table from two encoded blocks, each made of length-prefixed chunks
	static {
		// Sized 59 to match the highest index, 58, used above.
		String[] arrstring = new String[59];
		int n = 0;
		String[] initialScratch = new String[5];
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0011';
		setScratch(initialScratch);
		int offset = -1;
		int key = 100;
		boolean secondBlock = false;
		while (true) {
			// offset sits on a length char here, so the increment moves to the chunk's first char.
			offset++;
			char[] c = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 108;
						break;
					case 1:
						mask = 67;
						break;
					case 2:
						mask = 106;
						break;
					case 3:
						mask = 26;
						break;
					case 4:
						mask = 7;
						break;
					case 5:
						mask = 1;
						break;
					default:
						mask = 81;
						break;
				}
				// The mask cycles every seven chars; with key 100 at position 0 the XOR value is
				// 100 ^ 108 = 8.
				c[pos] = (char) (c[pos] ^ (key ^ mask));
				pos++;
			} while (pos < c.length);
			arrstring[n++] = new String(c).intern();
			offset += chunkLength;
			// A remaining char gives the next chunk's length; otherwise the block is finished.
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			// After the first block, state resets for the second with chunk length 13 and key 67.
			if (secondBlock)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\r';
			offset = -1;
			key = 67;
			secondBlock = true;
		}
		strings = arrstring;
		orderedMap = new LinkedHashMap<>();
	}

	/**
	 * Replaces the shared array that every method reads before its loop or output.
	 */
	public static void setScratch(String[] scratch) {
		XmlCodec.scratch = scratch;
	}

	public static String[] getScratch() {
		return scratch;
	}
}
