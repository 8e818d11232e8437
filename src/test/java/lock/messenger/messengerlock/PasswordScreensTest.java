/*
 * Exercises SetPwdUI and PwdUI through their own views under Robolectric. The shared "password"
 * preferences serve as the observable store. The tests cover: a first run that refuses an empty
 * password and then saves one, a reset started from the settings button, unlocking only with the
 * stored password, and back on the lock screen going home.
 */
package lock.messenger.messengerlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {
	/**
	 * Opened with the same name the screens use, so tests can seed and read the stored password
	 * directly.
	 */
	private final SharedPreferences prefs =
			RuntimeEnvironment.getApplication().getSharedPreferences("password", Context.MODE_MULTI_PROCESS);

	/**
	 * Both screens use R.id.password for the field; the button id picks save or unlock.
	 */
	private static void enter(Activity screen, String password, int button) {
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(button).performClick();
	}

	/**
	 * Takes the next started activity off the shadow's queue; it fails with a null pointer if none
	 * was started.
	 */
	private static String nextStarted(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunRefusesEmptyPasswordThenStoresOneAndOpensSettings() {
		SetPwdUI setPwd = Robolectric.buildActivity(SetPwdUI.class).setup().get();
		enter(setPwd, "", R.id.save);
		assertEquals("Enter a password", ShadowToast.getTextOfLatestToast());
		assertFalse(setPwd.isFinishing());
		// The rejected empty entry leaves nothing stored.
		assertNull(prefs.getString(SetPwdUI.PASSWORD_KEY, null));

		enter(setPwd, "1234", R.id.save);
		assertEquals("1234", prefs.getString(SetPwdUI.PASSWORD_KEY, null));
		assertEquals(SettingActivity.class.getName(), nextStarted(setPwd));
		assertTrue(setPwd.isFinishing());

		// A second plain launch finds "1234" stored and redirects to the settings inside onCreate.
		SetPwdUI again = Robolectric.buildActivity(SetPwdUI.class).setup().get();
		assertEquals(SettingActivity.class.getName(), nextStarted(again));
		assertTrue(again.isFinishing());
	}

	@Test
	public void resetFromSettingsStoresNewPasswordAndReturnsToSettings() {
		prefs.edit().putString(SetPwdUI.PASSWORD_KEY, "old").commit();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.resetPass).performClick();
		// This is the intent the reset button built; it is passed unchanged to SetPwdUI below.
		Intent reset = shadowOf(settings).getNextStartedActivity();

		SetPwdUI setPwd = Robolectric.buildActivity(SetPwdUI.class, reset).setup().get();
		// Not finishing proves the redirect was skipped, so the reset intent carried mode
		// "settings" even with "old" stored.
		assertFalse(setPwd.isFinishing());
		enter(setPwd, "new", R.id.save);
		assertEquals("new", prefs.getString(SetPwdUI.PASSWORD_KEY, null));
		assertTrue(setPwd.isFinishing());
		// On reset nothing is started; finishing returns to the settings screen.
		assertNull(shadowOf(setPwd).getNextStartedActivity());
	}

	@Test
	public void lockScreenClosesOnlyOnStoredPassword() {
		prefs.edit().putString(SetPwdUI.PASSWORD_KEY, "1234").commit();
		PwdUI lock = Robolectric.buildActivity(PwdUI.class).setup().get();
		// "12" is a prefix of the stored "1234" but still fails, since the whole string must
		// match.
		enter(lock, "12", R.id.unlock);
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) lock.findViewById(R.id.password)).getText().toString());
		assertFalse(lock.isFinishing());

		enter(lock, "1234", R.id.unlock);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void backOnLockScreenGoesHome() {
		// No password is stored here, and back still goes home.
		PwdUI lock = Robolectric.buildActivity(PwdUI.class).setup().get();
		lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(lock.isFinishing());
	}
}
