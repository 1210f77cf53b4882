// Stand-in for the mtop SDK's stats hook (outside gateway SDK): the app's uploader gets each registered point
// and each committed measurement.
package mtopsdk.mtop.stat;

import java.util.Map;
import java.util.Set;

public interface IUploadStats {
    void onRegister(String module, String monitorPoint, Set<String> dimensions, Set<String> measures, boolean isCommitDetail);

    void onCommit(String module, String monitorPoint, Map<String, String> dimensionValues, Map<String, Double> measureValues);
}
