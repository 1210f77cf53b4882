// Stand-in for the mtop SDK's account-site binding (outside): which gateway instance serves a site.
package mtopsdk.mtop.intf;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MtopAccountSiteUtils {
    private static final Set<String> SITES = new CopyOnWriteArraySet<>();

    public static void bindInstanceId(String site) {
        SITES.add(site);
    }
}
