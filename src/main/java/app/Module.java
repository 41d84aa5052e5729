/*
 * Names the modules whose collected data is kept in the settings store.
 */
package app;

/**
 * Модули, чьи собранные данные хранятся в хранилище настроек
 */
public enum Module
{
  TAPEHEALTH
}
