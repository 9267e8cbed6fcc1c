/*
 * Part of the ERP server stand-in: login and logout.
 */
package erpserver;

import org.json.JSONObject;

import java.util.UUID;

final class AuthApi {

    private AuthApi() {
    }

    static void register(ErpServer server) {
        server.on("user_login", call -> {
            JSONObject login = call.data("login-info");
            String username = login.optString("username");
            for (JSONObject user : call.store.rows("users")) {
                if (user.getString("username").equalsIgnoreCase(username)
                        && user.getString("password").equals(login.optString("password"))) {
                    if ("2".equals(user.optString("status")) || "3".equals(user.optString("status"))) {
                        return Envelope.fail("This account is blocked");
                    }
                    String token = UUID.randomUUID().toString();
                    call.store.tokens.put(token, user);
                    JSONObject profile = call.store.profile(user);
                    profile.put("access_token", token);
                    JSONObject reply = Envelope.ok(profile);
                    reply.put("access_token", token);
                    return reply;
                }
            }
            return Envelope.fail("Invalid username or password");
        });
        server.on("user_logout", call -> {
            call.store.tokens.remove(call.auth.optString("access_token"));
            return Envelope.ok(null);
        });
    }
}
