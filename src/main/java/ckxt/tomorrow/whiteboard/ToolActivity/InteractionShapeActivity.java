/*
 * Shows a row of shape buttons, highlights the one matching the shape code in the launching
 * intent, and returns the picked code to the caller as a result. Codes run 1 to 7 for btnRect,
 * btnCircle, btnTriangle, btnLine, btnArrow, btnPentagon and btnText in that order. The click
 * listener and updateShape must keep the same numbering so a returned code is highlighted on the
 * next launch.
 */
package ckxt.tomorrow.whiteboard.ToolActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import ckxt.tomorrow.whiteboard.R;

public class InteractionShapeActivity extends Activity {

	LinearLayout mLayoutShape;
	/**
	 * Holds the code chosen by a click; it is only read within the same onClick that sets it.
	 */
	int shape;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interaction_shape);

		initView();

		// A missing type extra is null, and switching on it throws NullPointerException. The
		// fallback shape 0 matches no case, so nothing is highlighted.
		String type = getIntent().getStringExtra("type");
		switch (type) {
			case "shape":
				updateShape(getIntent().getIntExtra("shape", 0));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Nothing is registered in this activity, so there is nothing to release here.
		super.onDestroy();
	}

	private void initView() {

		mLayoutShape = (LinearLayout) findViewById(R.id.layoutShape);
		mLayoutShape.setVisibility(View.VISIBLE);

		findViewById(R.id.btnRect).setOnClickListener(mOnShapeSelected);
		findViewById(R.id.btnCircle).setOnClickListener(mOnShapeSelected);
		findViewById(R.id.btnTriangle).setOnClickListener(mOnShapeSelected);
		findViewById(R.id.btnLine).setOnClickListener(mOnShapeSelected);
		findViewById(R.id.btnArrow).setOnClickListener(mOnShapeSelected);
		findViewById(R.id.btnPentagon).setOnClickListener(mOnShapeSelected);
		findViewById(R.id.btnText).setOnClickListener(mOnShapeSelected);

		
	}
	
	private View.OnClickListener mOnShapeSelected = new View.OnClickListener() {
        @Override public void onClick(View v) {
            int id = v.getId();
            // Fallback 1 only applies to a view outside the seven wired buttons. For example,
            // btnArrow yields 5, and a later launch that passes 5 back to updateShape highlights
            // btnArrow.
            shape = 1;//默认起始值
            if(id == R.id.btnRect){
            	shape = 1;
            }else if(id == R.id.btnCircle){
            	shape = 2;
            }else if(id == R.id.btnTriangle){
            	shape = 3;
            }else if(id == R.id.btnLine){
            	shape = 4;
            }else if(id == R.id.btnArrow){
            	shape = 5;
            }else if(id == R.id.btnPentagon){
            	shape = 6;
            }else if(id == R.id.btnText){
            	shape = 7;
            }
            Intent data = new Intent();//传输值设置
            data.putExtra("shape", shape);
            setResult(RESULT_OK, data);
            finish();
        }
    };

	// 更新对应的形状按钮显示状态
	private void updateShape(int shape) {
		View btn = null;
		switch (shape) {
			case 1:
				btn = findViewById(R.id.btnRect);
				break;
			case 2:
				btn = findViewById(R.id.btnCircle);
				break;
			case 3:
				btn = findViewById(R.id.btnTriangle);
				break;
			case 4:
				btn = findViewById(R.id.btnLine);
				break;
			case 5:
				btn = findViewById(R.id.btnArrow);
				break;
			case 6:
				btn = findViewById(R.id.btnPentagon);
				break;
			case 7:
				btn = findViewById(R.id.btnText);
				break;
			default:
				break;
		}
		if (btn instanceof ImageButton) {
			setSelectedState((ImageButton)btn);
		}
		
	}
	
	// 动态设置ImageButton的SelectState
	private void setSelectedState(ImageButton shape) {
		// Replaces the state list with its first listed drawable so the current shape stays shown
		// in that look. Buttons without a StateListDrawable, or with an empty one, are left
		// unchanged.
		Drawable drawable = shape.getDrawable();
		if (drawable instanceof StateListDrawable) {
			StateListDrawable sld = (StateListDrawable)drawable;
			DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState)sld.getConstantState();
			if (dcs.getChildCount() > 0) {
				shape.setImageDrawable(dcs.getChildren()[0]);
			}
		}
	}
}
