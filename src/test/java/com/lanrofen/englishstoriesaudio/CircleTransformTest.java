package com.lanrofen.englishstoriesaudio;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.lanrofen.englishstoriesaudio.chat.adapter.CircleTransform;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric draw real pixels, which the pixel checks below need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTransformTest extends AppTest {

    @Test
    public void cropsACentredCircle() {
        Bitmap wide = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        CircleTransform transform = new CircleTransform(RuntimeEnvironment.getApplication());
        // A 200 by 120 bitmap is cropped to its shorter side, giving 120 by 120.
        Resource<Bitmap> circle = transform.transform(BitmapResource.obtain(wide, Glide.get(RuntimeEnvironment.getApplication()).getBitmapPool()), 200, 120);

        assertEquals(120, circle.get().getWidth());
        assertEquals(120, circle.get().getHeight());
        // The centre pixel (60, 60) lies inside the circle, so it keeps the source blue.
        assertEquals(Color.BLUE, circle.get().getPixel(60, 60));
        // Pixel (2, 2) is about 82 pixels from the centre, which is beyond the radius of 60, so it
        // must be fully transparent.
        assertEquals(0, Color.alpha(circle.get().getPixel(2, 2)));
    }
}
