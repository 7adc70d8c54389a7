package com.obsatix.host;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.obsatix.app.Main_pager0;
import com.obsatix.app.R;

/**
 * The start command (README): launches the launcher Activity under Robolectric and prints the
 * home screen's tiles; fails when the start breaks.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void letBackgroundWorkEnd() {
		// Settling here stops late results from reaching the next test's setup.
		Host.settle();
	}

	@Test
	public void startShowsTheHomeTiles() {
		Main_pager0 home = Host.launch();
		// This runs work the launch posted before the tiles are read.
		ShadowLooper.idleMainLooper();
		List<String> tiles = tiles(home);
		System.out.println("Home screen: " + home.getTitle());
		for (String tile : tiles) {
			System.out.println("  tile: " + tile);
		}
		// The order is checked as well as the titles.
		assertEquals(List.of("SEARCH", "RATE", "LOCAL", "SHARE", "CHARTS", "SETTING"), tiles);
	}

	/** The titles the home grid's tiles show, in order. */
	public static List<String> tiles(Main_pager0 home) {
		GridView grid = (GridView) home.findViewById(R.id.mgrid);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Views come from the adapter, so this works even when the grid has made no child
			// views.
			View tile = grid.getAdapter().getView(i, null, grid);
			titles.add(((TextView) tile.findViewById(R.id.main_row_title0)).getText().toString());
		}
		return titles;
	}
}
