/*
 * Checks that DownloadPresetDataService fetches form and preset data from the test server started
 * by server() and stores it. It must set both download flags in SharedPrefenceUtil and call the
 * save-complete listener. After that, HighGradeManager and SymptomSelectManager lookups return the
 * stored items.
 */
package com.quarotra.chemist.util;

import static com.quarotra.chemist.TestSupport.server;
import static com.quarotra.chemist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quarotra.chemist.manager.HighGradeManager;
import com.quarotra.chemist.manager.SymptomSelectManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadPresetDataServiceTest {

	@Test
	public void storesTheServersItemsWhichTheManagersThenFind() {
		server();
		Application app = RuntimeEnvironment.getApplication();
		// 没有复制内置数据库：DatabaseHelper 建的是空表
		HighGradeManager high = new HighGradeManager(app);
		// The forms table starts empty, so any later non-empty result can only come from the
		// download.
		assertEquals(0, high.searchFormName(HighGradeManager.JIXING).length);

		AtomicBoolean complete = new AtomicBoolean();
		DownloadPresetDataService service = new DownloadPresetDataService(app);
		service.setSaveCompelteListener(() -> complete.set(true));
		service.getFromData();
		service.getPresetData();
		// The download finishes asynchronously, so the form flag is still false right after the
		// calls; waitFor polls until the listener has run and the flag is set.
		assertFalse(SharedPrefenceUtil.getDownloadFormSuccess(app));
		waitFor(() -> complete.get() && SharedPrefenceUtil.getDownloadFormSuccess(app));
		assertTrue(SharedPrefenceUtil.getDownloadPreset(app));

		assertEquals(Arrays.asList("片剂", "胶囊", "颗粒剂", "软膏"),
				Arrays.asList(high.searchFormName(HighGradeManager.JIXING)));
		assertEquals(Arrays.asList("口服", "外用"), Arrays.asList(high.searchFormName(HighGradeManager.YONGFA)));
		assertEquals("503-2U1-3-503", high.searchObjectId("成人"));
		// With age 40, male sex and an empty list as the last argument, the keyword search returns
		// the two stored symptoms containing the keyword, in this order.
		assertEquals(Arrays.asList("头痛", "腹痛"),
				new SymptomSelectManager(app).searchWidthKeywrod("痛", 40, "男", new ArrayList<String>()));
	}
}
