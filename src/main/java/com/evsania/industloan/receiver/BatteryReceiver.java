/*
 * Reads the battery level, voltage, temperature and charge status from battery-change broadcasts.
 * It maps the status to a code string, logs the values, and records them in a new BatteryInfo
 * stamped with the current time.
 */
package com.evsania.industloan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.evsania.industloan.dao.BatteryInfo;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.Logger;

public class BatteryReceiver extends BroadcastReceiver {

	private String tag = getClass().getSimpleName();

	private Context context;

	private BatteryInfo batteryInfo = new BatteryInfo();

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		String action = intent.getAction();
		// Other actions are ignored, and any missing extra defaults to 0.
		if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			// 判断它是否是为电池变化的Broadcast Action
			// 获取当前电量
			int level = intent.getIntExtra("level", 0);
			int voltage = intent.getIntExtra("voltage", 0);

			// 温度值需除以10
			double temperature = intent.getIntExtra("temperature", 0) / 10.0d;
			// A status not matched below keeps code "0", the same code as not charging.
			String batterystatus = "0";
			int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
			switch (status) {
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					batterystatus = "4";
					break;
				case BatteryManager.BATTERY_STATUS_CHARGING:
					// "充电状态";
					batterystatus = "1";
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					// "放电";
					batterystatus = "2";
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					batterystatus = "0";
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					// "充满电";
					batterystatus = "3";
					break;
			}

			Logger.verbose(tag, "Level:    " + level + "%" + "\nVoltage:    " + voltage + "mV" + "\nTemperature:    " + temperature + "℃"
				+ "\nStatus:    ---" + batterystatus);

			// A new object is built for each broadcast, so the previous reading is replaced rather
			// than updated.
			batteryInfo = new BatteryInfo();
			// The timestamp is when the broadcast is handled, formatted to the second.
			batteryInfo.powertime = DateUtil.formatNow("yyyy-MM-dd HH:mm:ss");
			batteryInfo.level = level;
			batteryInfo.voltage = voltage;
			batteryInfo.temperature = temperature;
			batteryInfo.batterystatus = batterystatus;
			Log.e(tag, batteryInfo.toString());
		}
	}

}
