/*
 * Checks that ImageResizer loads a photo file into an ImageView in the background. The view shows
 * the loading drawable first and then a scaled-down bitmap. A second load of the same path gets
 * the identical bitmap from the cache.
 */
package com.norvavo.pleasefix.imageutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.norvavo.pleasefix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageResizerTest {

    @Test
    public void aPhotoFileIsShownScaledDownThenServedFromTheCache() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File photo = new File(activity.getFilesDir(), "photo.png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The target size is 100; the 400 by 300 photo is expected to be shown 200 pixels wide.
        ImageResizer resizer = new ImageResizer(activity, 100);
        resizer.setLoadingImage(R.drawable.image_loader);
        resizer.addImageCache(activity.getSupportFragmentManager(),
                new ImageCache.ImageCacheParams(activity, "thumbs"));

        ImageView view = new ImageView(activity);
        resizer.loadImage(photo.getPath(), view);
        // The placeholder is in place at once, before decoding finishes.
        assertEquals(R.drawable.image_loader, shadowOf(view.getDrawable()).getCreatedFromResId());
        // Polls for up to about 4 s, idling the main looper so the result posted from the
        // background runs; -1 means the drawable no longer comes from a resource.
        for (int i = 0; i < 200 && shadowOf(view.getDrawable()).getCreatedFromResId() != -1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());

        ImageView again = new ImageView(activity);
        resizer.loadImage(photo.getPath(), again);
        // The same Bitmap object arrives without any idling, so it is served synchronously from
        // the cache.
        assertSame(shown, ((BitmapDrawable) again.getDrawable()).getBitmap());
    }
}
