/*
 * Mirrors two boolean keys of a remote config namespace into marker entries under the app's files
 * directory, which other code tests with exists. init fetches the namespace once and registers a
 * listener. Each update re-reads the whole namespace and creates or deletes each marker depending
 * on whether its key equals the string true.
 */
package com.taobao.fakeanr.tb.env;

import android.content.Context;

import com.taobao.fakeanr.common.Common;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;

import java.io.File;
import java.util.Map;

public class FakeAnrOrangeLauncher {
    private static final String TAG = "FakeAnr";
    private static final String ORANGE_NAMESPACE = "FakeAnr";

    public static void init(final Context context) {
        OrangeConfig.getInstance().getConfigs(ORANGE_NAMESPACE);
        OrangeConfig.getInstance().registerListener(new String[]{ORANGE_NAMESPACE}, new OrangeListener(context), true);
    }

    public static class OrangeListener implements OConfigListener {
        private final Context context;

        public OrangeListener(Context context) {
            this.context = context;
        }

        // The presence of the marker entry acts as the switch value.
        private void mkdir(File file, boolean create) {
            // Failures are swallowed; a marker that is left unchanged keeps its previous switch
            // value until the next update.
            try {
                if (create) {
                    file.mkdir();
                } else {
                    file.delete();
                }
            } catch (Throwable ex) {
            }
        }

        private void onUpdate(Map<String, String> asyncConfigs) {
            if (asyncConfigs != null && asyncConfigs.size() > 0) {
                saveOrangeConfig(asyncConfigs);
            }
        }

        private void saveOrangeConfig(Map<String, String> asyncConfigs) {
            File filesDir = context.getFilesDir();
            try {
                // A missing key, or any value other than exactly "true" (for example "TRUE"),
                // removes the marker.
                mkdir(new File(filesDir, Common.FAKE_ANR_FILE), "true".equals(asyncConfigs.get("fake")));
                mkdir(new File(filesDir, Common.FAKE_ANR_SAMPLE_FILE), "true".equals(asyncConfigs.get("fake_sample")));
            } catch (Throwable ex) {
            }
        }

        @Override
        public void onConfigUpdate(String s, Map<String, String> map) {
            // The callback's own map is ignored and the namespace is fetched again; a null or
            // empty result leaves the markers untouched.
            Map<String, String> asyncConfigs = OrangeConfig.getInstance().getConfigs(ORANGE_NAMESPACE);
            if (asyncConfigs != null && asyncConfigs.size() > 0) {
                onUpdate(asyncConfigs);
            }
        }
    }
}
