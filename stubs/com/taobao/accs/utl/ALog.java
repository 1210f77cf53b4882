// Stand-in for the ACCS push SDK's log switch (outside push gateway).
package com.taobao.accs.utl;

public class ALog {
    public static boolean isUseTlog = true;
}
