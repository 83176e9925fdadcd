/*
 * Immutable value type that pairs an integer id, a name and a resource number, with equals,
 * hashCode and toString built from all three fields.
 */
package icons;

import java.util.Objects;

public final class Category {
   public final int id;
   public final String name;
   public final int nameRes;

   public Category(int id, String name, int nameRes) {
      this.id = id;
      this.name = name;
      this.nameRes = nameRes;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Category(id=");
      builder.append(this.id);
      builder.append(", name=");
      builder.append(this.name);
      builder.append(", nameRes=");
      builder.append(this.nameRes);
      builder.append(")");
      return builder.toString();
   }

   public int hashCode() {
      int id = this.id;
      String name = this.name;
      int nameHash;
      if (name != null) {
         nameHash = name.hashCode();
      } else {
         nameHash = 0;
      }

      // The fields are folded with multiplier 31 in declaration order; for id 2, a null name and
      // nameRes 5 the hash is (2*31+0)*31+5 = 1927.
      return (id * 31 + nameHash) * 31 + this.nameRes;
   }

   public boolean equals(Object other) {
      if (this != other) {
         boolean same;
         if (other instanceof Category) {
            Category category = (Category)other;
            // Objects.equals lets two null names compare as equal.
            if (this.id == category.id && Objects.equals(this.name, category.name) && this.nameRes == category.nameRes) {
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
