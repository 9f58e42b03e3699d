/* Stand-in for WorkManager's Worker (androidx.work), which no reachable registry serves. */
package androidx.work;

import android.content.Context;

public abstract class Worker {
    public enum Result { SUCCESS, FAILURE }

    private final Context context;

    public Worker() {
        // Nothing in the app initialises WorkManager, so the worker takes the running application.
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public final Context getApplicationContext() {
        return context;
    }

    public abstract Result doWork();
}
