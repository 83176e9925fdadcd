/*
 * Holds three JSON key names for selectName, whose match index follows list order.
 */
package shape;

import com.airbnb.lottie.parser.moshi.JsonReader;

public final class ShapeKeys {
  public static JsonReader.Options PROPERTY_KEYS = JsonReader.Options.of("nm", "hd", "it");
}
