package unnamed;

import java.io.Serializable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.dialog.SessionState;

import shop.CheckBoxField;
import shop.Colors;
import shop.LabelField;
import shop.LabelField2;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

class OptionsPage2 extends shop.BasePanel
{
    final OptionsModel model;
    
    OptionsPage2(OptionsModel model0, Composite parent, String[] strings0)
    {
        super(parent, strings0);
        model = model0;
    }
    
    @Override
    protected void init()
    {
        OptionsPage2.this.createToolbar();
        if (!SessionState.getInstance().isTablet())
        {
            new LabelField2(DisplayHolder.headerArea, strings[12], model.flags.getBool(strings[7]));
            Widgets.addSpacer(DisplayHolder.headerArea, 10);
            new LabelField2(DisplayHolder.headerArea, strings[35], model.flags.getBool(strings[33]));
        }
        model.statusTwoCheck = new CheckBoxField(DisplayHolder.filterArea, strings[24], false);
        model.statusTwoCheck.addListener(13, (Listener & Serializable) event -> refresh());
        model.statusThreeCheck = new CheckBoxField(DisplayHolder.filterArea, strings[34], false);
        model.statusThreeCheck.addListener(13, (Listener & Serializable) event -> refresh());
        model.statusOneCheck = new CheckBoxField(DisplayHolder.filterArea, strings[31], false);
        model.statusOneCheck.addListener(13, (Listener & Serializable) event -> refresh());
        model.statusZeroCheck = new CheckBoxField(DisplayHolder.filterArea, strings[18], true);
        model.statusZeroCheck.addListener(13, (Listener & Serializable) event -> refresh());
    }
    
    @Override
    protected TResult loadResult()
    {
        try
        {
            return model.service.fetch();
        }
        catch (ServiceException exception)
        {
            Widgets.showError(exception.getMessage());
            return null;
        }
    }
    
    @Override
    protected void startBackgroundLoad()
    {
        new shop.ActionRunner(OptionsPage2.this, model.service).start();
    }
    
    @Override
    protected boolean accepts(TObject object)
    {
        int status = object.getInt(strings[32]);
        if (!model.statusZeroCheck.isChecked() && status == 0)
        {
            return false;
        }
        if (!model.statusOneCheck.isChecked() && status == 1)
        {
            return false;
        }
        if (!model.statusThreeCheck.isChecked() && status == 3)
        {
            return false;
        }
        if (!model.statusTwoCheck.isChecked() && status == 2)
        {
            return false;
        }
        return matchesAny(object, new String[] { strings[39], strings[5], strings[9], strings[37] });
    }
    
    @Override
    public void onNew()
    {}
    
    @Override
    public void onSelect(TObject object)
    {}
    
    @Override
    public void onDelete(TObject object)
    {}
    
    private String labelFor(int value)
    {
        switch (value)
        {
            case 1:
            {
                return strings[2];
            } 
            case 2:
            {
                return strings[4];
            } 
            case 3:
            {
                return strings[13];
            } 
        }
        return strings[1];
    }
    
    @Override
    public String formatValue(TObject object, String field)
    {
        if (field.equalsIgnoreCase(strings[32]))
        {
            return labelFor(object.getInt(field));
        }
        return super.cellText(object, field);
    }
    
    @Override
    protected Font getFont(TObject object, String field)
    {
        if (field.equalsIgnoreCase(strings[40]))
        {
            return highlightFont;
        }
        return null;
    }
    
    Color colorFor(int value)
    {
        switch (value)
        {
            case 0:
            {
                return Colors.YELLOW2.color();
            } 
            case 1:
            {
                return Colors.CLOVERGREEN.color();
            } 
            case 2:
            {
                return Colors.RED.color();
            } 
        }
        return Widgets.color(15);
    }
    
    @Override
    protected Color getForeground(TObject object, String field)
    {
        if (field.equalsIgnoreCase(strings[32]))
        {
            return colorFor(object.getInt(field));
        }
        return null;
    }
    
    @Override
    protected Color getBackground(TObject object, String field)
    {
        if (field.equalsIgnoreCase(strings[32]))
        {
            return Colors.WHITE.color();
        }
        return null;
    }
    
    @Override
    protected void createDetails(Composite parent, TObject object)
    {
        Composite panel = OptionsPage2.this.getDetailArea();
        new LabelField(panel, strings[16], object.get(strings[36]));
        new LabelField(panel, strings[10], object.get(strings[38]));
        new LabelField(panel, strings[17], labelFor(object.getInt(strings[19])));
        new LabelField(panel, strings[28], object.get(strings[23]));
        new LabelField(panel, strings[25], object.get(strings[22]));
    }
    
    private static final String[] strings;
    
    // Decodes the packed string table: chunks are XOR-ed with a per-part key and a 7-step mask
    static
    {
        String[] decoded = new String[41];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 72;
        boolean lastPart = false;
        while (true)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0005';
            position = -1;
            key = 33;
            lastPart = true;
        }
        strings = decoded;
    }
}
