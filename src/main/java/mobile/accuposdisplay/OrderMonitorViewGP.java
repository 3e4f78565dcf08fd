/*
 * Merges incoming DisplayOrder batches into a running list and shows them as fixed-size order
 * panels in a sideways-scrolling grid, with a column of control buttons overlaid on the left.
 * initialize must run first: it reads size and timing attributes, derives panel geometry from the
 * screen size, builds the view tree, adds it to the program and asks for orders. Each showOrders
 * call splits the list into rush, open and prepared groups and rebuilds both the open and the
 * prepared layout from scratch, spreading an order over continuation panels when its lines or
 * footer don't fit. Only one of the two layouts is attached to the scroll view at a time, and the
 * showing flags record which one. Those flags are read by the button colours, the paging methods
 * and the scroll listener, while orderList also feeds the item summary and the recall of the last
 * prepared order.
 */
package mobile.accuposdisplay;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import mobile.POSDataObjects.DisplayItem;
import mobile.POSDataObjects.DisplayOrder;
import mobile.POSDataObjects.Font;
import mobile.POSDataObjects.POSDataContainer;
import mobile.accuposdisplay.OrderPanelGP.ChoiceView;
import mobile.accuposdisplay.OrderPanelGP.HeadingView;
import mobile.accuposdisplay.OrderPanelGP.LineSectionView;
import mobile.accuposdisplay.OrderPanelGP.OrderPanel;

/**
 * Each OrderPanelGP built here receives this view in its constructor, and the grid fields below
 * (panelWidth, panelHeight, pad, rows) are set by initialize before showOrders may run.
 */
public class OrderMonitorViewGP implements OrderMonitorViewBase{

	AccuPOSDisplayCore program = null;
	FrameLayout main = null;
	LinearLayout mainPanel = null;
	LinearLayout scrollButtonPanel = null;
	LinearLayout scrollLayout = null;
	RelativeLayout openOrdersLayout = null;
	RelativeLayout preparedOrdersLayout = null;
	Button scrollPrevious = null;
	Button scrollNext = null;
	Button showSummary = null;
	Button showPrepared = null;
	Button showOpen = null;
	Button recallLast = null;
	Button showFuture = null;
	LinearLayout summaryLayout = null;
	
	/**
	 * Placement of the view as percentages of the screen; initialize turns width and height into
	 * viewWide and viewHigh, and top and left into pixel margins.
	 */
	int top = 0;
	int left = 0;
	int width = 0;
	int height = 0;
	int viewWide = 0;
	int viewHigh = 0;
	int viewTop = 0;
	int viewLeft = 0;
	boolean portrait = false;
	Typeface typeface = null;
	Typeface boldTypeface = null;
	int background = 0;
	int panelBackground = Color.WHITE;
	int textColor = 0;
	/**
	 * rows is how many panels stack in one column; columns is how many panel columns fit across
	 * viewWide. The Rows and Columns attributes can override both, and both are used as divisors,
	 * so neither may be 0.
	 */
	int rows = 2;
	 int columns = 4;
	
	/**
	 * Pixel sizes derived in initialize; panelHeight is the fixed height of every order panel and
	 * the limit against which measured line heights are summed.
	 */
	int panelHeaderHeight = 0;
	int panelWidth = 0;
	int panelHeight = 0;
	int referencePanelHeight = 0;
	int minPanelHeight = 0;
	int maxPanelHeight = 0;
	int panelButtonsHeight = 0;
	int pad = 0;
	int scrollButtonWidth = 0;
	int scrollButtonHeight = 0;
	/**
	 * A value of 0 here means initialize takes the size from the matching program font; the
	 * attributes can set them first.
	 */
	float headingFontSize = 0;
	float lineItemFontSize = 0;
	float buttonFontSize = 0;
	Font waitingOnOrdersFont = null;
	
	/**
	 * The minute thresholds default to 5, 10 and 15 when the attribute is missing;
	 * preparedPanelLimit caps how many prepared orders are laid out, 0 meaning no cap.
	 */
	int newMinutes = 0;
	int lateMinutes = 0;
	int overDueMinutes = 0;
	int preparedPanelLimit = 0;
	
	/**
	 * Arrow images for the Previous and Next buttons; the Prepared set replaces the plain set
	 * while the prepared layout is on show.
	 */
	Drawable scrollPreviousDrawable = null;
	Drawable scrollPreviousPressedDrawable = null;
	Drawable scrollNextDrawable = null;
	Drawable scrollNextPressedDrawable = null;
	Drawable scrollPreviousPreparedDrawable = null;
	Drawable scrollPreviousPreparedPressedDrawable = null;
	Drawable scrollNextPreparedRightDrawable = null;
	Drawable scrollNextPreparedRightPressedDrawable = null;
	
	int overDueBackground = 0;
	int lateBackground = 0;
	int newBackground = 0;
	int completedBackground = 0;
	int summaryBackground = 0;
	int summaryCategoryBackground = 0;
	int normalLineItemText = 0;
	int completedLineItemText = 0;
	int waitingOnOrdersText = 0;
	
	HorizontalScrollView horizontalScrollView = null;
	/**
	 * orderList holds every order received so far, merged by number and ticket number, and
	 * showOrders reorders it as rush, open, then prepared. showOrders also rebuilds openOrders and
	 * rushOrders, which the prepared layout pass and the empty check read.
	 */
	Vector orderList = null;
	Vector openOrders = null;
	Vector rushOrders = null;
	
	/**
	 * updating turns true from the second showOrders call onward, so the posted scroll step
	 * restores the old position instead of jumping to the start. The showing flags tell which
	 * layout is attached and drive the button colours, the arrow images and the layout that the
	 * paging methods count.
	 */
	boolean updating = false;
	boolean showingCompletedOrders = false;
	boolean showingOpenOrders = false;
	
	/**
	 * Whole-number format for summary quantities; DecimalFormat rounds half to even, so 2.5 shows
	 * as 2 and 3.5 as 4.
	 */
	DecimalFormat decimal = null;
	
	public OrderMonitorViewGP(AccuPOSDisplayCore program){
		this.program = program;
	}
	
	/**
	 * Merges a batch into orderList, then tears down and rebuilds both layouts from the whole
	 * list. Requires initialize to have run, because the scroll view, layouts, sizes and fonts
	 * come from it. A null or empty batch only shows the waiting message and leaves orderList as
	 * it was.
	 */
	public void showOrders(POSDataContainer orders){
		if(orders == null || orders.isEmpty()){
			showWaitingOnOrders();
			return;
		}
		
		// Read before the layouts are cleared, so that a refresh can scroll back to where the user
		// was.
		final int oldScrollX = horizontalScrollView.getScrollX();
		
		DisplayOrder thisOrder = null;

		RelativeLayout.LayoutParams mainParams;
		
		int orderCount = 0;
		int thisPanel = 0;
		int linesInPanel = 0;
		int thisCol = 0;
		int lastID = 0;
		int postID = 0;
		boolean lastWasSection = false;
		
		// The first call creates the list, and any later call marks itself as an update; the
		// runnable posted at the end reads that flag.
		if(orderList == null){
			orderList = new Vector();
		}else{
			updating = true;
		}
		
		if(orders != null && orders.size() > 0){
			updateOrderList(orders);
		}
		
		openOrders = new Vector();
		Vector preparedOrders = new Vector();
		rushOrders = new Vector();
		
		if(orderList != null && orderList.size() > 0){
			openOrders = new Vector(orderList);
			
			preparedOrders = new Vector();
			// Walks backwards so that removing an element does not shift the ones still to be
			// visited. An order is rush when its status contains RUSH but not the Prepared
			// literal. A status with both goes to the prepared group, and a null status leaves the
			// order open.
			for(int j = openOrders.size()-1; j > -1; j--){
				thisOrder = (DisplayOrder) openOrders.get(j);
				if(thisOrder.processStatus != null && thisOrder.processStatus.contains("RUSH") && !thisOrder.processStatus.contains(program.getLiteral("Prepared"))){
					rushOrders.add(thisOrder);
					openOrders.remove(thisOrder);
				}else if(thisOrder.processStatus != null && thisOrder.processStatus.contains(program.getLiteral("Prepared"))){
					preparedOrders.add(thisOrder);
					openOrders.remove(thisOrder);
				}
			}
			
			// Prepared orders are sorted newest completion first and open ones oldest creation
			// first. Rush orders are not sorted and keep the reverse of their earlier order, since
			// the backward walk added them last-first. The layout loops below walk orderList in
			// this rush, open, prepared order.
			orderList = new Vector();
			Collections.sort(preparedOrders, new PreparedSort());
			Collections.sort(openOrders, new OpenSort());
			orderList.addAll(rushOrders);
			orderList.addAll(openOrders);
			orderList.addAll(preparedOrders);
		}
		
		// Old panels are dropped from both layouts; every panel below is built fresh.
		scrollLayout.removeAllViews();
		scrollLayout.requestLayout();
		preparedOrdersLayout.removeAllViews();
		openOrdersLayout.removeAllViews();
		
		Vector layouts = new Vector();
		
		LinearLayout.LayoutParams lineLayoutParams;
		RelativeLayout.LayoutParams relParams;

//Start do the open orders layout	
		
		LinearLayout OOPanel = new LinearLayout(program.getContext());
		// An invisible leading spacer pad pixels wide. Its left margin of twice scrollButtonWidth
		// minus pad puts its right edge at the edge of the button column. The first panel sits to
		// its right with its own pad margin, so with scrollButtonWidth 64 and pad 5 the spacer
		// ends at 128 and the first panel starts at 133.
		OOPanel.setBackgroundColor(Color.TRANSPARENT);
		OOPanel.setId(8003);
		relParams = new RelativeLayout.LayoutParams(pad, viewHigh);
		relParams.setMargins((scrollButtonWidth*2)-pad, 0, 0, 0);
		relParams.addRule(RelativeLayout.ALIGN_TOP);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		OOPanel.setLayoutParams(relParams);
		
		layouts.add(OOPanel);
		
		// postID is the panel that the next column is placed to the right of, and lastID is the
		// panel placed last; both start at the spacer.
		postID = OOPanel.getId();
		lastID = OOPanel.getId();
		
		orderCount = orderList.size();
		boolean stripRush = true;
		boolean moreOrders = true;
		
		// first pass lays out the rush orders, second pass the remaining open orders
		while(moreOrders){
			for(int i = 0; i < orderCount; i++){
				thisOrder = (DisplayOrder) orderList.elementAt(i);
				
				// With stripRush true, only statuses containing RUSH pass; with it false, the
				// third test keeps only the others. These status tests expect every order reaching
				// the layout to have a non-null processStatus.
				if(!stripRush || thisOrder.processStatus.contains("RUSH")){
					// Prepared orders are skipped here and laid out in the second half of the
					// method.
					if(!preparedOrders.contains(thisOrder)){
						if(stripRush || !thisOrder.processStatus.contains("RUSH")){
							
							// One OrderPanelGP builds every panel for this order: getPanelLayout
							// is called again for each continuation panel, and lineLayouts, the
							// heading, the dividers and the footer all come from it. Panel ids
							// count up from 7500 across both passes, so RIGHT_OF and BELOW rules
							// can name any earlier panel.
							OrderPanelGP thisPanelData = new OrderPanelGP(program, this, panelWidth, panelHeight);
							thisPanelData.setOrder(thisOrder);
							LinearLayout thisOrderPanel = thisPanelData.getPanelLayout(thisOrder);
							thisOrderPanel.setId(thisPanel + 7500);
							LinearLayout orderLinesLayout = ((OrderPanel) thisOrderPanel).getOrderLinesPanel();
							
							Vector itemLayouts = thisPanelData.lineLayouts;
							int tot = 0;	
							
							// An order whose lineLayouts is null or empty gets no heading, no
							// footer and no panel at all, because linesInPanel stays 0.
							if(itemLayouts != null && itemLayouts.size() > 0){
								tot = itemLayouts.size();
							}
							
							int thisHeight = 0;
							View layoutToAdd = null;
							linesInPanel = 0;
							
							// Sums the measured heights of the heading, lines and dividers into
							// thisHeight. A line that brings the sum to panelHeight or more is not
							// added to the current panel; that panel is closed and the line starts
							// a new continuation panel.
							for(int j = 0; j < tot; j++){
								if(j == 0){
									HeadingView headerView = (HeadingView) thisPanelData.getHeadingView();
									orderLinesLayout.addView(headerView);
										
									// Measured at the exact panel width with no height limit,
									// which gives the height the view needs when wrapped to that
									// width.
									headerView.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
									thisHeight += headerView.getMeasuredHeight();
								}
								
								layoutToAdd = (View) itemLayouts.get(j);
			
								layoutToAdd.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
								int thisItemHeight = layoutToAdd.getMeasuredHeight();
								
								thisHeight += thisItemHeight;
								
								// The same grid rule places panels in every branch. The first
								// panel of a column sits to the right of lastID; the others go
								// below lastID and to the right of postID, the last panel of the
								// previous column. With rows 2, A goes right of the spacer, B goes
								// below A and becomes postID, and C goes right of B.
								if(thisHeight >= panelHeight){
									relParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
									relParams.setMargins(pad, pad, 0, 0);
									if(thisCol == 0){
										relParams.addRule(RelativeLayout.ALIGN_TOP);
										relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
									}else{
										if(rows == 1){
											relParams.addRule(RelativeLayout.ALIGN_TOP);
											relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
										}else{
											relParams.addRule(RelativeLayout.BELOW, lastID);
											relParams.addRule(RelativeLayout.RIGHT_OF, postID);
											// thisCol stays between 0 and rows-1 here, so this
											// equality test matches the modulo test used in the
											// other branches.
											if(thisCol + 1 == rows){
												postID = thisOrderPanel.getId();
												thisCol = -1;
											}	
										}
									}
									lastID = thisOrderPanel.getId();
									thisOrderPanel.setLayoutParams(relParams);
									
									thisPanelData.setPanelBackground();
									
									layouts.add(thisOrderPanel);
									thisPanel++;
									thisCol++;
									
									// The new panel gets the next id, because thisPanel was just
									// incremented.
									thisOrderPanel = thisPanelData.getPanelLayout(thisOrder);
									thisOrderPanel.setId(thisPanel + 7500);
									orderLinesLayout = ((OrderPanel) thisOrderPanel).getOrderLinesPanel();

									thisHeight = 0;
									
									// Continuation heading such as "Order 42-2 continued" in the
									// untranslated wording; the ticket suffix appears only when
									// ticketNumber is above 1. Its height is counted before the
									// carried line is added.
									TextView continuedText = new TextView(program.getContext());
									continuedText.setTextColor(Color.BLACK);
									continuedText.setTextSize((int) (0.8 * (lineItemFontSize)));
									continuedText.setTypeface(typeface);
									continuedText.setEllipsize(TextUtils.TruncateAt.END);
									continuedText.setSingleLine(true);
									String orderNumStr = "" + thisOrder.number;
									if(thisOrder.ticketNumber > 1){
										orderNumStr += "-" + thisOrder.ticketNumber;
									}
									continuedText.setText(program.getLiteral("Order") + " " + orderNumStr + program.getLiteral(" continued"));
									lineLayoutParams = new LinearLayout.LayoutParams(panelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
									lineLayoutParams.setMargins(pad/4, 0, 0, 0);
									lineLayoutParams.gravity = Gravity.LEFT;
									
									LinearLayout lineLayout = new LinearLayout(program.getContext());
									lineLayout.setOrientation(LinearLayout.VERTICAL);
									lineLayout.setBackgroundColor(background);
									lineLayout.addView(continuedText, lineLayoutParams);
									
									orderLinesLayout.addView(lineLayout,lineLayoutParams);
									lineLayout.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
									thisHeight += lineLayout.getMeasuredHeight();
								
									orderLinesLayout.addView(layoutToAdd);
									
									// The carried line is the only line in the new panel, so
									// linesInPanel restarts at 1, and the section test decides
									// whether the next line gets a divider.
									lastWasSection = (layoutToAdd instanceof LineSectionView);
									
									thisHeight += thisItemHeight;
									
									linesInPanel = 1;
									
								}else{
									// No divider goes before a choice line or after a section
									// line, and none before the first line. Each divider counts as
									// 2 pixels without being measured.
									if(j > 0 && !lastWasSection && !(layoutToAdd instanceof ChoiceView)){
										View dividerView = thisPanelData.getDividerView();
										orderLinesLayout.addView(dividerView);
										thisHeight += 2;
									}
									
									orderLinesLayout.addView(layoutToAdd);
									
									linesInPanel++;
									
									if(layoutToAdd instanceof LineSectionView){
										lastWasSection = true;
									}else{
										lastWasSection = false;
									}
								}
							} 

							if(linesInPanel > 0){ // check to see if footer will fit
								View footerView = thisPanelData.getFooterView();
								
								// The top margin pushes the footer to the bottom of the panel:
								// footMargin is what is left of panelHeight after the lines and
								// the footer height. With panelHeight 532, lines totalling 400 and
								// panelButtonsHeight 66, it is 66.
								LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, panelButtonsHeight);
								int footMargin = panelHeight - thisHeight - panelButtonsHeight;
								thisParams.setMargins(0, footMargin, 0, 0);
								thisParams.gravity = Gravity.BOTTOM;
								orderLinesLayout.addView(footerView,thisParams);
								
								footerView.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
								
								thisHeight += footerView.getMeasuredHeight();
								
								// The footer fits when the margin is not negative and the measured
								// total stays within panelHeight.
								if(thisHeight <= panelHeight && footMargin >= 0){
									relParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
									relParams.setMargins(pad, pad, 0, 0);
									
									if(thisCol == 0){
										relParams.addRule(RelativeLayout.ALIGN_TOP);
										relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
									}else{
										if(rows == 1){
											relParams.addRule(RelativeLayout.ALIGN_TOP);
											relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
										}else{
											relParams.addRule(RelativeLayout.BELOW, lastID);
											relParams.addRule(RelativeLayout.RIGHT_OF, postID);
											if((thisCol + 1) % rows == 0){
												postID = thisOrderPanel.getId();
												thisCol = -1;
											}
										}
									}
									
									lastID = thisOrderPanel.getId();
									thisOrderPanel.setLayoutParams(relParams);
									
									thisPanelData.setPanelBackground();
									layouts.add(thisOrderPanel);
									thisPanel++;
									thisCol++;
								}else{
									// The footer does not fit. The panel is placed without it, and
									// a continuation panel holding only the continued line and the
									// footer follows it in the grid.
									orderLinesLayout.removeView(footerView);
									relParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
									relParams.setMargins(pad, pad, 0, 0);
									
									if(thisCol == 0){
										relParams.addRule(RelativeLayout.ALIGN_TOP);
										relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
									}else{
										if(rows == 1){
											relParams.addRule(RelativeLayout.ALIGN_TOP);
											relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
										}else{
											relParams.addRule(RelativeLayout.BELOW, lastID);
											relParams.addRule(RelativeLayout.RIGHT_OF, postID);
											if((thisCol + 1) % rows == 0){
												postID = thisOrderPanel.getId();
												thisCol = -1;
											}
										}
									}
									
									lastID = thisOrderPanel.getId();
									thisOrderPanel.setLayoutParams(relParams);
									
									thisPanelData.setPanelBackground();
									
									layouts.add(thisOrderPanel);
									thisPanel++;
									thisCol++;	

									// Add Continued panel here
									
									thisOrderPanel = thisPanelData.getPanelLayout(thisOrder);
									thisOrderPanel.setId(thisPanel + 7500);
									orderLinesLayout = ((OrderPanel) thisOrderPanel).getOrderLinesPanel();
									
									thisHeight = 0;
									
									TextView continuedText = new TextView(program.getContext());
									continuedText.setTextColor(Color.BLACK);
									continuedText.setTextSize((int) (0.8 * (lineItemFontSize)));
									continuedText.setTypeface(typeface);
									continuedText.setEllipsize(TextUtils.TruncateAt.END);
									continuedText.setSingleLine(true);
									String orderNumStr = "" + thisOrder.number;
									if(thisOrder.ticketNumber > 1){
										orderNumStr += "-" + thisOrder.ticketNumber;
									}
									continuedText.setText(program.getLiteral("Order") + " " + orderNumStr + program.getLiteral(" continued"));
									lineLayoutParams = new LinearLayout.LayoutParams(panelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
									lineLayoutParams.setMargins(pad/4, 0, 0, 0);
									lineLayoutParams.gravity = Gravity.LEFT;
									
									LinearLayout lineLayout = new LinearLayout(program.getContext());
									lineLayout.setOrientation(LinearLayout.VERTICAL);
									lineLayout.setBackgroundColor(background);
									lineLayout.addView(continuedText, lineLayoutParams);
									
									orderLinesLayout.addView(lineLayout,lineLayoutParams);
									lineLayout.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
									thisHeight += lineLayout.getMeasuredHeight();
									
									// The same footer view and LayoutParams move to the new panel,
									// with a margin computed from the height of the continued line
									// alone.
									int margin = panelHeight - thisHeight - panelButtonsHeight;
									
									thisParams.setMargins(0, margin, 0, 0);
									thisParams.gravity = Gravity.BOTTOM;
									orderLinesLayout.addView(footerView,thisParams);
									
									relParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
									relParams.setMargins(pad, pad, 0, 0);
									
									if(thisCol == 0){
										relParams.addRule(RelativeLayout.ALIGN_TOP);
										relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
									}else{
										if(rows == 1){
											relParams.addRule(RelativeLayout.ALIGN_TOP);
											relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
										}else{
											relParams.addRule(RelativeLayout.BELOW, lastID);
											relParams.addRule(RelativeLayout.RIGHT_OF, postID);
											if((thisCol + 1) % rows == 0){
												postID = thisOrderPanel.getId();
												thisCol = -1;
											}
										}
									}
									
									lastID = thisOrderPanel.getId();
									thisOrderPanel.setLayoutParams(relParams);
									
									thisPanelData.setPanelBackground();
									
									layouts.add(thisOrderPanel);
									thisPanel++;
									thisCol++;
								}
							}
						}
					}
				}
				
			}
			// stripRush flips to false after the first pass, and the loop exits after the pass
			// that ran with it false.
			if(!stripRush){
				moreOrders = false;
			}else{
				stripRush = false;
			}
		}
		
		// A trailing spacer to the right of the last panel leaves a pad-wide gap at the end of the
		// scroll extent. If no panel was added, lastID is still the id of the leading spacer.
		LinearLayout tailPanel = new LinearLayout(program.getContext());
		tailPanel.setBackgroundColor(Color.TRANSPARENT);
		tailPanel.setId(8002);
		mainParams = new RelativeLayout.LayoutParams(pad, viewHigh);
		mainParams.setMargins(0, 0, 0, 0);
		mainParams.addRule(RelativeLayout.ALIGN_TOP);
		mainParams.addRule(RelativeLayout.RIGHT_OF, lastID);
		tailPanel.setLayoutParams(mainParams);
		layouts.add(tailPanel);
		
		int layCount = layouts.size();
		
		// Views are attached only now, after every rule is set. The two spacers are counted among
		// the children that scrollPrevious and scrollNext count.
		for(int k = 0; k < layCount; k++){
			LinearLayout openPanel = (LinearLayout) layouts.elementAt(k);
			 openOrdersLayout.addView(openPanel);
		}
		
		layouts = new Vector();
		
//Start do the Prepared Orders layout
		
		LinearLayout POPanel = new LinearLayout(program.getContext());
		// The same leading spacer and grid as the open layout. thisPanel and thisCol restart
		// because this is a separate RelativeLayout, where ids only need to be unique among its
		// own children.
		POPanel.setBackgroundColor(Color.TRANSPARENT);
		POPanel.setId(8003);
		relParams = new RelativeLayout.LayoutParams(pad, viewHigh);
		relParams.setMargins((scrollButtonWidth*2)-pad, 0, 0, 0);
		relParams.addRule(RelativeLayout.ALIGN_TOP);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		POPanel.setLayoutParams(relParams);
		
		layouts.add(POPanel);
		
		postID = POPanel.getId();
		lastID = POPanel.getId();
		
		thisPanel = 0;
		thisCol = 0;
		int panelCount = 0;
		
		orderCount = orderList.size();
		
		for(int i = 0; i < orderCount; i++){
			thisOrder = (DisplayOrder) orderList.elementAt(i);
			// Orders in neither the open nor the rush group are the prepared ones.
			if(!openOrders.contains(thisOrder) && !rushOrders.contains(thisOrder)){
				// preparedPanelLimit counts orders, not panels. With a limit of 3, the fourth
				// prepared order ends the loop, and since prepared orders come newest-completed
				// first, the three shown are the latest. An order split over continuation panels
				// still counts once.
				if(preparedPanelLimit > 0){
					if(panelCount + 1 > preparedPanelLimit){
						break;
					}
				}
				
				panelCount++;
				
				OrderPanelGP thisPanelData = new OrderPanelGP(program, this, panelWidth, panelHeight);
				thisPanelData.setOrder(thisOrder);
				LinearLayout thisOrderPanel = thisPanelData.getPanelLayout(thisOrder);
				thisOrderPanel.setId(thisPanel + 7500);
				LinearLayout orderLinesLayout = ((OrderPanel) thisOrderPanel).getOrderLinesPanel();
				
				Vector itemLayouts = thisPanelData.lineLayouts;
				int tot = 0;	
				
				if(itemLayouts != null && itemLayouts.size() > 0){
					tot = itemLayouts.size();
				}
				
				int thisHeight = 0;
				View layoutToAdd = null;
				linesInPanel = 0;
				
				// Same fitting rules as the open layout: the heading goes first, a line that
				// reaches panelHeight starts a continuation panel, and each divider counts 2
				// pixels.
				for(int j = 0; j < tot; j++){
					if(j == 0){
						View headerView = (View) thisPanelData.getHeadingView();
						orderLinesLayout.addView(headerView);
						
						headerView.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
						thisHeight += headerView.getMeasuredHeight();
					}
					
					layoutToAdd = (View) itemLayouts.get(j);

					layoutToAdd.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					int thisItemHeight = layoutToAdd.getMeasuredHeight();
					
					thisHeight += thisItemHeight;
					
					if(thisHeight >= panelHeight){
						relParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
						relParams.setMargins(pad, pad, 0, 0);
						
						if(thisCol == 0){
							relParams.addRule(RelativeLayout.ALIGN_TOP);
							relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
						}else{
							if(rows == 1){
								relParams.addRule(RelativeLayout.ALIGN_TOP);
								relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
							}else{
								relParams.addRule(RelativeLayout.BELOW, lastID);
								relParams.addRule(RelativeLayout.RIGHT_OF, postID);
								if((thisCol + 1) % rows == 0){
									postID = thisOrderPanel.getId();
									thisCol = -1;
								}
							}
						}
						lastID = thisOrderPanel.getId();
						thisOrderPanel.setLayoutParams(relParams);
						
						thisPanelData.setPanelBackground();
						
						layouts.add(thisOrderPanel);
						thisPanel++;
						thisCol++;
						
						thisOrderPanel = thisPanelData.getPanelLayout(thisOrder);
						thisOrderPanel.setId(thisPanel + 7500);
						orderLinesLayout = ((OrderPanel) thisOrderPanel).getOrderLinesPanel();
						
						
						thisHeight = 0;
						
						TextView continuedText = new TextView(program.getContext());
						continuedText.setTextColor(Color.BLACK);
						continuedText.setTextSize((int) (0.8 * (lineItemFontSize)));
						continuedText.setTypeface(typeface);
						continuedText.setEllipsize(TextUtils.TruncateAt.END);
						continuedText.setSingleLine(true);
						String orderNumStr = "" + thisOrder.number;
						if(thisOrder.ticketNumber > 1){
							orderNumStr += "-" + thisOrder.ticketNumber;
						}
						continuedText.setText(program.getLiteral("Order") + " " + orderNumStr + program.getLiteral(" continued"));
						lineLayoutParams = new LinearLayout.LayoutParams(panelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
						lineLayoutParams.setMargins(pad/4, 0, 0, 0);
						lineLayoutParams.gravity = Gravity.LEFT;
						
						LinearLayout lineLayout = new LinearLayout(program.getContext());
						lineLayout.setOrientation(LinearLayout.VERTICAL);
						lineLayout.setBackgroundColor(background);
						lineLayout.addView(continuedText, lineLayoutParams);
						
						orderLinesLayout.addView(lineLayout,lineLayoutParams);
						lineLayout.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
						thisHeight += lineLayout.getMeasuredHeight();
						
						orderLinesLayout.addView(layoutToAdd);
						
						lastWasSection = (layoutToAdd instanceof LineSectionView);
						
						thisHeight += thisItemHeight;
						
						linesInPanel = 1;
						
					}else{
						
						if(j > 0 && !lastWasSection && !(layoutToAdd instanceof ChoiceView)){
							View dividerView = thisPanelData.getDividerView();
							orderLinesLayout.addView(dividerView);
							thisHeight += 2;
						}
						
						orderLinesLayout.addView(layoutToAdd);
						linesInPanel++;
						if(layoutToAdd instanceof LineSectionView){
							lastWasSection = true;
						}else{
							lastWasSection = false;
						}
					}
				} 

				if(linesInPanel > 0){ // check to see if footer will fit
					View footerView = thisPanelData.getFooterView();
					
					LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, panelButtonsHeight);
					int footMargin = panelHeight - thisHeight - panelButtonsHeight;
					thisParams.setMargins(0, footMargin, 0, 0);
					thisParams.gravity = Gravity.BOTTOM;
					orderLinesLayout.addView(footerView,thisParams);
					
					footerView.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					
					thisHeight += footerView.getMeasuredHeight();
					
					if(thisHeight <= panelHeight && footMargin >= 0){
						
						relParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
						relParams.setMargins(pad, pad, 0, 0);
						
						if(thisCol == 0){
							relParams.addRule(RelativeLayout.ALIGN_TOP);
							relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
						}else{
							if(rows == 1){
								relParams.addRule(RelativeLayout.ALIGN_TOP);
								relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
							}else{
								relParams.addRule(RelativeLayout.BELOW, lastID);
								relParams.addRule(RelativeLayout.RIGHT_OF, postID);
								if((thisCol + 1) % rows == 0){
									postID = thisOrderPanel.getId();
									thisCol = -1;
								}
							}
						}
						
						lastID = thisOrderPanel.getId();
						thisOrderPanel.setLayoutParams(relParams);
						
						thisPanelData.setPanelBackground();
						
						layouts.add(thisOrderPanel);
						thisPanel++;
						thisCol++;
					}else{
						// The footer did not fit, so the panel is split as in the open layout:
						// this panel is closed without the footer, and the footer moves to a
						// one-line continuation panel.
						orderLinesLayout.removeView(footerView);
						
						relParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
						relParams.setMargins(pad, pad, 0, 0);
						
						if(thisCol == 0){
							relParams.addRule(RelativeLayout.ALIGN_TOP);
							relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
						}else{
							if(rows == 1){
								relParams.addRule(RelativeLayout.ALIGN_TOP);
								relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
							}else{
								relParams.addRule(RelativeLayout.BELOW, lastID);
								relParams.addRule(RelativeLayout.RIGHT_OF, postID);
								if((thisCol + 1) % rows == 0){
									postID = thisOrderPanel.getId();
									thisCol = -1;
								}
							}
						}
						
						lastID = thisOrderPanel.getId();
						thisOrderPanel.setLayoutParams(relParams);
						
						thisPanelData.setPanelBackground();
						
						layouts.add(thisOrderPanel);
						thisPanel++;
						thisCol++;

						// Add Continued panel here
						
						thisOrderPanel = thisPanelData.getPanelLayout(thisOrder);
						thisOrderPanel.setId(thisPanel + 7500);
						orderLinesLayout = ((OrderPanel) thisOrderPanel).getOrderLinesPanel();
						
						thisHeight = 0;
						
						TextView continuedText = new TextView(program.getContext());
						continuedText.setTextColor(Color.BLACK);
						continuedText.setTextSize((int) (0.8 * (lineItemFontSize)));
						continuedText.setTypeface(typeface);
						continuedText.setEllipsize(TextUtils.TruncateAt.END);
						continuedText.setSingleLine(true);
						String orderNumStr = "" + thisOrder.number;
						if(thisOrder.ticketNumber > 1){
							orderNumStr += "-" + thisOrder.ticketNumber;
						}
						continuedText.setText(program.getLiteral("Order") + " " + orderNumStr + program.getLiteral(" continued"));
						lineLayoutParams = new LinearLayout.LayoutParams(panelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
						lineLayoutParams.setMargins(pad/4, 0, 0, 0);
						lineLayoutParams.gravity = Gravity.LEFT;
						
						LinearLayout lineLayout = new LinearLayout(program.getContext());
						lineLayout.setOrientation(LinearLayout.VERTICAL);
						lineLayout.setBackgroundColor(background);
						lineLayout.addView(continuedText, lineLayoutParams);
						
						orderLinesLayout.addView(lineLayout,lineLayoutParams);
						lineLayout.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
						thisHeight += lineLayout.getMeasuredHeight();

						int margin = panelHeight - thisHeight - panelButtonsHeight;
						thisParams.setMargins(0, margin, 0, 0);
						thisParams.gravity = Gravity.BOTTOM;
						orderLinesLayout.addView(footerView,thisParams);

						relParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
						relParams.setMargins(pad, pad, 0, 0);
						
						if(thisCol == 0){
							relParams.addRule(RelativeLayout.ALIGN_TOP);
							relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
						}else{
							if(rows == 1){
								relParams.addRule(RelativeLayout.ALIGN_TOP);
								relParams.addRule(RelativeLayout.RIGHT_OF,lastID);
							}else{
								relParams.addRule(RelativeLayout.BELOW, lastID);
								relParams.addRule(RelativeLayout.RIGHT_OF, postID);
								if((thisCol + 1) % rows == 0){
									postID = thisOrderPanel.getId();
									thisCol = -1;
								}
							}
						}

						lastID = thisOrderPanel.getId();
						thisOrderPanel.setLayoutParams(relParams);
						
						thisPanelData.setPanelBackground();
						
						layouts.add(thisOrderPanel);
						thisPanel++;
						thisCol++;
					}
				}
			}
		}
		
		// Trailing spacer, as in the open layout.
		LinearLayout tailPreparedPanel = new LinearLayout(program.getContext());
		tailPreparedPanel.setBackgroundColor(Color.TRANSPARENT);
		tailPreparedPanel.setId(8002);
		mainParams = new RelativeLayout.LayoutParams(pad, viewHigh);
		mainParams.setMargins(0, 0, 0, 0);
		mainParams.addRule(RelativeLayout.ALIGN_TOP);
		mainParams.addRule(RelativeLayout.RIGHT_OF, lastID);
		tailPreparedPanel.setLayoutParams(mainParams);
		layouts.add(tailPreparedPanel);
		
		layCount = layouts.size();
		
		for(int k = 0; k < layCount; k++){
			LinearLayout preparedPanel = (LinearLayout) layouts.elementAt(k);
			 preparedOrdersLayout.addView(preparedPanel);
		}

//END Layout creation
		
		preparedOrdersLayout.measure(0, 0);
		// measure(0, 0) passes UNSPECIFIED on both sides, which yields the natural width of all
		// panels for the check below.
		openOrdersLayout.measure(0, 0);

		lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lineLayoutParams.setMargins(0, 0, 0, 0);
		
		int animWide = LinearLayout.LayoutParams.WRAP_CONTENT; 
		int animHigh = LinearLayout.LayoutParams.MATCH_PARENT; 
		
		// When the open panels are narrower than the area to the right of the buttons, the layout
		// is widened to fill that area. With viewWide 1920 and scrollButtonWidth 64, that width is
		// 1792.
		if(openOrdersLayout.getMeasuredWidth() <= viewWide - (scrollButtonWidth*2)){
			animWide = viewWide - (scrollButtonWidth*2);
		}
		
		lineLayoutParams = new LinearLayout.LayoutParams(animWide, animHigh);
		lineLayoutParams.setMargins(0, 0, 0, 0);
		
		// A refresh keeps the prepared orders on show when they were. openOrders excludes rush
		// orders at this point; they are laid out in the same layout.
		if(showingCompletedOrders){
			showPrepared();
		}else if((openOrders != null && !openOrders.isEmpty()) || (rushOrders != null && !rushOrders.isEmpty())){
			scrollLayout.addView(openOrdersLayout, lineLayoutParams);
		}else{
			showWaitingOnOrders();
		}
		
		// Sets the button highlight and the arrow images to match whichever layout is now
		// attached.
		setScrollButtonBackground();
		
		horizontalScrollView.requestLayout();
		
		// Posted so that the scroll runs after the new layout pass. A first build starts at the
		// left and sets the open-mode flags; a refresh returns to oldScrollX.
		horizontalScrollView.post(new Runnable() {
		    @Override
		    public void run() {
		    	if(!updating){
		    		showingOpenOrders = true;
		        	showingCompletedOrders = false;
		        	horizontalScrollView.scrollTo(0, 0);
		    	}else{
		    		horizontalScrollView.scrollTo(oldScrollX, 0);
		    	}
		        
		    }   
		});
	}
	
	/**
	 * Replaces whatever scrollLayout holds with a white panel the size of the view, centred on the
	 * waiting text. It uses waitingOnOrdersFont and viewWide/viewHigh, so initialize must have
	 * run. The open and prepared layouts are only detached, not cleared.
	 */
	public void showWaitingOnOrders(){
		LinearLayout thispanel = new LinearLayout(program.getContext());
		thispanel.setOrientation(LinearLayout.VERTICAL);
		thispanel.setBackgroundColor(Color.WHITE);
		thispanel.setGravity(Gravity.CENTER);
		
		TextView title = new TextView(program.getContext());
		title.setText(program.getLiteral("Waiting for orders"));
		title.setTextColor(waitingOnOrdersText);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 0, 0, 0);
		title.setTextSize(waitingOnOrdersFont.size);
		title.setTypeface(waitingOnOrdersFont.typeface);
		title.setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(viewWide, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams waitingParams = new LinearLayout.LayoutParams(viewWide, viewHigh);
		waitingParams.gravity = Gravity.CENTER;
		
		thispanel.addView(title, titleParams);

		scrollLayout.removeAllViews();
		scrollLayout.addView(thispanel,waitingParams);
	}

	/**
	 * Refreshes the timer of each open order panel; the spacers are plain LinearLayouts and fail
	 * the OrderPanel test. The Prepared check here matches the word itself rather than
	 * program.getLiteral. Returns at once before initialize, while openOrdersLayout is null.
	 */
	public void updateTimeDisplays(){
		int tot = 0;
		
		if(openOrdersLayout != null){
			tot = openOrdersLayout.getChildCount();
		}else{
			return;
		}
		
		for(int i = 0; i < tot; i++){
			if(openOrdersLayout.getChildAt(i) instanceof OrderPanel){
				OrderPanel thisPanel = (OrderPanel) openOrdersLayout.getChildAt(i);
				if(!thisPanel.thisOrder.processStatus.contains("Prepared")){
					thisPanel.updateTime();
				}
			}
		}
	}
	
	/**
	 * Merges a batch into orderList by number plus ticketNumber: a match replaces the stored order
	 * in place and keeps its position, and anything else is appended. orderTot is read once, so
	 * orders appended during this call are not searched, and two entries with the same key in one
	 * batch are both appended. Orders missing from the batch stay in the list.
	 */
	public void updateOrderList(POSDataContainer orders){
		int orderTot = orderList.size();
		int thisTot = orders.size();
		
		DisplayOrder thisDisplay = null;
		DisplayOrder thisOrder = null;
		boolean found = false;
		
		for(int i = 0; i < thisTot; i++){
			thisDisplay = (DisplayOrder) orders.get(i);
			found = false;
			for(int j = 0; j < orderTot; j++){
				thisOrder = (DisplayOrder) orderList.get(j);
				if(thisDisplay.number == thisOrder.number && thisDisplay.ticketNumber == thisOrder.ticketNumber){
					orderList.set(j, thisDisplay);
					found = true;
					break;
				}
			}
			if(!found){
				orderList.add(thisDisplay);
			}
		}
	}
	
	/**
	 * Makes the monitor visible and raises it above its sibling views.
	 */
	public void show(){
		main.setVisibility(View.VISIBLE);
		main.bringToFront();
		main.invalidate();
	}
	
	public void bringToFront(){
		main.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		main.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Must run before any other method. It reads the attributes, sizes the layout from the screen,
	 * builds the views, attaches them to the program and asks for orders. Numeric attributes go
	 * through Integer.parseInt, so a non-numeric value throws NumberFormatException. When
	 * attributes is null, the minute thresholds stay 0 instead of taking their defaults.
	 */
	public void initialize(Hashtable attributes){
		
		if(attributes != null){
			String one = (String) attributes.get("Columns");
			if(one != null && one.length() > 0){
				columns = Integer.parseInt(one);
			}
			
			one = (String) attributes.get("Rows");
			if(one != null && one.length() > 0){
				rows = Integer.parseInt(one);
			}
			
			one = (String)attributes.get("Orientation");
			if(one != null){
				if(one.compareToIgnoreCase("Landscape") == 0){
					portrait = false;
				}
			}
			
			one = (String)attributes.get("HeadingFontSize");
			if(one != null && one.length() > 0){
				headingFontSize = Integer.parseInt(one);
			}
			
			one = (String)attributes.get("LineFontSize");
			if(one != null && one.length() > 0){
				lineItemFontSize = Integer.parseInt(one);
			}
			
			one = (String)attributes.get("ButtonFontSize");
			if(one != null && one.length() > 0){
				buttonFontSize = Integer.parseInt(one);
			}
			
			one = (String)attributes.get("NewMinutes");
			if(one != null && one.length() > 0){
				newMinutes = Integer.parseInt(one);
			}else{
				newMinutes = 5;
			}
			
			one = (String)attributes.get("LateMinutes");
			if(one != null && one.length() > 0){
				lateMinutes = Integer.parseInt(one);
			}else{
				lateMinutes = 10;
			}
			
			one = (String)attributes.get("OverDueMinutes");
			if(one != null && one.length() > 0){
				overDueMinutes = Integer.parseInt(one);
			}else{
				overDueMinutes = 15;
			}
			
			one = (String)attributes.get("PreparedPanelLimit");
			if(one != null && one.length() > 0){
				preparedPanelLimit = Integer.parseInt(one);
			}else{
				preparedPanelLimit = 0;
			}
		}
		
		Point tempSize = program.getDeviceScreenSize(portrait, false);
		int wide = 0;
		int high = 0;
		
		wide = tempSize.x;
		high = tempSize.y;
		
		// width and height are percentages, so width 50 on a 1280 screen gives a viewWide of 640.
		// The division happens on ints before Math.round, so any fraction is already dropped. A
		// result of 0 falls back to the full screen side.
		viewWide = Math.round(width * wide/100);
		if(viewWide == 0){
			viewWide = wide;
		}
		
		viewHigh = Math.round(height * high/100);
		if(viewHigh == 0){
			viewHigh = high;
		}
		
		viewTop = Math.round(high * top/100);
		viewLeft = Math.round(wide * left/100);
		
		// For a 1920 by 1080 view with 4 columns and 2 rows: scrollButtonWidth is 64, pad is
		// 1920/4/90 = 5, and panelWidth is (1920-128-25)/4 = 441. referencePanelHeight and
		// panelHeight are (1080-15)/2 = 532, panelButtonsHeight is 66, panelHeaderHeight is 106,
		// and scrollButtonHeight is 1070/3/5 = 71.
		scrollButtonWidth = viewWide/30;
		pad = viewWide/columns/90;
		panelWidth = (viewWide - (scrollButtonWidth * 2) - (pad * (columns+1)))/columns;
		referencePanelHeight = (viewHigh - (pad * (rows+1)))/rows;
		panelButtonsHeight = referencePanelHeight / 8;
		panelHeaderHeight = referencePanelHeight / 5;
		minPanelHeight = panelButtonsHeight + (panelHeaderHeight * rows);
		maxPanelHeight = viewHigh;
		panelHeight = (viewHigh - (pad * (rows+1)))/rows;
		scrollButtonHeight = (viewHigh - (pad*2))/3/5;
		
		// Each pressed image is given its normal image, so the normal one is loaded first.
		scrollPreviousDrawable = program.getGraphicImage("SCROLL_LEFT_BUTTON", scrollButtonWidth, scrollButtonHeight, program.getLiteral(""));
		scrollPreviousPressedDrawable = program.getPressedStateImage("SCROLL_LEFT_BUTTON_PRESSED", scrollPreviousDrawable, false);
		scrollNextDrawable = program.getGraphicImage("SCROLL_RIGHT_BUTTON", scrollButtonWidth, scrollButtonHeight, program.getLiteral(""));
		scrollNextPressedDrawable = program.getPressedStateImage("SCROLL_RIGHT_BUTTON_PRESSED", scrollNextDrawable, false);
		
		scrollPreviousPreparedDrawable = program.getGraphicImage("SHOW_PREPARED_LEFT_BUTTON", scrollButtonWidth, scrollButtonHeight, program.getLiteral(""));
		scrollPreviousPreparedPressedDrawable = program.getPressedStateImage("SHOW_PREPARED_LEFT_BUTTON_PRESSED", scrollPreviousPreparedDrawable, false);
		scrollNextPreparedRightDrawable = program.getGraphicImage("SHOW_PREPARED_RIGHT_BUTTON", scrollButtonWidth, scrollButtonHeight, program.getLiteral(""));
		scrollNextPreparedRightPressedDrawable = program.getPressedStateImage("SHOW_PREPARED_RIGHT_BUTTON_PRESSED", scrollNextPreparedRightDrawable, false);
		
		overDueBackground = program.getBackgroundColor("DISPLAY_HEADER_RED");
		lateBackground = program.getBackgroundColor("DISPLAY_HEADER_YELLOW");
		newBackground = program.getBackgroundColor("DISPLAY_HEADER_GREEN");
		completedBackground = program.getBackgroundColor("DISPLAY_HEADER_COMPLETED");
		summaryBackground = program.getBackgroundColor("SUMMARY_BACKGROUND");
		summaryCategoryBackground = program.getBackgroundColor("SUMMARY_CATEGORY_BACKGROUND");
		normalLineItemText = program.getTextColor("NORMAL_LINEITEM_TEXT");
		completedLineItemText = program.getTextColor("COMPLETED_LINEITEM_TEXT");
		waitingOnOrdersText = program.getTextColor("WAITING_ON_ORDERS");
		waitingOnOrdersFont = program.getFont("BOLDITALIC", "WAITING_ON_ORDERS");
		decimal = new DecimalFormat("####0;-####0"); 
		
		main = new FrameLayout(program.getContext());
		main.setFocusable(false);
		
		// These key listeners return false, so key events are never consumed here and go on to the
		// view's own handling.
		main.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				return false;
			}
			
		});
		
		horizontalScrollView = new HorizontalScrollView(program.getContext());
		scrollLayout = new LinearLayout(program.getContext());
		scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
		openOrdersLayout = new RelativeLayout(program.getContext());
		openOrdersLayout.setFocusable(false);
		
		openOrdersLayout.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				return false;
			}
			
		});
		
		// An empty click listener still marks the layout as clickable.
		openOrdersLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

			}
		});
		
		preparedOrdersLayout = new RelativeLayout(program.getContext());
		preparedOrdersLayout.setFocusable(false);
		
		preparedOrdersLayout.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				return false;
			}
			
		});
		
		preparedOrdersLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

			}
		});
		
		// None of the containers takes focus; only the buttons can.
		main.setFocusable(false);
		openOrdersLayout.setFocusable(false);
		preparedOrdersLayout.setFocusable(false);
		scrollLayout.setFocusable(false);
		horizontalScrollView.setFocusable(false);
		
		
		background = program.getBackgroundColor("MONITOR_BACKGROUND");
		textColor = Color.BLACK;
		
		mainPanel = new LinearLayout(program.getContext());
		mainPanel.setBackgroundColor(background);
		scrollLayout.setBackgroundColor(background);
		
		scrollButtonPanel = new LinearLayout(program.getContext());
		scrollButtonPanel.setBackgroundColor(Color.LTGRAY);
		scrollButtonPanel.setOrientation(LinearLayout.VERTICAL);
		scrollButtonPanel.setFocusable(false);
		
		openOrdersLayout.setBackgroundColor(background);
		preparedOrdersLayout.setBackgroundColor(background);
		horizontalScrollView.setBackgroundColor(background);
		scrollPrevious = new Button(program.getContext());
		scrollNext = new Button(program.getContext());
		
		scrollPrevious.setPadding(0, 0, pad, 0);
		scrollNext.setPadding(pad, 0, 0, 0);
		
		scrollPrevious.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		scrollNext.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, scrollPreviousPressedDrawable);
		stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, scrollPreviousDrawable);
		
		stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, scrollNextPressedDrawable);
		stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, scrollNextDrawable);

		scrollNext.setText(program.getLiteral("Next"));
		scrollPrevious.setText(program.getLiteral("Previous"));
		
		scrollPrevious.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		       scrollPrevious();
		    }
		    
		});		

		scrollNext.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		       scrollNext();
		    }
		});
		
		showSummary = new Button(program.getContext());
		showSummary.setBackgroundColor(Color.parseColor("#52575C"));
		showSummary.setText(program.getLiteral("Show Summary"));
		// Toggles the summary overlay. isAttachedToWindow needs API 19, so on older devices the
		// button does nothing.
		showSummary.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		    		if(summaryLayout != null && summaryLayout.isAttachedToWindow()){
			    		main.removeView(summaryLayout);
			    		showSummary.setText(program.getLiteral("Show Summary"));
			    	}else{
			    		buildSummary();
			    		showSummary.setText(program.getLiteral("Hide Summary"));
			    	}
		    	}
		    }
		});
		showPrepared = new Button(program.getContext());
		showPrepared.setBackgroundColor(Color.parseColor("#52575C"));
		showPrepared.setText(program.getLiteral("Show Prepared"));
		showPrepared.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	showingOpenOrders = false;
		    	showingCompletedOrders = true;
		    	showPrepared();
		    }
		});
		showOpen = new Button(program.getContext());
		showOpen.setBackgroundColor(Color.parseColor("#52575C"));
		showOpen.setText(program.getLiteral("Show Open"));
		showOpen.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	showingOpenOrders = true;
		    	showingCompletedOrders = false;
		    	showOpenOrders();
		    }
		});
		recallLast = new Button(program.getContext());
		recallLast.setBackgroundColor(Color.parseColor("#52575C"));
		recallLast.setText(program.getLiteral("Recall Last"));
		recallLast.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	recallLastBumped();
		    }
		});
		showFuture = new Button(program.getContext());
		showFuture.setBackgroundColor(Color.parseColor("#52575C"));
		showFuture.setText(program.getLiteral("Show Future"));
		showFuture.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    }
		});
		
		
		// On every scroll, the arrow images are set again for the current mode, so they follow any
		// switch between the open and prepared layouts.
		horizontalScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
	        @Override
	        public void onScrollChanged() {
	            if (showingCompletedOrders) {
	            	StateListDrawable stateListDrawable = new StateListDrawable();
	        		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, scrollPreviousPreparedPressedDrawable);
	        		stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, scrollPreviousPreparedDrawable);
	        		scrollPrevious.setBackgroundDrawable(stateListDrawable);
	        		
	        		stateListDrawable = new StateListDrawable();
	        		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, scrollNextPreparedRightPressedDrawable);
	        		stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, scrollNextPreparedRightDrawable);
	        		scrollNext.setBackgroundDrawable(stateListDrawable);
	            } else {
	            	StateListDrawable stateListDrawable = new StateListDrawable();
	        		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, scrollPreviousPressedDrawable);
	        		stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, scrollPreviousDrawable);
	        		scrollPrevious.setBackgroundDrawable(stateListDrawable);
	        		
	        		stateListDrawable = new StateListDrawable();
	        		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, scrollNextPressedDrawable);
	        		stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, scrollNextDrawable);
	        		scrollNext.setBackgroundDrawable(stateListDrawable);
	            }
	    }});	
		
		
		
		// Each control button is two scroll buttons wide and scrollButtonHeight tall, with a top
		// margin of one button height. With scrollButtonHeight 71, the six buttons and their
		// margins take 852 pixels of the column.
		LinearLayout.LayoutParams scrollPrevParams = new LinearLayout.LayoutParams((scrollButtonWidth*2)-0, scrollButtonHeight);
		scrollPrevParams.gravity = Gravity.CENTER_VERTICAL;
		scrollPrevParams.setMargins(0, scrollButtonHeight , 0, 0);
		
		LinearLayout.LayoutParams scrollNextParams = new LinearLayout.LayoutParams((scrollButtonWidth*2)-0, scrollButtonHeight);
		scrollNextParams.gravity = Gravity.CENTER_VERTICAL;
		scrollNextParams.setMargins(0, scrollButtonHeight, 0, 0);
		
		LinearLayout.LayoutParams scrollSummaryParams = new LinearLayout.LayoutParams((scrollButtonWidth*2)-0, scrollButtonHeight);
		scrollSummaryParams.gravity = Gravity.CENTER_VERTICAL;
		scrollSummaryParams.setMargins(0, scrollButtonHeight, 0, 0);
		
		LinearLayout.LayoutParams scrollPreparedLayoutParams = new LinearLayout.LayoutParams((scrollButtonWidth*2)-0, scrollButtonHeight);
		scrollPreparedLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		scrollPreparedLayoutParams.setMargins(0, scrollButtonHeight, 0, 0);
		
		LinearLayout.LayoutParams scrollOpenLayoutParams = new LinearLayout.LayoutParams((scrollButtonWidth*2)-0, scrollButtonHeight);
		scrollOpenLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		scrollOpenLayoutParams.setMargins(0, scrollButtonHeight, 0, 0);
		
		LinearLayout.LayoutParams scrollRecallLayoutParams = new LinearLayout.LayoutParams((scrollButtonWidth*2)-0, scrollButtonHeight);
		scrollRecallLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		scrollRecallLayoutParams.setMargins(0, scrollButtonHeight, 0, 0);
		
		LinearLayout.LayoutParams scrollFutureLayoutParams = new LinearLayout.LayoutParams((scrollButtonWidth*2)-0, scrollButtonHeight);
		scrollFutureLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		scrollFutureLayoutParams.setMargins(0, scrollButtonHeight, 0, 0);
		
		scrollButtonPanel.addView(scrollPrevious, scrollPrevParams);
		scrollButtonPanel.addView(scrollNext, scrollNextParams);
		
		scrollButtonPanel.addView(showSummary, scrollSummaryParams);
		scrollButtonPanel.addView(showPrepared, scrollPreparedLayoutParams);
		scrollButtonPanel.addView(showOpen, scrollOpenLayoutParams);
		scrollButtonPanel.addView(recallLast, scrollRecallLayoutParams);
		
		LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT); 
		scrollLayoutParams.setMargins(0, 0, 0, 0);
		
		// Both layouts are attached at first; showOrders, showOpenOrders and showPrepared later
		// leave only one of them in scrollLayout.
		scrollLayout.addView(preparedOrdersLayout,scrollLayoutParams);
		
		scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT); 
		scrollLayoutParams.setMargins(0, 0, 0, 0);
		
		scrollLayout.addView(openOrdersLayout,scrollLayoutParams);
		
		scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT); 
		scrollLayoutParams.gravity = Gravity.LEFT;
		scrollLayoutParams.setMargins(0, 0, 0, 0);
		
		horizontalScrollView.addView(scrollLayout,scrollLayoutParams);
		

		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainParams.setMargins(0, 0, 0, 0);
		
		mainPanel.addView(horizontalScrollView, mainParams);
		
		// The button column and the scrolling panel share the same top-left margin in the
		// FrameLayout. The column is added last, so it is drawn over the left edge of the scroll
		// view, and the leading spacers keep the panels clear of it.
		FrameLayout.LayoutParams viewParams1 = new FrameLayout.LayoutParams((scrollButtonWidth*2), viewHigh);
		viewParams1.setMargins(viewLeft, viewTop, 0, 0);
		viewParams1.gravity = Gravity.TOP;
		
		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(viewWide, viewHigh);
		viewParams.setMargins(viewLeft, viewTop, 0, 0);
		viewParams.gravity = Gravity.TOP;
		
		main.addView(mainPanel, viewParams); //add to the main Panel
		main.addView(scrollButtonPanel, viewParams1);
		
		// Theme fonts fill in any size the attributes left at 0; typeface comes from the heading
		// font and boldTypeface from the line-item font.
		Font headingFont = program.getFont("NORMAL", "ORDER_PANEL_HEADING");
		typeface = headingFont.typeface;
		if(headingFontSize == 0){
			headingFontSize = headingFont.size;
		}
		
		Font lineFont = program.getFont("BOLD", "ORDER_PANEL_LINEITEMS");
		boldTypeface = lineFont.typeface;
		if(lineItemFontSize == 0){
			lineItemFontSize = lineFont.size;
		}

		Font buttonFont = program.getFont("NORMAL", "BUMP_BUTTON");
		if(buttonFontSize == 0){
			buttonFontSize = buttonFont.size;
		}
//END Initialize components		
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Everything showOrders reads is built before the view is added and orders are requested.
		program.addView(main, layParams);
		program.getDisplayOrders(); //this is where we retrieve the DisplayOrders
	}
	
	/**
	 * The highlight colour goes on the button for the layout that is not on show, the one that
	 * would switch to it; the other button gets the default grey. The arrow images follow the same
	 * mode.
	 */
	public void setScrollButtonBackground(){
		if(showingCompletedOrders){
			showOpen.setBackgroundColor(program.getBackgroundColor("NEW_INPREP_BUTTON_CHECKED"));
			showPrepared.setBackgroundColor(Color.parseColor("#52575C"));
			
			
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, scrollPreviousPreparedPressedDrawable);
    		stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, scrollPreviousPreparedDrawable);
    		scrollPrevious.setBackgroundDrawable(stateListDrawable);
    		
    		stateListDrawable = new StateListDrawable();
    		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, scrollNextPreparedRightPressedDrawable);
    		stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, scrollNextPreparedRightDrawable);
    		scrollNext.setBackgroundDrawable(stateListDrawable);
		}else{
			showPrepared.setBackgroundColor(program.getBackgroundColor("NEW_INPREP_BUTTON_CHECKED"));
			showOpen.setBackgroundColor(Color.parseColor("#52575C"));
			
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, scrollPreviousPressedDrawable);
    		stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, scrollPreviousDrawable);
    		scrollPrevious.setBackgroundDrawable(stateListDrawable);
    		
    		stateListDrawable = new StateListDrawable();
    		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, scrollNextPressedDrawable);
    		stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, scrollNextDrawable);
    		scrollNext.setBackgroundDrawable(stateListDrawable);
		}
	}
	
	/**
	 * Closes any open summary, then swaps the open layout into scrollLayout. Unlike showOrders,
	 * this attaches the layout at WRAP_CONTENT width, so a narrow set of panels is not widened.
	 */
	public void showOpenOrders(){
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
    		if(summaryLayout != null && summaryLayout.isAttachedToWindow()){
	    		main.removeView(summaryLayout);
	    		showSummary.setText(program.getLiteral("Show Summary"));
	    	}
    	}
		
		showingOpenOrders = true;
		showingCompletedOrders = false;
		scrollLayout.removeAllViews();

		LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT); 
		scrollLayoutParams.setMargins(0, 0, 0, 0);
		
		scrollLayout.addView(openOrdersLayout,scrollLayoutParams);
			
		setScrollButtonBackground();
	}
	
	/**
	 * Mirror of showOpenOrders for the prepared layout; showOrders calls it on a refresh while the
	 * prepared view is on show.
	 */
	public void showPrepared(){
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
    		if(summaryLayout != null && summaryLayout.isAttachedToWindow()){
	    		main.removeView(summaryLayout);
	    		showSummary.setText(program.getLiteral("Show Summary"));
	    	}
    	}

		showingOpenOrders = false;
		showingCompletedOrders = true;
		scrollLayout.removeAllViews();
		
		LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT); 
		scrollLayoutParams.setMargins(0, 0, 0, 0);
		
		scrollLayout.addView(preparedOrdersLayout,scrollLayoutParams);
	
		setScrollButtonBackground();
	}
	
	/**
	 * Builds a fresh summary column, panelWidth wide, beside the button column over the left edge
	 * of the panels, and adds it to main. Each call reads summarizeItems anew, so the figures
	 * reflect orderList at that moment. Every row splits panelWidth two to one between product and
	 * quantity.
	 */
	public void buildSummary(){
		
		FrameLayout.LayoutParams summaryParams = new FrameLayout.LayoutParams(panelWidth, viewHigh);
		summaryParams.setMargins((scrollButtonWidth*2), 0, 0, 0);
		summaryParams.gravity = Gravity.TOP;
	
		summaryLayout = new LinearLayout(program.getContext());
		summaryLayout.setBackgroundColor(summaryBackground);
		summaryLayout.setOrientation(LinearLayout.VERTICAL);
		
		Button closeButton = new Button(program.getContext());
		closeButton.setText(program.getLiteral("close"));
		closeButton.setBackgroundColor(summaryBackground);
		closeButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		       main.removeView(summaryLayout);
		       showSummary.setText(program.getLiteral("Show Summary"));
		    }
		});
		
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(panelWidth/4, panelButtonsHeight);
		closeParams.setMargins((panelWidth/4) * 3, 0, 0, 0);

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rowParams.setMargins(0, 0, 0, 0);
		rowParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(((panelWidth/3) * 2) - pad, LinearLayout.LayoutParams.WRAP_CONTENT);
		productParams.setMargins(pad, 0, 0, pad);
		productParams.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams qtyParams = new LinearLayout.LayoutParams((panelWidth/3), LinearLayout.LayoutParams.WRAP_CONTENT);
		qtyParams.setMargins(0, 0, 0, pad);
		qtyParams.gravity = Gravity.CENTER;
		
		LinearLayout categoryLayout = new LinearLayout(program.getContext());
		categoryLayout.setBackgroundColor(summaryCategoryBackground);
		categoryLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView productCat = new TextView(program.getContext());
		productCat.setGravity(Gravity.CENTER_HORIZONTAL);
		productCat.setBackgroundColor(summaryBackground);
		productCat.setText(program.getLiteral("Product"));
		productCat.setTextSize(headingFontSize);
		
		TextView qtyCat = new TextView(program.getContext());
		qtyCat.setGravity(Gravity.CENTER_HORIZONTAL);
		qtyCat.setBackgroundColor(summaryBackground);
		qtyCat.setText(program.getLiteral("Qty"));
		qtyCat.setTextSize(headingFontSize);
		
		categoryLayout.addView(productCat, productParams);
		categoryLayout.addView(qtyCat, qtyParams);
		
		summaryLayout.addView(categoryLayout, rowParams);
		
		LinearLayout.LayoutParams categoryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		categoryParams.setMargins(0, 0, 0, pad);
		categoryParams.gravity = Gravity.CENTER_HORIZONTAL;
	
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(((panelWidth/3) * 2) - pad, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParams.setMargins(pad, 0, 0, 0);
		itemParams.gravity = Gravity.LEFT;
		LinearLayout.LayoutParams qParams = new LinearLayout.LayoutParams((panelWidth/3), LinearLayout.LayoutParams.WRAP_CONTENT);
		qParams.setMargins(0, 0, 0, 0);
		qParams.gravity = Gravity.RIGHT;
		
		Hashtable data = summarizeItems();
		Hashtable itemData = null;
		String catKey = null;
		String itemKey = null;
		Float itemTot = 0f;
		Set<?> catSet = null;
		Set<?> itemSet = null;
		Iterator<?> catIterator = null;
		Iterator<?> itemIterator = null;
		Map.Entry catEntry = null;
		Map.Entry itemEntry = null;
		LinearLayout itemLayout = null;
		
		// Categories and items come out in Hashtable iteration order, which follows no sort. Each
		// category gets a heading row followed by one row per item.
		if(data != null){
			catSet = data.entrySet();
			catIterator = catSet.iterator();
			
			while(catIterator.hasNext()) {
				catEntry = (Map.Entry)catIterator.next();
				catKey = (String) catEntry.getKey();
				
				categoryLayout = new LinearLayout(program.getContext());
				categoryLayout.setBackgroundColor(summaryCategoryBackground);
				categoryLayout.setOrientation(LinearLayout.VERTICAL);
				
				TextView lCatDisplay = new TextView(program.getContext());
				lCatDisplay.setGravity(Gravity.CENTER_HORIZONTAL);
				lCatDisplay.setBackgroundColor(summaryCategoryBackground);
				lCatDisplay.setText(catKey);
				lCatDisplay.setTextSize(lineItemFontSize);	

				categoryLayout.addView(lCatDisplay, categoryParams);
								
				summaryLayout.addView(categoryLayout, rowParams);
				itemData = (Hashtable) catEntry.getValue();
				
				if(itemData != null){
					itemSet = itemData.entrySet();
					itemIterator = itemSet.iterator();
					while(itemIterator.hasNext()) {
						itemEntry = (Map.Entry)itemIterator.next();
						itemKey = (String) itemEntry.getKey();
						itemTot = (Float) itemEntry.getValue();
						
						itemLayout = new LinearLayout(program.getContext());
						itemLayout.setBackgroundColor(summaryBackground);
						itemLayout.setOrientation(LinearLayout.HORIZONTAL);
						
						TextView lItem = new TextView(program.getContext());
						lItem.setGravity(Gravity.LEFT);
						lItem.setBackgroundColor(summaryBackground);
						lItem.setText(itemKey);
						lItem.setTextSize(lineItemFontSize);	
						
						
						TextView lItemQty = new TextView(program.getContext());
						lItemQty.setGravity(Gravity.CENTER_HORIZONTAL);
						lItemQty.setBackgroundColor(summaryBackground);
						lItemQty.setText(decimal.format(itemTot));
						lItemQty.setTextSize(lineItemFontSize);	
					
						itemLayout.addView(lItem, itemParams);
						itemLayout.addView(lItemQty, qParams);
						
						summaryLayout.addView(itemLayout, rowParams);
					}
				}
				
			}
		}
		
		main.addView(summaryLayout,summaryParams);

	}
	
	/**
	 * Totals the quantities of unprepared items on unprepared orders, keyed first by itemType and
	 * then by description. Orders with a null status are skipped, while items with a null status
	 * are counted. Burger quantity 1 in one order and 2 in another, both of type Food, gives Food
	 * -> Burger -> 3.0. Hashtable rejects null keys, so itemType and description must be non-null.
	 */
	public Hashtable summarizeItems(){
		Hashtable itemsCat = new Hashtable();
		Hashtable catItems = null;
		
		int orderTot = 0;
		int itemTot = 0;
		
		DisplayOrder thisOrder = null;
		DisplayItem thisItem = null;
		Float tot = new Float(0);
		
		if(orderList != null && orderList.size() > 0){
			orderTot = orderList.size();
		
			for(int i = 0; i < orderTot; i++){
				thisOrder = (DisplayOrder) orderList.get(i);
				itemTot = thisOrder.items.size();
				
				if(thisOrder.processStatus != null && !thisOrder.processStatus.contains(program.getLiteral("Prepared"))){
					for(int j = 0; j < itemTot; j++){
						thisItem = (DisplayItem) thisOrder.items.get(j);
						if(thisItem.processStatus == null || !thisItem.processStatus.contains(program.getLiteral("Prepared"))){
							catItems = (Hashtable)itemsCat.get(thisItem.itemType);
							if(catItems == null){ //set up new category
								catItems = new Hashtable();
								catItems.put(thisItem.description, thisItem.quantity);
							}else{ //Otherwise add to existing category, update qty if already exists or put new item
								tot = 0f;
								if(catItems.containsKey(thisItem.description)){
									tot = (Float)catItems.get(thisItem.description);
									tot += thisItem.quantity;
								}else{
									tot = thisItem.quantity; 
								}
								catItems.put(thisItem.description, tot);
							}
							//Add category and items to main category
							itemsCat.put(thisItem.itemType, catItems);
						}
					}
				}
			}
		}
			
		return itemsCat;
	}
	
	/**
	 * Reopens the prepared order with the latest dateCompleted. Prepared orders without a
	 * completion date are ignored, and nothing happens when none qualify.
	 */
	public void recallLastBumped(){
		int orderTot = 0;
		
		DisplayOrder thisOrder = null;
		Vector bumpedOrders = new Vector();
		
		if(orderList != null && orderList.size() > 0){
			orderTot = orderList.size();
		
			for(int i = 0; i < orderTot; i++){
				thisOrder = (DisplayOrder) orderList.get(i);
				if(thisOrder.processStatus != null && thisOrder.processStatus.contains(program.getLiteral("Prepared"))){
					if(thisOrder.dateCompleted != null){
						bumpedOrders.add(thisOrder);
					}
				}
			}
		}
		
		if(bumpedOrders.size() > 0){
			Collections.sort(bumpedOrders, new BumpedSort());
			resetBumpOrder((DisplayOrder) bumpedOrders.get(0));
		}
	}
	
	/**
	 * Clears every item's status, both locally and through the program, then sets the order to
	 * In-Progress (keeping RUSH when the old status had it) and clears dateCompleted. showOrders
	 * then replaces the order in orderList by number and ticket and rebuilds the layouts with it
	 * in the open or rush group.
	 */
	public void resetBumpOrder(DisplayOrder thisOrderToReset){
		
		if(thisOrderToReset != null && thisOrderToReset.items != null){
			int itemTot = thisOrderToReset.items.size();
			DisplayItem thisItem = null;
			
			for(int i = 0; i < itemTot; i++){
				thisItem = (DisplayItem) thisOrderToReset.items.get(i);
				thisItem.processStatus = "";
				program.updateLineItemProcessStatus(thisOrderToReset.number, thisItem.key, "");
			}
			
			String rush = "";
			
			// The old status is read without a null check; recallLastBumped only passes orders
			// whose status contains Prepared.
			if(thisOrderToReset.processStatus.contains("RUSH")){
				rush = "RUSH";
			}
			
			program.updateOrderProcessStatus(thisOrderToReset.number, thisOrderToReset.ticketNumber, "In-Progress" + rush);
			
			thisOrderToReset.processStatus = "In-Progress" + rush;
			thisOrderToReset.dateCompleted = null;
			POSDataContainer ret = new POSDataContainer();
			ret.add(thisOrderToReset);

			showingOpenOrders = true;
			showingCompletedOrders = false;
			
			showOrders(ret);
		}
	}
	
	/**
	 * Pages left by one panel column of panelWidth + pad. It walks column offsets from the far
	 * right downward, stops at the first one below the current scroll, and scrolls to it minus the
	 * button column. With scrollAdd 446, totRows 3 and scrollX 900, it tries 1338 and then 892,
	 * stops there, and scrolls to 764. At scrollX 0 the target is negative, and
	 * HorizontalScrollView clamps it to 0.
	 */
	public void scrollPrevious(){
		int scrolled = horizontalScrollView.getScrollX();
		int totPanels = 0;
		int scrollAdd = panelWidth + pad;
		int setScroll = 0;
		
		int totRows = 0;
		
		// childCount includes both spacers, so totPanels is one more than the number of panels.
		// Dividing by rows gives totRows, the number of column offsets tried.
		if(showingOpenOrders){
			totRows = openOrdersLayout.getChildCount();
			totPanels =  totRows - 1;
			totRows = totPanels / rows;
			
		}else{
			totRows = preparedOrdersLayout.getChildCount();
			totPanels =  totRows - 1;
			totRows = totPanels / rows;
				
		}
		
		int scrollTo = scrolled;
		int x = 0;
		
		for(int k = 0; k < totRows + 1; k++){
			if(scrollTo < scrolled){
				break;
			}else{			
				setScroll = (totRows-k) * scrollAdd; 
				scrollTo = setScroll;
			}
		}
		
		horizontalScrollView.scrollTo((setScroll-(scrollButtonWidth*2)) + x, 0);
		
		setScrollButtonBackground();
	}
			
	/**
	 * Pages right: it tries offsets 0, scrollAdd, 2*scrollAdd and so on, and stops once an offset
	 * minus the button column passes the current scroll. With scrollAdd 446 and totRows 3, scrollX
	 * 0 goes to 446; from 764 it tries 0, 446 and 892 and lands on 892. The furthest it goes is
	 * totRows-1 columns.
	 */
	public void scrollNext(){
		int scrolled = horizontalScrollView.getScrollX();
		int totPanels = 0;
		int scrollAdd =  0;
		
		int totRows = 0;
		
		if(showingOpenOrders){
			totRows = openOrdersLayout.getChildCount();
			totPanels =  totRows - 1;
			totRows = totPanels / rows;
			
		}else{
			totRows = preparedOrdersLayout.getChildCount();
			totPanels =  totRows - 1;
			totRows = totPanels / rows;
		
		}
		
		scrollAdd += panelWidth + pad;
		
		int scrollTo = 0;
		int maxPanels = totRows ;
		
		for(int i = 0;i < maxPanels; i++){
			if(scrollTo - (scrollButtonWidth*2) > scrolled){
				break;
			}else{
				scrollTo = (i * scrollAdd);
			}
		}
		
		horizontalScrollView.scrollTo(scrollTo + 0, 0);
		
		setScrollButtonBackground();
	}
	
	/**
	 * Orders by dateCompleted, latest first, so element 0 after sorting is the order bumped last.
	 * Objects whose class is not exactly DisplayOrder compare as equal. A null dateCompleted
	 * throws, which recallLastBumped avoids by filtering those orders out.
	 */
	class BumpedSort implements Comparator{
		public int compare(Object one, Object two){
			int ret = 0;
			
			if(one.getClass() == DisplayOrder.class && two.getClass() == DisplayOrder.class){
				if(((DisplayOrder) one).dateCompleted.after(((DisplayOrder) two).dateCompleted)){
					ret = -1;
				}
				
				if(((DisplayOrder) one).dateCompleted.before(((DisplayOrder) two).dateCompleted)){
					ret = 1;
				}
	    		
			}
			
			return ret;
		}
	}
	
	/**
	 * Same newest-completion-first order as BumpedSort, used for the prepared layout. Every
	 * prepared order sorted here needs a dateCompleted, because a null one throws.
	 */
	class PreparedSort implements Comparator{
		public int compare(Object one, Object two){
			int ret = 0;
			
			if(one.getClass() == DisplayOrder.class && two.getClass() == DisplayOrder.class){
				if(((DisplayOrder) one).dateCompleted.after(((DisplayOrder) two).dateCompleted)){
					ret = -1;
				}
				
				if(((DisplayOrder) one).dateCompleted.before(((DisplayOrder) two).dateCompleted)){
					ret = 1;
				}
	    		
			}
			
			return ret;
		}
	}
	
	/**
	 * Oldest created first. Collections.sort is stable, so orders created at the same instant keep
	 * their earlier relative order.
	 */
	class OpenSort implements Comparator{
		public int compare(Object one, Object two){
			int ret = 0;
			
			if(one.getClass() == DisplayOrder.class && two.getClass() == DisplayOrder.class){
				if(((DisplayOrder) one).created.after(((DisplayOrder) two).created)){
					ret = 1;
				}
				
				if(((DisplayOrder) one).created.before(((DisplayOrder) two).created)){
					ret = -1;
				}
	    		
			}
			
			return ret;
		}
	}
	
}
