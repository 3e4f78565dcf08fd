/*
 * Shows a modal settings dialog for the display station. initialize reads placement, color and
 * font entries from a parameter table and builds the dialog shell (heading strip, empty form frame
 * and button bar), sized as percentages of the screen. showScreen then reads the station config
 * file, parses its tagged values into fields, builds the scrollable form from those fields and
 * shows the window. The inner widget classes read the outer font sizes and typefaces, and
 * SettingsLayout assigns the outer widget fields as it builds them. Save & Close calls saveConfig,
 * which turns the widget contents back into tagged text for the owner, then closeDialog restores
 * the keyboard mode and the previous crash handler. initialize must run before showScreen, and
 * showScreen before saveConfig, because each relies on views or fields the earlier one creates.
 */
package mobile.accuposdisplay;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Dialog that holds both the shell layout and the form state; the field values below act as
 * defaults when the config file or parameter table lacks an entry.
 */
public class SettingsScreen extends Dialog {
	/**
	 * Owner that supplies the context, activity, assets, literals and preferences, and receives
	 * the saved config text.
	 */
	AccuPOSDisplay program = null;
	
	LinearLayout main = null;
	LinearLayout mainFrame = null;
	LinearLayout headingLayout = null;
	LinearLayout  buttonLayout = null;
	Button saveButton = null;
	
	/**
	 * Form widgets; they stay null until showScreen builds a SettingsLayout, which assigns them,
	 * so saveConfig must not run before that.
	 */
	SettingsDropDown numberRowsDropDown = null;
	SettingsDropDown numberColumnsDropDown = null;
	SettingsCheckBox rtlCheckBox = null;
	SettingsEditView displayNameEditView = null;
	SettingsEditView headingFontSizeEditView = null;
	SettingsEditView lineFontSizeEditView = null;
	SettingsEditView newMinutesEditView = null;
	SettingsEditView lateMinutesEditView = null;
	SettingsEditView overDueMinutesEditView = null;
	SettingsDropDown preparedPanelLimitDropDown = null;
	SettingsDropDown fontNameDropDown = null;

	/**
	 * Values parsed from the config file by loadValues and used to seed the form; a
	 * preparedPanelLimit of 0 stands for the All choice.
	 */
	String displayName = "";
	int numRows = 2;
	int numColumns = 4;
	int headingFontSize = 24;
	int lineFontSize = 24;
	int newMinutes = 5;
	int lateMinutes = 10;
	int overDueMinutes = 15;
	boolean isRTL = false;
    int preparedPanelLimit = 0;
    String configFontName = "";
	
	/**
	 * Placement in percent of the screen, which the Top, Left, Width and Height parameters can
	 * override; e.g. width 90 on a 1080-pixel-wide screen gives a 972-pixel dialog.
	 */
	int top = 5;
	int left = 5;
	int width = 90;
	int height = 95;
	boolean portrait = true;
	/**
	 * Font and color settings from the parameter table; typeface stays null if an asset font
	 * cannot be loaded, and typefaceBold is only set for android: fonts.
	 */
	int fontStyleNumber = Typeface.NORMAL;
	String fontStyle = "Plain";
	String fontName = "android:arial";
	Typeface typeface = null;
	Typeface typefaceBold = null;
	int fontSmallSize = 15;
	int fontMediumSize = 18;
	int fontLargeSize = 22;
	int background = Color.WHITE;
	int textColor = Color.BLACK;
	int borderColor = Color.TRANSPARENT;
	int selectedColor = Color.CYAN;
	int selectedTextColor = Color.BLACK;
	
	/**
	 * Pixel geometry that initialize derives from the percentages above; every level of the
	 * scrolling form also uses layoutHeight as its height.
	 */
	int viewWide = 100;
	int viewHigh = 100;
	int viewTop = 0;
	int viewLeft = 0;
	int headingHigh = 0;
	int layoutHeight = 0;
	int row = 0;
	int column = 0;
	int border = 0;
    int titleHeight = 0;
    String configData = "";

	/**
	 * Stores the owner and nothing else; initialize builds the layout later.
	 */
	public SettingsScreen(AccuPOSDisplay owner) {
		super(owner.getContext());
		program = owner;
	}
	
	/**
	 * Handler that was the process default before onCreate; closeDialog puts it back and
	 * ExceptionHandler forwards to it.
	 */
	Thread.UncaughtExceptionHandler defaultUEH;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The current default is captured before it is replaced, so the custom handler can chain
		// to it and closeDialog can restore it.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
		
		DisplayMetrics metrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		titleHeight = 0;
	}

	@Override
	public void onBackPressed() {
		// Back goes through closeDialog, so the keyboard mode and crash handler are restored the
		// same way as with Save & Close, but nothing is saved.
		closeDialog();
	}

	/**
	 * This resets the activity's soft-input mode to hidden. It undoes the ALWAYS_VISIBLE mode set
	 * when an edit field gains focus, and gives back the crash handler that onCreate replaced.
	 */
	public void closeDialog() {
		program.getActivity().getWindow().setSoftInputMode( 
		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | 
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Thread.setDefaultUncaughtExceptionHandler(defaultUEH);
		
		dismiss();
	}
	
	/**
	 * Builds the dialog shell from parmTable entries, all read as Strings. A non-numeric Top,
	 * Left, Width or Height makes Integer.parseInt throw out of this method, while bad colors and
	 * font sizes fall back to their defaults. It must run before the dialog is shown, because
	 * requestWindowFeature is only accepted before content is set.
	 */
	public void initialize(Hashtable parmTable) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);

		DisplayMetrics metrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		String tmp = "";
		if (parmTable != null) {
			tmp = (String)parmTable.get("Top");
			if (tmp != null && tmp.length() > 0)
				top = Integer.parseInt(tmp);
			
			tmp = (String)parmTable.get("Left");
			if (tmp != null && tmp.length() > 0)
				left = Integer.parseInt(tmp);
			
			tmp = (String)parmTable.get("Width");
			if (tmp != null && tmp.length() > 0)
				width = Integer.parseInt(tmp);
			
			tmp = (String)parmTable.get("Height");
			if (tmp != null && tmp.length() > 0)
				height = Integer.parseInt(tmp);			

			// After this block tmp keeps the Orientation value; the check further down uses it to
			// tell whether an orientation was given at all.
			tmp = (String)parmTable.get("Orientation");
			if (tmp != null && tmp.compareToIgnoreCase("Landscape") == 0)
				portrait = false;
			
			String colorValue = ((String)parmTable.get("BackgroundColor"));
			if (colorValue != null && colorValue.length() > 0)
				try {
					background = Color.parseColor(colorValue);
				} catch (Exception e) {
					background = Color.WHITE;
				}
			colorValue = ((String)parmTable.get("BorderColor"));
			if (colorValue != null && colorValue.length() > 0)
				try {
					borderColor = Color.parseColor(colorValue);
				} catch (Exception e) {
					borderColor = Color.TRANSPARENT;
				}
			colorValue = ((String)parmTable.get("TextColor"));
			if (colorValue != null && colorValue.length() > 0)
				try {
					textColor = Color.parseColor(colorValue);
				} catch (Exception e) {
					textColor = Color.BLACK;
				}

			// Underscores in the name become spaces; a missing or empty name falls back to the
			// built-in arial family.
			fontName = (String)parmTable.get("FontName");
			if (fontName != null && fontName.length() > 0)
				fontName = fontName.replaceAll("_", " ");
			else
				fontName = "android:arial";
			
			fontStyle = (String)parmTable.get("FontStyle");

			String fontSizeString = (String)parmTable.get("FontSmallSize");
			if (fontSizeString != null && fontSizeString.length() > 0)
				try {
					fontSmallSize = Integer.parseInt(fontSizeString);
				} catch (NumberFormatException e) {
					fontSmallSize = 15;
				}

			fontSizeString = (String)parmTable.get("FontMediumSize");
			if (fontSizeString != null && fontSizeString.length() > 0)
				try {
					fontMediumSize = Integer.parseInt(fontSizeString);
				} catch (NumberFormatException e) {
					fontMediumSize = 18;
				}

			fontSizeString = (String)parmTable.get("FontLargeSize");
			if (fontSizeString != null && fontSizeString.length() > 0)
				try {
					fontLargeSize = Integer.parseInt(fontSizeString);
				} catch (NumberFormatException e) {
					fontLargeSize = 22;
				}

			// The comparisons ignore case, so "bold" matches; an unknown style name leaves
			// fontStyleNumber at NORMAL.
			if (fontStyle == null)
				fontStyle = "Plain";
			if (fontStyle.compareToIgnoreCase("BOLD") == 0)
				fontStyleNumber = Typeface.BOLD;
			if (fontStyle.compareToIgnoreCase("ITALIC") == 0)
				fontStyleNumber = Typeface.ITALIC;
			if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0)
				fontStyleNumber = Typeface.BOLD_ITALIC;
		}

		// A name containing android: selects a system family by the text after the first eight
		// characters, which assumes the prefix is at the start; e.g. android:arial gives arial.
		// Any other name is loaded from assets as the lowercased name plus .ttf, and a toast
		// reports when that fails.
		if (fontName.toLowerCase().contains("android:")) {
			String fontType = fontName.substring(8);
			typeface = Typeface.create(fontType, fontStyleNumber);
			typefaceBold = Typeface.create(fontType, Typeface.BOLD);
		} else {
			String fontFile = fontName + ".ttf";
			try {
				typeface = Typeface.createFromAsset(program.getAssets(), fontFile.toLowerCase());
			} catch (Exception e2) {
				Toast.makeText(program.getContext(), "Font " + fontFile + " doesn't exist for this app", Toast.LENGTH_LONG).show();
			}
		}	

		int screenWidth = program.getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = program.getContext().getResources().getDisplayMetrics().heightPixels;
		int rotation = program.getActivity().getWindowManager().getDefaultDisplay().getRotation();
		
		// if device is in natural portrait rotation
		boolean isPortrait = screenHeight > screenWidth && rotation == Surface.ROTATION_0;
		// tmp is the Orientation parameter here, or empty when parmTable is null. With no
		// orientation given the dialog follows the device; an explicit value keeps the choice made
		// above, where Landscape gives landscape and anything else portrait.
		if (tmp == null || tmp != null && tmp.isEmpty()) {
			if (isPortrait)
				portrait = true;
			else
				portrait = false;
		}

		// A portrait layout on a device not in natural portrait swaps width and height so the
		// percentages apply to portrait dimensions, e.g. 1920x1080 becomes 1080 wide by 1920 high;
		// titleHeight is 0 in this class, so both branches swap the same way.
		if (portrait && isPortrait == false) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				screenWidth = program.getContext().getResources().getDisplayMetrics().heightPixels;
				screenHeight = program.getContext().getResources().getDisplayMetrics().widthPixels;
			} else {
				screenWidth = program.getContext().getResources().getDisplayMetrics().heightPixels + titleHeight;
				screenHeight = program.getContext().getResources().getDisplayMetrics().widthPixels - titleHeight;
			}
		}
		
		// Integer arithmetic truncates before rounding; e.g. a 1080x1920 screen with the defaults
		// 90, 95, 5 and 5 gives viewWide 972, viewHigh 1824, viewTop 96 and viewLeft 54.
		viewWide = Math.round((screenWidth * width) / 100);
		viewHigh = Math.round((screenHeight * height) / 100);
		viewTop = Math.round((screenHeight * top) / 100);
		viewLeft = Math.round((screenWidth * left) / 100);
		
		// With viewWide 972 and viewHigh 1824: border is 24, headingHigh is 182 (replaced below by
		// the header image height), row is 1824/9 - 24 = 178, and column is 924 in portrait or 486
		// in landscape.
		border = viewWide / 40;
		headingHigh = viewHigh / 10;
		row = (viewHigh / 9) - border;
		if (portrait)
			column = viewWide - (border * 2);
		else
			column = viewWide / 2;
		
		main = new LinearLayout(program.getContext());
		main.setOrientation(LinearLayout.VERTICAL);
		
		headingLayout = new LinearLayout(program.getContext());
		headingLayout.setFocusable(false);
		headingLayout.setBackgroundColor(Color.BLACK);
		headingLayout.setOrientation(LinearLayout.HORIZONTAL);
		headingLayout.setGravity(Gravity.CENTER);
		
		buttonLayout = new LinearLayout(program.getContext());
		buttonLayout.setFocusable(false);
		buttonLayout.setBackgroundResource(R.drawable.settingsbackground);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.RIGHT);

		Drawable drawable = program.getActivity().getResources().getDrawable(R.drawable.stationheader);
		// The heading strip takes the image's natural height, and the form frame height below is
		// computed from this value, not from the tenth of viewHigh.
		headingHigh = drawable.getIntrinsicHeight();
		headingLayout.setBackgroundDrawable(drawable);
		
		LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHigh);
		main.addView(headingLayout, headingParams);

		// Sixty percent of the dialog height minus room for the heading and the button bar, both
		// headingHigh tall; e.g. viewHigh 1824 and a 60-pixel header give 1094 - 120 = 974.
		layoutHeight = (int)((double)viewHigh * .6) - (headingHigh * 2);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
		mainFrame = new LinearLayout(program.getContext());
		main.addView(mainFrame, layoutParams);

		// The button is a quarter of column wide in landscape and half in portrait, e.g. 462
		// pixels for column 924, and row pixels high.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(column / 4, row);
		buttonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		buttonParams.setMargins(0, 0, border, 0);
		if (portrait)
			buttonParams.width = column / 2;
		
		saveButton = new Button(program.getContext());
		// Saving runs before dismissing, so the widget values are read while the form still
		// exists.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveConfig();
				closeDialog();
			}
		});
		
		saveButton.setLayoutParams(buttonParams);
		saveButton.setTextSize(fontMediumSize);
		saveButton.setTextColor(textColor);
		saveButton.setTypeface(typeface);
		saveButton.setText(program.getLiteral("Save & Close"));
		
		// create the path to the enabled button image
		int resID = program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
		int resIDEnabled = resID > 0 ? resID : program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
		// create the path to the pressed button image
		resID = program.getActivity().getResources().getIdentifier("numberdown", "drawable", program.getActivity().getPackageName());
		// Each lookup falls back to the number drawable when the named one is missing, so a
		// missing pressed image shows the normal image instead.
		int resIDPress = resID > 0 ? resID : program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
		// create the path to the disabled button image
		resID = program.getActivity().getResources().getIdentifier("numberdown", "drawable", program.getActivity().getPackageName());
		int resIDDisabled = resID > 0 ? resID : program.getActivity().getResources().getIdentifier("number", "drawable", program.getActivity().getPackageName());
		
		// process button click and provide feedback
		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states all match. Pressed is therefore
		// listed before focused and enabled, and the empty set last catches every other state.
		states.addState(new int[] {android.R.attr.state_pressed}, program.getActivity().getResources().getDrawable(resIDPress));
		states.addState(new int[] { android.R.attr.state_focused }, program.getActivity().getResources().getDrawable(resIDEnabled));
		states.addState(new int[] { android.R.attr.state_enabled }, program.getActivity().getResources().getDrawable(resIDEnabled));
		states.addState(new int[] { -android.R.attr.state_checkable }, program.getActivity().getResources().getDrawable(resIDDisabled));		
		states.addState(new int[] {}, program.getActivity().getResources().getDrawable(resIDEnabled));
		
		saveButton.setBackgroundDrawable(states);
		saveButton.requestFocus();
		saveButton.setPadding(0, 0, 0, 0);
		saveButton.setEnabled(true);
		buttonLayout.addView(saveButton);
		
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHigh);
		layoutParams2.gravity = Gravity.BOTTOM;
		main.addView(buttonLayout, layoutParams2);

		// The size is set after setContentView, so the content root gets viewWide by viewHigh
		// pixels.
		setContentView(main);

		FrameLayout.LayoutParams mainLayoutParams2 = new FrameLayout.LayoutParams(viewWide, viewHigh);
		mainLayoutParams2.gravity = Gravity.TOP;
		main.setLayoutParams(mainLayoutParams2);
	}

	/**
	 * Reads station.cfg from the AccuPOSDisplay folder on external storage into configData; any
	 * exception leaves configData as an empty string.
	 */
	public void getConfigs() {
		program.getActivity().getPreferences(Context.MODE_PRIVATE);
		String data = "";
		
		try {
			data = Utility.getXml(program.getContext(), Environment.getExternalStorageDirectory() + "/AccuPOSDisplay/station.cfg");
		} catch (Exception e) {
		}
		
		configData = data;
	}
	
	/**
	 * Reads every form widget, so it depends on showScreen having built SettingsLayout. Each value
	 * goes out on its own line, wrapped in a tag named like the element loadValues reads back, and
	 * the owner's saveConfig receives the whole text.
	 */
	public void saveConfig() {
		// The display name and RTL flag are also stored back into fields; the other values are
		// written as the raw widget text.
		displayName = displayNameEditView.getText();
		isRTL = rtlCheckBox.isChecked();
		String tmpNumberRows = numberRowsDropDown.getText();
		String tmpNumberColumns = numberColumnsDropDown.getText();
		String tmpHeadingFontSize = headingFontSizeEditView.getText();
		String tmpLineFontSize = lineFontSizeEditView.getText();
		String tmpNewMinutes = newMinutesEditView.getText();
		String tmpLateMinutes = lateMinutesEditView.getText();
		String tmpOverDueMinutes = overDueMinutesEditView.getText();
        String tmpFontName = fontNameDropDown.getText();
        String tmpPreparedPanelLimit = preparedPanelLimitDropDown.getText();
		
		String data = "";
		data += "<DisplayName>" + displayName + "</DisplayName>\r\n";
		data += "<LayoutRTL>" + isRTL + "</LayoutRTL>\n";
		data += "<NumberRows>" + tmpNumberRows + "</NumberRows>\n";
		data += "<NumberColumns>" + tmpNumberColumns + "</NumberColumns>\n";
		data += "<HeadingFontSize>" + tmpHeadingFontSize + "</HeadingFontSize>\n";
		data += "<LineFontSize>" + tmpLineFontSize + "</LineFontSize>\n";
		data += "<NewMinutes>" + tmpNewMinutes + "</NewMinutes>\n";
		data += "<LateMinutes>" + tmpLateMinutes + "</LateMinutes>\n";
		data += "<OverDueMinutes>" + tmpOverDueMinutes + "</OverDueMinutes>\n";
        data += "<FontName>" + tmpFontName + "</FontName>\n";
        // The All choice is stored as 0, the same value that loadValues and SettingsLayout map
        // back to All.
        if (tmpPreparedPanelLimit.contains("All"))
            data += "<PreparedPanelLimit>0</PreparedPanelLimit>\n";
        else
            data += "<PreparedPanelLimit>" + tmpPreparedPanelLimit + "</PreparedPanelLimit>\n";

        program.saveConfig(data);
	}

	/**
	 * Fills the value fields from configData, keeping the field defaults for missing elements. The
	 * display name, RTL flag, rows and columns are read only when configData is non-empty. The
	 * font sizes and minute thresholds treat 0 or an unparseable number as their default (28, 18,
	 * 5, 10, 15), e.g. <LateMinutes>0</LateMinutes> gives 10.
	 */
	public void loadValues() {
		String tmp = "";
		if (configData != null && !configData.isEmpty()) {
			displayName = Utility.getElement("DisplayName", configData);
			isRTL = Utility.getBooleanElement("LayoutRTL", configData);
			tmp = Utility.getElement("NumberRows", configData);
			if (tmp != null && !tmp.isEmpty())
				try {
					numRows = Integer.parseInt(tmp);
				} catch (Exception e) {
					numRows = 2;
				}
			tmp = Utility.getElement("NumberColumns", configData);
			if (tmp != null && !tmp.isEmpty())
				try {
					numColumns = Integer.parseInt(tmp);
				} catch (Exception e) {
					numColumns = 5;
				}
		}
		
		// An empty display name falls back to the DeviceId string in the owner's private
		// preferences, or to an empty string if that is absent.
		if (displayName == null || displayName.isEmpty()) {
			SharedPreferences prefs = program.getPreferences(Context.MODE_PRIVATE);
			displayName = prefs.getString("DeviceId", "");
		}
		
		tmp = Utility.getElement("HeadingFontSize", configData);
		if (tmp != null && !tmp.isEmpty())
			try {
				headingFontSize = Integer.parseInt(tmp);
				if (headingFontSize == 0)
					headingFontSize = 28;
			} catch (Exception e) {
				headingFontSize = 28;
			}

		tmp = Utility.getElement("LineFontSize", configData);
		if (tmp != null && !tmp.isEmpty())
			try {
				lineFontSize = Integer.parseInt(tmp);
				if (lineFontSize == 0)
					lineFontSize = 18;
			} catch (Exception e) {
				lineFontSize = 18;
			}

		tmp = Utility.getElement("NewMinutes", configData);
		if (tmp != null && !tmp.isEmpty())
			try {
				newMinutes = Integer.parseInt(tmp);
				if (newMinutes == 0)
					newMinutes = 5;
			} catch (Exception e) {
				newMinutes = 5;
			}

		tmp = Utility.getElement("LateMinutes", configData);
		if (tmp != null && !tmp.isEmpty())
			try {
				lateMinutes = Integer.parseInt(tmp);
				if (lateMinutes == 0)
					lateMinutes = 10;
			} catch (Exception e) {
				lateMinutes = 10;
			}

		tmp = Utility.getElement("OverDueMinutes", configData);
		if (tmp != null && !tmp.isEmpty())
			try {
				overDueMinutes = Integer.parseInt(tmp);
				if (overDueMinutes == 0)
					overDueMinutes = 15;
			} catch (Exception e) {
				overDueMinutes = 15;
			}

        tmp = Utility.getElement("FontName", configData);
        if (tmp != null && !tmp.isEmpty())
            try {
                configFontName = tmp;
            } catch (Exception e) {
                configFontName = "arial";
            }

        // 0 here means no limit, which SettingsLayout shows as All; a value that fails to parse
        // also resets it to 0.
        tmp = Utility.getElement("PreparedPanelLimit", configData);
        if (tmp != null && !tmp.isEmpty())
            try {
                preparedPanelLimit = Integer.parseInt(tmp);
            } catch (Exception e) {
                preparedPanelLimit = 0;
            }
    }

	/**
	 * Must follow initialize, which creates mainFrame and sets layoutHeight. Values are loaded
	 * before the SettingsLayout is built because its constructor copies them into the widgets.
	 */
	public void showScreen() {
		getConfigs();
		loadValues();

		SettingsLayout settings = new SettingsLayout(program.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
		mainFrame.addView(settings, layoutParams);
		
		// Places the window viewTop pixels from the top and centred horizontally, with no margins.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.y = viewTop;
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.horizontalMargin = 0;
		params.verticalMargin = 0;
		params.horizontalWeight = 1;
		params.verticalWeight = 1;
		
		getWindow().setAttributes(params);
		
		getWindow().getAttributes();
		show();
	}
	
	/**
	 * Label and edit field on one row. The label's weight of 0.7 lets it take spare width, while
	 * the field has a fixed width, or fills the row when width is 0. numeric selects a digits-only
	 * keyboard; other fields capitalise words.
	 */
	public class SettingsEditView extends LinearLayout {
		private TextView labelText = null;
		public EditText parmEditText = null;
		private int editWidth = 0;
		
		public SettingsEditView(Context context, String parmName, int width, boolean numeric, int gravity) {
			super(context);
			
			if (width == 0)
				editWidth = LayoutParams.MATCH_PARENT;
			else
				editWidth = width;

			setOrientation(LinearLayout.HORIZONTAL);
			
			labelText = new TextView(context);
			labelText.setBackgroundColor(Color.TRANSPARENT);
			labelText.setTextColor(Color.GRAY);
			labelText.setTextSize(fontSmallSize);
			labelText.setText(parmName);
			labelText.setFocusable(false);
			labelText.setGravity(gravity);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 5, 0);
			params.weight = (float) 0.7;
			addView(labelText, params);
			
			parmEditText = new EditText(context);
			parmEditText.setGravity(Gravity.LEFT);
			parmEditText.setTextColor(Color.GRAY);
			parmEditText.setTextSize(fontSmallSize);
			parmEditText.setFocusable(true);
			
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] {android.R.attr.state_enabled}, new ColorDrawable(Color.WHITE));
			states.addState(new int[] {-android.R.attr.state_checkable}, new ColorDrawable(Color.parseColor("#80FFFFFF")));
			
			parmEditText.setBackgroundDrawable(states);
			
			if (numeric == true)
				parmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			else
				parmEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

			// Sets the private cursor resource through reflection so the caret uses the black
			// cursor drawable; where that field is missing or inaccessible, the default cursor
			// stays.
			try {
				Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
				f.setAccessible(true);
				f.set(parmEditText, R.drawable.blackcursor);
			} catch (Exception ignored) {
			}

			// On finger-up the field takes focus and asks for the keyboard explicitly. Returning
			// true consumes the up event so the EditText's own handling of it does not run; other
			// actions pass through.
			parmEditText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						InputMethodManager imm = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						parmEditText.requestFocusFromTouch();
						imm.showSoftInput(parmEditText, 0);

						return true;
					}
					return false;
				}
			});
			
			
			// Gaining focus switches the activity's soft-input mode to always visible, which
			// closeDialog resets; losing focus hides the keyboard using the dialog root's window
			// token.
			parmEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					InputMethodManager imm = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					
					if (hasFocus) {
						program.getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
					} else
						imm.hideSoftInputFromWindow(main.getApplicationWindowToken(), 0);
				}
				});
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(editWidth, LayoutParams.WRAP_CONTENT);
			params2.setMargins(0, 0, 0, 0);
			addView(parmEditText, params2);
		}
		/**
		 * Returns the field text, or an empty string if the field was never created.
		 */
		public String getText() {
			String tmp = "";
			if (parmEditText != null) {
				tmp = parmEditText.getText().toString();
			}
			
			return tmp;
		}

		/**
		 * Null or empty input leaves the current text, so a missing value never clears the field.
		 */
		public void setText(String tmp) {
			if (tmp != null && !tmp.isEmpty()) {
				parmEditText.setText(tmp);
			}
		}
		
		/**
		 * Only the edit field is toggled; the label and this layout keep their own enabled state.
		 */
		@Override
		public void setEnabled(boolean yes) {
			if (yes) {
				if (parmEditText != null)
					parmEditText.setEnabled(true);		
			} else {
				if (parmEditText != null)
					parmEditText.setEnabled(false);		
			}
		}
    }

	/**
	 * Label and Spinner over a fixed list of strings; the text it returns is the chosen list
	 * entry, so saveConfig stores exactly the shown choice.
	 */
	public class SettingsDropDown extends LinearLayout {
		private TextView labelText = null;
		public Spinner parmDropDown = null;

		private int editWidth = 0;
		private ArrayList itemList = null;
		
		public SettingsDropDown(Context context, String parmName, ArrayList itemList, int width) {
			super(context);

			// getText and setItemSelected index this copy, while the adapter shows the
			// constructor's list; both hold the same items when the widget is built.
			this.itemList = new ArrayList(itemList);

			if (width == 0)
				editWidth = LayoutParams.MATCH_PARENT;
			else
				editWidth = width;

			setOrientation(LinearLayout.HORIZONTAL);
			
			labelText = new TextView(context);
			labelText.setBackgroundColor(Color.TRANSPARENT);
			labelText.setTextColor(Color.GRAY);
			labelText.setTextSize(fontSmallSize);
			labelText.setText(parmName);
			labelText.setFocusable(false);
			labelText.setGravity(Gravity.RIGHT);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			params.setMargins(0, 0, 5, 0);
			params.weight = (float) 0.7;
			addView(labelText, params);

			parmDropDown = new Spinner(context);
			parmDropDown.setBackgroundResource(R.drawable.spinnerbackground);
			parmDropDown.setPopupBackgroundResource(R.drawable.spinner);

			// Restyles the view that shows the current choice each time the selection changes;
			// child 0 of the Spinner is that view.
			parmDropDown.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					((TextView) parent.getChildAt(0)).setBackgroundColor(Color.WHITE);
					((TextView) parent.getChildAt(0)).setTextColor(Color.GRAY);
					((TextView) parent.getChildAt(0)).setTextSize(fontSmallSize);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					((TextView) arg0.getChildAt(0)).setBackgroundColor(Color.WHITE);
					((TextView) arg0.getChildAt(0)).setTextColor(Color.BLACK);
					((TextView) arg0.getChildAt(0)).setTextSize(fontSmallSize);
				}
			});

			// Hides any open keyboard when the Spinner is tapped; returning false lets the Spinner
			// still open its list.
			parmDropDown.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(main.getApplicationWindowToken(), 0);
					}
					return false;
				}
			});

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, itemList) {

				// The selected-item view gets the small font size; popup rows get black text in
				// the bold typeface, which is null unless an android: font was configured.
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					((TextView) view).setTextSize(fontSmallSize);
					return view;
				}

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View view = super.getDropDownView(position, convertView, parent);
					((TextView) view).setTextColor(Color.BLACK);
					((TextView) view).setTypeface(typefaceBold);
					return view;
				}
			};
	        parmDropDown.setAdapter(adapter);

			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(editWidth, LayoutParams.WRAP_CONTENT);
			params2.setMargins(0, 0, 0, 0);
			addView(parmDropDown, params2);
		}

		@Override
		public void setEnabled(boolean yes) {
			if (yes) {
				if (parmDropDown != null)
					parmDropDown.setEnabled(true);		
			} else {
				if (parmDropDown != null)
					parmDropDown.setEnabled(false);		
			}
		}
		
		/**
		 * Returns the entry at the selected position, or an empty string when the list has fewer
		 * than two items; e.g. the rows list of 3 with position 1 selected gives "2".
		 */
		public String getText() {
			String tmp = "";
			if (parmDropDown != null) {					
				int selectedItem = parmDropDown.getSelectedItemPosition();
				int count = itemList.size() - 1;
				if (count > 0 && selectedItem <= count)
					tmp = (String)itemList.get(selectedItem);
			}
			
			return tmp;
		}
		
		/**
		 * Compares against each entry, ignoring case. With no match the current selection stays,
		 * which is the first entry after construction; if entries repeat, the last match wins.
		 * E.g. numColumns 5 selects index 2 of the columns list.
		 */
		public void setItemSelected(String selection) {
			int max = itemList.size();
			
			for (int i = 0; i < max; i++) {
				if (((String)itemList.get(i)).compareToIgnoreCase(selection) == 0) {
					parmDropDown.setSelection(i);
				}
			}
		}

    }

	/**
	 * Check-mark text view whose mark image follows its state. It is clickable but not focusable,
	 * and the toggling itself comes from the listener that SettingsLayout attaches.
	 */
	public class SettingsCheckBox extends CheckedTextView {
		public SettingsCheckBox(Context context, String parmName) {
			super(context);

			setBackgroundColor(Color.TRANSPARENT);
			setGravity(Gravity.LEFT);
			setTextColor(Color.GRAY);
			setTextSize(fontSmallSize);

			// create the path to the ON drawable
			int resIDOn = program.getActivity().getResources().getIdentifier("checkboxonwhite", "drawable", program.getActivity().getPackageName());
			// create the path to the FOCUSED drawable
			int resIDFocused = program.getActivity().getResources().getIdentifier("checkboxfocused", "drawable", program.getActivity().getPackageName());
			// create the path to the OFF drawable
			int resIDOff = program.getActivity().getResources().getIdentifier("checkboxoffwhite", "drawable", program.getActivity().getPackageName());
			// create the path to the DISABLED drawable
			int resIDDisabled = program.getActivity().getResources().getIdentifier("checkboxdisabled", "drawable", program.getActivity().getPackageName());

			// process checkbox click and provide feedback
			StateListDrawable states = new StateListDrawable();
			// The first matching state wins: pressed shows the focused image, then checked, then
			// disabled, with the off image as the fallback.
			states.addState(new int[] {android.R.attr.state_pressed}, program.getActivity().getResources().getDrawable(resIDFocused));
			states.addState(new int[] {android.R.attr.state_checked}, program.getActivity().getResources().getDrawable(resIDOn));
			states.addState(new int[] { -android.R.attr.state_enabled }, program.getActivity().getResources().getDrawable(resIDDisabled));		
			states.addState(new int[] {}, program.getActivity().getResources().getDrawable(resIDOff));
			
			// process padding for checkbox drawable image
			Drawable checkDrawable = program.getActivity().getResources().getDrawable(resIDOff);
			// Left padding is the off image's width plus 5 pixels, or 0 if that image did not
			// load.
			int padding = 0;
			if (checkDrawable != null)
				padding = checkDrawable.getIntrinsicWidth() + 5;
			
			setCheckMarkDrawable(states);
			setText(parmName);
			setFocusable(false);
			setPadding(padding, 5, 0, 0);
			setClickable(true);
		}
	}

	/**
	 * Horizontal row container that groups several controls on one line in the landscape form.
	 */
	public class SettingsLineLayout extends LinearLayout {
		public SettingsLineLayout(Context context) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			setBackgroundColor(Color.TRANSPARENT);
			setGravity(Gravity.LEFT);
			setFocusable(false);
		}
	}

	/**
	 * Large gray bold heading that separates the groups of settings.
	 */
	public class SettingsSectionHeader extends TextView {
		public SettingsSectionHeader(Context context, String parmName) {
			super(context);
			setBackgroundColor(Color.TRANSPARENT);
			setGravity(Gravity.LEFT);
			setTextColor(Color.GRAY);
			setTextSize(fontLargeSize);
			setTypeface(typefaceBold);
			setText(parmName);
			setFocusable(false);
		}
	}

	/**
	 * Builds the scrollable form, assigns the outer widget fields that saveConfig reads, then
	 * seeds them from the loaded values. Its border, column and main hide the outer fields of the
	 * same names: border is a fixed 20, and column is viewWide - 40 in portrait or viewWide / 5 in
	 * landscape, e.g. 932 or 194 for viewWide 972. Each control's input takes half of column.
	 */
	public class SettingsLayout extends LinearLayout {
		LinearLayout mainLayout = null;
		LinearLayout main = null;
		ScrollView scrollLayout = null;
		int border = 20;
		int column = 0;
		Context c;
		
		public SettingsLayout(Context context) {
			super(context);
			
			c = context;
			
			setBackgroundResource(R.drawable.settingsbackground);

			if (portrait) {
				column = viewWide - (border * 2);
			} else
				column = viewWide / 5;

			mainLayout = new LinearLayout(program.getContext());
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setBackgroundResource(R.drawable.settingsbackground);

			main = new LinearLayout(program.getContext());
			main.setOrientation(LinearLayout.VERTICAL);
			
			scrollLayout = new ScrollView(program.getContext());
			scrollLayout.setFocusable(false);
			scrollLayout.setSmoothScrollingEnabled(true);
			scrollLayout.setScrollbarFadingEnabled(false);
			
			LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
			scrollLayoutParams.setMargins(0,0,0,0);
			scrollLayoutParams.gravity = Gravity.TOP;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			main.setGravity(Gravity.CENTER_VERTICAL);
			main.setLayoutParams(layoutParams);

			// Headings span two columns and half rows are one column wide; halfParams2 places the
			// landscape RTL box by its content width with a double left margin.
			LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(column * 2, LayoutParams.WRAP_CONTENT);
			headingParams.setMargins(border, border, 0, border / 2);
			LinearLayout.LayoutParams halfParams = new LinearLayout.LayoutParams(column, LayoutParams.WRAP_CONTENT);
			halfParams.setMargins(border, border / 2, 0, 0);
			LinearLayout.LayoutParams halfParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			halfParams2.setMargins(border * 2, border / 2, 0, 0);
			LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fullParams.setMargins(0, 0, 0, border / 2);

			SettingsSectionHeader generalOptions = new SettingsSectionHeader(program.getContext(), program.getLiteral("General Options"));
			SettingsSectionHeader orderOptions = new SettingsSectionHeader(program.getContext(), program.getLiteral("Order Expiration Settings (Minutes)"));
			ArrayList rows = new ArrayList(Arrays.asList(new String[] { "1", "2", "3" }));
			ArrayList columns = new ArrayList(Arrays.asList(new String[] { "3", "4", "5", "6" }));
            ArrayList preparedLimit = new ArrayList(Arrays.asList(new String[] { "All", "10", "20", "30", "40" }));
            ArrayList fontNames = new ArrayList(Arrays.asList(new String[] { "arial", "assistant" }));

            numberRowsDropDown = new SettingsDropDown(program.getContext(), program.getLiteral("Number of Rows:"), rows, column / 2);
			numberColumnsDropDown = new SettingsDropDown(program.getContext(), program.getLiteral("Number of Columns:"), columns, column / 2);
            preparedPanelLimitDropDown = new SettingsDropDown(program.getContext(), program.getLiteral("Prepared Panel Limit:"), preparedLimit, column / 2);
            rtlCheckBox = new SettingsCheckBox(program.getContext(), program.getLiteral("Layout is RTL:"));
			int alignment = Gravity.LEFT;
			if (isRTL)
				alignment = Gravity.RIGHT;
			displayNameEditView = new SettingsEditView(program.getContext(), program.getLiteral("Display Name:"), column / 2, false, alignment);
			headingFontSizeEditView = new SettingsEditView(program.getContext(), program.getLiteral("Heading Font Size:"), column / 2, true, Gravity.LEFT);
			lineFontSizeEditView = new SettingsEditView(program.getContext(), program.getLiteral("Line Font Size:"), column / 2, true, Gravity.LEFT);
			newMinutesEditView = new SettingsEditView(program.getContext(), program.getLiteral("New Orders:"), column / 2, true, Gravity.LEFT);
			lateMinutesEditView = new SettingsEditView(program.getContext(), program.getLiteral("Late Orders:"), column / 2, true, Gravity.LEFT);
			overDueMinutesEditView = new SettingsEditView(program.getContext(), program.getLiteral("Over Due Orders:"), column / 2, true, Gravity.LEFT);
            fontNameDropDown = new SettingsDropDown(program.getContext(), program.getLiteral("Font:"), fontNames, column / 2);

			// Portrait stacks one control per line; landscape packs them into lines of up to
			// three, with the RTL box beside the display name.
			if (portrait) {
				mainLayout.addView(generalOptions, headingParams);
				mainLayout.addView(displayNameEditView, halfParams);
				mainLayout.addView(numberRowsDropDown, halfParams);
				mainLayout.addView(numberColumnsDropDown, halfParams);
                mainLayout.addView(preparedPanelLimitDropDown, halfParams);
				mainLayout.addView(rtlCheckBox, halfParams);
				mainLayout.addView(headingFontSizeEditView, halfParams);
				mainLayout.addView(lineFontSizeEditView, halfParams);
                mainLayout.addView(fontNameDropDown, halfParams);
				mainLayout.addView(orderOptions, headingParams);
				mainLayout.addView(newMinutesEditView, halfParams);
				mainLayout.addView(lateMinutesEditView, halfParams);
				mainLayout.addView(overDueMinutesEditView, halfParams);
			} else {
				mainLayout.addView(generalOptions, headingParams);
				SettingsLineLayout nameLayout = new SettingsLineLayout(program.getContext());
				nameLayout.addView(displayNameEditView, halfParams);
				nameLayout.addView(rtlCheckBox, halfParams2);
				mainLayout.addView(nameLayout, fullParams);
				SettingsLineLayout dropDownLayout = new SettingsLineLayout(program.getContext());
				dropDownLayout.addView(numberRowsDropDown, halfParams);
				dropDownLayout.addView(numberColumnsDropDown, halfParams);
                dropDownLayout.addView(preparedPanelLimitDropDown, halfParams);
                mainLayout.addView(dropDownLayout, fullParams);
				SettingsLineLayout fontLayout = new SettingsLineLayout(program.getContext());
				fontLayout.addView(headingFontSizeEditView, halfParams);
				fontLayout.addView(lineFontSizeEditView, halfParams);
                fontLayout.addView(fontNameDropDown, halfParams);
				mainLayout.addView(fontLayout, fullParams);
				mainLayout.addView(orderOptions, headingParams);
				SettingsLineLayout minuteLayout = new SettingsLineLayout(program.getContext());
				minuteLayout.addView(newMinutesEditView, halfParams);
				minuteLayout.addView(lateMinutesEditView, halfParams);
				minuteLayout.addView(overDueMinutesEditView, halfParams);
				mainLayout.addView(minuteLayout, fullParams);
			}
			
			// Toggles the isRTL field directly and mirrors it on the box and the display-name
			// alignment; saveConfig reads the box, so both must stay in step.
			rtlCheckBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isRTL = !isRTL;
					rtlCheckBox.setChecked(isRTL);
					if (isRTL)
						displayNameEditView.parmEditText.setGravity(Gravity.RIGHT);
					else
						displayNameEditView.parmEditText.setGravity(Gravity.LEFT);
				}
			});
			
			// Seeding runs after every widget exists. The setItemSelected calls take string forms
			// of the numbers, and an unmatched value such as an empty font name keeps the first
			// list entry.
			displayNameEditView.setText(displayName);
			int displayNameAlignment = Gravity.LEFT;
			if (isRTL)
				displayNameAlignment = Gravity.RIGHT;
			displayNameEditView.parmEditText.setGravity(displayNameAlignment);
			numberRowsDropDown.setItemSelected("" + numRows);
			numberColumnsDropDown.setItemSelected("" + numColumns);
			rtlCheckBox.setChecked(isRTL);
			headingFontSizeEditView.setText("" + headingFontSize);
			lineFontSizeEditView.setText("" + lineFontSize);
            fontNameDropDown.setItemSelected(configFontName);
            newMinutesEditView.setText("" + newMinutes);
			lateMinutesEditView.setText("" + lateMinutes);
			overDueMinutesEditView.setText("" + overDueMinutes);
            // A limit of 0 or less selects All, matching how saveConfig writes All as 0.
            if (preparedPanelLimit > 0)
                preparedPanelLimitDropDown.setItemSelected("" + preparedPanelLimit);
            else
                preparedPanelLimitDropDown.setItemSelected("All");

            LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
			scrollViewParams.setMargins(0, 0, 0, 0);
			scrollViewParams.gravity = Gravity.TOP | Gravity.LEFT;
			
			// The form column sits inside the ScrollView, which sits inside main, inside this
			// layout; each is layoutHeight tall, so only the ScrollView's content can grow past
			// the frame.
			scrollLayout.addView(mainLayout, scrollLayoutParams);
			main.addView(scrollLayout, scrollViewParams);
			addView(main, layoutParams);
			
			main.requestLayout();
        }
	}

	/**
	 * Passes each uncaught exception on to the handler that was the default when onCreate ran, so
	 * the normal crash handling still happens while the dialog is open.
	 */
	class ExceptionHandler implements Thread.UncaughtExceptionHandler {
		   @Override
		   public void uncaughtException(Thread thread, Throwable arg1) {
		      StackTraceElement[] arr = arg1.getStackTrace();
		      int max = arr.length;
		      String report = arg1.getLocalizedMessage();
		      for(int i = 0; i < max; i++) {
		         report = report + arr[i] + "\n";
		      }
		      
		      SettingsScreen.this.defaultUEH.uncaughtException(thread, arg1);
		   }
		}

}
