/*
 * Builds the rows of the navigation drawer list. Row 0 is a header that shows the connected
 * device's OS icon, name and IP address, with buttons to toggle its favorite status and to
 * disconnect. Each later row shows the label at its index beside the icon at the same index of a
 * fixed table. The row at context_pos, the screen that owns the list, uses a disabled layout, and
 * the device is read from the application each time the header is built.
 */
package com.belbevik.ns_remote;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuItemArrayAdapter extends ArrayAdapter<String> {

    private final Activity main;
    private final String[] items;
    /**
     * Position of the row drawn disabled, counting the header as 0; the header never reaches that
     * check, so a value of 0 disables no row.
     */
    private int context_pos;

    /**
     * Icons by list position, in the same order as the labels; entry 0 is never read because row 0
     * is the header, and every row needs an entry here.
     */
    private final int[] items_drawable = {
            R.mipmap.ic_launcher,
            R.mipmap.ic_touchpad,
            R.mipmap.ic_keyboard,
            R.mipmap.ic_media,
            R.mipmap.ic_photo,
            R.mipmap.ic_presenter,
            R.mipmap.ic_system,
            R.mipmap.ic_download,
            R.mipmap.ic_upload
    };

    /**
     * ArrayAdapter takes its row count from items, so the list has items.length rows even though
     * getView inflates its own layouts.
     */
    public MenuItemArrayAdapter(Activity activity, String[] items, int context_pos) {
        super(activity, R.layout.menu_item, items);
        this.main = activity;
        this.items = items;
        this.context_pos = context_pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Null when no device is connected; a connect or disconnect shows up the next time the
        // list rebuilds this row.
        Device device = ((NSRemoteApp) main.getApplication()).getConnectedDevice();

        if (position == 0) {
            View rowView = inflater.inflate(R.layout.menu_header, parent, false);

            final ImageView deviceOS = (ImageView) rowView.findViewById(R.id.deviceOS);
            final TextView deviceName = (TextView) rowView.findViewById(R.id.deviceName);
            final TextView deviceIPAddress = (TextView) rowView.findViewById(R.id.deviceIPAddress);
            final ImageView favoriteButton = (ImageView) rowView.findViewById(R.id.favoriteButton);

            // favorite onClickListener
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (device != null) {
                        // Updates the stored favorites, the star icon and the device's flag
                        // together; e.g. tapping a non-favorite calls addFavorite, shows the full
                        // star and sets the flag to true.
                        if (device.isFavorite()) {
                            Util.deleteFavorite(main, device);
                            favoriteButton.setImageResource(R.mipmap.ic_favorite_empty_white);
                            device.setFavorite(false);
                        } else {
                            Util.addFavorite(main, device);
                            favoriteButton.setImageResource(R.mipmap.ic_favorite_full_white);
                            device.setFavorite(true);
                        }

                    }
                }
            });

            // disconnect onClickListener
            final ImageView disconnectButton = (ImageView) rowView.findViewById(R.id.disconnectButton);
            disconnectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.disconnect(main);
                }
            });

            // if device is connected
            if (device != null) {
                // An OS value other than these three leaves the layout's default image in place.
                switch (device.getOs()) {
                    case Device.WIN:
                        deviceOS.setImageResource(R.mipmap.ic_win);
                        break;
                    case Device.MAC:
                        deviceOS.setImageResource(R.mipmap.ic_mac);
                        break;
                    case Device.LIN:
                        deviceOS.setImageResource(R.mipmap.ic_lin);
                        break;
                }

                deviceName.setText(device.getName());
                deviceIPAddress.setText(device.getIPAddress());

                if (device.isFavorite())
                    favoriteButton.setImageResource(R.mipmap.ic_favorite_full_white);
                else
                    favoriteButton.setImageResource(R.mipmap.ic_favorite_empty_white);
            } else {
                // The OS icon and the star keep their layout defaults in this case.
                deviceName.setText("Disconnected");
                deviceIPAddress.setText("");
            }

            return rowView;
        } else {
            View rowView;
            if (position == context_pos) {
                rowView = inflater.inflate(R.layout.menu_item_disabled, parent, false);
                // A clickable row takes the tap itself, so the ListView's item-click listener does
                // not fire and tapping the current screen's row navigates nowhere; other rows stay
                // non-clickable so their taps reach that listener.
                rowView.setClickable(true);
            } else {
                rowView = inflater.inflate(R.layout.menu_item, parent, false);
                rowView.setClickable(false);
            }

            final TextView itemTextView = (TextView) rowView.findViewById(R.id.itemTextView);
            // Label and icon share the index: position 2 shows items[2] beside items_drawable[2],
            // R.mipmap.ic_keyboard.
            itemTextView.setText(items[position]);

            final ImageView itemImageView = (ImageView) rowView.findViewById(R.id.itemImageView);
            itemImageView.setImageResource(items_drawable[position]);

            return rowView;
        }
    }
}
