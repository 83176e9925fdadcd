/*
 * Orders tree nodes by the time string in imageUrl, treating a missing time as all-day. Two
 * all-day nodes compare by summary. Otherwise each time is converted to 24-hour form and the two
 * strings are compared, and a string that fails to parse is compared as it stands.
 */
package app.schedule;

import app.actions.list.ListItem;
import app.bootstrap.DateTimeUtils;
import app.model2.TreeNode;
import java.text.ParseException;
import java.util.Comparator;

public final class TimeBlockComparator implements Comparator{
    @Override
    public int compare(Object o, Object t1) {
        ListItem item1 = (ListItem) o;
        ListItem item2 = (ListItem) t1;
        TreeNode node1 = (TreeNode) item1;
        TreeNode node2 = (TreeNode)item2;
        // The all-day marker is written into the nodes only for this comparison and is cleared
        // again below. A node that started with an empty string, or with the marker itself,
        // therefore ends with imageUrl set to null.
        if (node1.imageUrl == null || node1.imageUrl.isEmpty())
            node1.imageUrl = "TIME_BLOCK_ALL_DAY";
        if (node2.imageUrl == null || node2.imageUrl.isEmpty())
            node2.imageUrl = "TIME_BLOCK_ALL_DAY";
        if (node1.imageUrl == null || node1.imageUrl.isEmpty() ||
                node2.imageUrl == null || node2.imageUrl.isEmpty())
            return 0;
        if ("TIME_BLOCK_ALL_DAY".equals(node1.imageUrl) && "TIME_BLOCK_ALL_DAY".equals(node2.imageUrl)) {
            int compare =  node1.summary.compareTo(node2.summary);
            node1.imageUrl = null;
            node2.imageUrl = null;
            return compare;
        }else{
            String node1Time = node1.imageUrl;
            try{
                node1Time = DateTimeUtils.toTwentyFourHourTime(node1Time);
            }catch(ParseException e){

            }
            String node2Time = node2.imageUrl;
            try{
                node2Time = DateTimeUtils.toTwentyFourHourTime(node2Time);
            }catch(ParseException e){

            }
            int compare = node1Time.compareTo(node2Time);
            if("TIME_BLOCK_ALL_DAY".equals(node1.imageUrl))
                node1.imageUrl = null;
            if("TIME_BLOCK_ALL_DAY".equals(node2.imageUrl))
                node2.imageUrl = null;
            return compare;
        }

    }
}
