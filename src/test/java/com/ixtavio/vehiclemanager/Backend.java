package com.ixtavio.vehiclemanager;

import android.app.Activity;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.engine.account.AccountManager;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** Test support: the backend stand-in on the pom's port, bounded waits for its answers, log-in, screen text. */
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

    /** Runs the step with the backend out of reach: the proxy that the app's requests go through points at a closed port. */
    public static void unreachable(Runnable step) {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Logs in through the app (after a log-out if someone is logged in) and waits for the user's data. */
    public static void login(String phone, String password) {
        if (AccountManager.instance().isLoginStatus()) AccountManager.instance().logout();
        AccountManager.instance().login(phone, password);
        await(() -> AccountManager.instance().isLoginStatus()
                && phone.equals(AccountManager.instance().getUserInfo().getUserName()));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
