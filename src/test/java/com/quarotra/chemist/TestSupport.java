package com.quarotra.chemist;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quarotra.chemist.server.ChemistServer;

import java.util.function.BooleanSupplier;

/** The replacement server, started once for all tests, and a wait that lets the main looper run. */
public final class TestSupport {
	private static ChemistServer server;

	private TestSupport() {
	}

	/**
	 * The seeded server, started once at the address that the build gives every test in chemist.server
	 * (Mycontants reads it once, so one server serves all tests).
	 */
	public static synchronized ChemistServer server() {
		if (server == null) {
			try {
				server = ChemistServer.start(java.net.URI.create(System.getProperty("chemist.server")).getPort()).seed();
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
		return server;
	}

	/** Idles the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
