/*
 * Constants only, with no fields or methods of their own.
 */
package app;

/**
 * Браузер клиента, определённый по User-Agent
 */
public enum Browser2
{
  FIREFOX, CHROME, SAFARI, EDGE, OTHER
}
