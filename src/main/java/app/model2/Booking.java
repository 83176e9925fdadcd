package app.model2;

import app.actions.ActionList;
import app.actions.list.ListItem;
import app.ads.AdItem;
import java.io.Serializable;
import java.util.List;

/**
 * Leaf list item that is never expandable and returns null details, children and actions.
 * compareTo is always 0, so a stable sort keeps input order.
 */
public final class Booking implements ListItem, Serializable {

    public long id;
    public String reference;
    public String firstName;
    public String lastName;
    public String phone;
    public String address;
    public String city;
    public String postcode;
    public String country;
    public String notes;
    public String currency;
    public int capacity;
    public int roomCount;
    public int adultCount;
    public int childCount;
    public int infantCount;
    public int quantity;
    public long priceCents;
    public float discountRate;

    public Booking() {
    }

    public int compareTo(ListItem another) {
        return 0;
    }

    public AdItem getDetails() {
        return null;
    }

    public List<?> getChildren() {
        return null;
    }

    public ActionList getActions() {
        return null;
    }

    public boolean isExpandable() {
        return false;
    }
}
