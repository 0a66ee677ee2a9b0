/*
 * Holds one calendar row read by GoogleCalendarAccess and classifies it for getCalendarIds by its
 * sync state, whether its account owns it, and whether it is a contacts-group calendar.
 */
package com.privinex.calendar.googlecal;

class GoogleCalendarInfo {
	final GoogleCalendarAccess owner;
	final long id;
	final String name;
	final String displayName;
	final String ownerAccount;
	final int accessLevel;
	final boolean syncEvents;
	
	public GoogleCalendarInfo(GoogleCalendarAccess accessor, long id, String acname, String dname, String owner, int accessLevel, boolean sync) {
		this.owner = accessor;
		this.id = id;
		this.name = acname;
		this.displayName = dname;
		this.ownerAccount = owner;
		this.accessLevel = accessLevel;
		this.syncEvents = sync;
	}
	
	public boolean isSyncEnabled() {
		return this.syncEvents;
	}
	
	// カレンダーがアドレスアカウントに紐づくものかどうか判定
	public boolean isOwnedByAccount() {
		// True only when both values are non-null and equal, compared case-sensitively.
		boolean reslt = false;
		if(this.ownerAccount != null && this.displayName != null) {
			if(this.ownerAccount.equals(this.displayName)) {
				reslt = true;
			}
		}
		return reslt;
	}
	
	// カレンダーが連絡先グループに紐づくものかどうか判定
	public boolean isContactsGroup() {
		// A substring test on ownerAccount; a null owner never matches.
		boolean reslt = false;
		if(this.ownerAccount != null) {
			// 該当ワードが含まれる場合
			if(this.ownerAccount.contains("contacts@group.v.calendar.google.com")) {
				reslt = true;
			}
		}
		return reslt;
	}

}
