/*
 * Decides on each launch whether to show a rate-app dialog. It keeps a launch counter and a status
 * in the private preferences file "apprate". Every third counted launch resets the counter to zero
 * and shows the dialog. "Rate now" opens the store page and "no thanks" sets the status to
 * DONT_SHOW; "later" only closes the dialog. Once the status is DONT_SHOW, app_launched returns
 * before the counter is read or written.
 */
package com.belbevik.ns_remote;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class AppRater {
	private static final String PREFS_APP_RATER = "apprate";
	private static final String PREFS_APP_RATER_LAUNCH_COUNT = "launch_count";
	private static final String PREFS_APP_RATER_STATUS = "status";
	
	/**
	 * Traced from a stored 0: the first launch stores 1, the second stores 2, and the third
	 * computes 3, which stores 0 and shows the dialog.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 3;
		    
	private static final int FIRST = 1; 	// first time launching app
	private static final int LATER = 2; 	// answered "later"
	private static final int DONT_SHOW = 3; // answered "Don't show again"
			
	/**
	 * Call this from the main activity to initialize the rater.
	 */
	public static void app_launched(final Context mContext) {
	  SharedPreferences prefs = mContext.getSharedPreferences(PREFS_APP_RATER, Context.MODE_PRIVATE);
	  
	  // FIRST is only the fallback when no status has been saved yet.
	  int status = prefs.getInt(PREFS_APP_RATER_STATUS, FIRST);
	  
	  // Don't show rate app dialog
  	  if(status == DONT_SHOW) {
  		// Returns before an editor is opened, so the counter stays frozen at its last value.
  		return;
  	  }
	  
  	  Editor editor = prefs.edit();	  
	  // With no saved counter this starts from 0, so the first launch counts as 1.
	  int launch_count = prefs.getInt(PREFS_APP_RATER_LAUNCH_COUNT, 0) + 1;

	  if(launch_count >= LAUNCHES_UNTIL_PROMPT)  {
	  	// The reset is staged before the dialog opens, and the commit below saves it. The dialog's
	  	// buttons save their status through their own editor.
	  	editor.putInt(PREFS_APP_RATER_LAUNCH_COUNT, 0);
		showRateDialog(mContext, editor);
	  } else {// Increment launch counter
	    editor.putInt(PREFS_APP_RATER_LAUNCH_COUNT, launch_count);
	  }
			
	  // commit writes synchronously, so the new counter is on disk before this method returns.
	  editor.commit(); // Apply changes
	}

	/**
	 * Show the rate dialog.
	 */
	public static void showRateDialog(final Context mContext, Editor editor) {
		// Shown with the given context; with no title feature, the dialog_rate_app layout fills
		// the whole window.
		final Dialog dialog = new Dialog(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.dialog_rate_app, null);
	
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(view);
	    dialog.show();
	    
	    // The window's current attributes are copied after show, then widened to the full parent
	    // width with height wrapping the content.
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    Window mainWindow = dialog.getWindow();
	    lp.copyFrom(mainWindow.getAttributes());
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    mainWindow.setAttributes(lp);
	    
	    // Rate now
	    Button rateBtn = (Button) dialog.findViewById(R.id.rateNowButton); 
	    rateBtn.setOnClickListener( new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // Builds a market: URI for this app's own package name, so the store opens on its
		        // listing.
		        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
		        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		        mContext.startActivity(goToMarket);
		        // Rating counts as final: the status becomes DONT_SHOW, so later launches stop at
		        // the early return.
		        AppRater.disableRateAppDialog(mContext);
		        dialog.dismiss();
		    }
	    });
	    
	    // Rate later
	    Button later = (Button) dialog.findViewById(R.id.laterButton);
	    later.setOnClickListener( new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // Writes nothing. The counter was already reset to 0, so the dialog returns after
		        // three more launches.
		        dialog.dismiss();
		    }
	    });
	    
	    // Don't show rate dialog
		Button noThanks = (Button) dialog.findViewById(R.id.noThanksButton);
		noThanks.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same lasting opt-out as rating, just without opening the store.
				AppRater.disableRateAppDialog(mContext);
			    dialog.dismiss();
			} 
		});  
	}
	
	public static void disableRateAppDialog(Context mContext) {
		// Writes only the status. The counter keeps its value but is never read again, because
		// app_launched returns first.
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_APP_RATER, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(PREFS_APP_RATER_STATUS, DONT_SHOW);
        editor.commit();
	}
}
