/*
 * Plain flag constants with no fields or behaviour of their own.
 */
package shop;

/**
 * Признаки табличных панелей; передаются набором EnumSet в конструкторы таблиц и в PageContext.
 */
public enum HashAlgorithm
{
    MD5,
    NO_DETAILS,
    NO_HEADER,
    NO_SORT,
    NO_TOOLBAR,
    T_CFG,
    T_MARKUP_ENABLED,
    T_NOBTNCHECKALL,
    T_NOMENU,
    T_NOMENUICON,
    T_NOREFRESHICON
}
