/*
 * Maps the numeric role code kept in a user record to a role and back, and builds display labels
 * whose order matches fromIndex.
 */
package app;

import java.util.ArrayList;

/**
 * Роль пользователя программы; числовой код хранится в записи пользователя
 */
public enum ClientType
{
  CLIENT(0, "Client"),
  SPADMIN(1, "Server administrator"),
  SYSTEMADMIN(2, "System administrator");

  private final int code;
  private final String label;

  ClientType(int code, String label) {
    this.code = code;
    this.label = label;
  }

  /**
   * Роль по хранимому коду; неизвестный код даёт CLIENT
   */
  public static ClientType fromValue(int code) {
    // Linear search over the constants: code 2 gives SYSTEMADMIN, while a code such as 7 or -1
    // matches nothing and falls through to CLIENT.
    for (ClientType type : values()) {
      if (type.code == code) {
        return type;
      }
    }
    return CLIENT;
  }

  public static ClientType fromCode(int code) {
    return fromValue(code);
  }

  /**
   * Роль по номеру строки в списке labels()
   */
  public static ClientType fromIndex(int index) {
    // The index is the constant's position, the same order labels() lists them in, so index 1
    // gives SPADMIN; a negative or too large index gives CLIENT.
    return index >= 0 && index < values().length ? values()[index] : CLIENT;
  }

  public static int toValue(ClientType type) {
    // A null role is stored as CLIENT's code 0.
    return type == null ? CLIENT.code : type.code;
  }

  public static ArrayList<String> labels() {
    ArrayList<String> list = new ArrayList<>();
    for (ClientType type : values()) {
      list.add(type.label);
    }
    return list;
  }
}
