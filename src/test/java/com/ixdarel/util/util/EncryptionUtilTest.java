/*
 * Round-trips a password through EncryptionUtil on a Robolectric context: it is empty before
 * anything is saved, read back after saving, and empty again after the key and password are reset.
 */
package com.ixdarel.util.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilTest {

    @Test
    public void savedPasswordIsReadBackUntilReset() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", EncryptionUtil.getPassword(context));

        // Non-ASCII characters and a space check that the stored value comes back unchanged.
        EncryptionUtil.savePassword(context, "s3cret pässword");
        assertEquals("s3cret pässword", EncryptionUtil.getPassword(context));

        EncryptionUtil.resetEncryptionKeyAndPassword(context);
        assertEquals("", EncryptionUtil.getPassword(context));
    }
}
