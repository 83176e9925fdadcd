/*
 * Reads one shape from a JSON object into Lottie ShapeData. It collects vertices, in-tangents,
 * out-tangents and a closed flag, then turns each pair of neighbouring vertices into a cubic curve
 * segment. Tangents are stored relative to their vertex and become absolute control points once
 * the vertex is added to them. The parser keeps no state and is shared through INSTANCE.
 */
package shape;

import android.graphics.PointF;

import com.airbnb.lottie.model.CubicCurveData;
import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.utils.MiscUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShapeDataParser implements ValueParser {
  public static final ShapeDataParser INSTANCE = new ShapeDataParser();

  /**
   * selectName returns the index in this list, so "c" maps to case 0, "v" to 1, "i" to 2 and "o"
   * to 3.
   */
  public static final JsonReader.Options KEYS = JsonReader.Options.of("c", "v", "i", "o");

  @Override public ShapeData parse(JsonReader reader, float scale) throws IOException {
    // A wrapping array is optional.
    boolean wrapped = false;
    if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
      reader.beginArray();
      wrapped = true;
    }
    reader.beginObject();

    List<PointF> pointsArray = null;
    List<PointF> inTangents = null;
    List<PointF> outTangents = null;
    boolean closed = false;

    while (reader.hasNext()) {
      switch (reader.selectName(KEYS)) {
        case 0:
          closed = reader.nextBoolean();
          break;
        case 1:
          pointsArray = PointListParser.readPoints(reader, scale);
          break;
        case 2:
          inTangents = PointListParser.readPoints(reader, scale);
          break;
        case 3:
          outTangents = PointListParser.readPoints(reader, scale);
          break;
        default:
          // Unknown keys are skipped together with their values so that the loop can keep reading.
          reader.skipName();
          reader.skipValue();
      }
    }
    reader.endObject();

    // The closing bracket is consumed only when it comes right after the object, so any further
    // elements in a wrapping array stay in the reader.
    if (wrapped && reader.peek() == JsonReader.Token.END_ARRAY) {
      reader.endArray();
    }

    // All three point lists are required, even for an open shape.
    if (pointsArray == null || inTangents == null || outTangents == null) {
      throw new IllegalArgumentException("Shape data was missing information.");
    }

    ShapeData shapeData;
    // With no vertices the closed flag is dropped, and the result is an empty open path at the
    // origin.
    if (pointsArray.isEmpty()) {
      shapeData = new ShapeData(new PointF(), false, Collections.<CubicCurveData>emptyList());
    } else {
      int length = pointsArray.size();
      PointF vertex = pointsArray.get(0);
      List<CubicCurveData> points = new ArrayList<>(length);
      // Segment i runs from vertex i-1 to vertex i. For vertices (0,0) and (10,0) with out-tangent
      // (2,0) and in-tangent (-3,0), the curve has control points (2,0) and (7,0) and ends at
      // (10,0). Each tangent list needs at least as many entries as there are vertices, or get
      // throws IndexOutOfBoundsException.
      for (int i = 1; i < length; i++) {
        PointF currentVertex = pointsArray.get(i);
        PointF previousVertex = pointsArray.get(i - 1);

        PointF cp1 = outTangents.get(i - 1);
        PointF cp2 = inTangents.get(i);
        PointF shapeCp1 = MiscUtils.addPoints(previousVertex, cp1);
        PointF shapeCp2 = MiscUtils.addPoints(currentVertex, cp2);
        points.add(new CubicCurveData(shapeCp1, shapeCp2, currentVertex));
      }
      // Closing adds one more segment from the last vertex back to the first, so a closed shape
      // with n vertices has n segments and an open one has n-1.
      if (closed) {
        PointF currentVertex = pointsArray.get(0);
        PointF previousVertex = pointsArray.get(length - 1);

        PointF cp1 = outTangents.get(length - 1);
        PointF cp2 = inTangents.get(0);
        PointF shapeCp1 = MiscUtils.addPoints(previousVertex, cp1);
        PointF shapeCp2 = MiscUtils.addPoints(currentVertex, cp2);
        points.add(new CubicCurveData(shapeCp1, shapeCp2, currentVertex));
      }

      shapeData = new ShapeData(vertex, closed, points);
    }
    return shapeData;
  }
}
