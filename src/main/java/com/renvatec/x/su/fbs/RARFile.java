/*
 * The constructor opens the archive once and records each header's stored name and folder flag.
 * getInputStream opens the archive again and finds the first header with that name. It unpacks the
 * whole entry into memory. RarException is wrapped as IOException, so callers handle zip and rar
 * failures the same way.
 */
package com.renvatec.x.su.fbs;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;

/** A RAR archive's entries, read through junrar. */
public class RARFile {

	private final Vector<RAREntry> mEntries = new Vector<RAREntry>();
	private final File mFile;

	public RARFile(String fileName) throws IOException {
		mFile = new File(fileName);
		try (Archive archive = new Archive(mFile)) {
			for (FileHeader header : archive.getFileHeaders()) {
				mEntries.add(new RAREntry(header.getFileName(), header.isDirectory()));
			}
		} catch (RarException e) {
			throw new IOException(e);
		}
	}

	public Enumeration<RAREntry> entries() {
		return mEntries.elements();
	}

	/** The unpacked data of one of the entries. */
	public InputStream getInputStream(ZipEntry entry) throws IOException {
		try (Archive archive = new Archive(mFile)) {
			for (FileHeader header : archive.getFileHeaders()) {
				// If no header has that name, the loop ends and FileNotFoundException is thrown
				// after the archive is closed.
				if (header.getFileName().equals(entry.getName())) {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					archive.extractFile(header, data);
					return new ByteArrayInputStream(data.toByteArray());
				}
			}
		} catch (RarException e) {
			throw new IOException(e);
		}
		throw new FileNotFoundException(entry.getName());
	}
}
