/*
 * Pen settings popup with two panels, one of color buttons and one of width buttons, switched by
 * the btnColor and btnSize tabs. onCreate hides both panels, wires every button and registers a
 * close receiver. For type "pen" it highlights the incoming color and width and opens the color
 * panel. Picking a color returns it under "color" and picking a width returns it under "size",
 * each with RESULT_OK and finish. A close broadcast finishes the popup without a result, and the
 * receiver registered in onCreate is released in onDestroy.
 */
package ckxt.tomorrow.whiteboard.ToolActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import ckxt.tomorrow.whiteboard.R;

public class InteractionToolActivity extends Activity {

	LinearLayout mLayoutColor;  //画笔颜色
	LinearLayout mLayoutSize; //画笔宽度
	private NoteReciver mNoteReciver;
	/**
	 * Same action text as the eraser panel's receiver, so one broadcast with it closes either
	 * panel while it is open.
	 */
	private String BROADCAST_ACTION_CLOSE = "关闭"; // 关闭
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interaction_tool);
		initView();
		// 注册广播接收器
		registerBoradcastReceiver();
		
		// A missing type extra is null, and switching on it throws NullPointerException; any type
		// other than "pen" leaves both panels hidden.
		String type = getIntent().getStringExtra("type");
		switch (type) {
			case "pen":
				updateColor(getIntent().getIntExtra("color", Color.BLACK));
				// The width arrives under "width" but the chosen width is returned under "size",
				// so callers read and write different keys. The fallback 1 highlights btnSize1.
				updateWidth(getIntent().getIntExtra("width", 1));
				// The color panel is shown first; the size panel appears only after btnSize is
				// tapped.
				mLayoutColor.setVisibility(View.VISIBLE);
				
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
		mLayoutColor = (LinearLayout) findViewById(R.id.layoutColor);
		mLayoutSize = (LinearLayout) findViewById(R.id.layoutSize);
		
		// Both panels start hidden so that only the branch in onCreate or a tab click decides
		// which panel is visible.
		mLayoutColor.setVisibility(View.GONE);
		mLayoutSize.setVisibility(View.GONE);
		
		findViewById(R.id.btnColor1).setOnClickListener(mOnColorSelected);
		findViewById(R.id.btnColor2).setOnClickListener(mOnColorSelected);
		findViewById(R.id.btnColor3).setOnClickListener(mOnColorSelected);
		findViewById(R.id.btnColor4).setOnClickListener(mOnColorSelected);
		findViewById(R.id.btnColor5).setOnClickListener(mOnColorSelected);
		findViewById(R.id.btnColor6).setOnClickListener(mOnColorSelected);

		findViewById(R.id.btnSize1).setOnClickListener(mOnSizeSelected);
		findViewById(R.id.btnSize2).setOnClickListener(mOnSizeSelected);
		findViewById(R.id.btnSize3).setOnClickListener(mOnSizeSelected);
		findViewById(R.id.btnSize4).setOnClickListener(mOnSizeSelected);
		findViewById(R.id.btnSize5).setOnClickListener(mOnSizeSelected);
		findViewById(R.id.btnSize6).setOnClickListener(mOnSizeSelected);
		
		findViewById(R.id.btnSize).setOnClickListener(onSizeClick);
		findViewById(R.id.btnColor).setOnClickListener(onColorClick);
	}
	
	private View.OnClickListener mOnColorSelected = new View.OnClickListener() {
        @Override public void onClick(View v) {
            int id = v.getId();
            // Returns full ARGB constants from Color, which updateColor switches on; e.g.
            // btnColor3 returns Color.RED, and a later launch with that color highlights
            // btnColor3.
            int color = Color.BLACK;//默认起始值
            if(id == R.id.btnColor1){
            	color = Color.BLACK;
            }else if(id == R.id.btnColor2){
            	color = Color.GRAY;
            }else if(id == R.id.btnColor3){
            	color = Color.RED;
            }else if(id == R.id.btnColor4){
            	color = Color.YELLOW;
            }else if(id == R.id.btnColor5){
            	color = Color.GREEN;
            }else if(id == R.id.btnColor6){
            	color = Color.BLUE;
            }
            Intent data = new Intent();//传输值设置
            data.putExtra("color", color);
            setResult(RESULT_OK, data);
            finish();
        }
    };
	private View.OnClickListener mOnSizeSelected = new View.OnClickListener() {
        @Override public void onClick(View v) {
            int id = v.getId();
            // The size steps 1, 2, 5, 10, 15 and 30 match updateWidth's cases one to one, so the
            // width returned here is re-highlighted on the next launch.
            int size = 1;//默认起始值
            if(id == R.id.btnSize1){
            	size = 1;
            }else if(id == R.id.btnSize2){
            	size = 2;
            }else if(id == R.id.btnSize3){
            	size = 5;
            }else if(id == R.id.btnSize4){
            	size = 10;
            }else if(id == R.id.btnSize5){
            	size = 15;
            }else if(id == R.id.btnSize6){
            	size = 30;
            }
            Intent data = new Intent();//传输值设置
            data.putExtra("size", size);
            setResult(RESULT_OK, data);
            finish();
        }
    };
    
    
    /**
     * Each tab handler hides the other panel before showing its own, so at most one panel is
     * visible after a tab click.
     */
    View.OnClickListener onColorClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mLayoutSize.setVisibility(View.GONE);
			mLayoutColor.setVisibility(View.VISIBLE);
		}
    };
    
    View.OnClickListener onSizeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mLayoutColor.setVisibility(View.GONE);
			mLayoutSize.setVisibility(View.VISIBLE);
		}
    };
    
	
	// 更新对应的颜色按钮显示状态
	private void updateColor(int color) {
		View btn = null;
		// Color constants are compile-time ints, so they can be switch labels. Any other color,
		// such as a custom shade, matches no case and nothing is highlighted.
		switch (color) {
			case Color.BLACK:
				btn = findViewById(R.id.btnColor1);
				break;
			case Color.GRAY:
				btn = findViewById(R.id.btnColor2);
				break;
			case Color.RED:
				btn = findViewById(R.id.btnColor3);
				break;
			case Color.YELLOW:
				btn = findViewById(R.id.btnColor4);
				break;
			case Color.GREEN:
				btn = findViewById(R.id.btnColor5);
				break;
			case Color.BLUE:
				btn = findViewById(R.id.btnColor6);
				break;
			
			default:
				break;
		}
		if (btn instanceof ImageButton) {
			setSelectedState((ImageButton)btn);
		}
		
	}

	// 更新对应的线条宽度按钮显示状态
	private void updateWidth(int width) {
		View btn = null;
		switch (width) {
			case 1:
				btn = findViewById(R.id.btnSize1);
				break;
			case 2:
				btn = findViewById(R.id.btnSize2);
				break;
			case 5:
				btn = findViewById(R.id.btnSize3);
				break;
			case 10:
				btn = findViewById(R.id.btnSize4);
				break;
			case 15:
				btn = findViewById(R.id.btnSize5);
				break;
			case 30:
				btn = findViewById(R.id.btnSize6);
				break;
			default:
				break;
		}
		if (btn instanceof ImageButton) {
			setSelectedState((ImageButton)btn);
		}
		
	}
	
	// 动态设置ImageButton的SelectState
	private void setSelectedState(ImageButton btn) {
		Drawable drawable = btn.getDrawable();
		if (drawable instanceof StateListDrawable) {
			StateListDrawable sld = (StateListDrawable)drawable;
			// getConstantState is cast to DrawableContainerState to reach the list of children.
			// The first listed child then replaces the state list, so the highlighted button no
			// longer swaps images on press.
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
		// Registered in onCreate and unregistered in onDestroy, so the popup listens for the close
		// action only while it exists.
		mNoteReciver = new NoteReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION_CLOSE); // 关闭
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
