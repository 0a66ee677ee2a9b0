/*
 * A TextView that draws its text in a font bundled with the app's assets.
 */
package com.privinex.calendar.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class PetacalTextView extends TextView {

	public PetacalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyMiuraTypeface();
	}

	public PetacalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyMiuraTypeface();
	}

	public PetacalTextView(Context context) {
		super(context);
		applyMiuraTypeface();
	}

	/**
	 * Every constructor calls this, so each instance loads the typeface from assets again. The
	 * font file must exist at that asset path, or creating the view fails.
	 */
	private void applyMiuraTypeface() {
		Typeface miuraTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/MiuraLiner.TTF");
		setTypeface(miuraTypeface);
	}
}
