/*
 * Part of the ERP server stand-in: the JSON envelope every answer is sent in.
 */
package erpserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class Envelope {

    private Envelope() {
    }

    static JSONObject ok(Object values) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("errorcode", 0);
        reply.put("errormessage", "Success");
        reply.put("statuscode", 200);
        reply.put("values", values == null ? new JSONArray() : values);
        return reply;
    }

    /** A list: errorcode 2500 with an empty "values" when nothing matched. */
    static JSONObject list(JSONArray rows) throws Exception {
        if (rows.length() > 0) {
            return ok(rows);
        }
        JSONObject reply = error(2500, "No Records Found!");
        reply.put("values", new JSONArray());
        return reply;
    }

    static JSONObject fail(String message) {
        return error(400, message);
    }

    static JSONObject error(int code, String message) {
        try {
            JSONObject reply = new JSONObject();
            reply.put("errorcode", code);
            reply.put("errormessage", message);
            reply.put("statuscode", 200);
            reply.put("error", new JSONObject().put("data", new JSONObject().put("message", message)));
            return reply;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
