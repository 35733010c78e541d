/*
 * Drives the Preferences, About and Legal activities through Robolectric and checks their lists,
 * the banner, the analytics hits and their toolbars. setUp resets the static AppSettings switches
 * before every test, and the activities read those switches while being built, so a test must set
 * a switch before it calls open. toolbarOf finds the toolbar by its position under the content
 * root, and clickArrow presses its navigation button. Each check that needs a screen which is not
 * already finishing opens a new activity.
 */
package io.oblaro.bassboosteryt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.oblaro.bassboosteryt.config.AppSettings;

/** Preferences, About and Legal, opened as the drawer and About open them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Preference keys in the exact order the Preferences list adapter must return them. The first
     * test compares both the count and every position, so adding, removing or reordering a
     * preference means editing this array.
     */
    private static final String[] KEYS = {"checkboxMode", "checkboxStart", "teme_preference", "lang_preference",
            "checkboxAuto", "checkboxLock", "checkboxPref", "checkboxBoot", "checkboxHide", "checkboxStatusbar",
            "checkboxTrans", "checkboxFlurry"};
    /**
     * The Robolectric application; its default shared preferences are the ones the open screens
     * listen to.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static fields keep their values from one test to the next, so both switches start from
        // known values here.
        AppSettings.adsDisabled = false;
        AppSettings.analyticsEnabled = false;
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so the returned screen
     * is laid out and in front.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The toolbar is the first child of the content root, its arrow the toolbar's ImageButton. */
    private static Toolbar toolbarOf(Activity a, int rootChild) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // The content root's first child is the inflated layout, and rootChild indexes into it. A
        // layout change that moves the toolbar makes this cast throw ClassCastException.
        return (Toolbar) ((ViewGroup) content.getChildAt(0)).getChildAt(rootChild);
    }

    private static void clickArrow(Toolbar toolbar) {
        // Clicks every ImageButton child, not just the first one. The title is a TextView, so only
        // the navigation button is pressed.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void preferencesShowsEveryPreferenceAnAdTheScreenViewAndItsArrowClosesIt() {
        // Set before open, so the screen view is recorded while the activity is being created.
        AppSettings.analyticsEnabled = true;
        Preferences p = open(Preferences.class);
        ListAdapter list = ((ListView) p.findViewById(android.R.id.list)).getAdapter();
        assertEquals(KEYS.length, list.getCount());
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(KEYS[i], ((android.preference.Preference) list.getItem(i)).getKey());
        }
        // isLoading being true shows that an ad request was made for the banner.
        assertTrue(((AdView) p.findViewById(R.id.dolphinbanner)).isLoading());
        assertEquals(View.VISIBLE, p.findViewById(R.id.dolphinbanner).getVisibility());
        // Reads the first recorded hit, so no other hit may be sent before this screen's view.
        // "&cd" is the screen-name field of an Analytics hit.
        assertEquals("Preferences", MusicVolumeEQApp.getInstance().getTracker().getHits().get(0).get("&cd"));

        Toolbar toolbar = toolbarOf(p, 0);
        assertEquals(p.getString(R.string.settings_title), toolbar.getTitle().toString());
        clickArrow(toolbar);
        // isFinishing being true shows that the arrow's handler called finish().
        assertTrue(p.isFinishing());
    }

    @Test
    public void withAdsDisabledAndAnalyticsOffTheBannerHidesAndNothingIsSent() {
        // analyticsEnabled is still false from setUp, so the empty-hits check below covers
        // analytics being off.
        AppSettings.adsDisabled = true;
        Preferences p = open(Preferences.class);
        assertEquals(View.INVISIBLE, p.findViewById(R.id.dolphinbanner).getVisibility());
        assertFalse(((AdView) p.findViewById(R.id.dolphinbanner)).isLoading());
        // With ads off, the top control bar is checked to be shrunk to 1 by 1 pixel.
        ViewGroup.LayoutParams bar = p.findViewById(R.id.top_control_bar).getLayoutParams();
        assertEquals(1, bar.width);
        assertEquals(1, bar.height);
        assertTrue(MusicVolumeEQApp.getInstance().getTracker().getHits().isEmpty());
    }

    @Test
    public void themeModeAndLanguageChangesCloseThePreferencesOtherKeysDoNot() {
        Preferences p = open(Preferences.class);
        // A change to an unrelated key must leave the screen open. It is asserted straight after
        // commit, with no looper idle in between.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkboxLock", true).commit();
        assertFalse(p.isFinishing());
        // A null value marks a boolean key, which is written as false. The other keys get the
        // string shown.
        String[][] changes = {{"teme_preference", "0"}, {"checkboxMode", null}, {"lang_preference", "en"}};
        for (String[] change : changes) {
            // A new screen for each change, because the previous one is already finishing.
            p = open(Preferences.class);
            if (change[1] == null) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(change[0], false).commit();
            } else {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString(change[0], change[1]).commit();
            }
            // The key is the assertion message, so a failure names the change that did not close
            // the screen.
            assertTrue(change[0], p.isFinishing());
        }
    }

    @Test
    public void aboutShowsItsEntriesClosesOnArrowAndHomeAndOpensLegal() {
        About about = open(About.class);
        ListView list = about.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        Toolbar toolbar = toolbarOf(about, 0);
        assertEquals(about.getString(R.string.about_title), toolbar.getTitle().toString());
        clickArrow(toolbar);
        assertTrue(about.isFinishing());

        about = open(About.class);
        // android.R.id.home is the id that the action bar's Up item sends. clickMenuItem returns
        // true only if the screen handled it.
        assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());

        about = open(About.class);
        list = about.findViewById(android.R.id.list);
        // Position 1 is the second entry, and clicking it fires the list's item listener.
        // getNextStartedActivity then pops the intent that listener started.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Intent legalIntent = shadowOf(about).getNextStartedActivity();
        assertEquals(Legal.class.getName(), legalIntent.getComponent().getClassName());

        // Legal is built with the intent that About sent, as the system would start it.
        Legal legal = Robolectric.buildActivity(Legal.class, legalIntent).setup().get();
        Toolbar legalBar = legal.findViewById(R.id.toolbar);
        assertEquals(legal.getString(R.string.legal_title), legalBar.getTitle().toString());
        // The text container is the second child of the toolbar's parent, and the legal TextView
        // is its first child.
        ViewGroup text = (ViewGroup) ((ViewGroup) legalBar.getParent()).getChildAt(1);
        assertEquals(legal.getString(R.string.legal_text), ((TextView) text.getChildAt(0)).getText().toString());
        clickArrow(legalBar);
        assertTrue(legal.isFinishing());
    }
}
