/*
 * Lays out a fixed 5 by 3 grid of StampTouchTarget cells and fills them from an iterable of
 * stamps, recording whether a page was supplied.
 */
package com.privinex.calendar.core;

import com.privinex.calendar.stamp.Stamp;

class StampGrid extends ViewPart
{
    final StampPalette palette;

    private final float cellSize;
    private final float cellGap;
    private final float padding;

    private boolean loaded;

    /**
     * Row-major: the cell in column i and row j sits at index j * 5 + i, so the 15 cells match
     * STAMPS_PER_CATEGORY.
     */
    private final StampTouchTarget[] cells;

    public StampGrid( StampPalette palette, PartHost host )
    {
        super( host );
        this.palette = palette;

        cellSize = 70;
        cellGap = 21;
        padding = 5;
        cells = new StampTouchTarget[StampPalette.STAMPS_PER_CATEGORY];
        
        for( int i = 0; i < 5; i++ )
        {
            for( int j = 0; j < 3; j++ )
            {
                StampTouchTarget cell = new StampTouchTarget( palette, host, true );
                cell.setHeightKeepAspect( cellSize );
                // Each column is 70 + 2 * 21 = 112 wide, with the cell inset by one 21 gap, e.g.
                // column 2 starts at 21 + 224 = 245; rows step down by 70 + 5 = 75.
                cell.setOffsetX( cellGap + i * ( cellSize + cellGap * 2 ) );
                cell.setOffsetY( j * ( cellSize + padding ) );
                cell.setScale( ( cellSize + cellGap * 2 ) / cellSize );
                addChild( cell );
                cells[j * 5 + i] = cell;
            }
        }
    }

    @Override
    public float getWidth()
    {
        return ( cellSize + cellGap * 2 ) * 5;
    }

    @Override
    public float getHeight()
    {
        return ( cellSize + padding ) * 3;
    }

    public void clearCells()
    {
        for( int i = 0; i < StampPalette.STAMPS_PER_CATEGORY; i++ )
        {
            cells[i].setStamp( (Stamp)null );
        }
    }

    public void setStamps( Iterable<Stamp> stamps )
    {
        clearCells();

        // A null source leaves every cell empty and marks the grid as not loaded.
        if( stamps == null )
        {
            loaded = false;
            return;
        }

        loaded = true;

        try
        {
	        int i = 0;
	        for( Stamp s : stamps )
	        {
	            if( i >= StampPalette.STAMPS_PER_CATEGORY ) break;
	            // Null stamps are skipped without using a cell, so later stamps move up; an
	            // exception while iterating stops the fill, keeping the earlier cells and leaving
	            // loaded true.
	            if( s != null )
	            {
	                cells[i++ ].setStamp( s );
	            }
	        }
        }
        catch( Exception e ) 
        { }
    }

    public boolean isLoaded()
    {
        return loaded;
    }
}
