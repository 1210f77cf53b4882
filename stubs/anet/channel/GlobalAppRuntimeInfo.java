// Stand-in for the network SDK's runtime info (outside SDK): the process it runs in.
package anet.channel;

public class GlobalAppRuntimeInfo {
    private static String sCurrentProcess;

    public static void setCurrentProcess(String process) {
        sCurrentProcess = process;
    }

    public static String getCurrentProcess() {
        return sCurrentProcess;
    }
}
