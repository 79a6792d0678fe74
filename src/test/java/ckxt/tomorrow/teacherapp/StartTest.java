package ckxt.tomorrow.teacherapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.entity.BaseDataEntity;

/** The launcher routes to the intro on the first run, to the login later, and loads BaseInfo. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		AppHost.startPlatform();
		// With the entry cleared, the instanceof check in the first test can only pass if the
		// launch fetches BaseInfo again.
		DataDictionary.singleton.putData("BaseInfo", null);
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void firstRunShowsIntroThenLogin() {
		Activity screen = host.launch();
		assertTrue(screen instanceof IntroduceActivity);
		host.waitFor(() -> DataDictionary.singleton.getData("BaseInfo") != null, 5000);
		assertTrue(DataDictionary.singleton.getData("BaseInfo") instanceof BaseDataEntity);
		((IntroduceActivity) screen).mGuideBtn.performClick();
		assertTrue(host.settle() instanceof LoginActivity);
	}

	@Test
	public void laterRunsOpenLogin() {
		// Committing isFirstIn as false before launch is what sends the launcher past the intro to
		// the login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("ckxt_student_app_data", Context.MODE_PRIVATE)
				.edit().putBoolean("isFirstIn", false).commit();
		assertNotNull(host.launch());
		assertTrue(host.top() instanceof LoginActivity);
	}
}
