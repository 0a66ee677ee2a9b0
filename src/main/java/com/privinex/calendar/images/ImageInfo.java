/*
 * Plain mutable holder pairing an image id with a list position.
 */
package com.privinex.calendar.images;

public class ImageInfo {
	 public long imageId;
	 public int position;
}
