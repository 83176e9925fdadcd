/*
 * Describes one icon by its id, owning category id, tag list, path data, width, height and an
 * optional source id, and also holds a cached Drawable. Equality, hashing and toString cover every
 * field except the drawable, which can be assigned later, so setting it never changes how an Icon
 * compares. copyDrawable hands out separate Drawable instances built from the cached one.
 */
package icons;

import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Objects;

public final class Icon {
   /**
    * Mutable, and left out of equals, hashCode and toString.
    */
   public Drawable drawable;
   public final int id;
   public final int categoryId;
   public final List<String> tags;
   public final String pathData;
   public final int width;
   public final int height;
   /**
    * Boxed so it can be null; the hash counts null as 0.
    */
   public final Integer srcId;

   public Icon(int id, int categoryId, List<String> tags, String pathData, int width, int height, Integer srcId) {
      this.id = id;
      this.categoryId = categoryId;
      this.tags = tags;
      this.pathData = pathData;
      this.width = width;
      this.height = height;
      this.srcId = srcId;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Icon(id=");
      builder.append(this.id);
      builder.append(", categoryId=");
      builder.append(this.categoryId);
      builder.append(", tags=");
      builder.append(this.tags);
      builder.append(", pathData=");
      builder.append(this.pathData);
      builder.append(", width=");
      builder.append(this.width);
      builder.append(", height=");
      builder.append(this.height);
      builder.append(", srcId=");
      builder.append(this.srcId);
      builder.append(")");
      return builder.toString();
   }

   public int hashCode() {
      int result = this.id * 31 + this.categoryId;
      List<String> tags = this.tags;
      int tagsHash;
      if (tags != null) {
         tagsHash = tags.hashCode();
      } else {
         tagsHash = 0;
      }

      String pathData = this.pathData;
      int pathHash;
      if (pathData != null) {
         pathHash = pathData.hashCode();
      } else {
         pathHash = 0;
      }

      // The fold order is id, categoryId, tags, pathData, width, height and then srcId, with a
      // multiply by 31 at each step; an icon with id 1 and every other field zero or null hashes
      // to 31^6 = 887503681.
      result = ((result * 31 + tagsHash) * 31 + pathHash) * 31 + this.width;
      Integer srcId = this.srcId;
      int srcHash;
      if (srcId != null) {
         srcHash = srcId.hashCode();
      } else {
         srcHash = 0;
      }

      return (result * 31 + this.height) * 31 + srcHash;
   }

   public boolean equals(Object other) {
      if (this != other) {
         boolean same;
         if (other instanceof Icon) {
            Icon icon = (Icon)other;
            // Tags are compared with List equality, so the same strings in a different order make
            // two icons unequal.
            if (this.id == icon.id && this.categoryId == icon.categoryId && Objects.equals(this.tags, icon.tags) && Objects.equals(this.pathData, icon.pathData) && this.width == icon.width && this.height == icon.height && Objects.equals(this.srcId, icon.srcId)) {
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

   /** Returns a new drawable from the cached one's constant state, or null. */
   public final Drawable copyDrawable() {
      Drawable drawable = this.drawable;
      if (drawable == null) {
         return null;
      } else {
         // A Drawable made from the constant state is a separate instance with its own bounds. A
         // drawable that has no constant state cannot be copied this way, and the method then
         // returns null.
         Drawable.ConstantState constantState = drawable.getConstantState();
         Drawable copy;
         if (constantState != null) {
            copy = constantState.newDrawable();
         } else {
            copy = null;
         }

         return copy;
      }
   }
}
