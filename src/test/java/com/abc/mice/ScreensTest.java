/*
 * Opens the screens that need no server under the plain Robolectric runner, without AppCase, so no
 * server is started and no activity is cleaned up for them. The login screen must fill its fields
 * and tick remember-me from the stored pair. The settings screen must offer three lists, with
 * Disney as the deck chosen when nothing is stored. The launcher must show its update error when
 * nothing answers the version check.
 */
package com.abc.mice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.abc.mice.android.activity.LoginActivity;
import com.abc.mice.android.activity.PatcherActivity;
import com.abc.mice.android.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The screens that need no server open from their resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void loginFillsItsFieldsFromItsPreferences() {
		// The pair is stored before the activity is built, so its onCreate already finds it.
		RuntimeEnvironment.getApplication().getSharedPreferences("AsiaTangkas", Context.MODE_PRIVATE).edit()
				.putString("username", "alice").putString("password", "secret").commit();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("alice", ((EditText) login.findViewById(R.id.editText1)).getText().toString());
		assertEquals("secret", ((EditText) login.findViewById(R.id.editText2)).getText().toString());
		// Remember-me shows as ticked because a stored pair was found.
		assertTrue(((CheckBox) login.findViewById(R.id.checkBox1)).isChecked());
		assertNotNull(login.findViewById(R.id.button1));
		assertNotNull(login.findViewById(R.id.button2));
	}

	@Test
	public void settingsShowTheThreeLists() {
		PreferenceActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		ListPreference sound = (ListPreference) settings.findPreference("gameSound");
		ListPreference speed = (ListPreference) settings.findPreference("animationSpeed");
		ListPreference deck = (ListPreference) settings.findPreference("cardType");
		// The entry values come from the settings resource that SettingsActivity loads.
		assertEquals(Arrays.asList("On", "Off"), Arrays.asList(sound.getEntryValues()));
		assertEquals(Arrays.asList("High", "Medium", "Slow"), Arrays.asList(speed.getEntryValues()));
		assertEquals(Arrays.asList("Purple", "Modern", "Disney"), Arrays.asList(deck.getEntryValues()));
		// Nothing is stored for the deck, so the preference's default value is shown.
		assertEquals("Disney", deck.getValue());
	}

	@Test
	public void theLauncherShowsUpdateErrorWhenNoServerListens() {
		// No server is started in this class, so the launcher's version check cannot succeed.
		ActivityController<PatcherActivity> controller = Robolectric.buildActivity(PatcherActivity.class).setup();
		Phone.waitFor("the update error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update error. Application will be closed.",
				org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		// Without AppCase there is no automatic cleanup, so the launcher is paused, stopped and
		// destroyed here.
		controller.pause().stop().destroy();
	}
}
