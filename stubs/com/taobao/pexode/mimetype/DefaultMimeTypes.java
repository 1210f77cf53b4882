// Stand-in for Pexode's known image types (outside SDK).
package com.taobao.pexode.mimetype;

public class DefaultMimeTypes {
    public static final MimeType JPEG = new MimeType("jpeg");
    public static final MimeType PNG = new MimeType("png");
    public static final MimeType WEBP = new MimeType("webp");
    public static final MimeType WEBP_A = new MimeType("webp_a");
    public static final MimeType GIF = new MimeType("gif");
}
