/*
 * Holds the five text views of one search result row, so SearchResultAdapter2 looks them up once
 * per inflated view.
 */
package com.obsatix.app;

import android.widget.TextView;

class SearchItemHolder {
    TextView rowNoView;
    TextView songView;
    TextView artistView;
    TextView albumView;
    TextView sizeView;
}
