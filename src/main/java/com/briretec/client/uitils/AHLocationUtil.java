/*
 * Static facade over a replaceable location provider. Every getter delegates to the provider
 * currently held, which starts as a default reporting coordinates "0" and an empty city code and
 * name until setLocationProvider installs another.
 */
package com.briretec.client.uitils;

public class AHLocationUtil {

    /**
     * Shared by all callers and replaced only through setLocationProvider.
     */
    private static IAHLocationProvider locationImpl = new DefaultAHLocationProvider();

    private AHLocationUtil() {
    }

    public static void setLocationProvider(IAHLocationProvider provider) {
        // A null provider is ignored, so the current one stays in place and the getters never call
        // through null.
        if (provider != null) {
            locationImpl = provider;
        }
    }

    public static String getLatitude() {
        return locationImpl.getLatitude();
    }

    public static String getLongitude() {
        return locationImpl.getLongitude();
    }

    public static String getSelectedCityCode() {
        return locationImpl.getSelectedCityCode();
    }

    public static String getSelectedCityName() {
        return locationImpl.getSelectedCityName();
    }


    public interface IAHLocationProvider {
        String getLatitude();

        String getLongitude();

        String getSelectedCityCode();

        String getSelectedCityName();
    }

    public static class DefaultAHLocationProvider implements IAHLocationProvider {

        @Override
        public String getLatitude() {
            return "0";
        }

        @Override
        public String getLongitude() {
            return "0";
        }

        @Override
        public String getSelectedCityCode() {
            return "";
        }

        @Override
        public String getSelectedCityName() {
            return "";
        }
    }

}
