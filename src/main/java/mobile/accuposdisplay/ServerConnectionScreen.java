/*
 * A dialog that collects the AccuServer address, port and display name, and then either hands them
 * to the owning program or retries the connection. initialize() builds the whole view tree and
 * must run before showScreen(), because showScreen() writes into those views. showScreen() fills
 * the fields, sets the button labels from the connection flags and shows the window. When the Save
 * button ends up labelled Retry, it starts an AutoRestartThread, which pings the server in the
 * background and calls program.continueStart() once the server answers. Each edit in the three
 * fields runs validateInputs(), which can relabel the scan button and clear hasServerConnection.
 */
package mobile.accuposdisplay;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

//****************************************************************************************************************
// ServerConnectionScreen - dialog for entering the AccuServer address, port and display name
//*****************************************************************************************************************

public class ServerConnectionScreen extends Dialog
{
	/**
	 * Owning display object. It supplies the context, activity, localized literals, configuration
	 * callbacks, server ping and message handler used throughout.
	 */
	AccuPOSDisplay            program = null;

	LinearLayout              main = null;
	LinearLayout              mainLayout = null;
	LinearLayout              headingView = null;
	LinearLayout              settingsView = null;
	LinearLayout              serverIPView = null;
	LinearLayout              serverPortView = null;
	LinearLayout              displayNameView = null;
	LinearLayout              buttonView = null;
	
	TextView                  serverAddressTextView = null;
	TextView                  serverPortTextView = null;
	TextView                  displayNameTextView = null;
	TextView		  messageTextView = null;
	EditText		  serverAddressEditText = null;
	EditText		  serverPortEditText = null;
	EditText		  displayNameEditText = null;
	Button			  scanSettingsButton = null;
	Button			  saveButton = null;
	Button 			  cancelButton = null;

	private ProgressDialog progressDialog;

	int                       top    = 5;      // top of the dialog in percent of the screen
	int                       left   = 5;      // left of the dialog in percent of the screen
	int                       width  = 90;     // width of the dialog in percent of the screen
	int                       height = 80;     // height of the dialog in percent of the screen
	int                       portraitTop    = 2;      // top of the dialog in portrait
	int                       portraitLeft   = 1;      // left of the dialog in portrait
	int                       portraitWidth  = 98;     // width of the dialog in portrait
	int                       portraitHeight = 98;     // height of the dialog in portrait
	int                       viewWide = 100;      // width of the dialog in pixels
	int                       viewHigh = 100;      // height of the dialog in pixels
	int                       viewTop = 0;      // top offset of the dialog in pixels
	int                       viewLeft = 0;     // left offset of the dialog in pixels
	int                       screenWidth = 0;  // physical width of the screen
	int                       screenHeight = 0; // physical height of the screen
	/**
	 * Set only by initialize(), and only when the screen is clearly portrait (taller, rotation 0)
	 * or clearly landscape (wider). In any other case it keeps its previous value, which starts as
	 * true.
	 */
	boolean                   portrait = true;               
	int		          textSize;
	int 			  textColor = Color.BLACK;
	int			  background = Color.LTGRAY;
	/**
	 * Pixel allowance taken off the usable height when sizing grid rows; chosen from screen
	 * density in onCreate() and initialize().
	 */
	int			  titleHeight = 0;
	/**
	 * Pixel margin used around the field groups, the message line and the buttons.
	 */
	int			  border = 20;
	int			  halfborder = border;
	/**
	 * Grid cell height in pixels, computed in initialize() from the dialog height; scales the
	 * scan, save and cancel button heights.
	 */
	int                       row = 0;
	/**
	 * Grid cell width in pixels, computed in initialize() from the dialog width; scales the edit
	 * field and button widths.
	 */
	int                       column = 0;
	/**
	 * Intrinsic height of the header drawable, used as the height of the heading strip.
	 */
	int                       headingHigh = 0;
	String 			  serverIP = "";
	String			  serverPort = "";
	String 			  displayName = "";
	String			  message = "";
	/**
	 * Passed unchanged to program.setDeviceConfiguration() by both the scan/settings and save
	 * actions.
	 */
	boolean			  mustWork = false;
	/**
	 * When false, Cancel and Back lead to program.confirmQuit(). validateInputs() also clears it
	 * when all three fields are emptied.
	 */
	boolean                   hasServerConnection = false;
	boolean                   disableCancel = false;
	/**
	 * True while showScreen() pushes values into the fields, so the text watchers return early
	 * instead of rewriting labels and the message.
	 */
	boolean			  bypassValidation = false;

	/**
	 * Kept in a field so the Cancel button of the retry progress dialog can cancel the running
	 * task.
	 */
	AutoRestartThread         autoRestartThread = null;
	
    Context context;
    /**
     * Ties the dialog to the parent's context only; no views exist until initialize() runs.
     */
    public ServerConnectionScreen(AccuPOSDisplay theParent)
    {
		super(theParent.getContext());
		this.context = theParent.getContext();
        program = theParent;
    }

   /**
    * Computes the same density-based titleHeight as initialize(), so the value is set however the
    * dialog is first brought up.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
        super.onCreate(savedInstanceState);		
		DisplayMetrics metrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		titleHeight = 0;
		// For example, a medium-density screen gives 64 pixels; any density other than high,
		// medium or low falls back to 96.
		switch(metrics.densityDpi)
		{
			case DisplayMetrics.DENSITY_HIGH: titleHeight = 96; break;
			case DisplayMetrics.DENSITY_MEDIUM: titleHeight = 64; break;
			case DisplayMetrics.DENSITY_LOW: titleHeight = 48; break;
			default: titleHeight = 96;
		}				
   }
   /**
    * Asks the program to confirm quitting when there is no connection or cancel is disabled; in
    * every case the dialog then closes. The Cancel button differs: it closes only when connected
    * and cancel is allowed.
    */
   public void onBackPressed()
   {
	if(!hasServerConnection||disableCancel)
		program.confirmQuit();
	closeDialog();
   }
   /**
    * Restores the activity's soft input mode to pan and always hidden before dismissing. This
    * undoes the always-visible mode that the address field's focus listener sets.
    */
   public void closeDialog()
   {
	program.getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |  
	    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
        dismiss();
   }
   
   /**
    * Requires initialize() to have run, since the edit fields, text views and buttons are used
    * directly. si and sp must be non-null, because isEmpty() is called on them.
    */
   public void showScreen(String msg,boolean mw,boolean hasSC,boolean dc,String si,String sp,String dn)
   {  
		program = program;
   		message = msg;
   		mustWork = mw;
   		hasServerConnection = hasSC;
   		disableCancel = dc;
   		serverIP = si;
   		serverPort = sp;
   		displayName = dn; 		
		// Set before the setText calls below, because each one fires a text watcher that would
		// otherwise run validateInputs() and overwrite the message and labels.
		bypassValidation = true;
		
		// Pins the window to the top centre, pushed down by viewTop pixels as computed in
		// initialize().
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.y = viewTop;
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.horizontalMargin = 0.0f; 
		params.verticalMargin = 0.0f; 
		params.horizontalWeight = 1.0f;
		params.verticalWeight = 1.0f;
		getWindow().setAttributes(params);
		params = getWindow().getAttributes();
      
		messageTextView.setText(msg);
		serverAddressEditText.setText(si);
		serverPortEditText.setText(sp);
		displayNameEditText.setText(displayName);

		// With a connection, the scan button opens Settings and Cancel reads Quit only when cancel
		// is disabled. Without one, Cancel always reads Quit and the scan button offers a server
		// scan.
		if(hasSC)
		{
			scanSettingsButton.setText(program.getLiteral("Settings"));
			if(disableCancel)
				cancelButton.setText(program.getLiteral("Quit"));
			else
				cancelButton.setText(program.getLiteral("Cancel"));
		}
		else
		{
			cancelButton.setText(program.getLiteral("Quit"));
			scanSettingsButton.setText(program.getLiteral("Scan for AccuServer"));
			if(!si.isEmpty()&&!sp.isEmpty())
				saveButton.setText(program.getLiteral("Retry"));
			else
				saveButton.setText(program.getLiteral("Save"));
		}
		
	
		mainLayout.requestLayout();
		
       show();  	   
	serverAddressEditText.requestFocus();
	// Cleared only after show(), so later typing by the user is validated again.
	bypassValidation = false;
	// The retry decision is read back from the button label, compared against the localized
	// literal, rather than from the connection flags.
	if(saveButton.getText().toString().contains(program.getLiteral("Retry")))
	{
		autoRestartThread = new AutoRestartThread(getContext());  //all the real work is done in here
		autoRestartThread.execute();
	}

   }
   

   /**
    * Works on trimmed field text. When all three fields are filled, the scan button switches to
    * Settings. When all three are empty, it prompts, switches back to Scan and marks the dialog as
    * unconnected. Any mix, such as an address and name without a port, leaves every label and flag
    * unchanged.
    */
   public void validateInputs()
   {   		
	if(bypassValidation)
		return;

   	String si = serverAddressEditText.getText().toString().trim();
   	String sp = serverPortEditText.getText().toString().trim();
   	String dn = displayNameEditText.getText().toString().trim();
   	
   	if(!si.isEmpty()&&!sp.isEmpty()&&!dn.isEmpty())
   			scanSettingsButton.setText(program.getLiteral("Settings"));
   	else if(si.isEmpty()&&sp.isEmpty()&&dn.isEmpty())
   	{
   			messageTextView.setText(program.getLiteral("Please Enter Connection Information"));
   			scanSettingsButton.setText(program.getLiteral("Scan for AccuServer"));
   			hasServerConnection = false;
   	}
   }
   
   /**
    * Builds the complete dialog content once, sized from the current screen.
    * requestWindowFeature() has to come before setContentView(), which is the last step here.
    * setCancelable(false) stops the platform from cancelling the dialog on its own; Back is
    * handled by onBackPressed().
    */
   public void initialize()
   { 
   	DisplayMetrics metrics = new DisplayMetrics();
   	program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
 
	titleHeight = 0;
	switch(metrics.densityDpi)
	{
		case DisplayMetrics.DENSITY_HIGH: titleHeight = 96; break;
		case DisplayMetrics.DENSITY_MEDIUM: titleHeight = 64; break;
		case DisplayMetrics.DENSITY_LOW: titleHeight = 48; break;
		default: titleHeight = 96;
	}
	
	
	mainLayout = new LinearLayout(program.getContext());
	mainLayout.setOrientation(LinearLayout.VERTICAL);

	buttonView = new LinearLayout(program.getContext());
	buttonView.setOrientation(LinearLayout.HORIZONTAL);

	main = new LinearLayout(program.getContext());
	main.setOrientation(LinearLayout.VERTICAL);
	
	headingView = new LinearLayout(program.getContext());

	settingsView = new LinearLayout(program.getContext());
	settingsView.setOrientation(LinearLayout.HORIZONTAL);

	serverIPView = new LinearLayout(program.getContext());
	serverPortView = new LinearLayout(program.getContext());
	displayNameView = new LinearLayout(program.getContext());
	buttonView = new LinearLayout(program.getContext());


	headingView.setFocusable(false);
	serverIPView.setFocusable(false);
	serverPortView.setFocusable(false);
	displayNameView.setFocusable(false);
	buttonView.setFocusable(false);

	mainLayout.setBackgroundColor(Color.LTGRAY);
	headingView.setBackgroundColor(Color.BLACK);
	settingsView.setBackgroundColor(Color.LTGRAY);
	serverIPView.setBackgroundColor(Color.LTGRAY);
	serverPortView.setBackgroundColor(Color.LTGRAY);
	displayNameView.setBackgroundColor(Color.LTGRAY);
	buttonView.setBackgroundColor(Color.LTGRAY);


	// Screen size in pixels; it may be swapped below before the dialog size is derived from it.
	int wide = program.getContext().getResources().getDisplayMetrics().widthPixels;
	int high = program.getContext().getResources().getDisplayMetrics().heightPixels;

	int orientation = program.getActivity().getWindowManager().getDefaultDisplay().getRotation();

    boolean widthHigh = false;

    // Portrait needs both a taller screen and rotation 0. A wider screen is landscape. Equal
    // sides, or a taller screen at another rotation, leave portrait as it was.
    if((high>wide)&&(orientation==Surface.ROTATION_0))
	{
		portrait = true;
		widthHigh = true;
	}
		else if(high<wide)
	{
		portrait = false;
	}


        // portrait kept from an earlier call while the metrics no longer report a portrait screen: swap the sides
        if (portrait && !widthHigh) {
            // Both SDK branches swap the two sides. Below KitKat, titleHeight is also moved from
            // the height to the width; for example, 1280x800 becomes wide 896 and high 1184 with a
            // 96-pixel title.
            int key = Build.VERSION.SDK_INT;
            if (key>=android.os.Build.VERSION_CODES.KITKAT)
            {
                wide = program.getContext().getResources().getDisplayMetrics().heightPixels;
                high = program.getContext().getResources().getDisplayMetrics().widthPixels;
            }
            else
            {
                wide = program.getContext().getResources().getDisplayMetrics().heightPixels;
                high = program.getContext().getResources().getDisplayMetrics().widthPixels;
                high = high - titleHeight;
                wide = wide + titleHeight;
            }
        }
	
	// Portrait replaces the landscape percentages (5,5,90,80) with (2,1,98,98), so the dialog
	// nearly fills a tall screen.
	if(portrait)
	{
		top = portraitTop;
		left = portraitLeft;
		width = portraitWidth;
		height = portraitHeight;
	}
	
	// Percent of screen, with integer arithmetic. For example, a 1280x800 landscape screen gives
	// viewWide 1152, viewHigh 640, viewLeft 64 and viewTop 40.
	viewWide = Math.round((width*wide)/100);
	viewHigh = Math.round(height*high)/100;

	viewLeft = Math.round((left*wide)/100);
	viewTop = Math.round((top*high)/100);
	
	Typeface font = null;
	// The tested string is a constant that contains the prefix, so font is the system typeface
	// looked up by the family name arial. It is shared by all three buttons.
	if("android:arial".toLowerCase().contains("android:"))
			font = font.create("arial", Typeface.NORMAL);
	else
	{
   		String fontName = "android:arial"+".ttf";
        	try 
		{
           		font = Typeface.createFromAsset(program.getAssets(),fontName.toLowerCase());
        	} 
		catch (Exception e) 
		{
			Toast.makeText(program.getContext(), program.getLiteral("Font")+" "+fontName+" "+program.getLiteral("doesn't exist for this app"),
                            Toast.LENGTH_LONG).show();
		}
	}

	textSize = 24;
	
	// Landscape uses an 8x8 grid and portrait uses 4 columns by 16 rows. For example, 1152x640
	// with border 20 and titleHeight 96 gives column 141 and row 65. A 784x1254 portrait dialog
	// gives column 191 and row 71.
	if(portrait)
	{
    		column = (viewWide-border)/4;
    		row = (viewHigh-border-titleHeight)/16;
    	}		
	else
	{
    		column = (viewWide-border)/8;
    		row = (viewHigh-border-titleHeight)/8;
    	}
    	
    	// The header drawable sets both the heading background and, through its intrinsic height,
    	// the height of the heading strip.
    	Drawable header = program.getActivity().getResources().getDrawable(R.drawable.configheader);
    	headingHigh = header.getIntrinsicHeight();
    	headingView.setOrientation(LinearLayout.HORIZONTAL);
	headingView.setId(101);

    	serverIPView.setOrientation(LinearLayout.VERTICAL);
	serverIPView.setId(102);

    	serverPortView.setOrientation(LinearLayout.VERTICAL);
	serverPortView.setId(103);

    	displayNameView.setOrientation(LinearLayout.VERTICAL);
	displayNameView.setId(104);
    	
	buttonView.setId(107);

    	headingView.setGravity(Gravity.CENTER);
    	headingView.setBackgroundDrawable(header);
	
	// Red status line. It shows the message passed to showScreen() and the prompts and errors set
	// by validation, save and retry.
	messageTextView = new TextView(program.getContext());
	messageTextView.setBackgroundColor(background);
	messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
	messageTextView.setTextColor(Color.RED);
	messageTextView.setTextSize(18);
	messageTextView.setText(message);
	messageTextView.setFocusable(false);

	serverAddressTextView = new TextView(program.getContext());
	serverAddressTextView.setBackgroundColor(background);
	serverAddressTextView.setGravity(Gravity.CENTER_HORIZONTAL);
	serverAddressTextView.setText(program.getLiteral("Server IP Address"));
	serverAddressTextView.setTextColor(textColor);
	serverAddressTextView.setTextSize(18);
	serverAddressTextView.setFocusable(false);

	serverAddressEditText = new EditText(program.getContext());
	serverAddressEditText.setBackgroundColor(Color.WHITE);
	serverAddressEditText.setGravity(Gravity.LEFT);
	serverAddressEditText.setTextColor(Color.BLACK);
	serverAddressEditText.setTextSize(18);
	serverAddressEditText.setFocusable(true);
	serverAddressEditText.setSingleLine();
	serverAddressEditText.setPadding(10, 0, 0, 2);

	// The address is prefilled only when one is already known; setSelection(0) puts the cursor at
	// the start of the text.
	if(!serverIP.isEmpty())
	{
		serverAddressEditText.setText(serverIP);
		serverAddressEditText.setSelection(0);
	}
	
	serverAddressEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

	//now for the cursor color
	try 
	{
		java.lang.reflect.Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
		mCursorDrawableRes.setAccessible(true);
		mCursorDrawableRes.set(serverAddressEditText, R.drawable.blackcursor);
	} catch (Exception ignore) {}
	
	// On finger up, it takes focus from the touch and opens the keyboard, then returns true so
	// that up event is consumed. Down and move events still go to the EditText.
	serverAddressEditText.setOnTouchListener(new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				InputMethodManager imm = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				serverAddressEditText.requestFocusFromTouch();
				imm.showSoftInput(serverAddressEditText, 0);
				return true;
			}
			return false;
		}
	});
	// Gaining focus switches the activity window's soft input to always visible; closeDialog()
	// restores the hidden mode.
	serverAddressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus)
			{
			InputMethodManager imm = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			serverAddressEditText.requestFocus();

			program.getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}
	});


	// Revalidates after every change, including the programmatic setText calls, which is why
	// showScreen() sets bypassValidation.
	serverAddressEditText.addTextChangedListener(new TextWatcher()
	{
		public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before,
			int count) {}
		public void afterTextChanged(Editable s)
		{
			validateInputs();
		}

	});


	serverPortTextView = new TextView(program.getContext());
	serverPortTextView.setBackgroundColor(background);
	serverPortTextView.setGravity(Gravity.CENTER_HORIZONTAL);
	serverPortTextView.setText(program.getLiteral("Server Port"));
	serverPortTextView.setTextColor(textColor);
	serverPortTextView.setTextSize(18);
	serverPortTextView.setFocusable(false);

	// Numeric input type, so the port field accepts digits only.
	serverPortEditText = new EditText(program.getContext());
	serverPortEditText.setBackgroundColor(Color.WHITE);
	serverPortEditText.setGravity(Gravity.LEFT|Gravity.BOTTOM);
	serverPortEditText.setTextColor(Color.BLACK);
	serverPortEditText.setTextSize(18);
	serverPortEditText.setSingleLine();
	serverPortEditText.setSelection(0);
	serverPortEditText.setPadding(10, 0, 0, 2);

	serverPortEditText.setText(serverPort);
	serverPortEditText.setFocusable(true);
	serverPortEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

	//now for the cursor color
	try 
	{
		java.lang.reflect.Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
		mCursorDrawableRes.setAccessible(true);
		mCursorDrawableRes.set(serverPortEditText, R.drawable.blackcursor);
	} catch (Exception ignore) {}

	
	serverPortEditText.setOnTouchListener(new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				InputMethodManager imm = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				serverPortEditText.requestFocusFromTouch();
				imm.showSoftInput(serverPortEditText, 0);
				return true;
			}
			return false;
		}
	});
	// Same revalidation as the address field, so emptying the port can change the scan button
	// label.
	serverPortEditText.addTextChangedListener(new TextWatcher()
	{
		public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before,
			int count) {}
		public void afterTextChanged(Editable s)
		{
			validateInputs();
		}

	});
	
	displayNameTextView = new TextView(program.getContext());
	displayNameTextView.setBackgroundColor(background);
	displayNameTextView.setGravity(Gravity.CENTER_HORIZONTAL);
	displayNameTextView.setText(program.getLiteral("Display Name"));
	displayNameTextView.setTextColor(textColor);
	displayNameTextView.setTextSize(18);
	displayNameTextView.setFocusable(false);


	// Display name field: capitalized-word text, prefilled with displayName.
	displayNameEditText = new EditText(program.getContext());
	displayNameEditText.setBackgroundColor(Color.WHITE);
	displayNameEditText.setGravity(Gravity.LEFT|Gravity.BOTTOM);
	displayNameEditText.setTextColor(Color.BLACK);
	displayNameEditText.setTextSize(18);
	displayNameEditText.setSingleLine();
	displayNameEditText.setSelection(0);
	displayNameEditText.setPadding(10, 0, 0, 2);

	
	displayNameEditText.setText(displayName);
	displayNameEditText.setFocusable(true);
	displayNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
	
	//now for the cursor color
	try 
	{
		java.lang.reflect.Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
		mCursorDrawableRes.setAccessible(true);
		mCursorDrawableRes.set(displayNameEditText, R.drawable.blackcursor);
	} catch (Exception ignore) {}
	displayNameEditText.setOnTouchListener(new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				InputMethodManager imm = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				displayNameEditText.requestFocusFromTouch();
				imm.showSoftInput(displayNameEditText, 0);
				return true;
			}
			return false;
		}
	});

	// Same revalidation as the other two fields; the name counts toward the all-filled and
	// all-empty checks.
	displayNameEditText.addTextChangedListener(new TextWatcher()
	{
		public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before,
			int count) {}
		public void afterTextChanged(Editable s)
		{
			validateInputs();
		}

	});
	
	// One button with two roles, chosen by its current label. It reads Settings when connected or
	// when all fields are filled, and Scan otherwise.
	scanSettingsButton = new Button(program.getContext());
	scanSettingsButton.setId(106);
        scanSettingsButton.setOnClickListener(
        new View.OnClickListener()
        {
            public void onClick(View v)
            {
			// Compared ignoring case against the localized Settings literal, so the label set by
			// showScreen() or validateInputs() drives the branch.
			if(scanSettingsButton.getText().toString().compareToIgnoreCase(program.getLiteral("Settings"))==0)
			{
				// Address, port and display name are reread from their fields, as typed.
				serverIP = serverAddressEditText.getText().toString().trim();
				serverPort = serverPortEditText.getText().toString().trim();
				displayName = displayNameEditText.getText().toString();
				displayName = displayName.trim();
				// Stores the configuration with the last flag true, then asks the program to open
				// its settings screen; the dialog itself stays open.
				program.setDeviceConfiguration(serverIP, serverPort, displayName,mustWork,true);
				program.displaySettingsScreen();
			}
	    		else
                	{
                		// The scan is only requested here: the keyboard is hidden and a scan
                		// message is posted to the program's handler, which does the work
                		// elsewhere.
                		InputMethodManager systemService = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                		systemService.hideSoftInputFromWindow(main.getApplicationWindowToken(), 0);
                		program.getMessageHandler().sendEmptyMessage(AccuPOSDisplayCore.MSG_PERFORM_SERVER_SCAN); // scan for AccuServer
			}
            } 
        });

	scanSettingsButton.setTextSize(18);
    	scanSettingsButton.setTextColor(textColor);
    	scanSettingsButton.setTypeface(font);
    	
        int resID = 0;
        int downID = 0;
        int focusID = 0;
        
	// getIdentifier() returns 0 for an unknown name. When numberdown is absent, the pressed and
	// focus images fall back to the plain number drawable.
	resID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
	if(resID<=0)
		resID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
	
	downID = program.getActivity().getResources().getIdentifier("numberdown", "drawable", program.getActivity().getPackageName());
	if(downID<=0)
		downID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
        
	focusID = program.getActivity().getResources().getIdentifier("numberdown", "drawable", program.getActivity().getPackageName());
	if(focusID<=0)
		focusID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
		
	
	// A state list uses the first entry whose states all match, in the order added. A pressed
	// button shows the down image. An enabled, unpressed button matches the enabled entry. Only a
	// disabled, non-checkable button reaches the focusID entry, and the empty set is the final
	// default.
	StateListDrawable selector = new StateListDrawable();
	selector.addState(new int[] { android.R.attr.state_pressed }, program.getActivity().getResources().getDrawable(downID));
	selector.addState(new int[] { android.R.attr.state_focused }, program.getActivity().getResources().getDrawable(resID));
	selector.addState(new int[] { android.R.attr.state_enabled }, program.getActivity().getResources().getDrawable(resID));
	selector.addState(new int[] { -android.R.attr.state_checkable }, program.getActivity().getResources().getDrawable(focusID));
	selector.addState(new int [] {}, program.getActivity().getResources().getDrawable(resID));
	scanSettingsButton.setBackgroundDrawable(selector);
	scanSettingsButton.requestFocus();
	scanSettingsButton.setPadding(0,0,0,0);
        
    	scanSettingsButton.setEnabled(true);

	// Save is built unfocusable, so focus stays on the fields and the scan button. showScreen()
	// may relabel it to Retry.
	saveButton = new Button(program.getContext());
	saveButton.setText(program.getLiteral("Save"));
	saveButton.setGravity(Gravity.CENTER);
	saveButton.setTextColor(Color.BLACK);
	saveButton.setTextSize(18);
    	saveButton.setTypeface(font);
	saveButton.setId(7009);
    	
	// Same drawable lookup and state order as the scan button, so all three buttons look and react
	// alike.
	selector = new StateListDrawable();
        
	resID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
	if(resID<=0)
		resID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
	
	downID = program.getActivity().getResources().getIdentifier("numberdown", "drawable", program.getActivity().getPackageName());
	if(downID<=0)
		downID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
        
	focusID = program.getActivity().getResources().getIdentifier("numberdown", "drawable", program.getActivity().getPackageName());
	if(focusID<=0)
		focusID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
	
	selector.addState(new int[] { android.R.attr.state_pressed }, program.getActivity().getResources().getDrawable(downID));
	selector.addState(new int[] { android.R.attr.state_focused }, program.getActivity().getResources().getDrawable(resID));
	selector.addState(new int[] { android.R.attr.state_enabled }, program.getActivity().getResources().getDrawable(resID));
	selector.addState(new int[] { -android.R.attr.state_checkable }, program.getActivity().getResources().getDrawable(focusID));
	selector.addState(new int [] {}, program.getActivity().getResources().getDrawable(resID));
	saveButton.setBackgroundDrawable(selector);
	saveButton.setPadding(0,0,0,0);
    	saveButton.setEnabled(true);
    	saveButton.setFocusable(false);
    	
    	// Requires all three trimmed fields to be non-empty; otherwise it only shows an error and
    	// the dialog stays open.
    	saveButton.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
				String si = serverAddressEditText.getText().toString().trim();
		   		String sp = serverPortEditText.getText().toString().trim();
		   		String dn = displayNameEditText.getText().toString().trim();
		   		if(si.isEmpty()||sp.isEmpty()||dn.isEmpty())
		   		{
			   		messageTextView.setText(program.getLiteral("Server Address, Port, and Display Name cannot be blank"));		
					mainLayout.requestLayout();
		   		}
				else
				{
		                	InputMethodManager systemService = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                			systemService.hideSoftInputFromWindow(main.getApplicationWindowToken(), 0);
		   			// Saves with the last flag false, unlike the Settings path, and then closes
		   			// the dialog.
		   			program.setDeviceConfiguration(si,sp,dn,mustWork,false);
		    			closeDialog();
		   		}
    			}
    		});
    		    	    	    	    	
	// Its label is set only in showScreen(): Quit or Cancel, depending on the connection flags.
	cancelButton = new Button(program.getContext());
	cancelButton.setGravity(Gravity.CENTER);
	cancelButton.setTextColor(Color.BLACK);
	cancelButton.setTextSize(18);
    	cancelButton.setTypeface(font);
	cancelButton.setId(7009);
    	
	selector = new StateListDrawable();
        
	resID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
	if(resID<=0)
		resID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
	
	downID = program.getActivity().getResources().getIdentifier("numberdown", "drawable", program.getActivity().getPackageName());
	if(downID<=0)
		downID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
        
	focusID = program.getActivity().getResources().getIdentifier("numberdown", "drawable", program.getActivity().getPackageName());
	if(focusID<=0)
		focusID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
	
	selector.addState(new int[] { android.R.attr.state_pressed }, program.getActivity().getResources().getDrawable(downID));
	selector.addState(new int[] { android.R.attr.state_focused }, program.getActivity().getResources().getDrawable(resID));
	selector.addState(new int[] { android.R.attr.state_enabled }, program.getActivity().getResources().getDrawable(resID));
	selector.addState(new int[] { -android.R.attr.state_checkable }, program.getActivity().getResources().getDrawable(focusID));
	selector.addState(new int [] {}, program.getActivity().getResources().getDrawable(resID));
	cancelButton.setBackgroundDrawable(selector);
	cancelButton.setPadding(0,0,0,0);
    	cancelButton.setEnabled(true);
    	cancelButton.setFocusable(false);
    	
    	cancelButton.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	InputMethodManager systemService = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                	systemService.hideSoftInputFromWindow(main.getApplicationWindowToken(), 0);
                	// Closes only when a connection exists and cancel is allowed. Otherwise it
                	// defers to confirmQuit() and leaves the dialog open.
                	if(hasServerConnection&&!disableCancel)
                		closeDialog();
                	else
                		program.confirmQuit();
    		}
    	});


	buttonView.setGravity(Gravity.CENTER);
	
	// Field widths come from the grid. The address and name fields are 1.5 columns wide
	// (column/2*3, so 141 gives 210), and the port field is one column.
	LinearLayout.LayoutParams lparam1 = new LinearLayout.LayoutParams((LinearLayout.LayoutParams.WRAP_CONTENT), (LinearLayout.LayoutParams.WRAP_CONTENT));
	lparam1.gravity = Gravity.CENTER_HORIZONTAL;
	lparam1.setMargins(0,0,0,0);
	LinearLayout.LayoutParams lparam2 = new LinearLayout.LayoutParams((column/2*3), (LinearLayout.LayoutParams.WRAP_CONTENT));
	lparam2.gravity = Gravity.CENTER_HORIZONTAL;
	lparam2.setMargins(0,0,0,0);
	LinearLayout.LayoutParams lparam3 = new LinearLayout.LayoutParams((LinearLayout.LayoutParams.WRAP_CONTENT), (LinearLayout.LayoutParams.WRAP_CONTENT));
	lparam3.gravity = Gravity.CENTER_HORIZONTAL;
	lparam3.setMargins(0,0,0,0);
	LinearLayout.LayoutParams lparam4 = new LinearLayout.LayoutParams(column, (LinearLayout.LayoutParams.WRAP_CONTENT));
	lparam4.gravity = Gravity.CENTER_HORIZONTAL;
	lparam4.setMargins(0,0,0,0);
	
	LinearLayout.LayoutParams lparam4a = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);    
	lparam4a.gravity = Gravity.CENTER_HORIZONTAL;
	lparam4a.setMargins(0,0,0,0);
	
	LinearLayout.LayoutParams lparam5 = new LinearLayout.LayoutParams(column/2*3, LinearLayout.LayoutParams.WRAP_CONTENT);    
	lparam5.gravity = Gravity.CENTER_HORIZONTAL;
	lparam5.setMargins(0,0,0,0);
	

	LinearLayout.LayoutParams lparam6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);    
	lparam6.gravity = Gravity.CENTER_HORIZONTAL;
	lparam6.setMargins(border,0,border,0);
		
	LinearLayout.LayoutParams lparam7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);    
	lparam7.gravity = Gravity.CENTER_HORIZONTAL;
	lparam7.setMargins(0,0,0,0);
		
	LinearLayout.LayoutParams lparam8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	lparam8.gravity = Gravity.CENTER_HORIZONTAL;
	lparam8.setMargins(0,border,0,0);
	
	// Heading strip spans the full width at the header image's own height.
	LinearLayout.LayoutParams lparam9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHigh);
	
	// The scan button is 1.5 columns by two-thirds of a row in landscape (210x42 for column 141,
	// row 65). In portrait it is three columns by one row (570x71 for column 191, row 71), with a
	// full top margin.
	LinearLayout.LayoutParams lparam10 = new LinearLayout.LayoutParams((column/2*3), (row/3*2));
	lparam10.gravity = Gravity.CENTER;

	if(portrait)
	{
		lparam10 = new LinearLayout.LayoutParams((column/2*6), row);
		lparam10.setMargins(border,border,border,0);
		lparam10.gravity = Gravity.CENTER;
	}

	else
		lparam10.setMargins(border,border/5,border,0);
	
	LinearLayout.LayoutParams lparam11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);    
	lparam11.gravity = Gravity.CENTER;
	lparam11.setMargins(border,0,border,0);
	
	LinearLayout.LayoutParams lparam12 = new LinearLayout.LayoutParams((viewWide), (LinearLayout.LayoutParams.WRAP_CONTENT));    
	lparam12.gravity = Gravity.CENTER;
	lparam12.setMargins(0,0,0,0);
	
	// Save and Cancel are one column wide: two-thirds of a row high in landscape and a full row in
	// portrait, with border margins on all sides.
	LinearLayout.LayoutParams lparam13 = new LinearLayout.LayoutParams((column), (row/3*2));
	if(portrait)
	{	
		lparam13 = new LinearLayout.LayoutParams((column), row);
		lparam13.setMargins(border,border,border,border);
		lparam13.gravity = Gravity.TOP|Gravity.CENTER;
	}
	else
	{
		lparam13.gravity = Gravity.TOP|Gravity.CENTER;
		lparam13.setMargins(border,border,border,border);
	}
		
	LinearLayout.LayoutParams lparam14 = new LinearLayout.LayoutParams((column), (row/3*2));
	if(portrait)
	{	
		lparam14 = new LinearLayout.LayoutParams((column), row);
		lparam14.setMargins(border,border,border,border);
		lparam14.gravity = Gravity.TOP|Gravity.CENTER;
	}
	else
	{
		lparam14.gravity = Gravity.TOP|Gravity.CENTER;
		lparam14.setMargins(border,border,border,border);
	}
	
	FrameLayout.LayoutParams lparam15 = new FrameLayout.LayoutParams((FrameLayout.LayoutParams.WRAP_CONTENT), (FrameLayout.LayoutParams.WRAP_CONTENT));
	lparam15.gravity = Gravity.CENTER_VERTICAL;

	serverIPView.addView(serverAddressTextView,lparam1);
	serverIPView.addView(serverAddressEditText,lparam2);

	serverPortView.addView(serverPortTextView,lparam3);
	serverPortView.addView(serverPortEditText,lparam4);

	displayNameView.addView(displayNameTextView,lparam4a);
	displayNameView.addView(displayNameEditText,lparam5);
	
	buttonView.addView(saveButton,lparam13);
	buttonView.addView(cancelButton,lparam14);		


	// Portrait stacks every group vertically. Landscape puts the three field groups and the scan
	// button side by side in settingsView, with the message and the Save/Cancel row below.
	if(portrait)
	{ 
		mainLayout.addView(headingView,lparam9);
		mainLayout.addView(serverIPView,lparam6);
		mainLayout.addView(serverPortView,lparam6);
		mainLayout.addView(displayNameView,lparam6);
		mainLayout.addView(messageTextView,lparam8);
		mainLayout.addView(scanSettingsButton,lparam10);
		mainLayout.addView(buttonView,lparam11);
		
		
	}
	else
	{
		mainLayout.addView(headingView,lparam9);
		settingsView.addView(serverIPView,lparam6);
		settingsView.addView(serverPortView,lparam6);
		settingsView.addView(displayNameView,lparam6);
		settingsView.addView(scanSettingsButton,lparam10);
		mainLayout.addView(settingsView,lparam7);
		mainLayout.addView(messageTextView,lparam8);
		mainLayout.addView(buttonView,lparam11);
	}
		
	// The outer layout wraps mainLayout and becomes the dialog content; the window position comes
	// from showScreen().
	main.addView(mainLayout,lparam15);


	FrameLayout.LayoutParams layoutParams= new FrameLayout.LayoutParams((FrameLayout.LayoutParams.WRAP_CONTENT), (FrameLayout.LayoutParams.WRAP_CONTENT));

	setContentView(main,layoutParams);
	
		
    }
   
   

	/**
	 * Background retry started by showScreen(). onPreExecute() shows a spinner, doInBackground()
	 * pings until the server answers or the task is cancelled, and onPostExecute() continues
	 * startup and closes both dialogs.
	 */
	class AutoRestartThread extends AsyncTask<Void, Integer, String> 
	{
	    boolean success = false;
            Context context;

	    public AutoRestartThread(Context CurContext)
	    {
	        this.context = CurContext;
	    }

            @Override
            protected void onPreExecute()
            {
		// The spinner belongs to the outer class, so the Cancel handler and onPostExecute() can
		// both dismiss it.
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setMessage(program.getLiteral("Retrying AccuServer Connection ..."));
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setProgress(0);
	        progressDialog.setMax(15);
		progressDialog.setProgressNumberFormat(null);
		// Restores the prompt and the Save label, so the dialog goes back to manual entry.
		// cancel(true) interrupts the sleeping loop, and a cancelled AsyncTask skips
		// onPostExecute(), so startup is not continued.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, program.getLiteral("Cancel"), new DialogInterface.OnClickListener() 
		{
    			@Override
    			public void onClick(DialogInterface dialog, int which) 
			{
				messageTextView.setText(program.getLiteral("Please Enter Connection Information and press Save"));		
				saveButton.setText(program.getLiteral("Save"));		
				autoRestartThread.cancel(true);
        			progressDialog.dismiss();
    			}
		});    
		progressDialog.show();
            }

            /**
             * Waits one second, then repeats: sleep one second, ping, sleep two seconds, so pings
             * come about three seconds apart. Interrupted sleeps are swallowed and the loop ends
             * on isCancelled(). The returned string is always empty and is not read.
             */
            @Override
            protected String doInBackground(Void... args)
            {
		try
		{	
			Thread.sleep(1000);
		}
		catch (Exception e) 
		{
		}
	   
		//loop in here until the server answers or the retry is cancelled

		String result = "";

		while (result.isEmpty() && !isCancelled())
		{

			try
			{	
				Thread.sleep(1000);
			}
			catch (Exception e) 
			{
			}
			
			if(program.pingServer())
			{
				// Tells the UI thread to change the spinner text to the ready message.
				publishProgress(0);
				// A non-empty result ends the loop after the trailing two-second sleep.
				result = "Connected";
			}

			try
			{
				Thread.sleep(2000);
			}
			catch(Exception e){}

		}

		return "";
		
            }

            /**
             * Reached only when the loop ended on a successful ping without cancellation. Startup
             * continues only if the address and port fields are still non-empty. The spinner and
             * this dialog are dismissed in either case.
             */
            @Override
            protected void onPostExecute(final String success)
            {
		String si = serverAddressEditText.getText().toString().trim();
		String sp = serverPortEditText.getText().toString().trim();
		if(si.isEmpty()||sp.isEmpty())
		{
		
			messageTextView.setText(program.getLiteral("Server Address, Port cannot be blank"));		
			mainLayout.requestLayout();
		}
		else
		{
                	InputMethodManager systemService = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                	systemService.hideSoftInputFromWindow(main.getApplicationWindowToken(), 0);
			program.continueStart();
		}
		
		// onPostExecute() already runs on the UI thread, where runOnUiThread() executes the
		// runnable immediately.
		program.getActivity().runOnUiThread(new Runnable() 
		{
            		@Override public void run()
			{	
				progressDialog.dismiss();	
				closeDialog();
	      	  	}
		});

            } //onPostExecute(success) 

	    /**
	     * Called on the UI thread once, after the server answers, to replace the spinner message
	     * before the dialogs close.
	     */
	    @Override
	    protected void onProgressUpdate(final Integer... values)
	    {
		final String pinfo1 = program.getLiteral("AccuServer is Ready - Continuing AccuPOSDisplaySystem Startup.....");

		program.getActivity().runOnUiThread(new Runnable() 
		{
                	@Override public void run()
               		{
                    		progressDialog.setMessage(pinfo1);
                	}
            	});
	     } //onProgressUpdate(values)
	
	} //AutoRestartThread  
 
    
} //class ServerConnectionScreen
