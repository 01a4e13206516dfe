/*
 * Checks Startup's wiring between the native-call bridge, the SMS purchase SDK and the polling
 * alarm. setUp launches Startup with orders set to answer unpaid and captures System.out, where
 * the SDK and the calls back to the game print lines; the tests assert on that text. call() sends
 * a native call and drains the main looper, since SDK answers and handler work are posted there.
 * alarms and pollingIntent read the scheduled polling alarm through its shadow.
 */
package com.torvomex.fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torvomex.ndk.InterfaceForNDK;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.TimeZone;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream systemOut;
	private ActivityController<Startup> app;

	@Before
	public void setUp() {
		systemOut = System.out;
		// Autoflush, so printed() sees every line as soon as it is written.
		System.setOut(new PrintStream(printed, true));
		// The paid answer is static in SMSPurchase, so each test starts from unpaid.
		SMSPurchase.setAnswerPaid(false);
		app = Robolectric.buildActivity(Startup.class).setup();
		idle();
	}

	@After
	public void tearDown() {
		System.setOut(systemOut);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String printed() {
		return printed.toString();
	}

	private void call(int key, int value, String msg) {
		// 0 is the bridge's accepted result; -1 comes back when no handler is set, as
		// callBeforeInitIsDropped shows.
		assertEquals(0, InterfaceForNDK.callJavaFunction(key, value, msg));
		idle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.get().getSystemService(Context.ALARM_SERVICE));
	}

	private Intent pollingIntent() {
		// peek leaves the alarm scheduled, so a test may read it more than once.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertNotNull("no polling alarm", alarm);
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void launchJoinsTheNativeBridgeAndTheSmsSdk() {
		assertTrue(printed().contains("SMSPurchase setAppInfo YOUR_APP_ID YOUR_APP_KEY"));
		call(CallProcessor.MOREGAME, 0, "");
		assertEquals(CallProcessor.MOREGAME, CallProcessor.m_id);
	}

	@Test
	public void callBeforeInitIsDropped() throws Exception {
		Field handler = InterfaceForNDK.class.getDeclaredField("callHandler");
		handler.setAccessible(true);
		// Clears the bridge's static handler, as if a call arrived before any activity had set it
		// up.
		handler.set(null, null);
		assertEquals(-1, InterfaceForNDK.callJavaFunction(CallProcessor.INITGAME, 0, ""));
		Robolectric.buildActivity(Startup.class).setup();
		idle();
		// The dropped INITGAME call is not replayed once a new activity sets the handler up.
		assertFalse(printed().contains("callCppFunction 15"));
	}

	@Test
	public void unpaidBuyPrintsTheReasonAndTellsTheGameNothing() {
		call(CallProcessor.J_FUNCTION_BUY_DAO, 0, "");
		assertTrue(printed().contains("SMSPurchase smsOrder YOUR_APP_ID08"));
		assertTrue(printed().contains(SMSPurchase.getReason(SMSPurchase.ORDER_UNPAID)));
		assertFalse(printed().contains("callCppFunction 4"));
	}

	@Test
	public void paidBuyTellsTheGame() {
		SMSPurchase.setAnswerPaid(true);
		call(CallProcessor.J_FUNCTION_BUY_EFFECT, 0, "");
		assertTrue(printed().contains("SMSPurchase smsOrder YOUR_APP_ID07"));
		// An empty msg still prints the space before the newline.
		assertTrue(printed().contains("callCppFunction 3 0 \n"));
	}

	@Test
	public void secondBuyWhileTheFirstIsPendingIsNotOrdered() {
		InterfaceForNDK.callJavaFunction(CallProcessor.J_FUNCTION_POWER, 0, "");
		// Both calls come before any idle, so the first order's answer has not run when the second
		// arrives, and only one smsOrder may be printed.
		InterfaceForNDK.callJavaFunction(CallProcessor.J_FUNCTION_POWER, 0, "");
		idle();
		String out = printed();
		assertEquals(out.indexOf("smsOrder YOUR_APP_ID09"), out.lastIndexOf("smsOrder"));
		call(CallProcessor.J_FUNCTION_POWER, 0, "");
		// Once the answer has run, a new call orders again; its line is found past the earlier
		// output.
		assertTrue(printed().lastIndexOf("smsOrder YOUR_APP_ID09") > out.length());
	}

	@Test
	public void buyHandlerOrdersTheCurrentPayCode() {
		CallProcessor.payAlias = "05";
		app.get().buyHandler(0);
		idle();
		assertTrue(printed().contains("SMSPurchase smsOrder YOUR_APP_ID05"));
	}

	@Test
	public void initValueDaysReachThePollingAlarm() {
		// The value fills day1, and the msg, parsed as a number, fills day2.
		call(CallProcessor.INITVAULE, 40, "41");
		assertEquals(40, CallProcessor.day1);
		assertEquals(41, CallProcessor.day2);
		app.pause().stop();
		Intent intent = pollingIntent();
		assertEquals(40, intent.getIntExtra("day1", 0));
		assertEquals(41, intent.getIntExtra("day2", 0));
	}

	@Test
	public void initGameTellsTheGameProviderAndVersion() {
		call(CallProcessor.INITGAME, 0, "");
		assertTrue(printed().contains("callCppFunction 15 1 1.5.3\n"));
	}

	@Test
	public void reminderCarriesTheRestTimeToMyService() {
		// 600 is the rest time in seconds; it reaches MyService as the alarm intent's flags and
		// gives a deadline 600 000 ms after the start.
		call(CallProcessor.MYNOTI, 600, "");
		assertTrue(printed().contains("callCppFunction 14 0 \n"));
		Intent intent = pollingIntent();
		assertEquals(600, intent.getFlags());

		TimeZone zone = TimeZone.getDefault();
		try {
			// Local 10:30 as in MyServiceTest; the finally block restores the zone because
			// setLocalTime changes it JVM-wide.
			MyServiceTest.setLocalTime(0, 10);
			long start = System.currentTimeMillis();
			Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
			assertEquals(start + 600_000, MyService.TimeValue, 5_000);
			assertFalse(printed().contains("show power"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void reminderWithoutRestTimeWaitsTwoHours() {
		call(CallProcessor.MYNOTI, 0, "");
		// A rest time of 0 falls back to 120 minutes, which is 7200 s.
		assertEquals(120 * 60, pollingIntent().getFlags());
	}

	@Test
	public void pollingAlarmRunsOnlyInTheBackgroundAndTheWakeLockOnlyWhileResumed() {
		// Resumed in setUp: the wake lock is held and no polling alarm exists.
		assertTrue(app.get().wakeLock.isHeld());
		assertNull(alarms().peekNextScheduledAlarm());
		app.pause();
		assertFalse(app.get().wakeLock.isHeld());
		app.stop();
		// Stop schedules an alarm repeating every 60 000 ms that carries the default 9000 s delay.
		assertEquals(60_000, alarms().peekNextScheduledAlarm().interval);
		assertEquals(9000, pollingIntent().getFlags());
		// Coming back to the foreground takes the lock again and removes the alarm.
		app.restart().resume();
		assertTrue(app.get().wakeLock.isHeld());
		assertNull(alarms().peekNextScheduledAlarm());
	}
}
