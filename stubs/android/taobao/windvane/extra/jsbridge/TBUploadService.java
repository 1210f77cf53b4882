// Stand-in for WindVane (outside web container SDK): the camera plugin's upload service (uploads are not part of the stand-in).
package android.taobao.windvane.extra.jsbridge;

public class TBUploadService {
}
