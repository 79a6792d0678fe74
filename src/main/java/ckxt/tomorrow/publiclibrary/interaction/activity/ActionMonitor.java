/*
 * Receives batches of actions from an interaction service broadcast, skips ids already seen,
 * queues the new ones and hands them one at a time to a listener on a background thread.
 * bindService registers the broadcast listener and starts that thread. unbindService detaches the
 * listener, interrupts the thread, clears the queue and resets the last id. The queue is shared
 * between the broadcast callback and the thread.
 */
package ckxt.tomorrow.publiclibrary.interaction.activity;

import ckxt.tomorrow.publiclibrary.interaction.ActionData;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionDataMsg;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.BroadcastUtils;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.GZipPacket;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ActionMonitor {
    // Monitor

    // Attributes
    private ConcurrentLinkedQueue<ActionData> actions =
            new ConcurrentLinkedQueue<ActionData>();
    private ActionListener mActionListener;
    /**
     * Delivers at most 10 queued actions in a row, then sleeps 10 ms before the next burst; it
     * also sleeps whenever the queue is empty.
     */
    private Thread mSendActions = new Thread(new Runnable() {
        @Override
        public void run() {
            int send = 0;
            while (!Thread.interrupted()) {
                if (send < 10 && !actions.isEmpty()) {
                    ActionData action = actions.poll();
                    if (action != null && mActionListener != null) {
                        mActionListener.onAction(action);
                    }
                    send++;
                } else {
                    send = 0;
                    try {
                        // Sleep for the next loop
                        Thread.sleep(10); // 10ms
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt during sleep clears the interrupted flag, so the loop test
                        // would not see it; breaking here is what lets unbindService stop the
                        // thread.
                        break;
                    }
                }
            }
        }
    });
    /**
     * Id of the last action queued, -1 before any batch arrives.
     */
    private int mLastId = -1;
    private InteractionService mService;
    // Attributes

    // Interface
    public interface ActionListener {
        void onAction(ActionData actionData);
    }
    // Interface

    // Service
    public void bindService(InteractionService service, ActionListener listener) {
        service.setBroadcastReceiveListener(mBroadcastListener);
        mService = service;
        mActionListener = listener;
        mSendActions.start();
    }

    public void unbindService() {
        if (mService != null) {
            mService.setBroadcastReceiveListener(null);
            mService = null;
        }
        mSendActions.interrupt();
        actions.clear();
        mLastId = -1;
    }
    // Service

    // Listener
    private BroadcastUtils.BroadcastReceiveListener mBroadcastListener = new BroadcastUtils.BroadcastReceiveListener() {
        @Override
        public void onReceive(GZipPacket packet) {
            if (packet.msg instanceof ActionDataMsg) {
                ActionDataMsg actionMsg = (ActionDataMsg) packet.msg;
                if (!actionMsg.mActions.isEmpty()) {
                    int firstId = actionMsg.mActions.get(0).mId;
                    int size = actionMsg.mActions.size();
                    if (mLastId > 0) {
                        if (firstId > mLastId + 1) {
                            // many actions are lost
                        }
                    }
                    // Skips the part of a batch that was already queued, assuming ids in a batch
                    // are consecutive: with mLastId 5 and ids 3..7 (size 5), index is 3, so 6 and
                    // 7 are queued and mLastId becomes 3+5-1=7.
                    int index = 0;
                    if (firstId <= mLastId) {
                        index = mLastId - firstId + 1;
                    }
                    // A batch whose ids are all at or below mLastId gives index >= size and is
                    // ignored.
                    if (index < size) {
                        // new actions
                        try {
                            actions.addAll(actionMsg.mActions.subList(index, size));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLastId = firstId + size - 1;
                    }
                }
            }
        }
    };
    // Listener
}
