/*
 * Stamp category that reads its stamps straight from Stamp's per-category queries and pages them
 * in groups of 15.
 */
package com.privinex.calendar.core;

import java.util.ArrayList;

import com.privinex.calendar.stamp.Stamp;

class StampCategoryPage extends StampCategory {

	final StampPalette host5;
	private final int category;

	public StampCategoryPage(StampPalette host, PartHost host2, int category, int width, int height) {
		super(host, host2, width, height);
		host5 = host;
		this.category = category;
	}
	
	@Override
	public ArrayList<Stamp> loadStamps(int page) {
		return null;
	}
	
	@Override
	public Iterable<Stamp> getPageStamps(int page) {
		return Stamp.getStampsIterable(host.getContext(), category, page, host.getResources());
	}
	
	public int getStampCount() {
		
		// Stamps below the category's default index are not counted.
		return Stamp.getCategoryCount(host.getContext(), category) - Stamp.getDefaultIndex(category);
	}
	
	@Override
	public int getPageCount() {
		int count = getStampCount();
		// 31 stamps give ceil(31 / 15) = 3 pages; an empty category still reports one page.
		return (count == 0) ? 1 : (int)Math.ceil(count / 15.0f);
	}
	
	@Override
	public String getKey() {
		// Category 0–4 map to fixed keys; any other number gives an empty key.
		switch (category) {
		case 0:
			return "ICON";
		case 1:
			return "EVENT";
		case 2:
			return "WORK";
		case 3:
			return "STRING";
		case 4:
			return "DECO";
		default:
			return "";
		}
	}
	
	@Override
	public int getTotalCount() {
		return 0;
	}
}
