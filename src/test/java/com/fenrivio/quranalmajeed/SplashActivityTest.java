/*
 * Checks two things about SplashActivity. It moves an old bookmark, kept under a key in the shared
 * preferences, into the bookmarks database. It still opens the dashboard when the user leaves and
 * comes back during the splash. Both tests mount the SD card first and wait for the started
 * dashboard intent through AppHost.waitFor.
 */
package com.fenrivio.quranalmajeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;

import com.fenrivio.daos.BookmarksDAO;
import com.fenrivio.testing.AppHost;
import com.fenrivio.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashActivityTest {

	@Test
	public void splashPortsOldBookmarkThenOpensDashboard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With lazy loading on, the application is created only on first use; this call creates it
		// before its shared preference is written.
		RuntimeEnvironment.getApplication();
		// An old-style entry. The test expects the value 90500 to be stored as the position "90",
		// with the URL of the first surah and status code 2.
		Utils.APPLICATION_SHARED_PREFERENCE.edit().putInt("Abdul BasitAl-Fatiha", 90500).commit();

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		BookmarksDAO dao = new BookmarksDAO(splash).open();
		Cursor c = dao.getAllInformation();
		assertTrue(c.moveToFirst());
		assertEquals("http://www.quranpda.com/Abdul_Basit/001.mp3", c.getString(c.getColumnIndex("Url")));
		assertEquals("90", c.getString(c.getColumnIndex("AudioPosition")));
		assertEquals(2, c.getInt(c.getColumnIndex("StatusCode")));
		c.close();
		dao.close();

		// The dashboard is started some time after setup, so the test waits for the started intent
		// instead of reading it at once.
		AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(DashboardActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashLeftInItsFirstSecondOpensDashboardOnReturn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Pausing and stopping the splash right after setup, then sleeping 1.5 seconds, lets its
		// first second pass while it is in the background.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop();
		Thread.sleep(1500);
		// The test expects the dashboard to start only after the restart and resume.
		splash.restart().resume();
		AppHost.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		assertEquals(DashboardActivity.class.getName(), shadowOf(splash.get()).peekNextStartedActivity().getComponent().getClassName());
	}
}
