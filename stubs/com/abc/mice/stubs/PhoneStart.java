/*
 * STAND-IN for the phone: Robolectric is the host. This start launches the app's launcher
 * activity as a phone's launcher does, follows each screen it opens and prints what it shows.
 * It is not part of the test suite; run it by name (see README) against a server on this machine.
 */
package com.abc.mice.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class PhoneStart {

	@Test
	public void launch() throws Exception {
		// the host knows the app's sounds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Dialog shownDialog = null;
		String shownToast = null;
		while (intent != null) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
			Activity activity = controller.get();
			System.out.println("== screen: " + screen.getSimpleName());
			print(activity.getWindow().getDecorView(), "   ");
			intent = null;
			// settle: the screen works until it opens another one or nothing changes for a while
			for (long quiet = 0; intent == null && quiet < 4000; quiet += 100) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
					shownDialog = dialog;
					CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : null;
					System.out.println("   dialog: " + (message == null ? dialog.getClass().getSimpleName() : message));
					quiet = 0;
				}
				String toast = ShadowToast.getTextOfLatestToast();
				if (toast != null && !toast.equals(shownToast)) {
					shownToast = toast;
					System.out.println("   toast: " + toast);
					quiet = 0;
				}
				intent = shadowOf(activity).getNextStartedActivity();
			}
			if (intent != null && intent.getComponent() == null) {
				System.out.println("   hands on: " + intent.getAction() + " " + intent.getData());
				intent = null;
			}
			if (intent == null) {
				System.out.println("== stays on " + screen.getSimpleName());
			}
			if (intent != null || activity.isFinishing()) {
				controller.pause().stop().destroy();
			}
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + view.getContentDescription());
		} else if (view.getClass().getName().startsWith("com.abc.mice")) {
			System.out.println(indent + view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
