/*
 * Supplies the history category of the stamp palette from StampHistory: pages are read by range
 * from the shared history instance, and both counts subtract Stamp.getDefaultIndex(-1), the value
 * updateSize() - 1 gives for the history key.
 */
package com.privinex.calendar.core;

import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.stamp.StampHistory;

import java.util.ArrayList;

class HistoryCategory extends StampCategory {

    public HistoryCategory( StampPalette palette, PartHost host, int normalImage, int selectedImage )
    {
        super( palette, host, normalImage, selectedImage );
    }

    @Override
    public ArrayList<Stamp> loadStamps(int pageNo) {
        return null;
    }
    
    @Override
    public Iterable<Stamp> getPageStamps( int pageNo )
    {
        StampHistory history = StampHistory.getInstance( host.getContext() );
        return history.getStampRange( pageNo, StampPalette.STAMPS_PER_CATEGORY );
    }

    public int getStampCount()
    {
        return StampHistory.getInstance( host.getContext() ).getStamps().size() - Stamp.getDefaultIndex(updateSize() -1);
    }

    @Override
    public int getTotalCount() {
        return StampHistory.getInstance( host.getContext() ).countValidStamps() - Stamp.getDefaultIndex(updateSize() -1);
    }
    
    @Override
    public String getKey()
    {
        return keyHistory;
    }
    
    @Override
    public int getPageCount()
    {
        int count = getStampCount();
        // At most 15 stamps make one page; above that the count is rounded up to whole pages, e.g.
        // 30 gives 2 and 31 gives 31 / 15 + 1 = 3.
        return count <= StampPalette.STAMPS_PER_CATEGORY ? 1 : ( ( getStampCount() % StampPalette.STAMPS_PER_CATEGORY == 0 ) ? count
                / StampPalette.STAMPS_PER_CATEGORY : getStampCount() / StampPalette.STAMPS_PER_CATEGORY + 1 );
    }

}
