/*
 * Opens the dashboard for a signed-in user and checks its two downloads: the server holds one
 * bookmark for user 77 while the local table holds a row the server lacks, and the configuration
 * file names a new BaseURL. Once both of the dashboard's dialogs have closed, Utils.BASE_URL holds
 * the served value, the first grid cell passes a PDF address built on it, and the local table
 * holds only the server's bookmark with status 1.
 */
package com.fenrivio.quranalmajeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.GridView;

import com.fenrivio.daos.BookmarksDAO;
import com.fenrivio.interfaces.MyConstants;
import com.fenrivio.models.BookmarkModel;
import com.fenrivio.testing.AppHost;
import com.fenrivio.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DashboardSyncTest {

	@Test
	public void signedInDashboardDownloadsBookmarksAndConfiguration() throws Exception {
		AppHost.startApp();
		String held = AppHost.request("POST", "https://api.bookmark-server.example/1.0/bookmarks",
				"{\"UserId\":\"77\",\"Url\":\"http://www.quranpda.com/Mishary_AlAfasy/002.mp3\",\"AudioPosition\":\"42\",\"BookmarkType\":2}");
		String serverId = new JSONObject(held).getString("Id");
		BookmarksDAO dao = new BookmarksDAO(org.robolectric.RuntimeEnvironment.getApplication()).open();
		dao.addData(new BookmarkModel("9999", "http://www.quranpda.com/gone.mp3", "0", "5", 1, "2"));
		Utils.APPLICATION_SHARED_PREFERENCE.edit().putString(MyConstants.USER_ID, "77").commit();
		AppHost.serve("http://content-server.example:2080/quranAlMajid/configuration.txt",
				"{\"BaseURL\":\"http://files.example:2080/QuranPDA2/\"}".getBytes("UTF-8"));

		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

		// Done is read as two dialogs shown and none still showing, one for each download.
		AppHost.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals("http://files.example:2080/QuranPDA2/", Utils.BASE_URL);
		((GridView) dashboard.findViewById(R.id.MainActivity_grid)).performItemClick(null, 0, 0);
		assertEquals("http://files.example:2080/QuranPDA2/Quran_Arabic_Uthmani_PDF/",
				shadowOf(dashboard).getNextStartedActivity().getStringExtra(MyConstants.PDF_URL));
		dao.open();
		Cursor c = dao.getAllInformation();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The stale row is gone, and the remaining row holds the id the server issued, with status
		// 1.
		assertEquals(serverId, c.getString(c.getColumnIndex("Id")));
		assertEquals(1, c.getInt(c.getColumnIndex("StatusCode")));
		c.close();
	}
}
