/*
 * Selects createThumbnail's route to a bitmap; THUMB_NATIVE_DEC has no case there.
 */
package com.privinex.calendar.images;

/**
 * サムネイルの取得方法を表す列挙型
 */
public enum ThumbnailSource {
	THUMB_MEDIA_DEC,
	THUMB_SELF_DEC,
	THUMB_FS_IMG,
	THUMB_NATIVE_DEC,
	THUMB_MOVIE
}
