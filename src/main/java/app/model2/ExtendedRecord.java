package app.model2;

/**
 * Inherits Record's final equals and hashCode, so these extra fields never affect equality.
 */
public final class ExtendedRecord extends Record {
    public String mimeType;
    public int width;
    public int height;
    public int quality;
    public String nickname;
    public String email;

    public ExtendedRecord() {
    }
}
