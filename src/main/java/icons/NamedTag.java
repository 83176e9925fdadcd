/*
 * Icon tag with a name and a list of Value entries, each pairing a value string with a normValue
 * string. The tag and its nested Value are both compared and hashed by all their fields, so tags
 * with the same name but different values are distinct.
 */
package icons;

import com.maltaisn.icondialog.data.IconTag;
import java.util.List;
import java.util.Objects;

public final class NamedTag implements IconTag {
   public final String name;
   public final List<Value> values;

   public NamedTag(String name, List<Value> values) {
      this.name = name;
      this.values = values;
   }

   /**
    * Supplies the name that IconTag requires.
    */
   public String getName() {
      return this.name;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("NamedTag(name=");
      builder.append(this.name);
      builder.append(", values=");
      builder.append(this.values);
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

      int result = nameHash * 31;
      List<Value> values = this.values;
      int valuesHash = 0;
      if (values != null) {
         valuesHash = values.hashCode();
      }

      // The name hash times 31 plus the list hash; List.hashCode combines each Value's hash in
      // order, so the order of the values changes the result.
      return result + valuesHash;
   }

   public boolean equals(Object other) {
      if (this != other) {
         boolean same;
         if (other instanceof NamedTag) {
            NamedTag tag = (NamedTag)other;
            // The values lists are compared element by element through Value.equals, so order and
            // duplicates both count.
            if (Objects.equals(this.name, tag.name) && Objects.equals(this.values, tag.values)) {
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

   /**
    * Holds one value string and its normValue, and both fields take part in equality and hashing.
    */
   public static final class Value {
      public final String value;
      public final String normValue;

      public Value(String value, String normValue) {
         this.value = value;
         this.normValue = normValue;
      }

      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append("Value(value=");
         builder.append(this.value);
         builder.append(", normValue=");
         builder.append(this.normValue);
         builder.append(")");
         return builder.toString();
      }

      public int hashCode() {
         String value = this.value;
         int normHash = 0;
         int valueHash;
         if (value != null) {
            valueHash = value.hashCode();
         } else {
            valueHash = 0;
         }

         int result = valueHash * 31;
         String normValue = this.normValue;
         if (normValue != null) {
            normHash = normValue.hashCode();
         }

         // Null fields count as 0; for value "a" and a null normValue the hash is 97*31 + 0 =
         // 3007.
         return result + normHash;
      }

      public boolean equals(Object other) {
         if (this != other) {
            boolean same;
            if (other instanceof Value) {
               Value item = (Value)other;
               // Two Values with null in the same fields compare as equal.
               if (Objects.equals(this.value, item.value) && Objects.equals(this.normValue, item.normValue)) {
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
}
