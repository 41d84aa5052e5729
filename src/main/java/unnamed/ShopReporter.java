/*
 * Gathers monitoring data from a Session2 connection and from the configured server entry, turns
 * each finding into a JDOM XML report, and mails it. The constructor flattens a settings XML from
 * the request into the settings map and resolves config. run() sends a socket-based server status,
 * opens the session, then reports alerts, searches and events; runAll() runs the remaining checks
 * against the session field that run() assigns. Most checks ask submitReport whether the state
 * must be sent, then pass the document through saveReport to sendReport for XSLT transformation
 * and delivery. Each check's ServiceException or NullPointerException is caught and logged, so one
 * failing check does not stop the others.
 */
package unnamed;

import app.App;
import app.AppBootstrap;
import app.AppLogger;

import java.io.InputStream;
import java.net.InetAddress;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import shop.DateFormats;
import shop.func.Formatter;
import shop.func.MailSender;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class ShopReporter
{
    /**
     * Assigned only in run(); until then it is null, and any check that touches it throws a
     * NullPointerException, which the caller catches and logs.
     */
    private Session2 session;
    /**
     * Fixed at construction, so every report and mail subject from one instance carries the same
     * timestamp.
     */
    private final LocalDateTime createdAt;
    /**
     * Server entry looked up from the request; run() does nothing when this is null.
     */
    private final TObject config;
    private final TObject request;
    /**
     * Flat name-to-value map built by the constructor from the settings XML; every check reads its
     * enable flag and limits from here.
     */
    private final TObject settings;

    /**
     * Every key, element name and message fragment in this class is an index into this table, so
     * the positions must match the order in which decodeStrings writes the entries.
     */
    private static final String strings[];

    static
    {
        // Sized for 243 entries; the highest index used anywhere in the class is 242, and the two
        // decode runs together must not write more entries, or the assignment in decodeStrings
        // throws ArrayIndexOutOfBoundsException.
        String[] decoded = new String[243];
        // The first run fills from slot 0 and returns how many entries it wrote; the second run
        // passes that count so its entries follow directly after.
        int count = decodeStrings("", 21, 60, decoded, 0);
        decodeStrings("", 17, 73, decoded, count);
        strings = decoded;
    }

    // entries are XOR-masked; each entry after the first one is preceded by a char holding its length
    private static int decodeStrings(String data, int firstLength, int key, String[] out, int count)
    {
        // Walks the packed text entry by entry; pos always points at the start of the current
        // entry's characters.
        int length = data.length();
        int chunkLength = firstLength;
        int pos = 0;
        while(true)
        {
            // The first entry's length comes from the caller; every later length is read from the
            // packed text itself.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do
            {
                int mask;
                // The mask depends only on the character's position inside its entry, repeating
                // every seven characters; position 9, for example, uses 9 % 7 = 2, the third mask.
                switch(i % 7)
                {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                // XOR with key ^ mask is its own inverse, so applying the same step to plain text
                // produces the packed form.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            }
            while(i < chars.length);

            // intern() returns the canonical String instance for each entry.
            out[count++] = new String(chars).intern();

            pos += chunkLength;
            // Stops once the read position reaches the end of the packed text, returning the
            // updated count so a later call can continue filling the same array.
            if(pos >= length)
                return count;

            // A char value serves directly as the next entry's length, so one entry can be at most
            // 65535 characters long.
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    public ShopReporter(TObject request)
    {
        this.settings = new TObject();
        this.request = request;

        // requireNonNull throws a NullPointerException carrying the strings[13] message when the
        // request's XML cannot be parsed; each direct child of the root becomes one settings
        // entry, keyed by its element name.
        for(Element sett_root : Objects.requireNonNull(MyShop.parseXml(request.get(strings[81])), strings[13])
                                       .getRootElement().getChildren())
        {
            String name = sett_root.getName();
            // When the strings[154] attribute is present, it is also stored under the element name
            // with the strings[73] prefix, so both values can be read separately.
            if(sett_root.getAttributeValue(strings[154]) != null)
                settings.put(strings[73]+name, sett_root.getAttributeValue(strings[154]));

            // A later child with the same element name overwrites the value an earlier one stored.
            settings.put(name, sett_root.getAttributeValue(strings[91]));
        }

        // The lookup result may be null; the constructor does not check it, and run() returns
        // early in that case.
        this.config = DateFormats.lookup(Integer.valueOf(request.getInt(strings[83])));
        this.createdAt = LocalDateTime.now();
    }

    /**
     * Adds the session's value for i_key to the shared static XmlCodec.orderedMap only when the
     * key is not there yet, so each key triggers a session lookup only until a value is stored; it
     * needs an assigned session.
     */
    private void cacheValue(final String i_key)
    {
        if(!XmlCodec.orderedMap.containsKey(i_key))
        {
            String i_value = session.lookupValue(i_key);
            // A null lookup result stores nothing, so the same key is looked up again on the next
            // call.
            if(i_value == null)
                return;

            XmlCodec.orderedMap.put(i_key, i_value);
        }
    }

    /**
     * Returns the text of every matching grandchild of the XML root in document order, duplicates
     * included, and caches each text through cacheValue as a side effect.
     */
    private ArrayList<String> parseTextList(String i_s_xml)
    {
        ArrayList<String> i_ar_values = new ArrayList<>();
        // If the strings[43] child is missing, JDOM's getChild returns null and the following call
        // throws a NullPointerException, which run() catches and logs.
        for(Element root : Objects.requireNonNull(MyShop.parseXml(i_s_xml), strings[57])
                                 .getRootElement()
                                 .getChild(strings[43])
                                 .getChildren(strings[160]))
        {
            String i_value = root.getText();
            i_ar_values.add(i_value);
            cacheValue(i_value);
        }

        return i_ar_values;
    }

    /**
     * Builds a fresh document holding the environment data shared by every report; each check
     * appends its own element to the root afterwards.
     */
    private Document newReportDocument(boolean i_b_createError)
    {
        Document doc = new Document(new Element(strings[134]));
        Element root = doc.getRootElement();
        root.addContent(new Element(strings[31]).addContent(i_b_createError ? "" : ""));
        root.addContent(new Element(strings[202]).addContent(AppBootstrap.appHome));
        root.addContent(new Element(strings[34]).addContent(AppBootstrap.environment.getOsName()));
        root.addContent(new Element(strings[88]).addContent(AppBootstrap.buildTag));
        root.addContent(new Element(strings[66]).addContent(createdAt.format(AppBootstrap.logTimestampFormat)));
        root.addContent(new Element(strings[109]).addContent(config.get(strings[140])));
        root.addContent(new Element(strings[190]).addContent(config.get(strings[212])));

        // When no external address is available, the host name and address elements are left out
        // of the report.
        InetAddress ip = AppBootstrap.getExternalAddress();
        if(ip != null)
        {
            root.addContent(new Element(strings[110]).addContent(ip.getHostName()));
            root.addContent(new Element(strings[138]).addContent(ip.getHostAddress()));
        }

        root.addContent(new Element(strings[241]).addContent(strings[76]));
        // System.getProperty returns null when the property is not set.
        root.addContent(new Element(strings[167]).addContent(System.getProperty(strings[238])));

        return doc;
    }

    /**
     * Serializes the report compactly and passes the report key to sendReport as its short
     * message.
     */
    private void saveReport(String key, Document report)
    {
        XMLOutputter xmlOutput = new XMLOutputter(Format.getCompactFormat());

        sendReport(xmlOutput.outputString(report), key);
    }

    /**
     * Tests whether the configured server accepts a TCP connection within 5000 ms; an unreachable
     * server counts as an error. It needs only config, so run() calls it before opening the
     * session.
     */
    private void sendServerStatus()
    {
        if(!settings.getBool(strings[227]))
            return;

        boolean i_b_createError = !MyShop.checkSocket(
                config.get(strings[99]),
                config.getInt(strings[78]),
                5000
        );
        Document report = newReportDocument(i_b_createError);

        // The empty note means one stored report state covers this check for the whole server.
        if(submitReport(strings[227], "", i_b_createError))
        {
            Element element = new Element(strings[7]);

            String s_name = config.get(strings[139]);
            int i_port = config.getInt(strings[150]);
            // The status text depends only on the outcome of the socket check above.
            String s_status = i_b_createError ? strings[32] : strings[53];
            element.addContent(
                    new Element(strings[21]).addContent(
                            strings[67] + s_name + "" + i_port + strings[100] + s_status
                    )
            );

            report.getRootElement().addContent(element);

            saveReport(strings[227], report);
        }
    }
    /**
     * Reports disk usage against a limit from settings; returns quietly when the check is disabled
     * or the session's disk info lacks the strings[12] key.
     */
    private void reportDisk() throws ServiceException, NullPointerException
    {
        if(settings.getBool(strings[147]) == false)
            return;

        TObject diskInfo = session.getDiskInfo(true);
        if(diskInfo.hasKey(strings[12]) == false)
            return;

        // The error state applies when the reported value is strictly above the limit; a value
        // equal to the limit is still treated as fine.
        boolean i_b_createError = diskInfo.getDouble(strings[38]) > settings.getInt(strings[151]);
        Document report = newReportDocument(i_b_createError);

        if(submitReport(strings[147], "", i_b_createError))
        {
            Element element = new Element(strings[115]);

            // strings[133] marks the error state and strings[24] the normal state, the same
            // pairing used by the load and usage checks.
            String errorType = i_b_createError ? strings[133] : strings[24];
            int i_i_limit = settings.getInt(strings[59]);
            String i_s_message = strings[60] + errorType + strings[70] + i_i_limit + strings[219];
            element.addContent(new Element(strings[21]).addContent(i_s_message));

            element.addContent(new Element(strings[154]).addContent(settings.get(strings[59])));
            element.addContent(
                        new Element(strings[86]).addContent(
                                diskInfo.getRounded(strings[38], 1)+strings[219]
                        )
            );
            element.addContent(
                    new Element(strings[94]).addContent(
                            Formatter.format(diskInfo.get(strings[6]), Formatter.MB)
                    )
            );
            element.addContent(new Element(strings[177]).addContent(diskInfo.get(strings[80])));

            report.getRootElement().addContent(element);

            saveReport(strings[147], report);
        }
    }

    /**
     * Same pattern as reportDisk, applied to the session's load info and its own enable flag and
     * limit keys.
     */
    private void reportLoad() throws ServiceException, NullPointerException
    {
        if(settings.getBool(strings[5]) == false)
            return;

        TObject loadInfo = session.getLoadInfo(true);
        if(loadInfo.hasKey(strings[3]) == false)
            return;

        // Strictly greater than the limit counts as an error; e.g. a value of 80.4 against a limit
        // of 80 is an error, while 80.0 is not.
        boolean i_b_createError = loadInfo.getDouble(strings[37]) > settings.getInt(strings[85]);

        Document report = newReportDocument(i_b_createError);
        if(submitReport(strings[5], "", i_b_createError))
        {
            Element element = new Element(strings[200]);

            String errorType = i_b_createError ? strings[133] : strings[24];
            int i_i_limit = settings.getInt(strings[56]);
            String i_s_message = strings[224] + errorType + strings[70] + i_i_limit + strings[234];
            element.addContent(new Element(strings[21]).addContent(i_s_message));

            element.addContent(new Element(strings[154]).addContent(settings.get(strings[56])));
            element.addContent(
                    new Element(strings[210]).addContent(loadInfo.getRounded(strings[37],1)+strings[219])
            );

            report.getRootElement().addContent(element);

            saveReport(strings[5], report);
        }
    }

    /**
     * Reports each device separately; the lower-cased name becomes the submitReport note, so each
     * device's error state is stored and de-duplicated on its own.
     */
    private void reportDevices() throws ServiceException, NullPointerException
    {
        if(settings.getBool(strings[9]) == false)
            return;

        for(TObject device : session.getDevices())
        {
            // Devices with a blank strings[2] field are skipped entirely and never reported.
            if(device.isBlank(strings[2]))
                continue;

            String i_s_name = device.get(strings[178]) + "" + device.get(strings[191]);
            String i_s_lower = i_s_name.toLowerCase();

            // Any status other than the single accepted value counts as an error.
            boolean i_b_createError = !device.equalsAny(strings[17], new String[] {strings[162]});
            Document report = newReportDocument(i_b_createError);

            if(submitReport(strings[9], i_s_lower, i_b_createError))
            {
                Element element = new Element(strings[142]);
                element.addContent(new Element(strings[21]).addContent(
                        i_b_createError ? strings[196] : strings[168]
                ));

                element.addContent(new Element(strings[163]).addContent(device.get(strings[163])));
                element.addContent(new Element(strings[228]).addContent(device.get(strings[228])));
                element.addContent(new Element(strings[23]).addContent(device.get(strings[170])));
                element.addContent(new Element(strings[237]).addContent(device.get(strings[137])));

                report.getRootElement().addContent(element);

                saveReport(strings[9], report);
            }
        }
    }

    /**
     * Reports each sensor separately, keyed by its lower-cased name so repeated errors for the
     * same sensor are suppressed by submitReport.
     */
    private void reportSensors() throws ServiceException, NullPointerException
    {
        if(settings.getBool(strings[20]) == false)
            return;

        for(TObject sensor : session.getSensors())
        {
            String i_lower_name = sensor.get(strings[148]).toLowerCase();
            // The sensor is healthy only when its strings[155] field matches the single accepted
            // value.
            boolean i_b_createError = !sensor.equalsAny(
                    strings[155],
                    new String[] {strings[230]}
            );
            Document report = newReportDocument(i_b_createError);

            // Sensors with a blank strings[112] field are skipped without any report.
            if(sensor.isBlank(strings[112]))
                continue;

            if(submitReport(strings[20], i_lower_name, i_b_createError))
            {
                Element element = new Element(strings[215]);
                element.addContent(new Element(strings[21]).addContent(
                        i_b_createError ? strings[208] : strings[222]
                ));

                element.addContent(new Element(strings[33]).addContent(sensor.get(strings[17])));
                element.addContent(new Element(strings[95]).addContent(sensor.get(strings[207])));
                element.addContent(new Element(strings[172]).addContent(sensor.get(strings[18])));
                element.addContent(new Element(strings[136]).addContent(sensor.get(strings[125])));
                element.addContent(new Element(strings[146]).addContent(sensor.get(strings[153])));
                element.addContent(new Element(strings[98]).addContent(sensor.get(strings[19])));
                element.addContent(new Element(strings[93]).addContent(sensor.get(strings[220])));

                report.getRootElement().addContent(element);

                saveReport(strings[20], report);
            }
        }
    }

    /**
     * Every returned event is reported as an error and sent directly, without submitReport, so
     * nothing suppresses repeats and the same event is sent again whenever a later call returns
     * it.
     */
    private void reportEvents() throws ServiceException, NullPointerException
    {
        if(settings.getBool(strings[213]) == false)
            return;

        // The value passed is maxRetries * 60 + 5; with maxRetries 3 it is 185.
        for(TObject event : session.getEvents(AppBootstrap.maxRetries * 60 + 5))
        {
            Document report = newReportDocument(true);

            Element element = new Element(strings[131]);

            element.addContent(new Element(strings[21]).addContent(strings[218]));
            element.addContent(new Element(strings[47]).addContent(event.get(strings[173])));
            element.addContent(new Element(strings[14]).addContent(event.get(strings[194])));
            element.addContent(new Element(strings[65]).addContent(event.get(strings[15])));
            element.addContent(new Element(strings[27]).addContent(event.get(strings[31])));
            element.addContent(new Element(strings[10]).addContent(event.get(strings[156])));
            element.addContent(new Element(strings[209]).addContent(event.get(strings[30])));
            element.addContent(new Element(strings[102]).addContent(event.get(strings[135])));

            report.getRootElement().addContent(element);

            saveReport(strings[213], report);
        }
    }

    /**
     * Reports alerts only when the session reports strings[174] as available and the alert check
     * is enabled; like events, alerts bypass submitReport and are sent on every call that returns
     * them.
     */
    private void reportAlerts() throws ServiceException, NullPointerException
    {
        if(!session.isAvailable(strings[174]))
            return;

        if(settings.getBool(strings[108]) == false)
            return;

        for(TObject alert : session.getAlerts(AppBootstrap.maxRetries * 60 + 5))
        {
            // Alerts with a blank strings[171] field are skipped.
            if(alert.isBlank(strings[171]))
                continue;

            Document report = newReportDocument(true);

            Element element = new Element(strings[77]);

            element.addContent(new Element(strings[21]).addContent(strings[25]));
            element.addContent(new Element(strings[55]).addContent(alert.get(strings[42])));
            element.addContent(new Element(strings[63]).addContent(alert.get(strings[79])));
            element.addContent(new Element(strings[141]).addContent(alert.get(strings[114])));
            element.addContent(new Element(strings[89]).addContent(alert.get(strings[45])));

            report.getRootElement().addContent(element);

            saveReport(strings[108], report);
        }
    }

    /**
     * Gathers all tasks into one report instead of one report per task, and sends it without
     * submitReport on every call that finds at least one task.
     */
    private void reportTasks() throws ServiceException, NullPointerException
    {
        if(settings.getBool(strings[180]) == false)
            return;

        Document report = newReportDocument(true);

        TResult tasks = session.getTasks();
        // No tasks means no report is sent.
        if(tasks.isEmpty())
            return;

        Element element = new Element(strings[181]);
        for(TObject task : tasks)
        {
            Element subelement = new Element(strings[29]);
            subelement.addContent(new Element(strings[36]).addContent(task.get(strings[103])));
            subelement.addContent(new Element(strings[223]).addContent(task.get(strings[192])));

            element.addContent(subelement);
        }

        report.getRootElement().addContent(element);

        saveReport(strings[180], report);
    }

    /**
     * Reports each usage row separately, keyed by its lower-cased name.
     */
    private void reportUsage() throws ServiceException, NullPointerException
    {
        if(settings.getBool(strings[71]) == false)
            return;

        for(TObject usage : session.getUsage())
        {
            String i_s_lower_name = usage.get(strings[4]).toLowerCase();

            // A blank field counts as zero instead of being parsed.
            int i_i_curentUsers =
                    usage.isBlank(strings[235]) ? 0: usage.getInt(strings[231]);
            int i_i_curentAdmins =
                    usage.isBlank(strings[90]) ? 0: usage.getInt(strings[239]);

            // Users and admins are summed before the comparison; e.g. 4 users and 2 admins give 6,
            // which is an error against a limit of 5.
            boolean i_b_createError = (i_i_curentUsers+i_i_curentAdmins) > settings.getInt(strings[0]);
            Document doc = newReportDocument(i_b_createError);

            if(submitReport(strings[71], i_s_lower_name, i_b_createError))
            {
                Element element = new Element(strings[39]);

                element.addContent(new Element(strings[154]).addContent(settings.get(strings[51])));

                String errorType = i_b_createError ? strings[133] : strings[24];
                int i_i_limit = settings.getInt(strings[51]);
                String i_s_message = strings[119] + errorType + strings[70] + i_i_limit;
                element.addContent(new Element(strings[21]).addContent(i_s_message));

                element.addContent(new Element(strings[201]).addContent(usage.get(strings[201])));
                element.addContent(new Element(strings[211]).addContent(usage.get(strings[143])));
                element.addContent(new Element(strings[159]).addContent(usage.get(strings[217])));
                element.addContent(new Element(strings[124]).addContent(usage.get(strings[204])));

                doc.getRootElement().addContent(element);

                saveReport(strings[71], doc);
            }
        }
    }

    /**
     * Sends one report listing every search that has a non-blank strings[21] field; the list of
     * search types comes from the given XML and is passed to the session as one joined string.
     */
    private void reportSearch(String i_s_xml) throws ServiceException, NullPointerException
    {
        if(settings.getBool(strings[68]) == false)
            return;

        Document doc = newReportDocument(true);

        ArrayList<String> i_ar_types = new ArrayList<>();
        parseTextList(i_s_xml)
                .forEach(type ->
                {
                    // replaceAll treats strings[92] as a regular expression and removes every
                    // match from the type text.
                    type = type.replaceAll(strings[92], "");
                    i_ar_types.add(type);
                });

        // Without any search type there is nothing to query, so the session is not asked.
        if(i_ar_types.isEmpty())
            return;

        // The types are joined with no separator between them.
        String i_s_searchTypes = String.join("", i_ar_types);
        TResult searchs = session.getSearches(
                Integer.valueOf(AppBootstrap.maxRetries * 60 + 5),
                i_s_searchTypes
        );
        if(searchs.isEmpty())
            return;

        boolean i_b_createError = false;
        // The window setting is attached as an attribute so the reader can see which time span the
        // results cover.
        Element element =
                new Element(strings[226]).setAttribute(strings[185], Integer.toString(AppBootstrap.maxRetries));

        StringBuilder i_sb_types = new StringBuilder();
        for(TObject search : searchs)
        {
            if(search.isBlank(strings[21]))
                continue;

            // A single non-blank search is enough to send the report; when all are blank nothing
            // is sent.
            i_b_createError = true;

            Element subElement = new Element(strings[21]);

            subElement.addContent(new Element(strings[149]).addContent(search.get(strings[44])));
            subElement.addContent(new Element(strings[216]).addContent(search.get(strings[117])));
            subElement.addContent(new Element(strings[21]).addContent(search.get(strings[21])));

            element.addContent(subElement);

            String i_s_type = search.get(strings[8]);
            if(i_sb_types.toString().contains(i_s_type) == false)
                i_sb_types.append(" ").append(search.get(strings[182]));
        }

        if(i_b_createError == true)
        {
            doc.getRootElement().addContent(element);

            saveReport(strings[68], doc);
        }
    }

    /**
     * Compares the session's server count with a limit from settings and reports the result
     * through submitReport.
     */
    private void reportCounts() throws ServiceException, NullPointerException
    {
        if(settings.getBool(strings[186]) == false)
            return;

        Integer i_settings_limit = settings.getInt(strings[84]);
        Integer i_count_servers = session.countServers();

        // Both Integer values are unboxed for the comparison, so a null from either side throws a
        // NullPointerException, which runAll() catches and logs; e.g. 12 servers against a limit
        // of 10 is an error.
        boolean i_b_createError = i_count_servers > i_settings_limit;
        Document doc = newReportDocument(i_b_createError);

        if(submitReport(strings[186], "", i_b_createError))
        {
            Element element = new Element(strings[152]);

            String i_s_over = i_b_createError ? strings[195] : strings[232];

            Integer i_final_limit = i_settings_limit;
            String i_final_errorType = i_s_over;
            Integer i_final_count_servers = i_count_servers;
            String i_s_message =
                    strings[64] + i_final_count_servers + strings[187] + i_final_errorType + strings[175] +
                            i_final_limit;
            element.addContent(new Element(strings[61]).addContent(i_s_message));

            element.addContent(new Element(strings[179]).addContent(settings.get(strings[72])));

            element.addContent(new Element(strings[26]).addContent(String.valueOf(i_count_servers)));

            doc.getRootElement().addContent(element);

            saveReport(strings[186], doc);
        }
    }

    /**
     * Checks each record's available article count against a minimum from settings; each record
     * gets its own submitReport type so its state is stored separately.
     */
    private void reportRecords() throws ServiceException, NullPointerException
    {
        if(settings.getBool(strings[104]) == false)
            return;

        for(TObject record : session.getRecords())
        {
            int articleCount = settings.getInt(strings[101]);
            String name = record.get(strings[178]);

            int i_available_articles = Integer.valueOf(record.getInt(strings[74]));
            // The error state applies when the count falls strictly below the minimum; a count
            // equal to the minimum passes.
            boolean i_b_createError = i_available_articles < articleCount;

            // Prefixing the record name makes a distinct report type for each record, while the
            // note stays empty.
            String i_final_record = strings[122] + name;
            Document doc = newReportDocument(i_b_createError);

            if(submitReport(i_final_record, "", i_b_createError))
            {
                Element element = new Element(strings[240]);

                String i_s_over = i_b_createError ? strings[24] : strings[133];

                String i_final_errorType = i_s_over;
                int i_final_available_articles = i_available_articles;
                String i_final_name = name;
                int i_final_articleCount = articleCount;
                String i_s_message =
                        strings[69] + i_final_available_articles + strings[75] + i_final_name + " " +
                                i_final_errorType + strings[70] + i_final_articleCount;
                element.addContent(new Element(strings[21]).addContent(i_s_message));

                element.addContent(new Element(strings[154]).addContent(settings.get(strings[164])));

                element.addContent(new Element(strings[41]).addContent(record.get(strings[121])));

                doc.getRootElement().addContent(element);

                saveReport(i_final_record, doc);
            }
        } //end of rows
    }

    /**
     * The order matters: the server status needs only config, the session has to be opened before
     * the three session-based checks, and a failed open returns silently so none of them run.
     */
    public void run()
    {
        if(config == null)
            return;

        sendServerStatus();

        try {
            // The field is assigned before open() runs, so after a failed open it still refers to
            // the unopened session, which runAll() would then use.
            session = new Session2(config);
            session.open(false);
        } catch (ServiceException e) {
            return;
        }

        // Each check has its own try block, so a failure is logged and the next check still runs.
        try
        {
            reportAlerts();
        }
        catch(ServiceException serviceError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[242]);
        }
        catch(NullPointerException npError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[97]);
        }

        try
        {
            reportSearch(request.get(strings[184]));
        }
        catch(ServiceException serviceError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[221]);
        }
        catch(NullPointerException npError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[132]);
        }

        try
        {
            reportEvents();
        }
        catch(ServiceException serviceError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[49]);
        }
        catch(NullPointerException npError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[120]);
        }
    }

    /**
     * Runs the remaining checks in a fixed order, each isolated by its own try block; all of them
     * read the session field assigned in run().
     */
    public void runAll()
    {
        //send count
        try
        {
            reportCounts();
        }
        catch(ServiceException serviceError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[206]);
        }
        catch(NullPointerException npError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[130]);
        }

        try
        {
            reportDisk();
        }
        catch(ServiceException serviceError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[203]);
        }
        catch(NullPointerException npError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[193]);
        }

        try
        {
            reportLoad();
        }
        catch(ServiceException serviceError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[166]);
        }
        catch(NullPointerException npError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[40]);
        }

        try
        {
            reportDevices();
        }
        catch(ServiceException serviceError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[35]);
        }
        catch(NullPointerException npError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[111]);
        }

        try
        {
            reportSensors();
        }
        catch(ServiceException serviceError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[52]);
        }
        catch(NullPointerException npError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[198]);
        }

        try
        {
            reportRecords();
        }
        catch(ServiceException serviceError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[82]);
        }
        catch(NullPointerException npError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[16]);
        }

        try
        {
            reportUsage();
        }
        catch(ServiceException serviceError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[205]);
        }
        catch(NullPointerException npError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[169]);
        }

        try
        {
            reportTasks();
        }
        catch(ServiceException serviceError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[233]);
        }
        catch(NullPointerException npError)
        {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[189]);
        }
    }

    /**
     * Turns the report XML into the mail body with an XSLT resource chosen by a request flag, adds
     * per-recipient mail sections when mail settings exist, and hands the result to the
     * application's message sender.
     */
    private void sendReport(String i_s_xml, String i_s_shortMessage)
    {
        // May return TObject.EMPTY when neither mail source is configured or enabled, which skips
        // the recipient loop below.
        TObject settings_mail = selectSettings();

        // The template path is a fixed prefix plus one of two names, picked by the strings[126]
        // request flag.
        InputStream i_file = App.class.getResourceAsStream(
                strings[106] + (request.getBool(strings[126]) ? strings[214] : strings[157])
        );
        settings_mail.put(
                strings[123],
                !request.getBool(strings[54])
        );
        StringBuilder i_sb_message = new StringBuilder();

        i_sb_message.append(MyShop.transform(MyShop.parseXml(i_s_xml), i_file));

        // Recipients are processed only when a mail configuration was selected and the request's
        // strings[158] field is set.
        if(!settings_mail.isEmpty() && !request.isBlank(strings[158]))
        {
            for(TObject i_mail : AppBootstrap.settings.getRecipients(Integer.valueOf(request.getInt(strings[183]))))
            {
                if(!appendSection(settings_mail, i_mail.get(strings[118]), i_sb_message))
                    continue;
            }
        }

        // When the request's strings[54] value is 0, the body built so far, recipient sections
        // included, is discarded and rebuilt from the strings[197] template.
        if(request.getInt(strings[54]) == 0)
        {
            i_sb_message.setLength(0);
            i_sb_message.append(MyShop.transform(MyShop.parseXml(i_s_xml), App.class.getResourceAsStream(strings[197])));
        }

        AppBootstrap.settings.sendMessage(
            2,
            request.get(strings[105]),
            i_sb_message,
            request.get(strings[48]),
            i_s_shortMessage,
            false
        );
    }

    /**
     * Chooses between the mail settings and the server settings; returns TObject.EMPTY with a
     * logged warning when both are unconfigured or both are disabled.
     */
    private TObject selectSettings()
    {
        TObject mailSettings = AppBootstrap.settings.getSettings(strings[28]);
        TObject serverSettings = AppBootstrap.settings.getSettings(strings[129]);

        // Both sources must be blank for this branch; one configured source is enough to continue.
        if(
                mailSettings.isBlank(strings[46]) &&
                        serverSettings.isBlank(strings[144]))
        {
            AppLogger.LOGGER_COLL.write(
                Level.WARNING,
                strings[225]
            );

            return TObject.EMPTY;
        }
        if(
                !mailSettings.getBool(strings[145]) &&
                        !serverSettings.getBool(strings[176]))
        {
            AppLogger.LOGGER_COLL.write(
                Level.WARNING,
                strings[127]
            );

            return TObject.EMPTY;
        }

        // The mail settings win whenever their strings[91] flag is set; otherwise the server
        // settings are used.
        return mailSettings.getBool(strings[91]) ?
            mailSettings : serverSettings;
    } //end of selectSettings

    /**
     * Sends one mail for the given type using the selected settings and returns whether it was
     * sent; a disabled strings[22] flag returns false without sending.
     */
    private boolean appendSection(TObject i_mailSettings, String i_s_type, StringBuilder i_out)
    {
        if(!i_mailSettings.getBool(strings[22]))
            return false;

        String i_s_shortMes = i_mailSettings.get(strings[50]);
        String i_s_description = i_mailSettings.get(strings[87]);

        // The description combines the short message and the description, separated by
        // strings[236].
        i_s_description = i_s_shortMes + strings[236] + i_s_description + "";
        MailSender mailSender = new MailSender(i_mailSettings);

        // The subject combines a config value with the instance's creation time, so every mail
        // from one run shares that timestamp.
        return mailSender
                .sendMail(
                        i_s_type, i_s_description,
                        (strings[58] + config.get(strings[188]) + strings[1]) + createdAt.format(
                            AppBootstrap.logTimestampFormat
                        ),
                        i_out
                );
    } //end of appendSection

    /**
	 * stores the state of the report for the given type and note
	 *
	 * @return true if the report has to be sent
	 */
	private boolean submitReport(String i_s_type, String i_s_note, boolean createError)
    {
		// Looks up any stored report state for this server, type and note.
		TResult i_result =
            AppBootstrap.settings.findReports(
                Integer.valueOf(config.getInt(strings[165])),
                i_s_type,
                i_s_note
		    );

		// The error is already recorded, so a repeat is suppressed until the state changes.
		if(!i_result.isEmpty() && createError)
			return false;

		// A new error is recorded and sent once.
		if(i_result.isEmpty() && createError)
		{
			AppBootstrap.settings.insertReport(
                    Integer.valueOf(config.getInt(strings[62])),
                    i_s_type,
                    i_s_note
            );
			return true;
		}

		// A stored entry with no current error updates the record and sends the report, so the
		// return to normal is reported too.
		if(!i_result.isEmpty())
		{
			AppBootstrap.settings.updateReport(
                    Integer.valueOf(config.getInt(strings[62])),
                    i_s_type,
                    i_s_note
            );
			return true;
		}

		// No stored entry and no error: there is nothing to report.
		return false;
    }
}
