/*
 * Checks DataUtil.split, which drops empty tokens and can cap the token count, and
 * DataUtil.compareVersions on VersionInfo values of different lengths.
 */
package com.ixdarel.util.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdarel.util.data.VersionInfo;
import org.junit.Test;

public class DataUtilTest {

    @Test
    public void splitSkipsEmptyTokensAndKeepsTheRestInTheLast() {
        char[] dot = {'.'};
        // The doubled dot and the trailing dot produce empty tokens, and these are dropped; a
        // limit of 0 means no cap.
        assertArrayEquals(new String[] {"1", "2", "3"}, DataUtil.split("1..2.3.", 0, dot));
        // With a limit of 3, two tokens are split off and the third keeps the rest, "3.4.5",
        // undivided.
        assertArrayEquals(new String[] {"1", "2", "3.4.5"}, DataUtil.split("1.2.3.4.5", 3, dot));
    }

    @Test
    public void versionsCompareByMajorMinorReleaseBuild() {
        assertEquals(0, DataUtil.compareVersions(new VersionInfo("1.2"), new VersionInfo("1.2.0.0")));
        // Parts compare as numbers, not text: 10 > 9 in the minor part decides, and the shorter
        // version wins despite the extra ".9".
        assertTrue(DataUtil.compareVersions(new VersionInfo("1.10"), new VersionInfo("1.9.9")) > 0);
        assertTrue(DataUtil.compareVersions(new VersionInfo("1.2.3.4"), new VersionInfo("1.2.3.5")) < 0);
        assertTrue(DataUtil.compareVersions(new VersionInfo("2"), new VersionInfo("1.99")) > 0);
    }
}
