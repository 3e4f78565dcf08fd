/*
 * Builds and runs the Android views for one restaurant order on an order display. The header has
 * two rows showing elapsed time, ticket number, order type, server, a fire icon and the table or
 * customer name. The body lists line items grouped as appetizers, main courses and cancelled
 * lines, and the footer holds an in-prep toggle, a rush label and a bump button. setOrder must run
 * before the heading and footer getters, since it builds those views and the line views from the
 * order it receives. Taps change processStatus strings on the order and its items, report each
 * change through AccuPOSDisplayCore, and then either rebuild the panel or pass the order to the
 * parent view's showOrders.
 */
package mobile.accuposdisplay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import mobile.POSDataObjects.DisplayItem;
import mobile.POSDataObjects.DisplayOrder;
import mobile.POSDataObjects.DisplayRecipeItem;
import mobile.POSDataObjects.POSDataContainer;

/**
 * Holds layout sizes copied from the parent view at construction, the order being shown, and the
 * header views built most recently. The header fields are replaced each time setOrder builds a new
 * HeadingView, and updateTime writes to whichever set is current.
 */
public class OrderPanelGP {
	
	/**
	 * Order-type text for the header. setOrder sets it before building HeadingView, which reads it
	 * once, so a later setTitle call does not change a header that is already built.
	 */
	String title = "";
	/**
	 * Header container whose background color shows how late the order is. HeadingView creates it,
	 * and both updateTime methods recolor it.
	 */
	LinearLayout headerLayout = null;
	LinearLayout headingView = null;
	LinearLayout footerLayout = null;
	LinearLayout line1Layout = null;
	LinearLayout line2Layout = null;
	TextView timeTextView = null;
	/**
	 * Created by HeadingView. setHasVoids dereferences it, so setOrder builds the heading before
	 * addLineItems can call setHasVoids.
	 */
	TextView hasVoidsTextView = null;
	Button bumpButton = null;
	Button newInPrepButton = null;
	TextView rushStatusTextView = null;
	ImageView fireImageView = null;
	LinearLayout bottomButtonsView = null;
	/**
	 * Height left for the line list after the header and footer heights are taken from the panel
	 * height. It is set when HeadingView is built and stays zero before that.
	 */
	int scrollHeight = 0;
	AccuPOSDisplayCore program = null;
	
	int textColor = Color.BLACK;
	int headingTextColor = Color.WHITE;
	int width = 0;
	int height = 0;
	int background = 0;
	float headingFontSize = 0f;
	float orderListFontSize = 0f;
	/**
	 * Each footer column is a third of the width less two pixels of frame. A width of 302 gives
	 * 100, so three columns fill the 300 pixels inside the button row.
	 */
	int bumpButtonWidth = 0;
	int inPrepButtonWidth = 0;
	int buttonsHeight = 0;
	/**
	 * Spacing unit of one fortieth of the panel width, for example 10 pixels on a 400-pixel panel.
	 * The header column widths are all derived from it.
	 */
	int pad = 0;
	float inPrepButtonFontSize = 0f;
	
	Typeface typeface = null;
	Typeface boldTypeface = null;
	
	/**
	 * The order being shown. setOrder sets it, and every builder and handler here reads it and
	 * expects it to be non-null.
	 */
	public DisplayOrder thisOrder = null;
	
	/**
	 * Supplies colors, fonts, sizes and the lateness thresholds. It is also the view whose
	 * showOrders is called after a bump or a reset.
	 */
	OrderMonitorViewGP parent = null;
	
	SimpleDateFormat timeFormat = null;
	DecimalFormat decimal = null;
	
	Drawable dividerLine = null;
	
	/**
	 * Flat list of views in display order, filled by addLineItems: section headings and item rows,
	 * each followed directly by that item's choice and recipe rows.
	 */
	Vector lineLayouts = null;
	/**
	 * Every OrderPanel handed out by getPanelLayout, so setOrderPanelInPrep and
	 * OrderPanel.updateTime can restyle all of them together.
	 */
	Vector panelLayouts = null;
	
	public DisplayOrder getOrder(){
		return thisOrder;
	}

	public void setTitle(String title){
		this.title  = title;
	}

	/**
	 * Shows the translated "V" marker in the header or blanks it. It needs hasVoidsTextView from a
	 * HeadingView that has already been built.
	 */
	public void setHasVoids(boolean hasVoids){
		if(hasVoids) hasVoidsTextView.setText(program.getLiteral("V"));
		else hasVoidsTextView.setText("");
	}

	/**
	 * Copies fonts, colors and sizes from the parent view and derives the column and padding sizes
	 * from width. No views are built here apart from the shared divider drawable, so setOrder must
	 * run before the heading or footer getters return anything.
	 */
	public OrderPanelGP(AccuPOSDisplayCore program, OrderMonitorViewGP parent, int width, int height){
		
		this.program = program;
		this.width = width;
		this.background = parent.panelBackground;
		this.orderListFontSize = parent.lineItemFontSize;
		this.headingFontSize = parent.headingFontSize;
		// The value is truncated to a whole number first: a heading size of 20 gives 14, and 21
		// also gives 14 because 14.7 is cut down.
		inPrepButtonFontSize = (int)(headingFontSize * 0.70f);
		this.bumpButtonWidth = (width - 2) / 3;
		this.inPrepButtonWidth = this.bumpButtonWidth;
		this.buttonsHeight = parent.panelButtonsHeight;
		this.pad = this.width / 40;
		this.typeface = parent.typeface;
		this.boldTypeface = parent.boldTypeface;
		this.parent = parent;
		this.textColor = parent.textColor;
		this.height = height;

		// Formats elapsed milliseconds, not a clock time. A Timestamp built from a duration lies
		// that many milliseconds after the epoch, and the UTC zone stops a local offset from being
		// added. Only minutes and seconds are shown, so 75 minutes 3 seconds prints as 15:03.
		timeFormat = new SimpleDateFormat("mm:ss");
		timeFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		// Formats positive and negative numbers with up to two decimals and no grouping: 2.5
		// prints as "2.5" and 3.0 prints as "3".
		decimal = new DecimalFormat("####0.##;-####0.##");
		// One Drawable, two pixels tall and inset by pad on both sides. Every divider built by this
		// object gets its own copy as background, since a view sets its background's bounds.
		this.dividerLine = program.getGraphicImage("DIVIDER_LINE", this.width - (pad * 2), 2, program.getLiteral(""));
		panelLayouts = new Vector();
		
	}

	/**
	 * Each call creates a new OrderPanel bound to the given order and records it in panelLayouts.
	 * The panel's line container starts empty.
	 */
	public LinearLayout getPanelLayout(DisplayOrder thisOrder){
		OrderPanel thisPanel = new OrderPanel(program.getContext(), thisOrder);
		panelLayouts.add(thisPanel);
		return thisPanel;
	}

	/**
	 * Applies to every panel handed out by getPanelLayout, not just one of them.
	 */
	public void setOrderPanelInPrep(boolean inPrep){
		
		int count = panelLayouts.size();
		
		for(int n = 0; n < panelLayouts.size(); n++){
			OrderPanel aPanel = (OrderPanel)panelLayouts.get(n);
			if(inPrep){
				// Measured at the exact panel width with unbounded height, so the in-progress
				// image can be sized to the lines' full height before it becomes the background.
				aPanel.orderLinesPanel.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(0,	View.MeasureSpec.UNSPECIFIED));
				int panelHeight = aPanel.orderLinesPanel.getMeasuredHeight();
				Drawable gb = program.getGraphicImage("IN_PROGRESS_BACKGROUND", width, panelHeight, "");
				aPanel.orderLinesPanel.setBackground(gb);
			} else {
				// Leaving prep drops the image and restores the plain panel color.
				aPanel.orderLinesPanel.setBackgroundColor(background);
			}
		}
	}

	/**
	 * Does nothing for a null status or a status equal to "Prepared" (ignoring case).
	 * "PreparedRUSH" is not equal, so it passes through and gets the plain background.
	 * "In-ProcessRUSH" contains "In-Process", so it gets the in-progress image.
	 */
	public void setPanelBackground(){
		
        if(thisOrder!=null && thisOrder.processStatus!=null && thisOrder.processStatus.compareToIgnoreCase("Prepared") != 0) {
        	if(thisOrder.processStatus.contains("In-Process")){
        		setOrderPanelInPrep(true);
        	} else {
        		setOrderPanelInPrep(false);
        	}
        }

	}

	/**
	 * Refreshes the elapsed time and the header color band and can be called repeatedly. It writes
	 * to the header views of the most recent HeadingView. A null created time shows 00:00 and
	 * keeps the order in the new band.
	 */
	public void updateTime(){
		long duration = 0;
		
		if(thisOrder.created != null){
			duration = (new Date().getTime()) - thisOrder.created.getTime();
		}
		Timestamp durationStamp = new Timestamp(duration);
		timeTextView.setText(timeFormat.format(durationStamp));
		// Counts whole minutes, truncated: 599999 ms is 9 minutes.
		long minutes = duration / 1000 / 60;
		// An order whose status contains the translated "Prepared" literal always gets the
		// completed color. Otherwise the overdue test runs first and wins: with lateMinutes of 10
		// and overDueMinutes of 20, 15 minutes picks the late color and 25 picks overdue.
		if(thisOrder.processStatus == null || !thisOrder.processStatus.contains(program.getLiteral("Prepared"))){
			if(minutes >= parent.overDueMinutes){
				headerLayout.setBackgroundColor(parent.overDueBackground);
			} else if(minutes >= parent.lateMinutes) {
				headerLayout.setBackgroundColor(parent.lateBackground);
			} else {
				headerLayout.setBackgroundColor(parent.newBackground);
			}
		} else {
				headerLayout.setBackgroundColor(parent.completedBackground);
		}
	}

	/**
	 * Needs a non-null order with a non-null items list, because the title and the sort read both
	 * before the later null check. The order of steps matters: the title is set before HeadingView
	 * reads it, negative-quantity lines are sorted and removed before line views are built, and
	 * the heading exists before addLineItems calls setHasVoids.
	 */
	public void setOrder(DisplayOrder thisOrder){
		
		this.thisOrder = thisOrder;
		// Carry-out wins when both flags are set, and an order with neither flag is shown as
		// Dine-In.
		setTitle(thisOrder.carryOutOrder?"Carry-Out":thisOrder.delivery?"Delivery":"Dine-In");
		Collections.sort(this.thisOrder.items, new LineSort());
		
		removeVoidedLineItems();

		headingView = new HeadingView(program.getContext());
        footerLayout = new FooterView(program.getContext());
   
        if(this.thisOrder!=null && this.thisOrder.items!=null)
        {
        	addLineItems();
        }
		
	}

	/**
	 * Rebuilds lineLayouts from scratch, so a second call discards the views from the first.
	 */
	private void addLineItems(){
		
		lineLayouts = new Vector();

		int pad = width / 40;
        
        DisplayItem thisItem;
        
        // show the order sections and line items
        if((thisOrder != null) && (thisOrder.items != null))
        {
        		// group the items into appetizers, main courses and voided items
				ArrayList appItems = new ArrayList();
				ArrayList mnItems = new ArrayList();
				ArrayList voidItems = new ArrayList();

	        	int lineCount = thisOrder.items.size();
	        	
				for(int n = 0; n < lineCount; n++)
				{
					thisItem = (DisplayItem)thisOrder.items.get(n);
				
		            // lineStatus must be non-null. Any status containing a capital V counts as
		            // voided, whatever its quantity or doNotPrint flag.
		            if(thisItem.lineStatus.contains("V"))
		            {
		            	voidItems.add(thisItem);
		            }
		            else
		            {
						// Lines that are not voided but have a quantity of 0.001 or less, or are
						// flagged doNotPrint, go into no list and are not shown.
						if(thisItem.isAppetizer && (thisItem.quantity > 0.001) && !thisItem.doNotPrint)
						{
							appItems.add(thisItem);
						}
		
						else if(!thisItem.isAppetizer && (thisItem.quantity > 0.001) && !thisItem.doNotPrint)
						{
							mnItems.add(thisItem);
						}
					}
				}

				
				int itemCount = appItems.size();
				for(int n = 0; n < itemCount; n++)
				{
					// The heading is added only ahead of the first appetizer, so an order with no
					// appetizers gets no Appetizers heading.
					if(n==0)
					{
						LineSectionView appHead = new LineSectionView(program.getContext(), "Appetizers");
						lineLayouts.add(appHead);
					}
					thisItem = (DisplayItem)appItems.get(n);
					// The index passed to each row restarts at 0 in every group.
					LineItemView current = new LineItemView(program.getContext(), thisItem, n);
					lineLayouts.add(current);
					// The item view keeps its choice and recipe rows instead of adding them to
					// itself. They are appended here so that each set follows its item in the flat
					// list.
					if(current.choiceLines!=null && current.choiceLines.size() > 0) {
						for(int x = 0; x < current.choiceLines.size(); x++) {
							View choice = (View)current.choiceLines.get(x);
							lineLayouts.add(choice);
						}
					}
					if(current.recipeLines!=null && current.recipeLines.size() > 0) {
						for(int x = 0; x < current.recipeLines.size(); x++) {
							View recipeLine = (View)current.recipeLines.get(x);
							lineLayouts.add(recipeLine);
						}
					}
				}
				

				// Main courses use the same layout as the appetizer group, under their own
				// heading.
				itemCount = mnItems.size();
				
				for(int n = 0; n < itemCount; n++)
				{
					if(n == 0)
					{
						LineSectionView mainHead = new LineSectionView(program.getContext(), "Main Courses");
						lineLayouts.add(mainHead);
					}
					thisItem = (DisplayItem)mnItems.get(n);
					LineItemView current = new LineItemView(program.getContext(), thisItem, n);
					lineLayouts.add(current);
					if(current.choiceLines!=null && current.choiceLines.size()>0) {
						for(int x = 0; x < current.choiceLines.size(); x++) {
							View choice = (View)current.choiceLines.get(x);
							lineLayouts.add(choice);
						}
					}
					if(current.recipeLines!=null && current.recipeLines.size()>0) {
						for(int x = 0; x < current.recipeLines.size(); x++) {
							View recipeLine = (View)current.recipeLines.get(x);
							lineLayouts.add(recipeLine);
						}
					}
				}

				itemCount = voidItems.size();

				// Any voided line turns on the header's V marker. A newly built heading starts
				// blank, so a rebuilt panel with no voided lines shows no marker.
				if(itemCount > 0) this.setHasVoids(true);
				
				// Voided lines come last, with no section heading and without their choice or
				// recipe rows.
				for(int n = 0; n < itemCount; n++)
	        	{
					thisItem = (DisplayItem)voidItems.get(n);
	            	LineItemView current = new LineItemView(program.getContext(), thisItem, n);
	            	lineLayouts.add(current);
	        	}
				
        }

	}
	
	/**
	 * Marks every item and then the order as prepared, both locally and through program. It then
	 * stamps the completion time, passes the order alone to the parent's showOrders, and sends a
	 * text when a customer phone number is set. The order's processStatus must be non-null here,
	 * and an order with an empty item list is still bumped.
	 */
	public void bumpOrder(){

		if(thisOrder!=null && thisOrder.items!=null)
		{
    		int count = thisOrder.items.size();
    		DisplayItem dItem = null;
    		for(int n = 0; n < count; n++){
    			dItem = (DisplayItem)thisOrder.items.get(n);
                dItem.processStatus = "Prepared";
                this.program.updateLineItemProcessStatus(thisOrder.number, dItem.key, "Prepared");
    		}
            // keep the rush flag on the prepared status
            String rush = thisOrder.processStatus.contains("RUSH")?"RUSH":"";
            // For example "NewRUSH" becomes "PreparedRUSH", and "In-Process" becomes "Prepared".
            this.program.updateOrderProcessStatus(thisOrder.number, thisOrder.ticketNumber, "Prepared" + rush);
            thisOrder.processStatus = "Prepared" + rush;
            Date rightNow = new Date();
            thisOrder.dateCompleted = new Timestamp(rightNow.getTime());
            POSDataContainer orders = new POSDataContainer();
            orders.add(thisOrder);
            parent.showOrders(orders);
            if(thisOrder.customerPhone!=null && !thisOrder.customerPhone.isEmpty()) program.sendSMSMessage(thisOrder.customerPhone);
            		

		}
        		
	}

	/**
	 * Undoes a bump. It clears every item's status, sets the order to "In-Progress" plus any RUSH
	 * suffix, clears the completion time, and switches the parent to its open-order view before
	 * showing this order again.
	 */
	public void resetBumpOrder(){

		if(thisOrder!=null && thisOrder.items!=null)
		{
    		int count = thisOrder.items.size();
    		DisplayItem dItem = null;
    		for(int n = 0; n < count; n++){
    			dItem = (DisplayItem)thisOrder.items.get(n);
                dItem.processStatus = "";
                this.program.updateLineItemProcessStatus(thisOrder.number, dItem.key, "");
    			
    		}

            // The assignment below evaluates its right side before writing, so it still sees the
            // old RUSH suffix. The new status contains neither "Prepared" nor "In-Process", so a
            // rebuilt footer shows the bump face and an unchecked in-prep button.
            this.program.updateOrderProcessStatus(thisOrder.number, thisOrder.ticketNumber, "In-Progress" + (thisOrder.processStatus.contains("RUSH")?"RUSH":""));
    		thisOrder.processStatus = "In-Progress" + (thisOrder.processStatus.contains("RUSH")?"RUSH":"");
    		thisOrder.dateCompleted = null;

            POSDataContainer orders = new POSDataContainer();
            orders.add(thisOrder);
            parent.showingOpenOrders = true;
            parent.showingCompletedOrders = false;
            parent.showOrders(orders);
		}
        		
	}

	/**
	 * Drops every line with a negative quantity from the order's item list in two passes. The
	 * first pass gathers their keys and the second removes items by key, so the scan never shifts
	 * indexes underneath itself.
	 */
	public void removeVoidedLineItems(){
		
		Vector removes = new Vector();
		DisplayItem thisItem = null;
		
		if(thisOrder!=null && thisOrder.items!=null) {

			// The scan runs from the end, so removes holds keys in reverse list order. The second
			// loop walks removes backwards, which deletes items in forward list order.
			for(int n = thisOrder.items.size() - 1; n > -1; n--){
	            
				thisItem = (DisplayItem)thisOrder.items.get(n);
	
	            if(thisItem.quantity  < 0){
	            	removes.add(Long.valueOf(thisItem.key));
	            }
	        }
				
		}

		int removeCount = removes.size();
        for(int i = removeCount - 1; i > -1; i--){
        	long aKey = (Long)removes.get(i);
        	long lineKey = 0;
	        // Each collected key removes one item: the first in the list that carries that key.
	        for(int n = 0; n < thisOrder.items.size(); n++){
	        	thisItem = (DisplayItem)thisOrder.items.get(n);
	        	lineKey = thisItem.key;
	            if(lineKey == aKey){
	            	thisOrder.items.remove(n);
	            	break;
	            }
	            
	        }
        	
        }
        		
	}

	/**
	 * Bumps the order once every item's status equals "Prepared" (ignoring case). Otherwise it
	 * rebuilds the panel through setOrder, so the new sort order and strike-through show the
	 * change. An empty item list counts as all prepared. Item statuses must be non-null.
	 */
	public void checkAllItemsPrepared(){
		
		if(thisOrder!=null && thisOrder.items!=null){
			int count = thisOrder.items.size();
			boolean done = true;
			DisplayItem dItem = null;
			for(int n = 0; n < count; n++){
				dItem = (DisplayItem)thisOrder.items.get(n);
				if(dItem.processStatus.compareToIgnoreCase("Prepared") != 0) {
					done = false;
					break;
				}
			}
			if(done) {
				bumpOrder();
			} else {
				setOrder(thisOrder);
			}
		}
	}

	/**
	 * completed is the item's new state. LineItemView calls this after select has already flipped
	 * it, so true writes "Prepared" and false clears the status, both on the item and through
	 * program.
	 */
	public void setProcessStatus(boolean completed, DisplayItem lineItem){
		
		lineItem.processStatus = completed?"Prepared":"";
        this.program.updateLineItemProcessStatus(thisOrder.number, lineItem.key, completed?"Prepared":"");
        		
	}

	public LinearLayout getHeadingView(){
		return headingView;
	}
	
	public LinearLayout getFooterView(){
		return footerLayout;
	}
	
	/**
	 * Returns a new divider on every call, because an Android view can have only one parent.
	 */
	public DividerView getDividerView(){
		return new DividerView(program.getContext());
	}

	/**
	 * Builds the bottom bar: a thin divider, then one row holding the in-prep toggle on the left,
	 * the rush label in the middle and the bump button on the right, each a third of the inner
	 * width. It reads thisOrder, which must be set, and stores the buttons and the row in the
	 * outer fields.
	 */
	class FooterView extends LinearLayout {
		
		public FooterView(Context context) {
			super(context);
			
			this.setOrientation(VERTICAL);

			// layout params for the in-prep button, rush label and bump button
			LinearLayout.LayoutParams inPrepLayoutParams = new LinearLayout.LayoutParams(
	        		(inPrepButtonWidth), buttonsHeight);
	        inPrepLayoutParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
	        inPrepLayoutParams.setMargins(0, 0, 0, 0);
	        
	        LinearLayout.LayoutParams bumpLayoutParams = new LinearLayout.LayoutParams(
	        		(bumpButtonWidth), buttonsHeight);
	        bumpLayoutParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
	        bumpLayoutParams.setMargins(0, 0, 0, 0);
	        
	        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
	        		(bumpButtonWidth), buttonsHeight);
	        buttonLayoutParams.setMargins(0, 0, 0, 0);
	        buttonLayoutParams.gravity = Gravity.CENTER;

			// The bump button has two faces, bump for open orders and reset for prepared ones.
			// Each pressed image comes from program.getPressedStateImage, given the base image.
			Drawable bb = program.getGraphicImage("BUMP_BUTTON", 
					bumpButtonWidth, buttonsHeight, 
					program.getLiteral(""));
			Drawable bbp = program.getPressedStateImage("BUMP_BUTTON_PRESSED", bb, false);
			Drawable rb = program.getGraphicImage("RESET_BUMP_BUTTON", 
					bumpButtonWidth, buttonsHeight, 
					program.getLiteral(""));
			Drawable rbp = program.getPressedStateImage("RESET_BUMP_BUTTON_PRESSED", rb, false);
			// get drawables for in prep button
			final Drawable ip = program.getGraphicImage("NEW_INPREP_BUTTON", 
					inPrepButtonWidth, buttonsHeight, 
					program.getLiteral(""));
			final Drawable ipc = program.getGraphicImage("NEW_INPREP_BUTTON_CHECKED", 
					inPrepButtonWidth, buttonsHeight, 
					program.getLiteral(""));
			
			bottomButtonsView = new LinearLayout(program.getContext());
			bottomButtonsView.setOrientation(LinearLayout.HORIZONTAL);

			bumpButton = new Button(program.getContext());

			StateListDrawable bumpStates = new StateListDrawable();

			// The face is fixed when the footer is built. The click handler below re-reads the
			// current status to choose between bump and reset.
			if(thisOrder.processStatus!=null && thisOrder.processStatus.contains("Prepared")){
				// The pressed state is added first because a StateListDrawable uses the first
				// state set that matches, and the empty set matches every state.
				bumpStates.addState(new int[] {android.R.attr.state_pressed}, rbp);
				bumpStates.addState(new int[] {}, rb);
			} else {
				bumpStates.addState(new int[] {android.R.attr.state_pressed}, bbp);
				bumpStates.addState(new int[] {}, bb);
			}

			bumpButton.setBackgroundDrawable(bumpStates);
			bumpButton.setPadding(0, 0, 0, 0);
			bumpButton.setOnClickListener(new Button.OnClickListener() {
			    public void onClick(View thisButton) {
			    	if(thisOrder.processStatus!=null && thisOrder.processStatus.contains("Prepared")){
			    		resetBumpOrder();
			    	} else {
			    		bumpOrder();
			    	}

			   }
			});
	        
	        // now add the in-prep button
			newInPrepButton = new Button(program.getContext());

			newInPrepButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

			// The button starts checked when the status contains "In-Process". Its selected state
			// is what the click handler flips.
			if(thisOrder.processStatus!=null && thisOrder.processStatus.contains("In-Process")){
				newInPrepButton.setSelected(true);
				newInPrepButton.setBackgroundDrawable(ipc);
			} else {
				newInPrepButton.setSelected(false);
				newInPrepButton.setBackgroundDrawable(ip);
			}
			
			newInPrepButton.setOnClickListener(new Button.OnClickListener() {
			    public void onClick(View thisButton) {
			    	// Ignored for Prepared orders, rush ones too, or a null status. The toggle
			    	// switches between "In-Process" and "New" and re-appends RUSH, so "NewRUSH"
			    	// becomes "In-ProcessRUSH".
			    	if(thisOrder != null && thisOrder.processStatus != null && !thisOrder.processStatus.contains("Prepared")) {
			    		boolean isNewInPrep = !newInPrepButton.isSelected();
			    		newInPrepButton.setSelected(isNewInPrep);
			    		String oldStatus = thisOrder.processStatus;
			    		boolean isRush = oldStatus.contains("RUSH");
						String newStatus = "";
			    		if(isNewInPrep) {
			    			setOrderPanelInPrep(true);
			    			thisButton.setBackgroundDrawable(ipc);
			    			newStatus = "In-Process";
			    		} else {
			    			setOrderPanelInPrep(false);
			    			thisButton.setBackgroundDrawable(ip);
			    			newStatus = "New";
			    		}    	
			    		if(isRush) newStatus += "RUSH";
			    		thisOrder.processStatus = newStatus;
			    		program.updateOrderProcessStatus(thisOrder.number, newStatus);
			    	}
			    }
			});

			// Add rush status here
			rushStatusTextView = new TextView(program.getContext());
			rushStatusTextView.setGravity(Gravity.CENTER);
			// The label stays empty unless the status contains RUSH, but it still takes up its
			// middle column.
			if(thisOrder.processStatus!=null && thisOrder.processStatus.contains("RUSH")){
				rushStatusTextView.setText("RUSH");
			}
			rushStatusTextView.setTextSize(headingFontSize);
			rushStatusTextView.setTypeface(boldTypeface);
			rushStatusTextView.setPadding(0, 0, 0, 0);
			rushStatusTextView.setTextColor(Color.RED);

			bottomButtonsView.addView(newInPrepButton, inPrepLayoutParams);
			bottomButtonsView.addView(rushStatusTextView, buttonLayoutParams);
			bottomButtonsView.addView(bumpButton, bumpLayoutParams);
			bottomButtonsView.setId(6005);
			bottomButtonsView.setBackgroundColor(background);			
			
			ImageView dividerLine = new ImageView(program.getContext());
			dividerLine.setBackground(OrderPanelGP.this.dividerLine.getConstantState().newDrawable());
			dividerLine.setId(6006);
	        LinearLayout.LayoutParams hLines1 = new LinearLayout.LayoutParams(width, 2);
	        hLines1.setMargins(0, 0, 0, 0);
			addView(dividerLine, hLines1);
			
			LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(
	        		(width - 2), (buttonsHeight - 1));
	        buttonsLayoutParams.setMargins(1, 0, 0, 1);
			addView(bottomButtonsView, buttonsLayoutParams);
		}
	}
	
	/**
	 * Width and side margins come from the parent view's pad rather than this object's, which
	 * centers the divider with parent.pad on each side.
	 */
	class DividerView extends ImageView {
		public DividerView(Context context) {
			super(context);
			setBackground(dividerLine.getConstantState().newDrawable());
	        LinearLayout.LayoutParams hLines = new LinearLayout.LayoutParams(width - (parent.pad * 2), LinearLayout.LayoutParams.WRAP_CONTENT);
	        hLines.setMargins(parent.pad, 0, parent.pad, 0);
	        hLines.gravity = Gravity.CENTER;
			this.setLayoutParams(hLines);
		}
	}
	
	/**
	 * Builds the two-row header. Row one shows elapsed time, the V marker, the ticket number and
	 * the order type. Row two shows the server, the fire icon, and the table or customer name. It
	 * also sets the outer header fields that updateTime and setHasVoids use and computes
	 * scrollHeight, so it must be built before those run.
	 */
	class HeadingView extends LinearLayout {
		public HeadingView(Context context) {
			super(context);
			// get the fire icon
			Drawable fire = program.getGraphicImage("ORDER_FIRED", Math.round((float)pad * 2), Math.round((float)pad * 2), "");

			// create the TextViews
			hasVoidsTextView = new TextView(program.getContext());
			hasVoidsTextView.setGravity(Gravity.CENTER);
			hasVoidsTextView.setTextSize(headingFontSize);
			hasVoidsTextView.setTypeface(boldTypeface);
			hasVoidsTextView.setPadding(0, 0, 0, 0);
			hasVoidsTextView.setTextColor(Color.WHITE);
			
			fireImageView = new ImageView(program.getContext());
			fireImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			fireImageView.setImageBitmap(((BitmapDrawable)fire).getBitmap());
			// INVISIBLE hides the icon but keeps its space, so row two keeps the same layout
			// whether or not the order is fired.
			if(thisOrder.fireOrder) fireImageView.setVisibility(View.VISIBLE);
			else fireImageView.setVisibility(View.INVISIBLE);
			int headerHeight = parent.panelHeaderHeight;
			int footerHeight = parent.panelButtonsHeight;
			int headerWidth = width;
			// For example, a 600-pixel panel with an 80-pixel header and 60-pixel buttons leaves
			// 460.
			scrollHeight = height - (footerHeight + headerHeight);
			// Each of the two header rows gets half the header height.
			int h = headerHeight / 2;
			
			headerLayout = new LinearLayout(program.getContext());
			headerLayout.setGravity(Gravity.CENTER);
			headerLayout.setOrientation(VERTICAL);

			line1Layout = new LinearLayout(program.getContext());
			line1Layout.setGravity(Gravity.LEFT);
			line1Layout.setOrientation(HORIZONTAL);

			line2Layout = new LinearLayout(program.getContext());
			line2Layout.setGravity(Gravity.LEFT);
			line2Layout.setOrientation(HORIZONTAL);
	        
			// c is a third of the inner width. The time column w gives up three pads to the V
			// marker, which is two pads wide with a one-pad left margin. At width 400 (pad 10), c
			// is 126 and w is 96, so row one takes 96 + 30 + 126 + 126 = 378 of the 380 inner
			// pixels.
			int c = (headerWidth - (pad * 2))/3;
			int w = c - (pad * 3);
			
			// line layout params
	        LinearLayout.LayoutParams c1layoutParams = new LinearLayout.LayoutParams(
	        		(w), h);
	        c1layoutParams.setMargins(0, 0, 0, 0);
	        c1layoutParams.gravity = Gravity.LEFT;
	        
	        LinearLayout.LayoutParams c1slayoutParams = new LinearLayout.LayoutParams(
	        		(c/2), h);
	        c1slayoutParams.setMargins(0, 0, 0, 0);
	        c1slayoutParams.gravity = Gravity.LEFT;

	        LinearLayout.LayoutParams vlayoutParams = new LinearLayout.LayoutParams(
	        		(pad * 2), h);
	        vlayoutParams.setMargins(pad, 0, 0, 0);
	        vlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
	        
	        LinearLayout.LayoutParams layoutParamsc2 = new LinearLayout.LayoutParams(
	        		(c), h);
	        layoutParamsc2.setMargins(0, 0, 0, 0);
	        layoutParamsc2.gravity = Gravity.CENTER_HORIZONTAL;

	        LinearLayout.LayoutParams layoutParamsc2a = new LinearLayout.LayoutParams(
	        		(c), h);
	        layoutParamsc2a.setMargins(0, 0, 0, 0);
	        layoutParamsc2a.gravity = Gravity.CENTER_HORIZONTAL;

	        LinearLayout.LayoutParams layoutParamsc2s = new LinearLayout.LayoutParams(
	        		(c), h);
	        layoutParamsc2s.setMargins(0, 0, 0, 0);
	        layoutParamsc2s.gravity = Gravity.CENTER_HORIZONTAL;

	        LinearLayout.LayoutParams layoutParamsc2t = new LinearLayout.LayoutParams(
	        		(c), h);
	        layoutParamsc2t.setMargins(0, 0, 0, 0);
	        layoutParamsc2t.gravity = Gravity.CENTER_HORIZONTAL;

			// In row two, the server and name columns each take c plus half of c less four pads,
			// which leaves room for the fire icon's two pads plus one pad of margin on each side.
			// At width 400, c1s is 43 + 126 = 169, and 169 + 40 + 169 = 378.
			int c1s = ((c - (pad * 4)) / 2) + c;
	        LinearLayout.LayoutParams layoutParamsc1s = new LinearLayout.LayoutParams(
	        		(c1s), h);
	        layoutParamsc1s.setMargins(0, 0, 0, 0);
	        layoutParamsc1s.gravity = Gravity.LEFT;

	        LinearLayout.LayoutParams layoutParamsc1t = new LinearLayout.LayoutParams(
	        		(c1s), h);
	        layoutParamsc1t.setMargins(0, 0, 0, 0);
	        layoutParamsc1t.gravity = Gravity.LEFT;

	        LinearLayout.LayoutParams layoutParamsc3f = new LinearLayout.LayoutParams(
	        		(int)(pad * 2f), (int)(pad * 2f));
	        layoutParamsc3f.gravity = Gravity.BOTTOM;
	        layoutParamsc3f.setMargins(pad, 0, pad, (pad / 4) * 3);

	        LinearLayout.LayoutParams layoutParamsc1st = new LinearLayout.LayoutParams(
	        		(c1s), h);
	        layoutParamsc1st.setMargins(0, 0, 0, 0);
	        layoutParamsc1st.gravity = Gravity.LEFT;

	        LinearLayout.LayoutParams layoutParamsc1nt = new LinearLayout.LayoutParams(
	        		(c1s), h);
	        layoutParamsc1nt.setMargins(0, 0, 0, 0);
	        layoutParamsc1nt.gravity = Gravity.CENTER_HORIZONTAL;

	        // table label
			TextView tableLabel = new TextView(program.getContext());
			tableLabel.setText(program.getLiteral("Table:") + " ");
			tableLabel.setTextColor(headingTextColor);
			tableLabel.setGravity(Gravity.LEFT);
			tableLabel.setPadding(0, 0, 0, 0);
			tableLabel.setTextSize(headingFontSize);
			tableLabel.setTypeface(typeface);
			tableLabel.setBackgroundColor(Color.TRANSPARENT);
			
	        // time
			timeTextView = new TextView(program.getContext());
			timeTextView.setGravity(Gravity.BOTTOM|Gravity.LEFT);

			// Same elapsed-time calculation as updateTime, run once here for the first display and
			// the first band color.
			long duration = 0;
			
			if(thisOrder.created != null){
				duration = (new Date().getTime()) - thisOrder.created.getTime();
			}
			Timestamp durationStamp = new Timestamp(duration);
			timeTextView.setText(timeFormat.format(durationStamp));
			timeTextView.setTextSize(headingFontSize);
			timeTextView.setTypeface(typeface);
			timeTextView.setPadding(0, 0, 0, 0);
			timeTextView.setTextColor(headingTextColor);
			
	        // order type text
			TextView eatTypeLabel = new TextView(program.getContext());
			eatTypeLabel.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
			eatTypeLabel.setText(title);
			eatTypeLabel.setTextSize(headingFontSize);
			eatTypeLabel.setTypeface(typeface);
			eatTypeLabel.setPadding(0, 0, 0, 0);
			eatTypeLabel.setTextColor(headingTextColor);

	        // server text
			TextView server = new TextView(program.getContext());
			server.setGravity(Gravity.BOTTOM|Gravity.LEFT);
			server.setText(thisOrder.server);
			server.setTextSize(headingFontSize);
			server.setTypeface(typeface);
			server.setPadding(0, 0, 0, 0);
			server.setTextColor(headingTextColor);

			String oName = "" + thisOrder.number;

	        // table/name label
			TextView tableOrName = new TextView(program.getContext());
			tableOrName.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
			tableOrName.setTypeface(typeface);
			// A non-empty table wins. Otherwise the name is shown only if it differs from the
			// order number (ignoring case), so an order named by its own number shows nothing
			// here. The name must be non-null in that branch.
			if(thisOrder.table!=null && !thisOrder.table.isEmpty()) {
				tableOrName.setText(thisOrder.table);
				tableOrName.setTextSize(headingFontSize);
			} else {
				if(thisOrder.name.compareToIgnoreCase(""+thisOrder.number) != 0){
					Rect bounds = new Rect();
					tableOrName.setText(thisOrder.name);
					float size = headingFontSize;
					tableOrName.setTextSize(size);
					tableOrName.getPaint().getTextBounds(
							tableOrName.getText().toString(),
							0,
							tableOrName.getText().length(),
							bounds);
					// shrink long names
					if(bounds.width() > (c - (pad * 2))) size -= (int)((double)size * 0.22d);
					// A name wider than a column less two pads shrinks by about 22%, with the
					// reduction cut to whole units: a size of 20 becomes 16.
					tableOrName.setTextSize(size);
				}
			}
			tableOrName.setPadding(0, 0, 0, 0);
			tableOrName.setTextColor(headingTextColor);
	        
	        // ticket # text
			TextView ticketNumberText = new TextView(program.getContext());
			ticketNumberText.setGravity(Gravity.CENTER);
			// A ticket number above 1 is appended: order 42, ticket 2 shows "42-2", while ticket 1
			// shows just "42".
			ticketNumberText.setText(thisOrder.ticketNumber > 1?(oName + "-" + thisOrder.ticketNumber):oName);
			ticketNumberText.setTextSize(headingFontSize);
			ticketNumberText.setTypeface(typeface);
			ticketNumberText.setPadding(0, 0, 0, 0);
			ticketNumberText.setTextColor(headingTextColor);
			

            // container for time
			LinearLayout timeContainer = new LinearLayout(program.getContext());
			timeContainer.setGravity(Gravity.LEFT);
			timeContainer.setOrientation(HORIZONTAL);

            // container for order type
			LinearLayout eatTypeContainer = new LinearLayout(program.getContext());
			eatTypeContainer.setGravity(Gravity.LEFT);
			eatTypeContainer.setOrientation(HORIZONTAL);

            // container for server
			LinearLayout serverContainer = new LinearLayout(program.getContext());
			serverContainer.setGravity(Gravity.LEFT);
			serverContainer.setOrientation(HORIZONTAL);

            // container for table or name
			LinearLayout tableOrNameContainer = new LinearLayout(program.getContext());
			tableOrNameContainer.setGravity(Gravity.LEFT);
			tableOrNameContainer.setOrientation(HORIZONTAL);

            // container for ticket number
			LinearLayout ticketContainer = new LinearLayout(program.getContext());
			ticketContainer.setGravity(Gravity.LEFT);
			ticketContainer.setOrientation(HORIZONTAL);

			timeContainer.addView(timeTextView, c1slayoutParams);
			line1Layout.addView(timeContainer, c1layoutParams);
			line1Layout.addView(hasVoidsTextView, vlayoutParams);
			ticketContainer.addView(ticketNumberText, layoutParamsc2a);
			line1Layout.addView(ticketContainer, layoutParamsc2);
			eatTypeContainer.addView(eatTypeLabel, layoutParamsc2s);
			line1Layout.addView(eatTypeContainer, layoutParamsc2t);
			
			serverContainer.addView(server, layoutParamsc1t);
			line2Layout.addView(serverContainer, layoutParamsc1s);
			line2Layout.addView(fireImageView, layoutParamsc3f);
			tableOrNameContainer.addView(tableOrName, layoutParamsc1nt);
			line2Layout.addView(tableOrNameContainer, layoutParamsc1st);

	        LinearLayout.LayoutParams headerTextParams = new LinearLayout.LayoutParams(
	        		(headerWidth - (pad * 2)), LinearLayout.LayoutParams.WRAP_CONTENT);
	        headerTextParams.gravity = Gravity.LEFT;
	        headerTextParams.setMargins(pad, 0, pad, 0);
	        headerLayout.addView(line1Layout, headerTextParams);
	        headerLayout.addView(line2Layout, headerTextParams);

			headerLayout.setId(5000);
			
			// The colour bands use the parent's lateMinutes and overDueMinutes, as updateTime does.
			long minutes = duration / 1000 / 60;
			if(thisOrder.processStatus == null || !thisOrder.processStatus.contains(program.getLiteral("Prepared"))){
				if(minutes >= parent.overDueMinutes){
					headerLayout.setBackgroundColor(parent.overDueBackground);
				} else if(minutes >= parent.lateMinutes) {
					headerLayout.setBackgroundColor(parent.lateBackground);
				} else {
					headerLayout.setBackgroundColor(parent.newBackground);
				}
			} else {
					headerLayout.setBackgroundColor(parent.completedBackground);
			}

	        // These params go on the HeadingView itself, not on headerLayout, which is added with
	        // default params. The header fills its parent's width at headerHeight.
	        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
	        headerLayoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
			addView(headerLayout);
			
			setLayoutParams(headerLayoutParams);
		}
	}

	
	/**
	 * A black frame around the lines container: the container's one-pixel margins let the black
	 * background show as a border. The panel keeps its own order reference, separate from the
	 * outer one.
	 */
	class OrderPanel extends LinearLayout {
		
		LinearLayout orderLinesPanel = null;
		DisplayOrder thisOrder = null;

		public OrderPanel(Context context, DisplayOrder thisOrder) {
			super(context);
			
			this.thisOrder = thisOrder;
			
			this.setOrientation(VERTICAL);
			this.setBackgroundColor(Color.BLACK);
			
			orderLinesPanel = new LinearLayout(context);
			orderLinesPanel.setOrientation(VERTICAL);
			orderLinesPanel.setBackgroundColor(background);

			LinearLayout.LayoutParams vLinesLayoutParams = new LinearLayout.LayoutParams(
	        		(LinearLayout.LayoutParams.WRAP_CONTENT), LinearLayout.LayoutParams.FILL_PARENT);
			vLinesLayoutParams.gravity = Gravity.CENTER;
			vLinesLayoutParams.setMargins(1, 1, 1, 1);
			
			this.addView(orderLinesPanel, vLinesLayoutParams);
		}
		
		public LinearLayout getOrderLinesPanel(){
			return orderLinesPanel;
		}

		/**
		 * Computes the time from this panel's own order but writes it to the outer timeTextView
		 * and headerLayout, which belong to the heading built most recently. It then invalidates
		 * and re-lays out any HeadingView found directly inside the line container of any recorded
		 * panel.
		 */
		public void updateTime(){
			long duration = 0;
			
			if(thisOrder.created != null){
				duration = (new Date().getTime()) - thisOrder.created.getTime();
			}
			Timestamp durationStamp = new Timestamp(duration);
			timeTextView.setText(timeFormat.format(durationStamp));
			long minutes = duration / 1000 / 60;
			if(thisOrder.processStatus == null || !thisOrder.processStatus.contains(program.getLiteral("Prepared"))){
				if(minutes >= parent.overDueMinutes){
					headerLayout.setBackgroundColor(parent.overDueBackground);
				} else if(minutes >= parent.lateMinutes) {
					headerLayout.setBackgroundColor(parent.lateBackground);
				} else {
					headerLayout.setBackgroundColor(parent.newBackground);
				}
			} else {
					headerLayout.setBackgroundColor(parent.completedBackground);
			}
			
			if(panelLayouts!=null) {
				LinearLayout pLayout = null;
				OrderPanel oPanel = null;
				int panelCount = panelLayouts.size();
				for(int n = 0; n < panelCount; n++) {
					oPanel = (OrderPanel)panelLayouts.get(n);
					if(oPanel!=null && oPanel.orderLinesPanel!=null){
						pLayout = oPanel.orderLinesPanel;
	    	        	int lineCount = pLayout.getChildCount();
	    	        	View lineView = null;
	
	    	        	for(int x = 0; x < lineCount; x++)
	    				{
	    	        		lineView = oPanel.orderLinesPanel.getChildAt(x);
	    					// Only direct children that are HeadingView instances are refreshed;
	    					// other rows are left alone.
	    					if(lineView instanceof HeadingView){
	    						lineView.invalidate();
								lineView.requestLayout();
	    					}
	        			}
					}

				}
			}
		}
	}

	class LineSort implements Comparator
    {
        /**
         * Two DisplayItems are ordered by a case-insensitive comparison of processStatus, so an
         * empty status sorts before "Prepared". A negative quantity sorts before any other, whatever
         * the status. Any pair that is not two DisplayItems compares as equal.
         * Collections.sort is stable, so lines with the same status keep their incoming order.
         * processStatus must be non-null on every item.
         */
        public int compare(Object o1, Object o2)
        {
        	Class c1 = o1.getClass();
        	Class c2 = o2.getClass();
        	
        	int result = 0;
        	
        	// The class match is exact, so an instance of a DisplayItem subclass also compares as
        	// equal.
        	if((c1 == DisplayItem.class) && (c2 == DisplayItem.class))
        	{
        		DisplayItem li1;
            	DisplayItem li2;
            	li1 = (DisplayItem)o1;
            	li2 = (DisplayItem)o2;
                result = 0;
                
                if(li1.processStatus.trim().isEmpty()){
                	result = 1;
                }
                
                if(li1.processStatus.compareToIgnoreCase("Prepared") == 0){
                	result = -1;
                }

                if(li1.processStatus.compareToIgnoreCase(li2.processStatus) < 0){
                	result = -1;
                }
                if(li1.processStatus.compareToIgnoreCase(li2.processStatus) > 0){
                	result = 1;
                }
                if(li1.processStatus.compareToIgnoreCase(li2.processStatus) == 0){
                	result = 0;
                }

                // The quantity checks run last so they override the status order. When both lines
                // are negative, the status result stands.
                if(li1.quantity < 0 && li2.quantity >= 0){
                	result = -1;
                }
                if(li2.quantity < 0 && li1.quantity >= 0){
                	result = 1;
                }
        	}
        	
            return result;
        }
    }

	/**
	 * A section heading row: divider, centered translated label, divider. Each divider is sized so
	 * the whole row fills the panel width.
	 */
	class LineSectionView extends LinearLayout
    {
	    ImageView dividerView1 = null;
	    ImageView dividerView2 = null;
        
        public LineSectionView(Context context, String sectionName)
        {
            super(context);
            this.setOrientation(HORIZONTAL);

            TextView label = new TextView(context);
            label.setText(program.getLiteral(sectionName));
            label.setTextColor(textColor);
            label.setTextSize(orderListFontSize);
            label.setTypeface(typeface);
    		label.setEllipsize(TextUtils.TruncateAt.END);
    		label.setSingleLine(true);
            int p = parent.pad;
            
	        LinearLayout.LayoutParams layoutParamsl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        layoutParamsl.setMargins(p, 0, p, 0);
	        layoutParamsl.gravity = Gravity.CENTER_HORIZONTAL;
	        
            // now calculate the length of the dividers
	        Rect labelSize = new Rect();
	        label.getPaint().getTextBounds(
	        		label.getText().toString(),
	        		0,
	        		label.getText().length(),
	        		labelSize);
	        int labelLength = labelSize.width();
	        
	        // Each divider gets half of what is left after the label and the outer pads, less two
	        // pads for its own margins. At width 400, pad 10 and a label 80 wide: (380 - 80) / 2 -
	        // 20 = 130, and 150 + 100 + 150 fills 400.
	        int dividerLength = (((width - (p * 2)) - labelLength)/2) - (p * 2);

	        dividerView1 = new ImageView(program.getContext());
	        dividerView1.setBackground(dividerLine.getConstantState().newDrawable());
	        dividerView2 = new ImageView(program.getContext());
	        dividerView2.setBackground(dividerLine.getConstantState().newDrawable());

	        LinearLayout.LayoutParams layoutParamsv = new LinearLayout.LayoutParams(dividerLength, LayoutParams.WRAP_CONTENT);
	        layoutParamsv.setMargins(p, 0, p, 0);
	        layoutParamsv.gravity = Gravity.CENTER;
            addView(dividerView1, layoutParamsv);
            
            addView(label, layoutParamsl);

            layoutParamsv = new LinearLayout.LayoutParams(dividerLength, LayoutParams.WRAP_CONTENT);
	        layoutParamsv.setMargins(p, 0, p, 0);
	        layoutParamsv.gravity = Gravity.CENTER;
            addView(dividerView2, layoutParamsv);
        }
        
    }

	/**
	 * One recipe component shown under a line item. Its quantity is cut to a whole number, so 2.5
	 * shows as 2, then the translated x, then the description. LineItemView builds these only
	 * while the order is not prepared.
	 */
	class RecipeItemView extends LinearLayout
    {
        TextView description = null;
        TextView quantity = null;
        LinearLayout descriptionPanel = new LinearLayout(program.getContext());
        
        public RecipeItemView(Context context, String desc, float qty)
        {
            super(context);
            
            description = new TextView(context);
            description.setText((int)qty + program.getLiteral("x") + " " + desc);
            description.setTextColor(parent.normalLineItemText);
            description.setTextSize(orderListFontSize);
            description.setTypeface(boldTypeface);
    		description.setEllipsize(TextUtils.TruncateAt.END);
    		description.setSingleLine(true);

	        LinearLayout.LayoutParams layoutParamsv = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
	        layoutParamsv.setMargins(pad, 0, 0, 0);
	        layoutParamsv.gravity = Gravity.LEFT;
	        descriptionPanel.addView(description, layoutParamsv);
	        
	        addView(descriptionPanel);
        }
        
    }

    /**
     * A choice row. Extending LineTextView lets setTypeFace cast choice rows to LineTextView.
     */
    class ChoiceView extends LineTextView
    {
        public ChoiceView(Context context)
        {
            super(context);
        }

    }

    /**
     * A text view that can draw its own red strike line when addStrike is set. This is separate
     * from the paint-flag strike-through that setTypeFace applies.
     */
    class LineTextView extends TextView
    {
        public Paint paint;
        public boolean addStrike = false;
        
        public LineTextView(Context context)
        {
            super(context);
            init(context);
        }

        public LineTextView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public LineTextView(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            init(context);
        }

        /**
         * Called from the one- and three-argument constructors. The stroke is 4
         * density-independent pixels converted to screen pixels.
         */
        private void init(Context context)
        {
            paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStrokeWidth(4*getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            if(addStrike){
            	Rect tBounds = new Rect();
    	        String text = this.getText().toString();
    	        this.getPaint().getTextBounds(text, 0, text.length(), tBounds);
    	        int tWidth = tBounds.width();
    	        int tHeight = this.getHeight();

    	        // The line runs from the left edge to ten pixels past the text's measured width,
    	        // at half the view's height.
    	        canvas.drawLine(0, this.getHeight()/2, tWidth + 10, this.getHeight()/2, paint);
            }
        }

    }

	/**
	 * One ordered line: an optional CANCELLED row, then the quantity and description row. Choice
	 * and recipe rows are built and kept in choiceLines and recipeLines but not added to this
	 * view; addLineItems places them after it. A tap marks the line prepared, and a long press
	 * undoes that.
	 */
	class LineItemView extends LinearLayout
    {
        public DisplayItem lineItem = null;
        TextView canceledLabel = null;
        LineTextView description = null;
        TextView originalText = null;
        DecimalFormat decimal = null;
        public boolean even = false;
        public boolean completed = false;
        public int index = -1;
        LinearLayout descriptionPanel = null;
        /**
         * Rows this item takes: one for the description plus one per choice and recipe row. The
         * CANCELLED row is not counted.
         */
        public int numLines = 0;
        Vector choiceLines = null;
        Vector recipeLines = null;
        
        public LineItemView(Context context, DisplayItem item, int index)
        {
            super(context);
            
            choiceLines = new Vector();
            recipeLines = new Vector();

            // Indent unit of one thirtieth of the width. Choice rows indent two units and recipe
            // rows three.
            int adj = (width / 30);

			decimal = new DecimalFormat("####0.00;-####0.00");

            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_VERTICAL);

            this.index = index;
            
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
            descriptionPanel = new LinearLayout(program.getContext());
            
            lineItem = item;
            
            // A voided line gets the CANCELLED label in its own row. The panel is then replaced so
            // the description starts on a new row.
            if(lineItem.lineStatus.contains("V"))
            {
	            canceledLabel = new TextView(context);
	            canceledLabel.setText(program.getLiteral("CANCELLED"));
	            canceledLabel.setTextColor(Color.RED);
	            canceledLabel.setTextSize(orderListFontSize);
	            canceledLabel.setTypeface(boldTypeface);

		        LinearLayout.LayoutParams layoutParamsv = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        layoutParamsv.setMargins(adj, 0, 0, 0);
		        layoutParamsv.gravity = Gravity.LEFT;
		        descriptionPanel.addView(canceledLabel, layoutParamsv);
		        addView(descriptionPanel);
		        descriptionPanel = new LinearLayout(program.getContext());
            }
            
            description = new LineTextView(context);
            // The quantity is cut to a whole number: 2.0 prints as 2, followed by the translated x
            // and the description.
            description.setText((int)lineItem.quantity + program.getLiteral("x") + " " + lineItem.description);
            description.setTextColor(parent.normalLineItemText);
            description.setTextSize(orderListFontSize);
            description.setTypeface(boldTypeface);
    		description.setEllipsize(TextUtils.TruncateAt.END);
    		description.setSingleLine(true);

	        LinearLayout.LayoutParams layoutParamsv = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
	        layoutParamsv.setMargins(adj, 0, 0, 0);
	        layoutParamsv.gravity = Gravity.LEFT;
	        descriptionPanel.addView(description, layoutParamsv);
	        
	        addView(descriptionPanel);
	        
	        numLines++;
	        
	        if(lineItem.choices != null && lineItem.choices.size() > 0)
	        {
	        	int choiceCount = lineItem.choices.size();
	        	String choiceText = "";
	        	ChoiceView choiceView = null;
	        	
	        	for(int n = 0; n < choiceCount; n++)
	        	{
	        		choiceText = (String)lineItem.choices.get(n);
	        		choiceView = new ChoiceView(context);
	        		choiceView.setTextColor(program.getTextColor("CHOICES_TEXT"));
	        		choiceView.setTextSize(orderListFontSize);
	        		choiceView.setTypeface(typeface);
	        		choiceView.setEllipsize(TextUtils.TruncateAt.END);
	        		choiceView.setSingleLine(true);
	        		choiceView.setText(choiceText);
	        		
	    	        LinearLayout.LayoutParams layoutParamsv2 = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
	    	        layoutParamsv2.setMargins((adj * 2), 0, 0, 0);
	    	        layoutParamsv2.gravity = Gravity.LEFT;
	    	        choiceView.setLayoutParams(layoutParamsv2);
	    	        choiceLines.add(choiceView);
	    	        numLines++;
	        	}
	        }

	        // Recipe rows are skipped once the order is prepared. This reads the outer panel's
	        // order, whose processStatus must be non-null.
	        if(!thisOrder.processStatus.contains("Prepared") && (lineItem.recipeItems!=null) && (lineItem.recipeItems.size() > 0)){
	        	int recCount = lineItem.recipeItems.size();
	        	DisplayRecipeItem dri = null;
	        	RecipeItemView riView = null;
	        	for(int r = 0; r < recCount; r++) {
	        		dri = (DisplayRecipeItem)lineItem.recipeItems.get(r);
	        		riView = new RecipeItemView(context, dri.description, dri.quantity);
		            LinearLayout.LayoutParams layoutParamsv2 = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		            layoutParamsv2.setMargins((adj * 3), 0, 0, 0);
		            layoutParamsv2.gravity = Gravity.LEFT;
		            riView.setLayoutParams(layoutParamsv2);
		            recipeLines.add(riView);
		            numLines++;
	        	}
	        }

            // Voided lines start struck through, because select flips completed from false to
            // true.
            if(lineItem.lineStatus.contains("V"))
            {
                select();
            }

            // An item already prepared also starts struck through. A voided item that is also
            // prepared stays completed, since this line sets true instead of flipping.
            if(lineItem.processStatus!=null && lineItem.processStatus.contains(program.getLiteral("Prepared"))) {
            	completed = true;
            	setTypeFace();
            }

			setOnClickListener(new OnClickListener() {
		        public void onClick(View view) {
		        	// A tap acts only on a line that is not yet completed, on an order that is not
		        	// yet prepared. select flips completed to true, the new state is saved, and
		        	// checkAllItemsPrepared then either bumps the whole order or rebuilds the
		        	// panel.
		        	if(!completed && !thisOrder.processStatus.contains(program.getLiteral("Prepared"))){
		        		select();
		                setProcessStatus(completed, lineItem);
		                checkAllItemsPrepared();
		        	}
		        }
		      });
			setOnLongClickListener(new OnLongClickListener() {
		        public boolean onLongClick(View view) {
		        	// A long press is the undo. It acts only on a completed line: it flips the
		        	// line back, clears its status, and triggers the check that rebuilds the
		        	// panel. Returning true consumes the press, so no tap follows it.
		        	if(completed && !thisOrder.processStatus.contains(program.getLiteral("Prepared"))){
		        		select();
		                setProcessStatus(completed, lineItem);
		                checkAllItemsPrepared();
		        	}
		    		return true;
		        }
		      });
        }
        
        /**
         * Every flip of completed goes through here, which keeps the strike flag in step with the
         * state that setTypeFace toggles.
         */
        public void select()
        {
        	completed = !completed;
        	setTypeFace();
        }
        
        public void setTypeFace()
        {
        	// The completed branch sets the strike-through flag with OR, so running it twice does
        	// no harm.
        	if(completed)
        	{
	            description.setPaintFlags(description.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	            description.setTextColor(parent.normalLineItemText);
	            if(choiceLines != null && choiceLines.size() > 0)
	            {
	            	int choiceCount = choiceLines.size();
	            	
	            	for(int n = 0; n < choiceCount; n++)
	            	{
	            		LineTextView choice = (LineTextView)choiceLines.get(n);
	            		choice.setPaintFlags(choice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	            		choice.setTextColor(program.getTextColor("CHOICES_TEXT"));
	            		choice.invalidate();
	            	}
	            }
	            description.invalidate();
        	}
        	else
        	{
	            // XOR flips the flag instead of clearing it, so this branch relies on the flag
	            // having been set while the line was completed. The only call paths reach it after
	            // the completed branch has run.
	            description.setPaintFlags(description.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
	            description.setTextColor(parent.normalLineItemText);
	            if(choiceLines != null && choiceLines.size() > 0)
	            {
	            	int choiceCount = choiceLines.size();
	            	
	            	for(int n = 0; n < choiceCount; n++)
	            	{
	            		LineTextView choice = (LineTextView)choiceLines.get(n);
	            		choice.setPaintFlags(choice.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
	            		choice.setTextColor(program.getTextColor("CHOICES_TEXT"));
	            		choice.invalidate();
	            	}
	            }
	            description.invalidate();
        	}
        }
        
    }

}
