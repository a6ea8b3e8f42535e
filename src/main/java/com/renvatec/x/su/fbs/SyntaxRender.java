/*
 * Builds one HTML fragment that inlines the prettify script, its language handler scripts and two
 * stylesheets read from the app's assets. renderedScript opens each asset in a fixed order, reads
 * it line by line as UTF-8, and appends it wrapped in a script or style tag, so the blocks appear
 * in the output in that same order. Every asset goes through identical open, read, close and wrap
 * steps, so adding one means repeating that pattern.
 */
package com.renvatec.x.su.fbs;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SyntaxRender {

  /**
   * Returns eleven script blocks followed by two style blocks; an IOException from opening or
   * reading any asset propagates, and the blocks built so far are lost.
   */
  public String renderedScript(AssetManager as) throws IOException {
    // Grows by string concatenation; each block is appended only after its asset has been read
    // fully.
    String rScript = "";
    
    // Opened first so the prettify code precedes every lang- script in the result.
    InputStream prettifyjs = as.open("js/prettify");
    if (prettifyjs != null) {
      // A fresh builder per asset keeps each block's text separate from the others.
      StringBuilder sb = new StringBuilder();
  
      try {
              
        // UTF-8 is named explicitly so asset text decodes the same regardless of the device's
        // default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(prettifyjs, "UTF-8"));
          
        // read until end of file
        String mLine;
        // readLine drops line terminators, so each line gets a "\n" back; "a\r\nb" becomes
        // "a\nb\n", which normalizes line endings and ends every block with a newline.
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        // The finally closes the asset stream even when a read throws, before the exception leaves
        // the method.
        prettifyjs.close();
      }
    
      // Wrapped in an inline script tag; the newline after the closing tag keeps each block on its
      // own lines.
      rScript = rScript + "<script type=\"text/javascript\">";
      // The asset text ends with a newline, so the closing tag starts on its own line.
      rScript = rScript + sb.toString();
      rScript = rScript + "</script>\n";
    }
    
    // Language handler blocks follow, each read and wrapped exactly like the prettify block.
    InputStream langcss = as.open("js/lang-css");
    if (langcss != null) {
      StringBuilder sb = new StringBuilder();
  
      try {
              
        BufferedReader reader = new BufferedReader(new InputStreamReader(langcss, "UTF-8"));
          
        // read until end of file
        String mLine;
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        langcss.close();
      }
    
      rScript = rScript + "<script type=\"text/javascript\">";
      rScript = rScript + sb.toString();
      rScript = rScript + "</script>\n";
    }
    
    InputStream langhs = as.open("js/lang-hs");
    if (langhs != null) {
      StringBuilder sb = new StringBuilder();
  
      try {
              
        BufferedReader reader = new BufferedReader(new InputStreamReader(langhs, "UTF-8"));
          
        // read until end of file
        String mLine;
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        langhs.close();
      }
    
      rScript = rScript + "<script type=\"text/javascript\">";
      rScript = rScript + sb.toString();
      rScript = rScript + "</script>\n";
    }
    
    // Handlers are read one after another; since each open can throw, a failure here leaves every
    // later asset unread.
    InputStream langlisp = as.open("js/lang-lisp");
    if (langlisp != null) {
      StringBuilder sb = new StringBuilder();
  
      try {
              
        BufferedReader reader = new BufferedReader(new InputStreamReader(langlisp, "UTF-8"));
          
        // read until end of file
        String mLine;
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        langlisp.close();
      }
    
      rScript = rScript + "<script type=\"text/javascript\">";
      rScript = rScript + sb.toString();
      rScript = rScript + "</script>\n";
    }
    
    InputStream langlua = as.open("js/lang-lua");
    if (langlua != null) {
      StringBuilder sb = new StringBuilder();
  
      try {
              
        BufferedReader reader = new BufferedReader(new InputStreamReader(langlua, "UTF-8"));
          
        // read until end of file
        String mLine;
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        langlua.close();
      }
    
      rScript = rScript + "<script type=\"text/javascript\">";
      rScript = rScript + sb.toString();
      rScript = rScript + "</script>\n";
    }
    
    InputStream langml = as.open("js/lang-ml");
    if (langml != null) {
      StringBuilder sb = new StringBuilder();
  
      try {
              
        BufferedReader reader = new BufferedReader(new InputStreamReader(langml, "UTF-8"));
          
        // read until end of file
        String mLine;
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        langml.close();
      }
    
      rScript = rScript + "<script type=\"text/javascript\">";
      rScript = rScript + sb.toString();
      rScript = rScript + "</script>\n";
    }
    
    InputStream langproto = as.open("js/lang-proto");
    if (langproto != null) {
      StringBuilder sb = new StringBuilder();
  
      try {
              
        BufferedReader reader = new BufferedReader(new InputStreamReader(langproto, "UTF-8"));
          
        // read until end of file
        String mLine;
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        langproto.close();
      }
    
      rScript = rScript + "<script type=\"text/javascript\">";
      rScript = rScript + sb.toString();
      rScript = rScript + "</script>\n";
    }
    
    InputStream langsql = as.open("js/lang-sql");
    if (langsql != null) {
      StringBuilder sb = new StringBuilder();
  
      try {
              
        BufferedReader reader = new BufferedReader(new InputStreamReader(langsql, "UTF-8"));
          
        // read until end of file
        String mLine;
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        langsql.close();
      }
    
      rScript = rScript + "<script type=\"text/javascript\">";
      rScript = rScript + sb.toString();
      rScript = rScript + "</script>\n";
    }
    
    InputStream langwiki = as.open("js/lang-wiki");
    if (langwiki != null) {
      StringBuilder sb = new StringBuilder();
  
      try {
              
        BufferedReader reader = new BufferedReader(new InputStreamReader(langwiki, "UTF-8"));
          
        // read until end of file
        String mLine;
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        langwiki.close();
      }
    
      rScript = rScript + "<script type=\"text/javascript\">";
      rScript = rScript + sb.toString();
      rScript = rScript + "</script>\n";
    }
    
    InputStream langvb = as.open("js/lang-vb");
    if (langvb != null) {
      StringBuilder sb = new StringBuilder();
  
      try {
              
        BufferedReader reader = new BufferedReader(new InputStreamReader(langvb, "UTF-8"));
          
        // read until end of file
        String mLine;
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        langvb.close();
      }
    
      rScript = rScript + "<script type=\"text/javascript\">";
      rScript = rScript + sb.toString();
      rScript = rScript + "</script>\n";
    }
    
    // test_base is the last script block; everything after it is a stylesheet.
    InputStream test_base = as.open("js/test_base");
    if (test_base != null) {
      StringBuilder sb = new StringBuilder();
  
      try {
              
        BufferedReader reader = new BufferedReader(new InputStreamReader(test_base, "UTF-8"));
          
        // read until end of file
        String mLine;
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        test_base.close();
      }
    
      rScript = rScript + "<script type=\"text/javascript\">";
      rScript = rScript + sb.toString();
      rScript = rScript + "</script>\n";
    }    
    
    // Stylesheets come after all scripts and are wrapped in style tags instead of script tags.
    InputStream prettifycss = as.open("css/prettify");
    if (prettifycss != null) {
      StringBuilder sb = new StringBuilder();
  
      try {
              
        BufferedReader reader = new BufferedReader(new InputStreamReader(prettifycss, "UTF-8"));
          
        // read until end of file
        String mLine;
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        prettifycss.close();
      }
    
      rScript = rScript + "<style type=\"text/css\">";
      rScript = rScript + sb.toString();
      rScript = rScript + "</style>\n";
    }
    
    InputStream test_styles = as.open("css/test_styles");
    if (test_styles != null) {
      StringBuilder sb = new StringBuilder();
  
      try {
              
        BufferedReader reader = new BufferedReader(new InputStreamReader(test_styles, "UTF-8"));
          
        // read until end of file
        String mLine;
        while ((mLine = reader.readLine()) != null) {
          sb.append(mLine).append("\n");
        }      
      }
      finally {
        test_styles.close();
      }
    
      rScript = rScript + "<style type=\"text/css\">";
      rScript = rScript + sb.toString();
      rScript = rScript + "</style>\n";
      // The end marker is appended inside this block, so it appears only after the test_styles
      // stylesheet has been added.
      rScript = rScript + "<!-- end script -->\n";
    }      
    
    // Returned as one string ready to be placed into a page's HTML.
    return rScript;
	}
}
