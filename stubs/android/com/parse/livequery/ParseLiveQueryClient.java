// Stand-in for the Parse LiveQuery client (com.parse.livequery is not served here): a small client
// on OkHttp's WebSocket speaking parse-server's LiveQuery protocol (connect, subscribe, unsubscribe,
// and the create/enter/update/leave/delete events, which reach each subscription's handleEvents).
package com.parse.livequery;

import android.util.Log;

import com.parse.LiveQueryCodec;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * This client is a plain class built directly from a URI, id and key. It offers only
 * connectIfNeeded, subscribe and unsubscribe. The library's client is an interface obtained from
 * ParseLiveQueryClient.Factory and also has reconnect, disconnect and client-event listeners.
 */
public class ParseLiveQueryClient {

    private static final String TAG = "ParseLiveQueryClient";

    private final String url;
    private final String applicationId;
    private final String clientKey;
    private final OkHttpClient http = new OkHttpClient();
    private final Map<Integer, SubscriptionHandling<?>> subscriptions = new LinkedHashMap<>();
    /** Messages wait here until the server has answered "connected". */
    private final List<String> pending = new ArrayList<>();
    private WebSocket socket;
    private boolean connected;
    private int nextRequestId = 1;

    public ParseLiveQueryClient(URI uri, String applicationId, String clientKey) {
        this.url = uri.toString();
        this.applicationId = applicationId;
        this.clientKey = clientKey;
    }

    public synchronized void connectIfNeeded() {
        if (socket != null) return;
        connected = false;
        pending.clear();
        socket = http.newWebSocket(new Request.Builder().url(url).build(), new Listener());
        try {
            socket.send(withSession(new JSONObject().put("op", "connect")
                    .put("applicationId", applicationId).put("clientKey", clientKey)));
            for (SubscriptionHandling<?> handling : subscriptions.values()) send(subscribeMessage(handling));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        connectIfNeeded();
        SubscriptionHandling<T> handling = new SubscriptionHandling<>(query, nextRequestId++);
        subscriptions.put(handling.requestId, handling);
        try {
            send(subscribeMessage(handling));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return handling;
    }

    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        List<Integer> ids = new ArrayList<>();
        for (SubscriptionHandling<?> handling : subscriptions.values()) {
            if (handling.query == query) ids.add(handling.requestId);
        }
        for (int id : ids) {
            subscriptions.remove(id);
            send("{\"op\":\"unsubscribe\",\"requestId\":" + id + "}");
        }
    }

    private String subscribeMessage(SubscriptionHandling<?> handling) throws JSONException {
        return withSession(new JSONObject().put("op", "subscribe").put("requestId", handling.requestId)
                .put("query", LiveQueryCodec.query(handling.query)));
    }

    /** Adds the logged-in user's session token, so the server applies that user's access. */
    private static String withSession(JSONObject message) throws JSONException {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null && user.getSessionToken() != null) message.put("sessionToken", user.getSessionToken());
        return message.toString();
    }

    private synchronized void send(String message) {
        if (connected && socket != null) socket.send(message);
        else pending.add(message);
    }

    private synchronized void onConnected() {
        connected = true;
        for (String message : pending) socket.send(message);
        pending.clear();
    }

    private synchronized void onClosed(WebSocket webSocket) {
        if (socket == webSocket) {
            socket = null;
            connected = false;
        }
    }

    private void onMessage(String text) throws JSONException {
        JSONObject message = new JSONObject(text);
        String op = message.getString("op");
        if (op.equals("connected")) {
            onConnected();
            return;
        }
        SubscriptionHandling<?> handling;
        synchronized (this) {
            handling = subscriptions.get(message.optInt("requestId", -1));
        }
        if (op.equals("error")) {
            // Errors reach handleError as a plain Exception holding the message and code, where
            // the library uses LiveQueryException.
            Exception error = new Exception(message.optString("error") + " (" + message.optInt("code") + ")");
            Log.w(TAG, error.getMessage());
            if (handling != null) handling.error(error);
        } else if (handling != null && message.has("object")) {
            JSONObject object = message.getJSONObject("object");
            ParseObject parseObject = LiveQueryCodec.decode(object, object.optString("className"));
            handling.event(SubscriptionHandling.Event.valueOf(op.toUpperCase(Locale.ROOT)), parseObject);
        }
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                ParseLiveQueryClient.this.onMessage(text);
            } catch (JSONException | IllegalArgumentException e) {
                Log.w(TAG, "unreadable message " + text, e);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            ParseLiveQueryClient.this.onClosed(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.w(TAG, "connection lost", t);
            ParseLiveQueryClient.this.onClosed(webSocket);
        }
    }
}
