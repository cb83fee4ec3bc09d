/*
 * Checks that saved search queries come back as suggestions for later filters: matching ignores
 * case, the newest come first, a query saved again in another case counts once, and older queries
 * drop out past the expected count.
 */
package org.zenvovel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsAdapterTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs the adapter's query for the text and installs the resulting cursor, returning how many
	 * suggestions it holds.
	 */
	private static int filter(SearchSuggestionsAdapter adapter, String text) {
		adapter.changeCursor(adapter.runQueryOnBackgroundThread(text));
		return adapter.getCount();
	}

	@Test
	public void savedQueriesAreSuggestedNewestFirstWithoutDuplicates() {
		final SearchSuggestionsAdapter adapter = new SearchSuggestionsAdapter(context, "Search", "history");
		for (int i = 0; i < 30; ++i) {
			adapter.saveSearchQuery("query " + i);
		}
		adapter.saveSearchQuery("war");
		adapter.saveSearchQuery("Peace");
		adapter.saveSearchQuery("War");

		// A second adapter built with the same arguments must see the queries saved by the first,
		// but shows nothing until it is filtered.
		final SearchSuggestionsAdapter fresh = new SearchSuggestionsAdapter(context, "Search", "history");
		assertEquals(0, fresh.getCount());
		// "war" and "War" collapse into one entry, which keeps the later spelling.
		assertEquals(1, filter(fresh, "WAR"));
		assertEquals("War", fresh.queryAt(0));
		// Every "query n" and "Peace" contain "e", yet only 24 results are expected: Peace, then
		// query 29 down to query 7, so queries 0 to 6 are left out.
		assertEquals(24, filter(fresh, "e"));
		assertEquals("Peace", fresh.queryAt(0));
		assertEquals("query 29", fresh.queryAt(1));
		assertEquals("query 7", fresh.queryAt(23));
		assertNull(fresh.queryAt(24));
		// Blank text gives no suggestions.
		assertEquals(0, filter(fresh, "  "));
		assertEquals(0, filter(fresh, "novel"));
	}
}
