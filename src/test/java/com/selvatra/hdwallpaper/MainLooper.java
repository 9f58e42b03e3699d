package com.selvatra.hdwallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until work from other threads (HTTP calls, downloads) has come back. */
public final class MainLooper {
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
