/*
 * Forwards every list click, whatever its position or id, to
 * ChooseContactActivity.onContactSelected, which receives nothing about the row.
 */
package com.obsatix.app;

import android.view.View;
import android.widget.AdapterView;

class ContactItemClickListener implements AdapterView.OnItemClickListener {

	final ChooseContactActivity contactActivity;

	ContactItemClickListener(ChooseContactActivity host) {
		contactActivity = host;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		contactActivity.onContactSelected();
	}


}
