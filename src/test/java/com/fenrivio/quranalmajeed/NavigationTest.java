/*
 * Checks the dashboard grid of 15 cells, the reciter grid it opens and the web screen, by clicking
 * cells and reading the intent each click started. The icon helper compares an ImageView's
 * drawable by the resource it was created from.
 */
package com.fenrivio.quranalmajeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NavigationTest {

	private DashboardActivity dashboard;
	private GridView grid;

	@Before
	public void openDashboard() throws Exception {
		AppHost.startApp();
		dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		grid = (GridView) dashboard.findViewById(R.id.MainActivity_grid);
	}

	private Intent tapCell(GridView grid, int position) {
		grid.performItemClick(null, position, 0);
		// Returns the intent the click started, or null when none was started.
		return shadowOf(dashboard).getNextStartedActivity();
	}

	private int icon(View cell) {
		return shadowOf(((ImageView) cell.findViewById(R.id.Dashboard_grid_cell_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void dashboardCellsOpenTheirScreens() {
		// The first cell opens a reciter grid for the Uthmanic PDF set; cell 11 opens the Quranic
		// Arabic list and cell 14 opens credits in the web screen.
		assertEquals(15, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("Arabic Uthmanic Font1", ((TextView) first.findViewById(R.id.Dashboard_grid_cell_label)).getText());
		assertEquals(R.drawable.dashboard_arabic_icon, icon(first));
		assertEquals(R.drawable.dashboard_credits_icon, icon(grid.getAdapter().getView(14, null, grid)));
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.MainActivity_signin_signup_btn).getVisibility());

		Intent qari = tapCell(grid, 0);
		assertEquals(QariDataActivity.class.getName(), qari.getComponent().getClassName());
		assertEquals("Arabic Uthmanic Font1", qari.getStringExtra("title"));
		assertEquals("http://files.example:2080/QuranPDA/Quran_Arabic_Uthmani_PDF/", qari.getStringExtra("pdf_url"));
		assertEquals(QuranArbListActivity.class.getName(), tapCell(grid, 11).getComponent().getClassName());
		Intent web = tapCell(grid, 14);
		assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.app.example/credits/", web.getStringExtra("url"));

		AppHost.setNetwork(false);
		// Offline, the credits cell starts nothing and shows a toast instead.
		assertNull(tapCell(grid, 14));
		assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qariGridOpensTextOnlyOrAudioListAndCloses() {
		QariDataActivity qari = Robolectric.buildActivity(QariDataActivity.class, tapCell(grid, 0)).setup().get();
		TextView title = (TextView) qari.findViewById(R.id.Header_text_view);
		assertEquals("Arabic Uthmanic Font1", title.getText());
		View close = qari.findViewById(R.id.Header_left_btn);
		View right = qari.findViewById(R.id.Header_right_btn);
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		// The right button is invisible, not gone, so the title stays centred between the two
		// header buttons.
		assertTrue(title.getLeft() >= close.getRight() && title.getRight() <= right.getLeft());
		GridView cells = (GridView) qari.findViewById(R.id.QariActivity_grid);
		assertEquals(8, cells.getAdapter().getCount());

		cells.performItemClick(null, 0, 0);
		Bundle textOnly = shadowOf(qari).getNextStartedActivity().getExtras();
		// Cell 0 opens the text-only list (text_only 0); cell 3 opens the audio list (text_only 1)
		// with that reciter's MP3 address and folder.
		assertEquals(0, textOnly.getInt("text_only"));
		assertEquals("Arabic Uthmanic Font1/Text Only", textOnly.getString("title_for_header"));
		cells.performItemClick(null, 3, 0);
		Intent audio = shadowOf(qari).getNextStartedActivity();
		assertEquals(QariDetailListActivity.class.getName(), audio.getComponent().getClassName());
		assertEquals(1, audio.getIntExtra("text_only", 0));
		assertEquals("http://www.quranpda.com/Mishary_AlAfasy/", audio.getStringExtra("audio_url"));
		assertEquals("Mishary", audio.getStringExtra("audio_folder_name"));

		close.performClick();
		assertTrue(qari.isFinishing());
	}

	@Test
	public void webScreenShowsTitleAndUrlAndCloses() {
		MyWebViewActivity web = Robolectric.buildActivity(MyWebViewActivity.class, tapCell(grid, 14)).setup().get();
		assertEquals("Credits", ((TextView) web.findViewById(R.id.Header_text_view)).getText());
		assertEquals("http://www.app.example/credits/",
				shadowOf((WebView) web.findViewById(R.id.WebViewActivity_webview)).getLastLoadedUrl());
		// The Close button is shown, and clicking it finishes the web screen.
		assertEquals(View.VISIBLE, web.findViewById(R.id.Header_left_btn).getVisibility());
		web.findViewById(R.id.Header_left_btn).performClick();
		assertTrue(web.isFinishing());
	}
}
