/*
 * Mirrors the receive-history screen for sent history. It binds to InteractionServerService when
 * the view is created, and once bound, gives the grid an adapter for HistoryType.send. The delete
 * button clears sent history and refreshes the grid only when the service is connected. It reuses
 * the historyfragment layout and its gridviewreceive grid, and unbinds in onDestroy.
 */
package ckxt.tomorrow.teacherapp.fragment;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.teacherapp.R;
import ckxt.tomorrow.teacherapp.adapter.HistoryGridViewAdapter;

public class SendHistoryFragment extends Fragment {
    GridView gridview;
    Button delete;
    HistoryGridViewAdapter adapter ;
    private InteractionServerService mInteractionServer;
    private ServiceConnection mServiceConnection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bind callback sets the adapter on gridview, which is assigned below. This expects
        // the result to arrive after onCreateView returns.
        mServiceConnection = InteractionService.bindService(getActivity(), InteractionServerService.class, new InteractionService.OnBindResultListener() {
            @Override
            public void onResult(InteractionService service) {
                mInteractionServer = (InteractionServerService)service;
                adapter = new HistoryGridViewAdapter(getActivity(), InteractionService.HistoryType.send, mInteractionServer);
                gridview.setAdapter(adapter);
            }
        });
        View view  = inflater.inflate(R.layout.historyfragment, container, false);
        gridview=(GridView)view.findViewById(R.id.gridviewreceive);
        delete =(Button)view.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the service connects are ignored.
                if(mInteractionServer == null) {
                    return;
                }
                // Clears only the send history, which leaves received history untouched.
                mInteractionServer.clearHistory(InteractionService.HistoryType.send);
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return view ;
    }

    @Override
    public void onDestroy() {
        // Unbinds only when a connection was returned by bindService.
        if(mServiceConnection != null) {
            getActivity().unbindService(mServiceConnection);
        }
        super.onDestroy();
    }
}
