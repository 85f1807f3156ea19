/*
 * Lets the user browse the folders of the connected computer, mark files and download them through
 * a DownloadService built from the connected device's IP address. Listing runs in one of three
 * AsyncTasks (explore, back, search): each hides the data layout behind a wait layout, replaces
 * computerFilesShown off the UI thread, then rebuilds the list adapter on the UI thread. For
 * explore and back, the first entry the service returns names the current folder and is removed
 * before display. The same computerFilesShown list backs the adapter, the row click listener,
 * sorting, marking and downloading. Downloads run on plain threads behind a progress dialog, and
 * the service is closed in finish and onDestroy.
 */
package com.belbevik.ns_remote;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every navigation switch from here calls finish after starting the next screen, so this screen
 * and its service do not outlive the switch.
 */
public class DownloadActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners and tasks below can pass it as the Context
     * for toasts, adapters and the inflater.
     */
    private Activity main;
    /**
     * Stays null when no device is connected; finish and onDestroy check for null, but the listing
     * and download paths use it directly.
     */
    private DownloadService dService;
    private ComputerFileArrayAdapter currentAdapter;
    /**
     * Each task assigns a new list here rather than changing the old one, and a new adapter is
     * then built from it, so row positions in filesListView match indexes in this list.
     */
    private ArrayList<ComputerFile> computerFilesShown;
    /**
     * Set from the first entry of an explore or back listing; search lists this folder again
     * instead of asking for a path.
     */
    private String currentDirectory;
    /**
     * An empty array means no extension filter; filter() replaces it, and getFilesByExtension and
     * getFilesByName read it.
     */
    public String[] filter = new String[]{};
    /**
     * 0 after each explore, 1 after an ascending sort, 2 after a descending one; sort reverses
     * only when this is 1, so presses go ascending, descending, ascending.
     */
    private int order = 0;

    private LinearLayout waitLayout;
    private LinearLayout dataLayout;
    private ListView filesListView;
    private LinearLayout directoryLayout;
    private ImageView backButton;
    private TextView directoryTextView;
    private Menu menu;

    private LinearLayout searchLayout;
    private ImageView searchButton;
    private EditText searchEditText;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayouts looks up its views by id in the activity_upload layout, so every id it names
        // must exist in that layout.
        setContentView(R.layout.activity_upload);
        main = this;
        Util.initImageLoader(this);
        initLayouts();

        // Without a connected device Util.disconnect is called and dService stays null, so no
        // listing starts.
        Device connectedDevice = ((NSRemoteApp)getApplication()).getConnectedDevice();
        if(connectedDevice!=null){
            dService = new DownloadService(this,connectedDevice.getIPAddress());
            // Starts empty; ExploreAsyncTask replaces it with the name of the first entry that
            // explore("") returns.
            currentDirectory = "";
            explore("");
        }else{
            Util.disconnect(this);
        }
    }

    private void initLayouts(){
        // Every lookup runs inside one try, so a failure shows a toast and leaves the views found
        // after that point unassigned.
        try{
            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.mipmap.ic_menu);
            setSupportActionBar(toolbar);
            // This shows the toolbar navigation icon, whose clicks reach mDrawerToggle through
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
            mDrawerList = (ListView)findViewById(R.id.menu_list);
            //Creating the navigation menu and add OnClickListener
            mDrawerList.setAdapter(new MenuItemArrayAdapter(this,getResources().getStringArray(R.array.navigation_item),Util.DRAWER_DOWNLOAD_POS));
            mDrawerList.setOnItemClickListener(navigationMenuItemListener);
            // Ties the drawer to the toolbar icon; the overrides only add a menu refresh on top of
            // the default open and close handling.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu();       //creates call to onPrepareOptionsMenu()
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();       //creates call to onPrepareOptionsMenu()
                }
            };
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.addDrawerListener(mDrawerToggle);

            //All navigation bottom ImageView
            bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
            ImageView imageButton;
            // Every child is cast to ImageView and given bottomLayoutListener, which parses its
            // String tag as an integer, so each child needs such a tag.
            for (int i=0; i<bottomLayout.getChildCount(); i++){
                imageButton = (ImageView)bottomLayout.getChildAt(i);
                imageButton.setOnClickListener(bottomLayoutListener);
                //Highlighting active item
                if(i==6){
                    // The index is fixed, so the child order in bottomLayout decides which item
                    // gets the white download icon and the focus.
                    imageButton.setImageResource(R.mipmap.ic_download_white);
                    //requesting focus
                    imageButton.getParent().requestChildFocus(imageButton, imageButton);
                }
            }

            dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
            waitLayout = (LinearLayout)findViewById(R.id.waitLayout);
            searchLayout = (LinearLayout)findViewById(R.id.searchLayout);
            filesListView = (ListView)findViewById(R.id.filesListView);
            directoryLayout = (LinearLayout)findViewById(R.id.directoryLayout);
            backButton = (ImageView)findViewById(R.id.backButton);
            backButton.setOnClickListener(backListener);
            directoryTextView = (TextView)findViewById(R.id.folderTextView);
            searchLayout = (LinearLayout)findViewById(R.id.searchLayout);
            searchButton = (ImageView)findViewById(R.id.searchButton);
            searchButton.setOnClickListener(searchListener);
            searchEditText = (EditText)findViewById(R.id.searchEditText);
            // Only the keyboard search action starts a search; see searchEnterListener.
            searchEditText.setOnEditorActionListener(searchEnterListener);
        }catch (Exception ex){
            Util.showToast(main,"initLayout() : " + ex.toString());
        }
    }
    /**
     * Resetting order makes the next sort ascending for the new listing. The name goes unchanged
     * to dService.explore; "" is the starting listing used by onCreate and filter.
     */
    public void explore(String file){
        order = 0;
        new ExploreAsyncTask().execute(file);
    }
    /**
     * The listing restarts from "" rather than currentDirectory, and ExploreAsyncTask applies the
     * new extension filter to it.
     */
    public void filter(String[] filter){
        try{
            this.filter = filter;
            explore("");
        }catch (Exception ex){
            Util.showToast(this.main,"DownloadActivity  => filter() : " + ex.toString());
        }
    }
    /**
     * Entries are grouped by name, the distinct names are sorted with String natural order, and
     * groups are written back in that order, so entries sharing a name keep their relative order.
     * Example: names b, A, b sort ascending to A, b, b, since uppercase letters sort before
     * lowercase. Folders and files are sorted together.
     */
    public void sort(){
        ComputerFile f;
        ArrayList<ComputerFile> fl;
        HashMap<String,ArrayList<ComputerFile>> map = new HashMap<>();
        ArrayList<String> list = new ArrayList<>();

        for(int i =0;i<this.computerFilesShown.size();i++){
            f = this.computerFilesShown.get(i);
            // A fresh list is made for each entry but only stored when the name is new; an
            // existing name appends to the list already in the map.
            fl = new ArrayList<ComputerFile>();
            if(map.containsKey(f.getName())){
                fl = map.get(f.getName());
                fl.add(f);
                map.put(f.getName(),fl);
            }else{
                fl.add(f);
                map.put(f.getName(),fl);
                list.add(f.getName());
            }
        }
        // A new list object is built, so the adapter must be rebuilt below; the old adapter still
        // points at the old list.
        this.computerFilesShown = new ArrayList<>();
        // Any order other than 1, including 0 after an explore, sorts ascending.
        if(this.order == 1){
            Collections.sort(list,Collections.reverseOrder());
            order = 2;
        }else{
            Collections.sort(list);
            order = 1;
        }
        for(String key: list){
            for (ComputerFile file: map.get(key)){
                this.computerFilesShown.add(file);
            }
        }
        currentAdapter = new ComputerFileArrayAdapter(main,this.computerFilesShown);
        filesListView.setAdapter(currentAdapter);
        filesListView.setOnItemClickListener(fileItemListener);
    }
    /**
     * Only shows or hides the search bar; the search itself starts from searchListener or
     * searchEnterListener.
     */
    public void search(){
        if(searchLayout.getVisibility()==View.VISIBLE)searchLayout.setVisibility(View.GONE);
        else searchLayout.setVisibility(View.VISIBLE);
    }
    /**
     * With no checked entries nothing is sent; one goes to receiveSingleFile and more to
     * receiveMultipleFiles. ArrayList.clone is a shallow copy, so the worker thread gets its own
     * list holding the same ComputerFile objects. The checks are cleared right after the thread
     * starts, without waiting for it.
     */
    public void download(){
        ArrayList<ComputerFile> markedFiles = new ArrayList<>();
        for(ComputerFile file : computerFilesShown){
            if(file.isChecked()) markedFiles.add(file);
        }
        if(markedFiles.size()==1){
            receiveSingleFile(((ArrayList<ComputerFile>)markedFiles.clone()).get(0));
        }else if(markedFiles.size()>1){
            receiveMultipleFiles((ArrayList<ComputerFile>)markedFiles.clone());
        }
        unmarkingAllFiles();
    }
    //---------------FILTERING FILES FUNCTIONS---------------------------------------------------
    private ArrayList<ComputerFile> getFilesByExtension(ArrayList<ComputerFile> files){
        // Entries are kept when isIn(filter) is true; the first entry is matched by identity and
        // kept whatever it is. On an empty list the loop body never runs, so get(0) is not reached
        // and an empty list comes back.
        ArrayList<ComputerFile> matchingFiles = new ArrayList<>();
        for (ComputerFile file : files){
            // Entry 0 names the folder itself and is kept for the folder label.
            if(file == files.get(0) || file.isIn(this.filter)){
                matchingFiles.add(file);
            }
        }
        return matchingFiles;
    }
    /**
     * Names and nameTemplate are both lowercased with the default locale, so "Report" matches a
     * search for "REP".
     */
    private ArrayList<ComputerFile> getFilesByName(ArrayList<ComputerFile> files, String nameTemplate){
        // Matching is a substring test, so "rep" finds "report.doc" and "prepare.txt"; folders are
        // kept too when they pass the same tests.
        ArrayList<ComputerFile> matchingFiles = new ArrayList<>();
        for (ComputerFile file : files){
            // An active extension filter still applies; with none set, the name alone decides.
            if((this.filter.length==0||file.isIn(this.filter))&&file.getName().toLowerCase(Locale.getDefault()).contains(nameTemplate.toLowerCase(Locale.getDefault()))){
                matchingFiles.add(file);
            }
        }
        return matchingFiles;
    }

    //--------------MARK| UNMARK SINGLE AND ALL FILES---------------------------------------------
    private void markingFile(View parent, ComputerFile file){
        file.setChecked(true);
        currentAdapter.notifyDataSetChanged();
    }
    /**
     * Null entries and directories are skipped, so only files are checked; a row click on a folder
     * opens it instead, so folders are never marked through this screen.
     */
    public void markingAllFiles(){
        for(ComputerFile file : computerFilesShown){
            if(file != null && !file.isDirectory()){
                file.setChecked(true);
                currentAdapter.notifyDataSetChanged();
            }
        }
    }
    private void unmarkingFile(View parent, ComputerFile file){
        file.setChecked(false);
        currentAdapter.notifyDataSetChanged();
    }
    /**
     * Uses the same skip rule as markingAllFiles, so it touches only the entries that one could
     * have checked.
     */
    public void unmarkingAllFiles(){
        for(ComputerFile file : computerFilesShown){
            if(file != null && !file.isDirectory()){
                file.setChecked(false);
                currentAdapter.notifyDataSetChanged();
            }
        }
    }
    //--------------DOWNLOADING TASK ----------------------------------------------
    public void receiveSingleFile(final ComputerFile fileClicked){
        //Preparing the dialog
        final Dialog dialog = new Dialog(this);
        //inflating view
        LayoutInflater inflater = (LayoutInflater) main.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_transfer, null);
        //inforce layout
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Back presses and taps outside do not close the dialog, so only code holding the dialog
        // reference, here dService, can dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        //Set dialog size
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        //launch the task
        ((ImageView)dialog.findViewById(R.id.transferIconImageView)).setImageResource(R.mipmap.ic_download);
        // The service call runs off the UI thread so the screen and the dialog stay responsive
        // while it works.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                dService.askDownloadSingleFile(fileClicked,dialog);
            }
        });
        thread.start();
    }
    /**
     * Built like receiveSingleFile, but the whole list of marked files goes to
     * askDownloadMultipleFile in one call.
     */
    public void receiveMultipleFiles(final ArrayList<ComputerFile> markedFiles){
        //Preparing the dialog
        final Dialog dialog = new Dialog(this);
        //inflating view
        LayoutInflater inflater = (LayoutInflater) main.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_transfer, null);
        //inforce layout
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        //Set dialog size
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        //launch the task
        ((ImageView)dialog.findViewById(R.id.transferIconImageView)).setImageResource(R.mipmap.ic_download);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                dService.askDownloadMultipleFile(markedFiles,dialog);
            }
        });
        thread.start();
    }
    @Override
    public void finish() {
        // Navigation switches and a denied permission both end the screen through here, so the
        // service is closed on those paths.
        if(this.dService != null) dService.close();
        super.finish();
    }
    @Override
    protected void onDestroy() {
        // A recreation, as on rotation, destroys this screen without finish(), so its connection is
        // closed here too.
        if(this.dService != null) dService.close();
        super.onDestroy();
    }
    //CLICK LISTENERS------------------------------------------------------------------------------
    public AdapterView.OnItemClickListener fileItemListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id){
            try{
                ComputerFile file = computerFilesShown.get(pos);
                // Only the entry's name, not currentDirectory joined with it, is passed to
                // explore.
                if(file.isDirectory())explore(file.getName());
                else{
                    if(file.isChecked()) unmarkingFile(v,file);
                    else markingFile(v,file);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Lists whatever dService.back() returns, handled like an explore result.
            new BackAsyncTask().execute();
        }
    };

    private View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bar is hidden even when the text is empty, in which case no search runs.
            searchLayout.setVisibility(View.GONE);
            String fileName = searchEditText.getText().toString();
            if(fileName != null && !fileName.isEmpty())
            new SearchAsyncTask().execute(fileName);
        }
    };
    /**
     * Returns true for every action, so the editor event is consumed even when it is not a search.
     */
    private TextView.OnEditorActionListener searchEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Same steps as searchListener, started from the keyboard's search key instead of the
            // button.
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                searchLayout.setVisibility(View.GONE);
                String fileName = searchEditText.getText().toString();
                if(fileName != null && !fileName.isEmpty())
                    new SearchAsyncTask().execute(fileName);
            }
            return true;
        }
    };

    //Navigation View Listener---------------------------------------------------------------------
    public AdapterView.OnItemClickListener navigationMenuItemListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Util.switchNavigationItem returns null for a position that needs no switch, and the
            // screen then stays as it is.
            Intent intent = Util.switchNavigationItem(main,position);
            if (intent!=null){
                try {
                    startActivity(intent);
                    // finish runs only after startActivity succeeds; if no activity matches, a
                    // toast shows and this screen stays.
                    finish();
                } catch (ActivityNotFoundException e) {
                    Util.showToast(main,"Error");
                }
            }
        }
    };
    //Bottom item listener-------------------------------------------------------------------------
    public View.OnClickListener bottomLayoutListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The tag must be a String holding an integer; the child at index 6 is this screen's
            // own item, highlighted in initLayouts.
            Intent intent= Util.switchNavigationItem(main, Integer.parseInt((String) v.getTag()));
            if (intent!=null){
                try {
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException e) {
                    Util.showToast(main,"Error");
                }
            }
        }
    };
    //ASYNC TASK-----------------------------------------------------------------------------------
    private class BackAsyncTask extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            dataLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            computerFilesShown = new ArrayList<>();
        }
        @Override
        protected Void doInBackground(Void... parms) {
            computerFilesShown = dService.back();
            // The extension filter runs before the first entry is split off, and keeps that entry.
            if(filter!=null && filter.length>0)computerFilesShown = getFilesByExtension(computerFilesShown);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // An empty result leaves currentDirectory as it was and shows an empty list.
            if(computerFilesShown.size()>0){
                currentDirectory = computerFilesShown.get(0).getName();
                computerFilesShown.remove(0);
            }
            waitLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);

            directoryTextView.setText(currentDirectory);
            //The adapter design the item to be added to the listview
            currentAdapter = new ComputerFileArrayAdapter(main, computerFilesShown);
            filesListView.setAdapter(currentAdapter);
            filesListView.setOnItemClickListener(fileItemListener);
        }
    }
    /**
     * Searches only the entries of currentDirectory that dService.explore returns, by name and by
     * the active extension filter; currentDirectory and the folder label stay unchanged.
     */
    private class SearchAsyncTask extends AsyncTask<String,Void,Void> {
        @Override
        protected void onPreExecute() {
            searchLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            computerFilesShown = new ArrayList<>();
        }
        @Override
        protected Void doInBackground(String... params) {
            try{
                // The current folder is listed again; its own first entry is not a result.
                computerFilesShown = dService.explore(currentDirectory);
                // The first entry is removed before matching, so the folder's own name can never
                // appear as a result.
                if(computerFilesShown.size()>0) computerFilesShown.remove(0);
                String filterName = params[0];
                // If explore throws, the list stays the empty one set in onPreExecute, and an
                // empty result is shown.
                if(filterName!=null&&filterName.length()>0)computerFilesShown = getFilesByName(computerFilesShown, filterName);
            }catch (Exception ex){
                Util.showToast(main,"filterByName.background() : " + ex.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            waitLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
            currentAdapter = new ComputerFileArrayAdapter(main, computerFilesShown);
            filesListView.setAdapter(currentAdapter);
            filesListView.setOnItemClickListener(fileItemListener);
        }
    }
    /**
     * Like BackAsyncTask, but the listing comes from dService.explore with the given name, and
     * errors from it are caught.
     */
    private class ExploreAsyncTask extends AsyncTask<String,Void,Void>{
        @Override
        protected void onPreExecute() {
            dataLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            computerFilesShown = new ArrayList<>();
        }
        @Override
        protected Void doInBackground(String... parms) {
            try{
                String fileName = parms[0];
                // If this throws, computerFilesShown keeps the empty list from onPreExecute, so
                // onPostExecute shows no rows and keeps the previous folder name.
                computerFilesShown = dService.explore(fileName);
                // The extension filter keeps the first entry, from which onPostExecute reads the
                // directory name.
                if(filter!=null && filter.length>0)computerFilesShown = getFilesByExtension(computerFilesShown);
            }catch (Exception e){
                Util.showToast(main,"explore.background() : " + e.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The first entry names the listed folder; it becomes the label and is removed so the
            // rows hold only its contents.
            if(computerFilesShown.size()>0){
                currentDirectory = computerFilesShown.get(0).getName();
                computerFilesShown.remove(0);
            }
            waitLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);

            directoryTextView.setText(currentDirectory);
            //The adapter design the item to be added to the listview
            currentAdapter = new ComputerFileArrayAdapter(main, computerFilesShown);
            filesListView.setAdapter(currentAdapter);
            filesListView.setOnItemClickListener(fileItemListener);
        }
    }

    //__________________________________________________________________________________________________________________
    //MENU FUNCTIONS

    public final static int REQUEST_PERMISSION = 1001;
    /**
     * The request code matches the one sent from action_download. Only the first result is
     * checked, since that request asks for a single permission; a grant runs download, while a
     * denial or empty result closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_PERMISSION:
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    download();
                }else finish();
                break;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The drawer toggle is asked first, so the toolbar navigation icon opens the drawer; every
     * other item id either runs an action here or falls back to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (mDrawerToggle.onOptionsItemSelected(item)) result = true;
        else{
            switch (item.getItemId()) {
                //SORTING ACTIONS-----------------------------------------------------------
                case R.id.action_sort:
                    sort();
                    break;
                case R.id.action_search:
                    search();
                    break;
                //DOWNLOAD ACTIONS-------------------------------------------------------
                case R.id.action_select_all:
                    markingAllFiles();
                    break;
                case R.id.action_download:
                    // Without the permission nothing downloads now; onRequestPermissionsResult
                    // calls download once it is granted.
                    if (ContextCompat.checkSelfPermission(main, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) download();
                    else ActivityCompat.requestPermissions(main, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                    break;
                //FILTER ACTIONS------------------------------------------------------------
                case R.id.action_music:
                    // Each filter action shows its category icon on the filter item, then relists
                    // from the starting folder with that extension list.
                    menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_music);
                    filter(AndroidFile.FILE_FILTER_MUSIC);
                    break;
                case R.id.action_picture:
                    menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_picture);
                    filter(AndroidFile.FILE_FILTER_PICTURE);
                    break;
                case R.id.action_video:
                    menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_video);
                    filter(AndroidFile.FILE_FILTER_VIDEO);
                    break;
                case R.id.action_pdf:
                    menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_pdf);
                    filter(AndroidFile.FILE_FILTER_PDF);
                    break;
                case R.id.action_word:
                    menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_word);
                    filter(AndroidFile.FILE_FILTER_WORD);
                    break;
                case R.id.action_excel:
                    menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_excel);
                    filter(AndroidFile.FILE_FILTER_EXCEL);
                    break;
                case R.id.action_powerpoint:
                    menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_powerpoint);
                    filter(AndroidFile.FILE_FILTER_POWERPOINT);
                    break;
                case R.id.action_apk:
                    menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_apk);
                    filter(AndroidFile.FILE_FILTER_APK);
                    break;
                // An empty array turns the filter off, since the tasks run getFilesByExtension
                // only when the filter has entries.
                case R.id.action_no_filter:
                    menu.findItem(R.id.action_filter).setIcon(R.mipmap.ic_filter);
                    filter(new String[]{});
                    break;
                default: result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }
}
