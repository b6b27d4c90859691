/*
 * Checks how AppConfig reads assets/raw/default.json in four cases: the example app's own file,
 * everything nested under "high" and "data", only top-level keys, and a file that doesn't parse.
 * Each custom case writes the JSON into a zip laid out as an apk, points ConfigActivity's assets
 * at it and runs AndroidSdk.onCreate, so that AppEnv holds that activity before a fresh AppConfig
 * reads through it.
 */
package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.res.AssetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An activity whose assets hold only raw/default.json with the given text.
     */
    public static class ConfigActivity extends Activity {
        /**
         * Static so that readConfig can set it before Robolectric creates the activity; each call
         * replaces it.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    private AppConfig readConfig(String json) throws Exception {
        File apk = folder.newFile("config.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // AssetManager serves the entries under assets/ in the archive, so this one opens as
            // raw/default.json.
            zip.putNextEntry(new ZipEntry("assets/raw/default.json"));
            zip.write(json.getBytes("UTF-8"));
        }
        ConfigActivity.assets = new AssetManager();
        ConfigActivity.assets.addAssetPath(apk.getPath());
        // onCreate runs AppEnv.init with this activity, so the AppConfig made next reads through
        // this AssetManager.
        AndroidSdk.onCreate(Robolectric.buildActivity(ConfigActivity.class).setup().get(), new AndroidSdk.Builder());
        return new AppConfig();
    }

    @Test
    public void readsTheAppsConfig() {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        AppConfig config = new AppConfig();
        assertEquals("2", config.apiVersion);
        assertEquals("1001", config.appId);
        assertEquals("https://example.com/leaderboard", config.leaderBoardUrl);
        assertEquals(100, config.getRemoteConfig().optInt("daily_bonus"));
    }

    @Test
    public void readsTheHighDataForm() throws Exception {
        // The numeric appid 7 is expected back as the string "7", and the inner data object as its
        // compact JSON text.
        AppConfig config = readConfig("{\"high\": {\"data\": {\"appid\": 7, \"leader_board_url\": \"u\", \"data\": {\"a\": 1}}}}");
        assertEquals("7", config.appId);
        assertEquals("u", config.leaderBoardUrl);
        assertEquals("{\"a\":1}", config.data);
        // This form has no remote config, and getRemoteConfig is expected to throw instead of
        // returning null.
        assertThrows(RuntimeException.class, config::getRemoteConfig);
    }

    @Test
    public void readsTheRemoteConfigOfAFileWithoutData() throws Exception {
        AppConfig config = readConfig("{\"appid\": 7, \"remoteconfig\": {\"a\": 1}}");
        // Without a "data" key the data defaults to "{}", which onCreate can still parse.
        assertEquals("{}", config.data);
        assertEquals(1, config.getRemoteConfig().optInt("a"));
    }

    @Test
    public void keepsItsDefaultsOnABrokenFile() throws Exception {
        // The truncated JSON leaves the defaults: appId "0", data "{}" and a null remoteConfig.
        AppConfig config = readConfig("{\"appid\": 7, ");
        assertEquals("0", config.appId);
        assertEquals("{}", config.data);
        assertNull(config.remoteConfig);
    }
}
