/*
 * Simulates a stream of drawing actions for an InteractionService. When the thread runs with a
 * non-null service, it starts a producer thread that adds a random action to a shared concurrent
 * queue every 10 ms. Meanwhile this thread passes a copy of the whole queue to sendActions every
 * 200 ms. Sending never drains the queue, so each batch repeats the most recent actions, up to
 * 500. When this thread ends, it interrupts the producer.
 */
package ckxt.tomorrow.publiclibrary.interaction.simulator;

import ckxt.tomorrow.publiclibrary.interaction.ActionData;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ActionSimulator extends Thread {
	private ConcurrentLinkedQueue<ActionData> mActions = new ConcurrentLinkedQueue<ActionData>();
	private InteractionService mService;

	public ActionSimulator(InteractionService service) {
		mService = service;
	}

	Runnable mMakeData = new Runnable() {

		@Override
		public void run() {
			final int MaxSize = 500;
			Random rand = new Random();
			while (!Thread.interrupted()) {
				ActionData data = new ActionData();
				data.mId = mCurrentId;
				// the first action is type 1, every following one type 2
				data.mType = (mCurrentId == 1) ? ActionData.Type_DrawStart
						: ActionData.Type_DrawMove;
				// nextInt(65536) covers the full 16-bit range, and the cast wraps values above
				// 32767 to negatives; for example, 40000 becomes -25536.
				data.mX = (short) rand.nextInt(65536);
				data.mY = (short) rand.nextInt(65536);
				data.mPressure = rand.nextFloat();
				mActions.add(data);
				++mCurrentId;
				// Drops the oldest action once the queue passes 500; at one action per 10 ms this
				// happens after about 5 s.
				if (mActions.size() > MaxSize) {
					mActions.poll();
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		};
	};

	/**
	 * Only the producer thread reads and advances this counter, so the ids it produces are
	 * consecutive from 1.
	 */
	private int mCurrentId = 1;

	@Override
	public void run() {
		if (mService != null) {
			Thread makeDataThread = new Thread(mMakeData);
			makeDataThread.start();
			while (!Thread.interrupted()) {
				if (!mActions.isEmpty()) {
					// Sends a snapshot copy so the producer can keep adding while the service
					// handles the batch.
					mService.sendActions(new ArrayList<ActionData>(mActions));
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			makeDataThread.interrupt();
		}
	}

}
