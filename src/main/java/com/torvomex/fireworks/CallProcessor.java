/*
 * Dispatches calls that arrive from native code through InterfaceForNDK, with which Startup
 * registers an instance. Purchase ids pick a two-digit payAlias and post a message to Startup's
 * handler, which places the order. Other ids store the promotion days that MyService later
 * receives, schedule reminder polling, or pass initialisation data back to native code.
 */
package com.torvomex.fireworks;

import android.os.Bundle;
import android.os.Message;

import com.torvomex.ndk.CallListener;
import com.torvomex.ndk.InterfaceForNDK;

public class CallProcessor implements CallListener {
    public static final int ENABLEMUSIC = 13;
    public static final int INITGAME = 15;
    public static final int INITVAULE = 16;
    public static final int J_FUNCTION_5_YUAN = 17;
    public static final int J_FUNCTION_ACTIVATE = 2;
    public static final int J_FUNCTION_BIGFRUITGIFT = 1;
    public static final int J_FUNCTION_BUY_DAO = 4;
    public static final int J_FUNCTION_BUY_EFFECT = 3;
    public static final int J_FUNCTION_BUY_FRUIT_BOMB = 5;
    public static final int J_FUNCTION_BUY_FRUIT_DOUBLE = 6;
    public static final int J_FUNCTION_BUY_FRUIT_FLY = 8;
    public static final int J_FUNCTION_BUY_FRUIT_MORE = 7;
    public static final int J_FUNCTION_BUY_SLOW = 9;
    public static final int J_FUNCTION_FRUITGIFT = 11;
    public static final int J_FUNCTION_POWER = 10;
    public static final int MOREGAME = 12;
    public static final int MYNOTI = 14;
    public static final int C_FUNCTION_SUCCEED = 0;
    public static final int C_FUNCTION_FAILED = 1;
    public static String code;
    public static String code2;
    /**
     * These are promotion day numbers. Startup copies them into the service intent, and MyService
     * compares them against its own day number.
     */
    public static int day1 = 0;
    public static int day2 = 0;
    public static String gold;
    public static int m_id;
    public static String name;
    /**
     * The pay code of the next order is Startup's APPID with this appended. It keeps its last
     * value until another purchase case sets it.
     */
    public static String payAlias;
    public static int provider_code;
    public int restTime;
	@Override
	public void call(int id, int tag, String value2) {
        // The id is stored before the switch, so even ids that do nothing replace the id that
        // IAPListener reports a purchase success against.
        m_id = id;
        switch (id) {
        case MOREGAME:
            break;
        case INITVAULE:
            day1 = tag;
            // value2 must hold a decimal integer here, otherwise parseInt throws
            // NumberFormatException out of call.
            day2 = Integer.parseInt(value2);
            break;
        case MYNOTI:
            restTime = tag;
            m_exit();
            break;
        case INITGAME:
            initCppGame(1, "1.5.3");
            break;
        case J_FUNCTION_5_YUAN:
            payAlias = "11";
            buyHandler("CMCC");
            break;
        case 18:
            payAlias = "12";
            buyHandler("CMCC");
            break;

        case J_FUNCTION_BIGFRUITGIFT:
            payAlias = "10";
            buyHandler("CMCC");
            break;
        case J_FUNCTION_BUY_EFFECT:
            payAlias = "07";
            buyHandler("CMCC");
            break;
        case J_FUNCTION_ACTIVATE:
            payAlias = "06";
             buyHandler("CMCC");
            break;
        case J_FUNCTION_BUY_DAO:
            payAlias = "08";
            buyHandler("CMCC");
            break;
        case J_FUNCTION_BUY_FRUIT_BOMB:
            payAlias = "03";
            buyHandler("CMCC");
            break;
        case J_FUNCTION_BUY_FRUIT_DOUBLE:
            payAlias = "04";
            buyHandler("CMCC");
            break;
        case J_FUNCTION_BUY_FRUIT_MORE:
            payAlias = "05";
            buyHandler("CMCC");
            break;
        case J_FUNCTION_BUY_FRUIT_FLY:
            payAlias = "01";
            buyHandler("CMCC");
            break;
        case J_FUNCTION_BUY_SLOW:
            payAlias = "02";
            buyHandler("CMCC");
            break;
        case J_FUNCTION_POWER:
            payAlias = "09";
            buyHandler("CMCC");
            break;
        case J_FUNCTION_FRUITGIFT:
            payAlias = "11";
            buyHandler("CMCC");
            break;
        default:
            // ids below MOREGAME without their own pay code still start a purchase
            if (id < MOREGAME) {
                // payAlias is not set on this path, so the order reuses whichever alias the
                // previous purchase left.
                buyHandler("CMCC");
            }
            break;
        }
	}
	
	 private void buyHandler(String type)
     {
         // The message is handled on the thread that created Startup.myHandler, where the "CMCC"
         // string leads to buySms(0).
         Message msg=new Message();
         Bundle bundle=new Bundle();
         bundle.putString("str", type);
         msg.setData(bundle);
         Startup.instance.myHandler.sendMessage(msg);
     }
	 
	 public void m_exit()
	    {
	        // restTime is in seconds. A MYNOTI call with tag 0 falls back to 7200 seconds, so
	        // MyService's power notice becomes due two hours after it first starts.
	        if(restTime == 0)
	        {
	            restTime = 120 * 60;// 默认120分钟
	        }
			// This does nothing while Startup's isRunning flag is already set. Native code is told
			// MYNOTI succeeded either way.
			Startup.instance.startPollingService(Startup.instance,restTime,MyService.class, MyService.ACTION);
	        InterfaceForNDK.callCppFunction(MYNOTI, C_FUNCTION_SUCCEED, "");
	    }
	 
	 public void initCppGame(int proid, String versonCode)
	    {
		 InterfaceForNDK.callCppFunction(INITGAME, proid, versonCode);
	    }
}
