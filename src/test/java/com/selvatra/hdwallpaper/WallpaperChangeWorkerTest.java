/*
 * Tests WallpaperChangeWorker against a MockWebServer that plays the API. Each test writes the
 * worker's settings through PrefManager and serves a wallpaper list and a generated PNG. It runs
 * the worker through the WorkManager stub or on a thread of its own, then reads Robolectric's
 * shadow WallpaperManager to see which screens got a bitmap. setUp points the API property at the
 * server before any Retrofit is built, and tearDown clears it so later tests get the default base
 * URL again.
 */
package com.selvatra.hdwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.Environment;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.selvatra.hdwallpaper.manager.FavoritesStorage;
import com.selvatra.hdwallpaper.manager.PrefManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWallpaperManager;

@RunWith(RobolectricTestRunner.class)
public class WallpaperChangeWorkerTest {
    /**
     * Path suffix on every API request the worker makes; assertions compare whole paths with it
     * appended.
     */
    private static final String TOKEN = "/YOUR_API_TOKEN/YOUR_APP_KEY/";
    private MockWebServer server;
    private Application app;
    private PrefManager prefs;
    /**
     * getBitmap(FLAG_SYSTEM) gives what was set on the home screen and getBitmap(FLAG_LOCK) what
     * was set on the lock screen; each is null if nothing was set there.
     */
    private ShadowWallpaperManager wallpapers;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // apiClient.getClient reads this property on each call, so every Retrofit built afterwards
        // targets the mock server; the "/api/" path keeps the trailing slash baseUrl needs.
        System.setProperty("hdwallpaper.api", server.url("/api/").toString());
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefManager(app);
        wallpapers = shadowOf(WallpaperManager.getInstance(app));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("hdwallpaper.api");
        server.shutdown();
    }

    /**
     * Writes the three keys the worker's behaviour depends on in these tests: whether it is
     * active, which source to choose from and which screens to set.
     */
    private void save(boolean active, String option, String setAs) {
        prefs.setBoolean("IS_AUTO_WALLPAPER_CHANGER_ACTIVE", active);
        prefs.setString("AUTO_WALLPAPER_CATEGORY_OPTION", option);
        prefs.setString("WALLPAPER_SET_AS", setAs);
    }

    private String wallpaperList(String title) {
        // wallpaperList("Sea/Waves") gives a one-element JSON array whose wallpaper URL is
        // /images/w.png on the mock server, the path serve answers with the image.
        return "[{\"title\":\"" + title + "\",\"extension\":\"png\",\"wallpaper\":\"" + server.url("/images/w.png") + "\"}]";
    }

    /** Serves the list at listPath and the image; anything else is not found. */
    private void serve(final String listPath, final String list) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 30 by 40 RGB image, encoded once per serve call.
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        final Buffer image = new Buffer().write(png.toByteArray());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Whole paths are compared, token included; serve("", "") therefore sends 404 for
                // every list request, since a request path is never empty, while still serving the
                // image.
                if (request.getPath().equals(listPath)) {
                    return new MockResponse().setBody(list);
                }
                if (request.getPath().equals("/images/w.png")) {
                    // Reading an okio Buffer consumes it, so each request gets a clone and a
                    // second download still receives the full image.
                    return new MockResponse().setBody(image.clone());
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** Runs doWork on a thread of its own, as WorkManager does, while the main looper runs the callbacks. */
    private Worker.Result doWork() throws Exception {
        // doWork runs on this thread while the test thread keeps the main looper turning, so the
        // callbacks that apiClient posts to the main looper can run; idleUntil fails the test
        // after 200 rounds of 25 ms sleep.
        FutureTask<Worker.Result> work = new FutureTask<>(() -> new WallpaperChangeWorker().doWork());
        new Thread(work).start();
        MainLooper.idleUntil(work::isDone);
        // get() rethrows any exception from doWork wrapped in an ExecutionException.
        return work.get();
    }

    @Test
    public void workManagerChangesTheLockScreenWallpaperFromAChosenCategory() throws Exception {
        save(true, "Categories", "LOCK_SCREEN");
        // Selected categories are stored as a JSON array; id 7 ends up in the request path served
        // below.
        prefs.setString("SELECTED_CATEGORIES", "[{\"id\":7,\"title\":\"Sea\"}]");
        serve("/api/wallpaper/category/0/7" + TOKEN, wallpaperList("Sea/Waves"));

        // The WorkManager stub posts the worker to the main looper, so the idling below both
        // starts it and delivers its callbacks.
        WorkManager.getInstance().enqueueUniquePeriodicWork("AutoWallpaperWorker", ExistingPeriodicWorkPolicy.REPLACE,
                new PeriodicWorkRequest.Builder(WallpaperChangeWorker.class, 15, TimeUnit.MINUTES).build());
        // Waits on the lock-screen bitmap, because the stub runs doWork on a bare thread and hands
        // back no result.
        MainLooper.idleUntil(() -> wallpapers.getBitmap(WallpaperManager.FLAG_LOCK) != null);

        // The first recorded request is the list call, made before the image download.
        assertEquals("/api/wallpaper/category/0/7" + TOKEN, server.takeRequest().getPath());
        // LOCK_SCREEN leaves the home screen without a bitmap.
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The download is also saved under "HD Wallpaper" on external storage, named from the
        // title with '/' turned into '_' plus the extension: Sea/Waves with png gives
        // Sea_Waves.png.
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/HD Wallpaper/Sea_Waves.png").isFile());
    }

    @Test
    public void favoritesGoOnTheHomeScreenOrOnBoth() throws Exception {
        // Favorites come from the device, so only the image path needs to answer.
        serve("", "");
        // commit() writes synchronously, so the list is in place before the worker reads it.
        app.getSharedPreferences(FavoritesStorage.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(FavoritesStorage.FAVORITES, wallpaperList("Liked")).commit();

        // doWork returns once the wallpaper is set.
        save(true, "Favorites", "HOME_SCREEN");
        assertEquals(Worker.Result.SUCCESS, doWork());
        // HOME_SCREEN sets the system bitmap and nothing else.
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));

        save(true, "Favorites", "BOTH_SCREEN");
        assertEquals(Worker.Result.SUCCESS, doWork());
        // The home bitmap is already set from the previous run, so only the lock screen shows the
        // effect of BOTH_SCREEN.
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void nothingToChangeMakesNoRequest() throws Exception {
        // Inactive means success with nothing done.
        save(false, "Random", "BOTH_SCREEN");
        assertEquals(Worker.Result.SUCCESS, doWork());

        save(true, "Favorites", "BOTH_SCREEN");
        // Active on favorites with none saved ends in FAILURE.
        assertEquals(Worker.Result.FAILURE, doWork());

        save(true, "Categories", "BOTH_SCREEN");
        // Categories with no SELECTED_CATEGORIES saved returns SUCCESS without a request.
        assertEquals(Worker.Result.SUCCESS, doWork());

        // None of the three runs reached the server or set a wallpaper.
        assertEquals(0, server.getRequestCount());
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void failedCallOrDownloadReturnsFailure() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Each connection drops after its request is read, so the first API call fails.
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        save(true, "Random", "BOTH_SCREEN");
        assertEquals(Worker.Result.FAILURE, doWork());
        // Random may ask for either the downloads list or the created list; the pattern accepts
        // both.
        assertTrue(server.takeRequest().getPath().matches("/api/wallpaper/all/(downloads|created)/0" + TOKEN));

        // An unknown list, then a list whose image is not found.
        save(true, "Latest Wallpapers", "BOTH_SCREEN");
        serve("", "");
        // Latest Wallpapers asks for the created list, which serve("", "") answers with 404.
        assertEquals(Worker.Result.FAILURE, doWork());
        // Now the list loads, but its image URL, /images/gone.png, gets 404.
        serve("/api/wallpaper/all/created/0" + TOKEN, "[{\"title\":\"Gone\",\"extension\":\"png\",\"wallpaper\":\"" + server.url("/images/gone.png") + "\"}]");
        assertEquals(Worker.Result.FAILURE, doWork());
        // None of the failed runs set a home-screen bitmap.
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
