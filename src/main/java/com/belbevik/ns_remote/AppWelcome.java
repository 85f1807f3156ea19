/*
 * Shows a welcome dialog on every launch until the user closes it with the checkbox ticked. That
 * stores DONT_SHOW in the private preferences file "appwelcome". No counter is kept, so any status
 * other than DONT_SHOW shows the dialog again.
 */
package com.belbevik.ns_remote;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

public class AppWelcome {
	private static final String PREFS_APP_WELCOME = "appwelcome";
	private static final String PREFS_APP_WELCOME_STATUS = "status";

	private static final int FIRST = 1; 	// first time launching app
	private static final int DONT_SHOW = 2; // answered "Don't show again"
			
	/**
	 * Call this from the main activity to show the welcome dialog.
	 */
	public static void app_launched(final Context mContext) {
	  SharedPreferences prefs = mContext.getSharedPreferences(PREFS_APP_WELCOME, Context.MODE_PRIVATE);
	  
	  // FIRST is only the fallback for a fresh install; only DONT_SHOW changes what happens.
	  int status = prefs.getInt(PREFS_APP_WELCOME_STATUS, FIRST);
	  
	  // Don't show welcome dialog
  	  if(status == DONT_SHOW) {
  		return;
  	  }
	  	  	 
	  showWelcomeDialog(mContext);
	}

	/**
	 * Show the welcome dialog.
	 */
	public static void showWelcomeDialog(final Context mContext) {
		// Built the same way as the rate dialog: no title, the dialog_welcome_app layout, and full
		// width after show.
		final Dialog dialog = new Dialog(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.dialog_welcome_app, null);
	
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(view);
	    dialog.show();
	    
	    // The attributes are copied from the shown window, so only width and height change.
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    Window mainWindow = dialog.getWindow();
	    lp.copyFrom(mainWindow.getAttributes());
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    mainWindow.setAttributes(lp);
	    
	    // Declared final so the OK listener can read its state when clicked.
	    final CheckBox showAgain = (CheckBox) dialog.findViewById(R.id.showAgainCheckBox);
	    Button ok = (Button) dialog.findViewById(R.id.okButton);
	    ok.setOnClickListener( new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // A ticked box at OK writes DONT_SHOW; unticked, the dialog just closes and
		        // appears again on the next launch.
		        if(showAgain.isChecked()){
		        	AppWelcome.disableWelcomeAppDialog(mContext);
		        }
		        dialog.dismiss();
		    }
	    });		
	}
	
	public static void disableWelcomeAppDialog(Context mContext) {
		// Writes the status with a separate editor and a synchronous commit; nothing shown here
		// ever clears it.
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_APP_WELCOME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(PREFS_APP_WELCOME_STATUS, DONT_SHOW);
        editor.commit();
	}
}
