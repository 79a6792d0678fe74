/*
 * A dialog-style activity that lets the user choose who gives a commentary. It binds to
 * InteractionServerService, and only after the bind succeeds does it fill a grid with the members
 * online at that moment. Tapping a member returns that member's id and name with a
 * student-commentary label. The comment button returns the current account's user id with a
 * teacher label. Both paths set RESULT_OK and finish, so the launching activity receives the
 * choice, and onDestroy releases the binding made in onCreate.
 */
package ckxt.tomorrow.publiclibrary.interaction.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.R;
import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.adapter.InteractionSyncAdapter;

import java.util.ArrayList;
import java.util.List;

public class InteractionSyncDialog extends Activity{
    /**
     * Assigned only in the bind callback, which then calls initData, so it is non-null wherever it
     * is used.
     */
    private InteractionServerService  mInteractionServer;
    /**
     * Backs the grid adapter, and the item click indexes it by position, so its order must match
     * what the grid shows.
     */
    private List<InteractionMember>   mMembers       =   new ArrayList<InteractionMember>();
    private String                    mId = null;
    private ServiceConnection         mServiceConnection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sync_grid);

        if (getIntent().getStringExtra("id").length() != 0){
            mId  = getIntent().getStringExtra("id");
        }else{
            mId  = "";
        }
        // Binding completes asynchronously, so the grid and button listeners are set up only when
        // the listener fires. The returned connection is kept so onDestroy can unbind it.
        mServiceConnection = InteractionService.bindService(InteractionSyncDialog.this, InteractionServerService.class, new InteractionService.OnBindResultListener()
        {
            @Override
            public void onResult(final InteractionService service){
                mInteractionServer = (InteractionServerService)service;
                initData();
            }
        });

    }

    private void initData()
    {
        // Takes one snapshot of the online members, so the grid does not follow members who join
        // or leave later.
        List<InteractionMember> members = new ArrayList<InteractionMember>(mInteractionServer.getAllOnlineMembers());
        for (InteractionMember member : members){
            mMembers.add(member);
        }

        GridView gridView = (GridView)findViewById(R.id.gridSync);
        Button   btnConment = (Button) findViewById(R.id.btnComment);
        TextView toastnull = (TextView) findViewById(R.id.toastnull);

        // With no members online, the toastnull text is shown; otherwise its visibility stays as
        // the layout defines it.
        if (mMembers.size()==0){
            toastnull.setVisibility(View.VISIBLE);
        }

        // A missing "sync" extra counts as true, so the controller background is used unless the
        // caller passes false.
        boolean isController = getIntent().getBooleanExtra("sync",true);
        if (isController){
            btnConment.setBackgroundResource(R.drawable.interaction_sync_comments_self);
        }

        btnConment.setOnClickListener(new commentOnClickListener());


        InteractionSyncAdapter SyncAdapter = new InteractionSyncAdapter(InteractionSyncDialog.this,mMembers,mId);
        gridView.setAdapter(SyncAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//添加点击事件
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                Intent intent = new Intent();
                // The grid position maps directly to the mMembers index. The result carries the
                // member's id, the member's name and a student-commentary label.
                intent.putExtra("id",mMembers.get(position).mId);
                intent.putExtra("name",mMembers.get(position).mName);
                intent.putExtra("comment","学生讲评");
                InteractionSyncDialog.this.setResult(RESULT_OK, intent);
                finish();

            }
        });
    }
    /**
     * Returns the teacher as the commentator, using the logged-in account's userid with a fixed
     * teacher name and a teacher-commentary label.
     */
    class commentOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            AccountEntity account = DataDictionary.singleton.getAccount();

            Intent intent = new Intent();
            intent.putExtra("id",account.userid);
            intent.putExtra("name","教师");
            intent.putExtra("comment","教师讲评");
            InteractionSyncDialog.this.setResult(RESULT_OK, intent);
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }
}
