/*
 * Keeps a foreground service running that, about once a second, finds the package on top of the
 * screen and opens the password screen PwdUI when that package's toggle is "on" in the "password"
 * preferences. onCreate starts LockerThread on a single background executor. onStartCommand posts
 * the ongoing notification and asks to be restarted if killed. onDestroy sets the volatile destroy
 * flag that ends the loop. The loop reads the toggles SettingActivity writes and keeps a count of
 * 1 (armed) or 2 (already prompted), so the prompt appears once per visit to a locked app.
 */
package lock.messenger.messengerlock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppLockerService extends Service {
	 
	private ExecutorService executorService;
	private ActivityManager activityManager = null;
	private Process cleanProcess;
	private Process monitorProcess;
	private int mStartId;
	SharedPreferences prefs;
	/**
	 * Written on the main thread in onDestroy and read by the loop thread on each pass; volatile
	 * makes that write visible to the loop, so it stops at its next check.
	 */
	volatile boolean destroy = false;
	 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
 
	@Override
	public void onCreate() {
		super.onCreate();
		// The loop runs on this one background thread, so its one- and ten-second sleeps never
		// block the main thread. It starts once per service, not on every start command.
		executorService = Executors.newSingleThreadExecutor();
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		LockerThread thread = new LockerThread();

		executorService.submit(thread);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 
		//Start foreground with an ongoing notification
		Intent bIntent = new Intent(this, PwdUI.class);
		bIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, bIntent, PendingIntent.FLAG_IMMUTABLE);
		

		Notification.Builder builder = new Notification.Builder(this);

		builder.setAutoCancel(false);

		builder.setContentIntent(pIntent);

		builder.setTicker("this is ticker text");

		builder.setContentTitle("Messenger lock");

		builder.setContentText("Messenger is lock now");

		builder.setSmallIcon(R.drawable.chatlock);

		builder.setOngoing(true);

		builder.setNumber(100);

		builder.build();

		mStartId = startId;

		// Notification id 1 makes this a foreground service, which the system is less likely to
		// kill than a background one.
		startForeground(1, builder.getNotification());
		
		 prefs = getSharedPreferences("password", MODE_PRIVATE);
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then starts a fresh loop.
		return START_STICKY;
	}
 
	@Override
	public boolean stopService(Intent name) {
		// stopSelf(int) stops the service only if mStartId is still the most recent start id, so a
		// later start command keeps it running.
		stopSelf(mStartId);
		return super.stopService(name);
	}

	@Override
	public void onDestroy() {
		// The flag is set before the executor shuts down because shutdown() does not interrupt the
		// running task; the loop sees the flag only after its current sleep, so it may run one
		// more pass.
		destroy = true;
		super.onDestroy();
	    if (executorService != null) {
	    	executorService.shutdown();
	    }
	    if (monitorProcess != null) {
	    	monitorProcess.destroy();
	    }
	    if (cleanProcess != null) {
	    	cleanProcess.destroy();
	    }
	    stopSelf(mStartId);
	}
 

	/**
	 * Returns the package with the latest last-used time among usage stats for the last 1000 *
	 * 1000 ms (1,000,000 ms, about 16 minutes 40 seconds), or "" when the query returns null or
	 * nothing.
	 */
	String getTopPackage() {
		String currentApp = "";
		UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
		long time = System.currentTimeMillis();
		List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,  time - 1000 * 1000, time);
		if (appList != null && appList.size() > 0) {
				// Keyed by last-used time, so lastKey() is the most recent entry; when two entries
				// share a time, the one put later replaces the earlier one.
				SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
				
				for (UsageStats usageStats : appList) {
					mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
				}
				if (mySortedMap != null && !mySortedMap.isEmpty()) {
					currentApp = mySortedMap.get(
							mySortedMap.lastKey()).getPackageName();

				}
		}
		return currentApp;

	}

	/**
	 * Argument list for logcat -c, which clears the log buffer before monitoring starts.
	 */
	private List<String> getCleanCMD() {
		List<String> commandList = new ArrayList<String>();
		commandList.add("logcat");
		commandList.add("-c");
		return commandList;
	}

	/**
	 * logcat arguments that keep ActivityManager lines at Info level or above and silence every
	 * other tag.
	 */
	private List<String> getMonitorCMD() {
		List<String> commandList = new ArrayList<String>();
		commandList.add("logcat");
		commandList.add("ActivityManager:I");
		commandList.add("*:S");
		return commandList;
	}
	
	/**
	 * Clears the log, then reads the filtered log line by line until the stream ends. For each
	 * line it checks the top task and opens PwdUI when this app is not on top and the line
	 * contains a fixed package string. Any exception ends the run and is logged.
	 */
	class AppMonitor implements Runnable {
		@Override
		public void run() {
			List<String> monitorCommandList = getMonitorCMD();
			List<String> cleanCommandList = getCleanCMD();
			try {
				String[] cleanCommand = cleanCommandList.toArray(new String[cleanCommandList.size()]);
                cleanProcess = Runtime.getRuntime().exec(cleanCommand);
                // Waits for the clear to finish so that old lines are not read again by the
                // monitor started next.
                cleanProcess.waitFor();
				
				String[] monitorCommand = monitorCommandList.toArray(new String[monitorCommandList.size()]);
                monitorProcess = Runtime.getRuntime().exec(monitorCommand);
                			    
			    InputStream inputStream = monitorProcess.getInputStream();
			    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			    
			    String line;
			    
			    while ((line = bufferedReader.readLine()) != null) {
					Log.v("LOCKDEBUG",line);
					String myPackageName = getPackageName();

					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
					String runningActivity = taskInfo.get(0).topActivity.getPackageName();
					
			    	Log.v("LOCKDEBUG",line);
					Log.v("LOCKDEBUG",runningActivity);
			    	if (!myPackageName.equals(runningActivity)) {
						Log.v("LOCKDEBUG",line);
			    		if (line.contains("com.dolphin.browser")) {
			    			Intent authIntent = new Intent(AppLockerService.this, PwdUI.class);

			    			authIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			    			AppLockerService.this.startActivity(authIntent);
			    		}
			    	}	
			    }
			} catch (Exception e) {
				Log.e("app", "error", e);
			}
		}
	}
	
	/**
	 * The polling loop run on the executor. count is 1 while the lock is armed and 2 after the
	 * password screen has been shown. Each pass either prompts and disarms, or re-arms when the
	 * top package is none of the locked ones.
	 */
	class LockerThread implements Runnable {
		Intent pwdIntent = null;
		boolean started = false;
 
		
		public LockerThread() {
			// Built once and reused for every prompt; FLAG_ACTIVITY_NEW_TASK is needed to start an
			// activity from a service context.
			pwdIntent = new Intent(AppLockerService.this, PwdUI.class);
            pwdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
 
		@Override
		public void run() {
			int count=1;
 
			while (!destroy) {
				String packname = "";
				// Above KITKAT_WATCH (API 21 and up) the top package comes from usage stats; older
				// versions read the top running task directly.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
					 packname =  getTopPackage();
					Log.v("LOCKDEBUG", "dddd" + packname);
				}
				else {
					 packname = activityManager
							.getRunningTasks(1).get(0).topActivity
							.getPackageName();
				}
				// Prefs and toggles are read again on every pass, so changes from SettingActivity
				// apply within a second. MODE_MULTI_PROCESS is the mode SettingActivity uses.
				prefs = getSharedPreferences("password", MODE_MULTI_PROCESS);

				Log.i("lock", "lockerThread run.");
				Log.v("LOCKDEBUG",packname);
				String messengertoggle = prefs.getString("messengertoggle", "off");
				String facebooktoggle = prefs.getString("facebooktoggle", "off");
				String whatsapptoggle = prefs.getString("whatsapptoggle", "off");
				String gmailtoggle = prefs.getString("gmailtoggle", "off");
				String hangouttoggle = prefs.getString("hangouttoggle", "off");
				// Example: toggle on, top package matches, and count is 1, so PwdUI opens, count
				// becomes 2, and the thread sleeps 10 s. With count at 2, the later checks in this
				// pass and in later passes skip until the re-arm below sets it back to 1.
				if((messengertoggle.equals("on")) && ("com.facebook.orca".equals(packname)) && (count==1)){
 
					count=2;
 
					startActivity(pwdIntent);
                    // Wait 10 seconds before the next check after showing the password screen
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
				if((whatsapptoggle.equals("on")) && ("com.whatsapp".equals(packname)) && (count==1)){

					count=2;

					startActivity(pwdIntent);
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				if((gmailtoggle.equals("on")) && ("com.google.android.gm".equals(packname)) && (count==1)){

					count=2;

					startActivity(pwdIntent);
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				if((hangouttoggle.equals("on")) && ("com.google.android.talk".equals(packname)) && (count==1)){

					count=2;

					startActivity(pwdIntent);
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				if((facebooktoggle.equals("on")) && ("com.facebook.katana".equals(packname)) && (count==1)){
 
                    count=2;
 
                    startActivity(pwdIntent);
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
				// Re-arm the lock once the user has left all locked apps
				if(!packname.equals("com.facebook.katana") && (!packname.equals("com.whatsapp")) && (!packname.equals("com.google.android.gm")) && (!packname.equals("com.google.android.talk")) && !packname.equals("com.facebook.orca") && (!packname.equals("lock.messenger.messengerlock"))){

					// This app's own package is in the list so that the password screen on top
					// does not re-arm the lock; an empty packname does re-arm it.
					count=1;

				}
				started = true;
                try {
                    // The one-second pause between passes sets how quickly a newly opened locked
                    // app is noticed.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
		}
	}
 
}
