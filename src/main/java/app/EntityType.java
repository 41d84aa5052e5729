/*
 * Names the kinds of objects that the program stores or reads.
 */
package app;

/**
 * Виды объектов: записи хранилища настроек и объекты сервера
 */
public enum EntityType
{
  REPORT, COLLOCGROUP
}
