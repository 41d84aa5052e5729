/*
 * Turns a boolean into one of the two texts held by the given constant, so YES_NO gives YES or NO.
 */
package app;

/**
 * Вид текстового ответа для логического значения
 */
public enum Answer
{
  YES_NO("YES", "NO");

  private final String yes;
  private final String no;

  Answer(String yes, String no) {
    this.yes = yes;
    this.no = no;
  }

  /**
   * Текст логического значения в заданном виде
   */
  public static String format(boolean value, Answer answer) {
    return value ? answer.yes : answer.no;
  }
}
