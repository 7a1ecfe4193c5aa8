// Stand-in for the Parse LiveQuery client (com.parse.livequery is not served here): one
// subscription of a ParseLiveQueryClient and the callbacks its events reach.
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

public class SubscriptionHandling<T extends ParseObject> {

    public enum Event { CREATE, ENTER, UPDATE, LEAVE, DELETE }

    public interface HandleEventsCallback<T extends ParseObject> {
        void onEvents(ParseQuery<T> query, Event event, T object);
    }

    public interface HandleErrorCallback<T extends ParseObject> {
        void onError(ParseQuery<T> query, Exception exception);
    }

    final ParseQuery<T> query;
    final int requestId;
    private HandleEventsCallback<T> eventsCallback;
    private HandleErrorCallback<T> errorCallback;

    SubscriptionHandling(ParseQuery<T> query, int requestId) {
        this.query = query;
        this.requestId = requestId;
    }

    /**
     * Only one events callback is kept, so a second call replaces the first. The library's
     * handling keeps every callback given, and also has handleEvent, handleSubscribe and
     * handleUnsubscribe, which this class lacks.
     */
    public SubscriptionHandling<T> handleEvents(HandleEventsCallback<T> callback) {
        eventsCallback = callback;
        return this;
    }

    public SubscriptionHandling<T> handleError(HandleErrorCallback<T> callback) {
        errorCallback = callback;
        return this;
    }

    @SuppressWarnings("unchecked")
    void event(Event event, ParseObject object) {
        if (eventsCallback != null) eventsCallback.onEvents(query, event, (T) object);
    }

    void error(Exception exception) {
        if (errorCallback != null) errorCallback.onError(query, exception);
    }
}
