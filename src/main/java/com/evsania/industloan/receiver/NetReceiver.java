/*
 * Reacts to connectivity broadcasts by posting a connected or disconnected message on the
 * MessageBus. When a Wi-Fi connection comes up and a user is logged in, it also starts
 * DeviceService with the device action and do_type 101.
 */
package com.evsania.industloan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.service.DeviceService;

public class NetReceiver extends BroadcastReceiver {

	private String tag = getClass().getName();

	@Override
	public void onReceive(final Context context, Intent i) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no active network, and that case falls into the disconnect
		// branch.
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				// Sent for every connected network type, before the Wi-Fi check.
				MessageBus.getInstance().sendEmpty(6666666);

				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					Logger.debug(tag, "--> wifi connect...");
					if (UserContext.isLoggedIn()) {
						Intent intent = new Intent(context, DeviceService.class);
						intent.setAction("com.evsania.industloan.action.device.SERVICE_TYPE");
						intent.putExtra("do_type", 101);
						context.startService(intent);
					}
				}
			}

			// Logged whenever isConnected is true, even if the state check above did not match.
			Logger.debug(tag, "--> network connect...");
		} else {
			MessageBus.getInstance().sendEmpty(7777777);
			Logger.debug(tag, "--> network disconnect...");
		}
	}
}
