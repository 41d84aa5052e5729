/*
 * Lists the kinds of value a Property can hold.
 */
package tobject;

/**
 * The kind of value a Property holds.
 */
public enum ValueType
{
    OBJECT,
    STRING,
    LONG,
    INT,
    DOUBLE,
    BOOL,
    TOBJECT,
    TRESULT,
    DATE
}
