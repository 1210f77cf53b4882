// Stand-in for Pexode's image type (outside SDK): a name and the file extensions it goes by.
package com.taobao.pexode.mimetype;

public class MimeType {
    private final String name;

    public MimeType(String name) {
        this.name = name;
    }

    public boolean isSame(MimeType other) {
        return other != null && name.equals(other.name);
    }

    @Override
    public String toString() {
        return "image/" + name;
    }
}
