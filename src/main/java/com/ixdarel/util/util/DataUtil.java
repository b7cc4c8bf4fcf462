/*
 * Static helpers that order version records field by field and split strings on a caller-chosen
 * set of separator characters, with an optional cap on how many tokens are produced.
 */
package com.ixdarel.util.util;

import com.ixdarel.util.data.VersionInfo;

import java.util.Vector;

public class DataUtil {
	public interface SplitChar {
		boolean isSplitChar(char c);
	}

	/**
	 * Compares major, then minor, release and build, and returns the difference of the first
	 * unequal pair, so only the sign matters: 1.2.x against 1.5.x gives -3.
	 */
	public static int compareVersions(VersionInfo va, VersionInfo vb) {
		if (va.getMajor() != vb.getMajor()) {
			return va.getMajor() - vb.getMajor();
		}

		if (va.getMinor() != vb.getMinor()) {
			return va.getMinor() - vb.getMinor();
		}

		if (va.getRelease() != vb.getRelease()) {
			return va.getRelease() - vb.getRelease();
		}

		if (va.getBuild() != vb.getBuild()) {
			return va.getBuild() - vb.getBuild();
		}

		return 0;
	}

	public static String[] split(String str, int count, final SplitChar sc) {
		Vector<String> v = new Vector<String>();
		int len = str.length();
		StringBuffer cur = new StringBuffer();
		int i = 0;

		for (; i < len; i++) {
			char c = str.charAt(i);

			if (!sc.isSplitChar(c)) {
				cur.append(c);
			} else {
				// A separator with nothing collected before it is dropped, so a run like ",,"
				// never yields an empty token.
				if (cur.length() > 0) {
					// Once the next token would be number count, separators are kept as text so
					// the last token holds the rest; a count below 1 means no cap. With "a,b,c"
					// and count 2 the result is "a" and "b,c".
					if ((count >= 1) && ((v.size() + 1) >= count)) {
						cur.append(c);
					} else {
						v.addElement(cur.toString());
						cur.delete(0, cur.length());
						continue;
					}
				}
			}
		}

		if (cur.length() > 0) {
			v.addElement(cur.toString());
			cur.delete(0, cur.length());
		}

		String[] ret;
		int tokens = v.size();

		ret = new String[tokens];

		for (i = 0; i < tokens; i++) {
			ret[i] = v.elementAt(i);
		}

		return ret;
	}

	/**
	 * Wraps the char array as a SplitChar that matches any listed character by a linear scan.
	 */
	public static String[] split(String str, int count, final char[] splitChars) {
		return split(str, count, new SplitChar() {

			@Override
			public boolean isSplitChar(char c) {
				int size = splitChars.length;

				for (int i = 0; i < size; i++) {
					if (c == splitChars[i]) {
						return true;
					}
				}

				return false;
			}

		});
	}

}
