/*
 * Connection screen that lets the user reach a remote device in four ways: network discovery,
 * saved favorites, a typed IP address, or the last-used device name kept in private shared
 * preferences. On start a background task reads that name, then an interstitial ad request starts
 * and the button panel is shown. Discovery and favorites open a dialog whose list is filled by its
 * own AsyncTask, and the IP dialog reads the typed text. Every path ends in ConnectAsyncTask,
 * which hides the buttons and calls the discovery service off the UI thread. On success it hands
 * the device to the application object, saves its name and moves to HomeActivity; the discovery
 * service is closed on finish and on destroy.
 */
package com.belbevik.ns_remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.DatagramSocket;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    public final static int REQUEST_PERMISSION = 1001;

    /**
     * Holds this activity so the anonymous listeners and inner tasks can pass it as the context
     * for toasts and list adapters.
     */
    private Activity main;
    /**
     * Created once in onCreate and shared by every task here for connecting, discovering and
     * checking favorites; closed in both finish and onDestroy.
     */
    private DiscoveryService discoService;
    /**
     * Written by DiscoveryAsyncTask on its worker thread and read on the UI thread afterwards; the
     * item click listener indexes into it by position, so it must stay the same list the adapter
     * was built on.
     */
    private ArrayList<Device> discoverDevices;
    private ArrayList<Device> favoriteDevices;
    /**
     * Null until LaunchAppAsyncTask sets it, and null when no name was saved; showButtons disables
     * the last-used button in that case.
     */
    private Device lastUsedDevice;
    private TextView lastUsedTextView;
    private LinearLayout waitContainer;
    private LinearLayout mainContainer;
    private LinearLayout lastUsedButton;
    private LinearLayout discoveryButton;
    private LinearLayout favoritesButton;
    private LinearLayout directIPButton;
    /**
     * Each dialog field is replaced every time its dialog is opened; the matching task and click
     * listeners reach the current dialog through the field.
     */
    private Dialog discoverDevicesDialog;
    private Dialog favoriteDevicesDialog;
    private Dialog directIPDevicesDialog;
    private DatagramSocket discoverySocket;
    private InterstitialAd googleAd;

    /**
     * initLayouts must run before the launch task, because its onPostExecute calls showButtons on
     * the view fields; discoService is also built first because every click path uses it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        main = this;

        initLayouts();

        discoService = new DiscoveryService(this);

        // Lance le AsyncTask pour récupérer le last used
        new LaunchAppAsyncTask().execute();

        AppWelcome.app_launched(this);
    }

    /**
     * Looks up the two containers and wires each of the four connection buttons to its opener;
     * lastUsedTextView is only filled later by showButtons.
     */
    private void initLayouts(){
        waitContainer = (LinearLayout)findViewById(R.id.waitContainer);
        mainContainer = (LinearLayout)findViewById(R.id.mainContainer);
        discoveryButton = (LinearLayout)findViewById(R.id.connectDiscovery);
        discoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDiscoveryDialog();
            }
        });
        directIPButton = (LinearLayout)findViewById(R.id.connectDirectIP);
        directIPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDirectIPDialog();
            }
        });
        favoritesButton = (LinearLayout)findViewById(R.id.connectFavorite);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavoritesDialog();
            }
        });
        lastUsedButton = (LinearLayout)findViewById(R.id.connectLastUsed);
        lastUsedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLastUsedDialog();
            }
        });
        lastUsedTextView = (TextView)findViewById(R.id.lastUsedTextView);
    }

    /**
     * Swaps to the wait container while a connection attempt runs, so the connection buttons are
     * hidden and cannot be pressed meanwhile.
     */
    private void hideButtons(){
        waitContainer.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);
    }

    /**
     * Restores the button panel and syncs the last-used button with lastUsedDevice: enabled with
     * its name shown when set, otherwise disabled with its label made INVISIBLE, which keeps the
     * label's space in the layout.
     */
    private void showButtons(){
        waitContainer.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);

        if (lastUsedDevice != null){
            lastUsedButton.setEnabled(true);
            lastUsedTextView.setText(lastUsedDevice.getName());
            lastUsedTextView.setVisibility(View.VISIBLE);
        }
        else{
            lastUsedButton.setEnabled(false);
            lastUsedTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the saved name; the empty-string default covers a missing key, and either case yields
     * null. For example a stored name "PC" returns new Device("PC"), while a fresh install returns
     * null.
     */
    private Device getLastUsedDevice(){
        SharedPreferences prefs = getSharedPreferences(Util.PREFS_NSREMOTE, MODE_PRIVATE);
        String last_used_name = prefs.getString(Util.SETTINGS_LAST_USED_NAME, "");

        if (!last_used_name.equals("")){
            return new Device(last_used_name);
        }

        return null;
    }

    /**
     * commit() writes synchronously and runs here on the UI thread, from
     * ConnectAsyncTask.onPostExecute.
     */
    private void updateLastUsedDevice(Device device){
        SharedPreferences prefs = getSharedPreferences(Util.PREFS_NSREMOTE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Overwrites the single saved name, so only the most recent successful device is
        // remembered; getLastUsedDevice reads the same key.
        editor.putString(Util.SETTINGS_LAST_USED_NAME, device.getName());
        editor.commit();
    }

    /**
     * Any exception while building the dialog or starting the task is shown as a toast instead of
     * ending the activity.
     */
    private void openDiscoveryDialog(){
        try {
            // The dialog must be created and given its content before DiscoveryAsyncTask is
            // constructed. The task looks up its views in this field when it is instantiated.
            discoverDevicesDialog = new Dialog(this);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_discovery, null);
            discoverDevicesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            discoverDevicesDialog.setContentView(dialogView);
            discoverDevicesDialog.show();

            // The width change is made after show(); copying the current attributes first keeps
            // the rest of them and only widens the dialog to the full screen width.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = discoverDevicesDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            new DiscoveryAsyncTask().execute();
        }
        catch(Exception ex){
            Util.showToast(main, ex.toString());
        }
    }

    /**
     * Unlike the discovery and favorites dialogs, no window size is set here, so this dialog keeps
     * the default dialog width.
     */
    private void openDirectIPDialog(){
        try {
            directIPDevicesDialog = new Dialog(this);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_directip, null);
            directIPDevicesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            directIPDevicesDialog.setContentView(dialogView);
            directIPDevicesDialog.show();

            final EditText ipEditText = (EditText)directIPDevicesDialog.findViewById(R.id.ipEditText);
            // Keyboard action dismisses the dialog and connects, as the accept button does.
            // Returning false on empty input leaves the key to default handling.
            ipEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    String ip = ipEditText.getText().toString();
                    // Only the length is checked, so any non-empty text is passed on as the
                    // address.
                    if (ip.length() > 0) {
                        directIPDevicesDialog.dismiss();
                        new ConnectAsyncTask().execute(ip);
                        handled = true;
                    }
                    return handled;
                }
            });

            ImageView acceptButton = (ImageView) directIPDevicesDialog.findViewById(R.id.acceptButton);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ip = ipEditText.getText().toString();
                    // Blank input leaves the dialog open and does nothing.
                    if (ip.length() > 0) {
                        directIPDevicesDialog.dismiss();
                        new ConnectAsyncTask().execute(ip);
                    }
                }
            });
        }
        catch(Exception ex){
            Util.showToast(main, ex.toString());
        }
    }

    /**
     * Same layout steps as the discovery dialog but without a try/catch; the dialog must exist and
     * have its content before FavoritesAsyncTask is built, since that task's field initializers
     * look up the views in it.
     */
    private void openFavoritesDialog(){
        favoriteDevicesDialog = new Dialog(this);
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_favorites, null);
        favoriteDevicesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        favoriteDevicesDialog.setContentView(dialogView);
        favoriteDevicesDialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = favoriteDevicesDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        new FavoritesAsyncTask().execute();
    }

    /**
     * Connects straight away with no dialog, passing the saved name to ConnectAsyncTask as its
     * address argument; showButtons already disables the button when lastUsedDevice is null, and
     * this check covers the same case.
     */
    private void openLastUsedDialog(){
        if (lastUsedDevice != null) {
            new ConnectAsyncTask().execute(lastUsedDevice.getName());
        }
    }

    /**
     * Reads preferences on a worker thread, then on the UI thread starts the ad request and shows
     * the buttons in their correct enabled state.
     */
    private class LaunchAppAsyncTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            lastUsedDevice = getLastUsedDevice();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Affiche la publicité
            showAdvertising();

            showButtons();
        }
    }

    /**
     * Takes one string, params[0], as the address; a null Device from the discovery service means
     * the attempt failed.
     */
    private class ConnectAsyncTask extends AsyncTask<String, Void, Device>{

        @Override
        protected void onPreExecute() {
            hideButtons();
            Util.showToast(main, "Connection...");
        }

        @Override
        protected Device doInBackground(String... params) {
            String ipAddress = params[0];
            return discoService.connect(ipAddress);
        }

        @Override
        protected void onPostExecute(Device device) {
            try {
                // The device is registered with the application before its name is saved and
                // HomeActivity starts; finish() then closes the discovery service through the
                // override below.
                if (device != null) {
                    ((NSRemoteApp) getApplication()).connect(device);
                    updateLastUsedDevice(device);

                    // Switch to home activity
                    Util.showToast(main, "Connected !");
                    Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(homeIntent);
                    finish();

                } else {
                    // Failure returns to the button panel so the user can try another method.
                    Util.showToast(main, "Unable to connect !");
                    showButtons();
                }
            }
            catch(Exception ex){
                Util.showToast(main, "connect.onPost() : " + ex.toString());
            }
        }
    }

    /**
     * Creates a new interstitial on each call and shows it as soon as it loads; close and load
     * failure do nothing, so the connection screen works the same either way.
     */
    private void showAdvertising(){
        googleAd = new InterstitialAd(this);
        googleAd.setAdUnitId(getResources().getString(R.string.ads_launcher));

        googleAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                // On ferme, on ne fait rien de plus
            }

            @Override
            public void onAdLoaded(){
                super.onAdLoaded();
                googleAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode){
                // On n'a pas pu la charger, on ne l'affiche pas
            }
        });

        requestInterstitial();
    }

    /**
     * Builds a default request and starts the asynchronous load; onAdLoaded in the listener does
     * the showing.
     */
    private void requestInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        googleAd.loadAd(adRequest);
    }
    
    private class DiscoveryAsyncTask extends AsyncTask<Void,Void,Void>{

        ProgressBar waitProgressBar = (ProgressBar)discoverDevicesDialog.findViewById(R.id.waitProgressBar);
        TextView noDevicesFoundTextView = (TextView)discoverDevicesDialog.findViewById(R.id.noDevicesFoundTextView);
        ListView devicesListView = (ListView)discoverDevicesDialog.findViewById(R.id.devicesListView);
        @Override
        protected void onPreExecute(){
            noDevicesFoundTextView.setVisibility(View.GONE);
            devicesListView.setVisibility(View.GONE);
            waitProgressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... devices) {
            // The result replaces the shared list; onPostExecute treats a null result the same as
            // an empty one.
            discoverDevices = discoService.discovery();

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            try {
                waitProgressBar.setVisibility(View.GONE);

                // A null or empty list hides the list view and shows the no-devices text instead.
                if (discoverDevices == null || discoverDevices.size() <= 0) {
                    devicesListView.setVisibility(View.GONE);
                    noDevicesFoundTextView.setVisibility(View.VISIBLE);
                } else {
                    devicesListView.setVisibility(View.VISIBLE);
                    noDevicesFoundTextView.setVisibility(View.GONE);

                    // Associe le adapter à la vue
                    devicesListView.setAdapter(new DeviceArrayAdapter(main, discoverDevices));
                    devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes discoverDevices, the list behind the adapter;
                            // the chosen device's IP address, not its name, goes to
                            // ConnectAsyncTask.
                            Device dev = discoverDevices.get(position);
                            discoverDevicesDialog.dismiss();
                            new ConnectAsyncTask().execute(dev.getIPAddress());
                        }
                    });
                }
            }

            catch(Exception ex){
                Util.showToast(main, "discover.onpost : " + ex.toString());
            }
        }
    }

    private class FavoritesAsyncTask extends AsyncTask<Void,Void,Void>{

        ProgressBar waitProgressBar = (ProgressBar)favoriteDevicesDialog.findViewById(R.id.waitProgressBar);
        TextView noDevicesFoundTextView = (TextView)favoriteDevicesDialog.findViewById(R.id.noDevicesFoundTextView);
        ListView devicesListView = (ListView)favoriteDevicesDialog.findViewById(R.id.devicesListView);
        @Override
        protected void onPreExecute(){
            waitProgressBar.setVisibility(View.VISIBLE);
            devicesListView.setVisibility(View.GONE);
            noDevicesFoundTextView.setVisibility(View.GONE);
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Loads the saved favorites and passes that same list object to the discovery
            // service's detect before it is shown by the adapter.
            favoriteDevices = Util.getFavoriteDevices(main);
            discoService.detect(favoriteDevices);

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            waitProgressBar.setVisibility(View.GONE);

            // An empty list shows the no-devices text; otherwise tapping an entry dismisses the
            // dialog and connects to that entry's IP address.
            if (favoriteDevices.size() > 0)
            {
                devicesListView.setVisibility(View.VISIBLE);
                noDevicesFoundTextView.setVisibility(View.GONE);

                // Associe le adapter à la vue
                devicesListView.setAdapter(new DeviceArrayAdapter(main, favoriteDevices));
                devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Device dev = favoriteDevices.get(position);
                        favoriteDevicesDialog.dismiss();
                        new ConnectAsyncTask().execute(dev.getIPAddress());
                    }
                });
            }
            else
            {
                devicesListView.setVisibility(View.GONE);
                noDevicesFoundTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void finish(){
        // Closes the discovery service before the activity ends; both the successful-connect path
        // and the home menu item go through here.
        discoService.close();

        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A recreation, as on rotation, destroys this screen without finish(), so the discovery
        // service is closed here too and the new screen can bind its port.
        discoService.close();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.connection, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up/home item finishes this screen, which also closes the discovery service; other
        // items go to the superclass, whose result is returned.
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home: // Handle the home button
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }
}
