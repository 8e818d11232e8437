/*
 * Stores a non-empty password in the shared "password" preferences. When started without mode
 * "settings" and a password is already stored, it opens SettingActivity and finishes before any
 * layout is set. Saving rejects empty input with a toast. Otherwise it commits the password and
 * then either opens the settings (first run) or just finishes back to the settings screen that
 * launched it.
 */
package lock.messenger.messengerlock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Sets the password. Launched from the home screen it is the first-run screen and opens the
 * settings after saving; with mode "settings" it resets the password and returns to them.
 */
public class SetPwdUI extends Activity {
	/** The key of the password in the "password" preferences, which PwdUI checks against. */
	public static String PASSWORD_KEY = "password";
	SharedPreferences prefs;
	EditText passwordE;
	/**
	 * True only when the "mode" extra is exactly "settings". A missing extra gives null, which the
	 * literal's equals treats as false.
	 */
	boolean fromSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("password", MODE_MULTI_PROCESS);
		fromSettings = "settings".equals(getIntent().getStringExtra("mode"));
		// Once a password is stored, the launcher goes straight to the settings.
		if (!fromSettings && prefs.getString(PASSWORD_KEY, null) != null) {
			startActivity(new Intent(this, SettingActivity.class));
			finish();
			// Returning here keeps onCreate from setting a layout and a listener on an activity
			// that is already finishing.
			return;
		}
		setContentView(R.layout.activity_set_pwd);
		passwordE = (EditText) findViewById(R.id.password);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = passwordE.getText().toString();
				if (password.isEmpty()) {
					Toast.makeText(SetPwdUI.this, R.string.empty_password, Toast.LENGTH_SHORT).show();
					return;
				}
				// commit writes synchronously, so the password is stored before the next screen
				// opens. The empty check above keeps every stored password non-empty.
				prefs.edit().putString(PASSWORD_KEY, password).commit();
				if (!fromSettings) {
					startActivity(new Intent(SetPwdUI.this, SettingActivity.class));
				}
				finish();
			}
		});
	}
}
