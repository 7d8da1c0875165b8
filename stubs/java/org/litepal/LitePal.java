/*
 * Stand-in for LitePal's LitePal class (LitePal, which no registry serves): the application hands it
 * its context once on start, and DataSupport opens the app's SQLite database through it.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LitePal {
	private static Context context;

	public static void initialize(Context context) {
		LitePal.context = context;
	}

	/** A new connection to the app's database, which the caller closes. */
	public static SQLiteDatabase getDatabase() {
		// Fixed name here; LitePal reads it from litepal.xml.
		return context.openOrCreateDatabase("culturemap.db", Context.MODE_PRIVATE, null);
	}
}
