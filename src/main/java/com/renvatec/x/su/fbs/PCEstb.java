package com.renvatec.x.su.fbs;

import android.widget.ArrayAdapter;

import java.io.IOException;
import java.net.MalformedURLException;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;

public class PCEstb {

	private String IPsubnet;
	public boolean active;
	private String mSubnetOverride;	
	public ArrayAdapter<String> mList;
	public String[] mListContents;
	public String[] mListStrings;

	public String mHost = "192.168.0.103";
	int curListID = 0;

	public PCEstb() {
	}

	private static String ipAddressToString(int ip) {
		StringBuffer buf = new StringBuffer();
		buf.append(ip & 0xFF).append('.');
		ip >>>= 8;
		buf.append((ip & 0xFF)).append('.');
		ip >>>= 8;
		buf.append((ip & 0xFF)).append('.');
		ip >>>= 8;
		buf.append((ip & 0xFF));
		return buf.toString();
	}

	/**
	 * Uses the same byte order but keeps only the first three octets and the trailing dot. For
	 * example, 0x0101A8C0 gives "192.168.1.", ready for a host number to be appended.
	 */
	private static String getIPsubnet(int ip) {
		StringBuffer buf = new StringBuffer();
		buf.append(ip & 0xFF).append('.');
		ip >>>= 8;
		buf.append((ip & 0xFF)).append('.');
		ip >>>= 8;
		buf.append((ip & 0xFF)).append('.');

		return buf.toString();
	}

	/**
	 * Traverse the file path gathering all contents
	 * @param f The starting directory
	 * @param lvlMax Number of iterations 
	 * @param wOne Determines which Array List to populate
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public void TraverseSMB(SmbFile f, int lvlMax, int wOne) throws MalformedURLException, IOException
	{
		try {
			// lvlMax is the number of levels still to list. 1 lists only f, and 0 lists nothing. A
			// negative start never reaches 0, so recursion then ends only at directories with no
			// subdirectories.
			if ((lvlMax != 0)) {
				// Print current directory level.
				System.out.println(f.toString());

				SmbFile[] l = f.listFiles();
				// Process the list.
				for (int i = 0; (l != null) && (i < l.length); i++) {
					System.out.println(l.length);
					// Errors on one entry are swallowed so the rest of the listing continues.
					try {
						// wOne 0 fills PCview.pclist; any other value fills
						// choose_directory.CURlist.
						if ((wOne == 0)) {
							PCview.pclist.add((l[i].getCanonicalPath()));
							System.out.println(
									(l[i]).getCanonicalPath());
						} else
						{
							choose_directory.CURlist.add((l[i].getCanonicalPath()));
							System.out
							.println(
									(l[i]).getCanonicalPath());
						}
						// If the current item is a directory traverse it.
						if (l[i].isDirectory()) {
							TraverseSMB(l[i], lvlMax - 1, wOne);
						}
					} catch (SmbAuthException  e) {
					} catch (IOException e) {
					}
				}
			}
		} catch (SmbAuthException  e) {
		} catch (Exception e) {
			PCview.pclist.add(e.toString());
		}
	}
}
