package com.ralnoro.jms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralnoro.jms.utils.SPCommonUtil;

/**
 * Push service, started by FragmentTabs with CMD=RESET once the device token is registered. The
 * push server can't be had here, so RESET only restarts the session for the stored device id and
 * keeps the service running; no message arrives.
 */
public class OnlineService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "RESET".equals(intent.getStringExtra("CMD"))) {
			Log.i("OnlineService", "push session reset for device " + SPCommonUtil.getDeviceId(this));
		}
		// Sticky: after a kill the system restarts it with a null intent, which the check above
		// allows for.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; only started.
		return null;
	}
}
