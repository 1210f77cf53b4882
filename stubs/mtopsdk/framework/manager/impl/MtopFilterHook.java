// Stand-in for the gateway's filter-chain hooks (outside SDK): the mtop stand-in has no filter chain, so installing them is recorded on the instance only.
package mtopsdk.framework.manager.impl;

import mtopsdk.mtop.intf.Mtop;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class MtopFilterHook {
    private static final Set<Mtop> sHooked = Collections.newSetFromMap(new WeakHashMap<>());

    public static void fixLogoutSessionInvalid(Mtop mtop) {
        sHooked.add(mtop);
    }

    public static void preResponseHook(Mtop mtop) {
        sHooked.add(mtop);
    }

    public static boolean isHooked(Mtop mtop) {
        return sHooked.contains(mtop);
    }
}
