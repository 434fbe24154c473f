/*
 * Starts MessageListenerService for any broadcast it receives, passing userId -1 as an int extra
 * rather than a real user id.
 */
package com.talnetra.aixun.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, MessageListenerService.class);
        serviceIntent.putExtra("userId", -1);
        context.startService(serviceIntent);
	}

}
