/*
 * Opens a chart listing or a tag listing for a tapped row of ChartListFragment's list. The row
 * position picks the target. Positions 0 to 4 build a chart page URL on
 * ChartsActivity.chartBaseUrl and pass it to Chartlist.start. Positions 5 to 21 build a tag search
 * URL on ChartsActivity.tagBaseUrl, with the tag word encoded by the fragment's encodeUrl, and
 * pass it to SgTaglist.start. Both calls use the fragment's stored activity context, so clicks
 * rely on onActivityCreated having set it.
 */
package com.obsatix.app;

import android.view.View;
import android.widget.AdapterView;

class ChartItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Host fragment, held rather than copied from, because its chartItems, activity and encodeUrl
	 * are read on every click.
	 */
	final ChartListFragment chartFragment;

	ChartItemClickListener(ChartListFragment fragment) {
		chartFragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the row count do nothing. loadCharts adds 22 rows, so positions 0
		// to 21 can all be reached. Each index below must stay in the order those rows are added,
		// or a tap opens the listing of another row.
		if(position < chartFragment.chartItems.size() ){
			if (position == 0) {
				// 欧美
				Chartlist.start(chartFragment.activity, ChartsActivity.chartBaseUrl + "/song/enpop_1.html?w=02013000&dr=1");
			}
			if (position == 1) {
				// 华语
				Chartlist.start(chartFragment.activity, ChartsActivity.chartBaseUrl + "/song/chinesep_1.html?w=02013000&dr=1");
			}
			if (position == 2) {
				// 日韩
				Chartlist.start(chartFragment.activity, ChartsActivity.chartBaseUrl + "/song/jkpop_1.html?w=02013000&dr=1");
			}
			if (position == 3) {
				// Billboard
				Chartlist.start(chartFragment.activity, ChartsActivity.chartBaseUrl + "/song/webbillboardp_1.html?w=02013000&dr=1");
			}
			if (position == 4) {
				// 英国
				Chartlist.start(chartFragment.activity, ChartsActivity.chartBaseUrl + "/song/ukp_1.html?w=02013000&dr=1");
			}
			if (position == 5) {
				// 乡村
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("乡村")+"&w=02200000");
			}
			if (position == 6) {
				// 拉丁
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("拉丁")+"&w=02200000&dr=1");
			}
			if (position == 7) {
				// 爵士蓝调
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("爵士蓝调")+"&w=02200000&dr=1");
			}
			if (position == 8) {
				// 说唱
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("说唱")+"&w=02200000&dr=1");
			}
			if (position == 9) {
				// 摇滚
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("摇滚")+"&w=02200000&dr=1");
			}
			if (position == 10) {
				// 电子音乐
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("电子音乐")+"&w=02200000&dr=1");
			}
			if (position == 11) {
				// 嘻哈
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("嘻哈")+"&w=02200000&dr=1");
			}
			if (position == 12) {
				// 古典音乐
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("古典音乐")+"&w=02200000&dr=1");
			}
			if (position == 13) {
				// 英语
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("英语")+"&w=02200000&dr=1");
			}
			if (position == 14) {
				// 法语
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("法语")+"&w=02200000&dr=1");
			}
			if (position == 15) {
				// 德语
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("德语")+"&w=02200000&dr=1");
			}
			if (position == 16) {
				// 西班牙语
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("西班牙语")+"&w=02200000&dr=1");
			}
			if (position == 17) {
				// 意大利语
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("意大利语")+"&w=02200000&dr=1");
			}
			if (position == 18) {
				// 日语
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("日语")+"&w=02200000&dr=1");
			}
			if (position == 19) {
				// 韩语
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("韩语")+"&w=02200000&dr=1");
			}
			if (position == 20) {
				// 俄语
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("俄语")+"&w=02200000&dr=1");
			}
			if (position == 21) {
				// 印度语
				SgTaglist.start(chartFragment.activity, ChartsActivity.tagBaseUrl+"/tag.so?query="+chartFragment.encodeUrl("印度语")+"&w=02200000&dr=1");
			}
		}
	}
}
