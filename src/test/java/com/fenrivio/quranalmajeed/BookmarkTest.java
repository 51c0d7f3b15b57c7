/*
 * Checks the media panel's bookmark button and BookmarksDAO. In the cases shown, a local row's
 * status code is 1 once the server holds it, 2 for a local add not on the server, 3 for a delete
 * waiting to be uploaded and 4 for a re-add of a bookmark the server already knows. The DAO reads
 * 0 for a URL with no row. Signing in writes a server-issued UserId to shared preferences, and the
 * server side is read back with a GET on the bookmark service.
 */
package com.fenrivio.quranalmajeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.fenrivio.adapters.QariDetailAudioTextAdapter;
import com.fenrivio.daos.BookmarksDAO;
import com.fenrivio.models.BookmarkModel;
import com.fenrivio.models.Model;
import com.fenrivio.services.SyncServices;
import com.fenrivio.testing.AppHost;
import com.fenrivio.testing.ListScreen;
import com.fenrivio.utils.Utils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookmarkTest {

	/**
	 * Bookmark service address; serverList adds UserId and AppId=2 to read one user's bookmarks.
	 */
	static final String SERVER = "https://api.bookmark-server.example/1.0/bookmarks";
	static final String FATIHA = AudioListTest.AUDIO_URL + "001.mp3";
	static final String BAQARAH = AudioListTest.AUDIO_URL + "002.mp3";
	/**
	 * Static, so each signIn in one run uses a new address: listener1, listener2 and so on.
	 */
	private static int users = 0;
	private Context app;
	private BookmarksDAO dao;
	private ListScreen list;
	private View button;

	@Before
	public void startApp() throws Exception {
		app = ListScreen.startApp();
		dao = new BookmarksDAO(app).open();
		ListScreen.downloaded("Al-Fatiha");
		ListScreen.downloaded("Al-Baqarah");
	}

	private void openAudioList() {
		list = ListScreen.surahList(Robolectric.buildActivity(DashboardActivity.class).setup().get(), 1);
		button = list.activity.findViewById(R.id.MediaPlayer_bookmark_btn);
	}

	/** plays a row for some seconds, then taps the bookmark button */
	private void bookmarkAt(int pos, int seconds) {
		// A row is started only when it is not the one playing, since tapping the playing row
		// would stop it.
		if (Model.getWhichPlayingPos() != pos) {
			list.play(pos);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		button.performClick();
		ShadowLooper.idleMainLooper();
	}

	private int icon() {
		// getCreatedFromResId gives the drawable resource the background came from, so the icon is
		// compared by resource id.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	private String signIn() throws Exception {
		String user = new JSONObject(AppHost.signUp("listener" + (++users) + "@mail.example")).getString("UserId");
		// commit writes the preference before the list screen reads it.
		Utils.APPLICATION_SHARED_PREFERENCE.edit().putString("UserId", user).commit();
		return user;
	}

	private String serverList(String user) throws Exception {
		return AppHost.request("GET", SERVER + "?UserId=" + user + "&AppId=2", null);
	}

	@Test
	public void signedOutAddsRemovesAndPlaysFromBookmark() throws Exception {
		openAudioList();
		bookmarkAt(1, 40);
		// Signed out, 40 s of play gives a local-only row: status 2 at position 40.
		assertEquals(2, dao.open().getStatusCode(FATIHA));
		assertEquals(40, dao.isBookmarked(FATIHA));
		assertEquals(R.drawable.bookmark_active, icon());
		assertEquals(View.VISIBLE, list.row(1).findViewById(R.id.QariDetailRow_bookmark_image).getVisibility());

		list.play(1);
		list.play(1);
		// Stopping and replaying the row resumes at the bookmarked 40 s.
		assertEquals(40, QariDetailAudioTextAdapter.mPlayer.getCurrentPosition() / 1000);

		button.performClick();
		// Signed out, removing deletes the row, and the id then reads 0.
		assertEquals(0, dao.getBookmarkId(FATIHA));
		assertEquals(R.drawable.bookmark_inactive, icon());
		assertEquals(View.GONE, list.row(1).findViewById(R.id.QariDetailRow_bookmark_image).getVisibility());
	}

	@Test
	public void signedInOnlineAddsAndDeletesOnServer() throws Exception {
		String user = signIn();
		openAudioList();
		bookmarkAt(1, 12);
		// A signed-in add goes to the server in the background, so the test waits for status 1;
		// the local id is then the one the server lists.
		AppHost.waitFor(() -> dao.getStatusCode(FATIHA) == 1);
		long id = dao.getBookmarkId(FATIHA);
		assertTrue(serverList(user).contains("\"Id\":\"" + id + "\""));
		assertEquals(R.drawable.bookmark_active, icon());

		button.performClick();
		AppHost.waitFor(() -> dao.getBookmarkId(FATIHA) == 0);
		assertEquals("[]", serverList(user));
		assertEquals(R.drawable.bookmark_inactive, icon());

		// a bookmark the server no longer holds: its error is shown and nothing changes
		bookmarkAt(1, 3);
		AppHost.waitFor(() -> dao.getStatusCode(FATIHA) == 1);
		// The bookmark is deleted on the server behind the app, so the next removal gets the
		// server's error, shown as a toast, and the local row keeps status 1.
		AppHost.request("GET", SERVER + "/delete?Id=" + dao.getBookmarkId(FATIHA), null);
		button.performClick();
		AppHost.waitFor(() -> "No bookmark with this Id".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, dao.getStatusCode(FATIHA));
		assertEquals(R.drawable.bookmark_active, icon());
	}

	@Test
	public void signedInOfflineMarksChangesForUpload() throws Exception {
		signIn();
		openAudioList();
		bookmarkAt(1, 12);
		AppHost.waitFor(() -> dao.getStatusCode(FATIHA) == 1);
		long id = dao.getBookmarkId(FATIHA);
		AppHost.setNetwork(false);

		button.performClick();
		// Offline, removing a synced bookmark keeps its row as status 3, and isBookmarked reads 0
		// for it.
		assertEquals(3, dao.getStatusCode(FATIHA));
		assertEquals(0, dao.isBookmarked(FATIHA));
		assertEquals(View.GONE, list.row(1).findViewById(R.id.QariDetailRow_bookmark_image).getVisibility());
		bookmarkAt(1, 20);
		assertEquals(4, dao.getStatusCode(FATIHA));
		// Row 1 is still playing, so 20 more seconds on top of 12 gives 32 s; the re-add is status
		// 4 and keeps the server id.
		assertEquals(32, dao.isBookmarked(FATIHA));
		assertEquals(id, dao.getBookmarkId(FATIHA));

		bookmarkAt(2, 5);
		assertEquals(2, dao.getStatusCode(BAQARAH));
		button.performClick();
		// A bookmark never uploaded is dropped outright when removed offline.
		assertEquals(0, dao.getBookmarkId(BAQARAH));
	}

	@Test
	public void wifiConnectingUploadsPendingBookmarks() throws Exception {
		String user = signIn();
		String kept = new JSONObject(AppHost.request("POST", SERVER, "{\"UserId\":\"" + user + "\",\"Url\":\"" + FATIHA
				+ "\",\"AudioPosition\":\"10\",\"BookmarkType\":2}")).getString("Id");
		String deleted = new JSONObject(AppHost.request("POST", SERVER, "{\"UserId\":\"" + user + "\",\"Url\":\"" + BAQARAH
				+ "\",\"AudioPosition\":\"10\",\"BookmarkType\":2}")).getString("Id");
		String added = AudioListTest.AUDIO_URL + "003.mp3";
		// Local rows of each pending kind: kept as status 4 moved to 55 s, deleted as status 3,
		// and added as status 2 with id "-1" because the server has none yet.
		dao.addData(new BookmarkModel(kept, FATIHA, "0", "55", 4, "2"));
		dao.addData(new BookmarkModel(deleted, BAQARAH, "0", "10", 3, "2"));
		dao.addData(new BookmarkModel("-1", added, "", "7", 2, "2"));

		Intent wifi = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// A Wi-Fi state broadcast carrying connected network info makes the app start
		// SyncServices.
		wifi.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(wifi);
		ShadowLooper.idleMainLooper();
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SyncServices.class.getName(), sync.getComponent().getClassName());
		// Robolectric only records the started service, so it is built and run from the recorded
		// intent.
		Robolectric.buildService(SyncServices.class, sync).create().startCommand(0, 1);

		AppHost.waitFor(() -> dao.open().getStatusCode(added) == 1);
		String held = serverList(user);
		assertTrue(held.contains("\"Id\":\"" + kept + "\"") && held.contains("\"AudioPosition\":\"55\""));
		assertFalse(held.contains(BAQARAH));
		assertTrue(held.contains("\"Id\":\"" + dao.getBookmarkId(added) + "\""));
		// After the sync, the server holds kept at 55 s, has no Al-Baqarah entry, and holds added
		// under the id now stored locally; kept is back at status 1.
		assertEquals(1, dao.getStatusCode(FATIHA));
	}

	@Test
	public void daoSyncKeepsAddsAndDeletesAndReadsMissingAsZero() {
		dao.addData(new BookmarkModel("1", FATIHA, "0", "10", 1, "2"));
		dao.addData(new BookmarkModel("2", BAQARAH, "0", "20", 3, "2"));
		// A status 3 row reads as not bookmarked, and a URL with no row reads 0 for both status
		// and id.
		assertEquals(0, dao.isBookmarked(BAQARAH));
		assertEquals(10, dao.isBookmarked(FATIHA));
		assertEquals(0, dao.getStatusCode("http://www.quranpda.com/none.mp3"));
		assertEquals(0, dao.getBookmarkId("http://www.quranpda.com/none.mp3"));

		java.util.ArrayList<BookmarkModel> server = new java.util.ArrayList<BookmarkModel>();
		server.add(new BookmarkModel("2", BAQARAH, "0", "20", 1, "2"));
		server.add(new BookmarkModel("3", FATIHA + "?3", "0", "30", 1, "2"));
		// syncData makes the table match the server list: Al-Fatiha, absent from it, is dropped,
		// the "?3" entry is added and Al-Baqarah is kept, giving 2 rows.
		dao.syncData(server);
		Cursor c = dao.getAllInformation();
		assertEquals(2, c.getCount());
		c.close();
		assertEquals(0, dao.getBookmarkId(FATIHA));
		assertEquals(3, dao.getBookmarkId(FATIHA + "?3"));

		// An empty server list empties the table.
		dao.syncData(new java.util.ArrayList<BookmarkModel>());
		c = dao.getAllInformation();
		assertEquals(0, c.getCount());
		c.close();
	}
}
