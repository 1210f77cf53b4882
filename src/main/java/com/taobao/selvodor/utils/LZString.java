/*
 * Decodes lz-string's URI-safe text: a Reader turns each character into six bits by its index in
 * the 64-character alphabet, and decompress rebuilds the text from a growing dictionary whose code
 * width widens as it fills.
 */
package com.taobao.selvodor.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * LZ-based string decompression of the lz-string format, in its URI-safe encoding (the form a keyword takes in a
 * link). Only decompression is used: pages receive compressed keywords.
 */
public final class LZString {
    private static final String KEY_URI_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+-$";

    private LZString() {
    }

    /** The text of [input]; "" for null input, null for empty or malformed input. */
    public static String decompressFromEncodedURIComponent(String input) {
        if (input == null) return "";
        if (input.isEmpty()) return null;
        // A '+' in a link can arrive as a space after form decoding, so spaces are turned back
        // before lookup.
        return decompress(new Reader(input.replace(' ', '+')));
    }

    /** Reads the input's characters as 6-bit values, lowest bit first as the format writes them. */
    private static final class Reader {
        final String input;
        int value;
        /**
         * position is the mask of the next bit in value, from 32 (bit 5) down to 1; index is the
         * next character to load.
         */
        int position = 32;
        int index = 1;

        Reader(String input) {
            this.input = input;
            this.value = KEY_URI_SAFE.indexOf(input.charAt(0));
        }

        int bits(int count) {
            int bits = 0;
            // Bits come from each character high to low but fill the result from bit 0 upward; if
            // the first character is 'E' (index 4, 000100), bits(2) reads 0 then 0 and returns 0.
            for (int power = 1; power != 1 << count; power <<= 1) {
                int bit = value & position;
                position >>= 1;
                if (position == 0) {
                    position = 32;
                    // Past the end a zero value is loaded and index keeps rising, so decompress
                    // can see the input ran out.
                    value = index < input.length() ? KEY_URI_SAFE.indexOf(input.charAt(index)) : 0;
                    index++;
                }
                if (bit > 0) bits |= power;
            }
            return bits;
        }
    }

    private static String decompress(Reader in) {
        List<String> dictionary = new ArrayList<>();
        for (int i = 0; i < 4; i++) dictionary.add("");
        // Codes 0, 1 and 2 mean an 8-bit literal, a 16-bit literal and end of stream; entry 3
        // holds the first character, and enlargeIn counts additions left before the width grows,
        // e.g. from 3 bits (codes up to 7) to 4.
        int enlargeIn = 4;
        int numBits = 3;
        String w;
        switch (in.bits(2)) {
            case 0:
                w = String.valueOf((char) in.bits(8));
                break;
            case 1:
                w = String.valueOf((char) in.bits(16));
                break;
            default:
                return "";
        }
        dictionary.set(3, w);
        StringBuilder result = new StringBuilder(w);
        while (true) {
            if (in.index > in.input.length()) return "";
            int c = in.bits(numBits);
            if (c == 0 || c == 1) {
                dictionary.add(String.valueOf((char) in.bits(c == 0 ? 8 : 16)));
                c = dictionary.size() - 1;
                enlargeIn--;
            } else if (c == 2) {
                return result.toString();
            }
            if (enlargeIn == 0) {
                enlargeIn = 1 << numBits;
                numBits++;
            }
            String entry;
            if (c < dictionary.size() && c > 2) {
                entry = dictionary.get(c);
            } else if (c == dictionary.size()) {
                // A code equal to the next free slot names the entry being built now: the previous
                // string plus its own first character.
                entry = w + w.charAt(0);
            } else {
                return null;
            }
            result.append(entry);
            dictionary.add(w + entry.charAt(0));
            enlargeIn--;
            w = entry;
            if (enlargeIn == 0) {
                enlargeIn = 1 << numBits;
                numBits++;
            }
        }
    }
}
