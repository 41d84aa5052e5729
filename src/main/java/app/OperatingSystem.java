/*
 * Lists the client operating systems that can be told apart from a User-Agent.
 */
package app;

/**
 * Операционная система клиента, определённая по User-Agent
 */
public enum OperatingSystem
{
  WINDOWS, LINUX, OSX, TABLET, OTHER
}
