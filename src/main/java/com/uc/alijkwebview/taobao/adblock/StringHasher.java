/*
 * Computes a 32-bit string hash, kept in a long, by mixing characters two at a time and finishing
 * with an avalanche step, then keeps the low 24 bits. A trailing odd character is held as pending
 * and folded in only during AvalancheBits. ComputeHashAndMaskTop8Bits runs the whole sequence on a
 * fresh hasher.
 */
package com.uc.alijkwebview.taobao.adblock;

class StringHasher {

    private static final int kStringHashingStartValue = 0x9e3779b9;

    private long hash_;
    private char pending_character_;
    private boolean has_pending_character_;

    public StringHasher() {
        hash_ = kStringHashingStartValue;
        pending_character_ = 0;
    }

    private static final int kFlagCount = 8;

    /**
     * Every step masks with 0xffffffff, so the long holds an unsigned 32-bit value, which also
     * makes >> behave as an unsigned shift.
     */
    private long AvalancheBits() {
        long hash = hash_;
        if (has_pending_character_) {
            hash += pending_character_; hash &= 0xffffffffl;
            hash ^= ((hash << 11)&0xffffffffl); hash &= 0xffffffffl;
            hash += ((hash >> 17)&0xffffffffl); hash &= 0xffffffffl;
        }

        hash ^= ((hash << 3)&0xffffffffl); hash &= 0xffffffffl;
        hash += ((hash >> 5)&0xffffffffl); hash &= 0xffffffffl;
        hash ^= ((hash << 2)&0xffffffffl); hash &= 0xffffffffl;
        hash += ((hash >> 15)&0xffffffffl); hash &= 0xffffffffl;
        hash ^= ((hash << 10)&0xffffffffl); hash &= 0xffffffffl;
        return hash;
    }


    public static long ComputeHashAndMaskTop8Bits(String str) {
        StringHasher hasher = new StringHasher();
        hasher.AddCharactersAssumingAligned(str);
        return hasher.HashWithTop8BitsMasked();
    }

    public void AddCharacter(char c) {
        if (has_pending_character_) {
            has_pending_character_ = false;
            AddCharactersAssumingAligned(pending_character_,c);
            return;
        }
        pending_character_ = c;
        has_pending_character_ = true;
    }

    public void AddCharactersAssumingAligned(char a, char b) {
        hash_ += a; hash_ &= 0xffffffffl;
        // b is promoted to int before shifting, and 0xFFFF << 11 is 0x7FFF800, so the shift never
        // reaches the sign bit.
        hash_ ^= ((hash_ << 16)&0xffffffffl)^((b << 11)&0xffffffffl); hash_ &= 0xffffffffl;
        hash_ += ((hash_ >> 11)&0xffffffffl); hash_ &= 0xffffffffl;
    }

    public long HashWithTop8BitsMasked() {
        long result = AvalancheBits() & 0x0ffffffl;
        result &= 0xffffffffl;
        // Zero is reserved: it is replaced by 0x80000000 >> 8, which is 0x800000, so the result is
        // never 0.
        if (0 == result) {
            result = 0x80000000L >> kFlagCount;
        }
        return result;
    }
    /**
     * Pairs go straight into hash_ and bypass any pending character, so this must be called while
     * no character is pending, for example on a fresh hasher.
     */
    public void AddCharactersAssumingAligned(String str) {
        boolean is_odd = ((str.length() & 1) != 0);
        int length = str.length() >> 1;
        int index = 0;
        while (0 != length--) {
            AddCharactersAssumingAligned(str.charAt(index), str.charAt(index+1));
            index += 2;
        }
        if (is_odd) {
            AddCharacter(str.charAt(index));
        }
    }
}
