/*
 * Builds the memo editing screen: a MemoSubmitter created with gravity 1, wrapped in a full-screen
 * layer for the host.
 */
package com.privinex.calendar.core;

class MemoFormFactory implements PartFactory {
	
	final MemoFormView owner;
	
	MemoFormFactory(MemoFormView owner) {
		this.owner = owner;
	}

	@Override
	public ViewPart createPart(PartHost host) {
		MemoSubmitter submitter = new MemoSubmitter(this, host, 1);
		FullScreenLayer layer = new FullScreenLayer(host, submitter);
		return layer;
	}

}
