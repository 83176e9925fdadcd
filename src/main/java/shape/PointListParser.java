/*
 * Reads a JSON array of point arrays into a list, taking the first two numbers of each inner array
 * as x and y and multiplying both by scale.
 */
package shape;

import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands beside Lottie's package-private parser.JsonUtils.jsonToPoints: reads an array of [x, y]
 * arrays, each scaled by scale.
 */
public final class PointListParser {
  public static List<PointF> readPoints(JsonReader reader, float scale) throws IOException {
    List<PointF> points = new ArrayList<>();
    reader.beginArray();
    // The loop ends at the first token that is not an inner array, normally the close of the outer
    // array.
    while (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
      reader.beginArray();
      float x = (float) reader.nextDouble();
      float y = (float) reader.nextDouble();
      // Anything after the first two numbers is skipped so that endArray meets the inner array's
      // close.
      while (reader.hasNext()) {
        reader.skipValue();
      }
      points.add(new PointF(x * scale, y * scale));
      reader.endArray();
    }
    reader.endArray();
    return points;
  }
}
