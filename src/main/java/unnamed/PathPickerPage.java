package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.CheckBoxField;
import shop.ComboField;
import shop.ComboField2;
import shop.DateFormats;
import shop.DateTimeField;
import shop.LabelField;
import shop.Widgets;
import shop.QueryBuilder;

import tobject.TObject;

public class PathPickerPage extends shop.BaseEditor {
    private final TObject settings;
    private CheckBoxField recursiveBox;
    private ComboField pathCombo;
    private ComboField2 pathField;
    private DateTimeField startDate;
    private DateTimeField startTime;

    public String timestamp = "";
    public boolean recursive = false;
    public String selectedPath = "";
    public String lastPath;
    private CheckBoxField timeFilterBox;
    public boolean timeFilterOn;

    private final boolean fileMode;
    final ArrayList<String> pathHistory;
    final DialogContext context;
    private static final String[] strings;

    // расшифровка таблицы строк
    static {
        String[] table = new String[45];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char partLength = '\u0004';
        int pos = -1;
        decode: while (true) {
            int seed = 84;
            pos++;
            String part = data.substring(pos, pos + partLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int stageCopy = stage;
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int seedValue = seed;
                int pending;
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        int remaining = limit;
                        char[] bufferCopy = buffer;
                        int seedCopy = seedValue;
                        limit = remaining;
                        if (remaining <= charIndex) {
                            String decoded = new String(buffer).intern();
                            int limitCopy = limit;
                            switch (currentStage) {
                                case 0:
                                    table[count++] = decoded;
                                    if ((pos += partLength) < dataLength) {
                                        partLength = data.charAt(pos);
                                        break;
                                    }
                                    strings = table;
                                    break decode;
                                default:
                                    table[count++] = decoded;
                                    if ((pos += partLength) < dataLength) {
                                        partLength = data.charAt(pos);
                                        continue decode;
                                    }
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    partLength = '!';
                                    pos = -1;
                                    break;
                            }
                            seed = 88;
                            pos++;
                            part = data.substring(pos, pos + partLength);
                            stage = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int seedArg = seedValue;
                    char[] target = buffer;
                    int at = charIndex;
                    while (true) {
                        char[] out = target;
                        int outIndex = at;
                        int mix = seedArg;
                        char original = target[at];
                        int salt;
                        switch (charIndex % 7) {
                            case 0:
                                salt = 102;
                                break;
                            case 1:
                                salt = 122;
                                break;
                            case 2:
                                salt = 81;
                                break;
                            case 3:
                                salt = 58;
                                break;
                            case 4:
                                salt = 35;
                                break;
                            case 5:
                                salt = 6;
                                break;
                            default:
                                salt = 126;
                                break;
                        }
                        out[outIndex] = (char) (original ^ (mix ^ salt));
                        charIndex++;
                        if (seedValue != 0) {
                            pending = 1;
                            break;
                        }
                        seedArg = seedValue;
                        target = buffer;
                        at = seedValue;
                    }
                }
            }
        }
    }

    protected PathPickerPage(final DialogContext context, TObject settings) {
        super(strings[31]);
        this.context = context;

        lastPath = !app.dialog.SessionState.getInstance().settings.isBlank(strings[8]) ? app.dialog.SessionState.getInstance().settings.get(strings[5]) : strings[28];
        timeFilterOn = false;

        pathHistory = new ArrayList<>(Arrays.asList(strings[14], strings[9], strings[40], strings[42]));

        addStyle(1024);
        this.settings = settings;
        fileMode = settings.get(strings[22]).equalsIgnoreCase(strings[23]);

        // ограничение истории путей
        int size = DialogContext.recentPaths.size();
        if (size > 20) {
            DialogContext.recentPaths.subList(size - 1, size).clear();
        }
        setDescription(strings[16]);

    }

    // выбор набора контролов: каталог или файл
    @Override
    public void createContents(Composite parent) {
        if (fileMode) {
            timeFilterOn = settings.get(strings[2]).toLowerCase().contains(strings[1]);
            createDialogDir(parent);
        } else
            createDialogFile(parent);
    }

    private String getPathText(TObject settings) {
        return context.localization.enabled ? settings.get(strings[39]).toLowerCase() : settings.get(strings[39]);
    }

    public void createDialogFile(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);

        new shop.LabelField(grid, strings[0], settings.get(strings[27]) + getPathText(settings));

        pathCombo = new ComboField(grid, strings[24], pathHistory, lastPath).setWidth(80);
        addSeparator(grid);

        CheckBoxField pathChk = new CheckBoxField(grid, strings[11], false);
        pathChk.addListener(SWT.Selection, (Listener & Serializable) event -> pathField.setValue(pathChk.isChecked()));

        String pathPrefix = settings.get(strings[17]) + getPathText(settings);
        final String[] pathPrefixContent = {context.localization.enabled ? DateFormats.normalize(context.baseName) : context.baseName};

        if (pathPrefixContent[0].equalsIgnoreCase(""))
            pathPrefixContent[0] = "";

        QueryBuilder pathQuery = new QueryBuilder(DialogContext.recentPaths).withTitle(strings[12]).editable().withText(pathPrefixContent[0] + pathPrefix);
        pathField = new ComboField2(grid, pathQuery);

        pathField.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        pathField.setValue(false);

    }

    public void createDialogDir(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);

        new LabelField(grid, strings[26], settings.get(strings[17]) + settings.get(strings[30]));
        recursiveBox = new CheckBoxField(grid, strings[7], true);
        timeFilterBox = new CheckBoxField(grid, strings[10], timeFilterOn);
        pathCombo = new ComboField(grid, strings[33], pathHistory, lastPath);
        addSeparator(grid);

        CheckBoxField pathChk = new CheckBoxField(grid, strings[35], false);
        pathChk.addListener(SWT.Selection, (Listener & Serializable) event -> pathField.setValue(pathChk.isChecked()));

        final String pathPrefixContent = context.localization.enabled ? DateFormats.normalize(context.baseName) :
                context.baseName.length() > 1 ? context.baseName : "";

        QueryBuilder pathQuery = new QueryBuilder(DialogContext.recentPaths).withTitle(strings[15]).editable().withText(pathPrefixContent + settings.get(strings[17]) + settings.get(strings[39]));
        pathField = new ComboField2(grid, pathQuery);
        pathField.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        pathField.setValue(false);

        addSeparator(grid);

        CheckBoxField timeChk = new CheckBoxField(grid, strings[38], false);
        timeChk.addListener(SWT.Selection, (Listener & Serializable) event -> {
            startDate.setValue(timeChk.isChecked());
            startTime.setValue(timeChk.isChecked());
        });
        LocalDateTime now = LocalDateTime.now().minusHours(24).withMinute(0);
        startDate = new DateTimeField(grid, strings[44], LocalDate.from(now));
        startTime = new DateTimeField(grid, strings[36], LocalTime.from(now));

        startDate.setValue(false);
        startTime.setValue(false);

    }

    @Override
    protected boolean apply() {
        if (recursiveBox != null) {
            recursive = recursiveBox.isChecked();
        }
        lastPath = pathCombo.getText();
        app.dialog.SessionState.getInstance().settings.put(strings[5], lastPath);
        if (pathField.isEnabled() && !pathField.getText().isEmpty()) {
            selectedPath = pathField.getText();
            if (!DialogContext.recentPaths.contains(selectedPath)) DialogContext.recentPaths.add(0, selectedPath);
        }

        if (fileMode && isActive(startDate)) {
            timestamp = DateTimeField.combineDateAndTime(startDate, startTime).format(app.AppBootstrap.logTimestampFormat);
        } else if (!fileMode) timestamp = settings.get(strings[20]);

        if (isActive(timeFilterBox)) timeFilterOn = timeFilterBox.isChecked();

        setErrorMessage("");

        return true;
    }
}
