// Stand-in for mtop's switch settings (outside SDK): the messages the app sets for gateway error codes; SSL on for every request.
package mtopsdk.mtop.global;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SwitchConfig {
    public static final Map<String, String> errorMappingMsgMap = new ConcurrentHashMap<>();
    private static final SwitchConfig INSTANCE = new SwitchConfig();

    public static SwitchConfig getInstance() {
        return INSTANCE;
    }

    public boolean isGlobalSpdySslSwitchOpen() {
        return true;
    }
}
