/*
 * Maps the numeric login-method code stored in a user record to a constant and builds the label
 * list for each role's choice list; NONE, with code -1 and an empty label, stands for an unknown
 * or missing method.
 */
package app;

import java.util.ArrayList;

/**
 * Способ входа пользователя; числовой код хранится в записи пользователя
 */
public enum UserType
{
  NONE(-1, ""),
  LOCALUSER(0, "Local user"),
  LDAPUSER(1, "LDAP user"),
  LDAPGROUP(2, "LDAP group"),
  TSMUSER(3, "Backup server administrator");

  private final int code;
  private final String label;

  UserType(int code, String label) {
    this.code = code;
    this.label = label;
  }

  /**
   * Способ входа по хранимому коду; неизвестный код даёт NONE
   */
  public static UserType fromValue(int code) {
    for (UserType type : values()) {
      if (type.code == code) {
        return type;
      }
    }
    return NONE;
  }

  /**
   * Способ входа по номеру строки в списках выбора: они начинаются с LOCALUSER и идут по порядку
   */
  public static UserType fromIndex(int index) {
    // Works because the codes equal list positions starting from LOCALUSER: index 2 gives
    // LDAPGROUP, index 3 gives TSMUSER, and 4 or more gives NONE through fromValue.
    return index < 0 ? NONE : fromValue(index);
  }

  public static ArrayList<String> clientLabels() {
    return labels(LOCALUSER, LDAPUSER, LDAPGROUP);
  }

  public static ArrayList<String> systemAdminLabels() {
    return labels(LOCALUSER, LDAPUSER, LDAPGROUP);
  }

  public static ArrayList<String> spAdminLabels() {
    // Only this list includes TSMUSER, as its fourth entry at index 3.
    return labels(LOCALUSER, LDAPUSER, LDAPGROUP, TSMUSER);
  }

  /**
   * Labels come out in argument order, which fromIndex depends on.
   */
  private static ArrayList<String> labels(UserType... types) {
    ArrayList<String> list = new ArrayList<>();
    for (UserType type : types) {
      list.add(type.label);
    }
    return list;
  }
}
