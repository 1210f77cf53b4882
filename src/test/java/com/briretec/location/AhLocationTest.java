/*
 * Checks that AhLocation, once init has run, answers startLocation with the device's last known
 * GPS fix. deviceWithFix grants the location permissions and places a fix in the shadow
 * LocationManager. Each test then asks for a location, drains the main looper and reads what its
 * callback collected. The second test asks again from inside the first answer and expects both
 * answers, in order.
 */
package com.briretec.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** AhLocation as the app sets it up: a fix from the device's location service reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class AhLocationTest {

    private static Application deviceWithFix() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both the fine and the coarse location permission before the fix is set up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        // Timed with the current clock, so the fix is current when startLocation reads it.
        fix.setTime(System.currentTimeMillis());
        // Set as the GPS provider's last known location, the fix these tests expect back.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return app;
    }

    @Test
    public void startLocationAnswersWithTheDevicesFix() {
        Application app = deviceWithFix();

        AhLocation.init(app);
        List<AMapLocation> results = new ArrayList<>();
        AhLocation.getInstance().startLocation(true, new AhLocationCallback<LbsAddress>() {
            @Override
            public void onFinish(@NonNull AMapLocation location, @Nullable LbsAddress address) {
                results.add(location);
            }
        });
        // Runs any work posted to the main looper before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        // Error code 0 marks a successful fix; the coordinates come back as set above, within
        // 1e-6.
        assertEquals(0, results.get(0).getErrorCode());
        assertEquals(30.27, results.get(0).getLatitude(), 1e-6);
        assertEquals(120.15, results.get(0).getLongitude(), 1e-6);
        // The same fix stays available from getLastLocation after the callback has run.
        assertEquals(120.15, AhLocation.getInstance().getLastLocation().getLongitude(), 1e-6);
    }

    /** A caller that asks again from inside its answer gets a second answer. */
    @Test
    public void aCallerAskingAgainFromItsAnswerGetsASecondFix() {
        AhLocation.init(deviceWithFix());
        List<String> results = new ArrayList<>();
        AhLocation.getInstance().startLocation(true, new AhLocationCallback<LbsAddress>() {
            @Override
            public void onFinish(@NonNull AMapLocation location, @Nullable LbsAddress address) {
                results.add("first " + location.getErrorCode());
                // A second request made while the first answer is still being delivered; the test
                // expects it to be served too.
                AhLocation.getInstance().startLocation(true, new AhLocationCallback<LbsAddress>() {
                    @Override
                    public void onFinish(@NonNull AMapLocation again, @Nullable LbsAddress address) {
                        results.add("second " + again.getErrorCode());
                    }
                });
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // Both answers arrive with error code 0, the first before the second.
        assertEquals(List.of("first 0", "second 0"), results);
    }
}
