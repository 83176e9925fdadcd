/*
 * Mutable public-field holder that serves two uses: a link described by label, MIME type and URL,
 * and a task reminder row. Only the three link fields have setters, each storing its argument
 * unchecked.
 */
package app.model;

public final class Attachment {
    public String label;
    public String mimeType;
    public String url;

    public long createdAt;
    public long timestamp;

    // The reminder as stored for a task (ACTIONS_REMINDERS).
    public long id;
    public long actionId;
    public String type;
    public String value;
    public String time;
    public String reminderType;
    public String title;
    public String tag;
    public String clientId;

    public final void setUrl(final String url) {
        this.url = url;
    }

    public final void setMimeType(final String mime) {
        this.mimeType = mime;
    }

    public final void setLabel(final String label) {
        this.label = label;
    }
}
