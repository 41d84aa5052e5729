/*
 * Holds the installation record loaded at start and reads the menu access level from it.
 */
package app;

import tobject.TObject;

/**
 * Сведения об установке, загружаемые при старте из хранилища настроек, и уровень доступа к меню
 */
public class Worker
{
  // ключ уровня доступа в записи сведений
  static final String ACCESS_LEVEL = "ACCESSLEVEL";

  public final TObject values;

  public Worker(TObject values) {
    // A null record becomes an empty TObject, so values is never null and getAccessLevel can
    // always read from it.
    this.values = values == null ? new TObject() : values;
  }

  public int getAccessLevel() {
    return values.getInt(ACCESS_LEVEL);
  }
}
