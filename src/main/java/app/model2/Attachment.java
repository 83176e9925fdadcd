package app.model2;

import java.io.Serializable;

/**
 * Serializable holder of plain values; equality is object identity.
 */
public final class Attachment implements Serializable {
    public String name;
    public String label;
    public String value;
    public int rows;
    public int cols;

    public Attachment() {
    }
}
