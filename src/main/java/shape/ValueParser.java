package shape;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/**
 * Stands beside Lottie's package-private parser.ValueParser: reads one value from the reader.
 */
public interface ValueParser<V> {
  V parse(JsonReader reader, float scale) throws IOException;
}
