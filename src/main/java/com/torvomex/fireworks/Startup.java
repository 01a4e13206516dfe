/*
 * Hosts the game. It loads the native library, registers CallProcessor with the native bridge and
 * sets up the SMS purchase SDK in onCreate. Purchase requests are posted to myHandler, which maps
 * a carrier string to buySms. isSms lets only one order through until IAPListener reports back.
 * onStop starts a one-minute alarm that drives MyService, and onResume cancels it.
 */
package com.torvomex.fireworks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.solmeno.unitedSdk.IAPListener;
import com.torvomex.ndk.InterfaceForNDK;

import mm.sms.purchasesdk.SMSPurchase;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Startup extends Cocos2dxActivity
{
	
	static PendingIntent pendingIntent;
	public static boolean isSms;   //控制过度点击用的   防止返回要是不成功的话 让点击以后失去计费
	public static Startup instance;
    public static Context STATIC_REF = null;
    /**
     * This starts as true so that the stopPollingService call in onCreate actually runs.
     * startPollingService acts only after a stop has cleared it.
     */
    private static boolean isRunning = true;

    private static final String APPID = "YOUR_APP_ID";
	private static final String ChannelId = "jiafeng";
	private static final String APPKEY = "YOUR_APP_KEY";


	 private IAPListener mListener;
	 SMSPurchase purchase;
	 PowerManager powerManager = null;
	 PowerManager.WakeLock wakeLock = null;
	public Startup()
	{
		instance = this;
	}

	static {
		System.loadLibrary("fireworks");
	}

    public void buySms(int carrier)
    {
        // A request while isSms is false is dropped. Only carrier 0 places an order, but any
        // accepted request clears the flag until IAPListener sets it again.
        if (isSms) {
            if (carrier == 0) {
                try {
                    purchase.smsOrder(Startup.instance, APPID+CallProcessor.payAlias, mListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Startup.isSms = false;
        }

    }
    
	public static Context getContext() {
		return STATIC_REF;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
        STATIC_REF=this;
		// This clears any alarm left from an earlier stop and sets isRunning to false, so the next
		// onStop can schedule polling.
		stopPollingService(this, MyService.class, MyService.ACTION);
		InterfaceForNDK.init(new CallProcessor());
		isSms = true;
		purchase = SMSPurchase.getInstance();
		mListener = new IAPListener(instance);
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			purchase.smsInit(instance, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


    public void buyHandler(int i)
    {
        Message msg=new Message();
        Bundle bundle=new Bundle();
        String type = "SMS_CMCC";
        bundle.putString("str", type);
        bundle.putInt("type",i);
        msg.setData(bundle);
        instance.myHandler.sendMessage(msg);
    }

    public Handler myHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            String type=msg.getData().getString("str");
            if(type.equals("CMCC"))
            {
                buySms(0);
            }
            else if(type.equals("CTCC"))
            {
                buySms(1);
            }
            else if(type.equals("CUCC"))
            {
                buySms(2);
            }
            else if(type.equals("SMS_CMCC"))
            {
                // buyHandler(int) uses this branch; the int under "type" selects the carrier, and
                // only 0 leads to an order.
                buySms(msg.getData().getInt("type"));
            }
        }
    };
	
    @Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 9000 seconds, two and a half hours, pass before MyService's first power notice.
		startPollingService(this, 9000, MyService.class, MyService.ACTION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The full wake lock is held only while the activity is resumed, and onPause releases it,
		// so acquire and release stay paired.
		wakeLock.acquire();
		stopPollingService(this, MyService.class, MyService.ACTION);
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}
    
    public void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        if(!isRunning){
            isRunning = true;
		Intent i = new Intent(this, MyService.class);
		i.addFlags(seconds);// 利用 addFlag传值给Service
		i.putExtra("day1", CallProcessor.day1);
		i.putExtra("day2", CallProcessor.day2);
		AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Cancelling first removes any earlier alarm for the same service intent before the new
		// repeating one is set.
		manager.cancel(pendingIntent);
		long triggerAtTime = SystemClock.elapsedRealtime();

		// The first trigger is now and then every 60,000 ms; each trigger reaches
		// MyService.onStartCommand with this intent.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				triggerAtTime, 1000*60 , pendingIntent);// 启动手机最小单位为分钟;
		System.out.println("seconds:" + seconds);
        }
	}


    public void stopPollingService(Context context, Class<?> cls, String action) {
        if(isRunning){
            isRunning = false;
		Intent i = new Intent(this, MyService.class);
		AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		// PendingIntent matching ignores flags and extras, so this finds the alarm that
		// startPollingService set.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		manager.cancel(pendingIntent);
		// onCreate resets TimeValue and ISRUN when the service starts again, so the next start
		// reads a new delay.
		stopService(i);
        }
	}
}
