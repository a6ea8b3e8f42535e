package com.renvatec.x.su.fbs;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** A RAR archive's entries, read through junrar. */
public class RARFile {

	private final Vector<RAREntry> mEntries = new Vector<RAREntry>();

	public RARFile(String fileName) throws IOException {
		try (Archive archive = new Archive(new File(fileName))) {
			for (FileHeader header : archive.getFileHeaders()) {
				mEntries.add(new RAREntry(header.getFileName()));
			}
		} catch (RarException e) {
			throw new IOException(e);
		}
	}

	public Enumeration<RAREntry> entries() {
		return mEntries.elements();
	}
}
