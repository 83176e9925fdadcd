/*
 * Compares Icon objects as a Parcelable Comparator and selects icons from an IconPack for a date
 * string.
 */
package app.ordering;

import android.os.Parcelable;

import java.util.Comparator;
import java.util.List;

import com.maltaisn.icondialog.pack.IconPack;
import icons.Icon;

public interface ItemOrdering extends Comparator<Icon>, Parcelable {
    List<Icon> findAll(IconPack queryFilter, String currentDate);
    int compare(Icon icon1, Icon icon2);
}
