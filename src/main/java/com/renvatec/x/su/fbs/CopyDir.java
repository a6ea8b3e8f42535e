/*
 * Copies file trees between local storage and SMB shares through the jcifs library, in both
 * directions. cpNcrt walks a remote SmbFile recursively, creating each local directory before
 * descending into it and streaming each file through one shared static buffer. cpNcrtSMB writes
 * local content to the share. Paths containing "sdcard/" are walked recursively with plain file
 * streams. Any other path is rebuilt on the share from part2 one folder level at a time, and its
 * file bytes are read directly or, when that read fails or the file is not visible to File.exists,
 * taken from the captured output of a cat command run through SUEXEC.
 */
package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.choose_directory.shellQuote;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class CopyDir
{
		
	 /**
	  * Largest chunk cpNcrt asks for in one read call, 1,000,000 bytes.
	  */
	 static final int BUFF_SIZE = 1000000;
	 /**
	  * Static, so this one buffer serves every CopyDir instance and thread; cpNcrt holds its
	  * monitor around each read/write pair so that no other copy refills it before the bytes are
	  * written.
	  */
	 static final byte[] buffer = new byte[BUFF_SIZE];

	 /**
	  * True only when f's canonical path lies beneath dir's. The separator is appended before the
	  * prefix test so that, for example, /data/ab does not count as inside /data/a. Canonical
	  * resolution follows ".." segments and symlinks before the paths are compared.
	  */
	 private static boolean isWithin(File dir, File f) throws IOException
	 {
		 String d = dir.getCanonicalPath();
		 String p = f.getCanonicalPath();
		 return p.startsWith(d.endsWith(File.separator) ? d : d + File.separator);
	 }
	

	 /**
	  * des stays fixed across the recursion while PATH gains "/" plus each child name. For
	  * example, with des "/sdcard/x" and PATH "", child directory "a/" gives PATH "/a/", and its
	  * file "b.txt" gives "/a//b.txt"; java.io.File collapses the doubled slash, so the target is
	  * /sdcard/x/a/b.txt.
	  */
	 public void cpNcrt(final SmbFile sorc, String des, String PATH) throws IOException
	   {
		  // Reopens the source with SUFBS.userAuth, so the isDirectory, list and read calls below
		  // authenticate that way however sorc was built.
		  final SmbFile sP = new SmbFile(sorc.toString(), SUFBS.userAuth);
	      File dp = new File(des+PATH);

	      InputStream in = null;
	      OutputStream out = null;

	  //If directory, create it and copy its children
	  if(sP.isDirectory())
	  {
	      // mkdir creates only the last segment, so the parent must already exist; for nested
	      // entries the enclosing recursion level has already created it.
	      if(!dp.exists()) 
	      { dp.mkdir(); }

	      // list() gives bare child names; an empty directory yields a zero-length array and
	      // nothing is copied.
	      String fList[] = sP.list();

	      for(int fLen = 0; fLen < fList.length; fLen++)
	      {
	    	  // A child name that would resolve outside dp, such as one made of "..", is skipped
	    	  // before any remote access is made for it.
	    	  if (!isWithin(dp, new File(dp, fList[fLen])))
	    		  continue;
	    	  SmbFile aB = new SmbFile(sP, fList[fLen]);
	    	   // Entries that are not plain files get a trailing slash so the child SmbFile is
	    	   // addressed as a directory by jcifs.
	    	   if (!(new SmbFile(aB.toString(), SUFBS.userAuth)).isFile())
	    		   fList[fLen] = fList[fLen] + "/";
	    	  cpNcrt(new SmbFile(sP, fList[fLen]), des, (PATH+"/"+fList[fLen]));
	      }
	  }
	  else {      
	      try
	      {
	          in = new SmbFileInputStream(sP);
	          // Creates or truncates the local file; this throws if the parent directory is
	          // missing, and the finally block still closes the input.
	          out = new FileOutputStream(dp);
	          // Transfer bytes from in to out
	          while (true)
	          {
	              synchronized (buffer)
	              {
	                  int amountRead = in.read(buffer);
	                  // -1 marks end of stream; a read that returns 0 simply loops again.
	                  if (amountRead == -1)
	                  { break; }
	                  out.write(buffer, 0, amountRead);
	              }
	          }
	      }
	      finally
	      {
	          if (in != null)
	          { in.close(); }
	          if (out != null)
	          { out.close(); }
	      }
	 }
	}
	 
	 
	//Copy file/folder tree
	 public void cpNcrtSMB(File sP, SmbFile sP3, String smbCpTo2, String part1, String part2) throws IOException
	   {

		 	  SmbFile dp = new SmbFile(sP3.toString(), PCview.userAuth);
		 	  String[] nDp = dp.toString().split("smb://");
		 	  try {dp = new SmbFile("smb://"+nDp[1].replace("//", "/"), PCview.userAuth);} catch(ArrayIndexOutOfBoundsException x) {};
		 	 	 	  
		 	 //Copy From Android to PC. (/sdcard)
			if (sP.toString().toLowerCase().contains("sdcard/") == true) {

				// A local directory is created on the share if absent, then each child is copied
				// recursively: a slash-terminated SmbFile for subdirectories, a plain one for
				// files. Children keep "sdcard/" in their path, so they stay on this branch, where
				// smbCpTo2, part1 and part2 are only passed along.
				if (sP.isDirectory()) {
					if (!dp.exists()) {
						dp.mkdir();
					}

					String fList[] = sP.list();

					for (int fLen = 0; fLen < fList.length; fLen++) {
						 if (!(new File(sP, fList[fLen]).isFile()))
						cpNcrtSMB(new File(sP, fList[fLen]), new SmbFile(dp, (fList[fLen] + "/")), smbCpTo2, part1, part2);
						else
							cpNcrtSMB(new File(sP, fList[fLen]), new SmbFile(dp, fList[fLen]), smbCpTo2, part1, part2);
					}
				}

				
				else {
					// Copies in 1 KB chunks; the nested finally blocks close the SMB stream before
					// the local one, and the local stream is closed even if opening the SMB stream
					// throws.
					FileInputStream in = new FileInputStream(sP);
					try {
						SmbFileOutputStream out = new SmbFileOutputStream(dp);
						try {
							byte[] b = new byte[1024];
							int len;
							while ((len = in.read(b)) > 0) {
								out.write(b, 0, len);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				}
			}
		 	 	 	 	  

		 	//Copy from other Android paths to PC
		 	  else {
		 		  
		 		  	//Add a trailing slash to Part 2 if missing
		 		  		String dirFix = "";
		 		  	if (part2.endsWith("/") == true) {} else
		 		  	{dirFix = "/";}

		 		  
		 		  //Split Path of Part 2, then create folder
		 		  		String[] cdA = part2.split("/");
		 		  		// Creates every ancestor folder of part2 on the share, outermost first.
		 		  		// For part2 "a/b/c.txt" it checks smbCpTo2+"a/" and then smbCpTo2+"a/b/",
		 		  		// never the last segment.
		 		  		String dirA = "";
		 		  		try {
		 		  		for (int i = 0; i < cdA.length-1; i++) {
		 		  		dirA = dirA + cdA[i] + "/";
		 		  		SmbFile crtDirectory0 = new SmbFile(smbCpTo2+dirA, PCview.userAuth);	  
		 		  		if (!crtDirectory0.exists())
		 				{
		 					// A failed mkdir is tried once more before the trace is printed; a
		 					// second failure leaves the method as SmbException.
		 					try {crtDirectory0.mkdir();}
		 					catch (SmbException e){crtDirectory0.mkdir(); e.printStackTrace();}
		 				}
		 		  		} } catch (StringIndexOutOfBoundsException x) {}
		 		  		
		 		  		// Folder form of part2, used only when part1+part2 is a local directory.
		 		  		SmbFile crtDirectory = new SmbFile(smbCpTo2+part2+dirFix, PCview.userAuth);	  
		 		  		
		 		  		
		 		  	//Copy File/Folder to PC
		 		  		if (new File(part1+part2).isDirectory()) {
			 				if (!crtDirectory.exists())
			 				{
			 					try {crtDirectory.mkdir();}
			 					catch (SmbException e){crtDirectory.mkdir(); e.printStackTrace();}
			 				}		 		  		

			 				//Part 2 File
		 		  				} else {if ((part2.endsWith("/") == true) || (part2.length() == 0)) {} else {SmbFile crtFile = new SmbFile(smbCpTo2+part2, PCview.userAuth);
		 		  				
		 		  					// A file File.exists can see is streamed directly; any
		 		  					// exception on that path sends control to the cat-output
		 		  					// fallback in the catch block.
		 		  					if (new File(part1+part2).exists()) {
		 		  						try {  	PCview.hiddenFile3.add("2");
								 		  	FileInputStream in = new FileInputStream(part1+part2);
			 		  						try {
			 		  						SmbFileOutputStream out = new SmbFileOutputStream(crtFile);
			 		  						try {
			 		  						byte[] b = new byte[1024];
			 		  						int len;
			 		  						while ((len = in.read(b)) > 0) { 
			 		  						out.write(b, 0, len); }
			 		  						} finally { out.close(); }
			 		  						} finally { in.close(); } }
			 		  				
		 		  					catch (Exception e) {
		 		  					
		 		  						// The command is built from part1 and part2, each passed
		 		  						// through shellQuote, then run on SUEXEC's executeThread;
		 		  						// join waits for it so scriptOutput is complete before it
		 		  						// is read.
		 		  						SUEXEC exeScript = new SUEXEC(); exeScript.xCmd = "cd " + shellQuote(part1) + "; cat " + shellQuote(part2);
		 		  						exeScript.executeThread.start();	try	{exeScript.executeThread.join();} catch (InterruptedException e2) {e.printStackTrace();}
		 		  						if(exeScript.scriptOutputError.matches(""));
		 		  						// Write the file unless Part 2 is a folder
		 		  						if (exeScript.scriptOutputError.matches(Pattern.quote(part2)+": invalid length") == false) {
		 		  						// The captured output is turned back into bytes with the
		 		  						// platform default charset and written in 1 KB chunks; on
		 		  						// SmbException the same write is repeated once before the
		 		  						// trace is printed.
		 		  						try {InputStream in = new ByteArrayInputStream(exeScript.scriptOutput.getBytes());
			 		  						SmbFileOutputStream out = new SmbFileOutputStream(crtFile);
			 		  						byte[] b = new byte[1024];
			 		  						int len;
			 		  						while ((len = in.read(b)) > 0) { 
			 		  						out.write(b, 0, len); }
			 		  						out.close(); in.close();}
		 		  						catch (SmbException k)
		 		  						{
		 		  							InputStream in = new ByteArrayInputStream(exeScript.scriptOutput.getBytes());
			 		  						SmbFileOutputStream out = new SmbFileOutputStream(crtFile);
			 		  						byte[] b = new byte[1024];
			 		  						int len;
			 		  						while ((len = in.read(b)) > 0) { 
			 		  						out.write(b, 0, len); }
			 		  						out.close();
			 		  						in.close();
			 		  						k.printStackTrace();
		 		  						}
		 		  						} else {
		 		  							// Create Folder Only
	 		  							SmbFile nD = new SmbFile(smbCpTo2+part2+"/", PCview.userAuth);
	 		  							//Create folder if missing
	 		  							try {if (!nD.exists())
		 		  						{ nD.mkdir();}}
		 		  						catch (SmbException e1){ nD.mkdir();  e1.printStackTrace();}
		 		  						}
	 		  					}}
				
		 		  				//Read the file as root, and write it to PC
		 		  						else
		 		  								{
		 		  							//Read output of cat for this file
		 		  						SUEXEC exeScript = new SUEXEC(); exeScript.xCmd = "cd " + shellQuote(part1) + "; cat " + shellQuote(part2);
		 		  						// Runs when File.exists cannot see the file, so the cat
		 		  						// result decides the outcome: an error line of part2
		 		  						// followed by ": invalid length" means a folder is
		 		  						// created, and any other result is written as file
		 		  						// content.
		 		  						exeScript.executeThread.start();	try	{exeScript.executeThread.join();} catch (InterruptedException e) {e.printStackTrace();}
		 		  						if(exeScript.scriptOutputError.matches(""));
		 		  						// Create Folder
		 		  						if (exeScript.scriptOutputError.matches(Pattern.quote(part2)+": invalid length") == true) {
		 		  						SmbFile nD = new SmbFile(smbCpTo2+part2+"/", PCview.userAuth);
		 		  							//Create folder if missing
		 		  							try {if (!nD.exists())
			 		  						{ nD.mkdir();}}
			 		  						catch (SmbException k){ nD.mkdir();  k.printStackTrace();}
		 		  						} else {
		 		  							//Write to PC
		 		  							try {
		 		  							// An SmbException from this write triggers the folder
		 		  							// repair in the catch block below.
		 		  							InputStream in = new ByteArrayInputStream(exeScript.scriptOutput.getBytes());
		 		  							SmbFileOutputStream out = new SmbFileOutputStream(crtFile);
		 		  							byte[] b = new byte[1024];
		 		  							int len;
		 		  						while ((len = in.read(b)) > 0) { 
		 		  						out.write(b, 0, len); }
		 		  						out.close(); in.close();
		 		  							}
		 		  							catch (SmbException e)
		 		  							{
		 		  							
		 		  							//Catch Error; Create folder first then copy over.
		 		  						String[] cdB = part2.split("/");
		 		  	 						// Each ancestor level is checked in two forms: with a
		 		  	 						// slash (smbCpTo2+"a/") and as the bare name
		 		  	 						// (smbCpTo2+"a"). Only when the slash form is absent
		 		  	 						// but the bare name exists does it act, deleting the
		 		  	 						// bare name if it is a file and creating the folder. A
		 		  	 						// level where neither exists is left as is.
		 		  	 						String dFix = "";
		 		  	 		 		  		try {
		 		  	 		 		  		for (int i = 0; i < cdB.length-1; i++) {
		 		  	 		 		  		  dFix = dFix + cdB[i] + "/";
		 		  	 		 		  		  SmbFile crtDirectory0 = new SmbFile(smbCpTo2+dFix, PCview.userAuth);
		 		  	 		 		  		SmbFile crtDirectory1 = new SmbFile(smbCpTo2+dFix.substring(0,dFix.lastIndexOf("/")), PCview.userAuth);	 		 		  		  
		 		  	 		 		  		if (!crtDirectory0.exists() && (crtDirectory1.exists()))
		 		  	 		 		  		{
		 		  	 		 		  			if (crtDirectory1.isFile() == true)
		 		  	 		 		  				crtDirectory1.delete();
		 		  	 		 		  			try {crtDirectory0.mkdir();}
		 		  	 		 		  			catch (SmbException e1) {e1.printStackTrace();}
		 		  	 		 		  		}
		 		  	 		 		  		} } catch (StringIndexOutOfBoundsException x) {}	 		  	 	
	 		  							//Try; if write failed, then create folder
	 		  							if (!crtFile.exists())
		 		  						{
		 		  						// The write is retried only if crtFile still does not
		 		  						// exist after the repair.
		 		  						try {
		 		  						InputStream in = new ByteArrayInputStream(exeScript.scriptOutput.getBytes());
		 		  						SmbFileOutputStream out = new SmbFileOutputStream(crtFile);
		 		  						byte[] b = new byte[1024];
		 		  						int len;
		 		  						while ((len = in.read(b)) > 0) { 
		 		  						out.write(b, 0, len); }
		 		  						out.close();
		 		  						in.close();
		 		  						}
		 		  						catch (SmbException e2)
		 		  						{
		 		  	 						
		 		  	 						
		 		  	 						// The second SmbException repeats the same per-level
		 		  	 						// repair; no write follows it.
		 		  	 						String[] cdC = part2.split("/");
		 		  	 						String dFix2 = "";
		 		  	 		 		  		try {
		 		  	 		 		  		for (int i = 0; i < cdC.length-1; i++) {
		 		  	 		 		  		  dFix2 = dFix2 + cdC[i] + "/";
		 		  	 		 		  		  SmbFile crtDirectory0 = new SmbFile(smbCpTo2+dFix2, PCview.userAuth);
		 		  	 		 		  		SmbFile crtDirectory1 = new SmbFile(smbCpTo2+dFix2.substring(0,dFix2.lastIndexOf("/")), PCview.userAuth);	 		 		  		  
		 		  	 		 		  		if (!crtDirectory0.exists() && (crtDirectory1.exists()))
		 		  	 		 		  		{
		 		  	 		 		  			if (crtDirectory1.isFile() == true)
		 		  	 		 		  				crtDirectory1.delete();
		 		  	 		 		  			try {crtDirectory0.mkdir();}
		 		  	 		 		  			catch (SmbException e3) {e3.printStackTrace();}
		 		  	 		 		  		}
		 		  	 		 		  		} } catch (StringIndexOutOfBoundsException x) {}	 		  		 			}  	 					}
		 		  							
		 		  							}	
		 		  				}
		 		  					
	 		  				
		 		  					}} } } }
	 
	 
}
