/*
 * Settings screen that shows one toggle per lockable app, stores each as "on" or "off" in the
 * "password" preferences, and starts or stops AppLockerService when the user presses Back.
 * onCreate loads the saved values into both the toggle buttons and matching string fields, then
 * attaches listeners that write each change with commit() and update the field. onKeyDown reads
 * those fields, not the preferences, to decide whether the service should run, then sends the user
 * to the home screen. The reset button opens SetPwdUI, and ads load on create, pause and resume.
 */
package lock.messenger.messengerlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class SettingActivity extends Activity{
	Context mContext;
	SharedPreferences prefs;
	ToggleButton messengertoggleB;
	ToggleButton facebookToggleB;
	ToggleButton whatsaToggleB;
	ToggleButton gmailtoggleB;
	ToggleButton hangoutToggleB;
	TextView resetPasswordT;
	Button mResPass;
	/**
	 * These mirror the stored toggle values so that onKeyDown can decide without reading
	 * preferences; each listener keeps its field equal to what it just wrote.
	 */
	String messengertoggle;
	String facebooktoggle;
	String whatsapptoggle;
	String gmailtoggle;
	String hangouttoggle;
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * These key strings must stay equal to the literals AppLockerService reads in its loop, or a
	 * toggle would have no effect on locking.
	 */
	public static String FACEBOOK_KEY ="facebooktoggle";
	public static String WHATSAPP_KEY ="whatsapptoggle";
	public static String GMAIL_KEY ="gmailtoggle";
	public static String HANGOUT_KEY ="hangouttoggle";
	public static String MESSENGER_KEY ="messengertoggle";
	Intent service;
	StartAppAd startAppAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		setContentView(R.layout.activity_setting);
		startAppAd=new StartAppAd(this);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// MODE_MULTI_PROCESS matches the mode the service's loop uses. A missing key reads as
		// "off", so on first run every app starts unlocked.
		prefs = getSharedPreferences("password", MODE_MULTI_PROCESS);
		messengertoggle = prefs.getString(MESSENGER_KEY, "off");
		facebooktoggle = prefs.getString(FACEBOOK_KEY, "off");
		whatsapptoggle = prefs.getString(WHATSAPP_KEY, "off");
		 gmailtoggle = prefs.getString(GMAIL_KEY, "off");
		 hangouttoggle = prefs.getString(HANGOUT_KEY, "off");
		mContext = this;
		 service = new Intent(SettingActivity.this, AppLockerService.class);
		messengertoggleB = (ToggleButton) findViewById(R.id.messengertoggle);
		facebookToggleB = ((ToggleButton) findViewById(R.id.facebooktoggle));
		whatsaToggleB = (ToggleButton) findViewById(R.id.whatsapptoggle);
		hangoutToggleB = (ToggleButton) findViewById(R.id.hangouttoggle);
		gmailtoggleB = (ToggleButton) findViewById(R.id.gmail_toggle);
		// The checked states are set before any listener is attached, so loading the saved values
		// does not write them back.
		if (messengertoggle.equals("on")){
			messengertoggleB.setChecked(true);
		} else {
			messengertoggleB.setChecked(false);
		}
		if (facebooktoggle.equals("on")){
			facebookToggleB.setChecked(true);
		} else {
			facebookToggleB.setChecked(false);
		}
		if (whatsapptoggle.equals("on")){
			whatsaToggleB.setChecked(true);
		} else {
			whatsaToggleB.setChecked(false);
		}
		if (hangouttoggle.equals("on")){
			hangoutToggleB.setChecked(true);
		} else {
			hangoutToggleB.setChecked(false);
		}
		if (gmailtoggle.equals("on")){
			gmailtoggleB.setChecked(true);
		} else {
			gmailtoggleB.setChecked(false);
		}

        facebookToggleB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
				if (ischecked){
					// commit() writes synchronously before returning, so the service's next pass,
					// at most about a second later, reads the new value.
					prefs.edit().putString(FACEBOOK_KEY, "on").commit();
					facebooktoggle = "on";

				} else {
					prefs.edit().putString(FACEBOOK_KEY, "off").commit();
					facebooktoggle = "off";

				}
			}
		});

        whatsaToggleB = ((ToggleButton) findViewById(R.id.whatsapptoggle));
        whatsaToggleB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked){
					prefs.edit().putString(WHATSAPP_KEY, "on").commit();
					whatsapptoggle = "on";

				} else {
					prefs.edit().putString(WHATSAPP_KEY, "off").commit();
					whatsapptoggle = "off";

				}
            }
        });

		hangoutToggleB = ((ToggleButton) findViewById(R.id.hangouttoggle));
		hangoutToggleB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				if (isChecked){
					prefs.edit().putString(HANGOUT_KEY, "on").commit();
					hangouttoggle = "on";

				} else {
					prefs.edit().putString(HANGOUT_KEY, "off").commit();
					hangouttoggle = "off";

				}
			}
		});

		gmailtoggleB = ((ToggleButton) findViewById(R.id.gmail_toggle));
		gmailtoggleB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				if (isChecked){
					prefs.edit().putString(GMAIL_KEY, "on").commit();
					gmailtoggle = "on";

				} else {
					prefs.edit().putString(GMAIL_KEY, "off").commit();
					gmailtoggle = "off";

				}
			}
		});

		 mResPass = ((Button) findViewById(R.id.resetPass));
		 mResPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes mode "settings" as an extra to SetPwdUI.
				Intent i = new Intent(mContext,
							SetPwdUI.class);
				i.putExtra("mode","settings");

				startActivity(i);

			}
		});
		
		messengertoggleB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
				if (ischecked){
					prefs.edit().putString(MESSENGER_KEY, "on").commit();
					messengertoggle = "on";

				} else {
					prefs.edit().putString(MESSENGER_KEY, "off").commit();
					messengertoggle = "off";

				}
			}
		});
		LinearLayout layout = (LinearLayout)findViewById(R.id.adViewLayout);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is acted on, but true is returned for every key, so no key event reaches the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Run the lock service only while at least one app is locked
			if (!messengertoggle.equals("on") && !whatsapptoggle.equals("on") && !facebooktoggle.equals("on") && !gmailtoggle.equals("on") && !hangouttoggle.equals("on")) {
				// Example: with all five fields "off" the service is stopped; with any one "on" it
				// is started, and starting it while it already runs only delivers another start
				// command.
				stopService(service);
			} else {
				startService(service);
			}
			 // Sends the user to the launcher instead of back through the activity stack, then
			 // finishes this screen.
			 Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_HOME);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
		        finish();
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// On pause the ad SDK is told, an ad is shown, and the next one is loaded for later.
		startAppAd.onPause();
		startAppAd.showAd();
		startAppAd.loadAd();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An ad is loaded each time this screen returns to the front.
		startAppAd.onResume();
		startAppAd.loadAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}
}
