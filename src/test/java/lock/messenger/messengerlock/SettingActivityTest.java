/*
 * Tests SettingActivity under Robolectric. Toggles show the saved state and store "on" or "off"
 * strings under per-app keys in the shared "password" preferences. Back starts AppLockerService
 * while some app is locked, or stops it when none is, then goes home. The options menu inflates,
 * and the banner shows the word set by AdView.loadAd.
 */
package lock.messenger.messengerlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final SharedPreferences prefs =
			RuntimeEnvironment.getApplication().getSharedPreferences("password", Context.MODE_MULTI_PROCESS);

	@Test
	public void togglesShowSavedStateAndStoreSwitchedOne() {
		// Seeded before creation so the toggle must read it at startup; Gmail has no value and
		// shows unlocked.
		prefs.edit().putString(SettingActivity.WHATSAPP_KEY, "on").commit();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ToggleButton whatsapp = settings.findViewById(R.id.whatsapptoggle);
		ToggleButton gmail = settings.findViewById(R.id.gmail_toggle);
		assertTrue(whatsapp.isChecked());
		assertEquals("WhatsApp: locked", whatsapp.getText().toString());
		assertEquals("Gmail: unlocked", gmail.getText().toString());

		gmail.performClick();
		assertEquals("on", prefs.getString(SettingActivity.GMAIL_KEY, null));
		whatsapp.performClick();
		// A click flips the stored value, here from "on" to "off".
		assertEquals("off", prefs.getString(SettingActivity.WHATSAPP_KEY, null));
	}

	@Test
	public void backStartsServiceWhileAnAppIsLockedAndStopsItWhenNoneIs() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Hangouts starts with no value, so this click turns it on and one app is locked when back
		// is pressed.
		settings.findViewById(R.id.hangouttoggle).performClick();
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AppLockerService.class.getName(),
				shadowOf(settings).getNextStartedService().getComponent().getClassName());
		// Besides starting the service, back sends the user home and finishes the settings.
		assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(settings.isFinishing());

		// The new screen reads the "on" saved by the first click, so this click turns Hangouts off
		// and no app is locked.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.hangouttoggle).performClick();
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AppLockerService.class.getName(),
				shadowOf(settings).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void settingsInflateTheirMenuAndLoadTheBanner() {
		// Pausing and resuming runs the lifecycle callbacks beyond setup, which must not fail.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().pause().resume().get();
		assertTrue(settings.onCreateOptionsMenu(new RoboMenu(settings)));
		// "Ad" is set only by AdView.loadAd, so this passes only if the settings loaded the
		// banner.
		assertEquals("Ad", ((TextView) settings.findViewById(R.id.adView)).getText().toString());
	}
}
