/*
 * Splits a dotted version name with DataUtil.split and parses each piece, trimmed, as a decimal
 * int into major, minor, release and build; a piece that is not a number makes the constructor
 * throw NumberFormatException.
 */
package com.ixdarel.util.data;

import com.ixdarel.util.util.DataUtil;

/**
 * A version name such as "1.2.3" read as major.minor.release.build. Parts not given are 0.
 */
public class VersionInfo {

	protected int _major;
	protected int _minor;
	protected int _release;
	protected int _build;

	public VersionInfo(String versionName) {
		String[] parts = DataUtil.split(versionName, 4, new char[] { '.' });
		int[] values = new int[4];

		// values starts all zero, so pieces not given stay 0, e.g. "1.2" gives 1, 2, 0, 0.
		for (int i = 0; i < parts.length; i++) {
			values[i] = Integer.parseInt(parts[i].trim());
		}

		_major = values[0];
		_minor = values[1];
		_release = values[2];
		_build = values[3];
	}

	public int getMajor() {
		return _major;
	}

	public int getMinor() {
		return _minor;
	}

	public int getRelease() {
		return _release;
	}

	public int getBuild() {
		return _build;
	}
}
