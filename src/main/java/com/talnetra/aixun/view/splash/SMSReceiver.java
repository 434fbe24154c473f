/*
 * Listens for incoming SMS broadcasts and rebuilds each message from its PDUs. The body of any
 * message from one fixed sender address goes to the static handler as the Message obj string. Code
 * that replaces handler receives those bodies, and a null handler drops them.
 */
package com.talnetra.aixun.view.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.util.Log;

import com.talnetra.aixun.utils.LDebug;

/**
 * 短信接收器
 */
public class SMSReceiver extends BroadcastReceiver {
	String tag = "SMSReceiver";
	public static Handler handler = new Handler();

	@Override
	public void onReceive(Context context, Intent intent) { // 接收短信时
		Log.i(tag, "onReceive");
		Bundle bundle = intent.getExtras(); // bundle里存放着收到的短信的信息
		// "pdus" holds one raw byte array per message part; with no such extra the loop is
		// skipped.
		Object messages[] = (Object[]) bundle.get("pdus");
		if (messages != null) {
			SmsMessage sms[] = new SmsMessage[messages.length];
			for (int n = 0; n < sms.length; n++) {
				sms[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
				if ("106902299010".equals(sms[n].getOriginatingAddress())) { 
					Message msg = new Message();
					msg.obj = sms[n].getMessageBody().toString();
					LDebug.d("", "收到短信");
					if (handler != null)
						handler.sendMessage(msg);
				}
			}// end for.
		}
	}
}
