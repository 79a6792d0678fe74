/*
 * Provides a manual test screen for the student side of classroom interaction: it binds to
 * InteractionClientService, logs in with a typed id, joins the typed server address, and then lets
 * buttons send a picture, raise a hand, answer a question, or count and clear message history. A
 * receiver registered in onCreate and unregistered in onDestroy handles incoming question,
 * picture, disconnect and action-control broadcasts. mInteractionClient stays null until binding
 * calls back, so every button except the simulator one checks it first. The screen can also start
 * simulated clients and a sync simulator that reports gaps in multicast action ids, and onDestroy
 * stops all of these.
 */
package ckxt.tomorrow.teacherapp.TestInteraction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.common.ImageInputHelper;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.entity.FileUrlEntity;
import ckxt.tomorrow.publiclibrary.interaction.InteractionClientService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.activity.InteractionSyncActivity;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionControlMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionDataMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.HoldUpHandMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.InteractionMsgBase;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.PictureMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionAnsMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.publiclibrary.interaction.simulator.ActionSimulator;
import ckxt.tomorrow.publiclibrary.interaction.simulator.InteractionClientSimulator;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.BroadcastUtils;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.GZipPacket;
import ckxt.tomorrow.publiclibrary.webInterface.AccountInterface;
import ckxt.tomorrow.publiclibrary.webInterface.BaseInfoInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import ckxt.tomorrow.teacherapp.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class InteractionClientActivity extends Activity {

	private EditText mEdtServer;
	private Button mBtnStart;
	private EditText mEdtId;
	/**
	 * Non-null from the first start click on, even while binding is still pending; it blocks a
	 * second bind and is used to unbind in onDestroy.
	 */
	private ServiceConnection mServiceConnection;
	private ImageView mIvReceive;
	/**
	 * Set only when the bind callback fires; the click handlers treat null as not joined.
	 */
	private InteractionClientService mInteractionClient;
	/**
	 * Latest question delivered by broadcast; the answer button answers only this one.
	 */
	private QuestionMsg mLatestQuestion;
	private EditText mEdtSimulatorId;
	private EditText mEdtSimulatorCount;
	private ImageInputHelper mImageInputHelper;
	/**
	 * Simulated clients started by the simulator button; each click replaces them, and onDestroy
	 * tells every one still interacting to leave.
	 */
	private List<InteractionClientSimulator> mSimulators = new LinkedList<InteractionClientSimulator>();
	private Button mBtnSyncSimulate;
	/**
	 * Non-null while sync simulation runs; the sync button chooses between starting and stopping
	 * by testing this for null.
	 */
	private ActionSimulator mActionSimulator;
	/**
	 * Highest action id seen in multicast packets; 0 means none seen yet, so the first packet
	 * never reports a loss.
	 */
	private int mCurrentActionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interaction_client);

		mImageInputHelper = new ImageInputHelper(this);
		mEdtServer = (EditText) findViewById(R.id.editServer);
		mBtnStart = (Button) findViewById(R.id.btnStart);
		mEdtId = (EditText) findViewById(R.id.editId);
		Button mBtnPicture = (Button) findViewById(R.id.btnPicture);
		Button mBtnHoldUpHand = (Button) findViewById(R.id.btnHoldUpHand);
		Button mBtnAnswerQuestion = (Button) findViewById(R.id.btnAnswerQuestion);
		Button mBtnSendHistory = (Button) findViewById(R.id.btnSendHistory);
		Button mBtnReceiveHistory = (Button) findViewById(R.id.btnReceiveHistory);
		Button mBtnClearHistory = (Button) findViewById(R.id.btnClearHistory);
		mIvReceive = (ImageView) findViewById(R.id.ivReceive);
		Button mBtnSimulator = (Button) findViewById(R.id.btnSimulator);
		mEdtSimulatorId = (EditText) findViewById(R.id.editSimulatorId);
		mEdtSimulatorCount = (EditText) findViewById(R.id.editSimulatorCount);
		mBtnSyncSimulate = (Button) findViewById(R.id.btnSyncSimulate);
		mBtnStart.setOnClickListener(mOnStartClick);
		mBtnPicture.setOnClickListener(mOnPictureClick);
		mBtnHoldUpHand.setOnClickListener(mOnHoldUpHandClick);
		mBtnAnswerQuestion.setOnClickListener(mOnAnswerQuestionClick);
		mBtnSendHistory.setOnClickListener(mOnSendHistoryClick);
		mBtnReceiveHistory.setOnClickListener(mOnReceiveHistoryClick);
		mBtnClearHistory.setOnClickListener(mOnClearHistoryClick);
		mBtnSimulator.setOnClickListener(mOnSimulatorClick);
		mBtnSyncSimulate.setOnClickListener(mOnSyncSimulateClick);

		IntentFilter filter = new IntentFilter();
		filter.addAction(InteractionService.BROADCAST_DISCONNECT);
		filter.addAction(InteractionService.BROADCAST_RECEIVE_QUESTION);
		filter.addAction(InteractionService.BROADCAST_RECEIVE_PICTURE);
		filter.addAction(InteractionService.BROADCAST_ACTION_CONTROL);
		// Registered here and unregistered first in onDestroy, so broadcasts are handled only
		// while the activity exists.
		registerReceiver(mReceiver, filter);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(InteractionService.BROADCAST_DISCONNECT)) {
				ToastMsg.show("断开互动");
				mBtnStart.setText("加入互动");
			} else if (intent.getAction().equals(InteractionService.BROADCAST_RECEIVE_QUESTION)) {
				// The broadcast carries only the message id; the message itself is looked up in
				// the service's receive history, which relies on mInteractionClient already being
				// bound.
				int id = intent.getIntExtra("id", -1);
				mLatestQuestion = (QuestionMsg) mInteractionClient.findHistoryById(InteractionService.HistoryType.receive, id);
				ToastMsg.show("收到问题:" + mLatestQuestion.mDescribe + " "
						+ mLatestQuestion.mType.toString() + " " + mLatestQuestion.mChoiceTotal
						+ " 接收人:" + mLatestQuestion.mReceiver);
				ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(InteractionClientActivity.this);
				imageAsyncHelper.display(mIvReceive, mLatestQuestion.mDescribe);
			} else if (intent.getAction().equals(InteractionService.BROADCAST_RECEIVE_PICTURE)) {
				int id = intent.getIntExtra("id", -1);
				PictureMsg msg = (PictureMsg) mInteractionClient.findHistoryById(InteractionService.HistoryType.receive, id);
				ToastMsg.show("收到图片:" + msg.mPicture + " 接收人:" + msg.mReceiver);
				ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(InteractionClientActivity.this);
				imageAsyncHelper.display(mIvReceive, msg.mPicture);
			} else if (intent.getAction().equals(InteractionService.BROADCAST_ACTION_CONTROL)) {
				// Action control arrives as a parcelable message; a positive mState opens
				// InteractionSyncActivity with it, and any other state is ignored here.
				ActionControlMsg msg = intent.getParcelableExtra("msg");

				if (msg.mState > 0) {
					Intent intentSync = new Intent(InteractionClientActivity.this, InteractionSyncActivity.class);
					intentSync.putExtra("msg", msg);
					startActivity(intentSync);
				}
			}
		}
	};

	private View.OnClickListener mOnSyncSimulateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mInteractionClient != null && mInteractionClient.isInteracting()) {
				if (mActionSimulator == null) {
					mInteractionClient.startBroadcast("224.0.0.1", 18000);
					mInteractionClient.setBroadcastReceiveListener(new BroadcastUtils.BroadcastReceiveListener() {
						@Override
						public void onReceive(GZipPacket packet) {
							if (packet.msg instanceof ActionDataMsg) {
								ActionDataMsg actionMsg = (ActionDataMsg) packet.msg;

								if (!actionMsg.mActions.isEmpty()) {
									int firstId = actionMsg.mActions.get(0).mId;
									int count = actionMsg.mActions.size();

									// a gap in action ids means packets were lost
									if (mCurrentActionId > 0 && firstId > mCurrentActionId + 1) {
										// Example: with mCurrentActionId at 10 and a packet whose
										// first id is 14, ids 11 to 13 are missing, so 14 - 10 - 1
										// = 3 is reported.
										ToastMsg.show("丢" + (firstId - mCurrentActionId - 1) + "个动作");
									}

									// Advances to the last id in this packet: a first id of 14
									// with 3 actions gives 16, so a next packet starting at 17
									// reports nothing.
									mCurrentActionId = firstId + count - 1;
								}
							}
						}
					});
					mActionSimulator = new ActionSimulator(mInteractionClient);
					mActionSimulator.start();

					mBtnSyncSimulate.setText("停止同步模拟");
				} else {
					// Stopping: interrupts the simulator thread, drops the reference so the next
					// click starts a new one, and stops multicast.
					mActionSimulator.interrupt();
					mActionSimulator = null;
					mInteractionClient.stopBroadcast();

					mBtnSyncSimulate.setText("开始同步模拟");
				}
			} else {
				ToastMsg.show("未加入互动");
			}
		}
	};

	private View.OnClickListener mOnClearHistoryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mInteractionClient == null) {
				ToastMsg.show("未加入互动");
				return;
			}
			// Clears both directions; the question held in mLatestQuestion is a separate reference
			// and is kept.
			mInteractionClient.clearHistory(InteractionService.HistoryType.receive);
			mInteractionClient.clearHistory(InteractionService.HistoryType.send);
			ToastMsg.show("历史清除");
		}
	};

	private View.OnClickListener mOnReceiveHistoryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mInteractionClient == null) {
				ToastMsg.show("未加入互动");
				return;
			}
			List<InteractionMsgBase> history = mInteractionClient.getHistory(InteractionService.HistoryType.receive);
			ToastMsg.show("已接收" + history.size() + "个消息");
		}
	};

	private View.OnClickListener mOnSendHistoryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mInteractionClient == null) {
				ToastMsg.show("未加入互动");
				return;
			}
			List<InteractionMsgBase> history = mInteractionClient.getHistory(InteractionService.HistoryType.send);
			ToastMsg.show("已发送" + history.size() + "个消息");
		}
	};

	private View.OnClickListener mOnPictureClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mInteractionClient != null && mInteractionClient.isInteracting()) {
				// Two async steps: the picked image is uploaded first, and only the returned URL
				// is sent in the PictureMsg, so a failed upload sends nothing.
				mImageInputHelper.show(new ImageInputHelper.OnResultListener() {
					@Override
					public void onResult(String path) {
						BaseInfoInterface.uploadImage(path, new WebInterfaceGetResult(InteractionClientActivity.this) {
							@Override
							protected void onSuccess(WebInterfaceResult result) {
								FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);
								mInteractionClient.sendPackage(new PictureMsg(null, fileUrlEntity.url), new InteractionService.OnResultListener() {
									@Override
									public void onSuccess() {
										ToastMsg.show("图片发送成功");
									}

									@Override
									public void onFailed(String error) {
										ToastMsg.show("消息发送失败, 原因:" + error);
									}
								});
							}

							@Override
							protected void onFailure(int code, String errInfo) {
								ToastMsg.show("图片上传失败，原因：" + errInfo);
							}
						});
					}
				});
			} else {
				ToastMsg.show("未加入互动");
			}
		}
	};

	private View.OnClickListener mOnHoldUpHandClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mInteractionClient != null && mInteractionClient.isInteracting()) {
				mInteractionClient.sendPackage(new HoldUpHandMsg(null), new InteractionService.OnResultListener() {
					@Override
					public void onSuccess() {
						ToastMsg.show("举手成功");
					}

					@Override
					public void onFailed(String error) {
						ToastMsg.show("消息发送失败, 原因:" + error);
					}
				});
			} else {
				ToastMsg.show("未加入互动");
			}
		}
	};

	private View.OnClickListener mOnAnswerQuestionClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mInteractionClient != null && mInteractionClient.isInteracting()) {
				// A question can be answered only once: a null question, or one whose mAnswers
				// list is not empty, is refused.
				if (mLatestQuestion == null) {
					ToastMsg.show("老师尚未提问");
				} else if (!mLatestQuestion.mAnswers.isEmpty()) {
					ToastMsg.show("最近一次提问已回答，不允许重复作答");
				} else {
					// Final so the upload callback below can fill in mAnswer later; the answer
					// starts empty and is tied to the question's mId.
					final QuestionAnsMsg answer = new QuestionAnsMsg(null, mLatestQuestion.mId, "");

					if (mLatestQuestion.mType == QuestionMsg.QuestionType.choice) {
						// Choice questions get a random answer from 0 to 11 as a string, for
						// example "7"; other question types answer with an uploaded image URL.
						int choice = new Random().nextInt(12);
						answer.mAnswer = String.valueOf(choice);
						sendQuestionAnsMsg(answer);
					} else {
						mImageInputHelper.show(new ImageInputHelper.OnResultListener() {
							@Override
							public void onResult(String path) {
								BaseInfoInterface.uploadImage(path, new WebInterfaceGetResult(InteractionClientActivity.this) {
									@Override
									protected void onSuccess(WebInterfaceResult result) {
										FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);
										answer.mAnswer = fileUrlEntity.url;
										sendQuestionAnsMsg(answer);
									}

									@Override
									protected void onFailure(int code, String errInfo) {
										ToastMsg.show("图片上传失败，原因：" + errInfo);
									}
								});
							}
						});
					}
				}
			} else {
				ToastMsg.show("未加入互动");
			}
		}
	};

	private View.OnClickListener mOnStartClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Three states: not bound yet (bind, then log in and join), bound and in an
			// interaction (leave), or bound but idle (log in again and join).
			if (mInteractionClient == null) {
				// A connection with no service yet means binding is still pending; returning here
				// keeps a double click from binding twice.
				if (mServiceConnection != null) {
					return;
				}
				// On the first click the service is bound. Joining happens only after binding
				// hands back the service instance and the typed id has logged in, since the join
				// message carries the logged-in account's id.
				mServiceConnection = InteractionService.bindService(getBaseContext(), InteractionClientService.class, new InteractionService.OnBindResultListener() {
					@Override
					public void onResult(InteractionService service) {
						mInteractionClient = (InteractionClientService) service;
						ToastMsg.show("互动服务连接");
						AccountInterface.login(mEdtId.getText().toString(), "1", new WebInterfaceGetResult(null) {
							@Override
							protected void onSuccess(WebInterfaceResult result) {
								joinInteraction();
							}

							@Override
							protected void onFailure(int code, String errInfo) {
								ToastMsg.show(errInfo);
							}
						});
					}
				});
			} else if (mInteractionClient.isInteracting()) {
				mInteractionClient.leaveInteraction();
				mBtnStart.setText("加入互动");
			} else {
				// Bound but idle: skips binding and repeats the login-then-join sequence.
				AccountInterface.login(mEdtId.getText().toString(), "1", new WebInterfaceGetResult(null) {
					@Override
					protected void onSuccess(WebInterfaceResult result) {
						joinInteraction();
					}

					@Override
					protected void onFailure(int code, String errInfo) {
						ToastMsg.show(errInfo);
					}
				});
			}
		}
	};

	private View.OnClickListener mOnSimulatorClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every earlier simulator leaves before the list is cleared, so each click replaces
			// the set instead of adding to it.
			if (!mSimulators.isEmpty()) {
				for (InteractionClientSimulator simulator : mSimulators) {
					if (simulator.isInteracting()) {
						simulator.leaveInteraction();
					}
				}
			}

			mSimulators.clear();
			int id;
			int count;
			// The old set is already cleared at this point, so invalid input leaves no simulators
			// running.
			try {
				id = Integer.valueOf(mEdtSimulatorId.getText().toString());
				count = Integer.valueOf(mEdtSimulatorCount.getText().toString());
			} catch (NumberFormatException e) {
				ToastMsg.show("模拟器参数无效");
				return;
			}
			// Ids run on from the typed id: id 100 with count 3 gives simulators 100, 101 and 102,
			// each joining the typed server; a count of 0 or less creates none.
			for (int i = 0; i < count; i++) {
				InteractionClientSimulator simulator = new InteractionClientSimulator(id + i);
				simulator.joinInteraction(mEdtServer.getText().toString());
				mSimulators.add(simulator);
			}
		}
	};

	/**
	 * Shared by both answer paths, so the random choice and the uploaded-image answer are sent and
	 * reported the same way.
	 */
	private void sendQuestionAnsMsg(final QuestionAnsMsg ansMsg) {
		mInteractionClient.sendPackage(ansMsg, new InteractionService.OnResultListener() {
			@Override
			public void onSuccess() {
				ToastMsg.show("回答完成");
			}

			@Override
			public void onFailed(String error) {
				ToastMsg.show("消息发送失败, 原因:" + error);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so ImageInputHelper, shown from this activity, can handle the activity result.
		mImageInputHelper.onActivityResult(requestCode, resultCode, data);
	}

	private void joinInteraction() {
		// Called only after a successful login; the server address is read from the field at that
		// moment.
		mInteractionClient.joinInteraction(mEdtServer.getText().toString(), new InteractionService.OnResultListener() {
			@Override
			public void onSuccess() {
				ToastMsg.show("互动已加入");
				// The button text is posted to the UI thread because this listener is not assumed
				// to run on it; the toast is shown directly.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBtnStart.setText("离开互动");
					}
				});
			}

			@Override
			public void onFailed(String error) {
				ToastMsg.show("互动开启失败，原因：" + error);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The receiver is removed first, so no broadcast reaches the handlers while the rest is
		// torn down.
		unregisterReceiver(mReceiver);

		for (InteractionClientSimulator simulator : mSimulators) {
			if (simulator.isInteracting()) {
				simulator.leaveInteraction();
			}
		}
		mSimulators.clear();

		if (mActionSimulator != null) {
			mActionSimulator.interrupt();
			mActionSimulator = null;
		}

		// Multicast is stopped even if sync simulation was never started; unbinding comes last,
		// after the calls made on the service.
		if (mInteractionClient != null) {
			mInteractionClient.stopBroadcast();
		}

		if (mServiceConnection != null) {
			unbindService(mServiceConnection);
		}

		super.onDestroy();
	}
}
