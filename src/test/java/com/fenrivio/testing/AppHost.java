package com.fenrivio.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServers;

/**
 * The host's part that a phone plays for the app: a mounted SD card, the stand-in servers, the
 * network, and the main looper run until something holds.
 */
public final class AppHost {

	/** Folder the stand-in file server serves from, as host/path */
	public static File files;

	/** Mounts the SD card, starts the stand-in servers and creates the app as Android does. */
	public static Context startApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		files = Files.createTempDirectory("served").toFile();
		StandInServers.start(files);
		return RuntimeEnvironment.getApplication();
	}

	public static void setNetwork(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper until condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition did not hold in time");
	}

	/** Waits until a paused download has stopped writing, and answers what it left. */
	public static long settled(LongSupplier length) throws InterruptedException {
		long kept = -1;
		while (kept != length.getAsLong()) {
			kept = length.getAsLong();
			Thread.sleep(200);
		}
		return kept;
	}

	/** size bytes of random content */
	public static byte[] content(int size) {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	/** Puts a file where the stand-in file server serves url from. */
	public static File serve(String url, byte[] content) throws Exception {
		URL u = new URL(url);
		File file = new File(files, u.getHost() + u.getPath());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	/** An account with password "secret1", made straight with the stand-in; answers its reply. */
	public static String signUp(String email) throws Exception {
		return request("POST", "https://api.service-host.example/1.0/users/sign_up",
				"{\"Email\":\"" + email + "\",\"Password\":\"secret1\"}");
	}

	/** A request straight to a stand-in server, as another device of the user would send it. */
	public static String request(String method, String url, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return in.hasNext() ? in.next() : "";
		}
	}
}
