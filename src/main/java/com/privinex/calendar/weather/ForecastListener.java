/*
 * Callback pair a caller implements to learn whether a fetch succeeded or failed.
 */
package com.privinex.calendar.weather;

public interface ForecastListener
{
    /**
     * 取得成功時
     */
    public void onSuccess();

    /**
     * 取得失敗時
     */
    public void onFailure();
}
