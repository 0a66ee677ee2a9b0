/*
 * Task posted after the title form is attached; makes the new host redraw and then refresh.
 */
package com.privinex.calendar.core;

class TitleFormRefresher implements Runnable {
	
	final TitleFormView owner;
	
	final PartHost host;
	
	TitleFormRefresher(TitleFormView owner, PartHost host) {
		this.owner = owner;
		this.host = host;
	}

	@Override
	public void run() {
		host.requestRedraw();
		host.refresh();
	}

}
