/*
 * Stand-in for the bookmark API (https://api.bookmark-server.example/1.0/): keeps each user's
 * bookmarks in memory under the ids it hands out.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BookmarkApi {

	/** Wait before answering a sync, so that a test sees the app while the answer is on its way */
	public static volatile int millisBeforeSync = 0;

	private static final String[] FIELDS = { "UserId", "Url", "PageNumber", "AudioPosition", "BookmarkType" };
	private static final Map<String, JsonObject> bookmarks = new LinkedHashMap<String, JsonObject>();
	private static int lastId = 0;

	static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean post = ex.getRequestMethod().equals("POST");
		if (post && path.equals("/1.0/bookmarks")) {
			JsonObject request = StandInServers.body(ex);
			String user = string(request, "UserId");
			StandInServers.send(ex, 200, user.isEmpty() ? StandInServers.error("UserId is missing")
					: add(request, user).toString());
		} else if (post && path.equals("/1.0/bookmarks/sync")) {
			try {
				Thread.sleep(millisBeforeSync);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			StandInServers.send(ex, 200, sync(StandInServers.body(ex)));
		} else if (path.equals("/1.0/bookmarks/delete")) {
			JsonObject removed = bookmarks.remove(String.valueOf(StandInServers.query(ex).get("Id")));
			JsonObject message = new JsonObject();
			message.addProperty("Message", "Bookmark deleted");
			StandInServers.send(ex, 200, removed == null ? StandInServers.error("No bookmark with this Id") : message.toString());
		} else if (path.equals("/1.0/bookmarks")) {
			String user = StandInServers.query(ex).get("UserId");
			JsonArray list = new JsonArray();
			for (JsonObject bookmark : bookmarks.values()) {
				if (string(bookmark, "UserId").equals(user)) {
					list.add(bookmark);
				}
			}
			StandInServers.send(ex, 200, user == null ? StandInServers.error("UserId is missing") : list.toString());
		} else {
			StandInServers.send(ex, 404, StandInServers.error("Not found"));
		}
	}

	/**
	 * Applies each entry of "Data" by its StatusCode: 2 adds, 3 deletes, 4 adds again with the new
	 * position. Answers the bookmarks now held for the added and re-added entries.
	 */
	private static String sync(JsonObject request) {
		JsonArray results = new JsonArray();
		JsonArray data = request.has("Data") ? request.getAsJsonArray("Data") : new JsonArray();
		for (JsonElement element : data) {
			JsonObject entry = element.getAsJsonObject();
			String user = string(entry, "UserId");
			if (user.isEmpty()) {
				return StandInServers.error("UserId is missing");
			}
			JsonObject held = bookmarks.get(string(entry, "Id"));
			boolean own = held != null && string(held, "UserId").equals(user);
			int status = entry.has("StatusCode") ? entry.get("StatusCode").getAsInt() : 0;
			if (status == 3) {
				if (own) {
					bookmarks.remove(string(entry, "Id"));
				}
			} else if (status == 4 && own) {
				held.addProperty("AudioPosition", string(entry, "AudioPosition"));
				results.add(held);
			} else if (status == 2 || status == 4) {
				results.add(add(entry, user));
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("Results", results);
		return answer.toString();
	}

	private static JsonObject add(JsonObject request, String user) {
		JsonObject bookmark = new JsonObject();
		bookmark.addProperty("Id", String.valueOf(++lastId));
		for (String field : FIELDS) {
			bookmark.addProperty(field, string(request, field));
		}
		bookmark.addProperty("UserId", user);
		bookmarks.put(string(bookmark, "Id"), bookmark);
		return bookmark;
	}

	private static String string(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}
