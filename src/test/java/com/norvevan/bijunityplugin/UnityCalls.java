package com.norvevan.bijunityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's Unity scripts in tests: a call runs on a thread of its own, as Unity makes it,
 * while the main looper runs; what the game receives is read from the UnityPlayer stand-in's log.
 */
public final class UnityCalls {
    private static final long TIMEOUT_MILLIS = 10000;

    private UnityCalls() {
    }

    /** Android launches the game: MainActivity from the launcher, through resume. */
    public static ActivityController<MainActivity> launchGame() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    public static <T> T call(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "UnityMain").start();
        waitUntil(task::isDone);
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    public static void run(Runnable call) throws Exception {
        call(() -> {
            call.run();
            return null;
        });
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every UnitySendMessage so far, as "gameObject, method, message". */
    public static List<String> messages() {
        List<String> ret = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith("UnitySendMessage(")) {
                ret.add(item.msg.substring("UnitySendMessage(".length(), item.msg.length() - 1));
            }
        }
        return ret;
    }

    /** Waits for the first UnitySendMessage to the method and returns its message. */
    public static String awaitMessage(String gameObject, String method) throws Exception {
        String prefix = gameObject + ", " + method + ", ";
        String[] found = new String[1];
        waitUntil(() -> {
            for (String m : messages()) {
                if (m.startsWith(prefix)) {
                    found[0] = m.substring(prefix.length());
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Drops a singleton kept in a static mInstance field, as a new process would start without it. */
    public static void resetInstance(Class<?> type) throws Exception {
        Field f = type.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
