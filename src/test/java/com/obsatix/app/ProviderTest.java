/*
 * Inserts one history row through the content resolver and reads it back by m_sid, so it passes
 * only if the resolver routes HistoryUris.baseUri to a provider that both stores and queries rows.
 */
package com.obsatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obsatix.mmdhoopoe.library_manager.HistoryUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's history provider, reached through its authority, keeps and gives back a row. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	@Test
	public void historyProviderInsertsAndQueriesThroughItsAuthority() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("m_sid", 7);
		values.put("hp_songname", "Song");
		values.put("hp_timestamp", 1000L);
		// A non-null Uri only shows that the insert returned; the query below checks that the row
		// was really kept.
		Uri row = resolver.insert(HistoryUris.baseUri, values);
		assertNotNull(row);
		Cursor c = resolver.query(HistoryUris.baseUri, null, "m_sid=?", new String[] { "7" }, null);
		assertNotNull(c);
		// A count of exactly 1 also shows that no second row for m_sid 7 exists.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Song", c.getString(c.getColumnIndexOrThrow("hp_songname")));
		c.close();
	}
}
