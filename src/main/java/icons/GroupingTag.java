/*
 * Icon tag identified only by its name. Equality and hashing depend on the name alone, so two tags
 * with equal names are interchangeable as map keys or set members.
 */
package icons;

import com.maltaisn.icondialog.data.IconTag;
import java.util.Objects;

public final class GroupingTag implements IconTag {
   public final String name;

   public GroupingTag(String name) {
      this.name = name;
   }

   /**
    * Supplies the name that the IconTag interface requires.
    */
   public String getName() {
      return this.name;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("GroupingTag(name=");
      builder.append(this.name);
      builder.append(")");
      return builder.toString();
   }

   public int hashCode() {
      String name = this.name;
      int nameHash;
      if (name != null) {
         nameHash = name.hashCode();
      } else {
         nameHash = 0;
      }

      // A null name hashes to 0, and two null-named tags are equal through Objects.equals below.
      return nameHash;
   }

   public boolean equals(Object other) {
      if (this != other) {
         boolean same;
         if (other instanceof GroupingTag) {
            GroupingTag tag = (GroupingTag)other;
            if (Objects.equals(this.name, tag.name)) {
               same = true;
            } else {
               same = false;
            }

            if (same) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }
}
