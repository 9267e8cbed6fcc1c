/*
 * Part of the ERP server stand-in: one request as an endpoint sees it.
 */
package erpserver;

import org.json.JSONObject;

public final class Call {
    public final String name;
    public final JSONObject inputs;
    public final JSONObject auth;
    final Store store;

    Call(String name, JSONObject body, Store store) {
        this.name = name;
        this.inputs = body.optJSONObject("inputs") == null ? new JSONObject() : body.optJSONObject("inputs");
        this.auth = inputs.optJSONObject("auth") == null ? new JSONObject() : inputs.optJSONObject("auth");
        this.store = store;
    }

    /** The payload under the endpoint's own key, e.g. "product-data". */
    public JSONObject data(String key) {
        JSONObject data = inputs.optJSONObject(key);
        return data == null ? new JSONObject() : data;
    }

    /** A call that carries an access token must carry one that login issued. */
    boolean sessionValid() {
        return !auth.has("access_token") || store.tokens.containsKey(auth.optString("access_token"));
    }
}
