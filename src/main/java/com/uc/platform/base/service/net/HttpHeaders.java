/*
 * Keeps header lines as name/value pairs in insertion order, and a name repeats only when added
 * with append. Lookup and removal match names ignoring case. iterator hands every pair, duplicates
 * included, to the callback in order.
 */
package com.uc.platform.base.service.net;

import java.util.ArrayList;
import java.util.List;

/** Header lines in order; names compare without case. */
public class HttpHeaders {
    public interface HeaderIter {
        void header(String name, String value);
    }

    private final List<String[]> mLines = new ArrayList<>();

    public void add(String name, String value) {
        add(name, value, false);
    }

    /** With append false a header of the same name is replaced. */
    public void add(String name, String value, boolean append) {
        if (!append) {
            remove(name);
        }
        // A replaced header goes to the end of the list, not to its old place.
        mLines.add(new String[]{name, value});
    }

    public void remove(String name) {
        // Walking backwards keeps the indexes still to be checked from shifting after a removal.
        for (int i = mLines.size() - 1; i >= 0; i--) {
            if (mLines.get(i)[0].equalsIgnoreCase(name)) {
                mLines.remove(i);
            }
        }
    }

    /**
     * Returns the first match, so among appended duplicates the earliest wins; returns null when
     * the name is absent.
     */
    public String get(String name) {
        for (String[] line : mLines) {
            if (line[0].equalsIgnoreCase(name)) {
                return line[1];
            }
        }
        return null;
    }

    public void iterator(HeaderIter iter) {
        for (String[] line : mLines) {
            iter.header(line[0], line[1]);
        }
    }
}
