package app;

/**
 * Ключи отдельных настроек в хранилище настроек
 */
public enum SettingKey
{
  EXCLUDEALERTS
}
