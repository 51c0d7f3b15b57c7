/*
 * Stand-in for the file hosts (content-server.example:2080, files.example:2080, www.quranpda.com, www.pdf-library.example):
 * serves root/host/path with HEAD, GET and "Range: bytes=N-" resumes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FileServer {

	static volatile File root;

	/** Each request as "METHOD host/path Range", for a test to read */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();

	/** Pause after each 8 KB sent, so that a download lasts long enough to be paused */
	public static volatile int millisPerChunk = 0;

	/** Whether answers name "Accept-Ranges: bytes"; many servers leave it out */
	public static volatile boolean acceptRanges = true;

	static void handle(HttpExchange ex) throws IOException {
		String name = StandInServers.host(ex) + ex.getRequestURI().getPath();
		String range = ex.getRequestHeaders().getFirst("Range");
		requests.add(ex.getRequestMethod() + " " + name + " " + range);
		File file = new File(root, name);
		if (root == null || !file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long length = file.length();
		long from = 0;
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
		}
		if (acceptRanges) {
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		}
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		if (from >= length && from > 0) {
			ex.sendResponseHeaders(416, -1);
			ex.close();
			return;
		}
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] chunk = new byte[8192];
			int read;
			while ((read = in.read(chunk)) > 0) {
				out.write(chunk, 0, read);
				out.flush();
				if (millisPerChunk > 0) {
					Thread.sleep(millisPerChunk);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the client went away, as a paused download does
		}
	}
}
