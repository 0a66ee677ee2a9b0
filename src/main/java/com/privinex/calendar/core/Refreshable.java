package com.privinex.calendar.core;

/**
 * 画面更新可能なオブジェクトの基底インターフェイスです。
 */
public interface Refreshable {

	/**
	 * オブジェクトの表示状態を更新します。
	 */
	public void refresh();
}
