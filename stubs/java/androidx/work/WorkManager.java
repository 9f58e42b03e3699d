/*
 * Stand-in for WorkManager (androidx.work), which no reachable registry serves. It keeps each
 * unique periodic work under its name and, from the main looper, runs a new instance of its worker
 * on a thread of its own at once and then every interval, while the work's network constraint
 * holds.
 */
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class WorkManager {
    private static final WorkManager INSTANCE = new WorkManager();

    private final Map<String, Work> works = new HashMap<>();

    public static WorkManager getInstance() {
        return INSTANCE;
    }

    public void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        // REPLACE, the only policy: the earlier work under this name stops.
        Work work = new Work(request);
        Work old = works.put(uniqueWorkName, work);
        if (old != null) {
            old.cancel();
        }
        work.start();
    }

    public void cancelAllWorkByTag(String tag) {
        for (Iterator<Work> it = works.values().iterator(); it.hasNext(); ) {
            Work work = it.next();
            if (work.request.tags.contains(tag)) {
                work.cancel();
                it.remove();
            }
        }
    }

    private static final class Work implements Runnable {
        final PeriodicWorkRequest request;
        final Handler handler = new Handler(Looper.getMainLooper());

        Work(PeriodicWorkRequest request) {
            this.request = request;
        }

        void start() {
            handler.post(this);
        }

        void cancel() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            handler.postDelayed(this, request.intervalMillis);
            try {
                Worker worker = request.workerClass.getDeclaredConstructor().newInstance();
                if (request.constraints.requiredNetworkType == NetworkType.NOT_REQUIRED || isConnected(worker.getApplicationContext())) {
                    new Thread(worker::doWork).start();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static boolean isConnected(Context context) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}
