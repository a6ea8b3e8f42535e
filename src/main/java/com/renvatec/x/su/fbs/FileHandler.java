/*
 * Classifies a file path by its extension, compared case-insensitively after lowercasing. openFile
 * sets AcApp, a category name, and AcMime, a MIME type. relateFile sets fileType, a readable
 * label. The two methods keep separate extension lists and write separate fields. Results are
 * stored in fields rather than returned, so callers read them from the same instance after the
 * call, and each call overwrites what an earlier call set, except where openFile leaves its fields
 * untouched.
 */
package com.renvatec.x.su.fbs;

import java.io.File;

public class FileHandler {

	/**
	 * Category chosen by openFile, such as "MediaFile" or "ZipArchive"; it stays "" until an
	 * openFile call assigns it.
	 */
	String AcApp = "";
	/**
	 * MIME type chosen together with AcApp.
	 */
	String AcMime = "";
    /**
     * Label chosen by relateFile; it becomes "Unknown" once relateFile runs on an unmatched path.
     */
    String fileType = "";
	
    /**
     * Suffix tests on the lowercased path run in order and the first match wins, so "Song.MP3"
     * gets MediaFile and audio/mpeg. A path that matches no suffix gets ReadableText and
     * text/plain if File does not report it as a directory, which includes a path that does not
     * exist, e.g. "notes" or "data.bin". An existing directory keeps whatever AcApp and AcMime
     * held before.
     */
    void openFile(String fPath){     		

  		  // .f and .f90 are treated as plain text, the same as .txt.
  		  if ((fPath.toLowerCase().endsWith(".txt")) || (fPath.toLowerCase().endsWith(".f")) || (fPath.toLowerCase().endsWith(".f90"))) 
  		  {AcApp = "ReadableText"; AcMime = "text/plain";}
  		  
  		  else if (fPath.toLowerCase().endsWith(".ini"))
  		  {AcApp = "ReadableText"; AcMime = "text/plain";}
  		  else if (fPath.toLowerCase().endsWith(".conf")) 
  		  {AcApp = "ReadableText"; AcMime = "text/plain";}
  		  else if (fPath.toLowerCase().endsWith(".css"))
  		  {AcApp = "ReadableText"; AcMime = "text/css";}
  		  else if (fPath.toLowerCase().endsWith(".xml"))
  		  {AcApp = "ReadableText"; AcMime = "text/xml";}
  		  else if (fPath.toLowerCase().endsWith(".csv")) 
  		  {AcApp = "ReadableText"; AcMime = "text/csv";}
		  else if (fPath.toLowerCase().endsWith(".doc")) 
		  {AcApp = "ReadableText"; AcMime = "application/msword";}
  		  else if (fPath.toLowerCase().endsWith(".sh"))
  		  {AcApp = "ReadableText"; AcMime = "application/x-sh";}
  		  else if (fPath.toLowerCase().endsWith(".rc"))
  		  {AcApp = "ReadableText"; AcMime = "text/plain";}
  		  else if (fPath.toLowerCase().endsWith(".pdf"))
  		  {AcApp = "PDFText"; AcMime = "application/pdf";}

  		  else if ((fPath.toLowerCase().endsWith(".html")) || (fPath.toLowerCase().endsWith(".htm")))
  		  {AcApp = "WebText"; AcMime = "text/html";}   
  		  
  		  else if (fPath.toLowerCase().endsWith(".php")) 
  		  {AcApp = "ReadableText"; AcMime = "text/plain";}
  		  else if (fPath.toLowerCase().endsWith(".sql"))
  		  {AcApp = "DataBase"; AcMime = "text/sql";}
  		  
  		  else if ((fPath.toLowerCase().endsWith(".mp3")) || (fPath.toLowerCase().endsWith(".mp2")) || (fPath.toLowerCase().endsWith(".mpga")))
  		  {AcApp = "MediaFile"; AcMime = "audio/mpeg";}
  		  else if (fPath.toLowerCase().endsWith(".ogg"))
  		  {AcApp = "MediaFile"; AcMime = "audio/ogg";}
  		  else if (fPath.toLowerCase().endsWith(".wav"))
  		  {AcApp = "MediaFile"; AcMime = "audio/wav";}
  		  else if (fPath.toLowerCase().endsWith(".wma"))
  		  {AcApp = "MediaFile"; AcMime = "audio/wma";} 
  		  else if (fPath.toLowerCase().endsWith(".amr"))
  		  {AcApp = "MediaFile"; AcMime = "audio/amr";}
  		  else if (fPath.toLowerCase().endsWith(".flac"))
  		  {AcApp = "MediaFile"; AcMime = "audio/flac";}

  		  else if (fPath.toLowerCase().endsWith(".3gp")) 
  		  {AcApp = "MediaFile"; AcMime = "video/3gp";}
  		  else if ((fPath.toLowerCase().endsWith(".mpg")) || (fPath.toLowerCase().endsWith(".mpe")) || (fPath.toLowerCase().endsWith(".mpeg")))
  		  {AcApp = "MediaFile"; AcMime = "video/mpeg";}
  		  else if (fPath.toLowerCase().endsWith(".wmv"))
  		  {AcApp = "MediaFile"; AcMime = "video/wmv";}
  		  else if (fPath.toLowerCase().endsWith(".mp4"))
  		  {AcApp = "MediaFile"; AcMime = "video/mp4";}
  		  else if (fPath.toLowerCase().endsWith(".avi"))
  		  {AcApp = "MediaFile"; AcMime = "video/avi";}
  		  else if (fPath.toLowerCase().endsWith(".mkv"))
  		  {AcApp = "MediaFile"; AcMime = "video/mkv";}
  		  else if (fPath.toLowerCase().endsWith(".flv"))
  		  {AcApp = "MediaFile"; AcMime = "video/flv";}
  		  
  		  else if ((fPath.toLowerCase().endsWith(".jpeg")) || (fPath.toLowerCase().endsWith(".jpg")) || (fPath.toLowerCase().endsWith(".jpe")))
  		  {AcApp = "MediaFile"; AcMime = "image/jpeg";}
  		  else if (fPath.toLowerCase().endsWith(".png"))
  		  {AcApp = "MediaFile"; AcMime = "image/png";}
  		  else if (fPath.toLowerCase().endsWith(".gif"))
  		  {AcApp = "MediaFile"; AcMime = "image/gif";}
  		  else if (fPath.toLowerCase().endsWith(".bmp"))
  		  {AcApp = "MediaFile"; AcMime = "image/bmp";}
  		  else if (fPath.toLowerCase().endsWith(".tga"))
  		  {AcApp = "MediaFile"; AcMime = "image/tga";}
  		  
  		  else if ((fPath.toLowerCase().endsWith(".apk")))
  		  {AcApp = "ApkFile"; AcMime = "application/vnd.android.package-archive";}
  		  else if ((fPath.toLowerCase().endsWith(".zip")))
  		  {AcApp = "ZipArchive"; AcMime = "application/zip";}
  		  else if (fPath.toLowerCase().endsWith(".gzip") || fPath.toLowerCase().endsWith(".gz"))
  		  {AcApp = "ZipArchive"; AcMime = "application/gzip";}
  		  else if (fPath.toLowerCase().endsWith(".tar"))
  		  {AcApp = "ZipArchive"; AcMime = "application/tar";}
  		  else if (fPath.toLowerCase().endsWith(".rar")) 
  		  {AcApp = "ZipArchive"; AcMime = "application/rar";}
  		  else if (fPath.toLowerCase().endsWith(".jar")) 
  		  {AcApp = "ZipArchive"; AcMime = "application/jar";}
  		  
  		  else {if (new File(fPath).isDirectory() == false)
  		  {AcApp = "ReadableText"; AcMime = "text/plain";}}

    }
    
    
    

    /**
     * Uses its own shorter lists, so the two methods disagree on some inputs: .flac and .mkv get a
     * MIME type from openFile but "Unknown" here, while .tif and .rtf are recognised only here.
     * Unlike openFile, it always assigns its field and makes no file-system check.
     */
    void relateFile(String fPath){

		  // Each branch ORs several suffix tests and the first matching group wins. For example,
		  // "Movie.AVI" gives "Video File", and "page.htm" falls through to "Unknown" because only
		  // .html is listed.
		  if ((fPath.toLowerCase().endsWith(".txt")) || (fPath.toLowerCase().endsWith(".doc")) || (fPath.toLowerCase().endsWith(".rtf"))) 
		  {fileType = "Text Document";}
		  

		  else if (fPath.toLowerCase().endsWith(".html") || fPath.toLowerCase().endsWith(".css"))
		  {fileType = "Web Document";}   
		  
		 
		  else if ((fPath.toLowerCase().endsWith(".mp3")) || (fPath.toLowerCase().endsWith(".ogg")) || (fPath.toLowerCase().endsWith(".wav")) || (fPath.toLowerCase().endsWith(".wma")) || (fPath.toLowerCase().endsWith(".amr")))
		  {fileType = "Audio File";}


		  else if (fPath.toLowerCase().endsWith(".mp4") || fPath.toLowerCase().endsWith(".3gp") || (fPath.toLowerCase().endsWith(".wmv")) || (fPath.toLowerCase().endsWith(".mpg")) || (fPath.toLowerCase().endsWith(".mpeg")) || (fPath.toLowerCase().endsWith(".avi")))
		  {fileType = "Video File";}
		  

		  else if ((fPath.toLowerCase().endsWith(".jpeg")) || (fPath.toLowerCase().endsWith(".jpg")) || (fPath.toLowerCase().endsWith(".gif")) || (fPath.toLowerCase().endsWith(".bmp")) || (fPath.toLowerCase().endsWith(".png")) || (fPath.toLowerCase().endsWith(".tif")) || (fPath.toLowerCase().endsWith(".tiff")) || (fPath.toLowerCase().endsWith(".jpe")) || (fPath.toLowerCase().endsWith(".wbmp")))
		  {fileType = "Image File";}
		  

		  else if (fPath.toLowerCase().endsWith(".apk") || (fPath.toLowerCase().endsWith(".zip")) || (fPath.toLowerCase().endsWith(".rar")) || (fPath.toLowerCase().endsWith(".gzip")) || (fPath.toLowerCase().endsWith(".ace")) || (fPath.toLowerCase().endsWith(".gz")) || (fPath.toLowerCase().endsWith(".pkg")) || (fPath.toLowerCase().endsWith(".tar")) || (fPath.toLowerCase().endsWith(".tg")) || (fPath.toLowerCase().endsWith(".taz")) || (fPath.toLowerCase().endsWith(".tbz")) || (fPath.toLowerCase().endsWith(".tz")))
		  {fileType = "Compressed File";}
		  
		  else {fileType = "Unknown";}
		  
		  
    }


}
