/*
 * On a Wi-Fi network state change, starts SyncServices when the network is connected, the service
 * is not already running, and a UserId is saved in shared preferences. Whether the service is
 * running is found by scanning the running services for its class name.
 */
package com.fenrivio.quranalmajeed;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.fenrivio.services.SyncServices;
import com.fenrivio.utils.Utils;

public class WifiHandlerBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
		{
			NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			boolean isRun = isMyServiceRunning(context);
			// No sync starts until sign-up or sign-in has stored a UserId.
			if (netInfo.isConnected() && !isRun && Utils.APPLICATION_SHARED_PREFERENCE.getString("UserId", null) != null)
			{
				Intent i = new Intent(context, SyncServices.class);
				context.startService(i);
			}
		}
	}

	private boolean isMyServiceRunning(Context ctx)
	{
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for all running services; the match needs the exact fully
		// qualified class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if ("com.fenrivio.services.SyncServices".equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

}
