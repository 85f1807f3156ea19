/*
 * Binds a list of devices to rows of the array_device layout, reusing row views through a tag
 * holder. Each row shows the name, the IP address, an OS icon, a favorite icon and an availability
 * icon. Rows of unavailable devices are disabled. Every image and the enabled state are set on
 * each call, so a recycled row keeps nothing from the device it showed before.
 */
package com.belbevik.ns_remote;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DeviceArrayAdapter extends ArrayAdapter<Device> {

	private final Activity main;
	/**
	 * The same list object is given to ArrayAdapter, so both see the same entries.
	 */
	private final ArrayList<Device> devicesList;
	private LayoutInflater inflater;

	public DeviceArrayAdapter(Activity main, ArrayList<Device> devicesList) {
		super(main.getApplicationContext(), R.layout.array_device, devicesList);
		this.main = main;
		this.devicesList = devicesList;
		// The inflater comes from the activity, while the superclass gets the application context.
		this.inflater = (LayoutInflater)main.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Inflate the views from XML
		ViewHolder viewHolder;
		if(convertView == null){
			// A new row is inflated and its child views are looked up once into the holder.
			convertView = inflater.inflate(R.layout.array_device, null);
			viewHolder = new ViewHolder();
			viewHolder.deviceOS 			= (ImageView) convertView.findViewById(R.id.deviceOSImageView);
			viewHolder.deviceName 			= (TextView) convertView.findViewById(R.id.deviceNameTextView);
			viewHolder.deviceIP 			= (TextView) convertView.findViewById(R.id.deviceIPTextView);
			viewHolder.deviceFavorite	 	= (ImageView) convertView.findViewById(R.id.deviceFavoriteImageView);
			viewHolder.deviceAvailability 	= (ImageView) convertView.findViewById(R.id.deviceAvailabilityImageView);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row reuses the holder stored as its tag, with no new lookups.
			viewHolder = (ViewHolder)convertView.getTag();
		}

		//populate the view
		Device device = devicesList.get(pos);
		viewHolder.deviceName.setText(device.getName());
		// A device built from a name alone has a null address here.
		viewHolder.deviceIP.setText(device.getIPAddress());
				
		// WIN, MAC and LIN have their own icon. Any other os value gets the plain computer icon, so a
		// recycled row never keeps another device's.
		switch(device.getOs()) {
			case Device.WIN:
				viewHolder.deviceOS.setImageResource(R.mipmap.ic_win);
				break;
			case Device.MAC:
				viewHolder.deviceOS.setImageResource(R.mipmap.ic_mac);
				break;
			case Device.LIN:
				viewHolder.deviceOS.setImageResource(R.mipmap.ic_lin);
				break;
			default:
				// This covers os 0, the value left when the OS string matched no known name.
				viewHolder.deviceOS.setImageResource(R.mipmap.ic_desktop);
				break;
		}

		// Both branches set an image, so the favorite icon always matches this row's device.
		if(device.isFavorite()) {
			viewHolder.deviceFavorite.setImageResource(R.mipmap.ic_favorite_full);
		} else {
			viewHolder.deviceFavorite.setImageResource(R.mipmap.ic_favorite_empty);
		}
		
		if(device.isAvailable()) {
			viewHolder.deviceAvailability.setImageResource(R.mipmap.ic_ping_green);
			// Enabled and disabled are both set explicitly, so a recycled row does not keep the
			// previous device's state.
			convertView.setEnabled(true);
		} else {
			viewHolder.deviceAvailability.setImageResource(R.mipmap.ic_ping_black);
			convertView.setEnabled(false);
		}

		return convertView;
	}

	/**
	 * Keeps the five child views of one device row, stored as the row's tag.
	 */
	private static class ViewHolder {
		ImageView deviceOS;
		TextView  deviceName;
		TextView  deviceIP;
		ImageView deviceFavorite;
		ImageView deviceAvailability;
	}
}
