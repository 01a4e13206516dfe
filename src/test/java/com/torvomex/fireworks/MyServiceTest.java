/*
 * Drives MyService through Robolectric at chosen local times and checks which reminder, if any, it
 * posts. setLocalTime shifts the JVM default time zone rather than the clock, so the local hour
 * and date move while System.currentTimeMillis stays real. setUp saves the zone and clears
 * MyService.isFirstShowNoti, and tearDown puts the zone back. Each test starts the service with
 * polling intents and reads the posted notifications through the NotificationManager shadow.
 */
package com.torvomex.fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyService reads the JVM's local time: each test moves the default time zone to the hour it needs. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	private static final long HOUR = 3_600_000L;
	private static final long DAY = 24 * HOUR;
	/**
	 * Zone in force before the test, restored afterwards because setLocalTime changes it for the
	 * whole JVM.
	 */
	private TimeZone zone;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		// Static flag on MyService, so it is cleared here and no test sees a value left by another
		// test.
		MyService.isFirstShowNoti = false;
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Sets the default time zone so that local time is half past the hour, the given days ahead. */
	static void setLocalTime(int daysAhead, int hour) {
		// now % DAY is the milliseconds since UTC midnight, so UTC plus this offset lands on UTC's
		// date plus daysAhead, at hour:30. Example: at 15:00 UTC, setLocalTime(0, 12) gives 12.5 h
		// - 15 h = -2.5 h, which is local 12:30.
		long offset = daysAhead * DAY + hour * HOUR + HOUR / 2 - System.currentTimeMillis() % DAY;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
	}

	private static int today() {
		Date now = new Date();
		// Day number as 30 per month plus the day of the month, from local time: 5 March gives 30
		// * 3 + 5 = 95, since getMonth counts from 0.
		return 30 * (now.getMonth() + 1) + now.getDate();
	}

	private static Intent polling(int seconds, int day1, int day2) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyService.class);
		// The delay in seconds rides in the intent flags, as in the alarm intent that StartupTest
		// reads back.
		intent.addFlags(seconds);
		intent.putExtra("day1", day1);
		intent.putExtra("day2", day2);
		return intent;
	}

	private static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	private static String text() {
		// Exactly one notification is required, so a duplicate reminder also fails here.
		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals("Fireworks", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void noonDiscountOnTheSecondDay() {
		setLocalTime(0, 12);
		Robolectric.buildService(MyService.class, polling(9000, 0, today())).create().startCommand(0, 1);
		assertEquals("现在是难得的午间特惠时间哦!亲~", text());
	}

	@Test
	public void taskRewardAtEightPmTheNextDay() {
		setLocalTime(0, 20);
		// When the local date is the 1st, both calls move one day forward instead of back, so the
		// two start commands fall on consecutive days of one month.
		int day = new Date().getDate() == 1 ? 1 : 0;
		setLocalTime(day - 1, 10);
		MyService service = Robolectric.buildService(MyService.class).create().get();
		service.onStartCommand(polling(9000, 0, 0), 0, 1);
		assertTrue(notifications().isEmpty());
		setLocalTime(day, 20);
		service.onStartCommand(polling(9000, 0, 0), 0, 2);
		assertEquals("今天的任务奖励领取了么~赶紧来看看", text());
	}

	@Test
	public void starPowerOnceTheDelayHasPassed() throws Exception {
		setLocalTime(0, 10);
		MyService service = Robolectric.buildService(MyService.class).create().get();
		// One-second delay: too early on this first start, and due after the 1.1 s sleep.
		service.onStartCommand(polling(1, 0, 0), 0, 1);
		assertTrue(notifications().isEmpty());
		Thread.sleep(1100);
		service.onStartCommand(polling(1, 0, 0), 0, 2);
		assertEquals("星空之力回满了哟~赶紧来挑战新的关卡吧!", text());
		// After the reminder shows, the next deadline is about now plus bewTime; 5 s of tolerance
		// allows for run time.
		assertEquals(System.currentTimeMillis() + MyService.bewTime, MyService.TimeValue, 5_000);
	}

	@Test
	public void serviceStartedAgainAfterItWasStoppedStillReminds() throws Exception {
		setLocalTime(0, 10);
		// A first instance is destroyed with a 9000 s delay pending, and the later instance with a
		// 0 s delay must still remind.
		Robolectric.buildService(MyService.class, polling(9000, 0, 0)).create().startCommand(0, 1).destroy();
		MyService service = Robolectric.buildService(MyService.class).create().get();
		service.onStartCommand(polling(0, 0, 0), 0, 1);
		Thread.sleep(5);
		service.onStartCommand(polling(0, 0, 0), 0, 2);
		assertEquals("星空之力回满了哟~赶紧来挑战新的关卡吧!", text());
	}

	@Test
	public void nothingOutsideWakingHours() throws Exception {
		setLocalTime(0, 22);
		MyService service = Robolectric.buildService(MyService.class).create().get();
		// With delay 0 the reminder is due on the next start after the 5 ms sleep, yet at 22:30
		// and then at 07:30 nothing may be posted.
		service.onStartCommand(polling(0, 0, 0), 0, 1);
		Thread.sleep(5);
		service.onStartCommand(polling(0, 0, 0), 0, 2);
		setLocalTime(0, 7);
		service.onStartCommand(polling(0, 0, 0), 0, 3);
		assertTrue(notifications().isEmpty());
		setLocalTime(0, 21);
		// 21:30 still counts as waking time, so the due reminder is posted.
		service.onStartCommand(polling(0, 0, 0), 0, 4);
		assertEquals("星空之力回满了哟~赶紧来挑战新的关卡吧!", text());
	}
}
