/*
 * Selects how cropRotate and decodeScaled shape a bitmap: centred square or display-fitted.
 */
package com.privinex.calendar.images;

public enum ThumbnailShape {
    /**
     * 四角型サムネイルを表す列挙型
     */
    THUMB_SHAPE_SQUARE,
    /**
     * 元画像比率のサムネイルを表す列挙型
     */
    THUMB_SHAPE_ORIGINAL_RATIO
}
