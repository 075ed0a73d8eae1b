/*
 * Hosts the game's GL surface and connects the native game library to Android services, on-screen
 * widgets and SMS billing. onCreate builds the views, renderer, helper objects and purchase SDK,
 * then hands system managers to wrapperJinterface. The lifecycle callbacks pause and resume the
 * renderer, and use short delayed threads to swap the music volume and attach or detach the sensor
 * listener. Native code can also create, configure, query and destroy floating EditText fields
 * through integer handles; parallel g_ arrays hold each slot's state, and view changes are posted
 * to the UI thread. Dialog ids 16 to 22 chain together to guide the resource download, and static
 * helpers place SMS orders and report the bought item index back to native code.
 */
package com.daldavel.thirdblade.normal.freefull.mm.cn.android.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.downcheck.DownloadCheck;
import com.daldavel.hub.activity.HubConstant;
import com.daldavel.module.c2dm.C2DM;
import com.daldavel.sns.SnsManager;
import com.daldavel.weibo.WeiboEntry;
import com.daldavel.wrapper.GyroManager;
import com.daldavel.wrapper.WrapperActivity;
import com.daldavel.wrapper.WrapperData;
import com.daldavel.wrapper.WrapperDirtyRenderer;
import com.daldavel.wrapper.WrapperJinterface;
import com.daldavel.wrapper.WrapperUtility;
import com.daldavel.wrapper.module.Notice;

import java.io.File;
import java.io.InputStream;

import mm.sms.purchasesdk.SMSPurchase;

/**
 * Static helpers and background threads reach the running instance through the static mainactivity
 * field. That field is set in onCreate, so purchaseItems, showProgressDialog and the static
 * showDialog all assume onCreate has already run.
 */
public class MainActivity extends WrapperActivity
{	
	static {
		// Runs once when the class is initialized, before any onCreate, so native methods such as
		// MMBillingCallback can be linked when they are first called.
		System.loadLibrary("game");
	}
	
	/**
	 * Created in onCreate; WeiboEntry also receives the activity through its static setActivity,
	 * so the entry object itself carries no activity reference from this class.
	 */
	public static WeiboEntry weiboEntry = null;
	
	DownloadCheck wrapperDownloadCheck = null;
	SnsManager wrapperSNS = null;
	
	private ConnectivityManager connectivityManager = null;
	
	/**
	 * Assigned at the start of onCreate; dialog builders, system-service lookups and the static
	 * helpers all go through it, so it always refers to the most recently created instance.
	 */
	public static MainActivity mainactivity = null;
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
    	// Set before any helper is built, because the constructors below are given mainactivity
    	// rather than this.
    	mainactivity = this;
        
    	// Stored first because later steps read it back through getPackageName, both to find the
    	// APK path and to build the two cleanup paths.
    	wrapperData.setPackageName(getPackageName());
    	
        setContentView(R.layout.main);

        // setContentView must have run before this lookup; the renderer created next is attached
        // to this GLSurfaceView and is paused and resumed along with the activity.
        wrapperView = (GLSurfaceView)findViewById(R.id.glsurfaceview);
        wrapperRenderer = new WrapperDirtyRenderer(wrapperView, mainactivity);
        
        wrapperSNS = new SnsManager(mainactivity, wrapperView);

        wrapperNotice = new Notice(mainactivity, wrapperView);
        
        wrapperDownloadCheck = new DownloadCheck(mainactivity);
        
        // Billing setup. The listener receives a handler bound to this activity, and the static
        // purchase and listener fields set here are what purchaseItems later uses to place orders.
        IAPHandler iapHandler = new IAPHandler(this);
        listener = new IAPListener(this, iapHandler);
        purchase = SMSPurchase.getInstance();

	      	// setAppInfo and smsInit sit in separate try blocks, so a failure in the first still
	      	// lets the second run; either failure is only printed and startup continues.
	      	try {
	            purchase.setAppInfo(APPID, APPKEY);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	
	     try {
	            purchase.smsInit(this, listener);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        
        
        weiboEntry = new WeiboEntry();
        WeiboEntry.setActivity(mainactivity);
        
    	wrapperUserDefined.setActivity(mainactivity);
    	
        // Each helper receives the activity before wrapperJinterface is given the view and
        // renderer it drives, and before the system managers further down are passed in.
        wrapperJinterface.setActivity(mainactivity);
        
        wrapperStatistics.setActivity(mainactivity);
        
		wrapperJinterface.setGLSurfaceView(wrapperView, wrapperRenderer);
        
        Window wd = this.getWindow();
        // Keeps the display awake for as long as this window is showing.
        wd.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    
       	sensorManager = (SensorManager)mainactivity.getSystemService(SENSOR_SERVICE);
       	// accelerometer_sensor is registered to gyroManager in onResume and unregistered in
       	// onPause, so no sensor events arrive before the first resume.
       	accelerometer_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        // Display.getRotation exists only from FROYO (API 8), so older devices get the no-argument
        // GyroManager, which receives neither orientation nor rotation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
	   		Display display = windowManager.getDefaultDisplay();
    		gyroManager = new GyroManager(getResources().getConfiguration().orientation, display.getRotation());
    	} else {
    		gyroManager = new GyroManager();
    	}

       	TelephonyManager telephonyManager = (TelephonyManager)mainactivity.getSystemService(Context.TELEPHONY_SERVICE);
        wrapperJinterface.setTelephonyManager(telephonyManager);
    	
        soundManager.setActivity(mainactivity);

    	Vibrator vibrator = (Vibrator)mainactivity.getSystemService(Context.VIBRATOR_SERVICE);
    	wrapperJinterface.setVibrator(vibrator);
    	
    	WifiManager wifiManager = (WifiManager)mainactivity.getSystemService(Context.WIFI_SERVICE);
    	wrapperJinterface.setWifiManager(wifiManager);
    	
    	// Audio Manager initialize
        audioManager = (AudioManager)mainactivity.getSystemService(Context.AUDIO_SERVICE);
        // Records the current music volume as the in-game level. onPause and onResume swap this
        // value with previousMediaVolOutOfGame, so the game keeps its own volume apart from the
        // rest of the system.
        previousMediaVolInGame = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Hardware volume keys then change the music stream; onKeyDown and onKeyUp send those two
        // keys straight to the default handling so this keeps working.
        mainactivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        connectivityManager = (ConnectivityManager)mainactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        wrapperJinterface.setConnectivityManager(connectivityManager);
        
    	// UIC initialize

        FrameLayout view = (FrameLayout) findViewById(R.id.hideDefaultInputContainer);
        // The overlay input bar: a container, one text field and Enter and Cancel buttons. For
        // example, on a 480-pixel-wide display the field becomes 307 px (480 * 64 / 100 = 307.2,
        // plus 0.5, cast to 307) and each button 154 px (153.6 + 0.5 = 154.1, cast to 154).
        EditText editField = (EditText) findViewById(R.id.userinput);
        Button enterButton = (Button) findViewById(R.id.enter);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        
        // 0xbb000000 is black with alpha 0xbb (187 of 255), so the game stays faintly visible
        // behind the bar.
        view.setBackgroundColor(0xbb000000);
        editField.setText(null);
        
        setControlWidthbyPercent(editField, 64.0);
        setControlWidthbyPercent(enterButton, 32.0);
        setControlWidthbyPercent(cancelButton, 32.0);
        
        setEditTextOnKeyListener(editField);
        setDefaultEditTextTextChangedListener(editField);
        setButtonOnClickListener();
        
        // Cleared in onPause and set again in onResume.
        wrapperData.setAppRunning(true);
        
        PackageManager packManager = mainactivity.getPackageManager();
        
        try {
        	// The APK path comes from the package manager. If the lookup throws, the path is
        	// simply left unset and startup goes on.
        	ApplicationInfo appInfo = packManager.getApplicationInfo(wrapperData.getPackageName(), 0);
        	wrapperData.setApkFilePath(appInfo.sourceDir);
        }
        catch (Exception e) {
        	e.printStackTrace();
        }

        // Both resource folders are removed on every launch.
        removeFileRecursive("/data/data/" + wrapperData.getPackageName() + "/C2S_Res/");
        // Both paths are built from the stored package name; a folder that does not exist is
        // skipped quietly by removeFileRecursive.
        removeFileRecursive("/sdcard/Android/data/" + wrapperData.getPackageName() + "/files/SE/");
        
        // initializeBackgroundImage reads its bitmap through this asset manager, so it has to be
        // called after onCreate.
        wrapperData.setAssetManager(mainactivity.getAssets());

        InitializeSecurityModule();
        
        // Constructed for its side effects only; the instance is not kept in any field.
        new C2DM(mainactivity, false, false);
    }
    
	private void InitializeSecurityModule()
    {
	}    
    
    /**
     * Deletes depth-first: children are removed before their directory, because File.delete fails
     * on a directory that still has entries. It returns at once when the path does not exist. If
     * list returns null, no children are visited, and the result of the final delete is ignored,
     * so any failure goes unreported.
     */
    private void removeFileRecursive(String path)
    {
    	File thisfile = new File(path);
    	if(thisfile.exists() == false)
    		return;
    	if(thisfile.isDirectory())
    	{
    		String[] childfiles = thisfile.list();
    		if(childfiles != null)
    		{
    			for(int i=0; i<childfiles.length; i++)
    			{
    				removeFileRecursive(new File(thisfile, childfiles[i]).getPath());
    			}
    		}
    	}
    	thisfile.delete();
    }
    
    /**
     * Aligns the background image with the viewport placement flag: 1 to the start, 2 centered, 3
     * to the end. Any other flag leaves the scale type as it was. setSkinProperty uses the same
     * flag values for the letterbox bars.
     */
    public void setBackgroundImageProperty(final int ViewPortFlag){
    	ImageView imageView = (ImageView) findViewById(R.id.image_bg);
    	switch(ViewPortFlag){
    	case 1:
    		imageView.setScaleType(ImageView.ScaleType.FIT_START);
    		break;
    	case 2:
    		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		break;
    	case 3:
    		imageView.setScaleType(ImageView.ScaleType.FIT_END);
    		break;
    	}
    }
    
    /**
     * Loads the named image from the game asset folder, with WrapperData.RES_NAME_APPEND added to
     * the base name. Any failure is printed and the method returns, so the view keeps its previous
     * visibility. Only the visibility change is posted to the UI thread.
     */
    public void initializeBackgroundImage(){
    	String imagefilename = "MainBackgroundImage";
    	final ImageView imageView = (ImageView) findViewById(R.id.image_bg);
        
    	InputStream is;
		try {
			is = wrapperData.getAssetManager().open(WrapperData.GAME_ASSETS_PATH + "/" + imagefilename + WrapperData.RES_NAME_APPEND);
	        Bitmap bitmap = BitmapFactory.decodeStream(is);
	        is.close();
	        imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
        runOnUiThread(new Runnable() {
			public void run() {
	            imageView.setVisibility(View.VISIBLE);
			}
        });
    }
    
    public void dismissBackgroundImage(){
    	findViewById(R.id.image_bg).setVisibility(View.GONE);
    }
    
    public void ProgressBarStatus(int cur, int total){
    	ProgressBar progress = (ProgressBar) findViewById(R.id.progress_bar);
    	// Works in double so the ratio is not truncated by integer division. For example, cur 3
    	// and total 8 give 100.0 * 3 / 8 = 37.5, which is cast to 37.
    	progress.setProgress((int)(100.0 * cur / total));
    }
    
    /**
     * Sets the label, resets the bar to 0 and anchors the progress block. It aligns to the
     * parent's bottom when the bottom skin bar is hidden, or sits just above that bar otherwise.
     * Visibility is read at call time, so the anchor reflects whatever setSkinProperty has applied
     * by then.
     */
    public void InitializeProgressStatus(final String text)
    {    	
    	TextView progress_text = (TextView) findViewById(R.id.progress_text);
    	progress_text.setText(text);
    	
    	// With cur 0 and total 1 the bar is set to 0.
    	ProgressBarStatus(0, 1);

    	RelativeLayout progresslayout = (RelativeLayout)findViewById(R.id.ProgressStatus);
    	
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)progresslayout.getLayoutParams();

        View skin_bottom = mainactivity.findViewById(R.id.Skin_for_CENTER_BOTTOM);
        if(skin_bottom.getVisibility() == View.GONE)
        	{rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);}
        else
        	{rlp.addRule(RelativeLayout.ABOVE, skin_bottom.getId());}
        progresslayout.setLayoutParams(rlp);
    }
        
    /**
     * Stops events reaching native code and hides the keyboard. After 400 ms, a worker thread
     * saves the in-game music volume, restores the volume that was current before the last resume,
     * and detaches the sensor listener. The delay runs off the UI thread, so onPause itself
     * returns at once.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        wrapperData.setAppRunning(false);
        
    	// setHoldEvent(true) here and setHoldEvent(false) near the end of onResume bracket the
    	// time the activity is away; touch points are reset on both sides.
    	wrapperEventHandler.setHoldEvent(true);
    	isGoingtostartActivity = true;
    	
    	wrapperEventHandler.ResetPointCount();

    	// The keyboard is hidden if either the overlay bar or a native-created field was active;
    	// onResume reopens it under the same condition.
    	if(WrapperJinterface.IsShowInputControls == true || g_focusededitText!= null){
        	InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
   	        IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
    	}
    	
    	Thread delayedThread = new Thread(){
			public void run() {
				try { sleep(400); } catch (Exception e) { e.printStackTrace(); }

	        	previousMediaVolInGame = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousMediaVolOutOfGame, 0);

	            sensorManager.unregisterListener(gyroManager);
			}
	    };
	    
	    delayedThread.start();

        // The renderer is paused on the UI thread right away, while the volume and sensor work is
        // still waiting in the delayed thread.
        wrapperRenderer.onPause();
    }
    
    /**
     * Mirrors onPause. The renderer resumes and the hub JNI is initialized. After 450 ms, the
     * system music volume is saved as the out-of-game level, the in-game level is applied, and the
     * accelerometer is registered at SENSOR_DELAY_FASTEST.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        
        wrapperRenderer.onResume();
        wrapperData.setAppRunning(true);
        
        HubConstant.HubInitializeJNI(this);
    	// Assigned after HubInitializeJNI has run, so that call does not see this value during its
    	// first run.
    	HubConstant.APPID = "com.daldavel.thirdblade.normal.freefull.mm.cn.android.common";
    	

		Thread delayedThread = new Thread(){
			public void run() {
				try { sleep(450); } catch (Exception e) { e.printStackTrace(); }
				
	            previousMediaVolOutOfGame = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousMediaVolInGame, 0);
	            
	            sensorManager.registerListener(gyroManager, accelerometer_sensor, SensorManager.SENSOR_DELAY_FASTEST);
			}
	    };
	    
	    delayedThread.start();
        
    	wrapperEventHandler.ResetPointCount();
    	
    	if(WrapperJinterface.IsShowInputControls == true || g_focusededitText != null)
    	{
    		// Reopens the keyboard on the focused native field, or on the overlay field when no
    		// native field has focus. The 500 ms delay gives the window time to regain focus;
    		// showSoftInput is called from this worker thread.
    		final EditText text = g_focusededitText == null ? (EditText) findViewById(R.id.userinput) : g_focusededitText;
    		
	        Thread showSoftkeyboard = new Thread(){
	        	public void run() {
	        		try { sleep(500); } catch (Exception e) { e.printStackTrace(); }

	        		InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
	    	        IMM.showSoftInput(text, InputMethodManager.SHOW_FORCED);
	        		
	        	}
		    };
		    
		    showSoftkeyboard.start();
    	}
    	
    	// Events are released as soon as the keyboard thread has started, without waiting for it
    	// to finish.
    	isGoingtostartActivity = false;
    	wrapperEventHandler.setHoldEvent(false);

    	// The integrity check runs on every resume. When IsCracked is true, isExitAppIfCracked
    	// selects the rooted-device dialog; otherwise the memory-tool dialog appears only if
    	// isActivateHackApp also returns true.
    	if(WrapperUtility.IsCracked() == true)
    	{
    		
    		if(isExitAppIfCracked)
    			WrapperUtility.ShowDialogBeforeExit(mainactivity, "The device is rooted", getResources().getString(R.string.device_is_rooted_context));
    		else if(WrapperUtility.isActivateHackApp(mainactivity) == true)
    			WrapperUtility.ShowDialogBeforeExit(mainactivity, "Memory Hack Application Detected", getResources().getString(R.string.util_context));
    	}
    }
    
    /**
     * Stops every sound, then a background thread waits 450 ms and calls System.exit(0). This ends
     * the whole process, native library state included, instead of leaving it cached.
     */
    @Override
    public void onDestroy(){
		super.onDestroy();
    	soundManager.StopAll(true);
		Thread delayedThread = new Thread(){
			public void run() {
				try { sleep(450); } catch (Exception e) { e.printStackTrace(); }
				System.exit(0);
			}
		};
		delayedThread.start();
    }
    
    /**
     * Builds the download-flow dialogs by id: 16 license, 17 SD-card consent, 18 SD error, 19
     * Wi-Fi confirmation, 20 Wi-Fi missing, 21 Wi-Fi recheck, 22 download failed. Any other id
     * returns null. Activity.showDialog calls this only the first time an id is shown and then
     * reuses the dialog, so each message is fixed at first display.
     */
    protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		AlertDialog resDialog = null;
		if (id == 16) 
		{
			// The license message is put together in three blocks, in this order: install guide,
			// recommendations, then license terms.
			final String INSTALLGUIDE			= "Install Guide\n\n" +
																	  "Please make sure your SD-Card is inserted before installing this game. " +
																	  "More than 3.15 MB space is required to download the additional resources within your SD-Card.\n\n\n";
			
			String RECOMMENDATIONS			= "Recommendations\n\n";
			final String RECOMMENDATIONS_1 	= "* Installing additional resources will not affect any data loss to the players with previous versions.\n";
			RECOMMENDATIONS += RECOMMENDATIONS_1;
			final String RECOMMENDATIONS_2 	= "* If this screen appears, even if you have successfully loaded the game after downloading the additional resources, " +
																  "check the status of your SD-Card and restart your application.\n";
			RECOMMENDATIONS += RECOMMENDATIONS_2;
			final String RECOMMENDATIONS_3		= "* If your SD-Card does not hold any problem, this might have occurred " +
																  "due to the few possible malfunctions. Please re-install the additional resources.\n";
			RECOMMENDATIONS += RECOMMENDATIONS_3;
			
			String LICENSETERMS_LICENSE		= "\n\nLicense Terms\n\n" +
																  "Please read the below License Terms carefully and if you do not accept these terms, " +
																  "you shall not install and use this game software.\n\n";
			final String LICENSETERMS_1 		= "1. LICENSE\n\n" +
																  "Example Games grants you a non-exclusive, non-transferable, limited right and license to " +
																  "install and use the software.\n" +
																  "Any terms and the rights granted to you, the user, by Example Games do not give you any " +
																  "title to or ownership of this game software and should not be construed as a sale or " +
																  "transfer of any intellectual property rights in or to this game software.\n\n";
			LICENSETERMS_LICENSE					+= LICENSETERMS_1;
			final String LICENSETERMS_2 		= "2. RESTRICTIONS:\n\n" +
																  "You shall not,\n" +
																  "1) Use, copy, transfer or distribute this game software or part of it;\n" +
																  "2) Modify, merge, translate, decompile or reverse engineer or create derivative works out of this game software;\n" +
																  "3) Rent, loan, charge or otherwise deal in this game software or any part or interest therein or under this License Terms;\n" +
																  "4) Use the software for any illegal or immoral purposes;\n" +
																  "5) Sell, license, distribute or otherwise transfer this software or and copies without the express consent of us.\n\n";
			LICENSETERMS_LICENSE					+= LICENSETERMS_2;
			final String LICENSETERMS_3 		= "Installation will be proceeded if you accept these License Terms.";
			LICENSETERMS_LICENSE					+= LICENSETERMS_3;
			// Each branch overwrites the shared resMsg field. Dialogs built earlier keep the
			// string they were given, because Java strings are immutable.
			resMsg  = INSTALLGUIDE;
			resMsg += RECOMMENDATIONS;
			resMsg += LICENSETERMS_LICENSE;
			
			resDialog = new AlertDialog.Builder(mainactivity)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("License")
			.setMessage(resMsg)
			.setPositiveButton("ACCEPT",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Accepting the license moves on to the SD-card consent dialog (17).
							showDialog(17);
						}
					})
			.setNegativeButton("Decline", ClicktoFinish)
			.setOnKeyListener(DialogKeyListener)
			.create();
			
			dialog = resDialog;
		}
		else if (id == 17) 
		{
			resMsg = "Additional resources will be downloaded to your SD card.\n" +
					"Do you agree?";
			resDialog = new AlertDialog.Builder(mainactivity)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("SD-Card Notice")
			.setMessage(resMsg)
			.setPositiveButton("Agree",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// No mounted external storage leads to 18. With storage mounted,
							// GetActiveWifi() == 1 leads to 19 and any other value leads to 20.
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							{
								if (WrapperJinterface.GetActiveWifi() == 1)
									showDialog(19);
								else
									showDialog(20);
							}
							else
								showDialog(18);
						}
					}
					)
			.setNegativeButton("Disagree", ClicktoFinish)
			.setOnKeyListener(DialogKeyListener)
			.create();
			dialog = resDialog;
		}
		else if (id == 18) 
		{
			// message for SD-Card error
			resMsg = "Unwritable SD-card.\n" +
					"You need a writable SD-card.";
			resDialog = new AlertDialog.Builder(mainactivity)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("SD-Card Error")
			.setMessage(resMsg)
			.setPositiveButton("ACCEPT", ClicktoFinish)
			.setOnKeyListener(DialogKeyListener)
			.create();
			dialog = resDialog;
		}
		else if (id == 19)
		{
			resMsg = "Wi-fi connection is available, now.\n" +
					"Do you want to download the additional resources by using Wi-fi networks?";
			resDialog = new AlertDialog.Builder(mainactivity)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("Wi-fi Notice")
			.setMessage(resMsg)
			.setPositiveButton("Agree",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Use Wi-Fi Mode
							wrapperJinterface.callNativeDownloadProcess();
						}
					}
					)
			.setNegativeButton("Disagree", ClicktoFinish)
			.setOnKeyListener(DialogKeyListener)
			.create();
			dialog = resDialog;
		}
		else if (id == 20)
		{
			resMsg = "Currently, Wi-fi connection is not available. " +
					"Use 3g Networks or go to the 'Settings' to check your Wi-fi Networks.";
			resDialog = new AlertDialog.Builder(mainactivity)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("Wi-fi Error")
			.setMessage(resMsg)
			.setPositiveButton("Retry",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Retry checks again: if Wi-Fi is active now, go to 19; otherwise go
							// to the final 3G offer (21).
							if (WrapperJinterface.GetActiveWifi() == 1)
								showDialog(19);
							else
								showDialog(21);
						}
					}
					)
			.setNeutralButton("Use 3G Network",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Use 3G or ETC Mode
							wrapperJinterface.callNativeDownloadProcess();
						}
					}
					)
			.setNegativeButton("Exit", ClicktoFinish)
			.setOnKeyListener(DialogKeyListener)
			.create();
			dialog = resDialog;
		}
		else if (id == 21)
		{
			resMsg = "Still, unable to connect to Wi-fi networks. " +
					"Would you like to use 3g networks to download it?";
			resDialog = new AlertDialog.Builder(mainactivity)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("Wi-fi recheck error")
			.setMessage(resMsg)
			.setPositiveButton("Use 3G Network",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Use 3G or ETC Mode
							wrapperJinterface.callNativeDownloadProcess();
						}
					}
					)
			.setNegativeButton("Refuse", ClicktoFinish)
			.setOnKeyListener(DialogKeyListener)
			.create();
			dialog = resDialog;
		}
		else if (id == 22)
		{
			resMsg = "Download failed. Please restart application.";
			resDialog = new AlertDialog.Builder(mainactivity)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("Download error")
			.setMessage(resMsg)
			.setPositiveButton("ACCEPT", ClicktoFinish)
			.setOnKeyListener(DialogKeyListener)
			.create();
			dialog = resDialog;
		}		
		return dialog;
	}

	// Consumes every key so the dialogs cannot be dismissed
	private DialogInterface.OnKeyListener DialogKeyListener = new DialogInterface.OnKeyListener()
	{
		// Because BACK is swallowed as well, each dialog's buttons are its only way out.
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			return true;
		}
	};
	
	/**
	 * Shared by every Decline, Disagree, Exit and Refuse button and by the ACCEPT button of the
	 * error dialogs. finish leads to onDestroy, which ends the process after 450 ms.
	 */
	private DialogInterface.OnClickListener ClicktoFinish = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int whichButton)
		{
			finish();
		}
	};
	
	public void NetBillConnect(int platform)
    {
		switch(platform){
		}
    }	
	public void NetBillSocketConnect(String addr, int port, boolean _mode, int platform)
    {    
		switch(platform){
		}
    }	
	public void NetBillSocketWrite(byte[] buf, int len, int platform)
    {
		switch(platform){
		}
    	
    }

	public void NetBillSocketRead(byte[] buf, int len, int platform)
    {
		switch(platform){
		}
    	
    }
    
    public void NetBillSocketClose(int platform)
    {
		switch(platform){
		}
    }
    
    public void NetBillClose(int platform)
    {
		switch(platform)
		{
		}
    }	
    
    public void runInAppPurchase(final int itemNumber, final String itemID, final int byMarket)
    {
    	runOnUiThread(new Runnable(){
    		public void run(){
    			switch(byMarket){
    			}
    		}
    	});
    }
    
    /**
     * Toggles the overlay bar and informs the event handler. Hiding dismisses the keyboard and
     * gives focus back to the GL view. Showing preloads userInputStringOrigin, places the cursor
     * at its end (length 3 for "abc") and forces the keyboard. It changes views directly, so it
     * must run on the UI thread.
     */
    public void showInputControls(boolean show){
    	
    	FrameLayout	view = (FrameLayout) findViewById(R.id.hideDefaultInputContainer);
    	view.setVisibility(show ? View.VISIBLE : View.GONE);
    	
    	wrapperEventHandler.setShowInputControls(show);

      	InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
    	
    	if(show == false){
   	        IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
   	        wrapperView.requestFocus();
    	}else{
        	EditText editField = (EditText) findViewById(R.id.userinput);
            editField.setText(WrapperJinterface.userInputStringOrigin);
            editField.setSelection(WrapperJinterface.userInputStringOrigin.length());
            editField.requestFocus();

            IMM.showSoftInput(editField, InputMethodManager.SHOW_FORCED);
    	}
    }
    
    /**
     * Mirrors the progress-block anchoring at the top. The exit button aligns to the parent's top
     * when the top skin bar is hidden, or goes just below that bar otherwise.
     */
    public void InitializeExitButton(){
    	Button exit_btn = (Button)findViewById(R.id.DView_Exit_Btn);

    	RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)exit_btn.getLayoutParams();

    	View skin_top = mainactivity.findViewById(R.id.Skin_for_CENTER_TOP);
    	if(skin_top.getVisibility() == View.GONE)
    		{rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);}
    	else
    		{rlp.addRule(RelativeLayout.BELOW, skin_top.getId());}
    	exit_btn.setLayoutParams(rlp);
    }
    
    /**
     * The exit button and the progress block are always shown or hidden together.
     */
    public void showDownloadView(boolean show)
    {
    	Button exit_btn = (Button)findViewById(R.id.DView_Exit_Btn);
    	RelativeLayout progresslayout = (RelativeLayout)findViewById(R.id.ProgressStatus);

    	if(show == true)
    	{
        	exit_btn.setVisibility(View.VISIBLE);
        	progresslayout.setVisibility(View.VISIBLE);
    	}
    	else
    	{
        	exit_btn.setVisibility(View.GONE);
        	progresslayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * The download view's exit button asks native code to stop the download; it does not close the
     * activity.
     */
    public void initializeDownloadView()
    {
    	Button ExitButton = (Button)findViewById(R.id.DView_Exit_Btn);
    	ExitButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{
				wrapperJinterface.callNativeForceStopDownload();
			}
    	});
    }
    
    /**
     * Fills the letterbox around the game viewport. rate_height is the unused screen height as a
     * percentage: screen 800 and game 720 give (80 / 800) * 100 = 10. Flag 1 puts the whole 10%
     * below, flag 2 splits it 5% above and 5% below, and flag 3 puts it all above. Side bars
     * appear only with flag 2 and a width gap, each taking half of rate_width; otherwise both are
     * hidden.
     */
    public void setSkinProperty(final int ViewPortFlag)
    {
    	int screen_height 	= WrapperJinterface.GetRealScreenHeight();
    	int game_height	= WrapperJinterface.GetScreenHeight();
    	int screen_width = WrapperJinterface.GetRealScreenWidth();
    	int game_width = WrapperJinterface.GetScreenWidth();
    	
   		double rate_height= ((double)(screen_height - game_height) / screen_height) * 100;
   		double rate_width = ((double)(screen_width - game_width) / screen_width) * 100;
    	
    	View skin_top = findViewById(R.id.Skin_for_CENTER_TOP);
    	View skin_bottom = findViewById(R.id.Skin_for_CENTER_BOTTOM);
    	// When the heights match, the top and bottom bars are not touched, so they keep whatever
    	// visibility they had before.
    	if( screen_height != game_height ){
    		switch(ViewPortFlag) {
    		case 1:
    			skin_bottom.setVisibility(View.VISIBLE);
    			setControlHeightbyPercent(skin_bottom, rate_height);
    			break;
    		case 2:
    			skin_top.setVisibility(View.VISIBLE);
    			setControlHeightbyPercent(skin_top, rate_height/2);
    			skin_bottom.setVisibility(View.VISIBLE);
    			setControlHeightbyPercent(skin_bottom, rate_height/2);
    			break;
    		case 3:
    			skin_top.setVisibility(View.VISIBLE);
    			setControlHeightbyPercent(skin_top, rate_height);
    			break;
    		}
    	}
    	
    	View skin_center_left = findViewById(R.id.Skin_for_CENTER_LEFT);
    	View skin_center_right = findViewById(R.id.Skin_for_CENTER_RIGHT);
    	if( screen_width != game_width && ViewPortFlag == 2 ) {
    		skin_center_left.setVisibility(View.VISIBLE);
    		skin_center_right.setVisibility(View.VISIBLE);
    		setControlWidthbyPercent(skin_center_left, rate_width/2);
    		setControlWidthbyPercent(skin_center_right, rate_width/2);
    	}
    	else {
    		skin_center_left.setVisibility(View.GONE);
    		skin_center_right.setVisibility(View.GONE);
    	}
    }
    
    private void setControlWidthbyPercent(View view, double percent)
    {
		 Display disp = getWindowManager().getDefaultDisplay();
		 
		 ViewGroup.LayoutParams lp = view.getLayoutParams();
		 // Measured against the display's current width in pixels. For example, 32% of 720 is
		 // 230.4, plus 0.5 is 230.9, cast to 230; 64% of 720 is 460.8, which becomes 461.
		 lp.width = (int)(disp.getWidth() * percent / 100 + 0.5);// rounded to the nearest pixel
		 view.setLayoutParams(lp);
    }
    
    private void setControlHeightbyPercent(View view, double percent)
    {
    	 Display disp = getWindowManager().getDefaultDisplay();
    	 
    	 ViewGroup.LayoutParams lp = view.getLayoutParams();
    	 // For example, a 10% bar on an 800-pixel-high display is 80.0 + 0.5 = 80.5, cast to 80.
    	 lp.height = (int)(disp.getHeight() * percent / 100 + 0.5);// rounded to the nearest pixel
    	 view.setLayoutParams(lp);
    }
    
    /**
     * Used for native-created fields, whose frames arrive in pixels rather than percentages.
     */
    private void setControlWidthbyPixel(View view, int width)
    {
		 ViewGroup.LayoutParams lp = view.getLayoutParams();
		 lp.width = width;
		 view.setLayoutParams(lp);
    }
    
    private void setControlHeightbyPixel(View view, int height)
    {
    	 ViewGroup.LayoutParams lp = view.getLayoutParams();
    	 lp.height = height;
    	 view.setLayoutParams(lp);
    }
    
    /**
     * Ends an overlay edit by clearing the field and storing str in
     * WrapperJinterface.userInputString. The string is stored before the native callback, so it is
     * already in place when that call runs.
     */
    private void UserInputOver(EditText editField, String str){

    	editField.setText(null);
    	WrapperJinterface.userInputString = str;
    	wrapperJinterface.callNativeDefaultUserInput();
    	
    }
    private void setEditTextOnKeyListener(EditText edit){
      	edit.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is acted on, so each press submits once. Enter commits the
				// typed text and consumes the key. Back submits the original string, but returns
				// false so the press still reaches the default handling.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if (KeyEvent.KEYCODE_ENTER == keyCode) {
						EditText editField = (EditText) findViewById(R.id.userinput);
						UserInputOver(editField, editField.getText().toString());
						return true;
					}if (KeyEvent.KEYCODE_BACK == keyCode) {
						EditText editField = (EditText) findViewById(R.id.userinput);
						UserInputOver(editField, WrapperJinterface.userInputStringOrigin);
					}
				}
				return false;
			}
		});
    }
    
    private void setButtonOnClickListener(){
    	Button enterButton = (Button) findViewById(R.id.enter);
    	// The buttons mirror the keys: Enter submits the field's text, and Cancel submits the
    	// unchanged original string.
    	enterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
					EditText editField = (EditText) findViewById(R.id.userinput);
					UserInputOver(editField, editField.getText().toString());
			}
		});
    	Button cancelButton = (Button) findViewById(R.id.cancel);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
					EditText editField = (EditText) findViewById(R.id.userinput);
					UserInputOver(editField, WrapperJinterface.userInputStringOrigin);
			}
		});
    }
    
    private void setDefaultEditTextTextChangedListener(EditText edit){
    	edit.addTextChangedListener(new TextWatcher() {
    		
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			
    		}
    		public void beforeTextChanged(CharSequence s, int start, int count,
    				int after) {
    			
    		}
    		public void afterTextChanged(Editable s) {
    			
    		}
    	});
    }
    
    /**
     * Keeps g_focusededitText pointing at the focused native field, which onPause and onResume use
     * to decide about the keyboard. Each change is reported to native code with the callback id
     * stored for that slot.
     */
    private void setEditTextFocusChangedListener(EditText edit,final int index){
    	edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View view, boolean focused) {
				if(focused){
					g_focusededitText = (EditText)view;
				}else{
					g_focusededitText = null;
				}
				// callback type 0: focus gained, 1: focus lost
				wrapperJinterface.callNativeUserInput(g_userInputCB[index], index, focused ? 0 : 1);
			}
		});
    }
    
    /**
     * Copies the view's text into g_Text[index] and reports change type 2, except right after an
     * input-type switch. Each flag is cleared on the callback it suppresses, secure first, so each
     * raised flag swallows exactly one event. The watcher is kept in g_TextWatcher so
     * UicDestroyTextInput can remove this exact instance.
     */
    private void setEditTextTextChangedListener(EditText edit,final int index){
    	g_TextWatcher[index] = new TextWatcher() {
    		
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			
    			if(!g_justSecureChanged &&!g_justkeyboardChanged){
	    			g_Text[index] = g_editText[index].getText().toString();
	    			// callback type 2: text changed
	        		wrapperJinterface.callNativeUserInput(g_userInputCB[index], index, 2); 
        		} else {
    				if(g_justSecureChanged)
    					g_justSecureChanged = false;
    				else if(g_justkeyboardChanged)
    					g_justkeyboardChanged = false;
        		}
    		}
    		public void beforeTextChanged(CharSequence s, int start, int count,
    				int after) {
    			
    		}
    		public void afterTextChanged(Editable s) {
    			
    		}
    	};
    	edit.addTextChangedListener(g_TextWatcher[index]);
    }
    
	/**
	 * Pressing Done on the keyboard drops focus through UicSetTextInputProperty_FOCUS, which hides
	 * the keyboard and focuses the GL view. Returning false lets the default editor handling run
	 * as well.
	 */
	private void setEditTextEditorActionListener(EditText edit, final int index){
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					UicSetTextInputProperty_FOCUS(index, false);
				}
				return false;
			}
		});
	}
	
	/**
	 * Returns the lowest slot whose g_checkflag is false, or -1 when all MAX_TEXT_INPUT slots are
	 * in use. Slots freed by UicDestroyTextInput are reused lowest first.
	 */
	private int GetAvailableIndexOfEditText(){
		for(int i=0;i < MAX_TEXT_INPUT;i++){
			if(g_checkflag[i] == false){
				return i ;
			}
		}
		return -1;
	}
	
    /**
     * Claims a slot and, on the caller's thread, records the frame, the default colors (opaque
     * white background, opaque black text) and keyboard type 0. The views are built later on the
     * UI thread. Setters called afterwards from another thread also go through runOnUiThread, so
     * their work queues behind this creation.
     */
    public int UicCreateTextInput(final int x, final int y, final int w, final int h, final int type, final int cb)
    {
    
    	final int index = GetAvailableIndexOfEditText();
    	
    	g_checkflag[index] = true;
    	g_Text[index] = "";
		// A new four-element array per field, holding x, y, width and height in that order; the
		// FRAME getter and setter use the same layout.
		g_frameData[index] = new int[4];
		g_frameData[index][0] = x;
		g_frameData[index][1] = y;
		g_frameData[index][2] = w;
		g_frameData[index][3] = h;
		
		g_BackColor[index] = 0xffffffff;
		g_TextColor[index] = 0xff000000;
		g_keyboardType[index] = 0;
		
		runOnUiThread(new Runnable() {
			public synchronized void run() {
				
				// Each field sits in its own full-size FrameLayout, whose left and top padding of
				// x and y pixels places the field at that offset within InputContainer.
				g_frameLayout[index] = new FrameLayout(mainactivity);
				g_frameLayout[index].setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				g_editText[index] = new EditText(mainactivity);
				g_frameLayout[index].addView(g_editText[index]);
				
				g_frameLayout[index].setPadding(g_frameData[index][0], g_frameData[index][1], 0, 0);
				
				g_editText[index].setPadding(0, 0, 0, 0);
				
				setControlWidthbyPixel(g_editText[index], g_frameData[index][2]);
				setControlHeightbyPixel(g_editText[index], g_frameData[index][3]);
				
			    FrameLayout view = (FrameLayout) findViewById(R.id.InputContainer);
			    view.addView(g_frameLayout[index]);
		    	
		    	// Type 0 is a single-line text field and type 1 a multi-line one; any other value
		    	// keeps the EditText's default input type.
		    	if(type == 0)
		    		g_editText[index].setInputType(InputType.TYPE_CLASS_TEXT);
		    	
		    	else if(type == 1)
		    		g_editText[index].setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		    		
		    	// This callback id goes with every focus and text report for the slot until
		    	// destroy resets it to 0.
		    	g_userInputCB[index] = cb;
		    	
		    	setEditTextTextChangedListener(g_editText[index], index);
		    	setEditTextFocusChangedListener(g_editText[index], index);
		    	setEditTextEditorActionListener(g_editText[index], index);
		    	
			}
		});

		return index;
    }

    /**
     * Returns -1 for a slot that is not in use, and 0 otherwise. The listeners are detached and
     * the slot data cleared right away, so later calls with this handle fail at once. The views
     * are removed, the keyboard hidden and focus returned to the GL view later, on the UI thread.
     */
    public int UicDestroyTextInput(final int handle)
    {
    	if(g_checkflag[handle] == false)
			return -1;
		else{
			g_editText[handle].setOnFocusChangeListener(null);
			g_editText[handle].removeTextChangedListener(g_TextWatcher[handle]);
			g_editText[handle].setOnEditorActionListener(null);
			
			g_TextWatcher[handle] = null;
			g_checkflag[handle] = false;
			g_Text[handle] = null;
	    	g_frameData[handle] = null;
	    	
			runOnUiThread(new Runnable() {
				public synchronized void run() {
					
					g_frameLayout[handle].removeView(g_editText[handle]);
					FrameLayout view = (FrameLayout) findViewById(R.id.InputContainer);
				    view.removeView(g_frameLayout[handle]);
				    
					InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		   	        IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
					
					wrapperView.requestFocus();
					
					g_editText[handle] = null;
					g_frameLayout[handle] = null;
					g_userInputCB[handle] = 0;
					
				}
			});
			
			return 0;
		}
    }
    
    public int UicSetTextInputProperty_TEXT(final int handle, String str)
    {
    	if(!g_checkflag[handle])
    		return -1;
    	else{
    		// g_Text is updated right away, so getters see the new value before the view does. The
    		// setText that follows fires the watcher, which reports change type 2 to native code.
    		g_Text[handle] = str;
    		runOnUiThread(new Runnable() {
				public synchronized void run() {
					g_editText[handle].setText(g_Text[handle]);
				}
			});
    	}
    	return 0;
    }

    public int UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(final int handle, final int align)
    {
    	if(!g_checkflag[handle])
    		return -1;
    	
    	runOnUiThread(new Runnable() {
			public synchronized void run() {
				int beforeGravity = g_editText[handle].getGravity();
		    	
		    	// Only the horizontal gravity bits are replaced. For example, TOP|LEFT with align
		    	// 4 becomes TOP|RIGHT. An unknown code leaves the gravity as it was, yet the
		    	// method still returns 0.
		    	beforeGravity = beforeGravity & (~Gravity.HORIZONTAL_GRAVITY_MASK);
				switch(align){
				case 3: // left
					g_editText[handle].setGravity(beforeGravity | Gravity.LEFT);
					break;
				case 2: // center
					g_editText[handle].setGravity(beforeGravity | Gravity.CENTER_HORIZONTAL);
					break;
				case 4: // right
					g_editText[handle].setGravity(beforeGravity | Gravity.RIGHT);
					break;
				}
			}
    	  });
		return 0;
    }
    
    public int UicSetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(final int handle, final int align)
    {
    	if(!g_checkflag[handle])
    		return -1;

    	runOnUiThread(new Runnable() {
			public synchronized void run() {
				int beforeGravity = g_editText[handle].getGravity();
				
				// Only the vertical bits are replaced. For example, BOTTOM|CENTER_HORIZONTAL with
				// align 0 becomes TOP|CENTER_HORIZONTAL.
				beforeGravity = beforeGravity & (~Gravity.VERTICAL_GRAVITY_MASK);
				
				switch(align){
				case 0: // top
					g_editText[handle].setGravity(beforeGravity | Gravity.TOP);
					break;
				case 2: // center
					g_editText[handle].setGravity(beforeGravity | Gravity.CENTER_VERTICAL);
					break;
				case 1: // bottom
					g_editText[handle].setGravity(beforeGravity | Gravity.BOTTOM);
					break;
				}
			}
		});
		return 0;
    }

    public int UicSetTextInputProperty_FRAME(final int handle, final int[] frame)
    {
    	if(!g_checkflag[handle])
    		return -1;
    	else{
    		// The four values are copied into the slot's own array, so the caller's array is not
    		// kept; frame must hold at least four entries.
    		g_frameData[handle][0] = frame[0];
    		g_frameData[handle][1] = frame[1];
    		g_frameData[handle][2] = frame[2];
    		g_frameData[handle][3] = frame[3];
    		
    		runOnUiThread(new Runnable() {
				public synchronized void run() {
					
					g_frameLayout[handle].setPadding(g_frameData[handle][0], g_frameData[handle][1], 0, 0);
					
					setControlWidthbyPixel(g_editText[handle], g_frameData[handle][2]);
					setControlHeightbyPixel(g_editText[handle], g_frameData[handle][3]);
				}
			});
    	}
    	return 0;
     }

    
    public int UicSetTextInputProperty_TEXT_COLOR(final int handle, final int color)
    {
    	if(!g_checkflag[handle])
    		return -1;
    	else{
    		// Stored before the post, so UicGetTextInputProperty_TEXT_COLOR returns the new color
    		// even before the view shows it.
    		g_TextColor[handle] = color;
    		runOnUiThread(new Runnable() {
				public synchronized void run() {
					g_editText[handle].setTextColor(g_TextColor[handle]);
				}
			});
    	}
    	return 0;
    }
    
    public int UicSetTextInputProperty_BACK_COLOR(final int handle, final int color)
    {
    	if(!g_checkflag[handle])
    		return -1;
    	else{
    		// Stored before the post, for the same reason as the text color.
    		g_BackColor[handle] = color;
    		runOnUiThread(new Runnable() {
				public synchronized void run() {
					g_editText[handle].setBackgroundColor(g_BackColor[handle]);
				}
			});
    	}
    	return 0;
    }
    
    /**
     * Types outside 0 to 3 are rejected with -1. The input type is changed by editing bits: the
     * class and variation are replaced while flags such as multi-line are kept. setInputType is
     * skipped when the field already matches. g_justkeyboardChanged is raised only when the class
     * changes, so the watcher skips its next onTextChanged.
     */
    public int UicSetTextInputProperty_KEYBOARD_TYPE(final int handle, int type)
    {
    	if(!g_checkflag[handle] || type < 0 || type > 3)
    		return -1;
        else{
        	g_keyboardType[handle] = type;
        	
    		runOnUiThread(new Runnable() {
				public synchronized void run() {
					
					int beforeType = g_editText[handle].getInputType();
			        switch(g_keyboardType[handle]) {
			        case 0: // default text keyboard
			        	if( (beforeType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT
			        			|| (beforeType & InputType.TYPE_MASK_VARIATION) != 0 ) {
			            	
			        		if( (beforeType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
			        			g_justkeyboardChanged = true;
				        		beforeType = (beforeType & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_TEXT;
				        	}
			        		// Type 0 keeps password mode. The variation is cleared and then the
			        		// password variation is restored if the field was secure. So
			        		// TEXT|PASSWORD stays a password field, while TEXT|URI becomes plain
			        		// TEXT.
			        		boolean isPassword = UicGetTextInputProperty_SECURE(handle) == 1;
			        		beforeType = beforeType & ~InputType.TYPE_MASK_VARIATION;
			        		if(isPassword) beforeType = beforeType | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			        		g_editText[handle].setInputType(beforeType);
			            }
			        	break;
			        case 1: // URL keyboard
			        	if( (beforeType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT
			        		|| (beforeType & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_URI) {
			            	
			            	if( (beforeType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
			            		g_justkeyboardChanged = true;
				        		beforeType = (beforeType & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_TEXT;
				        	}
			        		// The URL and e-mail types replace the variation outright, so a secure
			        		// field switched to one of them loses its password variation.
			        		beforeType = (beforeType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_URI;
			        		g_editText[handle].setInputType(beforeType);
			            }
			        	break;
			        case 2: // e-mail keyboard
			        	if( (beforeType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT
			        			|| (beforeType & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ) {
			            	
			            	if( (beforeType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
			            		g_justkeyboardChanged = true;
			            		beforeType = (beforeType & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_TEXT;
			        		}
			        		beforeType = (beforeType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			        		g_editText[handle].setInputType(beforeType);
			            }
			        	break;
			        case 3: // number keyboard
			        	if( (beforeType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_NUMBER ) {
			            	
			        		g_justkeyboardChanged = true;
			        		// The number type clears the variation as well, so no text variation,
			        		// password included, carries over to the number class.
			        		beforeType = (beforeType & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_NUMBER;
			        		beforeType = (beforeType & ~InputType.TYPE_MASK_VARIATION);
			        		g_editText[handle].setInputType(beforeType);
			            }
						break;
			        }
				}
			});
        	
        }
    	return 0;
    }
    
    /**
     * Does nothing when the field is already in the requested state, as reported by
     * UicGetTextInputProperty_SECURE. The nested UicSetTextInputProperty_KEYBOARD_TYPE call runs
     * at once, because runOnUiThread runs immediately when called from the UI thread.
     */
    public int UicSetTextInputProperty_SECURE(final int handle, final boolean isPassword)
    {
    	if(!g_checkflag[handle])
    		return -1;
    	else{
    		
    		runOnUiThread(new Runnable() {
				public synchronized void run() {
					int beforeType = g_editText[handle].getInputType();
			    	if(isPassword){
			    		// Turning password mode on or off changes the input type, and that fires
			    		// onTextChanged once. When a text-class field moves into or out of the
			    		// password variation, g_justSecureChanged is raised so the watcher can skip
			    		// that one callback instead of reporting it as user typing.
			    		if(UicGetTextInputProperty_SECURE(handle) == 0){
			    			if( (beforeType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT )
			    				g_justSecureChanged = true;
							// The password variation takes the place of the current one (a URL or
							// e-mail variation ORed with it would show the text); the class and
							// flags stay as they are.
							g_editText[handle].setInputType((beforeType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			    		}
			    	}else{
			    		if(UicGetTextInputProperty_SECURE(handle) == 1){
			    			if( (beforeType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
					        		&& (beforeType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD )
			    				g_justSecureChanged = true;
							// Only the password bit is cleared; the class is kept and the keyboard
							// type's own variation is put back.
							g_editText[handle].setInputType(beforeType & ~InputType.TYPE_TEXT_VARIATION_PASSWORD);
							UicSetTextInputProperty_KEYBOARD_TYPE(handle, g_keyboardType[handle]);
			    		}
			    	}
				}
			});
    		
    	}
    	return 0;
    }
    
    /**
     * The keyboard is shown or hidden only when focus actually changes. Gaining or losing focus
     * fires the focus listener, which reports type 0 or 1 to native code.
     */
    public int UicSetTextInputProperty_FOCUS(final int handle, final boolean isFocused)
    {
    	if(!g_checkflag[handle])
    		return -1;
    	else{
    		runOnUiThread(new Runnable() {
				public synchronized void run() {
					if(isFocused){
						if (!g_editText[handle].hasFocus()) {
							g_editText[handle].requestFocus();
							
					    	InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
					        IMM.showSoftInput(g_editText[handle], InputMethodManager.SHOW_FORCED);
						}
					}else{
						if (g_editText[handle].hasFocus()) {
							InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
					        IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
							wrapperView.requestFocus();
						}
					}
				}
			});
    	}
    	return 0;
    }
    
    public int UicSetTextInputProperty_TEXT_SIZE(final int handle, final int size){
    	if(!g_checkflag[handle])
    		return -1;
    	else{
    		runOnUiThread(new Runnable() {
				public synchronized void run() {
					// The size is in raw pixels (COMPLEX_UNIT_PX), matching the getter, which
					// reads getTextSize in pixels; for example, setting 24 reads back as 24.
					g_editText[handle].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				}
			});
    		
    	}

    	return 0;
    }
    
    public Object UicGetTextInputProperty_TEXT(final int handle)
    {
    	// Reads the cached copy kept by the setter and the watcher, not the view itself.
    	return g_checkflag[handle] == false ? null : g_Text[handle];
    }
    
    public int UicGetTextInputProperty_TEXT_LENGTH(final int handle)
    {
    	// Length of the cached text; for example, "abc" gives 3.
    	return g_checkflag[handle] == false ? -1 : g_Text[handle].length();
    }
    
    public int UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(final int handle){
    	if(!g_checkflag[handle])
    		return -1;
     	else{
    		// Masks out the horizontal bits and maps them back to the setter's codes 3, 2 and 4.
    		// Any other horizontal gravity gives -1, the same value returned for a free slot.
    		int gravity = g_editText[handle].getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    		switch(gravity){
    		case Gravity.LEFT:
    			return 3;
    		case Gravity.CENTER_HORIZONTAL:
    			return 2;
    		case Gravity.RIGHT:
    			return 4;
    		}
    	}
    	return -1;
    }
    public int UicGetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(final int handle){
    	if(!g_checkflag[handle])
    		return -1;
     	else{
    		// Vertical counterpart: TOP, CENTER_VERTICAL and BOTTOM map back to 0, 2 and 1;
    		// anything else gives -1.
    		int gravity = g_editText[handle].getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    		switch(gravity){
    		case Gravity.TOP:
    			return 0;
    		case Gravity.CENTER_VERTICAL:
    			return 2;
    		case Gravity.BOTTOM:
    			return 1;
    		}
    	}
    	return -1;
    }
    
    public int[] UicGetTextInputProperty_FRAME(final int handle)
    {
    	// Returns the slot's live array, so a later FRAME setter call changes the values a caller
    	// already holds.
    	return g_checkflag[handle] == false ? null : g_frameData[handle];
    }
    
    public int UicGetTextInputProperty_TEXT_COLOR(final int handle)
    {
    	return g_checkflag[handle] == false ? -1 : g_TextColor[handle];
    }
    
    public int UicGetTextInputProperty_BACK_COLOR(final int handle)
    {
    	return g_checkflag[handle] == false ? -1 : g_BackColor[handle];
    }
    
    public int UicGetTextInputProperty_KEYBOARD_TYPE(final int handle)
    {
    	return g_checkflag[handle] == false ? -1 : g_keyboardType[handle];
    }
    
    public int UicGetTextInputProperty_SECURE(final int handle)
    {
    	if(!g_checkflag[handle])
    		return -1;
        else{
        	int type = g_editText[handle].getInputType();
        	// Tests whether every bit of TYPE_TEXT_VARIATION_PASSWORD (0x80) is set. For example,
        	// TEXT|PASSWORD is 0x81, and 0x81 & 0x80 = 0x80, giving 1; a plain text field, 0x01,
        	// gives 0.
        	return (type & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD ? 1 : 0;
        }
    }
    
    public int UicGetTextInputProperty_FOCUS(final int handle)
    {
    	return g_checkflag[handle] == false ? -1 : g_editText[handle].hasFocus() ? 1 : 0;
    }
    
    public int UicGetTextInputProperty_TEXT_SIZE(final int handle)
    {
    	// getTextSize returns pixels as a float; the cast drops any fraction, so 24.7 reads back
    	// as 24.
    	return g_checkflag[handle] == false ? -1 : (int) g_editText[handle].getTextSize();
    }
    
    /**
     * Sets the overlay field's input type and hint label: 0 gives short-message text with the
     * InfoElse label, 1 gives a number keypad with the InfoTel label. Other values leave both
     * unchanged.
     */
    public void setEditTextInputType(final int type){

		runOnUiThread(new Runnable() {
			public synchronized void run() {
		    	EditText edit = (EditText) findViewById(R.id.userinput);
		    	TextView infoText = (TextView) findViewById(R.id.InputInfoText);
				switch(type)
				{
				case 0: // common text
					edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
					infoText.setText(R.string.InfoElse);
					break;
				case 1: // telephone number
					edit.setInputType(InputType.TYPE_CLASS_NUMBER);
					infoText.setText(R.string.InfoTel);
					break;
				}
			}
		});

    }
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {	
    	// Volume keys go straight to the default handling, so they change the music stream chosen
    	// in onCreate. Every other key is forwarded to wrapperEventHandler first.
    	switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return super.onKeyDown(keyCode, event);
		default:
			wrapperEventHandler.getKeyDown(keyCode);
    	}
    	
		// BACK is always reported as handled, so the system never finishes the activity on BACK;
		// other keys still reach the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event); 
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	// Unlike onKeyDown, every key, BACK included, also reaches the default key-up handling
    	// after being forwarded.
    	switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return super.onKeyUp(keyCode, event);
		default:
			wrapperEventHandler.getKeyUp(keyCode);
    	}

        return super.onKeyUp(keyCode, event);
    }
    
    public void onWindowFocusChanged(boolean hasFocus){
    	super.onWindowFocusChanged(hasFocus);
    	// Repeats the integrity check from onResume, but only when the window gains focus.
    	if(hasFocus == true && WrapperUtility.IsCracked() == true)
    	{
    		if(isExitAppIfCracked)
    			WrapperUtility.ShowDialogBeforeExit(mainactivity, "The device is rooted", getResources().getString(R.string.device_is_rooted_context));
    		else if(WrapperUtility.isActivateHackApp(mainactivity) == true)
    			WrapperUtility.ShowDialogBeforeExit(mainactivity, "Memory Hack Application Detected", getResources().getString(R.string.util_context));
    	}
        // FOCUS_CHANGED only ever moves from false to true, marking that the window has changed
        // focus at least once.
        if(!FOCUS_CHANGED)
    		FOCUS_CHANGED = true;
    }
        
	private static final String TAG="MMBilling";
	
	/**
	 * Implemented in the native library loaded by the static block; mmcallback passes it the index
	 * recorded by the most recent purchaseItems call.
	 */
	static public native void MMBillingCallback(int itemID);
	
	/**
	 * The SDK instance obtained in onCreate; purchaseItems uses it from the UI thread.
	 */
	private static SMSPurchase purchase;

	private static IAPListener  listener;
	private static int itemIndex;

	/**
	 * Passed to purchase.setAppInfo in onCreate.
	 */
	private static final String APPID    = "YOUR_MM_APP_ID";
	private static final String APPKEY   = "YOUR_MM_APP_KEY";
	/**
	 * Indexed by the item index given to purchaseItems; the valid indexes are 0 to 2.
	 */
	private static final String[] items_paycode = new String[]{
		
																								"YOUR_PAYCODE_1",
																								"YOUR_PAYCODE_2",
																								"YOUR_PAYCODE_3"
																							  };
	private static final float __APP_PACKAGE_SIZE = 1.91f;
	private static final float __APP_SND_SIZE     = 1.24f;

	/**
	 * Created on first use and then reused, so at most one progress dialog exists.
	 */
	private static ProgressDialog mProgressDialog = null;

	/**
	 * Later calls only update the message, and show is skipped while the dialog is already
	 * visible, so repeated calls do not stack dialogs. The try block covers only the posting;
	 * exceptions inside run are not caught here.
	 */
	private static void showProgressDialog(final String message)
	{
	    try {
	        mainactivity.runOnUiThread(new Runnable() {
	            public void run() {
	                if (null == mProgressDialog) {
	                    mProgressDialog = new ProgressDialog(mainactivity);

	                    mProgressDialog.setIndeterminate(true);
	                    mProgressDialog.setMessage(message);
	                } else {
	                    mProgressDialog.setMessage(message);
	                }

	                if (!mProgressDialog.isShowing()) {
	                    mProgressDialog.show();
	                }
	            }
	        });
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	}

	public static void purchaseItems(final int idx)
	{
		// idx is recorded before the order is posted, so mmcallback reports this index when the
		// SDK answers later through listener. A second purchase made before that answer overwrites
		// it.
		itemIndex = idx;
		
		mainactivity.runOnUiThread(new Runnable(){
	          public void run(){
	        	purchase.smsOrder(mainactivity, items_paycode[idx], listener);
	          }
		  });
	}	

	public static void mmcallback()
	{	
		MMBillingCallback(itemIndex);
	}
	
	/**
	 * A static overload, separate from Activity.showDialog(int). It posts a one-button alert built
	 * on the given context, whose button just dismisses it. A null msg shows nothing.
	 */
	private static void showDialog(final Context context, final String msg) {
	    if (null != msg) {
	        try {
	        	mainactivity.runOnUiThread(new Runnable() {
	                public void run() {
	                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	                    builder.setMessage(null == msg ? "Undefined error" : msg);
	                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
	                    {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton){
                                dialog.dismiss();
                            }
	                    });
	                    builder.create().show();
	                }
	            });
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	    }
	}
		  
}
