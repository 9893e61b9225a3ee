/*
 * Sizes a ListView to the full height of its rows plus dividers, so it shows every row at once.
 */
package com.bridaro.schoolschedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ListViewUtility {
	//obliczam wysokość listview
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// The adapter must be an ArrayAdapter or the cast throws; with no adapter nothing changes.
		// Each row is built fresh and measured unconstrained: for example three 50 px rows with 2
		// px dividers give 150 + 2 × 2 = 154.
		ArrayAdapter listAdapter = (ArrayAdapter) listView.getAdapter();
		if(listAdapter != null) {

			int totalHeight = 0;
			for(int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight(); }

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout(); }
	}
}
