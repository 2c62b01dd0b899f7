/*
 * Shared setup for the Robolectric tests. It starts the servers, queues AsyncTask work, stops
 * servers and polls for work done on other threads.
 */
package com.ixlavo.yanzhi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.AppServer;
import standin.FaceServer;
import standin.StandInServer;

/**
 * Starts the stand-in servers of stubs/server once, on loopback, and points the app's settings at
 * them before the app reads them.
 */
public class StandIns {
    static AppServer app;
    static FaceServer face;
    /** Background work of AsyncTasks, held from holdAsyncTasks() until runAsyncTasks(). */
    private static final List<Runnable> held = new ArrayList<>();

    /**
     * Port 0 lets each server pick a free port. The properties are set only on the first call, and
     * later calls change nothing.
     */
    static synchronized void start() throws Exception {
        if (app == null) {
            app = new AppServer(0);
            face = new FaceServer(0);
            System.setProperty("yanzhi.server", app.endpoint());
            System.setProperty("facepp.server", face.url());
        }
    }

    static void holdAsyncTasks() {
        held.clear();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    static void runAsyncTasks() {
        while (!held.isEmpty()) {
            // Each task is removed before it runs, so a task that queues another, such as a
            // download started from a result, is drained in the same loop.
            held.remove(0).run();
        }
        // Idling afterwards delivers onPostExecute and any other posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Check {
        void run() throws Exception;
    }

    /** Runs the check with the given server stopped, then starts it again at the same address. */
    static void whileStopped(StandInServer server, Check check) throws Exception {
        server.stop();
        try {
            check.run();
        } finally {
            // The restart happens in finally and reuses the old port, because the system
            // properties still hold the first address.
            if (server == app) {
                app = new AppServer(server.port());
            } else {
                face = new FaceServer(server.port());
            }
        }
    }

    /**
     * Runs the main looper and waits for work on other threads until done holds, for 20 s at most
     * (counted in steps: Robolectric's clocks stand still).
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1000 sleeps of 20 ms make the 20 s limit; time spent in idle is not counted.
        for (int step = 0; step < 1000; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
