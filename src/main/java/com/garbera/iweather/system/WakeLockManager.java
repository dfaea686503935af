/*
 * Process-wide holder of one partial wake lock that keeps the CPU running. init must supply a
 * context before acquireWakeLock, which creates and acquires a lock only when the field is empty.
 * releaseWakeLock releases a held lock and clears the field, so the next acquire builds a fresh
 * one.
 */
package com.garbera.iweather.system;

import android.content.Context;
import android.os.PowerManager;

import com.garbera.iweather.log.Logger;

public class WakeLockManager {
	
	private static WakeLockManager instance = new WakeLockManager();
	private Context context;
	private PowerManager.WakeLock wakeLock;
	
	public static WakeLockManager getInstance() {
		return instance;
	}

	public void acquireWakeLock() {
		// Calls made while a lock exists do nothing, so one release ends them all.
		if (wakeLock == null) {
			// lazy loading: first call, create wakeLock via PowerManager.
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// 保持CPU运行
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
			if (wakeLock != null) {
                Logger.i(2, "call acquireWakeLock");
				wakeLock.acquire();
			}
		}
	}

    public void init(Context context){
        this.context = context.getApplicationContext();
    }

	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
            Logger.i(2, "call releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
	}
}
