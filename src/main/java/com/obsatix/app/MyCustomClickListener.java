/*
 * When its tab is tapped, opens the MyCustomPager screen, starting the activity from the owning
 * MySongsFragment with that fragment's context.
 */
package com.obsatix.app;

import android.content.Intent;
import android.view.View;

class MyCustomClickListener implements View.OnClickListener {
    final MySongsFragment outer;

    MyCustomClickListener(MySongsFragment fragment) {
        outer = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(outer.context, MyCustomPager.class);
        outer.startActivity(intent);
    }
}
