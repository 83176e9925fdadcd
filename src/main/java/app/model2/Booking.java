/*
 * Serializable booking record with guest, address, party-size and price fields, plus a second
 * group of role and goal fields and a position, that can sit in the app's ListItem lists. Its
 * ListItem methods return fixed values: no details, children or actions, never expandable, and
 * zero from every comparison.
 */
package app.model2;

import app.actions.ActionList;
import app.actions.list.ListItem;
import app.ads.AdItem;
import java.io.Serializable;
import java.util.List;

public final class Booking implements ListItem, Serializable {

    public long id;
    public String name;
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
    /**
     * The goal's role, its five SMART descriptions and its drag position, as the goal view reads
     * them.
     */
    public long roleId;
    public String roleName;
    public String roleImagePath;
    public String specificGoal;
    public String measurableGoal;
    public String achievableGoal;
    public String relevantGoal;
    public String timeboundGoal;
    public int position;

    public Booking() {
    }

    /**
     * Treats every pair as equal, so a stable sort such as Collections.sort leaves bookings in the
     * order they already have.
     */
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
