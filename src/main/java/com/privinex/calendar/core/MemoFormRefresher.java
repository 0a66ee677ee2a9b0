/*
 * Task posted after the memo form is attached; makes the new host redraw and then refresh.
 */
package com.privinex.calendar.core;

class MemoFormRefresher implements Runnable {
	
	final MemoFormView owner;
	
	final PartHost host;
	
	MemoFormRefresher(MemoFormView owner, PartHost host) {
		this.owner = owner;
		this.host = host;
	}

	@Override
	public void run() {
		host.requestRedraw();
		host.refresh();
	}

}
