/*
 * Static helpers for the activity tests; exits swaps the JVM-wide SecurityManager for one step and
 * puts the previous one back in finally.
 */
package com.melsanor.example.chayicha_ent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

// The launcher intent, waiting for the app's background calls, and surviving its System.exit
final class Testing {

    static MIDActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), MIDActivity.class);
        return Robolectric.buildActivity(MIDActivity.class, launcher).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds, running the main looper's queued work each round
        // so results posted there can land; a timeout fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // runs the step with System.exit throwing instead of ending the JVM; true when it called exit
    static boolean exits(Runnable step) {
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so restoring the manager and the step's other work go
        // through; only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            step.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(old);
        }
    }
}
