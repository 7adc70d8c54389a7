/*
 * Shows the home grid of six tiles and starts each tile's action. onCreateView sets the static
 * Main_pager0.context and calls Main_pager0.initialize before inflating. onActivityCreated, which
 * runs after it, attaches the adapter, starts playback and builds the items, so the static context
 * is ready for both. onItemClick maps each grid position to a search, rating, library, share,
 * charts or settings action, in the order buildItems adds the tiles.
 */
package com.obsatix.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainGridFragment extends Fragment implements AdapterView.OnItemClickListener{
    private GridView gridView;
    private SimpleAdapter gridAdapter;
    /**
     * The adapter holds this same list, so items added later show once it is notified.
     */
    final ArrayList items = new ArrayList();

    static MainGridFragment newInstance() {
        return new MainGridFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Main_pager0.context is read here, so it relies on onCreateView having set it first.
        gridAdapter = new SimpleAdapter(Main_pager0.context, items,
                R.layout.main_list_item0, new String[]{"main_row_title", "main_row_img"},
                new int[]{R.id.main_row_title0, R.id.main_row_img0});
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        // Playback starts every time this fragment's activity is created.
        PlaybackController.start(Main_pager0.context);
        // Items are built after the adapter exists, because buildItems notifies it at the end.
        buildItems();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Other classes, ExitListener among them, read this static context.
        Main_pager0.context = getActivity();
        Main_pager0.initialize();

        View view = inflater.inflate(R.layout.main_pager0, container, false);
        gridView = (GridView) view.findViewById(R.id.mgrid);
        // The soft keyboard is kept hidden on this screen.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return view;

    }



    /**
     * Opens this app's page in a market app found by package name, or shows a toast when none can
     * handle the URI.
     */
    private void openMarket() {
        String marketUrl = "market://details?id="
                + Main_pager0.context.getPackageName();
        Uri uri = Uri.parse(marketUrl);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager()
				.queryIntentActivities(marketIntent, 0);
        // The check asks whether any activity resolves the intent; none found means the toast
        // instead.
        boolean marketInstalled = resolveInfo.size() > 0;

        if (marketInstalled) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            Toast.makeText(Main_pager0.context, "Could not connect the Play",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The order of additions decides the positions that onItemClick switches on.
     */
    private void buildItems() {
        HashMap hash;
        // The fragment outlives its view, so a recreated view starts again from no rows.
        items.clear();

        hash = new HashMap();
        hash.put("main_row_title", "SEARCH");
        hash.put("main_row_img", R.drawable.smd_mainpager_imagbutton_search);

        items.add(hash);

        hash = new HashMap();
        hash.put("main_row_title", "RATE");
        hash.put("main_row_img", R.drawable.smd_mainpager_imagbutton_rate);
        items.add(hash);

        hash = new HashMap();
        hash.put("main_row_title", "LOCAL");
        hash.put("main_row_img", R.drawable.smd_mainpager_imagbutton_library);
        items.add(hash);

        hash = new HashMap();
        hash.put("main_row_title", "SHARE");
        hash.put("main_row_img", R.drawable.smd_mainpager_imagbutton_share);
        items.add(hash);

        hash = new HashMap();
        // The braces below only group statements: CHARTS is added inside them and SETTING after
        // them.
        hash.put("main_row_title", "CHARTS");
        hash.put("main_row_img", R.drawable.smd_mainpager_imagbutton_chart);
        {
            items.add(hash);

            hash = new HashMap();
            hash.put("main_row_title", "SETTING");
            hash.put("main_row_img",
                    R.drawable.smd_mainpager_imagbutton_setting);
        }
        items.add(hash);

        // Needed because the adapter was attached before the list had any rows.
        gridAdapter.notifyDataSetChanged();


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions past the built tiles are ignored.
        if (position >= items.size()) {
            return;
        }

        // Positions: 0 SEARCH, 1 RATE, 2 LOCAL, 3 SHARE, 4 CHARTS, 5 SETTING.
        switch (position) {
            case 0:
                startActivity(new Intent(Main_pager0.context,
                        SearchresultActivity0.class));
                break;

            case 1:
                openMarket();
                break;

            case 2:
                startActivity(new Intent(Main_pager0.context,
                        LibraryPager1.class));
                break;



            case 3:
                String appName = Main_pager0.context.getString(R.string.app_name);
                // The share text uses the app name from resources and ends with the store page for
                // this package.
                String shareText = "The app of "+ appName + " provides millions of songs for you to enjoy online listening with brilliant sound quality or download for free.Therefore I highly recommend it to you, sincerely hope you will love it. ";
                String shareUrl = "https://play.google.com/store/apps/details?id=" + Main_pager0.context.getPackageName();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + shareUrl);
                // The chooser lets the user pick which app receives the plain text.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "Share"));
                break;

            case 4:
                startActivity(new Intent(Main_pager0.context,
                        ChartsActivity.class));
                break;

            case 5:
                startActivity(new Intent(Main_pager0.context,
                        SettingPager.class));
                break;

        }

    }
}
