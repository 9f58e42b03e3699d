/*
 * Drives AutoWallpaperChangerActivity under Robolectric as the launcher opens it, with a
 * MockWebServer answering for the API. Tests seed and read the screen's settings through
 * PrefManager and act on switches, spinners and text buttons by view id. After each act they idle
 * the main looper, so posted callbacks, dialogs and toasts appear before the assertions. HTTP
 * calls finish on other threads, so MainLooper.idleUntil waits for a visible sign such as a
 * dialog, a toast or a hidden progress bar. setUp points the API property at the server and
 * tearDown clears it.
 */
package com.selvatra.hdwallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvatra.hdwallpaper.MainLooper;
import com.selvatra.hdwallpaper.R;
import com.selvatra.hdwallpaper.manager.PrefManager;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoWallpaperChangerActivityTest {
    /**
     * Three categories in the server's JSON form; also saved straight into SELECTED_CATEGORIES so
     * that restoring shows "3 Categories selected.".
     */
    private static final String CATEGORIES = "[{\"id\":1,\"title\":\"Nature\"},{\"id\":2,\"title\":\"City\"},{\"id\":3,\"title\":\"Sea\"}]";
    private MockWebServer server;
    private PrefManager prefs;
    private ActivityController<AutoWallpaperChangerActivity> controller;
    private AutoWallpaperChangerActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Must be set before the screen builds its Retrofit, since apiClient reads the property on
        // each getClient call.
        System.setProperty("hdwallpaper.api", server.url("/api/").toString());
        prefs = new PrefManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("hdwallpaper.api");
        server.shutdown();
    }

    /** Starts the screen as the launcher does. */
    private void open() {
        // Asserting the launcher's target also checks the manifest; each open() builds a new
        // controller and activity, so it can be called again after the preferences change.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(AutoWallpaperChangerActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(AutoWallpaperChangerActivity.class, launcher).setup();
        activity = controller.get();
        // Runs anything the activity posted to the main looper while starting, before tests read
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SwitchCompat switchOf(int id) {
        return activity.findViewById(id);
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void select(int spinnerId, int position) {
        spinner(spinnerId).setSelection(position);
        // Lets anything the selection posted to the main looper run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Lets anything the click posted to the main looper run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void serveCategories(final String body) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Answers every request with the same body whatever its path, including any worker
                // requests.
                return new MockResponse().setBody(body);
            }
        });
    }

    @Test
    public void opensWithTitleUpArrowAndDefaults() {
        open();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Auto Wallpaper Changer", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // With nothing saved, activate starts off and both screen switches start on.
        assertFalse(switchOf(R.id.activate_switch).isChecked());
        assertTrue(switchOf(R.id.homeScreen_switch).isChecked() && switchOf(R.id.lockScreen_switch).isChecked());
        // Ten interval choices, the last being one month.
        assertEquals(10, spinner(R.id.time_spin).getCount());
        assertEquals("1 month", spinner(R.id.time_spin).getItemAtPosition(9));
        assertEquals("Latest Wallpapers", spinner(R.id.options_spin).getSelectedItem());
        assertEquals(View.GONE, activity.findViewById(R.id.categoriesLayout).getVisibility());

        // Selecting position 2 shows categoriesLayout and position 3 hides it again, so its
        // visibility follows the chosen option.
        select(R.id.options_spin, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.categoriesLayout).getVisibility());
        select(R.id.options_spin, 3);
        assertEquals(View.GONE, activity.findViewById(R.id.categoriesLayout).getVisibility());
    }

    @Test
    public void restoresSavedSettings() {
        prefs.setBoolean("IS_AUTO_WALLPAPER_CHANGER_ACTIVE", true);
        prefs.setString("WALLPAPER_SET_AS", "HOME_SCREEN");
        // Stored in minutes: 1440 is restored as the "1 day" choice in the time spinner.
        prefs.setInt("WALLPAPER_CHANGE_TIME", 1440);
        prefs.setString("AUTO_WALLPAPER_CATEGORY_OPTION", "Categories");
        prefs.setString("SELECTED_CATEGORIES", CATEGORIES);
        open();
        assertTrue(switchOf(R.id.activate_switch).isChecked());
        assertTrue(switchOf(R.id.homeScreen_switch).isChecked());
        assertFalse(switchOf(R.id.lockScreen_switch).isChecked());
        assertEquals("1 day", spinner(R.id.time_spin).getSelectedItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.categoriesLayout).getVisibility());
        // The count text comes from the three saved categories, without any server call.
        assertEquals("3 Categories selected.", text(R.id.selectedCategories_tv));

        // Only the screen choice changes; reopening rereads it into the two switches.
        prefs.setString("WALLPAPER_SET_AS", "LOCK_SCREEN");
        open();
        assertFalse(switchOf(R.id.homeScreen_switch).isChecked());
        assertTrue(switchOf(R.id.lockScreen_switch).isChecked());
    }

    @Test
    public void uncheckingOneScreenChecksTheOther() {
        prefs.setString("WALLPAPER_SET_AS", "HOME_SCREEN");
        open();
        // The two screen switches keep at least one on: turning home off turns lock on, and with
        // home back on, turning lock off turns home on.
        switchOf(R.id.homeScreen_switch).setChecked(false);
        assertTrue(switchOf(R.id.lockScreen_switch).isChecked());
        switchOf(R.id.homeScreen_switch).setChecked(true);
        switchOf(R.id.lockScreen_switch).setChecked(false);
        assertTrue(switchOf(R.id.homeScreen_switch).isChecked());
    }

    @Test
    public void choosesCategoriesLoadedFromTheServer() throws Exception {
        // The saved pick is id 2 titled "city" in lower case, unlike the server's "City"; the
        // count below shows it still starts checked.
        prefs.setString("SELECTED_CATEGORIES", "[{\"id\":2,\"title\":\"city\"}]");
        serveCategories(CATEGORIES);
        open();
        select(R.id.options_spin, 2);

        // Clicked without idling, so the loading state can be checked before the response arrives.
        activity.findViewById(R.id.chooseCategories_tv).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
        // While loading, the window carries FLAG_NOT_TOUCHABLE and ignores touches.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // The dialog opens from the HTTP callback, which runs on the main looper once the response
        // arrives.
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("/api/category/all/YOUR_API_TOKEN/YOUR_APP_KEY/", server.takeRequest().getPath());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        // Once the dialog opens, the progress bar is gone and the window accepts touches again.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // The earlier pick, City, stays checked; Nature is added.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dialog items follow the server's order: Nature, City, Sea.
        assertEquals("Sea", dialog.getListView().getItemAtPosition(2));
        // Tapping position 0 checks Nature.
        dialog.getListView().performItemClick(null, 0, 0);
        // The positive button keeps City plus Nature, giving the count of 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 Categories selected.", text(R.id.selectedCategories_tv));

        // Clears the remembered dialog so the wait below sees only the new one.
        ShadowAlertDialog.reset();
        click(R.id.chooseCategories_tv);
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Checking Sea and then pressing the negative button leaves the count at 2, so cancelled
        // picks are dropped.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 Categories selected.", text(R.id.selectedCategories_tv));

        click(R.id.saveSettings_tv);
        // The picks are saved as a JSON array in server order: the pattern wants id 1 first and id
        // 2 as the last object, so Sea, id 3, was not kept.
        assertTrue(prefs.getString("SELECTED_CATEGORIES", "").matches("\\[\\{\"id\":1,.*\\{\"id\":2,[^{]*]"));

        // Leaving before the categories arrive opens no dialog and shows no toast.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        activity.findViewById(R.id.chooseCategories_tv).performClick();
        // The activity is destroyed while the category request is still in flight.
        controller.pause().stop().destroy();
        // The hidden progress bar shows that the late callback did run, yet it opened no dialog
        // and showed no toast.
        MainLooper.idleUntil(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedOrEmptyCategoryLoadShowsNoDialog() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every connection drops after its request is read, so the category call fails.
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        open();
        click(R.id.chooseCategories_tv);
        MainLooper.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed load shows this toast and hides the progress bar.
        assertEquals("Couldn't load Categories!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());

        ShadowToast.reset();
        // An empty list is handled as no data: the progress bar hides, with neither a dialog nor a
        // toast.
        serveCategories("[]");
        click(R.id.chooseCategories_tv);
        MainLooper.idleUntil(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRefusesMissingScreenOrCategory() {
        open();
        SwitchCompat home = switchOf(R.id.homeScreen_switch), lock = switchOf(R.id.lockScreen_switch);
        // Without their listeners, both switches can be turned off, which the screen would
        // otherwise prevent.
        home.setOnCheckedChangeListener(null);
        lock.setOnCheckedChangeListener(null);
        home.setChecked(false);
        lock.setChecked(false);
        click(R.id.saveSettings_tv);
        // Saving with no screen chosen is refused with a toast.
        assertEquals("You must choose at least 1 Set As option", ShadowToast.getTextOfLatestToast());

        home.setChecked(true);
        // Position 2 needs categories, and none are picked, so this save is refused too.
        select(R.id.options_spin, 2);
        click(R.id.saveSettings_tv);
        assertEquals("Choose at least 1 Category.", ShadowToast.getTextOfLatestToast());
        // Neither refused save wrote the option key.
        assertEquals("", prefs.getString("AUTO_WALLPAPER_CATEGORY_OPTION", ""));
    }

    @Test
    public void saveSchedulesTheWorkOrCancelsIt() throws Exception {
        // Every request gets an empty array, including the worker's list requests below.
        serveCategories("[]");
        open();
        switchOf(R.id.activate_switch).setChecked(true);
        // Turning lock off leaves home on, which is saved as HOME_SCREEN.
        switchOf(R.id.lockScreen_switch).setChecked(false);
        click(R.id.saveSettings_tv);
        assertEquals("Saved Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("HOME_SCREEN", prefs.getString("WALLPAPER_SET_AS", ""));
        // The untouched time spinner saves its default of 15 minutes.
        assertEquals(15, prefs.getInt("WALLPAPER_CHANGE_TIME"));
        assertEquals("Latest Wallpapers", prefs.getString("AUTO_WALLPAPER_CATEGORY_OPTION", ""));

        // The worker runs at once and again after each interval, asking for the latest wallpapers.
        String latest = "/api/wallpaper/all/created/0/YOUR_API_TOKEN/YOUR_APP_KEY/";
        // The first run comes straight after saving; takeRequest waits up to 5 seconds because the
        // worker runs on its own thread.
        assertEquals(latest, server.takeRequest(5, TimeUnit.SECONDS).getPath());
        for (int i = 0; i < 3; i++) {
            // Moving the main looper's clock 15 minutes fires the next scheduled run in the
            // WorkManager stub; three rounds give three more requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
            assertEquals(latest, server.takeRequest(5, TimeUnit.SECONDS).getPath());
        }

        switchOf(R.id.activate_switch).setChecked(false);
        // Saving with activate off cancels the scheduled work.
        click(R.id.saveSettings_tv);
        assertFalse(prefs.getBoolean("IS_AUTO_WALLPAPER_CHANGER_ACTIVE", true));
        // The cancelled work no longer runs, even if the flag were turned on again.
        prefs.setBoolean("IS_AUTO_WALLPAPER_CHANGER_ACTIVE", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // A timed takeRequest returns null when nothing arrives, so no run happened after the
        // cancel.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void upAndBackLeaveWithTheSlide() {
        open();
        // The up item finishes the screen with slide_enter as the pending enter animation.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // A fresh activity, because the first one is finishing.
        open();
        // Back finishes the screen with slide_exit as the pending exit animation.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_exit, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
