/*
 * Runs a full-screen, landscape order display that talks to a server over a web socket and shows
 * its orders. onCreate reads the saved address, port and device id, checks the port, starts the
 * connector and pings the server; only when all of that works does continueStart load the literals
 * and build the root FrameLayout and splash, and a delayed MSG_SHOW_VIEWS then leads to showViews
 * and startProcesses, which build the order monitor view. Worker threads and the timer post codes
 * to messageHandler instead of touching views, so view work runs on the main thread. Station
 * settings live in an XML file on external storage, read by getConfig and written by saveConfig,
 * while connection values live in the activity's private SharedPreferences. A settings change is
 * saved first and then applied by restarting the process through an alarm.
 */
package mobile.accuposdisplay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import mobile.POSDataObjects.CompanySetupInfo;
import mobile.POSDataObjects.DisplayOrder;
import mobile.POSDataObjects.DisplayPrinter;
import mobile.POSDataObjects.Font;
import mobile.POSDataObjects.POSDataContainer;

/**
 * The views and screens built here receive this activity as their AccuPOSDisplayCore, so it serves
 * them screen sizes, fonts, colors, literals and order status calls as well as running its own
 * lifecycle.
 */
public class AccuPOSDisplay extends Activity implements AccuPOSDisplayCore
{
	// logger service
	public static AccuPOSDisplayLogger logger;

	// UI Elements
	GraphicsProviderWhite graphicsProvider= null;
	/**
	 * Replaced each time startProcesses runs and null before that, so showDisplayOrders and
	 * updateTimeDisplays do nothing until the views exist.
	 */
	OrderMonitorViewBase orderMonitorView= null;

	// connection services
	WebSocketHostConnector webSocketConnector= null;

	// connected dialog
	ServerConnectionScreen serverConnectionScreen= null;

	// progress dialog
	private ProgressDialog connectionStatusDialog;

	// message handle;
	Handler        messageHandler= null;
	/**
	 * Holds the single dialog opened by MSG_SHOW_PROGRESS; an open one is dismissed before the
	 * next is shown, so only one is on screen at a time.
	 */
	ProgressDialog progress= null;

	// server data
	String    serverAddress= "";
	/**
	 * Kept as the text that was saved and parsed again wherever it is used, so a bad value only
	 * fails at the point of parsing.
	 */
	String    serverPort= "";
	/**
	 * Display name; setDeviceConfiguration writes it into the DisplayName element of the station
	 * config.
	 */
	String    deviceId= "";
	// system configuration
	boolean   layoutIsRTL= false;

	/**
	 * Defaults that apply until getConfig finds NumberRows or NumberColumns; a value that fails to
	 * parse becomes 2 rows or 5 columns, not these defaults.
	 */
	public int numRows= 1;
	public int numColumns= 4;
	/**
	 * 0 means not configured: startProcesses only passes positive values on to the order view.
	 */
	public int preparedPanelLimit= 0;

	/**
	 * Font sizes and minute thresholds follow the same rule: 0 is unset and a value that fails to
	 * parse resets to 0.
	 */
	int headingFontSize= 0;
	int lineFontSize= 0;
	int newMinutes= 0;
	int lateMinutes= 0;
	int overDueMinutes= 0;

	/**
	 * Read from preferences and written back as it was with every save; nothing in this class
	 * changes it.
	 */
	boolean runAtBoot= false;

	/**
	 * Font name from the FontName element; an empty element leaves the last value in place.
	 */
	String configFontName= "";

	String versionName= "";
	String androidId= "";

	/**
	 * Raw XML of station.cfg; if the file is missing it keeps whatever was read before.
	 */
	String        config= "";
	/**
	 * Maps literal names to text sent by the server; it stays null until continueStart runs, so
	 * getLiteral returns its key until then.
	 */
	Hashtable     literals= null;

	/**
	 * Set when settings are opened from the menu so that showViews returns early and does not
	 * rebuild the views under the settings screen; the non-save path of setDeviceConfiguration
	 * clears it.
	 */
	boolean       changingSettings= false;

	public FrameLayout main= null;

	/**
	 * Created on the first orders load and reused by later loads, so only one refresh timer runs.
	 */
	Timer updateTimer = null;

	/**
	 * Text sent by sendSMSMessage; continueStart fills it from the company setup or from a
	 * literal.
	 */
	String orderReadySMSMessage= "";

	/**
	 * Saved before being replaced so ExceptionHandler can pass the failure on and let the platform
	 * end the process.
	 */
	Thread.UncaughtExceptionHandler defaultUEH;

	/**
	 * Start-up runs in this order: crash handler, window flags, permissions, layout, logger,
	 * message handler, saved values, port check, connection and ping. Only when every step
	 * succeeds does it go on to continueStart; otherwise it opens the connection screen with a
	 * reason.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// setting default exception handler
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		// setup handler for uncaught exception
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

		// allow network access on the main thread
		StrictMode.ThreadPolicy policy= new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// permitAll stops StrictMode from rejecting network calls made on the UI thread, such as
		// the connector start and the socket test in setDeviceConfiguration.
		StrictMode.setThreadPolicy(policy); 

		// create UI
		final Window window= getWindow();
		// requestWindowFeature has to run before setContentView, which is why the no-title request
		// comes this early.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// request required permissions
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 )
		{
			// Runtime permission requests only exist from API 23; earlier versions grant
			// permissions at install.
			if( !checkPermissions() ) requestRequiredPermissions();
		}

		// set orientation to landscape by default
		setDefaultOrientation();

		// Shown first; continueStart replaces it with the main FrameLayout, or it stays behind the
		// connection screen.
		setContentView(R.layout.main);

        final View decorView = getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Reapplied on every layout pass so the navigation bar hides again after the
                // system brings it back; with the sticky immersive flag a swipe only shows the
                // bars for a moment.
                decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        };

        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(listener);

		// get androidId
		androidId= Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		// get logger
		logger= AccuPOSDisplayLogger.getInstance(this);

		// setup message handler
		messageHandler= new Handler()
		{
			// Created on the main thread with no Looper argument, so every case runs on the UI
			// thread. Background threads post a code here instead of touching views. The orders
			// fetch runs on a thread of its own, since it waits for the reply.
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
					case MSG_GET_DISPLAY_ORDERS:
						new Thread() { public void run() { getDisplayOrders(); } }.start();
						break; 
					case MSG_SHOW_DISPLAY_ORDERS:
						POSDataContainer iPosDataContainer= (POSDataContainer) msg.obj;
						showDisplayOrders(iPosDataContainer);
						break; 
					case MSG_PERFORM_SERVER_SCAN:
						performServerScan();
						break; 
					case MSG_SHOW_TOAST:
						{
							String aMessage = (String)msg.obj;
							showToastMessage(aMessage);
						}
						break; 
					case MSG_SHOW_MESSAGE:
						{
							Vector<String> aVector= (Vector<String>)msg.obj;
							String aTitle = aVector.get(0);
							String aMessage = aVector.get(1);
						}
						break;
					case MSG_SHOW_PROGRESS:
						{
							Vector<String> iParams= (Vector<String>)msg.obj;
							String title = iParams.get(0);
							String message = iParams.get(1);
							if(progress!= null && progress.isShowing())
							{
								progress.dismiss();
							}
							progress = ProgressDialog.show(AccuPOSDisplay.this.getContext(), title, message, true, false);
						}
						break; 
					case MSG_DISMISS_PROGRESS:
						try
						{
							// dismiss progress
							if(progress!= null && progress.isShowing())
							{
								progress.dismiss();
							}
						}
						catch (Exception ee)
						{
						}
						break;
					case MSG_EXCEPTION:
						Exception iException= (Exception) msg.obj;
						raiseException(iException);
						break; 
					case MSG_SHOW_VIEWS:
						showViews();
						break; 
					case MSG_UPDATE_ORDER_TIMES:
						updateTimeDisplays();
						break; 
					case MSG_SHOW_CONNECTION_STATUS_DIALOG:
						showConnectionStatusDialog();
						break; 
					case MSG_DISMISS_CONNECTION_STATUS_DIALOG:
						dismissConnectionStatusDialog();
						break; 
					default:
						break;
				}
			}
		};

		// get the app version
		versionName= "";
		try
		{
			// The version feeds the window title and getVersion; if the package is not found it
			// stays empty.
			versionName = AccuPOSDisplay.this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			Logger.getLogger(AccuPOSDisplay.class.getName()).log(Level.SEVERE, null, ex);
		}
		setTitle("AccuPOS RemoteDisplayClient v "+ versionName+ " Copyright 2022 by AccuPOS Point of Sale, all rights reserved.");
        
		// get shared preferences
		SharedPreferences aSharedPref= getPreferences(Context.MODE_PRIVATE);

		// retrieve persisted values
		serverAddress= aSharedPref.getString("ServerAddress", "");
		serverPort= aSharedPref.getString("ServerPort", "");
		deviceId= aSharedPref.getString("DeviceId", "");
		// These keys have to match the ones written in setDeviceConfiguration.
		runAtBoot= aSharedPref.getBoolean("RunAtBoot", false);

		String aConnectionMessage= "";
		boolean hasError= false;
		// validate port
        if( serverPort.isEmpty() )
        {
			hasError= true;
			// Literals are still null at this point, so getLiteral returns the key text itself as
			// the message.
			aConnectionMessage= getLiteral("Please Enter Connection Information");
        }
		else
		{
			try
			{
		        int aPort= Integer.parseInt(serverPort);
				// For example "80" is out of range, "10000" passes, and "abc" makes parseInt
				// throw, which gives "Problem with port number".
				if( aPort< 1200 || aPort> 65535 )
				{
					hasError= true;
					aConnectionMessage= getLiteral("Port number out of range");
				}
	   		}
			catch (Exception ee)
			{
				hasError= true;
				aConnectionMessage= getLiteral("Problem with port number");
			}
		}
		boolean aServerLoaded= true;
		if( !hasError )
        {
			// verify address
			boolean aConnected;
			try
			{
				// Runs on the UI thread and can sleep for about 3 s while startWebSocketConnector
				// polls the connector.
				aConnected= startWebSocketConnector();
			}
			catch (Exception ee)
			{
				hasError= true;
				aConnectionMessage= getLiteral("Could not connect to AccuServer. Retrying connection ...");
				aConnected= false;
			}
			// verify connected
			if( aConnected )
			{
				// check if server is fully loaded
				aServerLoaded= pingServer();
				// if not
				if( !aServerLoaded )
				{
					// The server answered but reported that it is not fully loaded, or its ping
					// was not OK.
					hasError= true;
				}
			}
			else
			{
				// if not
				hasError= true;
			}
        }
		// if no error and an address is known
		if( !hasError && serverAddress.length()!= 0 )
		{
			// continueStart needs webSocketConnector, which is set here because the connection
			// succeeded.
			continueStart();
		}
		else
		{
			setContentView(R.layout.main);
			setDefaultOrientation();
			// aServerLoaded stays true after a bad port or a failed connection, so only the case
			// where the server was reached but not loaded gets the not-loaded message.
			if( aServerLoaded )
			{
				getServerAddress(aConnectionMessage,true, false);
			}
			else
			{
				aConnectionMessage= getLiteral("Could not connect to AccuServer - AccuServer is not fully Loaded. Retrying connection ...");
				getServerAddress( aConnectionMessage, true, false);
			}
		}
	}

	/**
	 * Second stage of start-up, called from onCreate after the connection and ping succeed.
	 * Literals are loaded first so every later getLiteral call returns server text, then the root
	 * view, config, graphics provider and splash are set up in order.
	 */
	public void continueStart()
	{
		// get the literals
		literals= getLiterals();

		// The company setup may be null or carry an empty message; in either case the ready text
		// comes from a literal.
		CompanySetupInfo aCompanySetup= webSocketConnector.getCompanySetup();
		// if ready message found
		if( aCompanySetup != null && !aCompanySetup.orderReadySMSMessage.isEmpty() )
		{
			// set ready message
			orderReadySMSMessage= aCompanySetup.orderReadySMSMessage;
		}
		else
		{
			// set ready message
			orderReadySMSMessage= getLiteral("Your order is ready for pickup");
		}
		// setup main window
		main= new FrameLayout(this);
		// The FrameLayout fills the window and is the parent that showViews clears and refills.
		main.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// set content view
		setContentView(main);
		
		// set background color
		main.setBackgroundColor(Color.rgb(43,43,43));
        
		// get the config first: the graphics provider copies its font name
		getConfig();

		// initialize graphics provider
		graphicsProvider= new GraphicsProviderWhite(this);
		graphicsProvider.initialize(null);
		
		LogoSplashView aSplash= new LogoSplashView(this);
		aSplash.initialize(null);
		// About 3500 ms after the splash starts, MSG_SHOW_VIEWS runs showViews on the UI thread.
		aSplash.show();

        // initialise after a delay for splash effect
	    messageHandler.sendEmptyMessageDelayed(MSG_SHOW_VIEWS, 3500);
	}

	/**
	 * Returns true only when both permission checks report PERMISSION_GRANTED, and in that case
	 * onCreate asks for nothing.
	 */
	private boolean checkPermissions()
	{
		int aReadResult= checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		int aWriteResult= checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		boolean aReadGranted= aReadResult == PackageManager.PERMISSION_GRANTED;
		boolean aWriteGranted= aWriteResult == PackageManager.PERMISSION_GRANTED;
		return (aReadGranted && aWriteGranted);
	}

	/**
	 * Request code 1 is the case that onRequestPermissionsResult handles.
	 */
	private void requestRequiredPermissions() 
	{
		// set permissions
		String[] aPermissionList = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// request permissions
		requestPermissions(aPermissionList, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		// get permission result
		switch (requestCode) 
		{
			case 1 :
			{
				// Only the first result is checked and the toast is its only effect: start-up goes
				// on whether or not the permission was granted.
				if( grantResults.length<= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED )
				{
					String aMessage= "Permission denied to read your External storage. AccuPOSDisplay requires this permission.";
					Toast.makeText(this, aMessage, Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}


	public int getNumRows()
	{
		return numRows;
	}

	public int getNumColumns()
	{
		return numColumns;
	}

	/**
	 * Restarts the app by setting an RTC alarm for its launch intent 500 ms ahead and then ending
	 * the process. If the package manager or the launch intent is null, nothing happens and the
	 * process keeps running.
	 */
	public void restartRemoteDisplay()
	{
		appendTrack("restartRemoteDisplay");
		PackageManager pm= getPackageManager();
		if( pm != null )
		{
			Intent i= pm.getLaunchIntentForPackage(getPackageName());
			if( i!= null )
			{
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The request code comes from the current time in milliseconds, and
				// FLAG_CANCEL_CURRENT cancels any matching pending intent before this one is made.
				int aRequestCode= (int) System.currentTimeMillis();
				PendingIntent pendingIntent= PendingIntent.getActivity(getContext(), aRequestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager= (AlarmManager) getSystemService(ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500L, pendingIntent);
				overridePendingTransition(0, 0);
				// The exit must come after alarm.set; the alarm is held by the system, so it still
				// fires once the process is gone.
				System.exit(0);
			}
		}
	}

	public void quit()
	{
		// Ends the process without finish; the Cancel button of the connection status dialog uses
		// it.
		System.exit(0);
	}


	/**
	 * On API 12 and later, each call lays Holo styles over the base theme, so anything that reads
	 * the theme from this activity gets Holo.
	 */
	public Resources.Theme getTheme()
	{
		Resources.Theme theme = super.getTheme();
		// set theme
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			theme.applyStyle(android.R.style.Theme_Holo, true);

		return theme;
	}

	/**
	 * Plays the default notification sound. Any exception, including one from a null ringtone, is
	 * swallowed so a missing sound cannot stop orders from being shown.
	 */
	public void soundNewOrderAlert()
	{
		try
		{
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
		}
		catch (Exception ex) {}
	}

	/**
	 * Returns the screen size in the orientation asked for. On API 23 and later it uses the real
	 * size, so a real size of 1080x1920 with iPortrait false comes back as 1920x1080. Earlier
	 * versions start from display metrics and swap the same way.
	 */
	public Point getDeviceScreenSize(boolean iPortrait, boolean iIncludeSystemBars)
	{
		int aRealScreenHeight;
		int aRealScreenWidth;

		aRealScreenWidth= getResources().getDisplayMetrics().widthPixels;
		aRealScreenHeight= getResources().getDisplayMetrics().heightPixels;

		// The Point from getRealScreenSize is reused as the returned object and overwritten below.
		Point ReturnDeviceSize= getRealScreenSize();

		// make sure we use the true screen resolution
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			aRealScreenWidth= ReturnDeviceSize.x;					
			aRealScreenHeight= ReturnDeviceSize.y;
			// check using true height vs width
			if (iPortrait && ReturnDeviceSize.x> ReturnDeviceSize.y)
			{
				aRealScreenWidth= ReturnDeviceSize.y;
				aRealScreenHeight= ReturnDeviceSize.x;
			}
			if (!iPortrait && ReturnDeviceSize.x < ReturnDeviceSize.y)
			{
				aRealScreenWidth= ReturnDeviceSize.y;
				aRealScreenHeight= ReturnDeviceSize.x;
			}
		}
		else // api < 23
		{
			// check using true height vs width
			if (iPortrait && aRealScreenWidth> aRealScreenHeight)
			{
				aRealScreenWidth= getResources().getDisplayMetrics().heightPixels;
				aRealScreenHeight= getResources().getDisplayMetrics().widthPixels;
			}
			if (!iPortrait && aRealScreenWidth < aRealScreenHeight)
			{
				aRealScreenWidth= getResources().getDisplayMetrics().heightPixels;
				aRealScreenHeight= getResources().getDisplayMetrics().widthPixels;
			}
		}

		// Only below API 23 does getSystemBarHeights return a non-zero amount to subtract; from
		// API 23 it returns 0, since the real size is already in use.
		if(!iIncludeSystemBars)
		{
			// subtract out system bar sizes
			int aSystemBarSize= getSystemBarHeights();
			aRealScreenHeight -= aSystemBarSize;
		}			
		ReturnDeviceSize.x= aRealScreenWidth;
		ReturnDeviceSize.y= aRealScreenHeight;
		return ReturnDeviceSize;	
	}

	/**
	 * Adds the navigation bar height only on API 21 and 22; every other API level returns 0.
	 */
	public int getSystemBarHeights()
	{
		int aNavBarHeight= getNavigationBarHeight();
		int aSystemBarSizes= 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			// check if has OS 4+
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				// check for >= andriod 5 sdk 21
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					// check if has system bars
					if (aNavBarHeight !=0)
					{
						// add in nav bar
						aSystemBarSizes += aNavBarHeight;
					}
				}
				else
				{
					// before lollipop the hardware keys do not change the size
					boolean hasHardwareKeys= hasHardwareKeys();
				}
			}
			else
			{
				// assume no system bars
			}
		}
		else
		{
			// M and greater already use the real size
			aSystemBarSizes= 0;
		}
		return aSystemBarSizes;
	}

	public boolean hasHardwareKeys()
	{
		// True only when the device has both a permanent menu key and a back key.
		boolean aHasHardwareDisplayKey= ViewConfiguration.get(getContext()).hasPermanentMenuKey();
		boolean aHasHardwareBackKey= KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		return aHasHardwareDisplayKey && aHasHardwareBackKey;
	}

	/**
	 * Takes the gap between the real size and the usable size, checking width before height. For
	 * example, usable 1794x1080 against real 1920x1080 gives 126; equal sizes give 0.
	 */
	public int getNavigationBarHeight()
	{
		Point aHardDisplaySize= getAppUsableScreenSize();
		Point aCompleteDisplaySize= getRealScreenSize();

		int aHeightDiff= 0;

		if (aHardDisplaySize.x < aCompleteDisplaySize.x)
		{
			aHeightDiff= aCompleteDisplaySize.x - aHardDisplaySize.x;
		}
		else if (aHardDisplaySize.y < aCompleteDisplaySize.y)
		{
			aHeightDiff= aCompleteDisplaySize.y - aHardDisplaySize.y;
		}
		return aHeightDiff;
	}


	@SuppressLint("Override")
	public Point getAppUsableScreenSize()
	{
		// The display's getWidth and getHeight report the size left to the app, which leaves out
		// an on-screen navigation bar.
		WindowManager windowManager= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display= windowManager.getDefaultDisplay();
		Point size= new Point();
		size.x= display.getWidth();
		size.y= display.getHeight();
		return size;
	}


	@SuppressLint("Override")
	public Point getRealScreenSize()
	{
		// API 17 and later use getRealSize, and API 14 to 16 call getRawWidth and getRawHeight by
		// reflection. If reflection fails, or on older versions, the Point stays 0x0, and
		// getNavigationBarHeight then works out 0.
		WindowManager windowManager= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display= windowManager.getDefaultDisplay();
		Point size= new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			display.getRealSize(size);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			try
			{
				Method mGetRawW= Display.class.getMethod("getRawWidth");
				size.x= (Integer) mGetRawW.invoke(display);
				Method mGetRawH= Display.class.getMethod("getRawHeight");
				size.y= (Integer) mGetRawH.invoke(display);
			} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e)
			{
			}
		}
		return size;
	}

	public void setDefaultOrientation()
	{
		// always enforce landscape orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public boolean isDefaultPortrait()
	{
		boolean aPortrait = false;
		int aWidthPixels = getResources().getDisplayMetrics().widthPixels;
		int aHeightPixels = getResources().getDisplayMetrics().heightPixels;
		// Decided from the current display metrics; a square screen counts as landscape.
		if (aHeightPixels > aWidthPixels)
			aPortrait = true;
		return aPortrait;
	}

	public String getAndroidId()
	{
		return androidId;
	}


	public void showViews()
	{
		// Reached through the delayed MSG_SHOW_VIEWS. It reads the config again so settings saved
		// after start-up take effect, and it clears the root FrameLayout before the order view is
		// built.
		appendTrack("showViews");

		// if changing settings exit
		if(changingSettings)
		{
        	return;
		}
		
		// get the config
		getConfig();

		// remove all the existing views
		main.removeAllViews();

		// start processes
		startProcesses();
		
		appendTrack("exit showViews");
	}
	
	
	public void startProcesses()
	{
		// package up the configuration
		Hashtable<String, String> aValues= new Hashtable<String, String>();
		// Rows and Columns are always passed as strings, for example numRows 2 becomes "2"; each
		// optional key below is only added when its value is positive, so a heading font size of 0
		// leaves HeadingFontSize out of the map.
		aValues.put("Rows", numRows+ "");
		aValues.put("Columns", numColumns+ "");

		// if heading font size configured
		if( headingFontSize> 0 )
		{
			// set heading font size
			aValues.put("HeadingFontSize", headingFontSize + "");
		}
		// if line font size configured
		if( lineFontSize> 0 )
		{
			// set line font size
			aValues.put("LineFontSize", lineFontSize + "");
		}
		// if newMinutes configured
		if( newMinutes> 0 )
		{
			// set newMinutes
			aValues.put("NewMinutes", newMinutes + "");
		}
		// if lateMinutes configured
		if( lateMinutes> 0 )
		{
			// set lateMinutes
			aValues.put("LateMinutes", lateMinutes + "");
		}
		// if overDueMinutes configured
		if( overDueMinutes> 0 )
		{
			// set overDueMinutes
			aValues.put("OverDueMinutes", overDueMinutes + "");
		}

		// if preparedPanelLimit configured
		if( preparedPanelLimit> 0 )
		{
			// set preparedPanelLimit
			aValues.put("PreparedPanelLimit", preparedPanelLimit + "");
		}
			
		// get the layout direction
		if (layoutIsRTL)
		{
			// get orderMonitorView RTL
			orderMonitorView= new OrderMonitorViewRTLGP(this);
		}
		else
		{
			// get orderMonitorView LTR
			orderMonitorView= new OrderMonitorViewGP(this);
		}
		
		// initialize orderMonitorView
		orderMonitorView.initialize(aValues);
	}

	/**
	 * Before continueStart creates graphicsProvider, this and the getters below fall back to a new
	 * Font, color 0, a null drawable or an empty string.
	 */
	public Font getFont(String iFontName, String iFontSize)
	{
		Font aFont= new Font();
		if(graphicsProvider!= null)
		{
			aFont= graphicsProvider.getFont(iFontName, iFontSize);
		}
		return aFont;
	}

	public int getTextColor(String iColorName)
	{
		// 0 as an ARGB color is fully transparent.
		int ReturnTextColor= 0;
		if(graphicsProvider != null)
			ReturnTextColor= graphicsProvider.getTextColor(iColorName);
		return ReturnTextColor;
	}

	public int getBackgroundColor(String iColorName)
	{
		int ReturnBackgroundColor= 0;
		if(graphicsProvider != null)
			ReturnBackgroundColor= graphicsProvider.getBackgroundColor(iColorName);
		return ReturnBackgroundColor;
	}

	public Drawable getGraphicImage(String iImageName, int iHeightDP, int iWidthDP, String iBackgroundColorName)
	{
		Drawable aDrawable= null;
		if(graphicsProvider != null)
		{
			aDrawable= graphicsProvider.getGraphicImage(iImageName, iHeightDP, iWidthDP, iBackgroundColorName, "");
		}
		return aDrawable;
	}

	public Drawable getPressedStateImage(String iImageName, Drawable iBackgroundImage, boolean iUseBorder)
	{
		Drawable aPressedStateDrawable= null;
		if(graphicsProvider != null)
		{
			aPressedStateDrawable= graphicsProvider.getPressedState(iImageName, iBackgroundImage, iUseBorder);
		}
		return aPressedStateDrawable;
	}

	public String getCopyright()
	{
		String aCopyright= "";
		if(graphicsProvider != null)
		{
			aCopyright= graphicsProvider.getCopyright();
		}
		return aCopyright;
	}

	public String getVersion()
	{
		return versionName;
	}

	public void showToastMessage(String iMessage)
	{
		appendTrack("showToastMessage");
		Toast.makeText(this, iMessage, Toast.LENGTH_LONG).show();
		
	}


	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// device settings
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	

	public void getServerAddress()
	{
		// Opened from the menu, so changingSettings is set first to keep a pending showViews from
		// rebuilding the views while the screen is up.
		changingSettings = true;
		getServerAddress("", false, true);
	}
	
	public void getServerAddress(String iMessage, boolean iAllowCancel, boolean iShowSettings)
	{
		// Any open connection screen is dismissed before a new one is made, so only one is shown
		// at a time; the current address, port and device id are passed in to fill it.
		if( serverConnectionScreen!= null && serverConnectionScreen.isShowing() )
		{
			serverConnectionScreen.dismiss();
		}
		serverConnectionScreen= new ServerConnectionScreen(this);
		serverConnectionScreen.initialize();
		serverConnectionScreen.showScreen(iMessage, iAllowCancel, iShowSettings, true, serverAddress, serverPort, deviceId);
	}

	// ping server
	public boolean pingServer()
	{
		// Returns true only when a connector exists, the reply's Status is OK (in any case), and
		// it holds a ServerLoaded element that reads true. An OK reply without that element gives
		// false.
		boolean aServerLoaded= false;
		if( webSocketConnector!= null )
		{
			// ping server
			String aPingMessage= webSocketConnector.pingServer();
        	// get status
			String aStatus= Utility.getElement("Status", aPingMessage);
			if( aStatus.equalsIgnoreCase("OK") )
			{
				if( aPingMessage.contains("ServerLoaded") )
				{
					aServerLoaded= Utility.getBooleanElement("ServerLoaded", aPingMessage);
				}
			}
		}
		return aServerLoaded;
	}

	/**
	 * Saves new connection settings. With iSaveOnly the values are stored and setServerAddress
	 * tries them right away. Otherwise unchanged values are stored and the app restarts; changed
	 * values are checked for a valid port and a reachable host before being stored and restarting.
	 */
	public void setDeviceConfiguration(String iServerAddress, String iPortNumber, String iDisplayName, boolean iResetOnError, boolean iSaveOnly)
	{
		// get the config
		getConfig();
		
		// getConfig ran first so the fields hold the file's current values; the config text built
		// below comes from those fields and would otherwise write back stale settings.
		SharedPreferences aSharedPref= getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= aSharedPref.edit();

		if( iSaveOnly )
		{
			editor.putString("ServerAddress", iServerAddress);
			editor.putString("ServerPort", iPortNumber);
			editor.putString("DeviceId", iDisplayName);
			editor.putBoolean("RunAtBoot", runAtBoot);
			// apply writes in the background, which is enough here because no restart follows.
			editor.apply();

			serverPort= iPortNumber;
			deviceId= iDisplayName;
			
			// Stores the address and tries to connect, which reopens the connection screen with
			// the result.
			setServerAddress(iServerAddress);
			
			String aConfig= "";
			aConfig= aConfig+ "<DisplayName>"+ iDisplayName+ "</DisplayName>"+ "\r\n";
			aConfig= aConfig+ "<LayoutRTL>"+ layoutIsRTL+ "</LayoutRTL>"+ "\n";
			aConfig= aConfig+ "<NumberRows>"+ numRows+ "</NumberRows>"+ "\n";
			aConfig= aConfig+ "<NumberColumns>"+ numColumns+ "</NumberColumns>"+ "\n";
			aConfig= aConfig+ "<HeadingFontSize>"+ headingFontSize+ "</HeadingFontSize>"+ "\n";
			aConfig= aConfig+ "<LineFontSize>"+ lineFontSize+ "</LineFontSize>"+ "\n";
			aConfig= aConfig+ "<NewMinutes>"+ newMinutes+ "</NewMinutes>"+ "\n";
			aConfig= aConfig+ "<LateMinutes>"+ lateMinutes+ "</LateMinutes>"+ "\n";
			aConfig= aConfig+ "<OverDueMinutes>"+ overDueMinutes+ "</OverDueMinutes>"+ "\n";
			aConfig= aConfig+ "<FontName>"+ configFontName+ "</FontName>"+ "\n";
			aConfig= aConfig+ "<PreparedPanelLimit>"+ preparedPanelLimit+ "</PreparedPanelLimit>"+ "\n";
			// save config
			saveConfig(aConfig);
		}
		else
		{
				
			// Cleared so that a later showViews may build the views again.
			changingSettings = false;
			
			boolean aProblem= true;
			// if current settings
			if( iServerAddress.equalsIgnoreCase(this.serverAddress) && iPortNumber.equalsIgnoreCase(this.serverPort)
				&& iDisplayName.equalsIgnoreCase(this.deviceId)
				)
			{
				// Address, port and name match what is stored, ignoring case, so "Host" and "host"
				// count as the same.
				aProblem= false;
			
				editor.putString("ServerAddress", iServerAddress);
				editor.putString("ServerPort", iPortNumber);
				editor.putString("DeviceId", iDisplayName);
				editor.putBoolean("RunAtBoot", runAtBoot);
				// commit writes at once, so the values are on disk before restartRemoteDisplay
				// ends the process.
				editor.commit();
	
				String aConfig= "";
				aConfig= aConfig+ "<DisplayName>"+ iDisplayName+ "</DisplayName>"+ "\r\n";
				aConfig= aConfig+ "<LayoutRTL>"+ layoutIsRTL+ "</LayoutRTL>"+ "\n";
				aConfig= aConfig+ "<NumberRows>"+ numRows+ "</NumberRows>"+ "\n";
				aConfig= aConfig+ "<NumberColumns>"+ numColumns+ "</NumberColumns>"+ "\n";
				aConfig= aConfig+ "<HeadingFontSize>"+ headingFontSize+ "</HeadingFontSize>"+ "\n";
				aConfig= aConfig+ "<LineFontSize>"+ lineFontSize+ "</LineFontSize>"+ "\n";
				aConfig= aConfig+ "<NewMinutes>"+ newMinutes+ "</NewMinutes>"+ "\n";
				aConfig= aConfig+ "<LateMinutes>"+ lateMinutes+ "</LateMinutes>"+ "\n";
				aConfig= aConfig+ "<OverDueMinutes>"+ overDueMinutes+ "</OverDueMinutes>"+ "\n";
				aConfig= aConfig+ "<FontName>"+ configFontName+ "</FontName>"+ "\n";
				aConfig= aConfig+ "<PreparedPanelLimit>"+ preparedPanelLimit+ "</PreparedPanelLimit>"+ "\n";

				// save config
				saveConfig(aConfig);

				// restart remote display after change
				restartRemoteDisplay();
			}
	        if( aProblem )
	        {
        		int aPort= 0;
        		boolean aBadPort= true;
        		try
        		{
        	        aPort= Integer.parseInt(iPortNumber);
        			// The same range that onCreate uses.
        			if( aPort< 1200 || aPort> 65535 )
        			{
        				Toast.makeText(this.getContext(), getLiteral("Port number out of range"), Toast.LENGTH_LONG).show();
        			}
        			else
        			{
        				aBadPort= false;
        			}
        		}
        		catch (Exception ee)
        		{
    				Toast.makeText(this.getContext(), getLiteral("Problem with port number"), Toast.LENGTH_LONG).show();
        		}
        		final boolean aBadPortNumber= aBadPort;
	        	
    			
        		boolean rv= true;
        		if( !aBadPortNumber )
        		{
					try
					{
						InetSocketAddress swSockaddr= new InetSocketAddress(iServerAddress, aPort);
						// The address is unresolved when its host lookup failed while the address
						// object was being built.
						if( swSockaddr.isUnresolved() )
						{
							rv= false;
							Toast.makeText(this.getContext(), getLiteral("Could not resolve address"), Toast.LENGTH_LONG).show();
						}
						else
						{
							// verify the server is reachable
							Socket sock = new Socket();
							// Waits up to 10 s on the calling thread; reaching the host is all
							// that counts, since the socket is closed straight away.
							sock.connect(swSockaddr, 10000);
							sock.close();
						}
			        }
					catch (IOException ee)
					{
						rv= false;
						getServerAddress(getLiteral("Could not resolve address"), false, false);
						// Returning here skips the iResetOnError handling, so the user sees the
						// connection screen again instead.
						return;
					}
        		}
				// With a bad port the socket test never ran and rv is still true, so
				// aBadPortNumber alone decides that case.
				if( !rv || aBadPortNumber || iServerAddress ==null )
				{
					// If no reset was asked for, the earlier toast is the only response and
					// nothing is stored.
					if( iResetOnError )
					{
						restartRemoteDisplay();
					}
				}
				else
				{
					editor.putString("ServerAddress", iServerAddress);
					editor.putString("ServerPort", iPortNumber);
					editor.putString("DeviceId", iDisplayName);
					editor.putBoolean("RunAtBoot", runAtBoot);
					editor.commit();
		
					String aConfig= "";
					aConfig= aConfig+ "<DisplayName>"+ iDisplayName+ "</DisplayName>"+ "\r\n";
					aConfig= aConfig+ "<LayoutRTL>"+ layoutIsRTL+ "</LayoutRTL>"+ "\n";
					aConfig= aConfig+ "<NumberRows>"+ numRows+ "</NumberRows>"+ "\n";
					aConfig= aConfig+ "<NumberColumns>"+ numColumns+ "</NumberColumns>"+ "\n";
					aConfig= aConfig+ "<HeadingFontSize>"+ headingFontSize+ "</HeadingFontSize>"+ "\n";
					aConfig= aConfig+ "<LineFontSize>"+ lineFontSize+ "</LineFontSize>"+ "\n";
					aConfig= aConfig+ "<NewMinutes>"+ newMinutes+ "</NewMinutes>"+ "\n";
					aConfig= aConfig+ "<LateMinutes>"+ lateMinutes+ "</LateMinutes>"+ "\n";
					aConfig= aConfig+ "<OverDueMinutes>"+ overDueMinutes+ "</OverDueMinutes>"+ "\n";
					aConfig= aConfig+ "<FontName>"+ configFontName+ "</FontName>"+ "\n";
					aConfig= aConfig+ "<PreparedPanelLimit>"+ preparedPanelLimit+ "</PreparedPanelLimit>"+ "\n";
					// save config
					saveConfig(aConfig);
		
					// acknowledge settings updated
					Toast.makeText(this.getContext(), getLiteral("Restarting with new values . . ."), Toast.LENGTH_LONG).show();
		
					// Reached only after the port, the lookup and the connection all succeeded and
					// the values were committed.
					restartRemoteDisplay();
				}
	        }
		}
	}
	

	private void performServerScan()
	{
    	// Sets serverPort to "10000" before the scan, so later saves and setServerAddress use that
    	// value.
    	serverPort = ""+ 10000;
	    new ServerScan(this, 10000, 500).execute();
	}

	/**
	 * A null argument keeps the current address. For example, an empty address shows "Unable to
	 * Locate Server"; an address that resolves starts the connector and reopens the screen with
	 * settings shown.
	 */
	public void setServerAddress(String iServerAddress)
	{		
		// if address present
        if( iServerAddress!= null )
        {
        	this.serverAddress= iServerAddress;
        }
		
		boolean aConnected= false;
        String aMessage="";
		// if we have an address
		if( !serverAddress.isEmpty() )
		{
			// if unknown host
			try
			{
				// get port
        		int aPort= Integer.parseInt(serverPort);
        		// if we can create a socket address for it
				InetSocketAddress swSockaddr= new InetSocketAddress(serverAddress, aPort);
				// Parsing the port and building the address come first, so a bad port goes to the
				// catch below.
				if( swSockaddr.isUnresolved() )
				{						
					aMessage = getLiteral("Could not resolve address");
				}
				else
				{
					// start web socket
					startWebSocketConnector();
					// mark as connected
					aConnected= true;
				}
			}
			catch (Exception ee)
			{							
				// The connector is dropped so later calls that check for null do not use a failed
				// one.
				this.webSocketConnector = null;
				aMessage = getLiteral("Could not connect to server");
			}
			// show screen
			getServerAddress(aMessage, false, aConnected);
		}
		else // not an address
		{
			// show screen
			aMessage = getLiteral("Unable to Locate Server");
			// With no address at all, no connection is tried.
			getServerAddress(aMessage, false, false);
		}

	}

	public void displaySettingsScreen()
	{
		SettingsScreen aSettingsScreen= new SettingsScreen(this);
		aSettingsScreen.initialize(null);
		aSettingsScreen.showScreen();
	}


	/**
	 * Replaces any earlier connector with a new one on the fixed port string "41000", then checks
	 * isStarted up to three times, sleeping 1 s after each miss. For example, if it starts by the
	 * second check this returns true after about 1 s; after three misses it returns false.
	 */
	public boolean startWebSocketConnector()
	{
		boolean aConnected= false;
		// start connector
		webSocketConnector= new WebSocketHostConnector();
		webSocketConnector.initialize(this, this.serverAddress, "41000");

		// attempt to connect to the server
		for (int aRepeatCount= 3; aRepeatCount> 0 && !aConnected; aRepeatCount--)
		{				
			aConnected= webSocketConnector.isStarted();
			if( !aConnected )
			{
				try
				{
					Thread.sleep(1000L);
				}
				catch (Exception ee)
				{ }
			}
			else
			{
				break;
			}
		}				
		
		return aConnected;
	}

	public void log(String iLogData)
	{
		// Each log entry starts with the current memory report.
		String aMemoryConfiguration= getMemoryConfiguration();
		logger.log(aMemoryConfiguration+ "\r\n"+ iLogData);
	}

	/**
	 * Loads station.cfg from the AccuPOSDisplay folder on external storage into the fields. An
	 * element that is missing or empty leaves its field as it was, and any exception goes to
	 * raiseException.
	 */
	public void getConfig()
	{
		try
		{
			String aLocalPath= Environment.getExternalStorageDirectory()+ "/AccuPOSDisplay";
		
			File dir= new File(aLocalPath);
			if(!dir.exists())
			{
				boolean aDirCreated= dir.mkdir();
				// On first run the folder is created and the method returns, so the defaults stay
				// in place until a config is saved.
				return;
			}
			File aConfig= new File(aLocalPath, "/station.cfg");
			if (aConfig.exists())
			{
				config= Utility.getXml(this, aLocalPath+ "/station.cfg");	
			}
			if (config != null && !config.isEmpty())
			{
				layoutIsRTL= Utility.getBooleanElement("LayoutRTL", config);

				String aNumberRows= Utility.getElement("NumberRows", config);
				if (aNumberRows!= null && !aNumberRows.isEmpty())
				{
					try
					{
						numRows= Integer.parseInt(aNumberRows);
					}
					catch (Exception ex)
					{							
						// A value that fails to parse becomes 2 rows; columns become 5 below.
						numRows= 2;
					}
				}

				String aNumberColumns= Utility.getElement("NumberColumns", config);
				if (aNumberColumns!= null && !aNumberColumns.isEmpty())
				{
					try
					{
						numColumns= Integer.parseInt(aNumberColumns);
					}
					catch (Exception ex)
					{							
						numColumns= 5;
					}
				}

				String aHeadingFontSize= Utility.getElement("HeadingFontSize", config);
				if (aHeadingFontSize!= null && !aHeadingFontSize.isEmpty())
				{
					try
					{
						headingFontSize= Integer.parseInt(aHeadingFontSize);
					}
					catch (Exception ex)
					{							
						headingFontSize= 0;
					}
				}

				String aLineFontSize= Utility.getElement("LineFontSize", config);
				if (aLineFontSize!= null && !aLineFontSize.isEmpty())
				{
					try
					{
						lineFontSize= Integer.parseInt(aLineFontSize);
					}
					catch (Exception ex)
					{							
						lineFontSize= 0;
					}
				}

				String aNewMinutes= Utility.getElement("NewMinutes", config);
				if (aNewMinutes!= null && !aNewMinutes.isEmpty())
				{
					try
					{
						newMinutes= Integer.parseInt(aNewMinutes);
					}
					catch (Exception ex)
					{							
						newMinutes= 0;
					}
				}

				String aLateMinutes= Utility.getElement("LateMinutes", config);
				if (aLateMinutes!= null && !aLateMinutes.isEmpty())
				{
					try
					{
						lateMinutes= Integer.parseInt(aLateMinutes);
					}
					catch (Exception ex)
					{							
						lateMinutes= 0;
					}
				}

				String aOverDueMinutes= Utility.getElement("OverDueMinutes", config);
				if (aOverDueMinutes!= null && !aOverDueMinutes.isEmpty())
				{
					try
					{
						overDueMinutes= Integer.parseInt(aOverDueMinutes);
					}
					catch (Exception ex)
					{							
						overDueMinutes= 0;
					}
				}

				String aConfigFontName= Utility.getElement("FontName", config);
				if (aConfigFontName!= null && !aConfigFontName.isEmpty())
				{
					try
					{
						configFontName= aConfigFontName;
					}
					catch (Exception ex)
					{							
						configFontName= "arial";
					}
				}
				
				String aPreparedPanelLimit= Utility.getElement("PreparedPanelLimit", config);
				if (aPreparedPanelLimit!= null && !aPreparedPanelLimit.isEmpty())
				{
					try
					{
						preparedPanelLimit= Integer.parseInt(aPreparedPanelLimit);
					}
					catch (Exception ex)
					{							
						preparedPanelLimit= 0;
					}
				}
			}
		}
		catch (Exception ex)
		{
			raiseException(ex);
		}
	}
	
	/**
	 * Deletes any existing station.cfg and writes the whole text again, using getBytes with the
	 * platform default charset. Failures while creating or writing go to raiseException.
	 */
	public void saveConfig(String iConfig)
	{
		try
		{
			String aLocalPath= Environment.getExternalStorageDirectory()+ "/AccuPOSDisplay";
		
			File dir= new File(aLocalPath);
			if(!dir.exists())
			{
				boolean aDirCreated= dir.mkdir();
				if(!aDirCreated)
				{
					Log.d("AccuPOSDisplay", "Cant create folder");
				}
			}	
			File aDirFile= new File(aLocalPath, "/station.cfg");
			if( aDirFile.exists() )
			{
				aDirFile.delete();
				aDirFile= new File(aLocalPath,"/station.cfg");
			}
			// try-with-resources closes the stream even when write throws.
			try (OutputStream output= new FileOutputStream(aDirFile))
			{
				output.write(iConfig.getBytes());
				output.flush();
				output.close();
			}
			catch(Exception eee)
			{
				String em= eee.getMessage();
				raiseException(eee);
			}
		}
		catch (Exception ex)
		{
			String em= ex.getMessage();
			raiseException(ex);
		}
	}

	/**
	 * Needs webSocketConnector to be set. Each Literal element gives a Name and Text pair, so a
	 * Name of "Yes" with Text "Sí" maps "Yes" to "Sí"; when a name repeats, the later entry wins.
	 */
	public Hashtable getLiterals()
	{
		Hashtable<String, String> aLiterals= new Hashtable<String, String>();
		String aMessages= webSocketConnector.getLiterals();
		Vector<String> aLiteralsElements= Utility.getElementList("Literal", aMessages);
		int aSize= aLiteralsElements.size();
		for( int i= 0; i< aSize; i++ )
		{
			String aLiteral= aLiteralsElements.get(i);
			String aName= Utility.getElement("Name", aLiteral);
			String aText= Utility.getElement("Text", aLiteral);
			aLiterals.put(aName, aText);
		}
		return aLiterals;
	}

	/**
	 * Each DisplayPrinter element is parsed, and only the ones whose isMonitor flag is set are
	 * kept.
	 */
	public POSDataContainer getRemoteDisplays()
	{
		POSDataContainer aDisplays= new POSDataContainer();
		DisplayPrinter aDisplayPrinter= null;
		String aMessages= webSocketConnector.getRemoteDisplays();
		Vector<String> aDisplayPrinterElements= Utility.getElementList("DisplayPrinter", aMessages);
		int aSize= aDisplayPrinterElements.size();
		for( int i= 0; i< aSize; i++ )
		{
			String aDisplayPrinterText= aDisplayPrinterElements.get(i);
			aDisplayPrinter= new DisplayPrinter(aDisplayPrinterText, true);
			if( aDisplayPrinter.isMonitor )
			{
				aDisplays.add(aDisplayPrinter);
			}
		}
		return aDisplays;
	}


	/**
	 * Returns the server text for the key, or the key itself when there are no literals, no entry,
	 * or only blank text. For example, getLiteral("Yes") gives "Yes" before continueStart runs.
	 */
	public String getLiteral(String iTextKey)
	{		
		String retval= null;
		if (literals != null)
		{
			retval = (String)literals.get(iTextKey);
		}
		if (retval == null || retval.trim().isEmpty())
		{
			retval = iTextKey;
		}
		return retval;
	}



	public void backAction()
	{
		// finish is followed by System.exit, so the process ends rather than only the activity.
		finish();
		System.exit(0);
	}

	public void confirmQuit()
	{
		Context aContext= getContext();

		AlertDialog.Builder aDialog= new AlertDialog.Builder(this);
		// Yes leads to backAction and ends the process; No only closes the dialog.
		aDialog.setTitle(getLiteral("Are you sure you want to close the AccuPOS Display System?"));

		aDialog.setPositiveButton(getLiteral("Yes"), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id)
			{
				backAction();
			}
		});

		aDialog.setNegativeButton(getLiteral("No"), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		aDialog.create().show();
		
	}

	public void showExceptionDialog(String iExceptionDetail)
	{
		appendTrack("showExceptionDialog");	
		// The handler reads index 0 as the title and index 1 as the detail, so the order of the
		// adds matters.
		Vector<String> aVector= new Vector<String>();
		String aExceptionTitle= getLiteral("AccuPOSDisplaySystem Exception");
		aVector.add(aExceptionTitle);
		aVector.add(iExceptionDetail);
		// post alert message
		Message msg= getMessageHandler().obtainMessage(MSG_SHOW_MESSAGE, aVector);
		getMessageHandler().sendMessage(msg);
	}


	/**
	 * Shows the connection-lost dialog. A non-null field means one is already showing, so repeated
	 * calls show only one.
	 */
	public void showConnectionStatusDialog()
	{
        // if has value
        if( connectionStatusDialog!= null )
        {
        	return;
        }
    	connectionStatusDialog= new ProgressDialog(getContext());

        connectionStatusDialog.setMessage(getLiteral("AccuServer Connection Lost .. Retrying ..."));
        connectionStatusDialog.setCancelable(true);
        connectionStatusDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        connectionStatusDialog.setProgress(0);
        // The spinner style shows no count, so the maximum of 15 and the null number format have
        // no visible effect.
        connectionStatusDialog.setMax(15);
        connectionStatusDialog.setProgressNumberFormat(null);
        connectionStatusDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getLiteral("Cancel"),
            new DialogInterface.OnClickListener()
            {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // dismiss the dialog
                connectionStatusDialog.dismiss();

                // Cancel ends the process instead of waiting for the connection to come back.
                quit();
                       
            }
            });
        
        connectionStatusDialog.show();
	}
	
	public void dismissConnectionStatusDialog()
	{
		if(connectionStatusDialog != null)
		{
			connectionStatusDialog.dismiss();
			// Set back to null so the next loss of connection can show the dialog again.
			connectionStatusDialog= null;
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// add system menu
		addSystemMenu(menu);
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}


	// add system menu
	public void addSystemMenu(Menu aMenu)
	{
		// These ids must match the constants in onOptionsItemSelected, which is how the items are
		// told apart.
		final int EXIT_SYSTEM = 1;
		final int ENTER_SERVER_ADDRESS = 2;

		// add menu to menu bar
		SubMenu aFileMenu= aMenu.addSubMenu("System");

		// add items to menu
		aFileMenu.add(Menu.NONE, EXIT_SYSTEM, Menu.NONE, getLiteral("Exit"));
		aFileMenu.add(Menu.NONE, ENTER_SERVER_ADDRESS, Menu.NONE, getLiteral("Server Address"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int EXIT_SYSTEM = 1;
		final int ENTER_SERVER_ADDRESS = 2;
		// Handle item selection
		switch (item.getItemId())
		{
			case EXIT_SYSTEM:
				confirmQuit();
				return true;
			case ENTER_SERVER_ADDRESS:
				// enter server address
				getServerAddress();
				return true;
			default:
				// Any other id falls through to the default handling.
				return super.onOptionsItemSelected(item);
		}
	}


	public Handler getMessageHandler()
	{
		return messageHandler;
	}

	public void addView(View iView, ViewGroup.LayoutParams iParams)
	{
		// addContentView adds the view on top of the current content instead of replacing it.
		addContentView(iView, iParams);
	}
	

	// get remote orders
	public void getDisplayOrders()
	{
		// get orders from webSocket
		POSDataContainer aDataContainer= new POSDataContainer();
		// forced tries
		int aRepeatCount= 100;
		// Polls up to 100 times with a 1 s sleep before each check. MSG_GET_DISPLAY_ORDERS runs it
		// on its own thread, so that wait does not hold the UI thread.
		boolean aConnected= false;
		// The sleep comes before each check, so even a connector that is already started waits 1
		// s. If the connector starts on the third check, about 3 s pass; after 100 misses a toast
		// is shown and nothing is loaded.
		while(!aConnected && aRepeatCount>0)
		{
			// sleep
			try
			{
				Thread.sleep(1000L);
			}
			catch (Exception ee)
			{
			}
			
			// check if connected
			if(webSocketConnector!= null)
			{
				aConnected= webSocketConnector.isStarted();
			}
			
			aRepeatCount--;
		}
		
		// When the loop ends unconnected the counter is always 0, so this branch covers every
		// failed wait.
		if(!aConnected && aRepeatCount== 0)
		{
			// show toast message
			messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SHOW_TOAST, getLiteral("Unable to Connect to AccuServer WebSocket")));
			return;
		}

		// get orders
		String aOrders= webSocketConnector.getRemoteOrders();
		
		// Each Order element becomes one DisplayOrder, in the order received.
		Vector<String> aOrderElements= Utility.getElementList("Order", aOrders);
		int aSize= aOrderElements.size();
		for( int i= 0; i< aSize; i++ )
		{
			String aOrderData= aOrderElements.get(i);
			DisplayOrder aOrder= new DisplayOrder(aOrderData);
			aDataContainer.add(aOrder);
		}
		
		// send message to dismiss connection status dialog
		Message aMsg= messageHandler.obtainMessage(MSG_DISMISS_CONNECTION_STATUS_DIALOG);
		// The status dialog is dismissed before the orders are shown; both messages run in that
		// order on the UI thread.
		messageHandler.sendMessage(aMsg);

		// get message handler
		Message msg= getMessageHandler().obtainMessage(MSG_SHOW_DISPLAY_ORDERS, aDataContainer);
		// post message
		getMessageHandler().sendMessage(msg);

		// The timer is created only once and reused by later calls. Its background thread only
		// posts MSG_UPDATE_ORDER_TIMES, so time displays are updated on the UI thread.
		if( updateTimer == null )
		{
			// setup to repeat every 15 seconds
			updateTimer = new Timer();
	        // The first tick comes 15 s after creation, and ticks repeat every 15 s after that.
	        updateTimer.schedule(new UpdatePanelTimer(), 15000, 15000);
		}
	}

	class UpdatePanelTimer extends TimerTask
	{
		/**
		 * Runs on the Timer's own thread and only posts MSG_UPDATE_ORDER_TIMES, so the time
		 * displays are changed on the UI thread.
		 */
		public void run()
		{
    		// update the panel
	        if( messageHandler!= null )
        	{
				messageHandler.sendEmptyMessage(MSG_UPDATE_ORDER_TIMES);
        	}
		}
	}

	// set display orders
	public void setDisplayOrders(String iMessage)
	{						
		// get orders
		String aOrders= Utility.getElement("Message", iMessage);
		// The orders sit inside the Message element. An empty or missing list still posts an empty
		// container, so the view gets an empty order list; the alert sound plays on every call.
		Vector<String> aOrderElements= Utility.getElementList("Order", aOrders);
		POSDataContainer aDataContainer= new POSDataContainer();
		if( aOrderElements!= null && aOrderElements.size()> 0 )
		{
			int aSize= aOrderElements.size();
			for( int i= 0; i< aSize; i++ )
			{
				String aOrderData= aOrderElements.get(i);
				DisplayOrder aOrder= new DisplayOrder(aOrderData);
				aDataContainer.add(aOrder);
			}

		}

		// get message handler
		Message msg= getMessageHandler().obtainMessage(MSG_SHOW_DISPLAY_ORDERS, aDataContainer);
		// post message
		getMessageHandler().sendMessage(msg);

		// Creates the same single refresh timer as getDisplayOrders if that has not already done
		// so.
		if( updateTimer == null )
		{
			// setup to repeat every 15 seconds
			updateTimer = new Timer();
	        updateTimer.schedule(new UpdatePanelTimer(), 15000, 15000);
		}

		soundNewOrderAlert();
		
	}


	public void showDisplayOrders(POSDataContainer iDataContainer)
	{
		if( orderMonitorView != null )
		{
			// Called from the handler, so the view is updated on the UI thread.
			orderMonitorView.showOrders(iDataContainer);
		}
	}

	public void updateTimeDisplays()
	{
		if( orderMonitorView != null )
		{
			orderMonitorView.updateTimeDisplays();
		}			
	}

	public void updateOrderProcessStatus(long iOrderId, int iProcessStatus, String iValue)
	{
		// Ids are cast to int for the connector; ids inside the int range pass through unchanged.
		webSocketConnector.updateOrderProcessStatus((int)iOrderId, iProcessStatus, iValue);
	}

	public void updateOrderProcessStatus(long iOrderId, String iValue)
	{
		// The same update with process status 0.
		webSocketConnector.updateOrderProcessStatus((int)iOrderId, 0, iValue);
	}

	public void updateLineItemProcessStatus(long iOrderId, long iLineItemId, String iValue)
	{
		webSocketConnector.updateLineItemProcessStatus((int)iOrderId, (int)iLineItemId, iValue);
	}

	public void sendSMSMessage(String iPhoneNumber)
	{
		if( webSocketConnector!= null )
		{
			// Uses the ready text chosen in continueStart; without a connector nothing is sent.
			webSocketConnector.sendSMSMessage(orderReadySMSMessage, iPhoneNumber);
		}
	}


	public void appendTrack(String iTrack)
	{
		// Only writes to the debug log under the AccuPOSDisplay tag.
		Log.d("AccuPOSDisplay", iTrack);
	}
	
	public String getMemoryConfiguration()
	{
		DecimalFormat aTwoDForm= new DecimalFormat("#.###");
		Runtime aRuntime= Runtime.getRuntime();
		double aMaxMemory= aRuntime.maxMemory();
		double aTotalMemory= aRuntime.totalMemory();
		double aFreeMemory= aRuntime.freeMemory();
		// Total minus free is the heap in use, labelled Current Memory: 64 MB total with 16 MB
		// free shows 48 Mb.
		double aCurrentFreeMemory= aTotalMemory- aFreeMemory;
		
		String aFMaxMemory= formatMemory(aMaxMemory);
		String aFTotalMemory= formatMemory(aTotalMemory);
		String aFFreeMemory= formatMemory(aFreeMemory);
		String aFCurrentFreeMemory= formatMemory(aCurrentFreeMemory);
		
		String aMaxMemoryText= "Max Memory : "+ aFMaxMemory+ "\r\n";
		String aTotalMemoryText= "Total Memory : "+ aFTotalMemory+ "\r\n";
		String aFreeMemoryText= "Free Memory : "+ aFFreeMemory+ "\r\n";
		String aCurrentFreeMemoryText= "Current Memory : "+ aFCurrentFreeMemory+ "\r\n";

		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		String aMemClassText= "Memory Class : "+ activityManager.getMemoryClass()+ "\r\n";
		String aLargeMemClassText= "Large Memory Class : "+ activityManager.getLargeMemoryClass();

		String ReturnMemoryConfig= aMaxMemoryText+ aTotalMemoryText+ aFreeMemoryText+ aCurrentFreeMemoryText+ aMemClassText+ aLargeMemClassText;
		return ReturnMemoryConfig;
	}
	
	public String formatMemory(double iMemory)
	{
		String sSize= "";
		DecimalFormat aTwoDForm= new DecimalFormat("#.###");
		java.lang.Double db= iMemory;

		// Divides by 1024 once, and again if the result is still above 1024, with up to three
		// decimals. For example, 5,242,880 gives "5 Mb" and 512,000 gives "500 Kb".
		if( db> 1024 ) 
		{
			db= db/ 1024;
		}
		// convert bytes to mbs
		if( db> 1024 ) 
		{
			db= db/ 1024;
			sSize= (aTwoDForm.format(db)).concat( " Mb");
		}
		else
		{
			sSize= (aTwoDForm.format(db)).concat( " Kb");
		}
		
		return sSize;
	}

	public void raiseException(Exception iException)
	{
		// Logs the title, memory report, message and exception text, then adds the stack frames.
		// Because the frames come after the log call, they appear only in the dialog detail posted
		// through showExceptionDialog.
		appendTrack("raiseException");
		StackTraceElement[] aELements= iException.getStackTrace();
		int aSize= aELements.length;
		String aData= getTitle()+ "\n";
		aData= aData+ getMemoryConfiguration()+ "\n";
		aData= aData+ iException.getLocalizedMessage()+ "\n";
		aData= aData+ Utility.getExceptionText(iException);
		if( logger!= null )
		{
			logger.log(aData);
		}
		else
		{
			Log.d("AccuPOSDisplay", aData);
		}
		for( int i= 0; i< aSize; i++ )
		{
			aData= aData+ aELements[i]+ "\n";
		}
		showExceptionDialog(aData);
	}


	//The handler for all uncaught exceptions
	class ExceptionHandler implements Thread.UncaughtExceptionHandler {
		/**
		 * Builds the message and stack frames into text, logs them, and then hands the failure to
		 * the saved default handler.
		 */
		public void uncaughtException(Thread t, Throwable e) {
			StackTraceElement[] aELements= e.getStackTrace();
			int aSize= aELements.length;
			String aData= e.getLocalizedMessage();
			for( int i= 0; i< aSize; i++ )
			{
				aData= aData+ aELements[i]+ "\n";
			}
			logger.log(aData);

			//Passing exception to default Android handler, which will close app
			defaultUEH.uncaughtException(t, e);
		}
	}

	// get Activity
	public Activity getActivity()
	{
		return this;
	}
	
	// get context
	public Context getContext()
	{
		// Callers that need a Context get this activity.
		return this;
	}
	
}
