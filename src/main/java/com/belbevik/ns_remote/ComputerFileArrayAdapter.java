/*
 * Binds a list of remote files to rows of the array_file layout, with the same holder-based view
 * reuse, name, size and mark handling as the local file adapter. The type icon here is always a
 * static resource from getTypeResource.
 */
package com.belbevik.ns_remote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ComputerFileArrayAdapter extends ArrayAdapter<ComputerFile> {
	/**
	 * Replaced in the constructor by the list the caller passes, which ArrayAdapter also holds.
	 */
	private ArrayList<ComputerFile> filesList = new ArrayList<ComputerFile>();
	private LayoutInflater inflater;

	public ComputerFileArrayAdapter(Context context, ArrayList<ComputerFile> filesList) {
		super(context, R.layout.array_file, filesList);
		this.filesList = filesList;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Inflate the views from XML
			if(convertView == null){
				// Runs only when there is no view to recycle; the holder set as the tag saves
				// later lookups.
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
			// The list is read on every call, so a recycled row is refilled with this position's
			// file.
			ComputerFile f 		= filesList.get(pos);
			
			viewHolder.fileName.setText(f.getName());
			viewHolder.fileSize.setText(f.getSizeString());
			
			// Each branch sets visibility and, for files, the mark image, so no state leaks from
			// the row's previous file.
			if(f.isDirectory()) {
				viewHolder.fileMarked.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.fileMarked.setVisibility(View.VISIBLE);
				if(f.isChecked()) viewHolder.fileMarked.setImageResource(R.mipmap.ic_mark_on);
				else viewHolder.fileMarked.setImageResource(R.mipmap.ic_mark_off);
			}
			
			// Always set, which overwrites whatever icon a recycled row showed before.
			viewHolder.fileType.setImageResource(f.getTypeResource());
			
			return convertView;
	}

	/**
	 * Keeps one row's four child views, attached to the row as its tag.
	 */
	private static class ViewHolder {
		ImageView fileType;
		ImageView fileMarked;
		TextView fileName;
		TextView fileSize;
	}
}
