/*
 * Robolectric tests of the launcher activity. Each builds a fresh Start and reads the one screen
 * it queued, checking it against the two mode checkboxes, the RECORD_AUDIO request and its
 * refusal. They also cover the launch counter in prefsBrojocReklame that sets the AppSettings ad
 * and rate-prompt flags, and show that Licenca stops the count. setUp clears those static flags
 * because they outlive each test.
 */
package io.oblaro.bassboosteryt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.oblaro.bassboosteryt.config.AppSettings;

/** The launcher: which screen it opens, the permission request, the launch counter and the licence. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.showInterstitial = false;
        AppSettings.showRatePrompt = false;
        AppSettings.adsDisabled = false;
    }

    private Start launch() {
        return Robolectric.buildActivity(Start.class).setup().get();
    }

    private String openedScreen(Start start) {
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * checkboxMode picks a full screen and checkboxStart picks the EQ screen over the slider: true
     * and true give EQ_full, false and false give slider, false and true give EQ.
     */
    private void setModes(boolean fullMode, boolean eqFirst) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("checkboxMode", fullMode).putBoolean("checkboxStart", eqFirst).commit();
    }

    /** The README's start: the launcher opens the default screen and starts the watcher. */
    @Test
    public void launchOpensSliderFullAndStartsWatcher() {
        // With no mode stored, Start opens slider_full, finishes itself and starts MusicEQ_tiny.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Start start = launch();
        assertEquals(slider_full.class.getName(), openedScreen(start));
        assertTrue(start.isFinishing());
        assertEquals(MusicEQ_tiny.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void modesPickTheScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        setModes(true, true);
        assertEquals(EQ_full.class.getName(), openedScreen(launch()));
        setModes(false, false);
        assertEquals(slider.class.getName(), openedScreen(launch()));
        setModes(false, true);
        assertEquals(EQ.class.getName(), openedScreen(launch()));
    }

    @Test
    public void withoutPermissionItAsksAndARefusalStillOpensTheScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Without the permission, Start asks with request code 0 and stays open until the answer
        // arrives; a refusal still opens the default screen.
        Start start = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertFalse(start.isFinishing());

        start.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(slider_full.class.getName(), openedScreen(start));
    }

    @Test
    public void unlicensedLaunchesCountAndTheLicenceStopsTheCount() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SharedPreferences counter = app.getSharedPreferences("prefsBrojocReklame", 0);
        // Launches one to five leave the interstitial flag off, and the sixth turns it on without
        // disabling ads.
        for (int i = 1; i <= 5; i++) {
            launch();
        }
        assertFalse(AppSettings.showInterstitial);
        launch();
        assertTrue(AppSettings.showInterstitial);
        assertFalse(AppSettings.adsDisabled);
        // The seventh launch leaves the rate prompt off. The eighth turns it on, resets BrojocR to
        // 0 and stores prefsRate false.
        launch();
        assertFalse(AppSettings.showRatePrompt);
        launch();
        assertTrue(AppSettings.showRatePrompt);
        assertEquals(0, counter.getInt("BrojocR", -1));
        assertFalse(app.getSharedPreferences("prefsRateUs", 0).getBoolean("prefsRate", true));

        // The prompt shows once: the next round of eight leaves it unset.
        AppSettings.showRatePrompt = false;
        for (int i = 0; i < 8; i++) {
            launch();
        }
        assertFalse(AppSettings.showRatePrompt);

        // With Licenca stored, a launch leaves BrojocR where it was and sets adsDisabled.
        app.getSharedPreferences("prefsLicenca", 0).edit().putBoolean("Licenca", true).commit();
        int before = counter.getInt("BrojocR", -1);
        launch();
        assertEquals(before, counter.getInt("BrojocR", -1));
        assertTrue(AppSettings.adsDisabled);
    }
}
