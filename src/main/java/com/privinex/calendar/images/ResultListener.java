/*
 * Receives the confirmation answer. On true it finishes the settings screen and starts the main
 * activity with activate type 1, both in the intent and on MainActivity. On false it does nothing.
 */
package com.privinex.calendar.images;

import android.content.Intent;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.core.IntentFactory;

class ResultListener
implements BooleanCallback
{

	final ClickListener outer;

	ResultListener(ClickListener outer)
	{
		this.outer = outer;
	}

	public void onResult(boolean confirmed)
	{
		if (confirmed)
		{
			this.outer.owner.activity.finish();
			Intent intent = IntentFactory.mainIntentWithActivateType(this.outer.owner.activity, 1);
			MainActivity.setActivateType(1);
			this.outer.owner.activity.startActivity(intent);
		}
	}
}
