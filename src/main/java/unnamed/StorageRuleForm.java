/*
 * Keeps the state shared between writeTo and the inner Writer. writeTo stores the trimmed rule
 * name and the parameters it built, and every Writer method reads them at call time to update the
 * stgrule object. A Writer call therefore sends whatever the last successful writeTo left; before
 * any successful writeTo, that is an empty name and no parameters.
 */
package unnamed;

import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.Counter;
import shop.DateTimeField;
import shop.NumberField;
import shop.NumberField2;
import shop.TextField;

import tobject.TObject;
import tobject.TResult;

/**
 * The base of the storage rule form (ShopSettingsPage3): the fields that the form builds for the
 * rule's action type, the storage pools to choose from (results), and the writer that sends the
 * rule to the server (DataReader, one method per action type; each updates the rule with the
 * values of the fields the form shows).
 * <p>
 * writeTo turns the fields into the parameters of "update stgrule": ACTIVE, MAXPROCESS (the count,
 * period or limit field), MAXSESSIONS (the weekdays field), DURATION (minutes), TIERDELAY (the range
 * in days), SRCPOOLS (the pool chosen) and DESCRIPTION. The date field is shown, not sent.
 */
abstract class StorageRuleForm extends BaseEditor
{
    private static final long serialVersionUID = 1L;

    protected TextField nameField;
    protected TextField descriptionField;
    protected CheckBoxField enabledField;
    protected NumberField countField;
    protected NumberField periodField;
    protected NumberField weekdaysField;
    protected NumberField rangeField;
    protected NumberField limitField;
    protected NumberField2 scheduleField;
    protected DateTimeField dateField;
    protected ComboField comboField;

    /** The storage pools, the choices of the pool field. */
    final TResult results = new TResult();

    /** Sends the rule to the server, one method per action type. */
    final Writer DataReader = new Writer();

    // the rule's name and parameters, as the last writeTo made them
    private String rule = "";
    private TObject parameters = new TObject();

    StorageRuleForm(Session2 session) throws ServiceException
    {
        super(session);
        // Each pool name becomes both the key and the value of a choice; a ServiceException from
        // getNames ends the constructor.
        for (String pool : session.getNames())
            results.add(pool, pool);
    }

    @Override
    protected boolean writeTo(TObject record)
    {
        // A name that fails validation returns false before any field is read, so rule and
        // parameters keep what the previous successful call left.
        if (!validate(nameField))
            return false;
        TObject values = new TObject();
        if (isShown(enabledField))
            values.put("ACTIVE", enabledField.isChecked() ? "YES" : "NO");
        // The three fields share MAXPROCESS, and the last shown one wins: with countField showing
        // 4 and limitField showing 10, the value 10 is sent.
        for (NumberField processes : new NumberField[] { countField, periodField, limitField })
            if (isShown(processes))
                values.put("MAXPROCESS", processes.getText());
        if (isShown(weekdaysField))
            values.put("MAXSESSIONS", weekdaysField.getText());
        if (isShown(scheduleField))
            values.put("DURATION", scheduleField.getText());
        if (isShown(rangeField))
            values.put("TIERDELAY", rangeField.getText());
        // The pool is checked with hasValue, not isShown, so SRCPOOLS is sent only when a pool is
        // chosen.
        if (hasValue(comboField))
            values.put("SRCPOOLS", comboField.getValue());
        if (isShown(descriptionField))
            values.put("DESCRIPTION", descriptionField.getText());
        // Name and parameters are replaced together at the end; " rule1 " is stored as "rule1".
        rule = nameField.getText().trim();
        parameters = values;
        return true;
    }

    /** Reports the outcome of the update. */
    protected void setChoices(TResult result)
    {
        // Hands the update's result to Counter.check.
        Counter.check(result);
    }

    /**
     * The update of the rule through the session; the action types differ only in the fields
     * their form shows, so each sends the parameters that writeTo made.
     */
    final class Writer implements java.io.Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Reads the enclosing form's rule and parameters as they are at the time of the call.
         */
        TResult save(Session2 session) throws ServiceException
        {
            return session.updateObject("stgrule", parameters, rule);
        }

        /**
         * Every action-type method makes the same call as save, so the choice of method changes
         * nothing in what is sent.
         */
        TResult readChoices2(Session2 session) throws ServiceException { return save(session); }
        TResult readChoices3(Session2 session) throws ServiceException { return save(session); }
        TResult readChoices4(Session2 session) throws ServiceException { return save(session); }
        TResult readChoices5(Session2 session) throws ServiceException { return save(session); }
        TResult readChoices6(Session2 session) throws ServiceException { return save(session); }
        TResult readChoices7(Session2 session) throws ServiceException { return save(session); }
        TResult readChoices8(Session2 session) throws ServiceException { return save(session); }
    }
}
