/*
 * Turns a list of local files into rows of the array_file layout, reusing row views through a tag
 * holder. Each row shows the name, the size text, a mark icon for the checked state of
 * non-directories and a type icon. Picture files show their own image, loaded asynchronously by
 * Universal Image Loader from their path with the options in Util.dio. Other files get a static
 * icon.
 */
package com.belbevik.ns_remote;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AndroidFileArrayAdapter extends ArrayAdapter<AndroidFile> {
	private Activity main;
	/**
	 * The empty list is replaced in the constructor. The same list object is also handed to
	 * ArrayAdapter, so both read the same rows.
	 */
	private ArrayList<AndroidFile> filesList = new ArrayList<AndroidFile>();
	private LayoutInflater inflater;

	public AndroidFileArrayAdapter(Activity main, ArrayList<AndroidFile> filesList) {
		super(main.getApplicationContext(), R.layout.array_file, filesList);
		this.main = main;
		this.filesList = filesList;
		// The inflater comes from the activity, while the superclass gets the application context.
		this.inflater = (LayoutInflater)main.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Inflate the views from XML
			if(convertView == null){
				// Runs only for a new row. Recycled rows keep their holder in the tag and skip the
				// four findViewById lookups.
				convertView = inflater.inflate(R.layout.array_file, null);
				
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.fileType 	= (ImageView) convertView.findViewById(R.id.fileTypeImageView);
				viewHolder.fileMarked 	= (ImageView) convertView.findViewById(R.id.markImageView);
				viewHolder.fileName 	= (TextView) convertView.findViewById(R.id.fileNameTextView);
				viewHolder.fileSize 	= (TextView) convertView.findViewById(R.id.fileSizeTextView);
				convertView.setTag(viewHolder);
			}
			
	 
			//populate the view
			ViewHolder viewHolder 	= (ViewHolder)convertView.getTag();
			// The row content is read from the shared list at this position on every call, because
			// a recycled view may show a different file.
			AndroidFile f 		= filesList.get(pos);
			
			viewHolder.fileName.setText(f.getName());
			viewHolder.fileSize.setText(f.getSizeString());
			
			// Both branches set visibility, so a recycled row never keeps the mark state of its
			// previous file. INVISIBLE hides the mark but keeps its space, so names stay aligned.
			if(f.isDirectory()) {
				viewHolder.fileMarked.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.fileMarked.setVisibility(View.VISIBLE);
				if(f.isChecked()) viewHolder.fileMarked.setImageResource(R.mipmap.ic_mark_on);
				else viewHolder.fileMarked.setImageResource(R.mipmap.ic_mark_off);
			}
			
			int imgsrc = f.getTypeResource();
			if(imgsrc == R.mipmap.ic_picture) {
				ImageLoader.getInstance().displayImage("file://"+f.getAbsolutePath(), viewHolder.fileType, Util.dio);
			} else {
				viewHolder.fileType.setImageResource(imgsrc);
			}
			
			return convertView;
	}

	/**
	 * Caches the four child views of one inflated row; it is stored as the row's tag.
	 */
	private static class ViewHolder {
		ImageView fileType;
		ImageView fileMarked;
		TextView fileName;
		TextView fileSize;
	}
}
