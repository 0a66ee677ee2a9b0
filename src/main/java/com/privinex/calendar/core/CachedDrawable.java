/*
 * Supplies a DrawableLayer with either a resource image or a given Drawable, held through a
 * SoftReference so a resource image can be reclaimed and loaded again. A resId of 0 draws nothing,
 * -1 means the given Drawable, and any other value is a resource id. setResId and setDrawable
 * clear the cache and call markDirty.
 */
package com.privinex.calendar.core;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.privinex.calendar.Settings2;

import java.lang.ref.SoftReference;

public class CachedDrawable extends DrawableLayer {
	public int resId;
	private Drawable drawable = null;
	private SoftReference<Drawable> cachedDrawable;
	private boolean tinted = false;
	private int colorFilter = Color.TRANSPARENT;

	public CachedDrawable(PartHost host, int resId) {
		super(host);
		this.resId = resId;
	}

	public CachedDrawable(PartHost host, Drawable drawable) {
		super(host);
		this.drawable = drawable;
		this.resId = -1;
	}

	public CachedDrawable(PartHost host) {
		this(host, 0);
	}

	public void setResId(int resId) {
		// Ignored while the layer holds a given Drawable (resId -1), so it cannot switch back to a
		// resource.
		if (this.resId != resId && this.resId != -1) {
			cachedDrawable = null;
			this.resId = resId;
			cachedDrawable = null;
			markDirty();
		}
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		cachedDrawable = null;
		markDirty();
	}

	@Override
	protected Drawable getDrawable() {
		Drawable drawable = null;

		if (resId != 0) {
			Settings2 s2 = Settings2.load(host.getContext());
			if (resId != -1) {
				//リソースの画像
				if (cachedDrawable != null)
					drawable = cachedDrawable.get();
				if (drawable == null) {
					drawable = host.getDrawable2(resId);
				}
				//カラーフィルタが設定されていれば、カラーフィルタを適用
				if (colorFilter != Color.TRANSPARENT) {
					drawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
				}
				else if (tinted) {
					s2.applyHeaderDrawableColor(drawable);
				}

				cachedDrawable = new SoftReference<Drawable>(drawable);
			}
			else {
				//組み込みの画像
				if (cachedDrawable != null)
					drawable = cachedDrawable.get();
				if (drawable == null) {
					if (tinted) {
						s2.applyHeaderDrawableColor(this.drawable);
					}
					cachedDrawable = new SoftReference<Drawable>(this.drawable);
					drawable = this.drawable;
				}
			}
		}

		return drawable;
	}

	public void setTinted(boolean tinted) {
		this.tinted = tinted;
	}

	/**
	 * Color.TRANSPARENT turns the filter off; the change shows at the next getDrawable.
	 */
	public void setColorFilter(int color) {
		colorFilter = color;
	}

}
