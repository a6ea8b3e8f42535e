package com.renvatec.x.su.fbs;

import java.util.zip.ZipEntry;

/** One entry of a RARFile, named as the archive stores it. */
public class RAREntry extends ZipEntry {

	private final boolean mDirectory;

	public RAREntry(String name, boolean directory) {
		super(name);
		mDirectory = directory;
	}

	@Override
	public boolean isDirectory() {
		// Taken from the RAR header, not judged by a trailing slash as ZipEntry does.
		return mDirectory;
	}
}
