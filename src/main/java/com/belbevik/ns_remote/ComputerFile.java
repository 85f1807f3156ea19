/*
 * Describes a file on the remote computer, built from its name, its byte size and a directory flag
 * given as text. It offers the same extension, size text, checked flag and icon mapping as the
 * local file wrapper, but never touches a filesystem. The extension is read from the name once, in
 * the constructor.
 */
package com.belbevik.ns_remote;

import java.text.DecimalFormat;
import java.util.Locale;

public class ComputerFile {
	public static final String[] FILE_FILTER_MUSIC 		= { "wav", "mp3", "ogg"};
	public static final String[] FILE_FILTER_PICTURE 	= { "png", "jpg", "jpeg"};
	public static final String[] FILE_FILTER_VIDEO		= { "mp4", "wmv", "avi", "mkv"};
	public static final String[] FILE_FILTER_PDF 		= { "pdf" };
	public static final String[] FILE_FILTER_WORD 		= { "doc", "docx"};
	public static final String[] FILE_FILTER_EXCEL 		= { "xls", "xlsx", "csv"};
	public static final String[] FILE_FILTER_POWERPOINT = { "ppt", "pptx"};
	public static final String[] FILE_FILTER_APK 		= { "apk"};
	
	private String name;
	private String extension;
	private long size;
	/**
	 * Holds text; only the exact, case-sensitive value "true" makes isDirectory return true. It
	 * must not be null, or isDirectory throws.
	 */
	private String directory;
	private boolean checked;
	
	public ComputerFile(String name, long size, String directory) {
		this.name = name;
		this.size = size;
		this.directory = directory;
		// Runs after name is assigned because getExtension reads it. A null name would throw here.
		this.extension = this.getExtension();
	}
	
	public String getName() { return this.name; }
	public long getSize() { return this.size; }
	public boolean isDirectory() { return this.directory.equals("true"); }

	public String getSizeString() {
    	String s;
   	    
    	if(this.isDirectory()) s = "";
        else {
	    	String unit = "";	
	    	// This local shadows the size field, so the comparisons read the byte count as
	    	// this.size.
	    	double size = 0.0;
	       	   
	        // Examples: 1572864 bytes is at least 1 MiB and below 1 GiB, giving 1572864/1048576 =
	        // "1.5 MB"; 5368709120 bytes gives "5 GB".
	        if (this.size < 1048576) {
	    		unit = " KB";
	    		size = ((double) this.size) / 1024;
	    	} else if (this.size < 1073741824) {
	    		unit = " MB";
	    		size = ((double) this.size) / (1024 * 1024);
	    	} else {
	    		unit = " GB";
	    		size = ((double) this.size) / (1024 * 1024 * 1024);
	    	}
	    	
	    	DecimalFormat df = new DecimalFormat("#.##");
	    	s = df.format(size) + unit;
        }
    	return s;
    }
		
    public String getExtension() {
        int dot = this.name.lastIndexOf('.');
        // Same rules as the local file wrapper: the dot must come after the first character,
        // "a.tar.gz" yields "gz", and the result is lowercased with Locale.ROOT.
        return dot > 0 ? this.name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }
    
    public boolean isChecked() {
    	return checked;
    }
    
    public void setChecked(boolean checked) {
    	this.checked = checked;
    }
    
    public int getTypeResource() {
        // The directory test comes first; otherwise the first filter containing the extension
        // decides the icon, and the generic file icon is the fallback.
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
		// Compares against the cached extension, so a name without a usable dot matches no filter.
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
