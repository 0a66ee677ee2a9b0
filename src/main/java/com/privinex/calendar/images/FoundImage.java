/*
 * Pairs an image file path with its taken time in milliseconds.
 */
package com.privinex.calendar.images;

public class FoundImage {
	private String path;
	private Long dateTaken;
	
	public FoundImage(String path, Long dateTaken) {
		this.path = path;
		this.dateTaken = dateTaken;
	}
	
	public String getPath(){
		return path;
	}

	public Long getDateTaken(){
		return dateTaken;
	}
}
