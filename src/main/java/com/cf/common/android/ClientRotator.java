package com.cf.common.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class ClientRotator {

	private PreferenceStore prefs = null;
	private ClientConfig config = null;
	
	public ClientRotator(Context context, ClientConfig config) {
		prefs = new PreferenceStore(context);
		this.config = config;
	}
	
	/**
	 * Returns the next client according to the stored rotation order,
	 * or null when no order is stored or no client is configured.
	 */
	public HashMap<String, String> nextClient() {
		HashMap<String, String> next = null;
		String order = prefs.getOrder();
		ArrayList<HashMap<String, String>> clients = config.getClients();
		
		if(order.equals("")) {
			return next;
		}
		
		if(clients == null || clients.isEmpty()) {
			return next;
		}
		
		// get index
		int index = 0;
		int nowNextIdx = prefs.getNextIndex();
		String[] orderSep = order.split(",");
		
		// index select
		if(nowNextIdx < 0 || nowNextIdx > orderSep.length - 1) {
			nowNextIdx = 0;
		}
		index = nowNextIdx;
		
		// order to index
		try {
			index = Integer.parseInt(orderSep[index].trim());
		} catch(NumberFormatException e) {
			index = 0;
		}
		// index check
		if(index < 0 || index > clients.size() - 1) {
			index = 0;
		}
		nowNextIdx++;
		
		// set preference
		prefs.setNextIndex(nowNextIdx);
		
		next = clients.get(index);
		
		return next;		
	}
	
	public int getClientCount() {
		int count = 0;
		ArrayList<HashMap<String, String>> clients = config.getClients();
		if(clients != null) {
			count = clients.size();
		}
		return count;		
	}
	
	public int getOrderCount() {
		int count = 0;
		String order = prefs.getOrder();
		
		if(order.equals("")) {
			return count;
		}
		
		String[] orderSep = order.split(",");
		count = orderSep.length;
		
		return count;		
	}
}
