package mobile.accuposdisplay;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

import mobile.POSDataObjects.Font;

public class LogoSplashView {
	
	AccuPOSDisplay program = null;
	public FrameLayout main = null;
	public LinearLayout logoLayout = null;
	
	public LogoSplashView(AccuPOSDisplay accuPOS){
		program = accuPOS;
	}
	
	public void show(){
		main.setVisibility(View.VISIBLE);
		main.bringToFront();
		main.invalidate();
	}
	
	public void bringToFront(){
		// Only makes the frame visible; unlike show, it neither reorders nor invalidates it.
		main.setVisibility(View.VISIBLE);
	}
	
	public void initialize(Hashtable params){
		main = new FrameLayout(program.getContext());
		logoLayout = new LinearLayout(program.getContext());
		logoLayout.setOrientation(LinearLayout.VERTICAL);
		logoLayout.setBackgroundColor(Color.WHITE);
		logoLayout.setGravity(Gravity.CENTER);
		
		Point screenSize = program.getDeviceScreenSize(false, false);
		int pixelWidth = screenSize.x;
		int pixelHeight = screenSize.y;
		// Integer division runs before rounding, so a 1000-pixel screen gives a 33-pixel strip and
		// leaves 967 pixels for the logo.
		int copyrightHeight = Math.round(pixelHeight / 30);
		pixelHeight = pixelHeight - copyrightHeight;
		
		Font copyrightFont = program.getFont("NORMAL", "LOGIN_COPYRIGHT");
		
		Drawable logoDrawable = program.getGraphicImage("SPLASH_LOGO",pixelWidth,pixelHeight,"");
		logoLayout.setBackground(logoDrawable);
		FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		logoParams.gravity = Gravity.CENTER;
		
		logoLayout.setOnLongClickListener(new View.OnLongClickListener(){
			public boolean onLongClick(View arg0) {
				program.getServerAddress();
				return true;
			}});
		
		main.addView(logoLayout, logoParams);
		
		LinearLayout.LayoutParams copyrightParams = new LinearLayout.LayoutParams(pixelWidth,copyrightHeight);
		copyrightParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		copyrightParams.setMargins(0, pixelHeight, 0,0);
		
		String copyrightText = program.getCopyright()+" v"+program.getVersion();
		TextView textView = new TextView(program.getContext());
		textView.setBackgroundColor(Color.WHITE);
		textView.setTextColor(Color.BLACK);
		textView.setTypeface(copyrightFont.typeface);
		textView.setText(copyrightText);
		textView.setTextSize(copyrightFont.size);
		textView.setGravity(Gravity.RIGHT);
		textView.setPadding(0,0,20,0);

		main.addView(textView, copyrightParams);
		
		// Adds the overlay above the activity's existing content instead of replacing it.
		program.addContentView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

	}
}
