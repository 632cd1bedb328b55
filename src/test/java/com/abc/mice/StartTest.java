/*
 * Tests PatcherActivity's version check against a local GameServer serving a version string and
 * optional update bytes. Each launch opens the launcher and returns the first screen it starts. A
 * served version of 2.0.1 or 1.9.9 goes straight to the login, even when update bytes are offered.
 * 2.1.0 is downloaded to external storage and handed to the package installer.
 */
package com.abc.mice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.abc.mice.android.activity.LoginActivity;
import com.abc.mice.android.activity.PatcherActivity;
import com.abc.mice.stubs.GameServer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Job 1: the version check and the update. */
public class StartTest extends AppCase {

	private Intent launch() {
		PatcherActivity patcher = open(PatcherActivity.class, null);
		// The launcher is done once it starts a screen; peek waits for it without taking it out of
		// the queue.
		Phone.waitFor("the next screen", () -> shadowOf(patcher).peekNextStartedActivity() != null);
		return shadowOf(patcher).getNextStartedActivity();
	}

	@Test
	public void theSameOrAnOlderVersionOpensTheLogin() throws Exception {
		serve(new GameServer(null, "2.0.1", null, null, 0));
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
		// An older version opens the login even though update bytes are on offer.
		serve(new GameServer(null, "1.9.9", "old".getBytes(), null, 0));
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] update = "the new build".getBytes();
		serve(new GameServer(null, "2.1.0", update, null, 0));
		Intent install = launch();
		// The download is expected under the download folder of external storage.
		File file = new File(Environment.getExternalStorageDirectory(), "download/AsiaTangkas.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
		// The file must hold exactly the bytes the server offered.
		assertArrayEquals(update, Files.readAllBytes(file.toPath()));
	}
}
