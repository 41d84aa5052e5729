/*
 * Names the value lists kept in the settings store.
 */
package app;

/**
 * Списки значений в хранилище настроек
 */
public enum ListType
{
  ACCESSLIST
}
