/*
 * Hosts one history fragment in a container, choosing sent or received history from the intent's
 * isSender extra, which defaults to false.
 */
package ckxt.tomorrow.teacherapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import ckxt.tomorrow.teacherapp.fragment.ReceiveHistoryFragment;
import ckxt.tomorrow.teacherapp.fragment.SendHistoryFragment;

/**
 * 互动历史：isSender 为 true 时显示发送历史，否则显示接收历史
 */
public class InteractionHistoryActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_history);
        // After recreation the fragment manager restores the fragment itself, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getBooleanExtra("isSender", false)
                    ? new SendHistoryFragment() : new ReceiveHistoryFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.history_fragment_container, fragment).commit();
        }
    }
}
