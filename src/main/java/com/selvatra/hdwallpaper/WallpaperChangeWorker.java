/*
 * Runs as a WorkManager background job that, when the auto-changer preference is on, picks a
 * wallpaper, downloads it to external storage and installs it as the device wallpaper. doWork
 * reads the settings and starts one source: local favorites, a random saved category, or the
 * latest or most-downloaded lists. It then blocks on a latch. Data flows from the chosen source
 * through onResponseReceived, downloadWallpaper and setWallpaper, and each asynchronous step ends
 * by calling setWorkerResult, which stores the outcome and releases doWork. Fields set in
 * downloadWallpaper (title, extension, filePath) carry the file location to setWallpaper.
 */
package com.selvatra.hdwallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.work.Worker;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.OkHttpResponseAndBitmapRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.selvatra.hdwallpaper.api.apiClient;
import com.selvatra.hdwallpaper.api.apiRest;
import com.selvatra.hdwallpaper.entity.Section;
import com.selvatra.hdwallpaper.entity.Wallpaper;
import com.selvatra.hdwallpaper.manager.FavoritesStorage;
import com.selvatra.hdwallpaper.manager.PrefManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;

public class WallpaperChangeWorker extends Worker {
    /**
     * These values match the WALLPAPER_SET_AS strings that setWallpaper compares against.
     */
    public static final String LOCK_SCREEN = "LOCK_SCREEN";
    public static final String HOME_SCREEN = "HOME_SCREEN";
    public static final String BOTH_SCREEN = "BOTH_SCREEN";
    private String extension;
    /**
     * Written by downloadWallpaper as folder path plus file name and read by setWallpaper, so it
     * is assigned before the download callbacks can fire.
     */
    private String filePath;
    private String optionType;
    /**
     * Created at the start of doWork; the load methods read it, so they can only run after doWork
     * has set it.
     */
    private PrefManager prf;
    private List<Wallpaper> wallpaperList;
    /**
     * Decoded from the SELECTED_CATEGORIES JSON each time the category path runs.
     */
    private List<Section> selectedCategories;
    private String setAs;
    private String title;
    /**
     * Single-slot holder that starts as SUCCESS. An activated doWork waits on resultRecorded until
     * the first result is recorded, often by a network callback on another thread, and returns it.
     */
    protected final Result[] workerResult = {Result.SUCCESS};
    private final CountDownLatch resultRecorded = new CountDownLatch(1);

    /**
     * Stores the result before counting down, so the latch guarantees that doWork sees this write
     * once await returns. A call made after the latch has opened still overwrites the slot but
     * wakes no one.
     */
    protected void setWorkerResult(Result result) {
        this.workerResult[0] = result;
        this.resultRecorded.countDown();
    }

    @Override
    @NonNull
    public Result doWork() {
        // Settings are re-read on every run, so preference changes apply from the next scheduled
        // execution.
        this.prf = new PrefManager(getApplicationContext());
        this.wallpaperList = new ArrayList<>();
        this.setAs = this.prf.getString("WALLPAPER_SET_AS", "BOTH_SCREEN");
        this.optionType = this.prf.getString("AUTO_WALLPAPER_CATEGORY_OPTION", "Random");
        // When inactive, no load starts and the initial SUCCESS in workerResult is returned
        // without waiting.
        boolean isActivated = this.prf.getBoolean("IS_AUTO_WALLPAPER_CHANGER_ACTIVE", false);
        Log.d("usm_worker_params", "setAs= " + this.setAs + " ,optionType= " + this.optionType + " ,isActivated " + isActivated);
        if (isActivated) {
            byte option = -1;
            // Maps the option string to a code. Each case checks equals after the hash matches, so
            // any unexpected string leaves option at -1.
            switch (this.optionType.hashCode()) {
                case -1854418717:
                    if (this.optionType.equals("Random")) {
                        option = 3;
                        break;
                    }
                    break;
                case -1740739350:
                    if (this.optionType.equals("Latest Wallpapers")) {
                        option = 2;
                        break;
                    }
                    break;
                case -1004985796:
                    if (this.optionType.equals("Categories")) {
                        option = 1;
                        break;
                    }
                    break;
                case 218729015:
                    if (this.optionType.equals("Favorites")) {
                        option = 0;
                        break;
                    }
                    break;
            }
            // An unmatched option (-1) also takes the default branch, so it behaves like Random.
            switch (option) {
                case 0:
                    loadFavorites();
                    break;
                case 1:
                    loadWallpapersByCategoryApiCall();
                    break;
                case 2:
                    loadLatestWallpapersApiCall();
                    break;
                default:
                    // Random: pick either most downloaded or latest
                    if (new Random().nextInt(2) == 1) {
                        // nextInt(2) yields 0 or 1 with equal odds, so each source is chosen about
                        // half the time.
                        loadMostDownloadedWallpapersApiCall();
                        break;
                    } else {
                        loadLatestWallpapersApiCall();
                        break;
                    }
            }
            try {
                // Blocks this worker thread until a network or decode callback calls
                // setWorkerResult; the wait has no timeout.
                this.resultRecorded.await();
            } catch (InterruptedException e) {
                // An interrupted wait reports FAILURE, whatever result is recorded later.
                return Result.FAILURE;
            }
        }
        return this.workerResult[0];
    }

    /**
     * Builds the target path, ensures the folder exists, then starts an asynchronous download
     * whose callbacks either call setWallpaper or record FAILURE.
     */
    private void downloadWallpaper(Wallpaper wallpaper) {
        try {
            Log.d("usm_worker_download", "wallpaper= " + new Gson().toJson(wallpaper));
            this.title = wallpaper.getTitle();
            this.extension = wallpaper.getExtension();
            // The DownloadFolder resource is appended directly to the storage root and later to
            // the file name, so it must start and end with a path separator for both paths to be
            // valid.
            String folderPath = Environment.getExternalStorageDirectory().toString() + getApplicationContext().getResources().getString(R.string.DownloadFolder);
            // A regular file at this path counts as absent; mkdirs then fails, which is only
            // logged, and the download still proceeds.
            if (!dir_exists(folderPath)) {
                File file = new File(folderPath);
                if (file.mkdirs()) {
                    Log.v("dir", "is created 1");
                } else {
                    Log.v("dir", "not created 1");
                }
            } else {
                Log.v("dir", "is exist");
            }
            // Slashes are path separators, so they become underscores: title "Sun/Set" with
            // extension "jpg" gives "Sun_Set.jpg". A null title throws here and is caught below as
            // FAILURE.
            String fileName = this.title.replace("/", "_") + "." + this.extension;
            this.filePath = folderPath + fileName;
            Rx2AndroidNetworking.download(wallpaper.getWallpaper(), folderPath, fileName).build().setDownloadProgressListener(new DownloadProgressListener() {
                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    Log.d("usm_worker_progress", "bytesDownloaded= " + bytesDownloaded + " ,totalBytes= " + totalBytes);
                    // Reaching the total also triggers setWallpaper, independently of onResponse
                    // below, so the file may be applied from either callback.
                    if (bytesDownloaded == totalBytes) {
                        WallpaperChangeWorker.this.setWallpaper();
                    }
                }
            }).setAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                    Log.d("usm_worker_analytics", "timeTakenInMillis= " +
                            timeTakenInMillis
                            + " ,bytesSent= "
                            + bytesSent
                            + " ,bytesReceived= "
                            + bytesReceived
                            + " ,isFromCache= "
                            + isFromCache);
                }
            }).getAsOkHttpResponseAndBitmap(new OkHttpResponseAndBitmapRequestListener() {
                @Override
                public void onResponse(Response okHttpResponse, Bitmap b) {
                    Log.d("usm_worker_bitmap", "Bitmap is null= " + (b == null));
                    // The bitmap only signals completion; setWallpaper re-reads the file from
                    // filePath instead of using b.
                    if (b != null) {
                        WallpaperChangeWorker.this.setWallpaper();
                    } else {
                        WallpaperChangeWorker.this.setWorkerResult(Result.FAILURE);
                    }
                }

                @Override
                public void onError(ANError error) {
                    Log.d("usm_worker_bitmap", "Error: " + error.getErrorDetail());
                    error.printStackTrace();
                    WallpaperChangeWorker.this.setWorkerResult(Result.FAILURE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only failures thrown while setting up the download land here. Network errors go to
            // onError, which records FAILURE too.
            setWorkerResult(Result.FAILURE);
        }
    }

    /**
     * Resolves the target screen from setAs, loads the downloaded file, scales it to twice the
     * display width, applies it, and records SUCCESS or FAILURE.
     */
    private void setWallpaper() {
        Log.d("usm_worker_filePath", "filePath= " + this.filePath);
        try {
            int which = -1;
            byte screen = -1;
            // Uses the same hash-then-equals mapping as doWork; an unknown setAs string leaves
            // screen at -1.
            switch (this.setAs.hashCode()) {
                case -699286806:
                    if (this.setAs.equals("BOTH_SCREEN")) {
                        screen = 2;
                        break;
                    }
                    break;
                case 106487296:
                    if (this.setAs.equals("LOCK_SCREEN")) {
                        screen = 0;
                        break;
                    }
                    break;
                case 237722572:
                    if (this.setAs.equals("HOME_SCREEN")) {
                        screen = 1;
                        break;
                    }
                    break;
            }
            // -1 stands for both screens
            switch (screen) {
                case 0:
                    which = WallpaperManager.FLAG_LOCK;
                    break;
                case 1:
                    which = WallpaperManager.FLAG_SYSTEM;
                    break;
            }
            Log.d("usm_worker_wallpaper", "which= " + which + " ,setAs= " + this.setAs);
            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            int widthPixels = displayMetrics.widthPixels;
            Bitmap bitmap = loadBitmap(Uri.fromFile(new File(this.filePath)));
            // With a 1080-pixel-wide display, scaledWidth is 2160. A 1000x1500 bitmap then gets a
            // height of 2160 / 1000 * 1500 = 3240, which keeps the aspect ratio.
            int scaledWidth = widthPixels * 2;
            // bitmap is null if the file is missing or undecodable. The resulting exception is
            // caught and recorded as FAILURE.
            int height = (int) ((((float) scaledWidth) / bitmap.getWidth()) * bitmap.getHeight());
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, height, true);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            // Sets one offset step on each axis; the desired dimensions below match the scaled
            // bitmap.
            wallpaperManager.setWallpaperOffsetSteps(1.0f, 1.0f);
            wallpaperManager.suggestDesiredDimensions(scaledWidth, height);
            // The flag-taking setBitmap overload exists only from API 24 (N). The plain overload
            // is used for both screens and on older versions.
            if (which == -1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                wallpaperManager.setBitmap(scaledBitmap);
            } else {
                // A null crop hint uses the whole bitmap, true allows backup, and which limits the
                // change to the lock or home screen.
                wallpaperManager.setBitmap(scaledBitmap, null, true, which);
            }
            setWorkerResult(Result.SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            setWorkerResult(Result.FAILURE);
        }
    }

    private boolean dir_exists(String path) {
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    /**
     * Opens the file URI through the content resolver and decodes it. An IOException, including a
     * missing file, is logged and yields null, as does data that does not decode; the stream is
     * closed either way.
     */
    private Bitmap loadBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream stream = getApplicationContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private boolean loadFavorites() {
        // Reads the locally stored favorites instead of making a request. onResponseReceived
        // records FAILURE when the list is empty and otherwise downloads one item.
        this.wallpaperList = new FavoritesStorage(getApplicationContext()).loadFavorites();
        onResponseReceived(this.wallpaperList);
        return this.wallpaperList.size() > 0;
    }

    private void loadWallpapersByCategoryApiCall() {
        String savedCategories = this.prf.getString("SELECTED_CATEGORIES", "");
        Log.d("usm_worker_saved", "savedCategories= " + savedCategories);
        // With no saved categories, no request is made and the result is SUCCESS.
        if (savedCategories.isEmpty()) {
            setWorkerResult(Result.SUCCESS);
            return;
        }
        // The saved JSON is read as a list of Section objects.
        this.selectedCategories = new Gson().fromJson(savedCategories, new TypeToken<List<Section>>() {
        }.getType());
        Random random = new Random();
        // Picks one saved category uniformly: with three sections, nextInt(3) gives index 0, 1 or
        // 2. That section's id is sent with 0 as the first argument.
        initApiCall(apiClient.getClient().create(apiRest.class).wallpaperByCategory(0, this.selectedCategories.get(random.nextInt(this.selectedCategories.size())).getId()));
    }

    /**
     * Differs from loadLatestWallpapersApiCall only in the "downloads" argument; both go through
     * initApiCall.
     */
    private void loadMostDownloadedWallpapersApiCall() {
        initApiCall(apiClient.getClient().create(apiRest.class).wallpaperAll("downloads", 0));
    }

    private void loadLatestWallpapersApiCall() {
        initApiCall(apiClient.getClient().create(apiRest.class).wallpaperAll("created", 0));
    }

    /**
     * Chooses one wallpaper uniformly at random, so a list of 5 gives an index from 0 to 4. A null
     * or empty list records FAILURE and ends the run without a download.
     */
    private void onResponseReceived(List<Wallpaper> list) {
        if (list != null) {
            Log.d("usm_worker_response", "wallpapers size= " + list.size());
        }
        if (list == null || list.size() <= 0) {
            setWorkerResult(Result.FAILURE);
        } else {
            downloadWallpaper(list.get(new Random().nextInt(list.size())));
        }
    }

    /**
     * Runs the request asynchronously. A failed call or an unsuccessful or empty response records
     * FAILURE.
     */
    private void initApiCall(Call<List<Wallpaper>> call) {
        // enqueue returns immediately; doWork stays parked on the latch until one of these
        // callbacks, or a later step they start, records a result.
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, retrofit2.Response<List<Wallpaper>> response) {
                Log.d("usm_wall_response", "isSuccessful= " + response.isSuccessful());
                // isSuccessful is checked first, so body() is read only for a successful response.
                if (response.isSuccessful() && response.body().size() != 0) {
                    WallpaperChangeWorker.this.onResponseReceived(response.body());
                } else {
                    WallpaperChangeWorker.this.setWorkerResult(Result.FAILURE);
                }
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable throwable) {
                // Retrofit calls this for network errors and for failures while processing the
                // response; either way the run ends as FAILURE.
                throwable.printStackTrace();
                WallpaperChangeWorker.this.setWorkerResult(Result.FAILURE);
            }
        });
    }
}
