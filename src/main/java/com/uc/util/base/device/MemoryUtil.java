package com.uc.util.base.device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** The device's memory figures. */
public class MemoryUtil {
    private static long sTotalMemory = -1;

    /** Total RAM in kB from /proc/meminfo, 0 when it can't be read. */
    public static synchronized long getTotalMemory() {
        if (sTotalMemory < 0) {
            sTotalMemory = 0;
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.startsWith("MemTotal:")) {
                        sTotalMemory = Long.parseLong(line.replaceAll("[^0-9]", ""));
                        break;
                    }
                }
            } catch (IOException | NumberFormatException ignored) {
                // no readable meminfo on this machine
            }
        }
        return sTotalMemory;
    }
}
