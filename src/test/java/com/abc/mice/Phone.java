package com.abc.mice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helper: lets the main looper run until a condition holds, as the phone would. */
public final class Phone {
	private Phone() {
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		// 15 seconds of real time; fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			idle(20);
		}
	}

	/** Runs the main looper, letting ms of real time pass for threads outside it. */
	public static void idle(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// The sleep lets background threads post their results before the looper's clock moves on
		// by the same ms.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}
}
