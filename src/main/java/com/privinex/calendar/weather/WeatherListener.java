package com.privinex.calendar.weather;

/**
 * 天気情報のリスナーメソッド
 */
public interface WeatherListener
{
    /**
     * 天気情報取得成功時
     */
    public void onSuccess();

    /**
     * 天気情報取得失敗時
     */
    public void onFailure();
}
