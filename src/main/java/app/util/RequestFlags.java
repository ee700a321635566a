/*
 * What a multipart part of a request is: isBodyRequired is true for a file part, whose bytes the
 * handler must take.
 */
package app.util;

public interface RequestFlags {
    boolean isBodyRequired();
}
