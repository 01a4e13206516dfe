/*
 * Runs one whole session and prints what happens instead of asserting. Robolectric builds and
 * resumes Startup, and each native call goes through InterfaceForNDK.callJavaFunction. The main
 * looper is drained after each call so posted answers run, then the result codes and posted
 * notifications are printed for reading.
 */
package com.torvomex.fireworks;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torvomex.ndk.InterfaceForNDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The app's start in its host: launches Startup as Android would, posts the native game's calls
 * given in -Dcalls ("key,value,msg;key,value,msg..."), sends the app to the background, delivers
 * the polling alarm to MyService once and prints each notification posted.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() {
		ActivityController<Startup> app = Robolectric.buildActivity(Startup.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		String calls = System.getProperty("calls", "");
		for (String call : calls.split(";")) {
			if (call.trim().isEmpty()) {
				continue;
			}
			// Limit 3 keeps any commas inside msg; key and value are required, so a call without
			// them fails on parsing or indexing.
			String[] part = call.trim().split(",", 3);
			System.out.println("call " + call.trim() + " -> " + InterfaceForNDK.callJavaFunction(
					Integer.parseInt(part[0].trim()), Integer.parseInt(part[1].trim()),
					part.length > 2 ? part[2] : ""));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Stopping the activity is what schedules the polling alarm, as StartupTest shows.
		app.pause().stop();

		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		if (alarm != null) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Running the alarm's saved intent gives the service the delay and day extras that the
			// activity set.
			Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
		}
		NotificationManager notifications =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
