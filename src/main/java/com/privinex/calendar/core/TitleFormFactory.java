/*
 * Builds the title editing screen: a TitleSubmitter created with gravity 0, wrapped in a
 * full-screen layer for the host.
 */
package com.privinex.calendar.core;

class TitleFormFactory implements PartFactory {
	
	final TitleFormView owner;
	
	TitleFormFactory(TitleFormView owner) {
		this.owner = owner;
	}

	@Override
	public ViewPart createPart(PartHost host) {
		TitleSubmitter submitter = new TitleSubmitter(this, host, 0);
		FullScreenLayer layer = new FullScreenLayer(host, submitter);
		return layer;
	}

}
