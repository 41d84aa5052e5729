/*
 * Single check returning whether the current state passes or fails.
 */
package shop;

/**
 * Проверка, дающая ответ «годится / не годится».
 */
public interface Validator
{
    boolean isValid();
}
