/*
 * Writes two one-byte photos into the photo directory from ImageManager.getPhotoPath and deletes
 * one by a relative name built from the folder's own name, checking that the other stays.
 * PhotoUtils.deleteBaseDirectory must then remove the folder itself.
 */
package com.norvavo.pleasefix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoFilesTest {

    @Test
    public void photosAreDeletedByTheirFolderAndNameAndWithTheBaseDirectory() {
        Context context = RuntimeEnvironment.getApplication();
        String dir = ImageManager.getPhotoPath(context);
        ImageManager.writeImage(new byte[] {1}, "a.jpg", dir);
        ImageManager.writeImage(new byte[] {2}, "b.jpg", dir);

        // The name is "/" plus the photo folder's last path segment plus the file, for example
        // "/<folder>/a.jpg". A deleted b.jpg would mean the match was too broad.
        ImageManager.deletePendingPhoto(context, "/" + new File(dir).getName() + "/a.jpg");
        assertFalse(new File(dir, "a.jpg").exists());
        assertTrue(new File(dir, "b.jpg").exists());

        PhotoUtils.deleteBaseDirectory(context);
        assertFalse(new File(dir).exists());
    }
}
