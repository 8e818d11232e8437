/*
 * Drives AppLockerService under Robolectric against fake usage stats that show com.whatsapp used
 * just now. It checks three things: no PwdUI launch while WhatsApp's toggle is off, exactly one
 * launch after it is switched on, and a foreground notification with the chatlock icon whose tap
 * opens PwdUI. The sleeps give the service's background work time to run, so the outcome depends
 * on timing.
 */
package lock.messenger.messengerlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class AppLockerServiceTest {

	@Test
	public void lockedAppInFrontBringsUpPasswordScreenOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("password", Context.MODE_MULTI_PROCESS);
		// This turns on a toggle other than WhatsApp's, so the first check shows that WhatsApp in
		// front is not enough on its own.
		prefs.edit().putString(SettingActivity.MESSENGER_KEY, "on").commit();
		long now = System.currentTimeMillis();
		// The stats window runs from a second ago to a minute ahead, with last use now, so the
		// entry covers the moment the service looks.
		shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
				UsageStatsBuilder.newBuilder().setPackageName("com.whatsapp").setFirstTimeStamp(now - 1000)
						.setLastTimeStamp(now + 60000).setLastTimeUsed(now).build());

		ServiceController<AppLockerService> service =
				Robolectric.buildService(AppLockerService.class).create().startCommand(0, 1);
		Thread.sleep(1500);
		// WhatsApp is in front but its toggle is off.
		assertNull(shadowOf(app).getNextStartedActivity());

		prefs.edit().putString(SettingActivity.WHATSAPP_KEY, "on").commit();
		// A second start command with a new start id after enabling the toggle; the service object
		// is the same one created above.
		service.startCommand(0, 2);
		Thread.sleep(2500);
		assertEquals(PwdUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Only one launch in 2.5 seconds, even though WhatsApp stays in front the whole time.
		assertNull(shadowOf(app).getNextStartedActivity());

		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(R.drawable.chatlock, notification.getSmallIcon().getResId());
		assertEquals(PwdUI.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Tears the service down at the end of the test.
		service.destroy();
	}
}
