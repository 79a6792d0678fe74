/*
 * Builds a teacher screen from one inflated layout with two areas found by id. The first area
 * holds a search box, a resource list and a lesson-memo list; both lists are pull-to-refresh lists
 * filled from fixed sample data. The second area is a calendar panel with month arrows and
 * date-range selection. onActivityCreated runs init first, because the other two setup methods
 * read the containers and button it looks up. Both lists share their backing ArrayLists with their
 * adapters, so refresh callbacks change those lists in place and then call notifyDataSetChanged.
 */
package ckxt.tomorrow.teacherapp.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ckxt.tomorrow.teacherapp.MainActivity;
import ckxt.tomorrow.teacherapp.R;
import ckxt.tomorrow.teacherapp.adapter.TeacherMemoAdapter;
import ckxt.tomorrow.teacherapp.adapter.TeacherResAdapter;
import ckxt.tomorrow.teacherapp.common.CalendarView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TeachListFragment extends Fragment {

    private TeacherResAdapter adapter;
    private PullToRefreshListView xlistview;
    /**
     * Flattened rows for the resource list: each group title string followed by its items. The
     * adapter receives this same instance, so it is changed in place and never reassigned.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Holds the same title strings that initData also inserts into list, and is passed to the
     * adapter beside it.
     */
    private List<String> groupkey = new ArrayList<>(); // 存放关键词
    /**
     * Scratch lists that initData clears and refills with the items under each of its two groups.
     */
    private List<String> aList = new ArrayList<>();
    private List<String> bList = new ArrayList<>();

    private PullToRefreshListView memoxlistview;
    private TeacherMemoAdapter memoAdapter;
    /**
     * Rows of the memo list, each a map with keys type, time and name; memoAdapter shares this
     * instance.
     */
    private List<Map<String, Object>> memolist = new ArrayList<>();
    /**
     * Reused by getData, which assigns a fresh HashMap before each row, so rows already added are
     * not overwritten.
     */
    Map<String, Object> map = null;

    private CalendarView calendar;
    private ImageButton calendarLeft;
    private TextView calendarCenter;
    private ImageButton calendarRight;
    private SimpleDateFormat format;

    private LinearLayout resMemoRL;
    private RelativeLayout calendarRL;

    private EditText searchText;
    private int stop_position;

    private Drawable mIconSearchDefault;
    private Drawable mIconSearchClear;
    private Handler mHandler;

    private Button toTeacherCalendarFragmentBtn;
    private RelativeLayout mRelativeLayout;
    private LinearLayout fiveBtnll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_teacherlist, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first: initResMemo and initCalendar read resMemoRL, calendarRL and the
        // jump button it assigns, and would throw NullPointerException otherwise.
        init(getView());
        initResMemo();
        initCalendar();
    }

    private void initResMemo() {
        mHandler = new Handler();
        Resources res = getResources();
        // Icons the search TextWatcher places on the right of the search box: search while the box
        // is empty, clear once it holds text.
        mIconSearchDefault = res.getDrawable(R.mipmap.search);

        mIconSearchClear = res.getDrawable(R.mipmap.clear);


        // 搜索区 str
        searchText = (EditText) resMemoRL.findViewById(R.id.txtSearch);
        searchText.addTextChangedListener(tbxSearch_TextChanged);
        searchText.setOnTouchListener(txtSearch_OnTouch);
        // 搜索区 end

        // 资源区 str
        xlistview = (PullToRefreshListView) resMemoRL
                .findViewById(R.id.listView_list);
        // BOTH enables pull-down and pull-up, so both callbacks of the OnRefreshListener2 below
        // can fire.
        xlistview.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        // 获取备课条目
        initData();
        // initData runs before the adapter is made, so the list opens with six rows: two titles,
        // each followed by two items.
        adapter = new TeacherResAdapter(getActivity().getBaseContext(), list,
                groupkey);
        xlistview.setAdapter(adapter);
        xlistview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        Log.e("TAG", "onPullDownToRefresh");
                        // Pull-down clears every list first, so after initData there are again
                        // exactly six rows.
                        groupkey.clear();
                        aList.clear();
                        bList.clear();
                        list.clear();
                        initData();
                        adapter.notifyDataSetChanged();
                        // The data is built synchronously, so the refresh indicator is closed in
                        // the same callback.
                        xlistview.onRefreshComplete();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        Log.e("TAG", "onPullUpToRefresh");
                        // Pull-up does not clear, so each pull appends another six rows to list
                        // and two more title strings to groupkey, repeating the same values.
                        initData();
                        adapter.notifyDataSetChanged();
                        xlistview.onRefreshComplete();
                    }
                });
        // 资源区 end
        // 备课区 str
        memoxlistview = (PullToRefreshListView) resMemoRL
                .findViewById(R.id.memo_listView_list);

        memoxlistview.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        // Fills memolist with two sample rows before the adapter is attached.
        getData();
        memoAdapter = new TeacherMemoAdapter(getActivity().getBaseContext(),
                memolist);
        memoxlistview.setAdapter(memoAdapter);
        memoxlistview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        Log.e("TAG", "onPullDownToRefresh");
                        // Clearing before getData keeps the memo list at two rows after a
                        // pull-down, while each pull-up appends two more.
                        memolist.clear();
                        getData();
                        memoAdapter.notifyDataSetChanged();
                        memoxlistview.onRefreshComplete();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        Log.e("TAG", "onPullUpToRefresh");
                        getData();
                        memoAdapter.notifyDataSetChanged();
                        memoxlistview.onRefreshComplete();
                    }
                });
        // 备课区 end
    }

    /////////////////////// 按关键词组织结构str
    private List<Map<String, Object>> getData() {
        // Appends two rows per call; for i = 1 the row has type 科目 1, time 2015.03.01  1 and name
        // 数学 第 1章.
        for (int i = 0; i < 2; i++) {
            map = new HashMap<String, Object>();
            map.put("type", "科目" + " " + i);
            map.put("time", "2015.03.01" + "  " + i);
            map.put("name", "数学" + " 第 " + i + "章");
            memolist.add(map);
        }
        return memolist;
    }
    /////////////////////// 按关键词组织结构end

    ///////////////////// 资源区str
    private void initData() {
        // Only the per-group scratch lists are cleared here; list and groupkey are cleared by the
        // caller when a full reload is wanted.
        aList.clear();
        bList.clear();
        groupkey.add("15.9.22 周四");
        groupkey.add("15.9.23 周五");

        for (int i = 0; i < 2; i++) {
            aList.add("周四" + i);
        }
        // Each title goes into list just before its items, giving the order title, 周四0, 周四1,
        // title, 周五0, 周五1.
        list.add("15.9.22 周四");
        list.addAll(list.size(), aList);

        for (int i = 0; i < 2; i++) {
            bList.add("周五" + i);
        }
        list.add("15.9.23 周五");
        list.addAll(list.size(), bList);
    }
    ///////////////////// 资源区end

    /////////////////////////////// 日历区str
    private void initCalendar() {
        fiveBtnll = (LinearLayout) calendarRL.findViewById(R.id.fragment_teacherlist_fivebtn);
        // The five-button strip inside the calendar panel is hidden on this screen.
        fiveBtnll.setVisibility(View.GONE);
        mRelativeLayout = (RelativeLayout) calendarRL.findViewById(R.id.layout_calendar);
        // 获取日期格式器对象
        format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // 获取日历控件对象
        calendar = (CalendarView) calendarRL.findViewById(R.id.calendar);
        ViewTreeObserver vto = mRelativeLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mRelativeLayout.getMeasuredHeight();
                mRelativeLayout.getMeasuredWidth();
                return true;
            }
        });
        // With multi-select on, the item click handler below takes its range branch.
        calendar.setSelectMore(true); // 多选
        calendarLeft = (ImageButton) calendarRL.findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) calendarRL.findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) calendarRL.findViewById(R.id.calendarRight);

        // 设置初始日期
        try {
            // The calendar starts at 2015-01-01. If parse threw, setCalendarData would be skipped
            // and only the stack trace printed.
            Date date = format.parse("2015-01-01");
            calendar.setCalendarData(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The string from getYearAndmonth is split on the hyphen, and the year and month parts
        // fill the header as year 年 month 月.
        String ya[] = calendar.getYearAndmonth().split("-");
        calendarCenter.setText(ya[0] + "年" + ya[1] + "月");

        // 监听左箭头點擊事件
        calendarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string returned by clickLeftMonth is split the same way to refresh the
                // header.
                String ya[] = calendar.clickLeftMonth().split("-");
                calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
            }
        });
        // 监听右箭头點擊事件
        calendarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ya[] = calendar.clickRightMonth().split("-");
                calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
            }
        });

        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate,
                                    Date selectedEndDate, Date downDate) {
                // In multi-select mode the toast shows start and end joined by 到, for example
                // 2015-01-03到2015-01-05; otherwise it shows the single pressed date.
                if (calendar.isSelectMore()) {
                    Toast.makeText(
                            getActivity()
                                    .getApplicationContext(),
                            format.format(selectedStartDate) + "到"
                                    + format.format(selectedEndDate),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            getActivity()
                                    .getApplicationContext(),
                            format.format(downDate),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException on click.
        toTeacherCalendarFragmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).jumpFragment(0);
            }
        });
    }
    /////////////////////////////// 日历区end

    private void init(View view) {
        toTeacherCalendarFragmentBtn = (Button) view.findViewById(R.id.calendar_list_btn);

        // resMemoRL holds the search box and both lists, and calendarRL holds the calendar panel;
        // later lookups search inside these containers.
        resMemoRL = (LinearLayout) view.findViewById(R.id.id1);
        calendarRL = (RelativeLayout) view.findViewById(R.id.id2);
    }

    /**
     * Treats a release within 38 px of the right edge as a tap on the clear icon, but only when
     * there is text to clear.
     */
    private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean b = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    int curX = (int) event.getX();
                    if ((curX > (v.getWidth() - 38))
                            && (!TextUtils.isEmpty(searchText.getText()))) {
                        searchText.setText("");
                        // Passing the ACTION_UP on to the EditText keeps its normal touch
                        // handling, while the temporary TYPE_NULL stops that handling from
                        // bringing up the keyboard.
                        int cacheInputType = searchText.getInputType(); // backup
                        // the
                        // input
                        // type
                        searchText
                                .setInputType(InputType.TYPE_NULL); // disable
                        // soft
                        // input
                        searchText
                                .onTouchEvent(event); // call native handler
                        searchText
                                .setInputType(cacheInputType); // restore
                        // input
                        // type
                        b = true;
                    }

                    break;
                default:
                    break;
            }
            // Returning true consumes the event only when the text was cleared; other touches fall
            // through to the EditText.
            return b;
        }
    };

    private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
        // Tracks which icon is showing, so the drawable is replaced only on empty-to-text or
        // text-to-empty changes, not on every keystroke. It starts true, so the first typed
        // character swaps in the clear icon.
        private boolean isnull = true;

        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                if (!isnull) {
                    searchText.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchDefault, null);
                    isnull = true;
                }
            } else {
                if (isnull) {
                    searchText.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchClear, null);
                    isnull = false;
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

}
