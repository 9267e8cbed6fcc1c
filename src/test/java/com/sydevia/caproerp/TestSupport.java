package com.sydevia.caproerp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import erpserver.ErpServer;

/** Starts the server stand-in for the tests and waits for answers that arrive on the main thread. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The stand-in, started once and reset to its seed; call before the app's classes are used. */
    public static ErpServer server() {
        ErpServer server = ErpServer.start();
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (requests answer from a background thread). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the server's answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
