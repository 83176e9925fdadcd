/*
 * Holds one named, labelled value with a row and a column count. It is serializable, and each
 * field is public and also has a plain setter that does no checking.
 */
package app.model2;

import java.io.Serializable;

public final class Attachment implements Serializable {
    public String name;
    public String label;
    public String value;
    public int rows;
    public int cols;

    public Attachment() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }
}
