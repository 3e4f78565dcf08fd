/*
 * Builds an order display that lays order panels out in columns from right to left inside a
 * horizontal scroller, with a strip of scroll and action buttons over its right edge. initialize
 * must run first: it reads layout and timing properties, derives every pixel size from the screen,
 * builds the whole view tree and then asks the core program for orders. showOrders merges each
 * batch into orderList by order number and ticket, splits it into rush, open and prepared groups,
 * and rebuilds the open and prepared RelativeLayouts, spreading long orders over continuation
 * panels. The showingOpenOrders and showingCompletedOrders flags pick which layout sits in the
 * scroller and which button images apply. The buttons switch views, step the scroller by panel
 * columns, show an item summary overlay or put the latest prepared order back in progress.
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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import mobile.POSDataObjects.DisplayItem;
import mobile.POSDataObjects.DisplayOrder;
import mobile.POSDataObjects.Font;
import mobile.POSDataObjects.POSDataContainer;

// Order monitor view that lays out the order panels from right to left
public class OrderMonitorViewRTLGP implements OrderMonitorViewBase {

	/**
	 * Core object that supplies the context, literals, colors, fonts and images, receives line and
	 * order status updates, and takes the root view.
	 */
	AccuPOSDisplayCore program = null;

	/**
	 * Root frame handed to the program in initialize; it holds mainPanel, the button strip and,
	 * while shown, the summary overlay. show, hide and bringToFront only act on this view.
	 */
	FrameLayout main = null;

	/**
	 * Holds the horizontal scroller; sized viewWide by viewHigh and placed at viewLeft, viewTop
	 * inside main.
	 */
	LinearLayout mainPanel = null;
	
	//For scroll to navigate the Open and the Prepared Orders
	LinearLayout scrollButtonPanel = null;
	/**
	 * Horizontal row inside the scroller. initialize puts both order layouts in it; after that it
	 * holds one of them at a time, or the waiting message.
	 */
	LinearLayout scrollLayout = null; 
	/**
	 * Open and rush order panels, positioned by RelativeLayout rules that name sibling panel ids;
	 * rebuilt by every showOrders call with data and walked by updateTimeDisplays.
	 */
	RelativeLayout openOrdersLayout = null;
	/**
	 * Prepared order panels, rebuilt the same way; the number of orders placed here may be capped
	 * by preparedPanelLimit.
	 */
	RelativeLayout preparedOrdersLayout = null;
	
	/**
	 * scrollPrevious and scrollNext run the methods of the same names; their backgrounds switch
	 * between the open and prepared image pairs.
	 */
	Button scrollPrevious = null;
	Button scrollNext = null;
	Button showSummary = null;
	Button showPrepared = null;
	Button showOpen = null;
	Button recallLast = null;
	Button showFuture = null;
	
	/**
	 * Summary overlay; buildSummary replaces it with a new layout each time, and the summary
	 * button and both view switches take it off main.
	 */
	LinearLayout summaryLayout = null;
	
	/**
	 * Position and size of the view as whole-number percentages of the screen, turned into pixels
	 * in initialize. At 0 the width and height fall back to the full screen and the offsets stay
	 * 0.
	 */
	int top = 0;
	int left = 0;
	int width = 0;
	int height = 0;
	
	/**
	 * Pixel size of the display area, set in initialize; panel, gap and button sizes all derive
	 * from it.
	 */
	int viewWide = 0;
	int viewHigh = 0;
	
	/**
	 * Pixel offsets of mainPanel and the button strip inside main.
	 */
	int viewTop = 0;
	int viewLeft = 0;
	
	/**
	 * Passed to getDeviceScreenSize; the Orientation property can only set it to false.
	 */
	boolean portrait = false;
	
	Typeface typeface = null;
	Typeface boldTypeface = null;
	
	int background = 0;
	int panelBackground = Color.WHITE;
	int textColor = 0;

	/**
	 * rows is the number of panels stacked in each column and columns the number of panel columns
	 * across the view; both come from properties. rows drives panel stacking in showOrders and the
	 * column counts in the scroll methods.
	 */
	int rows = 2;
	int columns = 4;
	int panelHeaderHeight = 0;
	/**
	 * Fixed panel size from initialize; every order panel gets exactly this size, and content
	 * heights are checked against panelHeight to decide when an order spills onto a continuation
	 * panel.
	 */
	int panelWidth = 0;
	int panelHeight = 0;
	int referencePanelHeight = 0;
	int minPanelHeight = 0;
	int maxPanelHeight = 0;
	/**
	 * Height given to each panel footer; the footer's top margin is computed so that it ends at
	 * the panel bottom.
	 */
	int panelButtonsHeight = 0;
	
	/**
	 * Gap between panels: the left and top margin of each panel and the width of the spacer
	 * strips.
	 */
	int pad = 0;
	/**
	 * The button strip is twice this wide, and both order layouts keep the same width clear beside
	 * it.
	 */
	int scrollButtonWidth = 0;
	int scrollButtonHeight = 0;
	
	float headingFontSize = 0;
	float lineItemFontSize = 0;
	float buttonFontSize = 0;
	
	Font waitingOnOrdersFont = null;
	
	/**
	 * Minute thresholds; they default to 5, 10 and 15 only when a property table is given and the
	 * key is missing or empty.
	 */
	int newMinutes = 0;
	int lateMinutes = 0;
	int overDueMinutes = 0;
	/**
	 * Most prepared orders given panels in one rebuild; 0 means no cap.
	 */
	int preparedPanelLimit = 0;
	
	/**
	 * Normal and pressed image pairs for the scroll buttons: the first four while open orders are
	 * shown, the last four while prepared ones are. Each pair feeds one StateListDrawable.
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
	 * Every known order, merged by updateOrderList and reordered by showOrders into rush, then
	 * open by creation time, then prepared by completion time. summarizeItems and recallLastBumped
	 * read it.
	 */
	Vector orderList = null;
	
	/**
	 * Rush and open orders from the last showOrders; the prepared pass treats every order found in
	 * neither as prepared.
	 */
	Vector openOrders = null;
	Vector rushOrders = null;
	/**
	 * Set true by every showOrders call after the first; the posted scroll runnable reads it to
	 * keep the scroll position rather than jump to the start of the open panels.
	 */
	boolean updating = false;
	/**
	 * Which order layout is on show. Both start false, and every place that sets them sets them as
	 * an opposite pair; while both are false the scroll methods measure the prepared layout.
	 */
	boolean showingCompletedOrders = false;
	boolean showingOpenOrders = false;
	/**
	 * Formats summary quantities as whole numbers.
	 */
	DecimalFormat decimal = null;
	
	/**
	 * Only stores the core; no view or size exists until initialize runs.
	 */
	public OrderMonitorViewRTLGP(AccuPOSDisplayCore parent) {
		super();

		program = parent;
	}

	// Receives POSDataContainer and shows the Open and Prepared Orders
	@Override
	public void showOrders(POSDataContainer data) {

		// Null or empty data shows the waiting message and leaves orderList and both order layouts
		// as they were. Every other path needs the views built by initialize.
		if (data == null || data.isEmpty())
			showWaitingOnOrders();
		else {
			//Scroll position and open width before the rebuild, restored afterwards when updating
			int scrollX = horizontalScrollView.getScrollX();
			// Both readings are taken before the layouts are cleared, because the runnable posted
			// at the end compares this old open width with the rebuilt one.
			int oldOpenWidth = openOrdersLayout.getMeasuredWidth();
			// The first call creates the list; every later call marks the pass as an update.
			if (orderList == null)
				orderList = new Vector();
			else
				updating = true;

			if (data != null && data.size() > 0)
				updateOrderList(data);

			openOrders = new Vector();
			Vector completedOrders = new Vector();
			rushOrders = new Vector();

			if (orderList != null && orderList.size() > 0) {
				//Split the orders into rush, open and prepared orders
				openOrders = new Vector(orderList);
				completedOrders = new Vector();
				DisplayOrder order = null;
				//iterating from last to first
				for (int x = openOrders.size() - 1; x > -1; x--) {
					order = (DisplayOrder) openOrders.get(x);
					// Rush means the status holds the raw string RUSH and not the localized
					// Prepared literal; any status holding Prepared is prepared, even with RUSH;
					// any other status, null included, stays open.
					if (order.processStatus != null && order.processStatus.contains("RUSH") && !order.processStatus.contains(program.getLiteral("Prepared"))) {
						rushOrders.add(order);
						openOrders.remove(order);
					} else if (order.processStatus != null && order.processStatus.contains(program.getLiteral("Prepared"))) {
						completedOrders.add(order);
						openOrders.remove(order);
					}
				}

				// orderList is rebuilt from the three groups, so every later read sees rush, open
				// and prepared orders in that order.
				orderList = new Vector();
				//prepared orders are sorted using PreparedSort
				Collections.sort(completedOrders, new PreparedSort());
				//open orders are sorted using OpenSort
				Collections.sort(openOrders, new OpenSort());
				//rush orders first, then open orders, then prepared orders
				orderList.addAll(rushOrders);
				orderList.addAll(openOrders);
				orderList.addAll(completedOrders);
			}

			// Both order layouts are detached from scrollLayout here. Below, the prepared orders
			// come back when they were on show, else the open orders.
			scrollLayout.removeAllViews();
			scrollLayout.requestLayout();
			preparedOrdersLayout.removeAllViews();
			openOrdersLayout.removeAllViews();

			//openPanels: panels of the rush and open orders
			Vector openPanels = new Vector();

			//Empty panel is added in place of 2x Scroll button to maintain the columns in correct alignment
			LinearLayout panel = new LinearLayout(this.program.getContext());
			panel.setBackgroundColor(Color.TRANSPARENT);
			// This id must differ from the panel ids, which run upward from 7500, and from the
			// closing spacer 8002, because the LEFT_OF rules find siblings by id.
			panel.setId(8003);
			RelativeLayout.LayoutParams emptyLayoutParams = new RelativeLayout.LayoutParams(this.pad, this.viewHigh);
			//Left margin for empty panel to ensure the alignment
			emptyLayoutParams.setMargins(this.scrollButtonWidth * 2, 0, 0, 0);
			emptyLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
			emptyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			panel.setLayoutParams(emptyLayoutParams);
			//Empty panel is added to open orders panel
			openPanels.add(panel);

			//Last placed panel: the next panel goes below it, or left of it when a new column starts
			int idAbove = panel.getId();
			//Last panel of the previous column: the lower panels of the current column go left of it
			int idRight = panel.getId();
			// id counts panels placed so far, and each panel gets id + 7500 so rules can name it.
			// column counts panels already stacked in the current column and wraps after rows of
			// them: with rows 2, panels 1 and 2 stack in the first column and panel 3 goes
			// top-aligned left of panel 2.
			int id = 0;
			int column = 0;
			DisplayOrder nextOrder = null;
			boolean addMore = true;
			//Part 1: rush orders, Part 0: the other open orders
			int part = 1;
			int totalCount = orderList.size();
			int curHeight = 0;

			// Two passes over orderList: the first places only rush orders, the second the other
			// open ones, so rush panels always come first.
			while (addMore) {

				for (int x = 0; x < totalCount; x++) {
					nextOrder = (DisplayOrder) orderList.get(x);

					if (part == 1 && !nextOrder.processStatus.contains("RUSH"))
						continue;

					// Prepared orders go to the second layout instead.
					if (completedOrders.contains(nextOrder))
						continue;

					if (part == 0 && nextOrder.processStatus.contains("RUSH"))
						continue;
					
					// A new OrderPanelRTLGP per order supplies the panel layout, heading, line
					// views, dividers and footer; getPanelLayout is called again for each
					// continuation panel of the same order.
					OrderPanelRTLGP orderPanel = new OrderPanelRTLGP(program, this, panelWidth, panelHeight);
					orderPanel.setOrder(nextOrder);
					panel = orderPanel.getPanelLayout(nextOrder);
					panel.setId(id + 7500);

					LinearLayout linesPanel = ((OrderPanelRTLGP.OrderPanel) panel).getOrderLinesPanel();
					Vector lineViews = orderPanel.lineLayouts;
					
					// An order with no line views gets no heading, footer or panel, because
					// actualLineCount stays 0 and the footer block is skipped.
					int lineCount = 0;
					if (lineViews != null && lineViews.size() > 0)
						lineCount = lineViews.size();
					View lineView = null;
					int actualLineCount = 0;

					// curHeight holds the measured content height of the panel being filled; each
					// divider counts as 2 px.
					curHeight = 0;
					boolean lastLineWasSection = false;
					//Heading added to top of each panel
					for (int i = 0; i < lineCount; i++) {
						if (i == 0) {
							OrderPanelRTLGP.HeadingView heading = (OrderPanelRTLGP.HeadingView) orderPanel.getHeadingView();

							linesPanel.addView(heading);

							// Measured at exactly panelWidth with no height limit, so
							// getMeasuredHeight gives the height the heading needs at that width.
							heading.measure(View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY),
									View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
							int headingHeight = heading.getMeasuredHeight();

							curHeight += headingHeight;
						}
						lineView = (View) lineViews.get(i);
						lineView.measure(View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

						int lineHeight = lineView.getMeasuredHeight();
						
						curHeight += lineHeight;

						// The line that crosses the limit is not added to the full panel; that
						// panel is placed as it is and the line opens the next one. With
						// panelHeight 532, a 100 px heading and 60 px lines, seven lines and six
						// dividers reach 532, and the eighth line brings 592 and starts a
						// continuation panel.
						if(curHeight>=panelHeight)
						{
							//When a order goes for more than 1 page/panel the rest continues on a new panel
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
							layoutParams.setMargins(pad, pad, 0, 0);
							// Placement used for every panel: the first panel of a column goes
							// top-aligned left of idAbove, the last panel placed; with one row
							// every panel does; otherwise it goes below idAbove and left of
							// idRight, the bottom panel of the column before.
							if (column == 0) {
								layoutParams.addRule(RelativeLayout.ALIGN_TOP);
								layoutParams.addRule(RelativeLayout.LEFT_OF, idAbove);
							} else {
								if (rows == 1) {
									layoutParams.addRule(RelativeLayout.ALIGN_TOP);
									layoutParams.addRule(RelativeLayout.LEFT_OF, idAbove);
								} else {
									layoutParams.addRule(RelativeLayout.BELOW, idAbove);
									layoutParams.addRule(RelativeLayout.LEFT_OF, idRight);

									// When this panel fills the column it becomes idRight for the
									// next column, and column is back at 0 after the increment
									// below.
									if ((column + 1) == rows) {
										idRight = panel.getId();
										column = -1;
									}
								}

							}
							
							// idAbove moves to the panel being closed before it is replaced, so
							// the continuation panel sits below it or starts the next column
							// beside it.
							idAbove = panel.getId();
							panel.setLayoutParams(layoutParams);
							orderPanel.setPanelBackground();
							openPanels.add(panel);
							id++;
							column++;
							
							// Same order, new panel layout and id; the continuation panel has no
							// heading, only the label built below.
							panel = orderPanel.getPanelLayout(nextOrder);
							panel.setId(id + 7500);
							linesPanel = ((OrderPanelRTLGP.OrderPanel) panel).getOrderLinesPanel();
							//Textview added for continued order
							TextView continuedOrderView = new TextView(this.program.getContext());
							continuedOrderView.setTextColor(Color.BLACK);
							// Label size is 80% of the line size, cut to an int: a line size of 20
							// gives 16.
							continuedOrderView.setTextSize((int) ((double) this.lineItemFontSize * .8));
							continuedOrderView.setTypeface(this.typeface);
							continuedOrderView.setEllipsize(TextUtils.TruncateAt.END);
							continuedOrderView.setSingleLine(true);

							// Order 42 on ticket 2 reads 42-2, while ticket 1 reads just 42,
							// before the localized words are put around it.
							String cleaned = "" + nextOrder.number;

							if (nextOrder.ticketNumber > 1) {
								cleaned += "-" + (nextOrder.ticketNumber);
							}
							
							String text = this.program.getLiteral("Order") + " " + cleaned + this.program.getLiteral(" continued");

							continuedOrderView.setText(text);
							LinearLayout.LayoutParams continuedParams = null;
							
							continuedParams = new LinearLayout.LayoutParams(panelWidth - (pad / 4), LinearLayout.LayoutParams.WRAP_CONTENT);
							continuedParams.setMargins(0, 0, pad / 4, 0);
							continuedParams.gravity = Gravity.RIGHT;

							LinearLayout continuedOrderLayout = new LinearLayout(this.program.getContext());
							continuedOrderLayout.setOrientation(LinearLayout.VERTICAL);
							continuedOrderLayout.setBackgroundColor(this.background);
							continuedOrderLayout.addView(continuedOrderView, continuedParams);

							linesPanel.addView(continuedOrderLayout, continuedParams);
							
							continuedOrderLayout.measure(View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY),
									View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
							
							int futureHeight = continuedOrderLayout.getMeasuredHeight();
							
							//The line that did not fit starts the continuation panel
							LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(panelWidth - (pad / 4), LinearLayout.LayoutParams.WRAP_CONTENT);
							lineParams.setMargins(0, 0, pad / 4, 0);
							lineParams.gravity = Gravity.RIGHT;
							// Choice views keep their own layout params; other lines get the panel
							// width less a quarter pad, with the same quarter pad as right margin:
							// pad 5 gives width 440 and margin 1.
							if (lineView instanceof OrderPanelRTLGP.ChoiceView) {
								linesPanel.addView(lineView);
							} else {
								linesPanel.addView(lineView, lineParams);
							}
							// The new panel's height starts from the label plus the carried line,
							// and lastLineWasSection carries on from that line, so the divider
							// rule below still applies to the next line.
							curHeight = futureHeight + lineHeight;

							lastLineWasSection = lineView instanceof OrderPanelRTLGP.LineSectionView;
							actualLineCount = 1;
						}
						else
						{
							// A 2 px divider goes between lines, but not before the first line,
							// after a section line, or before a choice view.
							if (i > 0 && (lastLineWasSection == false && !(lineView instanceof OrderPanelRTLGP.ChoiceView))) {
								linesPanel.addView(orderPanel.getDividerView());
								curHeight += 2;
							}
							
							linesPanel.addView(lineView);
							actualLineCount++;
							
							lastLineWasSection = lineView instanceof OrderPanelRTLGP.LineSectionView;
						}
					}
					//Add the footer; when it does not fit, it goes on a continuation panel
					if (actualLineCount > 0) {
						// Footer top margin is what is left below the content: panelHeight 532,
						// curHeight 300 and panelButtonsHeight 66 give 166, so the footer ends at
						// the panel bottom.
						View footerView = orderPanel.getFooterView();

						LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, panelButtonsHeight);
						int top = (panelHeight) - curHeight - (panelButtonsHeight);
						footerParams.setMargins(0, top, 0, 0);
						footerParams.gravity = Gravity.BOTTOM;

						linesPanel.addView(footerView, footerParams);

						footerView.measure(View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						
						//When the order panel number of lines is within the display panel limits
						if(curHeight + footerView.getMeasuredHeight()<=panelHeight && top>=0)
						{
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
							layoutParams.setMargins(pad, pad, 0, 0);

							if (column == 0) {
								layoutParams.addRule(RelativeLayout.ALIGN_TOP);
								layoutParams.addRule(RelativeLayout.LEFT_OF, idAbove);
							} else {
								if (rows == 1) {
									layoutParams.addRule(RelativeLayout.ALIGN_TOP);
									layoutParams.addRule(RelativeLayout.LEFT_OF, idAbove);
								} else {
									layoutParams.addRule(RelativeLayout.BELOW, idAbove);
									layoutParams.addRule(RelativeLayout.LEFT_OF, idRight);

									if ((column + 1) % rows == 0) {
										idRight = panel.getId();
										column = -1;
									}
								}
							}
							
							idAbove = panel.getId();
							panel.setLayoutParams(layoutParams);
							orderPanel.setPanelBackground();
							openPanels.add(panel);
							id++;
							column++;
						}
						else
						{
							// The footer does not fit: it is taken off this panel and moved to a
							// new panel that holds only the continuation label and the footer.
							// With curHeight 500 the margin would be -34, which selects this
							// branch.
							linesPanel.removeView(footerView);
							
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
							layoutParams.setMargins(pad, pad, 0, 0);

							if (column == 0) {
								layoutParams.addRule(RelativeLayout.ALIGN_TOP);
								layoutParams.addRule(RelativeLayout.LEFT_OF, idAbove);
							} else {
								if (rows == 1) {
									layoutParams.addRule(RelativeLayout.ALIGN_TOP);
									layoutParams.addRule(RelativeLayout.LEFT_OF, idAbove);
								} else {
									layoutParams.addRule(RelativeLayout.BELOW, idAbove);
									layoutParams.addRule(RelativeLayout.LEFT_OF, idRight);

									if ((column + 1) % rows == 0) {
										idRight = panel.getId();
										column = -1;
									}
								}

							}
							// Id of the panel closed here; idAbove is not moved to it, so the
							// footer panel below is anchored by last.
							int last = panel.getId();
								
							panel.setLayoutParams(layoutParams);
							orderPanel.setPanelBackground();
							openPanels.add(panel);
							id++;
							column++;
							
							panel = orderPanel.getPanelLayout(nextOrder);
							panel.setId(id + 7500);
							LinearLayout tempLinesPanel = ((OrderPanelRTLGP.OrderPanel) panel).getOrderLinesPanel();
							
							TextView continuedOrderView = new TextView(this.program.getContext());
							continuedOrderView.setTextColor(Color.BLACK);
							continuedOrderView.setTextSize((int) ((double) this.lineItemFontSize * .8));
							continuedOrderView.setTypeface(this.typeface);
							continuedOrderView.setEllipsize(TextUtils.TruncateAt.END);
							continuedOrderView.setSingleLine(true);
							
							String cleaned = "" + nextOrder.number;

							if (nextOrder.ticketNumber > 1) {
								cleaned += "-" + (nextOrder.ticketNumber);
							}

							String text = this.program.getLiteral("Order") + " " + cleaned + this.program.getLiteral(" continued");

							continuedOrderView.setText(text);
							
							LinearLayout.LayoutParams continuedParams = new LinearLayout.LayoutParams(panelWidth - (pad / 4), LinearLayout.LayoutParams.WRAP_CONTENT);
							continuedParams.setMargins(0, 0, pad / 4, 0);
							continuedParams.gravity = Gravity.LEFT;

							LinearLayout continuedOrderLayout = new LinearLayout(this.program.getContext());
							continuedOrderLayout.setOrientation(LinearLayout.VERTICAL);
							continuedOrderLayout.setBackgroundColor(this.background);
							continuedOrderLayout.addView(continuedOrderView, continuedParams);

							tempLinesPanel.addView(continuedOrderLayout, continuedParams);

							continuedOrderLayout.measure(View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY),
									View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
							int futureHeight = continuedOrderLayout.getMeasuredHeight();

							// Margin for the footer-only panel: a 30 px label gives 532 - 30 - 66
							// = 436.
							top = (panelHeight) - futureHeight - (panelButtonsHeight);
							// footerParams is the object the footer had on the closed panel,
							// updated before the footer is added again.
							footerParams.setMargins(0, top, 0, 0);
							footerParams.gravity = Gravity.BOTTOM;
							
							tempLinesPanel.addView(footerView, footerParams);
							
							layoutParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
							layoutParams.setMargins(pad, pad, 0, 0);

							// Same placement rules with last in place of idAbove; if the closed
							// panel ended a column, column is 0 here and the footer panel starts
							// the next column.
							if (column == 0) {
								layoutParams.addRule(RelativeLayout.ALIGN_TOP);
								layoutParams.addRule(RelativeLayout.LEFT_OF, last);
							} else {
								if (rows == 1) {
									layoutParams.addRule(RelativeLayout.ALIGN_TOP);
									layoutParams.addRule(RelativeLayout.LEFT_OF, last);
								} else {
									layoutParams.addRule(RelativeLayout.BELOW, last);
									layoutParams.addRule(RelativeLayout.LEFT_OF, idRight);

									if ((column + 1) % rows == 0) {
										idRight = panel.getId();
										column = -1;
									}
								}
							}

							idAbove = panel.getId();
							panel.setLayoutParams(layoutParams);
							orderPanel.setPanelBackground();
							openPanels.add(panel);

							column++;
							
							id++;
						}
					} 
				}

				// part is cleared after the rush pass, so exactly one more pass runs, for the open
				// orders, and the loop ends after it.
				if(part==0)addMore=false;
				part = 0;
			}

			// Transparent strip, one pad wide and the full view high, left of the last panel, so
			// the layout's width includes a gap after the last column; with no panels it sits left
			// of the opening spacer.
			LinearLayout filler = new LinearLayout(this.program.getContext());
			filler.setBackgroundColor(Color.TRANSPARENT);
			filler.setId(8002);
			RelativeLayout.LayoutParams emptyLayoutParams2 = new RelativeLayout.LayoutParams(this.pad, this.viewHigh);
			emptyLayoutParams2.setMargins(0, 0, 0, 0);
			emptyLayoutParams2.addRule(RelativeLayout.ALIGN_TOP);
			emptyLayoutParams2.addRule(RelativeLayout.LEFT_OF, idAbove);
			filler.setLayoutParams(emptyLayoutParams2);

			openPanels.add(filler);
			int pCount = openPanels.size();
			for (int x = 0; x < pCount; x++) {
				LinearLayout pnl = (LinearLayout) openPanels.get(x);
				openOrdersLayout.addView(pnl);
			}

			//Prepared orders
			Vector mainPanels = new Vector();
			// Prepared pass with the same splitting and placement in the other layout. Panel ids
			// restart at 7500 there, which works because RelativeLayout rules look up ids among
			// one parent's children.
			int size = this.orderList.size();
			panel = new LinearLayout(this.program.getContext());
			panel.setBackgroundColor(Color.TRANSPARENT);
			panel.setId(9003);
			RelativeLayout.LayoutParams emptyLayoutParams1 = new RelativeLayout.LayoutParams(this.pad, this.viewHigh);
			// This opening spacer takes its 2 x scrollButtonWidth as a right margin, where the
			// open one uses a left margin.
			emptyLayoutParams1.setMargins(0, 0, this.scrollButtonWidth * 2, 0);
			emptyLayoutParams1.addRule(RelativeLayout.ALIGN_TOP);
			emptyLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			panel.setLayoutParams(emptyLayoutParams1);

			mainPanels.add(panel);

			idAbove = panel.getId();
			idRight = panel.getId();
			id = 0;
			column = 0;
			int newCompletedCount = 0;
			for (int x = 0; x < size; x++) {
				nextOrder = (DisplayOrder) this.orderList.get(x);

				// Skips rush and open orders; what remains are the prepared ones, which come last
				// in orderList.
				if (this.openOrders.contains(nextOrder) || rushOrders.contains(nextOrder)) {
					continue;
				} else {
					// The cap counts orders, not panels: with a limit of 3 the fourth prepared
					// order ends the loop, even when earlier ones spilled onto several panels.
					// Stopping is enough because only prepared orders follow in the list.
					if(this.preparedPanelLimit > 0 && ((newCompletedCount + 1) > this.preparedPanelLimit))
					{
						break;
					}
					newCompletedCount++;
				}

				OrderPanelRTLGP orderPanel = new OrderPanelRTLGP(program, this, panelWidth, panelHeight);
				orderPanel.setOrder(nextOrder);
				panel = orderPanel.getPanelLayout(nextOrder);
				panel.setId(id + 7500);

				LinearLayout linesPanel = ((OrderPanelRTLGP.OrderPanel) panel).getOrderLinesPanel();

				Vector lineViews = orderPanel.lineLayouts;
				
				int lineCount = 0;
				if (lineViews != null && lineViews.size() > 0)
					lineCount = lineViews.size();
				View lineView = null;
				int actualLineCount = 0;

				curHeight = 0;
				boolean lastLineWasSection = false;

				for (int i = 0; i < lineCount; i++) {
					if (i == 0) {
						View heading = orderPanel.getHeadingView();

						linesPanel.addView(heading);

						heading.measure(View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						int headingHeight = heading.getMeasuredHeight();

						curHeight += headingHeight;
					}
					
					lineView = (View) lineViews.get(i);
					lineView.measure(View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					
					int lineHeight = lineView.getMeasuredHeight();
					
					curHeight += lineHeight;

					// Same overflow rule as the open pass: the line that crosses panelHeight
					// starts a continuation panel.
					if(curHeight>=panelHeight)
					{
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
						layoutParams.setMargins(pad, pad, 0, 0);
						if (column == 0) {
							layoutParams.addRule(RelativeLayout.ALIGN_TOP);
							layoutParams.addRule(RelativeLayout.LEFT_OF, idAbove);
						} else {
							if (rows == 1) {
								layoutParams.addRule(RelativeLayout.ALIGN_TOP);
								layoutParams.addRule(RelativeLayout.LEFT_OF, idAbove);
							} else {
								layoutParams.addRule(RelativeLayout.BELOW, idAbove);
								layoutParams.addRule(RelativeLayout.LEFT_OF, idRight);

								if ((column + 1) % rows == 0) {
									idRight = panel.getId();
									column = -1;
								}
							}

						}
							
						idAbove = panel.getId();
						panel.setLayoutParams(layoutParams);
						orderPanel.setPanelBackground();
						mainPanels.add(panel);
						id++;
						column++;
						
						panel = orderPanel.getPanelLayout(nextOrder);
						panel.setId(id + 7500);
						linesPanel = ((OrderPanelRTLGP.OrderPanel) panel).getOrderLinesPanel();
						
						TextView continuedOrderView = new TextView(this.program.getContext());
						continuedOrderView.setTextColor(Color.BLACK);
						continuedOrderView.setTextSize((int) ((double) this.lineItemFontSize * .8));
						continuedOrderView.setTypeface(this.typeface);
						continuedOrderView.setEllipsize(TextUtils.TruncateAt.END);
						continuedOrderView.setSingleLine(true);
						continuedOrderView.setGravity(Gravity.RIGHT);

						String cleaned = "" + nextOrder.number;

						if (nextOrder.ticketNumber > 1) {
							cleaned += "-" + (nextOrder.ticketNumber);
						}

						String text = this.program.getLiteral("Order") + " " + cleaned + this.program.getLiteral(" continued");

						continuedOrderView.setText(text);
						LinearLayout.LayoutParams continuedParams = null;
						
						continuedParams = new LinearLayout.LayoutParams(panelWidth - (pad / 4), LinearLayout.LayoutParams.WRAP_CONTENT);
						continuedParams.setMargins(0, 0, pad / 4, 0);
						continuedParams.gravity = Gravity.RIGHT;

						LinearLayout continuedOrderLayout = new LinearLayout(this.program.getContext());
						continuedOrderLayout.setOrientation(LinearLayout.VERTICAL);
						continuedOrderLayout.setBackgroundColor(this.background);
						continuedOrderLayout.addView(continuedOrderView, continuedParams);

						linesPanel.addView(continuedOrderLayout, continuedParams);
						
						continuedOrderLayout.measure(View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						
						int futureHeight = continuedOrderLayout.getMeasuredHeight();
						
						LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(panelWidth - (pad / 4), LinearLayout.LayoutParams.WRAP_CONTENT);
						lineParams.setMargins(0, 0, pad / 4, 0);
						lineParams.gravity = Gravity.RIGHT;
						if (lineView instanceof OrderPanelRTLGP.ChoiceView) {
							linesPanel.addView(lineView);
						} else {
							linesPanel.addView(lineView, lineParams);
						}
						curHeight = futureHeight + lineHeight;

						lastLineWasSection = lineView instanceof OrderPanelRTLGP.LineSectionView;
						actualLineCount = 1;
					}
					else
					{
						if (i > 0 && !lastLineWasSection && !(lineView instanceof OrderPanelRTLGP.ChoiceView)) {
							linesPanel.addView(orderPanel.getDividerView());
							curHeight += 2;
						}
						linesPanel.addView(lineView);
						actualLineCount++;
						
						lastLineWasSection = lineView instanceof OrderPanelRTLGP.LineSectionView;
					}
				}

				// Footer handling mirrors the open pass: it sits at the panel bottom, or moves
				// with a continuation label to a footer-only panel.
				if (actualLineCount > 0) {
					View footerView = orderPanel.getFooterView();

					LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, panelButtonsHeight);
					int top = (panelHeight) - curHeight - (panelButtonsHeight);
					footerParams.setMargins(0, top, 0, 0);
					footerParams.gravity = Gravity.BOTTOM;

					linesPanel.addView(footerView, footerParams);

					footerView.measure(View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					if(curHeight + footerView.getMeasuredHeight()<=panelHeight && top>=0)
					{
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
						layoutParams.setMargins(pad, pad, 0, 0);

						if (column == 0) {
							layoutParams.addRule(RelativeLayout.ALIGN_TOP);
							layoutParams.addRule(RelativeLayout.LEFT_OF, idAbove);
						} else {
							if (rows == 1) {
								layoutParams.addRule(RelativeLayout.ALIGN_TOP);
								layoutParams.addRule(RelativeLayout.LEFT_OF, idAbove);
							} else {
								layoutParams.addRule(RelativeLayout.BELOW, idAbove);
								layoutParams.addRule(RelativeLayout.LEFT_OF, idRight);

								if ((column + 1) % rows == 0) {
									idRight = panel.getId();
									column = -1;
								}
							}
						}
							
						idAbove = panel.getId();
						panel.setLayoutParams(layoutParams);
						orderPanel.setPanelBackground();
						mainPanels.add(panel);
						id++;
						column++;
					}
					else
					{
						linesPanel.removeView(footerView);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
						layoutParams.setMargins(pad, pad, 0, 0);

						if (column == 0) {
							layoutParams.addRule(RelativeLayout.ALIGN_TOP);
							layoutParams.addRule(RelativeLayout.LEFT_OF, idAbove);
						} else {
							if (rows == 1) {
								layoutParams.addRule(RelativeLayout.ALIGN_TOP);
								layoutParams.addRule(RelativeLayout.LEFT_OF, idAbove);
							} else {
								layoutParams.addRule(RelativeLayout.BELOW, idAbove);
								layoutParams.addRule(RelativeLayout.LEFT_OF, idRight);

								if ((column + 1) % rows == 0) {
									idRight = panel.getId();
									column = -1;
								}
							}
						}
						int last = panel.getId();
							
						panel.setLayoutParams(layoutParams);
						orderPanel.setPanelBackground();
						mainPanels.add(panel);
						
						id++;
						column++;
						
						panel = orderPanel.getPanelLayout(nextOrder);
						panel.setId(id + 7500);
						LinearLayout tempLinesPanel = ((OrderPanelRTLGP.OrderPanel) panel).getOrderLinesPanel();

						TextView continuedOrderView = new TextView(this.program.getContext());
						continuedOrderView.setTextColor(Color.BLACK);
						continuedOrderView.setTextSize((int) ((double) this.lineItemFontSize * .8));
						continuedOrderView.setTypeface(this.typeface);
						continuedOrderView.setEllipsize(TextUtils.TruncateAt.END);
						continuedOrderView.setSingleLine(true);
						continuedOrderView.setGravity(Gravity.RIGHT);

						String cleaned = "" + nextOrder.number;

						if (nextOrder.ticketNumber > 1) {
							cleaned += "-" + (nextOrder.ticketNumber);
						}

						String text = this.program.getLiteral("Order") + " " + cleaned + this.program.getLiteral(" continued");
						continuedOrderView.setText(text);
						LinearLayout.LayoutParams continuedParams = new LinearLayout.LayoutParams(panelWidth - (pad / 4), LinearLayout.LayoutParams.WRAP_CONTENT);
						continuedParams.setMargins(0, 0, pad / 4, 0);
						continuedParams.gravity = Gravity.RIGHT;

						LinearLayout continuedOrderLayout = new LinearLayout(this.program.getContext());
						continuedOrderLayout.setOrientation(LinearLayout.VERTICAL);
						continuedOrderLayout.setBackgroundColor(this.background);
						continuedOrderLayout.addView(continuedOrderView, continuedParams);

						tempLinesPanel.addView(continuedOrderLayout, continuedParams);

						continuedOrderLayout.measure(View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						int futureHeight = continuedOrderLayout.getMeasuredHeight();

						top = (panelHeight) - futureHeight - (panelButtonsHeight);
						footerParams.setMargins(0, top, 0, 0);
						footerParams.gravity = Gravity.BOTTOM;

						tempLinesPanel.addView(footerView, footerParams);

						layoutParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
						layoutParams.setMargins(pad, pad, 0, 0);

						if (column == 0) {
							layoutParams.addRule(RelativeLayout.ALIGN_TOP);
							layoutParams.addRule(RelativeLayout.LEFT_OF, last);
						} else {
							if (rows == 1) {
								layoutParams.addRule(RelativeLayout.ALIGN_TOP);
								layoutParams.addRule(RelativeLayout.LEFT_OF, last);
							} else {
								layoutParams.addRule(RelativeLayout.BELOW, last);
								layoutParams.addRule(RelativeLayout.LEFT_OF, idRight);

								if ((column + 1) % rows == 0) {
									idRight = panel.getId();
									column = -1;
								}
							}
						}

						idAbove = panel.getId();
						panel.setLayoutParams(layoutParams);
						orderPanel.setPanelBackground();
						mainPanels.add(panel);

						column++;
						
						id++;
					}
				}

			}

			// Closing spacer for the prepared layout, with its own fixed id.
			filler = new LinearLayout(this.program.getContext());
			filler.setBackgroundColor(Color.TRANSPARENT);
			filler.setId(9002);
			RelativeLayout.LayoutParams emptyLayoutParams3 = new RelativeLayout.LayoutParams(this.pad, this.viewHigh);
			emptyLayoutParams3.setMargins(0, 0, 0, 0);
			emptyLayoutParams3.addRule(RelativeLayout.ALIGN_TOP);
			emptyLayoutParams3.addRule(RelativeLayout.LEFT_OF, idAbove);
			filler.setLayoutParams(emptyLayoutParams3);

			mainPanels.add(filler);

			pCount = mainPanels.size();
			for (int x = 0; x < pCount; x++) {
				LinearLayout pnl = (LinearLayout) mainPanels.get(x);
				preparedOrdersLayout.addView(pnl);
			}

			// measure(0, 0) passes UNSPECIFIED specs of size 0, so each RelativeLayout reports the
			// full width of its panels, which the width check below and the posted scroll read.
			preparedOrdersLayout.measure(0, 0);
			openOrdersLayout.measure(0, 0);
			
			LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			scrollLayoutParams.setMargins(0, 0, 0, 0);

			int openOrderWidth = openOrdersLayout.getMeasuredWidth();

			//If open orders width is less than viewWide - 2xScroll button, set the width to viewWide - 2xscrollbutton so that scrollview can adjust itself accordingly
			int sWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
			// Example: viewWide 1920 and scrollButtonWidth 64 leave 1792; open panels 900 px wide
			// get a 1792 px layout, while 2700 px of panels keep WRAP_CONTENT and scroll.
			if (openOrderWidth <= viewWide - (scrollButtonWidth * 2)) {
				sWidth = viewWide - (scrollButtonWidth * 2);
			}

			// The prepared view stays on show across updates; otherwise the open layout shows when
			// any rush or open order exists, and the waiting message when none does. sWidth
			// applies only to the open layout.
			if (showingCompletedOrders)
				showPrepared();
			else if((openOrders != null && !openOrders.isEmpty()) || (rushOrders != null && !rushOrders.isEmpty()))
			{
				LinearLayout.LayoutParams orderParams = new LinearLayout.LayoutParams(sWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				orderParams.setMargins(0, 0, 0, 0);
				scrollLayout.addView(openOrdersLayout, orderParams);
			}
			else
			{
				showWaitingOnOrders();
			}
			// Button images and highlight follow the flags as they stand after the choice above.
			setScrollButtonBackground();
			//On the first display scroll to the start of the open orders, on updates keep the previous position
			horizontalScrollView.requestLayout();
			// Posted so it runs after the layout pass, when the measured widths are final.
			// updating is read when the runnable runs. On the first display it scrolls to
			// openWidth + scrollButtonWidth - viewWide. On later ones it adds what the open width
			// grew by to the scrollX taken before the rebuild, so the same panels stay in view.
			horizontalScrollView.post(new Runnable() {
				@Override
				public void run() {
					if (!updating) {
						showingOpenOrders = true;
						showingCompletedOrders = false;
						horizontalScrollView.scrollTo(openOrdersLayout.getMeasuredWidth()+scrollButtonWidth-viewWide, 0);
					} else {
						
				        int openWidth = openOrdersLayout.getMeasuredWidth();
				        int x = scrollX + openWidth - oldOpenWidth;
						horizontalScrollView.scrollTo(x, 0);
						}
				}
			}
			);
		}
	}

	/**
	 * Replaces everything in the scroller with a white viewWide by viewHigh panel holding the
	 * centred text; orderList and both order layouts are left alone, so the next showOrders with
	 * data puts them back. Needs the font and sizes set by initialize.
	 */
	public void showWaitingOnOrders() {

		//Build an intermediate panel
		LinearLayout borderPanel = new LinearLayout(this.program.getContext());
		borderPanel.setOrientation(LinearLayout.VERTICAL);
		borderPanel.setBackgroundColor(Color.WHITE);
		borderPanel.setGravity(Gravity.CENTER);

		//Text to display when no open orders are available
		TextView msgView = new TextView(this.program.getContext());
		msgView.setText(this.program.getLiteral("Waiting for orders"));
		msgView.setTextColor(this.waitingOnOrdersText);
		msgView.setGravity(Gravity.CENTER);
		msgView.setPadding(0, 0, 0, 0);
		msgView.setTextSize(this.waitingOnOrdersFont.size);
		msgView.setTypeface(this.waitingOnOrdersFont.typeface);
		msgView.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(this.viewWide, LinearLayout.LayoutParams.WRAP_CONTENT);
		msgParams.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams borderParams = new LinearLayout.LayoutParams(this.viewWide, this.viewHigh);
		
		borderParams.gravity = Gravity.CENTER;

		borderPanel.addView(msgView, msgParams);

		scrollLayout.removeAllViews();
		scrollLayout.addView(borderPanel, borderParams);
	}

	@Override
	public void updateTimeDisplays() {
		// Only open panels are refreshed: children that are not order panels, such as the spacers,
		// are skipped, and so are panels whose status holds the raw string Prepared.
		RelativeLayout panel = openOrdersLayout;
		// With no layout yet, as before initialize, the count is 0 and nothing happens.
		int childCount = panel != null ? panel.getChildCount() : 0;
		//For all open panels update new, late and overdue display
		for (int i = 0; i < childCount; i++) {
			if(openOrdersLayout.getChildAt(i) instanceof OrderPanelRTLGP.OrderPanel) {
				OrderPanelRTLGP.OrderPanel p = (OrderPanelRTLGP.OrderPanel) openOrdersLayout.getChildAt(i);
				if(!p.thisOrder.processStatus.contains("Prepared")){
					p.updateTime();
				}
			}
		}
	}

	/**
	 * Merges a batch into orderList: an entry with the same number and ticketNumber is replaced in
	 * place, any other order is appended. orderList must already exist.
	 */
	public void updateOrderList(POSDataContainer data) {

		// size is read once, so orders appended during this call are never matched: two entries
		// for the same order in one batch are both appended.
		int size = this.orderList.size();
		DisplayOrder order = null;
		DisplayOrder newOrder = null;
		int count = data.size();
		boolean replaced = false;

		for (int x = 0; x < count; x++) {
			newOrder = (DisplayOrder) data.get(x);

			replaced = false;

			for (int y = 0; y < size; y++) {
				order = (DisplayOrder) this.orderList.get(y);

				if (newOrder.number == order.number && newOrder.ticketNumber == order.ticketNumber) {
					this.orderList.set(y, newOrder);
					replaced = true;
					break;
				}
			}

			if (!replaced) {
				this.orderList.add(newOrder);
			}
		}
	}

	/**
	 * Makes main visible, raises it above its siblings and redraws it.
	 */
	public void show() {
		this.main.setVisibility(View.VISIBLE);
		this.main.bringToFront();
		this.main.invalidate();
	}

	/**
	 * Only sets main visible; it does not reorder main among its siblings.
	 */
	public void bringToFront() {
		this.main.setVisibility(View.VISIBLE);

	}

	public void hide() {
		this.main.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initialize(Hashtable props) {
		// Properties are optional strings; numeric ones go through Integer.parseInt, so a
		// non-numeric value throws NumberFormatException. With props null nothing is read and the
		// three minute thresholds stay 0.
		if (props != null) {
			String text = (String) props.get("Columns");
			if (text != null && text.length() > 0)
				this.columns = Integer.parseInt(text);

			text = (String) props.get("Rows");
			if (text != null && text.length() > 0)
				this.rows = Integer.parseInt(text);

			// Only Landscape, in any letter case, is acted on, and it sets portrait to false.
			text = (String) props.get("Orientation");
			if (text != null && text.compareToIgnoreCase("Landscape") == 0)
				this.portrait = false;

			text = (String) props.get("HeadingFontSize");
			if (text != null && text.length() > 0)
				this.headingFontSize = Integer.parseInt(text);

			text = (String) props.get("LineFontSize");
			if (text != null && text.length() > 0)
				this.lineItemFontSize = Integer.parseInt(text);

			text = (String) props.get("ButtonFontSize");
			if (text != null && text.length() > 0)
				this.buttonFontSize = Integer.parseInt(text);

			text = (String) props.get("NewMinutes");
			if (text != null && text.length() > 0)
				this.newMinutes = Integer.parseInt(text);
			else
				this.newMinutes = 5;

			text = (String) props.get("LateMinutes");
			if (text != null && text.length() > 0)
				this.lateMinutes = Integer.parseInt(text);
			else
				this.lateMinutes = 10;

			text = (String) props.get("OverDueMinutes");
			if (text != null && text.length() > 0)
				this.overDueMinutes = Integer.parseInt(text);
			else
				this.overDueMinutes = 15;

			text = (String) props.get("PreparedPanelLimit");
			if (text != null && text.length() > 0)
				this.preparedPanelLimit = Integer.parseInt(text);
			else
				this.preparedPanelLimit = 0;
		}

		// Screen size for the chosen orientation; every size below is an integer pixel value
		// derived from it.
		Point screen = this.program.getDeviceScreenSize(this.portrait,false);

		int refWide = screen.x;
		int refHigh = screen.y;

		// Integer percentage of the screen: 1920 px and width 50 give 960. With width 0 the result
		// is 0 and the full width is used.
		this.viewWide = Math.round((refWide * this.width) / 100);

		if (this.viewWide == 0)
			this.viewWide = refWide;

		this.viewHigh = Math.round((refHigh * this.height) / 100);

		if (this.viewHigh == 0)
			this.viewHigh = refHigh;

		this.viewTop = Math.round((refHigh * this.top) / 100);
		this.viewLeft = Math.round((refWide * this.left) / 100);

		//Scroll button width
		this.scrollButtonWidth = this.viewWide / 30;
		//padding between the panels
		this.pad = (this.viewWide / this.columns) / 90;

		// Worked through for a 1920 x 1080 screen, 4 columns and 2 rows: scrollButtonWidth 64, pad
		// 480 / 90 = 5, panelWidth (1920 - 128 - 25) / 4 = 441, panelHeight (1080 - 15) / 2 = 532.
		// A Columns value of 0 makes the pad division throw ArithmeticException.
		int padding = this.pad;
		//panel width
		this.panelWidth = (int) ((((double) (this.viewWide - (this.scrollButtonWidth * 2)) - ((double) (padding * (this.columns + 1))))
				/ (double) this.columns));

		this.panelHeight = (int) ((((double) this.viewHigh) - (double) (padding * (this.rows + 1))) / (double) this.rows);
		
		// Same value as panelHeight; the header and footer heights come from it: 532 / 5 = 106 and
		// 532 / 8 = 66.
		this.referencePanelHeight = (int) ((((double) this.viewHigh) - (double) (padding * (this.rows + 1))) / (double) this.rows);
		//The header is 1/5 of the panel height
		this.panelHeaderHeight = this.referencePanelHeight / 5;
		//The action buttons are 1/8 of the panel height
		this.panelButtonsHeight = this.referencePanelHeight / 8;

		// With the numbers above: 66 + 106 x 2 = 278.
		this.minPanelHeight = this.panelButtonsHeight + this.panelHeaderHeight * this.rows;
		this.maxPanelHeight = this.viewHigh;

			// A third of the height inside two pads, split by 5: (1080 - 10) / 3 = 356, then 71.
			this.scrollButtonHeight = ((this.viewHigh - (padding * 2)) / 3) / 5;

			// Each pressed image call receives the normal image, so the normal one of each pair is
			// loaded first.
			this.scrollPreviousDrawable = this.program.getGraphicImage("SCROLL_RIGHT_BUTTON", this.scrollButtonWidth, this.scrollButtonHeight, this.program.getLiteral(""));
			this.scrollPreviousPressedDrawable = this.program.getPressedStateImage("SCROLL_RIGHT_BUTTON_PRESSED",this.scrollPreviousDrawable, false);
			this.scrollNextDrawable = this.program.getGraphicImage("SCROLL_LEFT_BUTTON", this.scrollButtonWidth, this.scrollButtonHeight, this.program.getLiteral(""));
			this.scrollNextPressedDrawable = this.program.getPressedStateImage("SCROLL_LEFT_BUTTON_PRESSED",this.scrollNextDrawable, false);
			
			this.scrollPreviousPreparedDrawable = this.program.getGraphicImage("SHOW_PREPARED_RIGHT_BUTTON", this.scrollButtonWidth, this.scrollButtonHeight, this.program.getLiteral(""));
			this.scrollPreviousPreparedPressedDrawable = this.program.getPressedStateImage("SHOW_PREPARED_RIGHT_BUTTON_PRESSED",this.scrollPreviousPreparedDrawable, false);
			this.scrollNextPreparedRightDrawable = this.program.getGraphicImage("SHOW_PREPARED_LEFT_BUTTON", this.scrollButtonWidth, this.scrollButtonHeight, this.program.getLiteral(""));
			this.scrollNextPreparedRightPressedDrawable = this.program.getPressedStateImage("SHOW_PREPARED_LEFT_BUTTON_PRESSED",this.scrollNextPreparedRightDrawable, false);

		this.overDueBackground = this.program.getBackgroundColor("DISPLAY_HEADER_RED");
		this.lateBackground = this.program.getBackgroundColor("DISPLAY_HEADER_YELLOW");
		this.newBackground = this.program.getBackgroundColor("DISPLAY_HEADER_GREEN");
		this.completedBackground = this.program.getBackgroundColor("DISPLAY_HEADER_COMPLETED");

		//Summary background colors
		this.summaryBackground = this.program.getBackgroundColor("SUMMARY_BACKGROUND");
		this.summaryCategoryBackground = this.program.getBackgroundColor("SUMMARY_CATEGORY_BACKGROUND");
		//Line item text colors
		this.normalLineItemText = this.program.getTextColor("NORMAL_LINEITEM_TEXT");
		this.completedLineItemText = this.program.getTextColor("COMPLETED_LINEITEM_TEXT");

		//Waiting orders text properties
		this.waitingOnOrdersText = this.program.getTextColor("WAITING_ON_ORDERS");
		this.waitingOnOrdersFont = this.program.getFont("BOLDITALIC", "WAITING_ON_ORDERS");
		//Format properties for summary quantities 
		this.decimal = new DecimalFormat("####0;-####0");
		
		this.main = new FrameLayout(this.program.getContext());
		this.main.setFocusable(false);
		// Returns false for every key, so key events are never consumed here.
		this.main.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				return false;
			}
		});

		this.horizontalScrollView = new HorizontalScrollView(this.program.getContext());
		// Laid out right to left; every getScrollX and scrollTo call in this class acts on this
		// scroller.
		this.horizontalScrollView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		this.scrollLayout = new LinearLayout(this.program.getContext());
		this.scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.scrollLayout.setGravity(Gravity.START);

		this.openOrdersLayout = new RelativeLayout(this.program.getContext());
		this.openOrdersLayout.setFocusable(false);
		this.openOrdersLayout.setGravity(Gravity.START);

		this.preparedOrdersLayout = new RelativeLayout(this.program.getContext());
		this.preparedOrdersLayout.setFocusable(false);
		this.preparedOrdersLayout.setGravity(Gravity.START);

		this.main.setFocusable(false);
		this.openOrdersLayout.setFocusable(false);

		this.preparedOrdersLayout.setFocusable(false);

		this.scrollLayout.setFocusable(false);
		this.horizontalScrollView.setFocusable(false);

		this.background = this.program.getBackgroundColor("MONITOR_BACKGROUND");
		this.textColor = Color.BLACK;

		this.mainPanel = new LinearLayout(this.program.getContext());
		this.mainPanel.setBackgroundColor(this.background);
		this.scrollLayout.setBackgroundColor(this.background);
		//Side panel with the scroll and action buttons
		this.scrollButtonPanel = new LinearLayout(this.program.getContext());
		this.scrollButtonPanel.setBackgroundColor(Color.LTGRAY);
		this.scrollButtonPanel.setOrientation(LinearLayout.VERTICAL);
		this.scrollButtonPanel.setFocusable(false);
		
		this.openOrdersLayout.setBackgroundColor(this.background);
		this.preparedOrdersLayout.setBackgroundColor(this.background);
		this.horizontalScrollView.setBackgroundColor(this.background);
		this.scrollPrevious = new Button(this.program.getContext());
		this.scrollNext = new Button(this.program.getContext());
		
		//Scroll buttons padding
		this.scrollPrevious.setPadding(pad, 0, 0, 0);
		this.scrollNext.setPadding(0, 0, pad, 0);
		
		this.scrollPrevious.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.scrollNext.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, this.scrollPreviousPressedDrawable);
		selector.addState(new int[] { android.R.attr.state_enabled }, this.scrollPreviousDrawable);

		StateListDrawable selector1 = new StateListDrawable();
		selector1.addState(new int[] { android.R.attr.state_pressed }, this.scrollNextPressedDrawable);
		selector1.addState(new int[] { android.R.attr.state_enabled }, this.scrollNextDrawable);

		this.scrollNext.setText(this.program.getLiteral("Next"));
		this.scrollPrevious.setText(this.program.getLiteral("Previous"));
		
		this.scrollPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollPrevious();
			}
		});

		this.scrollNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollNext();
			}
		});
		
		//Summary button
		this.showSummary = new Button(this.program.getContext());
		this.showSummary.setBackgroundColor(Color.parseColor("#52575C"));
		this.showSummary.setText(this.program.getLiteral("Show Summary"));
		this.showSummary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// isAttachedToWindow needs API level 19 (KITKAT), so on older devices this button
				// does nothing. An attached overlay is removed and the label reset; otherwise a
				// new summary is built and added.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					if (summaryLayout != null && summaryLayout.isAttachedToWindow()) {
						main.removeView(summaryLayout);
						showSummary.setText(program.getLiteral("Show Summary"));
					} else {
						buildSummary();
						
						showSummary.setText(program.getLiteral("Hide Summary"));
					}
				}

			}
		});
		
		//Prepared button
		this.showPrepared = new Button(this.program.getContext());
		this.showPrepared.setBackgroundColor(Color.parseColor("#52575C"));
		this.showPrepared.setText(this.program.getLiteral("Show Prepared"));
		this.showPrepared.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showingOpenOrders = false;
				showingCompletedOrders = true;
				showPrepared();
			}
		});
		
		//Open button
		this.showOpen = new Button(this.program.getContext());
		this.showOpen.setBackgroundColor(Color.parseColor("#52575C"));
		this.showOpen.setText(this.program.getLiteral("Show Open"));
		this.showOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showingOpenOrders = true;
				showingCompletedOrders = false;
				showOpenOrders();
			}
		});

		//Recall Last button
		this.recallLast = new Button(this.program.getContext());
		this.recallLast.setBackgroundColor((Color.parseColor("#52575C")));
		this.recallLast.setText(this.program.getLiteral("Recall Last"));
		this.recallLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recallLastBumped();
			}
		});
		
		//Future button
		this.showFuture = new Button(this.program.getContext());
		this.showFuture.setBackgroundColor(Color.parseColor("#52575C"));
		this.showFuture.setText(this.program.getLiteral("Show Future"));
		this.showFuture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		//Keeps the scroll button images in step with the orders being shown
		this.horizontalScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				if (showingCompletedOrders) {

					StateListDrawable selector = new StateListDrawable();
					selector.addState(new int[] { android.R.attr.state_pressed }, scrollPreviousPreparedPressedDrawable);
					selector.addState(new int[] { android.R.attr.state_enabled }, scrollPreviousPreparedDrawable);
					scrollPrevious.setBackgroundDrawable(selector);

					StateListDrawable selector1 = new StateListDrawable();
					selector1.addState(new int[] { android.R.attr.state_pressed }, scrollNextPreparedRightPressedDrawable);
					selector1.addState(new int[] { android.R.attr.state_enabled }, scrollNextPreparedRightDrawable);

					scrollNext.setBackgroundDrawable(selector1);
				} else {
					StateListDrawable selector = new StateListDrawable();
					selector.addState(new int[] { android.R.attr.state_pressed }, scrollPreviousPressedDrawable);
					selector.addState(new int[] { android.R.attr.state_enabled }, scrollPreviousDrawable);
					scrollPrevious.setBackgroundDrawable(selector);

					StateListDrawable selector1 = new StateListDrawable();
					selector1.addState(new int[] { android.R.attr.state_pressed }, scrollNextPressedDrawable);
					selector1.addState(new int[] { android.R.attr.state_enabled }, scrollNextDrawable);

					scrollNext.setBackgroundDrawable(selector1);
				}
			}

		});
		//Adding the buttons with the width and height
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.scrollButtonWidth * 2, this.scrollButtonHeight);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(0, this.scrollButtonHeight, 0, 0);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(this.scrollButtonWidth * 2, this.scrollButtonHeight);
		params1.gravity = Gravity.CENTER_VERTICAL;
		params1.setMargins(0, this.scrollButtonHeight, 0, 0);

		LinearLayout.LayoutParams summaryButtonsParams = new LinearLayout.LayoutParams(this.scrollButtonWidth * 2, this.scrollButtonHeight);
		summaryButtonsParams.gravity = Gravity.CENTER_VERTICAL;
		summaryButtonsParams.setMargins(0, this.scrollButtonHeight, 0, 0);
		
		LinearLayout.LayoutParams preparedButtonParams = new LinearLayout.LayoutParams(this.scrollButtonWidth * 2, this.scrollButtonHeight);
		preparedButtonParams.gravity = Gravity.CENTER_VERTICAL;
		preparedButtonParams.setMargins(0, this.scrollButtonHeight, 0, 0);

		LinearLayout.LayoutParams openButtonParams = new LinearLayout.LayoutParams(this.scrollButtonWidth * 2, this.scrollButtonHeight);
		openButtonParams.gravity = Gravity.CENTER_VERTICAL;
		openButtonParams.setMargins(0, this.scrollButtonHeight, 0, 0);
		
		LinearLayout.LayoutParams recallLastButtonParams = new LinearLayout.LayoutParams(this.scrollButtonWidth * 2, this.scrollButtonHeight);
		recallLastButtonParams.gravity = Gravity.CENTER_VERTICAL;
		recallLastButtonParams.setMargins(0, this.scrollButtonHeight, 0, 0);
		
		LinearLayout.LayoutParams futureButtonParams = new LinearLayout.LayoutParams(this.scrollButtonWidth * 2, this.scrollButtonHeight);
		futureButtonParams.gravity = Gravity.CENTER_VERTICAL;
		futureButtonParams.setMargins(0, this.scrollButtonHeight, 0, 0);

		this.scrollButtonPanel.addView(this.scrollPrevious, params);
		this.scrollButtonPanel.addView(this.scrollNext, params1);
		this.scrollButtonPanel.addView(this.showSummary, summaryButtonsParams);
		this.scrollButtonPanel.addView(this.showPrepared, preparedButtonParams);
		this.scrollButtonPanel.addView(this.showOpen, openButtonParams);
		this.scrollButtonPanel.addView(this.recallLast, recallLastButtonParams);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params2.setMargins(0, 0, 0, 0);

		// Both order layouts start in the scroller; the first showOrders with data leaves only one
		// of them.
		this.scrollLayout.addView(this.preparedOrdersLayout, params2);

		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params3.setMargins(0, 0, 0, 0);
		this.scrollLayout.addView(this.openOrdersLayout, params3);
		
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params5.gravity = Gravity.LEFT;
		params5.setMargins(0, 0, 0, 0);
		this.horizontalScrollView.addView(this.scrollLayout,params5);
		
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params6.setMargins(0, 0, 0, 0);
		this.mainPanel.addView(this.horizontalScrollView, params6);
		
		// The strip starts at viewWide - 2 x scrollButtonWidth, 1792 px with the sample sizes; it
		// is added after mainPanel, so the FrameLayout draws it over the panels.
		FrameLayout.LayoutParams buttonPanelParams = new FrameLayout.LayoutParams(this.scrollButtonWidth * 2, this.viewHigh);
		buttonPanelParams.setMargins(this.viewWide - (this.scrollButtonWidth * 2), this.viewTop, 0, 0);
		buttonPanelParams.gravity = Gravity.TOP;
		FrameLayout.LayoutParams mainPanelParams = new FrameLayout.LayoutParams(this.viewWide, this.viewHigh);
		mainPanelParams.setMargins(this.viewLeft, this.viewTop, 0, 0);
		mainPanelParams.gravity = Gravity.TOP;
		this.main.addView(this.mainPanel, mainPanelParams);
		this.main.addView(this.scrollButtonPanel, buttonPanelParams);

		// Font sizes not given as properties fall back to the configured fonts here; panels and
		// the summary read them when they are built.
		Font font = this.program.getFont("NORMAL", "ORDER_PANEL_HEADING");
		this.typeface = font.typeface;

		if (this.headingFontSize == 0)
			this.headingFontSize = font.size;
		
		Font font1 = this.program.getFont("BOLD", "ORDER_PANEL_LINEITEMS");
		this.boldTypeface = font1.typeface;

		if (this.lineItemFontSize == 0)
			this.lineItemFontSize = font1.size;
		
		Font font2 = this.program.getFont("NORMAL", "BUMP_BUTTON");

		if (this.buttonFontSize == 0)
			this.buttonFontSize = font2.size;

		// main is added and every field set before the program is asked for orders, which is the
		// last step here.
		this.program.addView(this.main, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		this.program.getDisplayOrders();
	}

	//sorting interfaces
	class BumpedSort implements Comparator {
		/**
		 * Latest completion first: o1 completed later returns -1. Objects whose class is not
		 * exactly DisplayOrder compare equal. recallLastBumped only passes orders that have a
		 * completion date.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			int value = 0;

			if (o1.getClass() == DisplayOrder.class && o2.getClass() == DisplayOrder.class) {
				DisplayOrder order1 = (DisplayOrder) o1;
				DisplayOrder order2 = (DisplayOrder) o2;

				if (order1.dateCompleted.after(order2.dateCompleted)) {
					value = -1;
				}

				if (order1.dateCompleted.before(order2.dateCompleted)) {
					value = 1;
				}
			}

			return value;
		}
	}

	/**
	 * Same ordering as BumpedSort, for the prepared group in showOrders; a prepared order with a
	 * null dateCompleted makes Date.after throw NullPointerException.
	 */
	class PreparedSort implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			int value = 0;

			if (o1.getClass() == DisplayOrder.class && o2.getClass() == DisplayOrder.class) {
				DisplayOrder order1 = (DisplayOrder) o1;
				DisplayOrder order2 = (DisplayOrder) o2;

				if (order1.dateCompleted.after(order2.dateCompleted)) {
					value = -1;
				}

				if (order1.dateCompleted.before(order2.dateCompleted)) {
					value = 1;
				}
			}

			return value;
		}
	}

	/**
	 * Oldest created first: o1 created later returns 1 and sorts after. Orders created at the same
	 * instant keep their relative order, since Collections.sort is stable.
	 */
	class OpenSort implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			int value = 0;

			if (o1.getClass() == DisplayOrder.class && o2.getClass() == DisplayOrder.class) {
				DisplayOrder order1 = (DisplayOrder) o1;
				DisplayOrder order2 = (DisplayOrder) o2;

				if (order1.created.after(order2.created)) {
					value = 1;
				}

				if (order1.created.before(order2.created)) {
					value = -1;
				}
			}

			return value;
		}
	}

	/**
	 * While prepared orders show, showOpen gets the NEW_INPREP_BUTTON_CHECKED color and
	 * showPrepared the plain one; while open orders show it is the other way round. The scroll
	 * buttons get the matching image pair.
	 */
	public void setScrollButtonBackground() {
		//Changed scroll buttons
		if (showingCompletedOrders) {
			this.showOpen.setBackgroundColor(this.program.getBackgroundColor("NEW_INPREP_BUTTON_CHECKED"));
			this.showPrepared.setBackgroundColor(Color.parseColor("#52575C"));
			StateListDrawable selector = new StateListDrawable();
			selector.addState(new int[] { android.R.attr.state_pressed }, this.scrollPreviousPreparedPressedDrawable);
			selector.addState(new int[] { android.R.attr.state_enabled }, this.scrollPreviousPreparedDrawable);

			this.scrollPrevious.setBackgroundDrawable(selector);
			StateListDrawable selector1 = new StateListDrawable();
			selector1.addState(new int[] { android.R.attr.state_pressed }, this.scrollNextPreparedRightPressedDrawable);
			selector1.addState(new int[] { android.R.attr.state_enabled }, this.scrollNextPreparedRightDrawable);

			this.scrollNext.setBackgroundDrawable(selector1);
		} else {
			this.showPrepared.setBackgroundColor(this.program.getBackgroundColor("NEW_INPREP_BUTTON_CHECKED"));
			this.showOpen.setBackgroundColor(Color.parseColor("#52575C"));
			StateListDrawable selector = new StateListDrawable();
			selector.addState(new int[] { android.R.attr.state_pressed }, this.scrollPreviousPressedDrawable);
			selector.addState(new int[] { android.R.attr.state_enabled }, this.scrollPreviousDrawable);
			this.scrollPrevious.setBackgroundDrawable(selector);

			StateListDrawable selector1 = new StateListDrawable();
			selector1.addState(new int[] { android.R.attr.state_pressed }, this.scrollNextPressedDrawable);
			selector1.addState(new int[] { android.R.attr.state_enabled }, this.scrollNextDrawable);

			this.scrollNext.setBackgroundDrawable(selector1);
			
		}
	}
	/**
	 * Closes an attached summary overlay first (API 19 and up), then leaves only the open layout
	 * in the scroller. Nothing is rebuilt; it shows what the last showOrders built.
	 */
	public void showOpenOrders() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (summaryLayout != null && summaryLayout.isAttachedToWindow()) {
				main.removeView(summaryLayout);
				showSummary.setText(program.getLiteral("Show Summary"));
			}
		}
		showingOpenOrders = true;
		showingCompletedOrders = false;
		this.scrollLayout.removeAllViews();
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params3.setMargins(0, 0, 0, 0);
		this.scrollLayout.addView(this.openOrdersLayout, params3);
		//Changed scroll buttons
		setScrollButtonBackground();
	}
	/**
	 * Mirror of showOpenOrders for the prepared layout; showOrders also calls it, to keep the
	 * prepared view through updates.
	 */
	public void showPrepared() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (summaryLayout != null && summaryLayout.isAttachedToWindow()) {
				main.removeView(summaryLayout);
				showSummary.setText(program.getLiteral("Show Summary"));
			}
		}
		showingOpenOrders = false;
		showingCompletedOrders = true;
		this.scrollLayout.removeAllViews();
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params2.setMargins(0, 0, 0, 0);
		this.scrollLayout.addView(this.preparedOrdersLayout, params2);
		//Changed scroll buttons
		setScrollButtonBackground();
	}
	/**
	 * New overlay one panel wide and the full view high, just left of the button strip: 1792 - 441
	 * = 1351 px from the left with the sample sizes. Each call adds a new layout to main; the
	 * summary button only builds when none is attached.
	 */
	public void buildSummary() {
		 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.panelWidth, this.viewHigh);
		 params.setMargins((this.viewWide - (this.scrollButtonWidth * 2)) - this.panelWidth, 0, 0, 0);
		 params.gravity = Gravity.TOP;
		
		 this.summaryLayout = new LinearLayout(this.program.getContext());
		 this.summaryLayout.setBackgroundColor(this.summaryBackground);
		 this.summaryLayout.setOrientation(LinearLayout.VERTICAL);
		 this.summaryLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		 Button closeButton = new Button(this.program.getContext());
		 closeButton.setText(this.program.getLiteral("close"));
		 closeButton.setBackgroundColor(this.summaryBackground);
		 closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					main.removeView(summaryLayout);
					showSummary.setText(program.getLiteral("Show Summary"));
				}
			});
		 LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(this.panelWidth/4, this.panelButtonsHeight);
		 closeButtonParams.setMargins((this.panelWidth/4)*3, 0, 0, 0);
		 LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 params2.setMargins(0, 0, 0, 0);
		 params2.gravity = Gravity.CENTER_HORIZONTAL;
		 
		 TextView textView1;
		 TextView textView2;
		 
		 LinearLayout.LayoutParams ceilingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 ceilingParams.setMargins(0, 0, 0, this.pad);
		 ceilingParams.gravity = Gravity.CENTER_HORIZONTAL;
		 
		 // Product column takes two thirds of the panel less one pad, quantity one third: 441 / 3
		 // x 2 - 5 = 289 and 147.
		 LinearLayout.LayoutParams leftHeader = new LinearLayout.LayoutParams((this.panelWidth/3*2)-this.pad, LinearLayout.LayoutParams.WRAP_CONTENT);
		 leftHeader.setMargins(this.pad, 0, 0, this.pad);
		 leftHeader.gravity = Gravity.CENTER;
		 
		 LinearLayout.LayoutParams rightHeader = new LinearLayout.LayoutParams(this.panelWidth/3, LinearLayout.LayoutParams.WRAP_CONTENT);
		 rightHeader.setMargins(0,0, 0, this.pad);
		 rightHeader.gravity = Gravity.CENTER;

		 LinearLayout headerLayout = new LinearLayout(this.program.getContext());
		 headerLayout.setBackgroundColor(this.summaryCategoryBackground);
		 headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		 textView1 = new TextView(this.program.getContext());
		 textView1.setGravity(Gravity.CENTER_HORIZONTAL);
		 textView1.setBackgroundColor(this.summaryBackground);
		 textView1.setText(this.program.getLiteral("Product"));
		 textView1.setTextSize(this.headingFontSize);
		 
		 textView2 = new TextView(this.program.getContext());
		 textView2.setGravity(Gravity.CENTER_HORIZONTAL);
		 textView2.setBackgroundColor(this.summaryBackground);
		 textView2.setText(this.program.getLiteral("Qty"));
		 textView2.setTextSize(this.headingFontSize);
		 
		 headerLayout.addView(textView1,leftHeader);
		 headerLayout.addView(textView2,rightHeader);
		 this.summaryLayout.addView(headerLayout, params2);
		 
		 LinearLayout.LayoutParams leftText = new LinearLayout.LayoutParams((this.panelWidth/3*2)-this.pad, LinearLayout.LayoutParams.WRAP_CONTENT);
		 leftText.setMargins(this.pad, 0, 0, 0);
		 leftText.gravity = Gravity.LEFT;
		 
		 LinearLayout.LayoutParams rightText = new LinearLayout.LayoutParams(this.panelWidth/3, LinearLayout.LayoutParams.WRAP_CONTENT);
		 rightText.setMargins(0,0, 0, 0);
		 rightText.gravity = Gravity.RIGHT;
		 
		 LinearLayout productLayout;
		 TextView textView;
		 // One category row per item type, then one row per description with its summed quantity.
		 // Hashtable iteration order is unspecified, so neither level comes out sorted.
		 Hashtable tempTable = summarizeItems();
		 if(tempTable!=null){		
			 for (Map.Entry<String, Hashtable> entry : (Set<Map.Entry<String, Hashtable>>) tempTable.entrySet()) {
			    String key = entry.getKey();
			    
			    productLayout = new LinearLayout(this.program.getContext());
			    productLayout.setBackgroundColor(this.summaryCategoryBackground);
			    productLayout.setOrientation(LinearLayout.VERTICAL);
				textView = new TextView(this.program.getContext());
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setBackgroundColor(this.summaryCategoryBackground);
				textView.setText(key);
				textView.setTextSize(this.lineItemFontSize);
				productLayout.addView(textView,ceilingParams);
				this.summaryLayout.addView(productLayout, params2);
				
			    Hashtable dishTable = entry.getValue();
			    if(dishTable!=null){		
					    for (Map.Entry<String, Float> subEntry : (Set<Map.Entry<String, Float>>) dishTable.entrySet()) {
						    String dishKey = subEntry.getKey();
						    Float totalQuantityCount = subEntry.getValue();
						    
						    productLayout = new LinearLayout(this.program.getContext());
						    productLayout.setBackgroundColor(this.summaryBackground);
						    productLayout.setOrientation(LinearLayout.HORIZONTAL);

						    textView1 = new TextView(this.program.getContext());
							textView1.setGravity(Gravity.RIGHT);
							textView1.setBackgroundColor(this.summaryBackground);
							textView1.setText(dishKey);
							textView1.setTextSize(this.lineItemFontSize);

						    textView2 = new TextView(this.program.getContext());
							textView2.setGravity(Gravity.CENTER_HORIZONTAL);
							textView2.setBackgroundColor(this.summaryBackground);
							textView2.setText(this.decimal.format(totalQuantityCount));
							textView2.setTextSize(this.lineItemFontSize);
							
							productLayout.addView(textView1,leftText);
							productLayout.addView(textView2,rightText);
							this.summaryLayout.addView(productLayout, params2);
						}
				}
			}
	     }
		 
		 this.main.addView(this.summaryLayout, params);
	}
	/**
	 * Totals quantities of items not yet prepared in orders not yet prepared, grouped by itemType
	 * and then description. Orders with a null status are skipped; items with a null status are
	 * counted. Two items of type Hot described Soup with quantities 1 and 2 give Hot, Soup, 3.0.
	 */
	public Hashtable summarizeItems() {
		Hashtable itemsMap = new Hashtable();

		if (this.orderList != null && this.orderList.size() > 0) {
			int size = this.orderList.size();
			for (int x = 0; x < size; x++) {
				DisplayOrder nextOrder = (DisplayOrder) this.orderList
						.get(x);

				int nextOrderItemCount = nextOrder.items.size();

				if (nextOrder.processStatus == null || nextOrder.processStatus.contains(this.program.getLiteral("Prepared")))
					continue;

				for (int i = 0; i < nextOrderItemCount; i++) {
					DisplayItem nextOrderItem = (DisplayItem) nextOrder.items.get(i);

					if (nextOrderItem.processStatus != null && nextOrderItem.processStatus.contains(this.program.getLiteral("Prepared")))
						continue;

					// Hashtable rejects null keys, so an item with a null itemType or description
					// throws NullPointerException.
					Hashtable itemTable = (Hashtable) itemsMap.get(nextOrderItem.itemType);

					if (itemTable == null) {
						itemTable = new Hashtable();

						itemTable.put(nextOrderItem.description, Float.valueOf(nextOrderItem.quantity));

					} else {
						Float quantity = Float.valueOf(0);
						Float updatedQuantity=null;
						if (itemTable.containsKey(nextOrderItem.description)) {
							quantity = (Float) itemTable.get(nextOrderItem.description);

							updatedQuantity = Float.valueOf(quantity + nextOrderItem.quantity);
						} else {
							updatedQuantity = Float.valueOf(nextOrderItem.quantity);
						}
						itemTable.put(nextOrderItem.description, updatedQuantity);
					}
					// Needed only for a new type; for an existing type it puts back the same
					// table.
					itemsMap.put(nextOrderItem.itemType, itemTable);
				}
			}
		}
		return itemsMap;
	}
	/**
	 * Finds the prepared order with the latest completion date and puts it back in progress; does
	 * nothing when no prepared order has a date. BumpedSort puts the latest first, so index 0 is
	 * taken.
	 */
	public void recallLastBumped() {
		Vector orders = new Vector();
		if (this.orderList != null && this.orderList.size() > 0) {
			DisplayOrder order = null;
			int size = orderList.size();
			for (int x = 0; x < size; x++) {
				order = (DisplayOrder) orderList.get(x);
				if (order.processStatus != null && order.processStatus.contains(this.program.getLiteral("Prepared")) && order.dateCompleted != null) {
					orders.add(order);
				}
			}
		}
		if (orders.size() > 0) {
			Collections.sort(orders, new BumpedSort());
			resetBumpOrder((DisplayOrder) orders.get(0));
		}
	}
	//Puts a bumped order back in progress, keeping its RUSH mark
	public void resetBumpOrder(DisplayOrder order) {
		// An order without an items list is left unchanged.
		if (order == null || order.items == null)
			return;

		DisplayItem item = null;

		int count = order.items.size();

		for (int x = 0; x < count; x++) {
			item = (DisplayItem) order.items.get(x);

			// Each item's status is cleared on the local object and through the program, keyed by
			// order number and item key.
			item.processStatus = "";

			this.program.updateLineItemProcessStatus(order.number, item.key, "");
		}

		// A status holding RUSH becomes In-ProgressRUSH, any other becomes In-Progress. The status
		// must be non-null here; recallLastBumped only passes orders whose status holds Prepared.
		String rush = "";
		if(order.processStatus.contains("RUSH")) rush = "RUSH";

		this.program.updateOrderProcessStatus(order.number,order.ticketNumber,"In-Progress" + rush);

		order.processStatus = "In-Progress" + rush;
		order.dateCompleted = null;
		// Sent through showOrders as a one-order batch: updateOrderList replaces the entry with
		// the same number and ticket, and with Prepared gone the order lands in the rush or open
		// group. The flags are set first so the open layout is shown.
		POSDataContainer data = new POSDataContainer();
		data.add(order);
		this.showingOpenOrders = true;
		this.showingCompletedOrders = false;
		this.showOrders(data);
	}
	//Scrolls to the last panel column that starts at or before the current position
	public void scrollNext() {
		// Example with panelWidth 441 and pad 5, a column step of 446: at scrollX 900 the starts
		// 0, 446 and 892 pass, 1338 ends the loop, and the scroller moves to 892 - 5 = 887.
		int x = horizontalScrollView.getScrollX();
		
		int next = (panelWidth+pad);
		
		int currentCount = 0;
		if (this.showingOpenOrders)
			currentCount = openOrdersLayout.getChildCount();
		else
			currentCount = preparedOrdersLayout.getChildCount();

		// The child count includes both spacers; (children - 1) / rows + 1 bounds how many column
		// starts are tried, so 9 children and 2 rows give 5.
		currentCount--;
		int currentRow = currentCount / this.rows;
		int offset = this.pad;
		int count = currentRow+1;
		int posX = 0;
		int found = 0;

		for(int i=0; i<count; i++)
		{
			posX = (i*next);
			if(posX+offset>x) 
			{
				break;
			}
			found = posX;
		}
		
		horizontalScrollView.scrollTo(found - offset, 0);
		setScrollButtonBackground();
	}
	//Scrolls to the first panel column that lies past the current position
	public void scrollPrevious() {
		// count is (children - 1) / rows, so 9 children and 2 rows allow up to 4 steps.
		int x = horizontalScrollView.getScrollX();
		
		int next = (panelWidth+pad);
		
		int count = 0;
		if (this.showingOpenOrders)
			count = ((this.openOrdersLayout.getChildCount() - 1) / this.rows);
		else
			count = ((this.preparedOrdersLayout.getChildCount() - 1) / this.rows);

		int posX = 0;

		// The condition tests the position set on the pass before, so the result is the first step
		// more than 2 x scrollButtonWidth past scrollX, or the last step tried. With step 446,
		// width 64 and scrollX 400, positions 0, 446 and 892 are set, 892 - 128 > 400 stops it,
		// and it scrolls to 892.
		for(int i=0; i<count && posX - (this.scrollButtonWidth * 2) <= x; i++)
		{
			posX = i*next;
		}

		horizontalScrollView.scrollTo(posX, 0);
		setScrollButtonBackground();
	}
}
