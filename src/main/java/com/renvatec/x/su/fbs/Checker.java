package com.renvatec.x.su.fbs;

public class Checker {

	/** True when fileName ends with one of the endings, case aside. */
	public boolean chkEnding(String fileName, String[] endings) {
		String name = fileName.toLowerCase();
		for (String ending : endings) {
			if (name.endsWith(ending.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
