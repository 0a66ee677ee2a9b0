/*
 * Receives the outcome of an image search: either a failure notice or a list of stamps.
 */
package com.privinex.calendar.stamp;

import java.util.List;

public interface ImageSearchCallback {

	/**
	 * 画像検索が失敗したときに呼び出されます.
	 */
	public void onFailure();

	/**
	 * 画像検索が終了したときに呼び出されます.
	 * @param stamps スタンプ一覧。失敗時はnull
	 */
	public void onResults(List<Stamp> stamps);
}
