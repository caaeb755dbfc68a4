/*
 * Checks, with a running AppActivity and the en-US locale, AppUtil's asset folder listing, its app
 * and device info strings, AppAudioFocus request and release, DbgMemory allocation and release,
 * and DiskHelper's free-space figure. From SDK 34 an AssetManager shadow trims Robolectric's deep
 * asset listing to each entry's first path segment, so listings look as they do on a device.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowStatFs;
import android.content.res.AssetManager;
import android.os.Environment;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS", shadows = DeviceHelpersTest.ShadowDeviceAssets.class)
public class DeviceHelpersTest {
    /** A device lists a folder's own entries; Robolectric lists every file below it. */
    @Implements(value = AssetManager.class, minSdk = 34)
    public static class ShadowDeviceAssets extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            // Keeps the part before the first slash and drops repeats; for example, entries
            // "sub/inner/x" and "sub/y" both become a single "sub".
            return Arrays.stream(ShadowArscAssetManager14.nativeList(ptr, path))
                    .map(name -> name.split("/")[0]).distinct().toArray(String[]::new);
        }
    }

    private AppActivity activity;

    @Before
    public void setUp() {
        // Each test starts a fresh AppActivity; the audio test also uses it as the context for the
        // AudioManager.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void directoryListKeepsOnlyFoldersOfTheGivenAssetPath() {
        assertArrayEquals(new String[] {"inner"}, AppUtil.GetDirectoryList("dirtest/sub"));
        assertArrayEquals(new String[] {"sub"}, AppUtil.GetDirectoryList("dirtest"));
    }

    @Test
    public void deviceInfoComesFromTheAppAndTheDevice() {
        assertEquals("1.0.0", AppUtil.GetVersionName());
        assertEquals(Build.MODEL, AppUtil.GetDeviceName());
        assertEquals(Build.VERSION.RELEASE, AppUtil.GetDeviceOSVersion());
        // Sets the JVM default locale, which GetDeviceLocale must report in language_COUNTRY form.
        Locale.setDefault(Locale.US);
        assertEquals("en_US", AppUtil.GetDeviceLocale());
    }

    @Test
    public void audioFocusIsRequestedAndAbandoned() {
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        AppAudioFocus.Request(activity);
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        AppAudioFocus.Destroy();
        // Abandoning has to pass the same listener that the request registered.
        assertEquals(request.listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void debugMemoryIsHeldUntilDeletedAndFreeSpaceIsReported() {
        Runtime runtime = Runtime.getRuntime();
        // Releases anything held from earlier so the baseline is measured with nothing held.
        DbgMemory.DeleteMemory();
        long before = runtime.totalMemory() - runtime.freeMemory();
        DbgMemory.AddMemory(64);
        // AddMemory(64) must raise used heap by more than 60 MiB, which fits 64 MiB held with some
        // margin for heap accounting.
        assertTrue(runtime.totalMemory() - runtime.freeMemory() - before > 60L * 1024 * 1024);
        DbgMemory.DeleteMemory();
        // After deletion, less than 32 MiB may remain above the baseline.
        assertTrue(runtime.totalMemory() - runtime.freeMemory() - before < 32L * 1024 * 1024);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        // registerStats takes total, free and available blocks in that order; 10 available blocks
        // giving 40960 means free space is available blocks times a 4096-byte block size.
        assertEquals(10L * 4096, DiskHelper.getEmptySpace());
    }
}
