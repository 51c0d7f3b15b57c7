/*
 * Drives the text-only PDF list and the Quranic Arabic list: downloading, pausing and resuming,
 * opening, and long-press deleting. FileServer records each request as "METHOD host/path range",
 * which lets tests check whether a Range header was sent. millisPerChunk slows transfers and
 * acceptRanges turns off the server's range support; both are static, so the @After hook restores
 * them.
 */
package com.fenrivio.quranalmajeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.fenrivio.testing.AppHost;
import com.fenrivio.testing.ListScreen;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.FileServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PdfListTest {

	/**
	 * Base address of the Uthmanic PDFs; surah n is at its three-digit number plus ".pdf".
	 */
	static final String PDF_URL = "http://files.example:2080/QuranPDA/Quran_Arabic_Uthmani_PDF/";
	private DashboardActivity dashboard;
	private ListScreen list;

	@Before
	public void openDashboard() throws Exception {
		AppHost.startApp();
		dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
	}

	@After
	public void fullSpeed() {
		FileServer.millisPerChunk = 0;
		FileServer.acceptRanges = true;
	}

	private void openTextOnlyList() {
		list = ListScreen.surahList(dashboard, 0);
	}

	@Test
	public void downloadsSurahPdfThenOpensIt() throws Exception {
		byte[] pdf = AppHost.content(50000);
		AppHost.serve(PDF_URL + "001.pdf", pdf);
		openTextOnlyList();
		// Row 0 is the complete Quran, so surah n sits at row n.
		assertEquals("0. Complete Quran", ((android.widget.TextView) list.row(0).findViewById(
				R.id.QariDetailRow_surah_name_text_view)).getText());
		assertEquals(R.drawable.single_download_icon, list.button(1));

		list.tapButton(1);
		File done = new File(list.folder, "Al-Fatiha.pdf");
		AppHost.waitFor(done::exists);
		assertArrayEquals(pdf, Files.readAllBytes(done.toPath()));
		assertEquals(R.drawable.pdf_icon, list.button(1));

		shadowOf(list.view).performItemClick(1);
		Intent view = shadowOf(list.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// A downloaded row opens its local file in a PDF viewer.
		assertEquals(done.getPath(), view.getData().getPath());

		shadowOf(list.view).performItemClick(2);
		Intent online = shadowOf(list.activity).getNextStartedActivity();
		assertEquals(MyWebViewActivity.class.getName(), online.getComponent().getClassName());
		// A row not yet downloaded opens the web screen with an online viewer, with the PDF
		// address appended to the viewer's address.
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + PDF_URL + "002.pdf", online.getStringExtra("url"));
	}

	@Test
	public void pausedDownloadResumesWithRange() throws Exception {
		byte[] pdf = AppHost.content(300000);
		AppHost.serve(PDF_URL + "002.pdf", pdf);
		FileServer.millisPerChunk = 30;
		openTextOnlyList();
		File partial = new File(list.folder, "Al-Baqarah");
		list.tapButton(2);
		// The test waits for over 20000 of the 300000 bytes so the pause lands mid-transfer and
		// the progress bar has moved.
		AppHost.waitFor(() -> partial.length() > 20000);
		assertTrue(((ProgressBar) list.row(2).findViewById(R.id.QariDetailRow_audio_progress_bar)).getProgress() > 0);

		list.tapButton(2);
		long kept = AppHost.settled(partial::length);
		assertEquals(View.VISIBLE, list.row(2).findViewById(R.id.QariDetailRow_tap_to_download_text_view).getVisibility());
		assertTrue(kept > 0 && kept < pdf.length);

		FileServer.millisPerChunk = 0;
		FileServer.requests.clear();
		list.tapButton(2);
		File done = new File(list.folder, "Al-Baqarah.pdf");
		AppHost.waitFor(done::exists);
		// The resume asks only for the rest: with kept at 60000 the request is "bytes=60000-".
		assertTrue(FileServer.requests.contains("GET files.example/QuranPDA/Quran_Arabic_Uthmani_PDF/002.pdf bytes=" + kept + "-"));
		assertArrayEquals(pdf, Files.readAllBytes(done.toPath()));
	}

	@Test
	public void longPressDeletesDownloadedPdfAfterYes() throws Exception {
		openTextOnlyList();
		File pdf = new File(list.folder, "Yunus.pdf");
		Files.write(pdf.toPath(), AppHost.content(100));
		// The list is reopened so it rereads the folder and sees the file written straight to
		// disk.
		openTextOnlyList();
		assertEquals(R.drawable.pdf_icon, list.button(10));

		list.longPress(10);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// No keeps the file; only Yes deletes it and resets the icon.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(pdf.exists());
		list.longPress(10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(pdf.exists());
		assertEquals(R.drawable.single_download_icon, list.button(10));
	}

	@Test
	public void missingOrStaleFilesKeepNoBrokenPdf() throws Exception {
		openTextOnlyList();
		list.tapButton(3);
		// 003 is never served, so the HEAD request fails; the short sleep and idle let the failure
		// finish on the main thread.
		AppHost.waitFor(() -> FileServer.requests.stream().anyMatch(r -> r.startsWith("HEAD files.example/QuranPDA/Quran_Arabic_Uthmani_PDF/003.pdf")));
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertFalse(new File(list.folder, "Aal-e-Imran.pdf").exists());
		// Neither the final nor a partial file is left behind.
		assertFalse(new File(list.folder, "Aal-e-Imran").exists());
		AppHost.waitFor(() -> list.button(3) == R.drawable.single_download_icon);
		assertEquals("Server not responding", ShadowToast.getTextOfLatestToast());

		// a leftover as long as the file is no partial download: it starts again from the first byte
		byte[] pdf = AppHost.content(20000);
		AppHost.serve(PDF_URL + "004.pdf", pdf);
		// A leftover of 20005 bytes is longer than the 20000-byte file, so it is not taken as a
		// partial: the GET has no Range header, shown as "null".
		Files.write(new File(list.folder, "An-Nisa").toPath(), AppHost.content(20000 + 5));
		FileServer.requests.clear();
		list.tapButton(4);
		File done = new File(list.folder, "An-Nisa.pdf");
		AppHost.waitFor(done::exists);
		assertTrue(FileServer.requests.contains("GET files.example/QuranPDA/Quran_Arabic_Uthmani_PDF/004.pdf null"));
		assertArrayEquals(pdf, Files.readAllBytes(done.toPath()));

		// a server that does not name Accept-Ranges serves the whole file
		FileServer.acceptRanges = false;
		AppHost.serve(PDF_URL + "005.pdf", pdf);
		list.tapButton(5);
		File whole = new File(list.folder, "Al-Maidah.pdf");
		AppHost.waitFor(whole::exists);
		assertArrayEquals(pdf, Files.readAllBytes(whole.toPath()));
	}

	@Test
	public void quranicArabicListDownloadsAndOpensVideoChannel() throws Exception {
		byte[] pdf = AppHost.content(30000);
		AppHost.serve("http://www.pdf-library.example/IQRA/Quran_For_Beginners.pdf", pdf);
		((GridView) dashboard.findViewById(R.id.MainActivity_grid)).performItemClick(null, 11, 0);
		// The list is wrapped with its folder name so files land under "Quranic Arb".
		list = new ListScreen(Robolectric.buildActivity(QuranArbListActivity.class,
				shadowOf(dashboard).getNextStartedActivity()).setup(), "Quranic Arb");
		assertEquals(5, list.view.getAdapter().getCount());
		// Row 4 is the video channel entry, with no download button; clicking it opens the
		// channel's web address.
		assertEquals(View.INVISIBLE, list.row(4).findViewById(R.id.QariDetailRow_btn).getVisibility());

		list.tapButton(3);
		File done = new File(list.folder, "Quran For Beginners.pdf");
		AppHost.waitFor(done::exists);
		assertArrayEquals(pdf, Files.readAllBytes(done.toPath()));
		shadowOf(list.view).performItemClick(3);
		assertEquals(done.getPath(), shadowOf(list.activity).getNextStartedActivity().getData().getPath());

		shadowOf(list.view).performItemClick(4);
		Intent video = shadowOf(list.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertTrue(video.getData().toString().startsWith("http://www.youtube.com/channel/"));
	}
}
