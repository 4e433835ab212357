package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Amazon Device Messaging (a push service, not rebuilt here): a delivered intent starts
 * the app's handler service with it.
 */
public class ADMMessageReceiver extends BroadcastReceiver {
	private final Class<? extends ADMMessageHandlerBase> m_Handler;

	public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handler) {
		m_Handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, m_Handler));
	}
}
