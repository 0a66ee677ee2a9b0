/*
 * Holds one banner entry parsed by PromoManager: an image URL, a target package name and an action
 * code, which nextBanner and isBannerAvailable use to decide whether the banner is shown.
 */
package com.privinex.calendar;

public class BannerItem {
	
    final PromoManager manager;
    
    private String url = null;
	private int action = 0;
	String packageName = null;
  	
	BannerItem(PromoManager m, String url, String packageName, int action){
		manager = m;
		this.url = url;
		this.packageName = packageName;
		this.action = action;
	}

	public String getUrl(){
		return url;
	}
	
	public String getPackageName(){
		return packageName;
	}
	 
	public int getAction(){
		return action;
	}
}
