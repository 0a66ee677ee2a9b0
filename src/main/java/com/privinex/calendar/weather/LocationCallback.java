/*
 * Outcome of one LocationFinder request: provider disabled, an error, or a fix.
 */
package com.privinex.calendar.weather;

import android.location.Location;

public interface LocationCallback {

	public void onUnavailable();

	public void onError();

	public void onLocated(Location location);
}
