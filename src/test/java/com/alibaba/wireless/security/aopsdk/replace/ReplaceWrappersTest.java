/*
 * Calls each static wrapper, which takes the real framework object as its first argument, next to
 * the matching framework call, and compares the two results under Robolectric. The first test
 * covers calls that succeed: display sizes, build fields, storage, settings, both clipboards,
 * packages, network state, a loopback interface and a Bluetooth scan. The second test checks that
 * a denied permission, a missing setting, an empty clipboard and a null argument reach the caller
 * just as the framework reports them.
 */
package com.alibaba.wireless.security.aopsdk.replace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.view.WindowManager;

import com.alibaba.wireless.security.aopsdk.replace.android.bluetooth.BluetoothAdapter;
import com.alibaba.wireless.security.aopsdk.replace.android.content.ClipboardManager;
import com.alibaba.wireless.security.aopsdk.replace.android.content.pm.PackageManager;
import com.alibaba.wireless.security.aopsdk.replace.android.graphics.Point;
import com.alibaba.wireless.security.aopsdk.replace.android.graphics.Rect;
import com.alibaba.wireless.security.aopsdk.replace.android.net.ConnectivityManager;
import com.alibaba.wireless.security.aopsdk.replace.android.net.wifi.WifiManager;
import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.alibaba.wireless.security.aopsdk.replace.android.os.Environment;
import com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings;
import com.alibaba.wireless.security.aopsdk.replace.android.telephony.TelephonyManager;
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics;
import com.alibaba.wireless.security.aopsdk.replace.java.net.NetworkInterface;
import com.alibaba.wireless.security.aopsdk.replace.android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The privacy wrappers the app calls hand back what the system returns, and its errors. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceWrappersTest {

    @Test
    public void wrappersReturnTheSystemValues() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        android.view.Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        // The wrapper fills metrics while real is filled by a direct call, so equal sizes show
        // that the wrapper passed the call through.
        Display.getMetrics(display, metrics);
        android.util.DisplayMetrics real = new android.util.DisplayMetrics();
        display.getMetrics(real);
        assertEquals(real.widthPixels, DisplayMetrics.getwidthPixels(metrics));
        assertEquals(real.heightPixels, DisplayMetrics.getheightPixels(metrics));
        android.graphics.Point size = new android.graphics.Point();
        // The wrapper fills size from the display, and the check compares the x field with what
        // Point.getx reads from the same object.
        Display.getRealSize(display, size);
        assertEquals(size.x, Point.getx(size));
        // The rectangle is 7 wide and 9 tall, so both sides should give 9.
        assertEquals(new android.graphics.Rect(0, 0, 7, 9).height(), Rect.height(new android.graphics.Rect(0, 0, 7, 9)));

        assertEquals(android.os.Build.MANUFACTURER, Build.getMANUFACTURER());
        assertEquals(android.os.Build.MODEL, Build.getMODEL());
        assertEquals(android.os.Environment.getExternalStorageDirectory(), Environment.getExternalStorageDirectory());

        android.content.ContentResolver resolver = app.getContentResolver();
        // The write must report success before the read is checked.
        assertTrue(Settings.System.putInt(resolver, "screen_brightness", 77));
        assertEquals(77, Settings.System.getInt(resolver, "screen_brightness"));
        // Both reads use the same resolver, so they agree whatever value the setting holds,
        // including null.
        assertEquals(android.provider.Settings.Secure.getString(resolver, "android_id"),
                Settings.Secure.getString(resolver, "android_id"));

        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardManager.setPrimaryClip(clipboard, ClipData.newPlainText("label", "copied text"));
        assertEquals("copied text", ClipboardManager.getPrimaryClip(clipboard).getItemAt(0).getText().toString());

        // Only the number of installed packages is compared, not which packages they are.
        assertEquals(app.getPackageManager().getInstalledPackages(0).size(),
                PackageManager.getInstalledPackages(app.getPackageManager(), 0).size());
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(connectivity.getActiveNetworkInfo(), ConnectivityManager.getActiveNetworkInfo(connectivity));
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertEquals(wifi.getConnectionInfo().getSSID(), WifiManager.getConnectionInfo(wifi).getSSID());

        // android.content.ClipboardManager extends android.text.ClipboardManager, so the same
        // service object works with the text wrapper.
        android.text.ClipboardManager textClipboard = clipboard;
        com.alibaba.wireless.security.aopsdk.replace.android.text.ClipboardManager.setText(textClipboard, "plain text");
        assertEquals("plain text", com.alibaba.wireless.security.aopsdk.replace.android.text.ClipboardManager.getText(textClipboard).toString());
        java.net.NetworkInterface loopback = java.net.NetworkInterface.getByInetAddress(java.net.InetAddress.getLoopbackAddress());
        // assertArrayEquals also passes when both sides are null, which covers a loopback
        // interface with no hardware address.
        assertArrayEquals(loopback.getHardwareAddress(), NetworkInterface.getHardwareAddress(loopback));
        android.bluetooth.BluetoothAdapter bluetooth = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothAdapter.LeScanCallback scan = (device, rssi, record) -> { };
        // Only the boolean result of starting the scan is checked; the callback does nothing and
        // is never waited on.
        assertTrue(BluetoothAdapter.startLeScan(bluetooth, scan));
    }

    @Test
    public void wrappersPassOnTheSystemErrors() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow is told the app lacks the phone-state permission, so the underlying call
        // throws SecurityException, and the wrapper must let it through.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        try {
            TelephonyManager.getDeviceId(telephony);
            fail("permission denied must reach the caller");
        } catch (SecurityException expected) {
        }

        try {
            // Nothing was stored under this name, so getInt without a default throws
            // SettingNotFoundException.
            Settings.System.getInt(app.getContentResolver(), "no_such_setting");
            fail("a missing setting must reach the caller");
        } catch (android.provider.Settings.SettingNotFoundException expected) {
        }

        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Robolectric gives each test a fresh application, so the clip set in the other test is
        // gone and the wrapper returns null.
        assertNull(ClipboardManager.getPrimaryClip(clipboard));
        try {
            // A null metrics object must raise NullPointerException rather than produce a default
            // width.
            DisplayMetrics.getwidthPixels(null);
            fail("a missing object must reach the caller");
        } catch (NullPointerException expected) {
        }
    }
}
