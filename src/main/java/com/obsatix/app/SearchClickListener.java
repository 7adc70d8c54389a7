/*
 * Starts a search from the text in the fragment's search box. For non-empty text it stores the
 * keyword, prepares a spinner progress dialog, builds a new hidden footer whose next button runs a
 * SearchTaskStarter, calls search and hides the keyboard. Empty text gives a toast instead.
 */
package com.obsatix.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

class SearchClickListener implements View.OnClickListener {

	SearchClickListener(SearchResultFragment searchPage)
	{
		this.searchPage = searchPage;
	}
	
	final SearchResultFragment searchPage;

	@Override
	public void onClick(View v) {
		String key = searchPage.searchEdit.getText().toString();
		if (key != null && key.length() > 0) {
			searchPage.keyword = key;
			// The dialog is only created here; SearchTaskStarter shows it when the next page is
			// asked for.
			searchPage.progressDialog = new ProgressDialog(searchPage.context);
			searchPage.progressDialog.setCanceledOnTouchOutside(false);
			searchPage.progressDialog.setMessage("Loading......");
			searchPage.progressDialog.setMax(100);
			searchPage.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			searchPage.footer = new FooterController(searchPage.rootView.findViewById(R.id.FooterBar), searchPage.context);
			searchPage.footer.hide();
			searchPage.footer.setNextClickListener(new SearchTaskStarter(this));
			searchPage.search(key);
			// The keyboard service comes from SearchresultActivity0.instance, which must be set
			// when this runs.
			InputMethodManager imm = (InputMethodManager) SearchresultActivity0.instance
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					searchPage.searchEdit.getWindowToken(), 0);
		} else {
			Toast.makeText(searchPage.context, "can not input null",
					Toast.LENGTH_SHORT).show();
		}
	}
}
