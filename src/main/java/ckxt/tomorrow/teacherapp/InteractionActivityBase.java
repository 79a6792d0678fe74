/*
 * Activity base that plays countdown tones through a ToneGenerator created on first use and
 * reports the window size in pixels. The generator is released in onDestroy.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.DisplayMetrics;

/**
 * 互动界面基类：倒计时提示音和窗口尺寸。不设置内容视图，子类在 super.onCreate 之后
 * 才 requestWindowFeature / setContentView。
 */
public class InteractionActivityBase extends Activity
{
	/**
	 * Created on the first tone and released in onDestroy.
	 */
	private ToneGenerator mToneGenerator;

	/** 倒计时滴答声 */
	public void playVoiceing()
	{
		playTone(ToneGenerator.TONE_PROP_BEEP, 150);
	}

	/** 倒计时结束提示音 */
	public void playVoiceEnd()
	{
		playTone(ToneGenerator.TONE_PROP_BEEP2, 800);
	}

	private void playTone(int tone, int durationMs)
	{
		try
		{
			if (mToneGenerator == null)
			{
				// Uses the music stream at full volume, so loudness follows the media volume
				// setting.
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
			}
			// startTone returns without waiting, and a new tone replaces any tone still playing.
			mToneGenerator.startTone(tone, durationMs);
		}
		catch (RuntimeException e)
		{
			// 设备无法创建音频输出时不出声
			e.printStackTrace();
		}
	}

	/** 窗口宽度（像素） */
	public int getWindowWidth()
	{
		return getMetrics().widthPixels;
	}

	/** 窗口高度（像素） */
	public int getWindowHeight()
	{
		return getMetrics().heightPixels;
	}

	private DisplayMetrics getMetrics()
	{
		// New metrics on each call, so the values reflect the current orientation.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	@Override
	protected void onDestroy()
	{
		if (mToneGenerator != null)
		{
			mToneGenerator.release();
			mToneGenerator = null;
		}
		super.onDestroy();
	}
}
