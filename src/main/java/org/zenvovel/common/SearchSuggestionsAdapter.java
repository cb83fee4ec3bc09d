/*
 * Keeps a newest-first history of search queries in a newline-separated string list option and
 * offers those queries as dropdown suggestions. Each filter request builds a fresh MatrixCursor
 * holding the stored queries that contain the typed text, ignoring case. Rows are bound to
 * single-line dropdown items and turn back into their query text when one is picked.
 * saveSearchQuery rewrites the stored list, and later filtering sees the change because the filter
 * provider reads the option again on every request.
 */
package org.zenvovel.common;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.zenvovel.config.ConfigInterface;
import org.zenvovel.config.StringListOption;

public final class SearchSuggestionsAdapter extends CursorAdapter {
	/**
	 * Upper bound on stored queries; saveSearchQuery drops anything past this many from the old
	 * end.
	 */
	private static final int MAX_HISTORY_SIZE = 25;
	private static final String QUERY_COLUMN = "query";
	/**
	 * CursorAdapter requires an _id column, so each row carries one next to the query text.
	 */
	private static final String[] COLUMNS = new String[]{
		BaseColumns._ID,
		QUERY_COLUMN,
	};

	private final LayoutInflater inflater;
	private final StringListOption queries;

	public SearchSuggestionsAdapter(final Context context, final String group, final String name) {
		this(context, ConfigInterface.instance(context).stringListOption(group, name, Collections.emptyList(), "\n"));
	}

	private SearchSuggestionsAdapter(final Context context, final StringListOption queries) {
		// The initial cursor is built with an empty constraint, so it has no rows; suggestions
		// appear only once filtering supplies text.
		super(context, createCursor(queries.getValue(), ""), false);
		inflater = LayoutInflater.from(context);
		this.queries = queries;
		// The provider reads the option on every call instead of capturing a list, so queries
		// saved after construction show up.
		setFilterQueryProvider(constraint -> createCursor(this.queries.getValue(), constraint));
	}

	public void saveSearchQuery(@NonNull final String query) {
		final List<String> recentQueries = new ArrayList<>(queries.getValue());
		// Duplicates are removed without regard to case before the new query goes in front, so
		// ["Tolstoy", "war"] plus "WAR" becomes ["WAR", "Tolstoy"].
		recentQueries.removeIf(query::equalsIgnoreCase);
		recentQueries.add(0, query);
		if (recentQueries.size() > MAX_HISTORY_SIZE)
			recentQueries.subList(MAX_HISTORY_SIZE, recentQueries.size()).clear();
		queries.setValue(recentQueries);
	}

	public String queryAt(final int position) {
		Cursor cursor = getCursor();
		// Returns null when there is no cursor or the position is out of range.
		return cursor != null && cursor.moveToPosition(position) ? getQuery(cursor) : null;
	}

	@NonNull
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		return inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(getQuery(cursor));
	}

	@NonNull
	@Override
	public CharSequence convertToString(@NonNull final Cursor cursor) {
		return getQuery(cursor);
	}

	private static Cursor createCursor(final List<String> queries, CharSequence constraint) {
		final MatrixCursor result = new MatrixCursor(COLUMNS);
		final String lowerCaseNeedle = constraint != null
			? constraint.toString().trim().toLowerCase(Locale.getDefault())
			: "";
		// An empty or whitespace-only constraint gives an empty cursor, not the whole history.
		if (lowerCaseNeedle.length() == 0)
			return result;
		// Ids are only a row counter from 0 for this cursor, so the same query can get a different
		// id in another filter result.
		long nextId = 0;
		for (final String query: queries)
			if (query.toLowerCase(Locale.getDefault()).contains(lowerCaseNeedle))
				result.addRow(new Object[] { nextId++, query });
		return result;
	}

	private static String getQuery(@NonNull final Cursor cursor) {
		return cursor.getString(cursor.getColumnIndexOrThrow(QUERY_COLUMN));
	}
}
