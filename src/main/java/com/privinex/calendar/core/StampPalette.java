/*
 * Builds the stamp palette panel: a StampPager in the middle, previous and next buttons beside it,
 * a row of page dots and a row of category buttons below. The shared state is selectedCategory
 * plus pageIndex; swiping or the buttons move through the pages of a category and then into the
 * neighbouring category, and each change leads to refreshStamps, which loads the page and updates
 * dots and buttons. The search category fills its pages asynchronously, merging locally stored
 * results with results from an ImageSearchTask.
 */
package com.privinex.calendar.core;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.settings.LocaleUtils;
import com.privinex.calendar.stamp.ImageSearchCallback;
import com.privinex.calendar.stamp.ImageSearchTask;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.stamp.StampLoadCallback;
import com.privinex.calendar.stamp.StampManager;
import com.privinex.calendar.theme.Theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StampPalette extends FixedPanel
{
    /**
     * Page size matching StampGrid's 5 by 3 cells; the search paging below also uses the literal
     * 15.
     */
    public static final int STAMPS_PER_CATEGORY = 15;


    private CachedDrawable[] pageIndicators;

    /**
     * Read by StampCategory.drawChildren to pick each button's image; selectedCategoryIndex resets
     * it to categories[0] when it is not in the array.
     */
    StampCategory selectedCategory;
    int pageIndex;
    private Settings2 calendarData;
    final StampPager stampPageView;
    private final DualStateButton previousButton;
    private final DualStateButton nextButton;
    private final float itemSpacing;
    private final float indicatorY;

    public final StampCategory[] categories;

    /**
     * Page count of the search category, stored when it is selected and read by the search
     * callback to decide whether a further page is offered.
     */
    int searchPageCount;

    /**
     * Static, and assigned only in the Japanese layout when the tutorial has not yet been shown.
     */
    public static CachedDrawable tutorialHint;

    boolean pendingRefresh = false;

    public StampPalette( PartHost host, Settings2 calendarData )
    {
        super( host );
        this.calendarData = calendarData;

        Stamp.refreshSettings( host.getContext() );

        stampPageView = new StampPager( this, host )
        {
            @Override
            protected Iterable<Stamp> getLeftStamps()
            {
                // Left swipe shows the next page: another page of this category if one exists (an
                // empty list for the search category, whose pages arrive through setStampsAll),
                // else the first page of the next category, or null after the last one.
                if( pageIndex + 1 < selectedCategory.getPageCount() )
                {
                    return selectedCategoryIndex() == 6 ? new ArrayList<Stamp>() 
                            : selectedCategory.getPageStamps(Stamp.getOffset(-1, pageIndex + 1));
                }

                int index = selectedCategoryIndex();

                if( index + 1 < categories.length )
                    return categories[index + 1].getPageStamps(0);

                return null;
            }

            @Override
            protected Iterable<Stamp> getRightStamps()
            {
                // Right swipe shows the previous page: on page 0 the last page of the previous
                // category, except from history and search; otherwise the previous page of this
                // category.
                if( pageIndex == 0 )
                {
                    int index = selectedCategoryIndex();

                    if ( index !=6 && index > 0 )
                    {
                        StampCategory category = categories[index - 1];
                        return category.getPageStamps(Stamp.getOffset(category.updateSize() - 1, category.getPageCount() - 1));
                    }
                }
                else
                {
                    return selectedCategory.getPageStamps(Stamp.getOffset(selectedCategoryIndex() - 1, pageIndex - 1));
                }

                return null;
            }

            @Override
            protected void onPageLeft()
            {
                // Past the last page the next category opens at page 0; on the last category
                // nothing changes.
                if( pageIndex + 1 >= selectedCategory.getPageCount() )
                {
                    int index = selectedCategoryIndex();

                    if( index < categories.length - 1 )
                        selectCategoryAt( categories[index + 1] );
                }
                else
                {
                    pageIndex++ ;
                    refreshStamps();
                }
            }

            @Override
            protected void onPageRight()
            {
                if( pageIndex > 0 )
                {
                    pageIndex-- ;
                    refreshStamps();
                }
                else
                {
                    // Moving back crosses into the previous category at its last page, but only
                    // from indices 1 to 5, so neither history nor search steps back.
                    int index = selectedCategoryIndex();

                    if( index > 0 && index < 6 )
                        selectCategory( categories[index - 1], true );
                }
            }

        };

        stampPageView.setOffsetX( 40 );
        stampPageView.setOffsetY( 35 );
        // Leaves 40 units on each side for the navigation buttons.
        stampPageView.setWidthKeepAspect( getWidth() - 80 );
        addChild( stampPageView );

        // Buttons are a third of the pager's height, e.g. a pager 225 high gives 75.
        float navButtonWidth = stampPageView.getEffectiveHeight() / 3;

        // Previous page button
        previousButton = new DualStateButton( host, R.drawable.stamp_palette_previous )
        {
            @Override
            public void onClick()
            {
                stampPageView.swipeRight();
            }
        };

        previousButton.setHeightKeepAspect( navButtonWidth );
        previousButton.setOffsetX( 0 );
        // Centres the previous button vertically against the pager, which starts at y 35.
        previousButton.setOffsetY( 35 + ( stampPageView.getEffectiveHeight() - navButtonWidth ) / 2 );
        previousButton.setScale(3);
        addChild( previousButton );

        // Next page button
        nextButton = new DualStateButton( host, R.drawable.stamp_palette_next )
        {
            @Override
            public void onClick()
            {
                stampPageView.swipeLeft();
            }
        };

        nextButton.setWidthKeepAspect( previousButton.getEffectiveWidth() );
        // Mirrors the previous button: its right edge sits as far from the panel edge as the
        // previous button's left edge.
        nextButton.setOffsetX( getWidth() - nextButton.getEffectiveWidth() - previousButton.getOffsetX() );
        nextButton.setOffsetY( previousButton.getOffsetY() );
        nextButton.setScale(3);
        addChild( nextButton );

        // Page indicators
        itemSpacing = 15;
        // Page dots sit 10 below the pager and category buttons 30 below the dots (itemSpacing 15
        // plus 15); the Japanese layout moves them to 33 with tighter spacing.
        indicatorY = stampPageView.getBottom() + 10;
        float categoryY = indicatorY + itemSpacing + 15;
        float categorySpacing = 8;
        int iconScheme = calendarData.getTheme();
        int[][] icons = Theme.getTheme( iconScheme ).stampPaletteIcons;

        // The Japanese layout holds seven categories with search last at index 6; the other layout
        // holds five, without a search category.
        if( LocaleUtils.isJapanese() )
        {
           categories = new StampCategory[]
                {
                    new HistoryCategory( this, host, icons[0][0], icons[0][1] ),
                    new StampCategoryPage( this, host, 0, icons[1][0], icons[1][1] ),
                    new StampCategoryPage( this, host, 1, icons[2][0], icons[2][1] ),
                    new StampCategoryPage( this, host, 2, icons[3][0], icons[3][1] ),
                    new StampCategoryPage( this, host, 3, icons[4][0], icons[4][1] ),
                    new StampCategoryPage( this, host, 4, icons[5][0], icons[5][1] ),
                    new SearchCategory( this, host, 5, 0, 0 )
                };  

               // Show the stamp tutorial hint until it has been seen
               if( !calendarData.isStampHowToWasShown() )
               {
                   tutorialHint = new CachedDrawable( host );
                   tutorialHint.setResId( R.drawable.tutorial_stamp_01 );
                   tutorialHint.setWidthKeepAspect( navButtonWidth * 3 );
                   tutorialHint.setOffsetX( navButtonWidth * 1.4f );
                   tutorialHint.setOffsetY( -navButtonWidth * 0.6f );
                   addChild( tutorialHint );
               }
               categorySpacing = 5;
               categoryY = indicatorY + itemSpacing + 18;
        }
        else
        {
           categories = new StampCategory[]
                   {
                       new HistoryCategory( this, host, icons[0][0], icons[0][1] ),
                       new StampCategoryPage( this, host, 0, icons[1][0], icons[1][1] ),
                       new StampCategoryPage( this, host, 1, icons[2][0], icons[2][1] ),
                       new StampCategoryPage( this, host, 2, icons[3][0], icons[3][1] ),
                       new StampCategoryPage( this, host, 3, icons[4][0], icons[4][1] ),
                   };
        }
        // Position category buttons
        int categoryCount = categories.length;

        if( !LocaleUtils.isJapanese() )
          categoryCount += 1;
        
        // With n = categoryCount the row has n - 1 buttons and n gaps of categorySpacing, so each
        // button is (width - n * spacing) / (n - 1). The extra count in the five-category layout
        // gives five buttons, while the seven-category layout drops search and gives six; e.g.
        // width 600 and spacing 8 gives (600 - 48) / 5 = 110.4.
        float categoryWidth = ( getWidth() - categorySpacing * 2 - ( categoryCount - 2 ) * categorySpacing )
                / ( categoryCount - 1 );

        float categoryX = categorySpacing;

        for( StampCategory category : categories )
        {
            // The search category gets no button
            if( category.updateSize() == 6 )
                break;

            // Search is last in the array, so the break above skips only it; each other category
            // is placed left to right and added as a child.
            category.setWidthKeepAspect( categoryWidth );
            category.setOffsetX( categoryX );
            category.setOffsetY( categoryY );
            categoryX += categorySpacing + categoryWidth;
            addChild( (ViewPart)category );
        }

        // Selecting builds the page dots that refreshStamps reads, so a selection must happen
        // before refreshStamps; history opens only when it reports at least 5 stamps.
        StampCategory category = categories[0];

        // Start on the first stamp category while the history holds only a few stamps
        selectCategoryAt( category.getTotalCount() < 5 ? categories[1] : category );

        refreshStamps();
    }

    /**
     * Both touch callbacks return false, reporting the touch as not handled.
     */
    public boolean onTouchDown( Stamp stamp, float x, float y )
    {
        return false;
    }

    public boolean onTouchUp( Stamp stamp, float x, float y )
    {
        return false;
    }

    /**
     * Falls back to index 0 and, as a side effect, reselects categories[0] when the selection is
     * not one of the categories.
     */
    final int selectedCategoryIndex()
    {
        for( int i = 0; i < categories.length; i++ )
            if( categories[i] == selectedCategory ) return i;

        selectedCategory = categories[0];
        return 0;
    }

    /**
     * An image id of 0 hides a button: previous at the first page of the first category, next at
     * the last page of the last category.
     */
    private void updateButtons()
    {
        previousButton.setNormalImage( pageIndex == 0 && selectedCategoryIndex() == 0 ? 0
                : R.drawable.stamp_palette_previous );

        nextButton.setNormalImage( selectedCategoryIndex() == categories.length - 1
                && pageIndex == selectedCategory.getPageCount() - 1 ? 0 : R.drawable.stamp_palette_next );

        host.invalidate();
    }

    final void refreshStamps()
    {              
        if( selectedCategory.updateSize() != 6 ){
            // Non-search categories load their page synchronously, with an offset derived from the
            // slot index and pageIndex.
            stampPageView.setStamps( selectedCategory.getPageStamps( Stamp.getOffset(selectedCategory.updateSize() - 1, pageIndex) ) );
        }else{
            // This early return also skips updating the page dots and buttons.
            if(Stamp.searchKeyword == null || Stamp.searchKeyword.equals("")){
                // Nothing to show without a search keyword
                return;
            }else{
                final ArrayList<Stamp> list = selectedCategory.loadStamps(Stamp.getOffset(selectedCategory.updateSize() - 1, pageIndex));

                // spaceCount is how many of the page's 15 slots the local results leave free,
                // passed to the search task: with 20 local results, page 0 gets 0, page 1 gets 30
                // - 20 = 10 and page 2 gets 15.
                int spaceCount = 0;
                if(list.size()/15 == pageIndex){
                    spaceCount = 15 * ( pageIndex + 1) - list.size();
                }else if(list.size()/15 > pageIndex){
                    spaceCount = 0;
                }else{
                    spaceCount = StampPalette.STAMPS_PER_CATEGORY;
                }
                
                // Captured so that a callback arriving after the user has changed page or category
                // is ignored.
                final int requestedPage = pageIndex;
                final StampCategory requestedCategory = selectedCategory;
                ImageSearchTask searchTask = new ImageSearchTask (new ImageSearchCallback(){

                    @Override
                    public void onResults(List<Stamp> results)
                    {
                        if( requestedPage != pageIndex || requestedCategory != selectedCategory )
                            return;
                        List<Stamp> currentListMap = new ArrayList<Stamp>();
                        // The current page takes up to 15 local results from pageIndex * 15
                        // onward, e.g. indices 15 to 29 on page 1, and then every search result is
                        // appended.
                        int currentOffset = pageIndex * StampPalette.STAMPS_PER_CATEGORY;
                        if(currentOffset + 1 <= list.size()){
                            for(int i = currentOffset;i < list.size(); i++ ){
                                currentListMap.add( list.get( i ) );
                                if(i == currentOffset + StampPalette.STAMPS_PER_CATEGORY - 1){
                                    break;
                                }
                            }
                        }

                        if(results != null && results.size() > 0){
                            currentListMap.addAll( results );
                        }
                                                
                        List<Stamp> nextListMap = null;
                        // The next page gets up to 15 further local results when they exist;
                        // otherwise it is an empty list only if the stored search page count says
                        // a later page exists and results arrived, and null means no next page.
                        if(list.size() > currentOffset + STAMPS_PER_CATEGORY ){
                            nextListMap = new ArrayList<Stamp>();
                            for(int i = currentOffset + STAMPS_PER_CATEGORY ;i < list.size(); i++ ){
                                nextListMap.add( list.get( i ) );
                                if(i == currentOffset + STAMPS_PER_CATEGORY + StampPalette.STAMPS_PER_CATEGORY - 1){
                                    break;
                                }
                            }
                        }else{
                            int imgSearchCount = 0;
                            if(results != null && results.size() > 0){
                                imgSearchCount = results.size();
                            }
                            
                            if(searchPageCount > pageIndex && imgSearchCount > 0 && searchPageCount != pageIndex + 1){
                                nextListMap = new ArrayList<Stamp>();
                            }else{
                                nextListMap = null;
                            }
                        }
                        
                        List<Stamp> prevListMap;
                        // The previous page is an empty list on any page after the first and null
                        // on page 0.
                        if(currentOffset > 0){
                            prevListMap = new ArrayList<Stamp>();
                        }else{
                            prevListMap = null;
                        }
                        
                        stampPageView.setStampsAll( currentListMap, nextListMap, prevListMap );
                    }

                    @Override
                    public void onFailure()
                    {
                    }}, host.getContext().getResources(), spaceCount, pageIndex );

                // The pager is emptied straight away and filled only when onResults accepts the
                // results; onFailure leaves it empty.
                stampPageView.setStampsAll(null, null, null);
                searchTask.execute( Stamp.searchKeyword );
            }
        }
        // pageIndicators must already exist; selectCategory and selectDecoCategory build them
        // before calling here.
        for( int i = 0; i < pageIndicators.length; i++ )
            pageIndicators[i].setResId( pageIndex == i ? R.drawable.stamp_palette_page_indicator_active
                    : R.drawable.stamp_palette_page_indicator );

        updateButtons();
        host.invalidate();
    }

    /**
     * Logs the choice, makes category current, opens it at page 0 or its last page, rebuilds one
     * dot per page, loads the page and clears the refresh flag. Categories other than slot 5 also
     * reset the download and new-stamp flags, with history firing onCategoryOpened; slot 5 fires
     * onPageSelected(1) after loading.
     */
    private void selectCategory( StampCategory category, boolean last )
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put( "CATEGORY_ID", String.valueOf( category.getKey() ) );
        FlurryWrapper.logEventWithParams( "EVENT_CATEGORY_SELECT", params );

        selectedCategory = category;

        if( selectedCategory.updateSize() != 5 )
        {
	        if (selectedCategory.updateSize() == 0) onCategoryOpened();
	
	        StampManager.setDownloading( false );
	        StampManager.setHasNewStamp( false );
        }
        int pageCount = selectedCategory.getPageCount();
        pageIndex = last ? pageCount - 1 : 0;

        // Remove the previous set of page indicators
        if( pageIndicators != null )
        {
            for( CachedDrawable indicator : pageIndicators )
                removeChild( indicator );
        }

        // Position new set of page indicators
        CachedDrawable[] indicators = new CachedDrawable[pageCount];
        // Centres n dots of width 15 with 15 gaps, total 15 * (2n - 1); e.g. width 600 and 3 pages
        // gives x = (600 - 75) / 2 = 262.5, with dots 30 apart.
        float indicatorX = ( getWidth() - itemSpacing * pageCount - itemSpacing * ( pageCount - 1 ) ) / 2;

        for( int i = 0; i < pageCount; i++ )
        {
            CachedDrawable indicator = new CachedDrawable( host );
            indicator.setFixedWidth( itemSpacing );
            indicator.setFixedHeight( itemSpacing );
            indicator.setOffsetX( indicatorX + i * itemSpacing * 2 );
            indicator.setOffsetY( indicatorY );
            addChild( indicator );
            indicators[i] = indicator;
        }

        pageIndicators = indicators;

        refreshStamps();

        // Clear refresh flag
        StampManager.setRefreshNeeded(false);
        if(selectedCategory.updateSize() == 5){
            onPageSelected(1);
        }
        
        /* set search page count */
        if(selectedCategory.updateSize() == 6){
            searchPageCount = selectedCategory.getPageCount();
        }

    }

    public void selectCategoryAt( StampCategory category )
    {
        selectCategory( category, false );
    }

    /**
     * After StampManager finishes reloading, reselects categories[5] and keeps the current page
     * where it still exists. Without categories[5], the selected category is reopened.
     */
    final void reloadCategories() 
    {
        StampManager.reloadStampsWithCallback( host.getContext(), new StampLoadCallback()
        {
            @Override
            public void onComplete()
            {
                // Only the seven-category layout has a categories[5]; the five-category layout
                // reopens the current selection at page 0.
                if( categories.length > 5 )
                    selectDecoCategory( false );
                else
                    selectCategory( selectedCategory, false );
                host.invalidate();
            }
        } );
    }

    /**
     * Selects categories[5] like selectCategory but without logging, flag resets or callbacks, and
     * keeps the previous page where it still exists.
     */
    private void selectDecoCategory( boolean last )
    {
        int oldIndex = this.pageIndex;
        
        Map<String, String> params = new HashMap<String, String>();
        params.put( "CATEGORY_ID", String.valueOf( categories[5].getKey() ) );

        selectedCategory = categories[5];

        int pageCount = selectedCategory.getPageCount();
        pageIndex = last ? pageCount - 1 : 0;

        // Remove the previous set of page indicators
        if( pageIndicators != null )
        {
            for( CachedDrawable indicator : pageIndicators )
                removeChild( indicator );
        }

        // Position new set of page indicators
        CachedDrawable[] indicators = new CachedDrawable[pageCount];
        float indicatorX = ( getWidth() - itemSpacing * pageCount - itemSpacing * ( pageCount - 1 ) ) / 2;

        for( int i = 0; i < pageCount; i++ )
        {
            CachedDrawable indicator = new CachedDrawable( host );
            indicator.setFixedWidth( itemSpacing );
            indicator.setFixedHeight( itemSpacing );
            indicator.setOffsetX( indicatorX + i * itemSpacing * 2 );
            indicator.setOffsetY( indicatorY );
            addChild( indicator );
            indicators[i] = indicator;
        }

        pageIndicators = indicators;

        // Clamps the old page to the new count, e.g. old page 4 with 3 pages becomes 2.
        if((pageCount - 1) < oldIndex){
            this.pageIndex = pageCount - 1;
        }else{
            this.pageIndex = oldIndex;
        }
        
        refreshStamps();

        // Clear refresh flag
        StampManager.setRefreshNeeded(false);

    }
    
    // Sets the refresh flag and reloads the stamps
    public void refresh()
    {
        // The flag is set before reloading, and the reselection clears it once the reload
        // completes.
        StampManager.setRefreshNeeded( true );
        reloadCategories();
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    /**
     * Empty hooks; of these, selectCategory calls onCategoryOpened and onPageSelected.
     */
    public void onPaletteShown()
    {
    }

    public void onCategoryOpened()
    {
    }

    public void onPageSelected( int id )
    {
    }

    public void onPageDeselected( int id )
    {
    }

    public void onPaletteClosed()
    {
    }

    public StampCategory getSelectedCategory() {
        return selectedCategory;
    }
}
