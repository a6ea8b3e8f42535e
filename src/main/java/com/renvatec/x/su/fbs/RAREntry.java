package com.renvatec.x.su.fbs;

import java.util.zip.ZipEntry;

/** One entry of a RARFile, named as the archive stores it. */
public class RAREntry extends ZipEntry {

	public RAREntry(String name) {
		super(name);
	}
}
