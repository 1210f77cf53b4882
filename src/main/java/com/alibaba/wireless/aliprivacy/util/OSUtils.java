/*
 * Identifies the device ROM and reads Android system properties. ROM_TYPE is built once, when the
 * class is loaded, from the lower-cased manufacturer, and only its name is filled in: baseVersion
 * stays -1 and version stays null unless a caller sets them. getSystemProp runs the getprop
 * command and returns its first output line, and ROM.getVersion(property) reads through it.
 */
package com.alibaba.wireless.aliprivacy.util;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OSUtils {

  public static class ROM {

    private int baseVersion = -1;
    private String name;
    private String version;

    public int getBaseVersion() {
      return baseVersion;
    }

    public String getName() {
      return name;
    }

    public String getVersion() {
      return version;
    }

    public void setBaseVersion(int value) {
      baseVersion = value;
    }

    public void setName(String value) {
      name = value;
    }

    public void setVersion(String value) {
      version = value;
    }

    /**
     * Reads the named property anew on each call through getSystemProp; this is separate from the
     * stored version field.
     */
    public String getVersion(String property) {
      return getSystemProp(property);
    }
  }


  private static final String TAG = "AndroidOSUtils";
  /**
   * Built during class initialisation, so any throwable from initRom escapes from the first use of
   * OSUtils.
   */
  private static final ROM ROM_TYPE = initRom();

  private OSUtils() {
  }

  public static ROM getRomType() {
    return ROM_TYPE;
  }

  public static String getSystemProp(String property) {
    String result = null;
    BufferedReader bufferedReader = null;
    Process process = null;
    try {
      // Runs getprop as a child process and keeps only the first output line; it yields null if
      // there is no output or an IOException is thrown.
      process = Runtime.getRuntime().exec("getprop " + property);
      if (process != null) {
        bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
        result = bufferedReader.readLine();
        bufferedReader.close();
      } else {
        result = null;
      }
    } catch (IOException e) {
      return null;
    } finally {
      // The child process is destroyed and the reader closed on every path, including the early
      // return after an IOException.
      if (process != null) {
        process.destroy();
      }
      if (bufferedReader != null)
        try {
          bufferedReader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
    return result;
  }


  private static ROM initRom() {
    return initRomByManufacture();
  }

  private static ROM initRomByManufacture() {
    ROM rom;
    try {
      rom = new ROM();
      rom.setName(Build.getMANUFACTURER().toLowerCase());
      return rom;
    } catch (Throwable e) {
      // sneakyThrow never returns; the throw here only satisfies the compiler, and the original
      // throwable leaves unwrapped, even if it is checked.
      throw sneakyThrow(e);
    }
  }

  // rethrows the original throwable without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so no check happens and a checked throwable passes
    // through without being declared.
    throw (T) thrown;
  }

}
