package app.model;

/**
 * A link attached to a task; the setters store values as given, with no checks.
 */
public final class Attachment {
    public String label;
    public String mimeType;
    public String url;

    public long createdAt;
    public long timestamp;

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
