/*
 * Shows a three-page swipeable introduction and then leaves. onCreate reads the needLogin extra,
 * cancels the stored teacher account through HDTeacherAccountManager, and builds the pages. Each
 * page inflates the same layout, and only the last one shows the guide button. When needLogin is
 * true, that button sets the first-run flag to false in shared preferences and opens
 * WelcomeActivity before finishing; otherwise it only finishes. vpAdapter serves the fixed views
 * list to the ViewPager.
 */
package ckxt.tomorrow.teacherapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import ckxt.tomorrow.publiclibrary.common.hdtm.HDTeacherAccountManager;

import java.util.ArrayList;

public class IntroduceActivity extends Activity {

	Button mGuideBtn;

	ArrayList<View> views;
	
	/**
	 * Defaults to false when the launching intent has no needLogin extra.
	 */
	boolean needLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		getWindow().setBackgroundDrawable(null);
		Intent intent = getIntent();
		needLogin = intent.getBooleanExtra("needLogin", false);
		// Runs on every launch of this screen, so the saved account is cancelled before the pages
		// are shown.
		deleteUserData();
		initPages();
	}

	private void deleteUserData()
	{
		HDTeacherAccountManager.singleton.cancelAccount();
	}

	@SuppressLint("InflateParams")
	void initPages() {
		// 存放页面对象
		views = new ArrayList<View>();

		// 实例化三个布局
		LayoutInflater inflater = LayoutInflater.from(this);
		// 添加左边页面布局
		View view1 = inflater.inflate(R.layout.activity_guide_page, null);
		((ImageView)view1.findViewById(R.id.img_bg)).setImageResource(R.mipmap.ic_introduce1);
		// Pages one and two show the dot row with their own dot highlighted; page three hides the
		// dots and shows the button instead.
		view1.findViewById(R.id.layout_point).setVisibility(View.VISIBLE);
		((ImageView) view1.findViewById(R.id.img_point1)).setImageResource(R.mipmap.ic_in_point_pressed);
		view1.findViewById(R.id.btn_guide).setVisibility(View.GONE);
		views.add(view1);

		View view2 = inflater.inflate(R.layout.activity_guide_page, null);
		((ImageView)view2.findViewById(R.id.img_bg)).setImageResource(R.mipmap.ic_introduce2);
		view2.findViewById(R.id.layout_point).setVisibility(View.VISIBLE);
		((ImageView) view2.findViewById(R.id.img_point2)).setImageResource(R.mipmap.ic_in_point_pressed);
		view2.findViewById(R.id.btn_guide).setVisibility(View.GONE);
		views.add(view2);

		View view3 = inflater.inflate(R.layout.activity_guide_page, null);
		((ImageView)view3.findViewById(R.id.img_bg)).setImageResource(R.mipmap.ic_introduce3);
		view3.findViewById(R.id.layout_point).setVisibility(View.GONE);
		mGuideBtn = (Button)view3.findViewById(R.id.btn_guide);
		mGuideBtn.setVisibility(View.VISIBLE);
		// Only the last page's button gets the listener, so leaving the introduction means swiping
		// to page three.
		mGuideBtn.setOnClickListener(onClick);
		views.add(view3);

		// 设置适配器
		ViewPager vp = (ViewPager) findViewById(R.id.welcome_viewpager);
		vp.setAdapter(vpAdapter);
		vp.setCurrentItem(0);
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (needLogin) {
				// The flag goes to the "ckxt_student_app_data" file under "isFirstIn"; any reader
				// has to use that same file name and key.
				SharedPreferences sharedPrefs = getSharedPreferences("ckxt_student_app_data",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean("isFirstIn", false);
				// apply writes to disk in the background, but the in-memory preferences already
				// hold the new value when WelcomeActivity starts.
				editor.apply();
				Intent intent = new Intent(IntroduceActivity.this, WelcomeActivity.class);
				startActivity(intent);
			}
			finish();
		}
	};

	// 适配器
	PagerAdapter vpAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// Returns 0 while views is still null.
			return views != null ? views.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position from the fixed list, and instantiateItem adds the same View
			// objects back, so pages are reused rather than inflated again.
			container.removeView(views.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inserted at index 0 of the container, and the returned view is the key
			// that isViewFromObject compares by identity.
			container.addView(views.get(position), 0);
			return views.get(position);
		}
	};

}
