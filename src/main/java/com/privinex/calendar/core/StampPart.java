/*
 * Draws the Stamp it holds and picks the drawable by kind. Ordinal -1 uses the stamp's own
 * drawable. Custom stamps load one through the application context. All others use a thumbnail.
 * The scaled flag is passed to the last two.
 */
package com.privinex.calendar.core;

import android.graphics.drawable.Drawable;

import com.privinex.calendar.stamp.Stamp;

/**
 * A view part which graphically represents the given stamp.
 */
public class StampPart extends DrawableLayer {
    private Stamp stamp;
    private boolean scaled;
    private PartHost partHost;

    public StampPart(PartHost host, Stamp stamp, boolean scaled) {
        super(host);
        this.stamp = stamp;
        this.scaled = scaled;
        this.partHost = host;
    }

    public StampPart(PartHost host, boolean scaled) {
        this(host, null, scaled);
    }

    public void setStamp(Stamp stamp) {
        this.stamp = stamp;
        // Called after every change, including null, which leaves getDrawable returning null.
        markDirty();
    }

    public Stamp getStamp() {
        return stamp;
    }

    @Override
    protected Drawable getDrawable() {
        // Stays null when no stamp is set.
        Drawable draw = null;
        if(stamp != null) {
            if(stamp.getOrdinal() == -1 ){
                draw = stamp.getDrawable();
            } else if(stamp.isCustom()) {
            	if(stamp!=null)
					draw = stamp.getDrawable(partHost.getContext().getApplicationContext(), scaled);
            } else {
            	if(stamp!=null)
            		draw = stamp.getThumbnail(scaled);
            }
        }
        return draw;
    }
}
