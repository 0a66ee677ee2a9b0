/*
 * Selects which of two cached variants, reduced or enlarged, a cache call addresses.
 */
package com.privinex.calendar.images;

public enum ImageSize{
	IMG_SIZE_THUMBNAIL,	// 縮小画像用
	IMG_SIZE_LARGE // 拡大画像用
}
