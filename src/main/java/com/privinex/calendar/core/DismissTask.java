/*
 * Cancel action of the repeat-schedule choice: closes the replace popup through its dismiss().
 */
package com.privinex.calendar.core;

class DismissTask implements Runnable {
	
	final ReplaceStampButton button;
	
	DismissTask(ReplaceStampButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		button.owner.dismiss();
	}

}
