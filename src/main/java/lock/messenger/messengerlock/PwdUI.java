/*
 * Acts as a lock screen that closes only when the typed text equals the password stored under
 * SetPwdUI.PASSWORD_KEY in the shared "password" preferences. A wrong entry shows a toast, clears
 * the field and leaves the screen up. If no password is stored, the lookup gives null, which never
 * equals the typed string, so the button cannot close the screen. Back opens the home screen and
 * finishes this activity.
 */
package lock.messenger.messengerlock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Lock screen that AppLockerService shows over a locked app. The stored password closes it.
 */
public class PwdUI extends Activity {
	SharedPreferences prefs;
	EditText passwordE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd);
		// Same preferences file and mode as SetPwdUI uses, so this reads the password that screen
		// saved.
		prefs = getSharedPreferences("password", MODE_MULTI_PROCESS);
		passwordE = (EditText) findViewById(R.id.password);
		findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A stored password is never empty, so an empty one never matches.
				if (passwordE.getText().toString().equals(prefs.getString(SetPwdUI.PASSWORD_KEY, null))) {
					finish();
				} else {
					Toast.makeText(PwdUI.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
					// Clearing the field means the next attempt does not start from the wrong
					// text.
					passwordE.setText("");
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the home screen rather than to the locked app under this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// The home activity is started in its own task rather than on top of this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
