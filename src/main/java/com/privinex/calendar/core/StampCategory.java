/*
 * Base for the palette's category buttons: each subclass names itself with a key, updateSize()
 * turns that key into the fixed slot index the palette tests (0 for history up to 6 for search),
 * and a tap selects the category on the shared StampPalette. The button image switches between the
 * normal and selected resource depending on whether palette.selectedCategory is this instance.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.stamp.Stamp;

import java.util.ArrayList;

public abstract class StampCategory extends CachedDrawable {

    /**
     * A selectedImage of 0 hides the button; the search category is built with 0 for both images.
     */
    private int normalImage, selectedImage;
   
    final StampPalette palette;

    public StampCategory( StampPalette palette, PartHost host, int normalImage, int selectedImage )
    {
        super( host, normalImage );
        this.palette = palette;
        this.keyHistory = "HISTORY";
        this.keyIcon = "ICON";
        this.keyEvent = "EVENT";
        this.keyWork = "WORK";
        this.keyString = "STRING";
        this.keyDeco = "DECO";
        this.keySearch = "SEARCH";
        this.normalImage = normalImage;
        this.selectedImage = selectedImage;

    }

    protected final String keyHistory;

    protected final String keyIcon;

    protected final String keyEvent;

    protected final String keyWork;

    protected final String keyString;

    protected final String keyDeco;

    protected final String keySearch;
    
    public abstract ArrayList<Stamp> loadStamps( int pageNo );
    
    public abstract Iterable<Stamp> getPageStamps( int pageNo );

    public abstract int getPageCount();
    
    public abstract String getKey();

    public abstract int getTotalCount();
    
    @Override
    public void drawChildren( Canvas canvas )
    {
        // Categories without a selected image are not drawn
        if( selectedImage == 0 )
            return;

        setResId( palette.selectedCategory == this ? selectedImage : normalImage );

        super.drawChildren( canvas );
        
    }
    
    @Override
    public boolean hitTest( TouchEvent event )
    {
        boolean triggered = false;

        if( event.getAction() == MotionEvent.ACTION_DOWN )
        {
            // Selection happens on touch down, not on release; the cast below requires the host
            // context to be MainActivity.
            palette.selectCategoryAt( this );

            triggered = true;
            ((MainActivity)host.getContext()).logScreenEvent( "calendar_top", "tap_stamp_category", null, 6 );
        }

        return triggered;
    } 
    
    public int updateSize()
    {
        String key = getKey();
        if( key == null || key.length() <= 0 ) return -1;
        // STRING maps to 4 and WORK to 3, not in field order; a null, empty or unknown key gives
        // -1.
        return  key.equals( keyHistory ) ? 0 :
                key.equals( keyIcon ) ? 1 :
                key.equals( keyEvent ) ? 2 :
                key.equals( keyString ) ? 4 :
                key.equals( keyWork ) ? 3 :
                key.equals( keyDeco ) ? 5 :
                key.equals( keySearch ) ? 6 :
                    -1;
    }
}
