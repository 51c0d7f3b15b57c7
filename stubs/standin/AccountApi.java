/*
 * Stand-in for the account endpoints (users/sign_up, users/login, users/forgot): accounts live in
 * memory, keyed by email.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class AccountApi {

	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, String> userIds = new HashMap<String, String>();

	static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		JsonObject request = StandInServers.body(ex);
		String email = request.has("Email") ? request.get("Email").getAsString() : "";
		String password = request.has("Password") ? request.get("Password").getAsString() : "";
		String answer;
		if (path.equals("/1.0/users/sign_up")) {
			if (email.isEmpty() || passwords.containsKey(email)) {
				answer = StandInServers.error("This email is already registered");
			} else {
				passwords.put(email, password);
				userIds.put(email, String.valueOf(1000 + userIds.size() + 1));
				answer = user(email);
			}
		} else if (path.equals("/1.0/users/login")) {
			answer = passwords.containsKey(email) && passwords.get(email).equals(password) ? user(email)
					: StandInServers.error("Invalid email or password");
		} else if (path.equals("/1.0/users/forgot")) {
			JsonObject message = new JsonObject();
			message.addProperty("Message", "Password reset instructions were sent to " + email);
			answer = passwords.containsKey(email) ? message.toString() : StandInServers.error("This email is not registered");
		} else {
			StandInServers.send(ex, 404, StandInServers.error("Not found"));
			return;
		}
		StandInServers.send(ex, 200, answer);
	}

	private static String user(String email) {
		JsonObject user = new JsonObject();
		user.addProperty("UserId", userIds.get(email));
		user.addProperty("Email", email);
		return user.toString();
	}
}
