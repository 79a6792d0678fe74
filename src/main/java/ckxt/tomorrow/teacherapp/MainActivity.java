/*
 * Hosts the lesson-planning pages in one container and shows the calendar page first.
 */
package ckxt.tomorrow.teacherapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import ckxt.tomorrow.teacherapp.fragment.TeachCalendarFragment;
import ckxt.tomorrow.teacherapp.fragment.TeachListFragment;

/**
 * 备课主界面：在日历页和列表页之间切换
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the restored fragment is kept instead of being replaced by a new calendar
        // page.
        if (savedInstanceState == null) {
            jumpFragment(0);
        }
    }

    /**
     * 切换页面：0 日历页，1 列表页
     */
    public void jumpFragment(int index) {
        // Any index other than 1 shows the calendar. replace drops the current page without adding
        // to the back stack, so Back leaves the activity.
        Fragment fragment = index == 1 ? new TeachListFragment() : new TeachCalendarFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment).commit();
    }
}
