// Stand-in for mtop's switch settings (outside SDK): the messages the app sets for gateway error codes.
package mtopsdk.mtop.global;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SwitchConfig {
    public static final Map<String, String> errorMappingMsgMap = new ConcurrentHashMap<>();
}
