/*
 * Sizes a ListView to the sum of its rows' heights so it can sit inside a scrolling parent.
 */
package ckxt.tomorrow.teacherapp.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView 的工具方法
 */
public class Utility {

    /**
     * 按全部行的高度之和（加分隔线）设置ListView的高度，须在setAdapter之后调用
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Passing 0 for both specs means UNSPECIFIED, so each row reports its own natural size
            // whatever the list's width.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows are joined by one fewer divider than their count, e.g. three 50 px rows with 2 px
        // dividers give 154.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
