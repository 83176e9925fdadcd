/*
 * Mutable sync state for one account and calendar: identifiers, etag, token, cursor, page token,
 * last sync time, request headers and a client payload. Only two fields have setters.
 */
package app.model;

import app.sync.SyncPayload;

import java.util.HashMap;
import java.util.Map;

public final class SyncRecord {
    public String accountName;
    public String calendarId;
    public String etag;
    public String eventId;
    public String resourceId;
    public String token;
    public String cursor;
    public String pageToken;
    public long lastSyncAt;

    /**
     * headers starts as an empty HashMap, so entries can be put without a null check; dirty starts
     * false.
     */
    public Map<String, String> headers = new HashMap<>();
    public SyncPayload client;
    public int syncState;
    public boolean dirty = false;

    public final void setAccountName(final String accountName) {
        this.accountName = accountName;
    }

    public final void setResourceId(final String resourceId) {
        this.resourceId = resourceId;
    }
}
