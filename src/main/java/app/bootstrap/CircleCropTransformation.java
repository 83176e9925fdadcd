/*
 * Glide transformation that crops the centered square of a bitmap, sized by its shorter side, and
 * paints it as an anti-aliased circle on a square ARGB_8888 bitmap; null input yields null.
 */
package app.bootstrap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class CircleCropTransformation extends BitmapTransformation {
  @Override
  public final Bitmap transform(BitmapPool bitmapCache, Bitmap bitmap, int n, int n2) {
    if (bitmap == null) {
      return null;
    }
    // Crop the centered square, then draw it as a circle
    int i = Math.min(bitmap.getWidth(), bitmap.getHeight());
    // Example: a 400x300 bitmap gives i = 300 and a 300x300 crop starting at x = 50, y = 0.
    Bitmap bitmap2 = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - i) / 2, (bitmap.getHeight() - i) / 2, i, i);
    // A bitmap from Glide's pool is reused when one of this size exists; only when the pool
    // returns null is a new one allocated.
    Bitmap bitmap3 = bitmapCache.get(i, i, Bitmap.Config.ARGB_8888);
    Bitmap bitmap4 = bitmap3;
    if (bitmap3 == null) {
      bitmap4 = Bitmap.createBitmap(i, i, Bitmap.Config.ARGB_8888);
    }
    Canvas canvas = new Canvas(bitmap4);
    Paint paint = new Paint();
    // The circle of radius i/2 lies inside the i-by-i crop, so the shader never samples outside it
    // and CLAMP has no visible effect.
    paint.setShader(new BitmapShader(bitmap2, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);
    float n3 = (float) i;
    canvas.drawCircle(n3 / 2.0f, n3 / 2.0f, n3 / 2.0f, paint);
    return bitmap4;
  }

  @Override
  public final String getId() {
    // Glide caches by this id, so all instances count as the same transformation.
    return CircleCropTransformation.class.getName();
  }

  public CircleCropTransformation(Context context) {
    super(Glide.get(context).getBitmapPool());
  }
}
