/*
 * A teaching-calendar screen with a month calendar and seven lists of placeholder entries. The
 * view is inflated in onCreateView, but the wiring waits for onActivityCreated, running init,
 * initCalendar and initClassList in that order. The calendar opens on January 2015, and the arrow
 * buttons step the month and rewrite the year-month header. Tapping dates shows a toast with the
 * selected range or single date, and the list button asks MainActivity to switch fragments.
 */
package ckxt.tomorrow.teacherapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ckxt.tomorrow.teacherapp.MainActivity;
import ckxt.tomorrow.teacherapp.R;
import ckxt.tomorrow.teacherapp.adapter.CalendarAdapter;
import ckxt.tomorrow.teacherapp.common.CalendarView;
import ckxt.tomorrow.teacherapp.common.ScrollViewWithListView;
import ckxt.tomorrow.teacherapp.common.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TeachCalendarFragment extends Fragment {
    private Button toTeacherListFragmentBtn;
    private TextView calendarCenter;
    private ImageButton calendarLeft, calendarRight;
    private RelativeLayout mRelativeLayout;
    private CalendarView calendar;
    private SimpleDateFormat format;
    /**
     * The container that holds the seven lists, found in init.
     */
    private RelativeLayout classListRL;
    /**
     * The container that holds the calendar and its header controls, found in init.
     */
    private RelativeLayout calendarRL;
    private ScrollViewWithListView listview1;
    private ScrollViewWithListView listview2;
    private ScrollViewWithListView listview3;
    private ScrollViewWithListView listview4;
    private ScrollViewWithListView listview5;
    private ScrollViewWithListView listview6;
    private ScrollViewWithListView listview7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teachercalendar, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // init must run first, because the other two look up their children inside the containers
        // it finds.
        init(view);
        initCalendar();
        initClassList();
    }

    private void initClassList() {
        listview1 = (ScrollViewWithListView) classListRL.findViewById(R.id.act_solution_1_lv);
        listview2 = (ScrollViewWithListView) classListRL.findViewById(R.id.act_solution_2_lv);
        listview3 = (ScrollViewWithListView) classListRL.findViewById(R.id.act_solution_3_lv);
        listview4 = (ScrollViewWithListView) classListRL.findViewById(R.id.act_solution_4_lv);
        listview5 = (ScrollViewWithListView) classListRL.findViewById(R.id.act_solution_5_lv);
        listview6 = (ScrollViewWithListView) classListRL.findViewById(R.id.act_solution_6_lv);
        listview7 = (ScrollViewWithListView) classListRL.findViewById(R.id.act_solution_7_lv);
        // The first list gets 12 entries. Lists 2 to 7 get as many entries as their number.
        listview1.setAdapter(new CalendarAdapter(getActivity()
                .getApplicationContext(), getData(12)));
        Utility.setListViewHeightBasedOnChildren(listview1);
        listview2.setAdapter(new CalendarAdapter(getActivity()
                .getApplicationContext(), getData(2)));
        Utility.setListViewHeightBasedOnChildren(listview2);
        listview3.setAdapter(new CalendarAdapter(getActivity()
                .getApplicationContext(), getData(3)));
        Utility.setListViewHeightBasedOnChildren(listview3);
        listview4.setAdapter(new CalendarAdapter(getActivity()
                .getApplicationContext(), getData(4)));
        Utility.setListViewHeightBasedOnChildren(listview4);
        listview5.setAdapter(new CalendarAdapter(getActivity()
                .getApplicationContext(), getData(5)));
        Utility.setListViewHeightBasedOnChildren(listview5);
        listview6.setAdapter(new CalendarAdapter(getActivity()
                .getApplicationContext(), getData(6)));
        Utility.setListViewHeightBasedOnChildren(listview6);
        listview7.setAdapter(new CalendarAdapter(getActivity()
                .getApplicationContext(), getData(7)));
        Utility.setListViewHeightBasedOnChildren(listview7);

    }

    /**
     * Builds x maps, each with a single "info" key whose text ends in its 1-based index. For
     * example, x = 3 gives entries ending 1, 2 and 3, and x of 0 or less gives an empty list.
     */
    private List<Map<String, Object>> getData(int x) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < x; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("info", "这是一个详细信息" + (i + 1));
            list.add(map);
        }
        return list;
    }

    private void initCalendar() {
        mRelativeLayout = (RelativeLayout) calendarRL.findViewById(R.id.layout_calendar);
        format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);     // 初始化时间日期格式 , 格式:"年-月-日"
        calendar = (CalendarView) calendarRL.findViewById(R.id.calendar);
        ViewTreeObserver vto = mRelativeLayout.getViewTreeObserver();
        // Returning true lets each draw pass go ahead. The listener is never removed, so it runs
        // before every frame.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {        // 当页面绘制前,此处是为了获取调历控件的高宽
                int height = mRelativeLayout.getMeasuredHeight();
                int width = mRelativeLayout.getMeasuredWidth();
                return true;
            }
        });

        // Turns on multi-select, which is what sends date taps to the range branch of the click
        // listener below.
        calendar.setSelectMore(true);
        // 注册控件
        calendarLeft = (ImageButton) calendarRL.findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) calendarRL.findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) calendarRL.findViewById(R.id.calendarRight);
        try {
            // The calendar always opens on this fixed date. The literal matches the pattern, so
            // the catch only logs.
            Date date = format.parse("2015-01-01");
            calendar.setCalendarData(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Index 1 is read, so the returned text needs a "-". For example, "2015-1" gives the
        // header 2015年1月.
        String[] ya = calendar.getYearAndmonth().split("-");

        calendarCenter.setText(ya[0] + "年" + ya[1] + "月");

        calendarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到上个月并获取上个月的日期,结果为String数组
                String[] leftYearAndmonth = calendar.clickLeftMonth().split("-");
                // The header is rebuilt the same way as the initial one, from the year-month text
                // returned after moving back a month.
                calendarCenter.setText(leftYearAndmonth[0] + "年" + leftYearAndmonth[1] + "月");
            }
        });

        calendarRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 跳到下个月并获取下个月的日期,结果为String数组
                String[] rightYearAndmonth = calendar.clickRightMonth().split("-");
                calendarCenter.setText(rightYearAndmonth[0] + "年" + rightYearAndmonth[1] + "月");
            }
        });

        // Shows a toast on each tap. In multi-select mode it shows the start and end dates joined
        // by 到, otherwise the tapped date, all in yyyy-MM-dd form.
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {            // 回调参数一:当前(左)选中的日期
                // 回调参数二:多选选中的有效结束时间
                if (calendar.isSelectMore()) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            format.format(selectedStartDate) + "到"
                                    + format.format(selectedEndDate), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            format.format(downDate), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The cast requires this fragment to be hosted by MainActivity.
        toTeacherListFragmentBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) getActivity())
                        .jumpFragment(1);
            }
        });
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void init(View view) {
        toTeacherListFragmentBtn = (Button) view
                .findViewById(R.id.calendar_list_btn);
        // From the lookups below, id1 holds the lists and id2 holds the calendar.
        classListRL = (RelativeLayout) view.findViewById(R.id.id1);
        calendarRL = (RelativeLayout) view.findViewById(R.id.id2);
    }
}
