/*
 * Polls a condition for a Robolectric test. Each pass runs the main looper's due tasks, checks the
 * condition, then sleeps 20 ms of real time so other threads can get on. It returns true as soon
 * as the condition holds, and false on timeout or interrupt.
 */
package com.lantatec.msapk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the app's background work has made the condition true. */
final class Await {
    static boolean until(BooleanSupplier condition) {
        // The 15000 ms limit with 20 ms sleeps gives at most about 750 passes, and fewer when
        // idling takes time.
        return until(condition, 15000);
    }

    /** Lets the app's background work and the main looper run for the given time. */
    static void idleFor(long millis) {
        until(() -> false, millis);
    }

    static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before giving up, so the caller still sees it.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
