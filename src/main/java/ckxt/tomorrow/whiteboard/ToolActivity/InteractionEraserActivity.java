/*
 * Shows a panel of eraser-size buttons, highlights the one matching the size passed in the
 * launching intent, and returns the chosen size to the caller as an activity result. onCreate
 * inflates the layout, wires the buttons, registers a receiver, then reads the intent. A click
 * maps the button to a pixel size, sets RESULT_OK and finishes. A broadcast with the close action
 * also finishes the panel, and onDestroy unregisters that receiver.
 */
package ckxt.tomorrow.whiteboard.ToolActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ckxt.tomorrow.whiteboard.R;

public class InteractionEraserActivity extends Activity {

	RelativeLayout mLayoutEraser;  //橡皮大小
	private NoteReciver mNoteReciver;
	/**
	 * The filter registers this action string and the receiver compares against it, so a sender
	 * must use exactly this text to close the panel.
	 */
	private String BROADCAST_ACTION_CLOSE = "关闭"; // 关闭
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interaction_eraser);

		initView();
		// 注册广播接收器
		registerBoradcastReceiver();
		
		// The type extra is required: getStringExtra returns null when it is absent, and switching
		// on a null String throws NullPointerException. Only "eraser" triggers highlighting.
		String type = getIntent().getStringExtra("type");
		switch (type) {
			case "eraser":
				// The fallback 1 matches no case in updateWidth, so a missing eraserSize leaves
				// every button unhighlighted.
				updateWidth(getIntent().getIntExtra("eraserSize", 1));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mNoteReciver != null) {
			unregisterReceiver(mNoteReciver);
			mNoteReciver = null;
		}
	}

	private void initView() {

		mLayoutEraser = (RelativeLayout) findViewById(R.id.layoutEraser);
		mLayoutEraser.setVisibility(View.VISIBLE);

		findViewById(R.id.btnSize1).setOnClickListener(mOnEraserSizeSelected);
		findViewById(R.id.btnSize2).setOnClickListener(mOnEraserSizeSelected);
		findViewById(R.id.btnSize3).setOnClickListener(mOnEraserSizeSelected);
		findViewById(R.id.btnSize4).setOnClickListener(mOnEraserSizeSelected);
		findViewById(R.id.btnSize5).setOnClickListener(mOnEraserSizeSelected);
		findViewById(R.id.btnSize7).setOnClickListener(mOnEraserSizeSelected);

		
	}
	
	private View.OnClickListener mOnEraserSizeSelected = new View.OnClickListener() {
        @Override public void onClick(View v) {
            int id = v.getId();
            // These values must stay in step with the cases in updateWidth: e.g. btnSize4 returns
            // 15, and a later launch with eraserSize 15 highlights btnSize4 again. btnSize7
            // carries 60.
            int eraserSize = 2;//默认起始值
            if(id == R.id.btnSize1){
            	eraserSize = 2;
            }else if(id == R.id.btnSize2){
            	eraserSize = 5;
            }else if(id == R.id.btnSize3){
            	eraserSize = 10;
            }else if(id == R.id.btnSize4){
            	eraserSize = 15;
            }else if(id == R.id.btnSize5){
            	eraserSize = 30;
            }else if(id == R.id.btnSize7){
            	eraserSize = 60;
            }
            Intent data = new Intent();//传输值设置
            data.putExtra("eraserSize", eraserSize);
            setResult(RESULT_OK, data);
            finish();
        }
    };

	// 更新对应的线条宽度按钮显示状态
	private void updateWidth(int width) {
		View btn = null;
		switch (width) {
			case 2:
				btn = findViewById(R.id.btnSize1);
				break;
			case 5:
				btn = findViewById(R.id.btnSize2);
				break;
			case 10:
				btn = findViewById(R.id.btnSize3);
				break;
			case 15:
				btn = findViewById(R.id.btnSize4);
				break;
			case 30:
				btn = findViewById(R.id.btnSize5);
				break;
			case 60:
				btn = findViewById(R.id.btnSize7);
				break;
			default:
				break;
		}
		// instanceof also rejects null, so a width with no matching case simply skips
		// highlighting.
		if (btn instanceof ImageButton) {
			setSelectedState((ImageButton)btn);
		}
		
	}
	
	// 动态设置ImageButton的SelectState
	private void setSelectedState(ImageButton btn) {
		Drawable drawable = btn.getDrawable();
		if (drawable instanceof StateListDrawable) {
			StateListDrawable sld = (StateListDrawable)drawable;
			// Takes the first drawable listed in the state list and sets it as a plain image, so
			// the button keeps that look whatever its pressed or selected state; a non-state-list
			// drawable or an empty list is left alone.
			DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState)sld.getConstantState();
			if (dcs.getChildCount() > 0) {
				btn.setImageDrawable(dcs.getChildren()[0]);
			}
		}
	}
	
	/**
	 * 注册广播接收器
	 */
	private void registerBoradcastReceiver() {
		mNoteReciver = new NoteReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION_CLOSE); // 关闭
		// The receiver is registered here during onCreate, which is why onDestroy must unregister
		// it.
		registerReceiver(mNoteReciver, intentFilter);
	}
	/**
	 * 广播接收器
	 */
	private class NoteReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BROADCAST_ACTION_CLOSE)) // 关闭
			{
				finish();
			}
		}

	}
}
