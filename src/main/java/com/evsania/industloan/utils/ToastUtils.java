/*
 * Shows messages through one shared, centred short toast and reuses it by changing its text, so a
 * new message replaces the one on screen. Each message shown is also reported to the statistics
 * SDK as a tip event.
 */
package com.evsania.industloan.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.evsania.statissdk.tracking.StatisApi;
import com.evsania.statissdk.util.JsonUtils;

import java.util.HashMap;

public class ToastUtils {
	private static Toast toast;

	public static void showToast(Context context, String msg) {
		if (msg == null) {
			return;
		}
		if (toast == null) {
			// The application context is used because the toast is kept in a static field that
			// outlives any single screen.
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(msg);
		}
		toast.show();
		reportToastEvent(msg);
	}

	public static void reportToastEvent(String msg) {
		HashMap<String, String> map = new HashMap<>();
		String[] keys = new String[]{"tip"};
		String[] values = new String[]{msg};
		// The event parameters are a JSON object with one key, "tip", holding the message.
		map.put("currEventParams", JsonUtils.toJsonObject(keys, values));
		StatisApi.tips(map);
	}

	public static void clearToast() {
		// Dropping the reference makes the next showToast build a new toast with whatever context
		// it is given.
		toast = null;
	}
}
