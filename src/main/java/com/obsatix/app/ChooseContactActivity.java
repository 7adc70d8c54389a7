package com.obsatix.app;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

/**
 * Lists the contacts (starred first, with ringtone and star indicators); the tapped contact gets the
 * ringtone Uri of the launching Intent's data as its custom ringtone.
 */
public class ChooseContactActivity extends Activity
{
    private ListView listView;
    private SimpleCursorAdapter adapter;
    private Uri ringtoneUri;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setTitle(R.string.editor_contact_title);
	setContentView(R.layout.editor_contacts);
	// null when the launching Intent carries no data; onContactSelected then does nothing.
	ringtoneUri = getIntent().getData();

	Cursor cursor = null;
	try
	{
	    // Starred contacts sort first, then by name; onContactSelected reads _ID and DISPLAY_NAME,
	    // so both must stay in the projection.
	    cursor = getContentResolver().query(Contacts.CONTENT_URI,
		    new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE, Contacts.STARRED },
		    null, null, Contacts.STARRED + " DESC, " + Contacts.DISPLAY_NAME + " ASC");
	}
	catch (SecurityException e)
	{
	    // Contacts permission refused: the list stays empty.
	    e.printStackTrace();
	}
	// The cursor may be null here, and the list then stays empty; flag 0 means no auto-requery
	// while the screen is open.
	adapter = new SimpleCursorAdapter(this, R.layout.editor_contact_row, cursor,
		new String[] { Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE, Contacts.STARRED },
		new int[] { R.id.editor_contact_name, R.id.editor_contact_ringtone, R.id.editor_contact_starred }, 0);
	adapter.setViewBinder(new ContactViewBinder(this));
	listView = (ListView) findViewById(R.id.editor_contact_list);
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(new ContactItemClickListener(this));
    }

    /**
     * The click listener passes no position: the list is single-choice, so the tapped row is the
     * checked one (the selected one when picked with keys).
     */
    void onContactSelected()
    {
	// The position comes from the list's choice state, not from the click itself.
	int position = listView.getCheckedItemPosition();
	if (position == ListView.INVALID_POSITION)
	{
	    position = listView.getSelectedItemPosition();
	}
	Cursor cursor = adapter.getCursor();
	// Stops when there is no cursor, no ringtone, or a position outside the cursor, including
	// INVALID_POSITION (-1), for which moveToPosition returns false.
	if (cursor == null || ringtoneUri == null || !cursor.moveToPosition(position))
	{
	    return;
	}
	String contactId = cursor.getString(cursor.getColumnIndexOrThrow(Contacts._ID));
	String name = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));

	ContentValues values = new ContentValues();
	values.put(Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
	// The contact row is addressed by appending its _ID to Contacts.CONTENT_URI.
	getContentResolver().update(Uri.withAppendedPath(Contacts.CONTENT_URI, contactId), values, null, null);

	Toast.makeText(this, getString(R.string.editor_contact_success, name), Toast.LENGTH_SHORT).show();
	setResult(RESULT_OK);
	finish();
    }

    @Override
    protected void onDestroy()
    {
	// The cursor queried in onCreate is not managed by the activity, so it is closed here.
	if (adapter != null && adapter.getCursor() != null)
	{
	    adapter.getCursor().close();
	}
	super.onDestroy();
    }
}
