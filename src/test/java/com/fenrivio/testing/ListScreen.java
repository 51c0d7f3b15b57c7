package com.fenrivio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenrivio.models.Model;
import com.fenrivio.quranalmajeed.DashboardActivity;
import com.fenrivio.quranalmajeed.QariDataActivity;
import com.fenrivio.quranalmajeed.QariDetailListActivity;
import com.fenrivio.quranalmajeed.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A surah list or the Quranic Arabic list, opened as a user opens it, and its rows. */
public final class ListScreen {

	public final ActivityController<? extends Activity> controller;
	public final Activity activity;
	public final ListView view;
	/** the list's PDF folder on the SD card */
	public final File folder;

	public ListScreen(ActivityController<? extends Activity> controller, String title) {
		this.controller = controller;
		activity = controller.get();
		view = (ListView) activity.findViewById(android.R.id.list);
		folder = new File(Environment.getExternalStorageDirectory(), "Quran Al Majeed/PDF/" + title);
	}

	/** what every MP3 holds: 1 hour, 2 minutes and 5 seconds */
	public static final int DURATION = 3725000;

	/** a new process of the app, whose player is told what the MP3s hold */
	public static Context startApp() throws Exception {
		Model.setPlaying(false);
		Model.setWhichPlayingPos(-1);
		Context app = AppHost.startApp();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		return app;
	}

	/** dashboard cell 0 ("Arabic Uthmanic Font1"), then the qari grid's cell */
	public static ListScreen surahList(DashboardActivity dashboard, int qariCell) {
		((GridView) dashboard.findViewById(R.id.MainActivity_grid)).performItemClick(null, 0, 0);
		QariDataActivity qari = Robolectric.buildActivity(QariDataActivity.class,
				shadowOf(dashboard).getNextStartedActivity()).setup().get();
		((GridView) qari.findViewById(R.id.QariActivity_grid)).performItemClick(null, qariCell, 0);
		return new ListScreen(Robolectric.buildActivity(QariDetailListActivity.class,
				shadowOf(qari).getNextStartedActivity()).setup(), "Arabic Uthmanic Font1");
	}

	/** the row at pos as the list shows it now */
	public View row(int pos) {
		ShadowLooper.idleMainLooper();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 2000);
		return view.getChildAt(pos - view.getFirstVisiblePosition());
	}

	public void tapButton(int pos) {
		row(pos).findViewById(R.id.QariDetailRow_btn).performClick();
	}

	/** the drawable the row's button shows */
	public int button(int pos) {
		return shadowOf(row(pos).findViewById(R.id.QariDetailRow_btn).getBackground()).getCreatedFromResId();
	}

	/** taps a row's button and lets the player prepare */
	public void play(int pos) {
		tapButton(pos);
		ShadowLooper.idleMainLooper();
	}

	/** the MP3 folder of the qari grid's cell 1 */
	public static File audioFolder() {
		return new File(Environment.getExternalStorageDirectory(), "Quran Al Majeed/Audio/Abdul Basit");
	}

	/** both files of a surah already on the SD card, for the list that surahList opens */
	public static void downloaded(String surah) throws IOException {
		File pdf = new File(Environment.getExternalStorageDirectory(), "Quran Al Majeed/PDF/Arabic Uthmanic Font1");
		pdf.mkdirs();
		audioFolder().mkdirs();
		Files.write(new File(pdf, surah + ".pdf").toPath(), new byte[10]);
		Files.write(new File(audioFolder(), surah + ".mp3").toPath(), new byte[10]);
	}

	public void longPress(int pos) {
		view.getOnItemLongClickListener().onItemLongClick(view, row(pos), pos, 0);
	}
}
