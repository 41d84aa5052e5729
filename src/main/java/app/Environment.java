/*
 * Reads the OS name and three launch settings once, in the constructor, so an existing instance
 * never sees later changes to system properties.
 */
package app;

import org.apache.commons.lang3.SystemUtils;

/**
 * Окружение запуска: операционная система и настройки, заданные системными свойствами
 * (-Dconsole.rest.port, -Dconsole.ui.port, -Dconsole.admin.client)
 */
public class Environment
{
  private final String osName;
  private final int port;
  private final int uiPort;
  private final String clientPath;

  public Environment() {
    // OS_NAME is null when the os.name property cannot be read; the empty string keeps getOsName
    // from returning null.
    osName = SystemUtils.OS_NAME == null ? "" : SystemUtils.OS_NAME;
    // Integer.getInteger falls back to the default when the property is missing or is not a
    // decimal integer, so a bad value silently gives 4567.
    port = Integer.getInteger("console.rest.port", 4567);
    uiPort = Integer.getInteger("console.ui.port", 8080);
    clientPath = System.getProperty("console.admin.client", "");
  }

  public String getOsName() {
    return osName;
  }

  /**
   * Порт REST-сервера
   */
  public int getPort() {
    return port;
  }

  /**
   * Порт веб-интерфейса (Jetty с RWT)
   */
  public int getUiPort() {
    return uiPort;
  }

  /**
   * Путь к административному клиенту сервера резервного копирования
   */
  public String getClientPath() {
    return clientPath;
  }
}
