/*
 * Drives the reciter audio list through Robolectric: each test starts the app via ListScreen,
 * builds a dashboard, opens the list with flag 1, then taps rows, moves the main looper clock and
 * checks icons, views, files on disk, the shared player in QariDetailAudioTextAdapter and the
 * playing state in Model. Downloads come from FileServer, whose static millisPerChunk slows
 * responses so a transfer can be paused part way. The @After hook puts it back to 0. Besides
 * downloads, the tests cover play and stop, the position kept when switching rows, long-press
 * delete, leaving the screen, losing the network, incoming calls and the stop notification.
 */
package com.fenrivio.quranalmajeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.fenrivio.adapters.QariDetailAudioTextAdapter;
import com.fenrivio.daos.BookmarksDAO;
import com.fenrivio.models.Model;
import com.fenrivio.testing.AppHost;
import com.fenrivio.testing.ListScreen;
import com.fenrivio.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.FileServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AudioListTest {

	/**
	 * Base address of the reciter's MP3s; a surah's file is its three-digit number plus ".mp3", so
	 * row 1 is "001.mp3". BookmarkTest builds its bookmark keys from the same value.
	 */
	static final String AUDIO_URL = "http://www.quranpda.com/Abdul_Basit/";
	/**
	 * Advancing the looper by this many milliseconds lets a started track play to its end, as
	 * playsShowsTimesStopsAndEnds relies on.
	 */
	static final int DURATION = ListScreen.DURATION;
	private DashboardActivity dashboard;
	private ListScreen list;
	/**
	 * Folder of the audio files: a finished MP3 is "<surah>.mp3", while one still downloading is
	 * the bare surah name, as partialMp3 shows.
	 */
	private File audio;

	@Before
	public void openDashboard() throws Exception {
		ListScreen.startApp();
		dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		audio = ListScreen.audioFolder();
	}

	@After
	public void fullSpeed() {
		// millisPerChunk is static, so a throttled value left behind would slow every later test
		// in the same run.
		FileServer.millisPerChunk = 0;
	}

	private void openAudioList() {
		// Flag 1 opens the audio list; flag 0 opens the text-only list used by PdfListTest and by
		// the leaving test.
		list = ListScreen.surahList(dashboard, 1);
	}

	private String text(int id) {
		return ((TextView) list.activity.findViewById(id)).getText().toString();
	}

	/**
	 * With the paused looper, idleFor moves the main clock ahead and runs every task due in that
	 * span, so timers and track completion happen with no real waiting.
	 */
	private static void advance(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	@Test
	public void downloadsPdfAndMp3TogetherPausesBothAndResumes() throws Exception {
		byte[] pdf = AppHost.content(400000);
		byte[] mp3 = AppHost.content(250000);
		AppHost.serve(PdfListTest.PDF_URL + "001.pdf", pdf);
		AppHost.serve(AUDIO_URL + "001.mp3", mp3);
		// Al-Baqarah is marked downloaded and then loses its MP3, so row 2 needs only audio and
		// shows the single icon, while row 1 needs both files and shows the double icon.
		ListScreen.downloaded("Al-Baqarah");
		new File(audio, "Al-Baqarah.mp3").delete();
		FileServer.millisPerChunk = 30;
		openAudioList();
		assertEquals(R.drawable.double_download_icon, list.button(1));
		assertEquals(R.drawable.single_download_icon, list.button(2));

		// an MP3 the server lacks: the row stops downloading and can start again
		list.tapButton(2);
		AppHost.waitFor(() -> list.row(2).findViewById(R.id.QariDetailRow_audio_progress_bar).getVisibility() == View.INVISIBLE);
		assertEquals("Server not responding", ShadowToast.getTextOfLatestToast());
		// The MP3 is served only after the failed try, so the later tap on row 2 can succeed.
		AppHost.serve(AUDIO_URL + "002.mp3", mp3);

		list.tapButton(1);
		// Partial files have no extension; the finished ones gain ".mp3" or ".pdf", which the
		// final wait checks for.
		File partialMp3 = new File(audio, "Al-Fatiha");
		File partialPdf = new File(list.folder, "Al-Fatiha");
		// AsyncTask runs them one after the other: the PDF first
		AppHost.waitFor(() -> partialPdf.length() > 0);
		assertEquals(View.VISIBLE, list.row(1).findViewById(R.id.QariDetailRow_progress_bar).getVisibility());
		assertEquals(View.VISIBLE, list.row(1).findViewById(R.id.QariDetailRow_audio_progress_bar).getVisibility());
		assertEquals(R.drawable.pause_icon, list.button(1));

		list.tapButton(1);
		// The paused lengths are read through settled, and the next line needs each to be shorter
		// than its served size, showing that one tap paused both transfers.
		AppHost.settled(() -> partialMp3.length() + partialPdf.length());
		assertTrue(partialMp3.length() < mp3.length && partialPdf.length() < pdf.length);
		assertEquals(View.VISIBLE, list.row(1).findViewById(R.id.QariDetailRow_tap_to_download_text_view).getVisibility());
		assertEquals(R.drawable.double_download_icon, list.button(1));

		// Back to full speed, so the resumed row 1 and the retried row 2 finish quickly.
		FileServer.millisPerChunk = 0;
		list.tapButton(1);
		list.tapButton(2);
		AppHost.waitFor(() -> new File(audio, "Al-Fatiha.mp3").exists() && new File(list.folder, "Al-Fatiha.pdf").exists()
				&& new File(audio, "Al-Baqarah.mp3").exists());
		// Byte-for-byte equality shows the resumed files lost or repeated nothing at the pause
		// point.
		assertArrayEquals(mp3, Files.readAllBytes(new File(audio, "Al-Fatiha.mp3").toPath()));
		assertArrayEquals(pdf, Files.readAllBytes(new File(list.folder, "Al-Fatiha.pdf").toPath()));
		assertEquals(R.drawable.play_icon_green, list.button(1));
		assertEquals(R.drawable.play_icon_green, list.button(2));
	}

	@Test
	public void playsShowsTimesStopsAndEnds() throws Exception {
		ListScreen.downloaded("Al-Fatiha");
		openAudioList();
		View panel = list.activity.findViewById(R.id.MediaPlayer_layout);
		list.play(1);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Al-Fatiha", text(R.id.MediaPlayer_surah_name_text_view));
		// The static view holds the track length as hh:mm:ss, here 1 h 2 min 5 s.
		assertEquals("01:02:05", text(R.id.MediaPlayer_static_time_text_view));
		assertEquals(R.drawable.pause_icon_green, list.button(1));
		advance(Duration.ofSeconds(65));
		// 65 s of clock gives 1 min 5 s, so the running time must read 00:01:05.
		AppHost.waitFor(() -> text(R.id.MediaPlayer_dynamic_time_text_view).equals("00:01:05"));

		// Tapping the row that is playing stops it: the panel hides, the player stops and the icon
		// goes back to play.
		list.play(1);
		advance(Duration.ofSeconds(1));
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(QariDetailAudioTextAdapter.mPlayer.isPlaying());
		assertEquals(R.drawable.play_icon_green, list.button(1));

		list.play(1);
		// Playing for the full DURATION ends the track; completion resets the static time to
		// 00:00:00 and clears Model's playing flag.
		advance(Duration.ofMillis(DURATION));
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("00:00:00", text(R.id.MediaPlayer_static_time_text_view));
		assertFalse(Model.isPlaying());
		assertEquals(R.drawable.play_icon_green, list.button(1));
	}

	@Test
	public void switchingRowsKeepsTheLeftRowsPosition() throws Exception {
		ListScreen.downloaded("Al-Fatiha");
		ListScreen.downloaded("Al-Baqarah");
		openAudioList();
		list.play(1);
		advance(Duration.ofSeconds(30));
		list.play(2);
		// Leaving row 1 after 30 s stores 30 seconds as the bookmark under row 1's MP3 address.
		assertEquals(30, Utils.getBookmark(AUDIO_URL + "001.mp3"));
		assertEquals("Al-Baqarah", text(R.id.MediaPlayer_surah_name_text_view));
		assertEquals(2, Model.getWhichPlayingPos());
		assertEquals(R.drawable.play_icon_green, list.button(1));

		list.play(2);
		list.play(1);
		// Replaying row 1 resumes at the stored 30 s, and the stored value is then reset to 0.
		assertEquals(30, QariDetailAudioTextAdapter.mPlayer.getCurrentPosition() / 1000);
		assertEquals(0, Utils.getBookmark(AUDIO_URL + "001.mp3"));
	}

	@Test
	public void longPressDeletesRowFilesButNotThePlayingOnes() throws Exception {
		ListScreen.downloaded("Al-Fatiha");
		ListScreen.downloaded("Al-Baqarah");
		openAudioList();
		list.play(1);
		list.longPress(1);
		// Yes is pressed on the confirm dialog, and idling the looper runs the work it posts
		// before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The row that is playing is not deleted: a toast is shown and its MP3 stays.
		assertEquals("Surah is playing, please wait", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(audio, "Al-Fatiha.mp3").exists());

		list.longPress(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(new File(audio, "Al-Baqarah.mp3").exists());
		assertFalse(new File(list.folder, "Al-Baqarah.pdf").exists());
		// A row that is not playing loses both its MP3 and its PDF and goes back to the double
		// download icon.
		assertEquals(R.drawable.double_download_icon, list.button(2));
	}

	@Test
	public void leavingKeepsPositionAndLosingNetworkClosesScreen() throws Exception {
		ListScreen.downloaded("Al-Fatiha");
		openAudioList();
		list.play(1);
		advance(Duration.ofSeconds(20));
		// Tearing the screen down through pause, stop and destroy releases the shared player and
		// saves the 20 s reached as its bookmark.
		list.controller.pause().stop().destroy();
		assertNull(QariDetailAudioTextAdapter.mPlayer);
		assertEquals(20, Utils.getBookmark(AUDIO_URL + "001.mp3"));

		// a text-only list left while a surah plays stops it too; the audio list then closes its database
		openAudioList();
		list.play(1);
		ListScreen.surahList(dashboard, 0).controller.pause().stop().destroy();
		assertNull(QariDetailAudioTextAdapter.mPlayer);
		list.controller.pause().stop().destroy();
		// db is static, so its closed state can be read after the activity is gone.
		assertFalse(BookmarksDAO.db.isOpen());

		AppHost.serve(AUDIO_URL + "002.mp3", AppHost.content(300000));
		AppHost.serve(PdfListTest.PDF_URL + "002.pdf", AppHost.content(300000));
		FileServer.millisPerChunk = 30;
		openAudioList();
		list.tapButton(2);
		// The network is switched off before the connectivity broadcast, so its receivers find no
		// connection; the list then finishes and posts notification 0 with the lost-connection
		// title.
		AppHost.setNetwork(false);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertTrue(list.activity.isFinishing());
		Notification lost = shadowOf((NotificationManager) list.activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertEquals("Internet Connection Lost", lost.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void incomingCallStopsPlayback() throws Exception {
		ListScreen.downloaded("Al-Fatiha");
		openAudioList();
		list.play(1);
		// Ringing is set through the telephony shadow; after the looper idles, the player is
		// released and Model no longer reports playing.
		shadowOf((TelephonyManager) dashboard.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		ShadowLooper.idleMainLooper();
		assertNull(QariDetailAudioTextAdapter.mPlayer);
		assertFalse(Model.isPlaying());

		// a closed dashboard no longer listens for calls
		Robolectric.buildActivity(DashboardActivity.class).setup().pause().stop().destroy();
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		shadowOf((TelephonyManager) dashboard.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101");
		// Exactly one stop broadcast: the first dashboard is still open and reacts, the destroyed
		// one does not.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.fenrivio.stop.receiver".equals(i.getAction())).count());
	}

	@Test
	public void notificationOfOpenedPdfStopsPlayback() throws Exception {
		ListScreen.downloaded("Al-Fatiha");
		openAudioList();
		list.play(1);
		// Clicking the playing row opens its PDF in a viewer and posts notification 0 whose text
		// offers to stop the player.
		shadowOf(list.view).performItemClick(1);
		assertEquals("application/pdf", shadowOf(list.activity).getNextStartedActivity().getType());
		Notification playing = shadowOf((NotificationManager) list.activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertEquals("Click to stop media player", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Intent stop = shadowOf(playing.contentIntent).getSavedIntent();
		// The notification's saved intent resolves to StopMediaPlayerActivity; built with that
		// intent, the activity stops playback and finishes at once.
		String activity = list.activity.getPackageManager().resolveActivity(stop, 0).activityInfo.name;
		assertEquals(StopMediaPlayerActivity.class.getName(), activity);
		assertTrue(Robolectric.buildActivity(StopMediaPlayerActivity.class, stop).setup().get().isFinishing());
		assertNull(QariDetailAudioTextAdapter.mPlayer);
	}
}
