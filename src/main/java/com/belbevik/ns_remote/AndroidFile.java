/*
 * Wraps a local file with its lowercase extension, read once when the object is built, and a
 * checked flag that starts false. The extension is matched against fixed filter arrays to choose
 * an icon resource, and the byte length is formatted as KB, MB or GB text. A directory gets an
 * empty size string and the folder icon before any extension is tested.
 */
package com.belbevik.ns_remote;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

public class AndroidFile extends File {
	public static final String[] FILE_FILTER_MUSIC 		= { "wav", "mp3", "ogg"};
	public static final String[] FILE_FILTER_PICTURE 	= { "png", "jpg", "jpeg"};
	public static final String[] FILE_FILTER_VIDEO		= { "mp4", "wmv", "avi", "mkv"};
	public static final String[] FILE_FILTER_PDF 		= { "pdf" };
	public static final String[] FILE_FILTER_WORD 		= { "doc", "docx"};
	public static final String[] FILE_FILTER_EXCEL 		= { "xls", "xlsx", "csv"};
	public static final String[] FILE_FILTER_POWERPOINT = { "ppt", "pptx"};
	public static final String[] FILE_FILTER_APK 		= { "apk"};
	
	/**
	 * Filled once in the constructor and never recomputed. isIn compares against this value, so
	 * the icon follows the name the object was built with.
	 */
	private String extension;
	private boolean checked;
	
	public AndroidFile(String pathname) {
		super(pathname);
		extension = this.getExtension();
	}
	
	public String getSizeString() {
    	String s;
   	    
    	// Directories show no size text at all.
    	if(this.isDirectory()) s = "";
        else {
	    	String unit = "";	
	    	double size = 0.0;
	       	   
	        // Anything under 1048576 bytes (1 MiB) is shown in KB, even a tiny file: 500 bytes
	        // gives 500/1024 = "0.49 KB".
	        if (this.length() < 1048576) {
	    		unit = " KB";
	    		size = ((double) this.length()) / 1024;
	    	} else if (this.length() < 1073741824) {
	    		unit = " MB";
	    		size = ((double) this.length()) / (1024 * 1024);
	    	} else {
	    		unit = " GB";
	    		size = ((double) this.length()) / (1024 * 1024 * 1024);
	    	}
	    	
	    	// The pattern "#.##" keeps at most two decimals and drops trailing zeros, so 2048
	    	// bytes prints as "2 KB" and not "2.00 KB".
	    	DecimalFormat df = new DecimalFormat("#.##");
	    	s = df.format(size) + unit;
        }
    	return s;
    }
		
    public String getExtension() {
        // dot > 0 makes a name that starts with its only dot, such as ".nomedia", have no
        // extension; "a.tar.gz" gives "gz", and "Photo.JPG" gives "jpg" because Locale.ROOT
        // lowercases it.
        int dot = this.getName().lastIndexOf('.');
        return dot > 0 ? this.getName().substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }
    
    public boolean isChecked() {
    	return checked;
    }
    
    public void setChecked(boolean checked) {
    	this.checked = checked;
    }
    
    public int getTypeResource() {
        // Tests run top to bottom and the first match wins, so a directory named "song.mp3" still
        // gets the folder icon. An extension found in no filter falls through to the generic file
        // icon.
        return 	this.isDirectory()? 				R.mipmap.ic_folder: 
				this.isIn(FILE_FILTER_MUSIC)? 		R.mipmap.ic_music: 
				this.isIn(FILE_FILTER_PICTURE)? 	R.mipmap.ic_picture: 
				this.isIn(FILE_FILTER_VIDEO)? 		R.mipmap.ic_video: 
        		this.isIn(FILE_FILTER_PDF)? 		R.mipmap.ic_pdf: 
				this.isIn(FILE_FILTER_WORD)? 		R.mipmap.ic_word:
				this.isIn(FILE_FILTER_EXCEL)? 		R.mipmap.ic_excel:
				this.isIn(FILE_FILTER_POWERPOINT)? 	R.mipmap.ic_powerpoint:
				this.isIn(FILE_FILTER_APK)? 		R.mipmap.ic_apk:
													R.mipmap.ic_file;
	}
    
	public boolean isIn(String[] filter) {
		// Exact, case-sensitive match against the cached extension; an empty extension matches
		// nothing, since no filter contains an empty string.
		boolean found = false;
        
		for(String ext:filter) {
			if(ext.equals(this.extension)) {
				found = true;
				break;
			}
		}
		return found;	
    }
}
