/*
 * Callbacks through which WeatherAbTestManager.load reports its result.
 */
package com.privinex.calendar;

public interface WeatherAbTestListener {
    void onHttpError(int resposeCode);
    void onEmpty();

    void onLoaded(CaseRateConfig caseRate);

    void onFailure();
}
