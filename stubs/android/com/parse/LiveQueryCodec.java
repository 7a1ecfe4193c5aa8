// Part of the LiveQuery client stand-in (com.parse.livequery is not served here): reaches the
// Parse SDK's package-private encoders to turn a query into LiveQuery's JSON and an event's
// object back into a ParseObject.
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveQueryCodec {

    public static JSONObject query(ParseQuery<?> query) throws JSONException {
        ParseQuery.State<?> state = query.getBuilder().build();
        return new JSONObject()
                .put("className", state.className())
                .put("where", PointerEncoder.get().encode(state.constraints()));
    }

    public static ParseObject decode(JSONObject json, String className) {
        return ParseObject.fromJSON(json, className, ParseDecoder.get());
    }
}
