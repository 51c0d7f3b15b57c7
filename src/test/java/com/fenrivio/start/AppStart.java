/*
 * Runs the app's start as on a device: a mounted SD card, the lazily created application, then the
 * splash activity until it starts the dashboard. The dashboard is built from that intent. Its grid
 * labels are printed in order, and its window is drawn with native graphics into
 * target/dashboard.png.
 */
package com.fenrivio.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.fenrivio.adapters.DashboradGridCellAdapter;
import com.fenrivio.quranalmajeed.DashboardActivity;
import com.fenrivio.quranalmajeed.R;
import com.fenrivio.quranalmajeed.SplashActivity;
import com.fenrivio.testing.AppHost;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start under Robolectric: a mounted SD card, then the manifest's Application and its
 * launcher activity, which opens the dashboard. Prints the dashboard's labels and writes
 * target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Creates the application before the splash is built, because lazy loading would otherwise
		// delay it.
		RuntimeEnvironment.getApplication();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the intent off the queue, unlike the peek used while
		// waiting.
		Intent next = shadowOf(splash).getNextStartedActivity();
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();

		GridView grid = (GridView) dashboard.findViewById(R.id.MainActivity_grid);
		DashboradGridCellAdapter adapter = (DashboradGridCellAdapter) grid.getAdapter();
		// Prints one line per grid cell, such as "0. " followed by that cell's label.
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println(i + ". " + adapter.getLabel(i));
		}

		View screen = dashboard.getWindow().getDecorView();
		// The bitmap has the decor view's laid-out size, with 4 bytes per pixel, and drawing the
		// view fills it with what the screen shows.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/dashboard.png");
	}
}
