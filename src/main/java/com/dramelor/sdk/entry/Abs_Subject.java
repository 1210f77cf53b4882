/*
 * Contract for items that expose a display title and a code object of any type.
 */
package com.dramelor.sdk.entry;

public interface Abs_Subject {
    String getTitle();
    Object getCode();
}
