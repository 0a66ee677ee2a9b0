/*
 * Callback that receives the text a user submits to search.
 */
package com.privinex.calendar.core;

interface SearchListener{
	void onSearch(String searchText);
}
