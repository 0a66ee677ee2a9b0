/*
 * Supplies the search category: loadStamps returns the stored search results whatever page is
 * asked for, while page stamps and the stamp count come from Stamp for the categoryId given at
 * construction.
 */
package com.privinex.calendar.core;

import com.privinex.calendar.stamp.Stamp;

import java.util.ArrayList;

class SearchCategory extends StampCategory {

    private final int categoryId;
    
    public SearchCategory( StampPalette palette, PartHost host, int categoryId, int normalImage, int selectedImage )
    {
        super( palette, host, normalImage, selectedImage );
        this.categoryId = categoryId;
    }

    @Override
    public ArrayList<Stamp> loadStamps( int pageNo )
    {
        return Stamp.getSearchResults(host.getContext());
    }
    
    @Override
    public Iterable<Stamp> getPageStamps( int pageNo )
    {        
        return Stamp.getStampsIterable(host.getContext(), categoryId, pageNo, host.getResources());
    }

    public int getStampCount()
    {
        return Stamp.getCategoryCount(host.getContext(), categoryId);
    }

    @Override
    public int getPageCount()
    {
        int count = getStampCount();
        // Rounds up to whole pages of 15 and keeps at least one page, e.g. 0 gives 1, 15 gives 1
        // and 16 gives 2.
        return count == 0 ? 1 : (int) Math.ceil( (float) count / StampPalette.STAMPS_PER_CATEGORY );
    }

    @Override
    public String getKey()
    {
        return keySearch;
    }

    @Override
    public int getTotalCount()
    {
        return 0;
    }
}
