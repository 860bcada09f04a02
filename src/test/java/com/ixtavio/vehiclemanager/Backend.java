package com.ixtavio.vehiclemanager;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** Test support: the backend stand-in on the pom's port, and bounded waits for its answers. */
public final class Backend {
    private Backend() {
    }

    public static BackendServer server() {
        return BackendServer.start(Integer.getInteger("backend.port", 18080));
    }

    /** Runs the main looper, where Volley delivers answers, 20 ms of clock at a time, until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }
}
