/*
 * Reports the device as unsupported only when Build.DEVICE matches one of two listed codes; a name
 * failing StringUtil.isNotEmpty counts as supported.
 */
package com.privinex.calendar;

import android.os.Build;

import com.privinex.calendar.util.StringUtil;

public class DeviceQuirks {

	public static final boolean isDeviceSupported() {
		boolean isSupported = true;
		if (StringUtil.isNotEmpty(Build.DEVICE)) {
			if (Build.DEVICE.equals("SC-02C")) {
				isSupported = false;
			} else if (Build.DEVICE.equals("GT-I9100")) {
				isSupported = false;
			}
		}
		return isSupported;
	}
}
