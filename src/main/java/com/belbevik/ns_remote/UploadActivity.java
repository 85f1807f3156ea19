/*
 * Lets the user browse the device's files from the root, filter them by extension, search names in
 * the current folder, sort, mark files and send the marked ones to the connected device through
 * UploadService. onCreate reads the connected device from the application object; with none it
 * calls Util.disconnect, otherwise it builds the service and lists the root once read-storage
 * permission is granted. Listing and searching run in AsyncTasks that replace androidFilesShown,
 * the list shared by the adapter, sorting, marking and upload, and each rebuild wraps it in a new
 * adapter. Leaving through the drawer or bottom bar starts another screen and finishes this one,
 * which closes the service.
 */
package com.belbevik.ns_remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Keeps UI state in fields: currentDirectory decides what the tasks list, filter decides which
 * extensions survive, and androidFilesShown must stay the list the current adapter was built from,
 * because clicks index into it by position.
 */
public class UploadActivity extends AppCompatActivity {
	
	
	
	/*
	 * CONSTANT
	 */
	private static final String root = "/";
	/**
	 * Request code sent with the storage permission request and matched again in
	 * onRequestPermissionsResult to decide whether to list files or finish.
	 */
	public static final int REQUEST_PERMISSION = 1001;
	
	
	
	
	/*
	 * DATAS
	 */
	// Activity
	private Activity main;
	// Menu.
	private Menu menu;
	// The upload service.
	private UploadService uService;
	// Array of displayed files.
	private ArrayList<AndroidFile> androidFilesShown;
	// The current directory.
	private AndroidFile currentDirectory;
	// The current files adapter.
	private AndroidFileArrayAdapter currentAdapter;
	// File filter.
	public String[] filter = {};
	/**
	 * Sort state: 0 means not sorted since the last listing, 1 ascending, 2 descending. explore()
	 * sets 0 and sort() alternates, so a fresh listing sorts ascending first, then descending,
	 * then ascending again.
	 */
	private int order = 0;
	
	
	
	
	/*
	 * VUES & GRAPHICS
	 */
	// List of found files.
	private ListView filesListView;
	// Go back button.
	private ImageView backButton;
	// Path to current displayed directory.
	private TextView directoryTextView;
	// The search layout.
	private LinearLayout searchLayout;
	// The search button image view.
	private ImageView searchButton;
	// The EditText used to enter text to search.
	private EditText searchEditText;
	private LinearLayout bottomLayout;
	// The navigation drawer.
	private DrawerLayout mDrawerLayout;
	private ListView  mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout dataLayout;
    private LinearLayout waitLayout;
    private LinearLayout directoryLayout;
	
	
	
	
	/*
	 * SYSTEM METHODS
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		
		// Set the main activity,
		main = this;
		
		// Init the image loader.
		Util.initImageLoader(this);
		
		// Init the graphics.
		initLayouts();
		
		// Get the connected device.
		Device connectedDevice = ((NSRemoteApp)getApplication()).getConnectedDevice();
		
		// Init the upload service.
		if(connectedDevice != null) {
			// The service is built only when a device is connected; with none uService stays null,
			// which finish() and onDestroy() check before closing it.
			uService = new UploadService(this, connectedDevice.getIPAddress());
			// Browsing always starts at the filesystem root, the same path the back button treats
			// as the top.
			currentDirectory = new AndroidFile(root);
			// Lists at once when permission is already held; otherwise nothing is listed until the
			// user answers and onRequestPermissionsResult calls explore() or finish().
			if(ContextCompat.checkSelfPermission(main, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				explore();
			} else {
				ActivityCompat.requestPermissions(main,new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_PERMISSION);
			}
		} else {
			// Disconnect.
			Util.disconnect(this);
		}
	}
	
	
	
	
	/*
	 * INIT GRAPHICS
	 */
	private void initLayouts() {
		// Any failure while wiring views is reported as a toast instead of crashing, so fields
		// assigned after the failing step stay null.
		try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("");
			toolbar.setNavigationIcon(R.mipmap.ic_menu);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// Navigation menu items.
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.menu_list);
			// Fills the drawer from the navigation_item string array, passing this screen's drawer
			// position from Util to the adapter.
			mDrawerList.setAdapter(new MenuItemArrayAdapter(this, getResources().getStringArray(R.array.navigation_item), Util.DRAWER_UPLOAD_POS));
			mDrawerList.setOnItemClickListener(navigationMenuItemListener);

			// Bar toogle.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
				@Override
				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);
					// Rebuilds the options menu each time the drawer closes or opens so the action
					// bar reflects the new drawer state.
					invalidateOptionsMenu();
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					invalidateOptionsMenu();
				}
			};
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			mDrawerLayout.addDrawerListener(mDrawerToggle);

            // Bottom menu
            bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
            ImageView buttonMenu = null;
            // Every child of the bottom bar is cast to ImageView and routed to
            // bottomLayoutListener; a child of another type would throw and end setup through the
            // catch.
            for (int i = 0; i < bottomLayout.getChildCount(); i++) {
                buttonMenu = (ImageView) bottomLayout.getChildAt(i);
                buttonMenu.setOnClickListener(bottomLayoutListener);
                // The eighth button gets the white upload icon and takes focus, marking this
                // screen in the bottom bar.
                if (i == 7) {
                    buttonMenu.setImageResource(R.mipmap.ic_upload_white);
                    buttonMenu.getParent().requestChildFocus(buttonMenu, buttonMenu);
                }
            }

            // Data
            dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
            waitLayout = (LinearLayout) findViewById(R.id.waitLayout);
            searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
			filesListView = (ListView) findViewById(R.id.filesListView);

			// The directory layout
			directoryLayout = (LinearLayout) findViewById(R.id.directoryLayout);
			backButton = (ImageView) findViewById(R.id.backButton);
			backButton.setOnClickListener(backListener);
			directoryTextView = (TextView) findViewById(R.id.folderTextView);

			// The search layout.
			searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
			searchButton = (ImageView) findViewById(R.id.searchButton);
			searchButton.setOnClickListener(searchListener);
			searchEditText = (EditText) findViewById(R.id.searchEditText);
			searchEditText.setOnEditorActionListener(searchEnterListener);
		} catch (Exception e) {
			Util.showToast(main, "initLayout() : " + e.toString());
		}
	}
	
	
	
	
	/*
	 * ACTIONS
	 */

	//******************************************************************************************************************
	/**
	 * Explore the current directory.
	 */
	public void explore() {
		try {
            // Resetting order means the first sort after any new listing or filter change is
            // ascending.
            order = 0;
			new ExploreAsyncTask().execute();
		} catch (Exception e) {
			Util.showToast(main, "UploadActivity  => explore() : " + e.toString());
		}
	}
	
	
	//******************************************************************************************************************
	/**
	 * Filter the array by extension.
	 * @param filter extensions to keep
	 */
	public void filter(String[] filter) {
		// An empty array turns filtering off, since the explore task only filters when the array
		// has entries.
		this.filter = filter;
		explore();
	}


	//******************************************************************************************************************
	/**
	 * Sort files by name.
	 */
	public void sort() {
		// Groups files by name so entries with equal names stay together; list keeps each distinct
		// name once. Example: shown [b, a, b] gives map {b:[b,b], a:[a]} and list [b, a];
		// ascending yields a, b, b.
		HashMap<String, ArrayList<AndroidFile>> map = new HashMap<String, ArrayList<AndroidFile>>();
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<AndroidFile> fl = null;
		for (AndroidFile f : androidFilesShown) {
			// A fresh list is created every pass but only stored when the name is new; for a known
			// name the existing list is fetched and extended.
			fl = new ArrayList<AndroidFile>();
			if (map.containsKey(f.getName())) {
				fl = map.get(f.getName());
				fl.add(f);
				map.put(f.getName(), fl);
			} else {
				fl.add(f);
				map.put(f.getName(), fl);
				list.add(f.getName());
			}
		}

		// Clear the current list.
		androidFilesShown = new ArrayList<AndroidFile>();

		// String natural order is case-sensitive, so "Zed" sorts before "apple".
		if (order == 1) {
			Collections.sort(list, Collections.reverseOrder());
			order = 2;
		} else {
			Collections.sort(list);
			order = 1;
		}
		for (String s : list) {
			for (AndroidFile f : map.get(s)) {
				androidFilesShown.add(f);
			}
		}
		// The same AndroidFile objects go into the new list, so marks set before sorting remain
		// visible afterwards.
		currentAdapter = new AndroidFileArrayAdapter(main, androidFilesShown);
		filesListView.setAdapter(currentAdapter);
		filesListView.setOnItemClickListener(fileItemListener);
	}
	
	
	//******************************************************************************************************************
	/**
	 * Display the search bar to find a file to display.
	 */
	public void search() {
		if(searchLayout.getVisibility() == LinearLayout.VISIBLE) {
			searchLayout.setVisibility(LinearLayout.GONE);
		} else {
			searchLayout.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	
	//******************************************************************************************************************
	/**
	 * Upload selected files to the server.
	 */
	public void upload() {
		// Only files in the current listing can be sent; marks on files hidden by a later listing
		// are not collected.
		ArrayList<AndroidFile> markedFiles = new ArrayList<AndroidFile>();
		for(AndroidFile f : androidFilesShown) {
			if(f.isChecked()) {
				markedFiles.add(f);
			}
		}
		ArrayList<AndroidFile> array = null;
		// One marked file uses the single-file path, several use the list path, and zero sends
		// nothing but still runs the unmark pass.
		if(markedFiles.size() == 1) {
			// The shallow copy gives the worker its own list, separate from androidFilesShown,
			// which later listings replace.
			array = (ArrayList<AndroidFile>) markedFiles.clone();
			sendSingleFile(array.get(0));
		} else if(markedFiles.size() > 1) {
			array = (ArrayList<AndroidFile>) markedFiles.clone();
			sendMultipleFiles(array);
		}
		// Runs right after the worker thread starts, not after the transfer ends, so checkboxes
		// clear while the upload is still in progress.
		unmarkingAllFiles();
	}
	
	
	
	
	/*
	 * METHODS
	 */	

	//******************************************************************************************************************
	/**
	 * Return the list of AndroidFile included in the parent File.
	 * @param root parent file.
	 * @return list of AndroidFile.
	 */
	public ArrayList<AndroidFile> getChildFiles(AndroidFile root) {
		ArrayList<AndroidFile> childFiles = new ArrayList<AndroidFile>();
		try {
			// A null or empty listing yields an empty list; any exception is shown as a toast and
			// the files gathered so far are returned.
			File[] list = root.listFiles();
			if(list != null && list.length > 0) {
				for(File f : list) {
					childFiles.add(new AndroidFile(f.getAbsolutePath()));
				}
			}
		} catch (Exception e) {
			Util.showToast(main, "getChildFiles() : " + e.toString());
		}
		return childFiles;
	}
	
	
	//******************************************************************************************************************
	/**
	 * Return the files of the list matching the current extension filter.
	 * @param fileList list of files.
	 * @return list of file
	 */
	private ArrayList<AndroidFile> getFilesByExtension(ArrayList<AndroidFile> fileList) {
		ArrayList<AndroidFile> matchingFiles = new ArrayList<AndroidFile>();
		for(AndroidFile f : fileList) {
			// Each file is kept only when AndroidFile.isIn accepts it for the current filter;
			// callers invoke this only when the filter has entries.
			if(f.isIn(filter)) {
				matchingFiles.add(f);
			}
		}
		return matchingFiles;
	}
	
	
	//******************************************************************************************************************
	/**
	 * Return the files of the list whose name contains the given text, among those matching the extension filter if one is set.
	 * @param fileList list of files.
	 * @param name text to search in the file names.
	 * @return list of file
	 */
	private ArrayList<AndroidFile> getFilesByName(ArrayList<AndroidFile> fileList, String name) {
		ArrayList<AndroidFile> matchingFiles = new ArrayList<AndroidFile>();
		for(AndroidFile f : fileList) {
			// Matching ignores case under the default locale and is a substring test, so "Re"
			// matches "report.pdf"; directories pass too when their names match.
			if((filter.length == 0 || f.isIn(filter)) && f.getName().toLowerCase(Locale.getDefault()).contains(name.toLowerCase(Locale.getDefault()))) {
				matchingFiles.add(f);
			}
		}
		return matchingFiles;
	}
	
	

	//******************************************************************************************************************
	/**
	 * Select the file.
	 * @param v the clicked view.
	 * @param file the file to mark.
	 */
	private void markingFile(View v, AndroidFile file) {
		// Set the file as marked.
		file.setChecked(true);
		// Refresh the list.
		currentAdapter.notifyDataSetChanged();
	}
	
	
	//******************************************************************************************************************
	/**
	 * Select all files.
	 */
	public void markingAllFiles() {
		// Marks every non-null entry that is not a directory, leaving folders clickable for
		// navigation; the adapter is refreshed once per marked file.
		for(AndroidFile f : androidFilesShown) {
			if(f != null && !f.isDirectory()) {
				// Set the file as marked.
				f.setChecked(true);
				// Refresh the list.
				currentAdapter.notifyDataSetChanged();
			}
		}
	}


	//******************************************************************************************************************
	/**
	 * Unselect the file.
	 * @param v the clicked view.
	 * @param file the file to unmark.
	 */
	private void unmarkingFile(View v, AndroidFile file) {
		// Set the file as unmarked.
		file.setChecked(false);
		// Refresh the list.
		currentAdapter.notifyDataSetChanged();
	}

	
	//******************************************************************************************************************
	/**
	 * Unselect all files.
	 */
	public void unmarkingAllFiles() {
		// Clears the marks on every non-directory entry in the current listing, refreshing the
		// adapter once per file.
		for(AndroidFile f : androidFilesShown) {
			if(f != null && !f.isDirectory()) {
				// Set the file as unmarked.
				f.setChecked(false);
				// Refresh the list.
				currentAdapter.notifyDataSetChanged();
			}
		}
	}
	

	//******************************************************************************************************************
	/**
	 * Upload a single file to the server.
	 * @param file the file to upload.
	 */
	public void sendSingleFile(final AndroidFile file) {
		// The dialog cannot be cancelled by the user; it is passed to the service along with the
		// file, and the service's call runs on the worker thread.
		final Dialog dialog = new Dialog(this);
		LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dialog_transfer, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.show();
		// Copies the window's current attributes first so only width and height change when they
		// are written back.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		//This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		// The upload runs on a new thread so the UI thread stays responsive while the service
		// works.
		Thread p = new Thread(new Runnable() {
			
			@Override
			public void run() {
				uService.askUploadSingleFile(file, dialog);
			}
		});
		p.start();
	}

	
	//******************************************************************************************************************
	/**
	 * Upload multiple files to the server.
	 * @param fileList the list of file to transfer.
	 */
	public void sendMultipleFiles(final ArrayList<AndroidFile> fileList) {
		// Locks orientation before the transfer, because rotation recreates the activity and
		// onDestroy then closes the service mid-upload.
		main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_transfer);
		dialog.setCancelable(false);
		dialog.show();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		//This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		// The worker receives the cloned list from upload(), so the file set it sends is fixed
		// when the upload starts.
		Thread p = new Thread(new Runnable() {
			
			@Override
			public void run() {
				uService.askUploadMultipleFile(fileList, dialog);
			}
		});
		p.start();
	}
	
	
	
	
	/*
	 * OVERRIDE METHOD
	 */
	@Override
	public void finish() {
		// uService is null when no device was connected, so the close is guarded.
		if(uService != null) {
			uService.close();
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// A recreation, as on rotation, destroys this screen without finish(), so its connection
		// is closed here too.
		if(uService != null) {
			uService.close();
		}
		super.onDestroy();
	}
	
	
	
	
	/*
	 * LISTENERS
	 */
	public AdapterView.OnItemClickListener fileItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			try {
				// pos indexes androidFilesShown, which must be the list the current adapter was
				// built from. A directory becomes the new current folder and is listed; a file has
				// its mark toggled.
				AndroidFile file = androidFilesShown.get(pos);
				if (file.isDirectory()) {
					currentDirectory = file;
					explore();
				} else {
					if (file.isChecked()) {
						unmarkingFile(v, file);
					} else {
						markingFile(v, file);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// At the root the folder stays the same and is simply listed again. Example: from
			// /sdcard/Music the parent /sdcard becomes current.
			if(!currentDirectory.getAbsolutePath().equals(root)) {
				AndroidFile parent = new AndroidFile(currentDirectory.getParentFile().getAbsolutePath());
				currentDirectory = parent;
			}
			explore();
		}
	};
	
	
	
	private View.OnClickListener searchListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hides the bar first; empty text starts no search and leaves the current list shown.
			searchLayout.setVisibility(LinearLayout.GONE);
			String fileName = searchEditText.getText().toString();
			if(fileName != null && !fileName.isEmpty()) {				
				new SearchAsyncTask().execute(fileName);
			}
		}
	};


	private TextView.OnEditorActionListener searchEnterListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action starts a search, yet true is returned for every
			// action, so others are consumed too.
			if(actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchLayout.setVisibility(LinearLayout.GONE);
				String fileName = searchEditText.getText().toString();
				if(fileName != null && !fileName.isEmpty()) {				
					new SearchAsyncTask().execute(fileName);
				}
			}
			return true;
		}
	};
	


	public AdapterView.OnItemClickListener navigationMenuItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Util maps the drawer position to an Intent; null keeps the user here. Otherwise the
			// new screen starts and this one finishes, which closes the service.
			Intent intent = Util.switchNavigationItem(main, position);
			if(intent != null) {
				try {
					startActivity(intent);
					finish();
				} catch (ActivityNotFoundException e) {
					Util.showToast(main, "Error");
				}
			}
		}
	};


	public View.OnClickListener bottomLayoutListener = new View.OnClickListener() {

		@Override public void onClick(View v) {
			// Each bottom button's tag holds its navigation position as text, parsed here and
			// mapped by Util the same way as drawer items.
			Intent intent = Util.switchNavigationItem(main, Integer.parseInt((String)v.getTag()));
			if(intent != null) {
				try {
					startActivity(intent);
					finish();
				} catch (ActivityNotFoundException e) {
					Util.showToast(main, "Error");
				}
			}
		}
	};
	
	
	// The explore files async task.
	private class ExploreAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			try {
				dataLayout.setVisibility(LinearLayout.GONE);
				waitLayout.setVisibility(LinearLayout.VISIBLE);
				directoryTextView.setText(currentDirectory.getAbsolutePath());
				androidFilesShown = new ArrayList<AndroidFile>();
				
			} catch (Exception e) {
				Util.showToast(main, "explore.pre() : " + e.toString());
			}
		}
		
		@Override
		protected Void doInBackground(Void... values) {
			// Recover child files=.
			androidFilesShown = getChildFiles(currentDirectory);
			// Filter using extensions.
			if(filter != null && filter.length > 0) {
				androidFilesShown = getFilesByExtension(androidFilesShown);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				waitLayout.setVisibility(LinearLayout.GONE);	
				dataLayout.setVisibility(LinearLayout.VISIBLE);
				// A new adapter is built around the new list so click positions line up with
				// androidFilesShown again.
				currentAdapter = new AndroidFileArrayAdapter(main, androidFilesShown);
				filesListView.setAdapter(currentAdapter);
				filesListView.setOnItemClickListener(fileItemListener);
			} catch (Exception e) {
				Util.showToast(main, "explore.post() : " + e.toString());
			}
		}
	}
	
	
	// The search file async task.
	private class SearchAsyncTask extends AsyncTask<String, Void, Void> {		
		
		@Override
		protected void onPreExecute() {
			searchLayout.setVisibility(LinearLayout.GONE);
			dataLayout.setVisibility(LinearLayout.GONE);
			waitLayout.setVisibility(LinearLayout.VISIBLE);
			directoryTextView.setText(currentDirectory.getAbsolutePath());
			androidFilesShown = new ArrayList<AndroidFile>();
		}
		
		@Override
		protected Void doInBackground(String... values) {
			// Searches only the direct children of the current folder, not its subfolders.
			String search = values[0];
			// Recover child files.
			androidFilesShown = getChildFiles(currentDirectory);
			// Filter by name.
			if(search != null && search.length() > 0) {
				// Matching ignores case (default locale) and still applies an active extension
				// filter.
				androidFilesShown = getFilesByName(androidFilesShown, search);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			waitLayout.setVisibility(LinearLayout.GONE);	
			dataLayout.setVisibility(LinearLayout.VISIBLE);
			// Shows the search results in a new adapter; the path text still names the searched
			// folder.
			currentAdapter = new AndroidFileArrayAdapter(main, androidFilesShown);
			filesListView.setAdapter(currentAdapter);
			filesListView.setOnItemClickListener(fileItemListener);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// A denied or cancelled request (empty grant results) finishes the screen; other
			// request codes are ignored.
			case REQUEST_PERMISSION:
				// Explore if the permission was granted, otherwise leave.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					explore();
				} else {
					finish();
				}
				break;
		}
	}





	/*
	 * MENU
	 */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.upload, menu);
		// Kept so item selection can swap the filter button's icon to show the active filter.
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		if (!mDrawerToggle.onOptionsItemSelected(item)) {

		// Reached only when the drawer toggle did not take the click. Each filter item swaps the
		// filter icon and re-lists the folder with that extension set; the no-filter item passes
		// an empty array.
		switch (item.getItemId()) {
			case R.id.action_music:
				menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_music);
				filter(AndroidFile.FILE_FILTER_MUSIC);
				return true;
			case R.id.action_picture:
				menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_picture);
				filter(AndroidFile.FILE_FILTER_PICTURE);
				return true;
			case R.id.action_video:
				menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_video);
				filter(AndroidFile.FILE_FILTER_VIDEO);
				return true;
			case R.id.action_pdf:
				menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_pdf);
				filter(AndroidFile.FILE_FILTER_PDF);
				return true;
			case R.id.action_word:
				menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_word);
				filter(AndroidFile.FILE_FILTER_WORD);
				return true;
			case R.id.action_excel:
				menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_excel);
				filter(AndroidFile.FILE_FILTER_EXCEL);
				return true;
			case R.id.action_powerpoint:
				menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_powerpoint);
				filter(AndroidFile.FILE_FILTER_POWERPOINT);
				return true;
			case R.id.action_apk:
				menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_apk);
				filter(AndroidFile.FILE_FILTER_APK);
				return true;
			case R.id.action_no_filter:
				menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_filter);
				filter(new String[]{});
				return true;
			case R.id.action_sort:
				sort();
				return true;
			case R.id.action_search:
				search();
				return true;
			case R.id.action_select_all:
				markingAllFiles();
				return true;
			case R.id.action_upload:
				upload();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
		// The drawer toggle consumed the click, so it is reported as handled.
		return true;
	}
}
