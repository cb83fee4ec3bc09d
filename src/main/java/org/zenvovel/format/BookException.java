package org.zenvovel.format;

/**
 * A book that cannot be opened.
 */
public class BookException extends Exception {
}
