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
import android.text.TextPaint;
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
import java.util.List;
import java.util.Vector;

import mobile.POSDataObjects.DisplayItem;
import mobile.POSDataObjects.DisplayOrder;
import mobile.POSDataObjects.DisplayRecipeItem;
import mobile.POSDataObjects.POSDataContainer;

public class OrderPanelRTLGP {

    /**
     * Heading title chosen by setOrder from the order flags; HeadingView reads it while it is
     * built, so it must be set before the heading is constructed.
     */
    String title = "";
    /**
     * Inner coloured band of the heading; updateTime and OrderPanel.updateTime repaint its
     * background by order age and status.
     */
    LinearLayout headerLayout = null;
    LinearLayout headingView = null;
    LinearLayout footerLayout = null;
    LinearLayout line1Layout = null;
    LinearLayout line2Layout = null;
    /**
     * Elapsed-time label created by HeadingView and rewritten by both updateTime methods.
     */
    TextView timeTextView = null;
    /**
     * Void marker label created by HeadingView and filled by setHasVoids, so it is null until a
     * heading has been built.
     */
    TextView hasVoidsTextView = null;
    Button bumpButton = null;
    Button newInPrepButton = null;
    TextView rushStatusTextView = null;
    ImageView fireImageView = null;
    LinearLayout bottomButtonsView = null;

    /**
     * Height left for the line list after the header and button heights are taken from height; set
     * as a side effect of building HeadingView.
     */
    int scrollHeight = 0;
    AccuPOSDisplayCore program = null;
    int textColor = Color.BLACK;
    int headingTextColor = Color.WHITE;
    int width = 0;
    int height = 0;
    int background = 0;
    float headingFontSize = 0;
    float orderListFontSize = 0;
    int bumpButtonWidth = 0;
    int inPrepButtonWidth = 0;
    int buttonsHeight = 0;
    int pad = 0;
    float inPrepButtonFontSize =0;
    Typeface typeface = null;
    Typeface boldTypeface = null;
    /**
     * Order currently shown. Most methods dereference it without a null check, so setOrder must
     * have been called first.
     */
    public DisplayOrder thisOrder = null;
    OrderMonitorViewRTLGP parent = null;
    /**
     * Formats elapsed milliseconds as minutes and seconds; the constructor sets it to UTC so the
     * duration is not shifted.
     */
    SimpleDateFormat timeFormat = null;
    DecimalFormat decimal = null;
    /**
     * Template drawable for divider lines; each view that shows one gets its own copy through
     * getConstantState().newDrawable(), so views do not share one drawable's bounds and callback.
     */
    Drawable dividerLine = null;
    /**
     * Rows built by addLineItems in display order: section headers, item rows, and each item's
     * choice and recipe views as separate entries. Replaced on every setOrder.
     */
    Vector lineLayouts = null;
    /**
     * Every OrderPanel made by getPanelLayout; nothing in this class removes entries, so
     * setOrderPanelInPrep and OrderPanel.updateTime act on all panels created so far.
     */
    Vector panelLayouts = null;


    /**
     * Copies fonts, colours and button height from the parent view and derives sizes from the
     * panel width; the order itself is attached later by setOrder. For width 400, pad is 10 and
     * the divider template is 380 by 2 pixels.
     */
    public OrderPanelRTLGP(AccuPOSDisplayCore prog, OrderMonitorViewRTLGP pnt, int wdith, int hght) {

        program = prog;
        width = wdith;
        background = pnt.panelBackground;
        orderListFontSize = pnt.lineItemFontSize;
        headingFontSize = pnt.headingFontSize;

        // Example: a heading font of 20 gives 14, the cast dropping the fraction.
        inPrepButtonFontSize = (int) (headingFontSize * 0.7f) ;

        // The three footer slots share the width less two pixels, matching the footer row, which
        // is width - 2 wide: width 302 gives 100 per slot.
        bumpButtonWidth = (width-2) / 3;

        inPrepButtonWidth = bumpButtonWidth;
        buttonsHeight =  pnt.panelButtonsHeight;
        pad = width / 40;
        typeface = pnt.typeface;
        boldTypeface = pnt.boldTypeface;
        parent = pnt;
        textColor = pnt.textColor;
        height = hght;

        // The time view shows an elapsed duration, not a clock time: the duration is wrapped in a
        // Timestamp at epoch plus millis, and formatting in UTC keeps a local zone offset from
        // shifting it. 125000 ms prints as 02:05; hours are not shown, so 3725000 ms also prints
        // as 02:05.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        decimal = new DecimalFormat("####0.##;-####0.##");

        dividerLine =  program.getGraphicImage("DIVIDER_LINE", (width - (pad * 2)), 2,program.getLiteral(""));
        panelLayouts  = new Vector();
    }

    public DisplayOrder getOrder() {
        return thisOrder;
    }

    public void setTitle(String ttle) {
        title = ttle;
    }

    /**
     * Writes the void marker built by HeadingView, so it can only be called once a heading exists;
     * addLineItems relies on setOrder building the heading first.
     */
    public void setHasVoids(boolean hasVoids) {

        if (hasVoids)
            hasVoidsTextView.setText(program.getLiteral("V"));
        else
            hasVoidsTextView.setText("");
    }

    /**
     * Creates a new empty order panel on each call and records it in panelLayouts so in-prep
     * backgrounds and heading refreshes reach it later.
     */
    public LinearLayout getPanelLayout(DisplayOrder order) {

        OrderPanel rP = new OrderPanel(program.getContext(), order);
        panelLayouts.add(rP);
        return rP;
    }

 /**
  * Applies to every panel in panelLayouts, not just one: in prep, each lines panel gets the
  * in-progress image sized to its content; otherwise it gets the plain panel colour.
  */
 public void setOrderPanelInPrep(boolean inPrep) {

        int size = panelLayouts.size();
        for (int i=0; i < panelLayouts.size(); i++) {
            OrderPanel pnl = (OrderPanel) panelLayouts.get(i);
        if (inPrep) {
            // The image must be made at the panel's content height before layout has run, so the
            // panel is measured at exactly width and unlimited height to get that height.
            pnl.orderLinesPanel.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int t = pnl.orderLinesPanel.getMeasuredHeight();
            Drawable back = program.getGraphicImage("IN_PROGRESS_BACKGROUND", width, t, "");
                pnl.orderLinesPanel.setBackground(back);
        } else
                pnl.orderLinesPanel.setBackgroundColor(background);

        }



    }

    /**
     * Chooses the lines-panel background from the order status. Only an exact, case-insensitive
     * "Prepared" leaves backgrounds as they are; "PreparedRUSH" fails that test and, lacking
     * "In-Process", resets panels to the plain colour.
     */
    public void setPanelBackground() {

        if (thisOrder == null || thisOrder.processStatus == null)
            return;

        if (thisOrder.processStatus.compareToIgnoreCase("Prepared") == 0) {

        } else {
            if (thisOrder.processStatus.contains("In-Process"))
                setOrderPanelInPrep(true);
            else
                setOrderPanelInPrep(false);
        }


    }

    /**
     * Refreshes the elapsed time and the header colour; meant to be called repeatedly after
     * setOrder, whose HeadingView created the views it writes. Without a creation time the order
     * counts as 0 minutes old.
     */
    public void updateTime() {

        long millis = 0;
        if (thisOrder.created != null)
            millis = (new Date()).getTime() - thisOrder.created.getTime();
        java.sql.Timestamp newStamp = new java.sql.Timestamp(millis);
        timeTextView.setText(timeFormat.format(newStamp));

        // Whole minutes, truncated: 179999 ms is 2 minutes.
        long minutes = millis /1000 / 60;

        // Prepared wins over age, and the overdue test comes before the late test so an order past
        // both limits gets the overdue colour. With lateMinutes 5 and overDueMinutes 10, 7 minutes
        // gives the late colour and 12 the overdue colour.
        if (thisOrder.processStatus != null && thisOrder.processStatus.contains(program.getLiteral("Prepared")))
            headerLayout.setBackgroundColor(parent.completedBackground);
        else if (minutes >= parent.overDueMinutes)
            headerLayout.setBackgroundColor(parent.overDueBackground);
        else if (minutes >= parent.lateMinutes)
            headerLayout.setBackgroundColor(parent.lateBackground);
        else
            headerLayout.setBackgroundColor(parent.newBackground);
    }

    /**
     * Rebuilds the whole card for an order. checkAllItemsPrepared also calls it after row taps, so
     * heading, footer and rows are created anew each time rather than updated.
     */
    public void setOrder(DisplayOrder order) {

        thisOrder = order;
        String orderTitle = "Dine-In";

        // Carry-out is tested before delivery, so an order with both flags is titled Carry-Out;
        // with neither it stays Dine-In.
        if (thisOrder.carryOutOrder) {
            orderTitle = "Carry-Out";
        } else if (thisOrder.delivery) {
            orderTitle = "Delivery";
        }

        setTitle(orderTitle);

        // Sorts the order's own list in place, and must come before removeVoidedLineItems, which
        // only searches the front of the list where LineSort puts negative quantities.
        Collections.sort(thisOrder.items, new LineSort());

        removeVoidedLineItems();


        // The heading is built after setTitle because it reads title, and before addLineItems
        // because setHasVoids writes the marker view it creates.
        headingView = new HeadingView(program.getContext());
        footerLayout = new FooterView(program.getContext());

        if (thisOrder != null && thisOrder.items != null)
            addLineItems();
    }

    /**
     * Splits items into cancelled, appetizer and main lists, keeping the sorted order within each.
     * It then appends rows to lineLayouts: an Appetizers header and its rows, a Main Courses
     * header and its rows, then cancelled rows with no header. A section header is added only when
     * its list has at least one item.
     */
    private void addLineItems() {

        lineLayouts = new Vector();

        List<DisplayItem> textAppetizerItems = new ArrayList<DisplayItem>();
        List<DisplayItem> textMainItems = new ArrayList<DisplayItem>();
        List<DisplayItem> textVoidItems = new ArrayList<DisplayItem>();

        int hMargins = width / 40;
        if (thisOrder != null && thisOrder.items != null) {

            int count = thisOrder.items.size();
            for (int i = 0; i < count; i++) {
                DisplayItem item = (DisplayItem) thisOrder.items.get(i);

                // Cancelled lines are taken whatever their quantity or print flag. Other lines
                // need a quantity above 0.001 and doNotPrint false; lines failing that, such as a
                // zero quantity, get no row at all.
                if (item.lineStatus.contains("V"))    // Voided lines are listed last
                {
                    textVoidItems.add(item);
                    continue;
                }
                else if
                ((item.isAppetizer && item.quantity > 0.001 && !item.doNotPrint)) {
                    textAppetizerItems.add(item);
                }
                else if ((!item.isAppetizer && item.quantity > 0.001 && !item.doNotPrint)) {
                    textMainItems.add(item);
                }
            }

            int rows = textAppetizerItems.size();

                LineItemView lineItemView = null;
                LineSectionView lineSectionView = null;

                for (int i = 0; i < rows; i++) {

                    if (i == 0) {
                        lineSectionView = new LineSectionView(program.getContext(), "Appetizers");
                        lineLayouts.add(lineSectionView);
                    }

                    DisplayItem item = textAppetizerItems.get(i);
                    // The index counts from 0 within each section. Choice and recipe views are
                    // built by the row but are not its children; they are appended after it as
                    // separate entries so they follow it directly in lineLayouts.
                    lineItemView = new LineItemView(program.getContext(), item, i);
                    lineLayouts.add(lineItemView);

                    if (lineItemView.choiceLines != null && lineItemView.choiceLines.size() > 0) {
                        for (int ch = 0; ch < lineItemView.choiceLines.size(); ch++) {
                            View c1 = (View) lineItemView.choiceLines.get(ch);
                            lineLayouts.add(c1);
                        }
                    }
                    if (lineItemView.recipeLines != null && lineItemView.recipeLines.size() > 0) {
                        for (int ch = 0; ch < lineItemView.recipeLines.size(); ch++) {
                            View c1 = (View) lineItemView.recipeLines.get(ch);
                            lineLayouts.add(c1);
                        }
                    }
                }

                rows = textMainItems.size();

                lineItemView = null;
                lineSectionView = null;

                for (int i = 0; i < rows; i++) {

                    if (i == 0) {
                        lineSectionView = new LineSectionView(program.getContext(), "Main Courses");
                        lineLayouts.add(lineSectionView);
                    }

                    DisplayItem item = textMainItems.get(i);
                    lineItemView = new LineItemView(program.getContext(), item, i);
                    lineLayouts.add(lineItemView);

                    if (lineItemView.choiceLines != null && lineItemView.choiceLines.size() > 0) {
                        for (int ch = 0; ch < lineItemView.choiceLines.size(); ch++) {
                            View c1 = (View) lineItemView.choiceLines.get(ch);
                            lineLayouts.add(c1);
                        }
                    }
                    if (lineItemView.recipeLines != null && lineItemView.recipeLines.size() > 0) {
                        for (int ch = 0; ch < lineItemView.recipeLines.size(); ch++) {
                            View c1 = (View) lineItemView.recipeLines.get(ch);
                            lineLayouts.add(c1);
                        }
                    }
                }

                // Any cancelled line turns on the heading's void marker. Cancelled rows add no
                // choice or recipe lines to the list.
                rows = textVoidItems.size();
                if (rows > 0) 
                    setHasVoids(true);

                for (int i=0; i < rows; i++) {

                    DisplayItem item = textVoidItems.get(i);
                    lineItemView = new LineItemView(program.getContext(), item, i);
                    lineLayouts.add(lineItemView);
                }

            }

    }

    /**
     * A divider over one row of three equal slots: the in-prep toggle, the rush label and the bump
     * button. Button images and the rush text are chosen from the order status when the footer is
     * built; checkAllItemsPrepared calls setOrder, which builds a new footer, when not every item
     * is prepared.
     */
    class FooterView extends LinearLayout {

        public FooterView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams newInPrepButtonParms = new LinearLayout.LayoutParams(
                    inPrepButtonWidth, buttonsHeight);
            newInPrepButtonParms.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            newInPrepButtonParms.setMargins(0, 0, 0, 0);

            LinearLayout.LayoutParams rushButtonParms = new LinearLayout.LayoutParams(
                    bumpButtonWidth, buttonsHeight);
            rushButtonParms.gravity = Gravity.CENTER;
            rushButtonParms.setMargins(0, 0, 0, 0);

            LinearLayout.LayoutParams bumpButtonParms = new LinearLayout.LayoutParams(
                    bumpButtonWidth, buttonsHeight);
            bumpButtonParms.setMargins(0, 0, 0, 0);
            bumpButtonParms.gravity = Gravity.CENTER_VERTICAL;


            // This replaces the shared divider template made in the constructor with a new image
            // of the same size.
            dividerLine =  program.getGraphicImage("DIVIDER_LINE", (width - (pad * 2)), 2,program.getLiteral(""));

            Drawable bumpButtonImage = program.getGraphicImage("BUMP_BUTTON", bumpButtonWidth, buttonsHeight, program.getLiteral(""));
            Drawable pressedBumpButton = program.getPressedStateImage("BUMP_BUTTON_PRESSED", bumpButtonImage, false);

            Drawable resetBumpButton = program.getGraphicImage("RESET_BUMP_BUTTON", bumpButtonWidth, buttonsHeight, program.getLiteral(""));
            Drawable pressedRBumpButton = program.getPressedStateImage("RESET_BUMP_BUTTON_PRESSED", resetBumpButton, false);

            Drawable newInprepButton = program.getGraphicImage("NEW_INPREP_BUTTON", inPrepButtonWidth, buttonsHeight, program.getLiteral(""));
            Drawable inPrepCheckedButton = program.getGraphicImage("NEW_INPREP_BUTTON_CHECKED", inPrepButtonWidth, buttonsHeight, program.getLiteral(""));


            bottomButtonsView = new LinearLayout(program.getContext());


            bumpButton = new Button(program.getContext());

            StateListDrawable drawable = new StateListDrawable();

            // A prepared order gets the reset images, since a press then reopens the order instead
            // of bumping it.
            if (thisOrder.processStatus != null && thisOrder.processStatus.contains("Prepared")) {
                drawable.addState(new int[]{android.R.attr.state_pressed}, pressedRBumpButton);
                drawable.addState(new int[]{}, resetBumpButton);

            } else {

                drawable.addState(new int[]{android.R.attr.state_pressed}, pressedBumpButton);
                drawable.addState(new int[]{}, bumpButtonImage);
            }
            bumpButton.setBackgroundDrawable(drawable);
            bumpButton.setPadding(0, 0, 0, 0);
            bumpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The action is chosen from the status at click time, not from the images
                    // picked when the footer was built.
                    if (thisOrder.processStatus != null && thisOrder.processStatus.contains("Prepared"))
                        resetBumpOrder();
                    else
                    bumpOrder();

                }
            });

            newInPrepButton = new Button(program.getContext());
            newInPrepButton.setText("");
            newInPrepButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            if (thisOrder.processStatus != null && thisOrder.processStatus.contains("In-Process")) {
                newInPrepButton.setSelected(true);
                newInPrepButton.setBackgroundDrawable(inPrepCheckedButton);
            } else {
                newInPrepButton.setSelected(false);
                newInPrepButton.setBackgroundDrawable(newInprepButton);
            }
            newInPrepButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clicks are ignored while the order has no status or its status contains
                    // "Prepared", as "PreparedRUSH" does.
                    if (thisOrder == null || thisOrder.processStatus == null || thisOrder.processStatus.contains("Prepared"))
                        return;

                    // The button's selected state records whether the order is in prep, so each
                    // click flips it and sets the matching image and panel backgrounds.
                    boolean checked = !newInPrepButton.isSelected();
                    newInPrepButton.setSelected(checked);

                    boolean isRush = thisOrder.processStatus.contains("RUSH");
                    String newStatus = "New";

                    if (checked) {
                        setOrderPanelInPrep(true);
                        v.setBackgroundDrawable(inPrepCheckedButton);
                        newStatus = "In-Process";
                    }
                    else {
                        setOrderPanelInPrep(false);
                        v.setBackgroundDrawable(newInprepButton);

                    }
                    // The RUSH suffix is kept in both directions: "NewRUSH" with an unselected
                    // button becomes "In-ProcessRUSH", and a second click gives "NewRUSH" again.
                    if (isRush)
                        newStatus += "RUSH";
                    thisOrder.processStatus = newStatus;

                    program.updateOrderProcessStatus(thisOrder.number, newStatus);
                }
            });

            // The rush slot stays in the row even when its text is empty, so the bump button keeps
            // its place as the third slot.
            TextView rushStatusTextView = new TextView(program.getContext());
            rushStatusTextView.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);

            if (thisOrder.processStatus != null && thisOrder.processStatus.contains("RUSH")) {
                rushStatusTextView.setText("RUSH");
            }

            rushStatusTextView.setTextSize(headingFontSize);
            rushStatusTextView.setTypeface(boldTypeface);
            rushStatusTextView.setPadding(0, 0, 0, 0);
            rushStatusTextView.setTextColor(Color.RED);

            LinearLayout.LayoutParams firedParmsA = new LinearLayout.LayoutParams(
                    width - 2,  scrollHeight - 1);
            firedParmsA.setMargins(1, 1, 0, 0);


            // Each slot is a third of width - 2 wide, so the three together fill the row.
            bottomButtonsView.addView(newInPrepButton, newInPrepButtonParms);
            bottomButtonsView.addView(rushStatusTextView, rushButtonParms);
            bottomButtonsView.addView(bumpButton, bumpButtonParms);
            bottomButtonsView.setId(6005);
            bottomButtonsView.setBackgroundColor(background);

                ImageView dividerA = new ImageView(program.getContext());
                dividerA.setBackground(dividerLine.getConstantState().newDrawable());
                dividerA.setId(6006);

                LinearLayout.LayoutParams chlayout2 = new LinearLayout.LayoutParams(
                        width, 2);
                chlayout2.setMargins(0, 0, 0, 0);

                addView(dividerA, chlayout2);

                // The row is 2 pixels narrower and 1 pixel shorter than the panel, with 1-pixel
                // left and bottom margins, leaving a thin inset edge.
                LinearLayout.LayoutParams firedParm = new LinearLayout.LayoutParams(
                        width-2, buttonsHeight-1);
                firedParm.setMargins(1, 0, 0, 1);
                addView(bottomButtonsView, firedParm);



        }
    }

    /**
     * Marks the order done: every item becomes "Prepared" and is saved one by one, then the order
     * status is saved with any RUSH suffix kept ("NewRUSH" becomes "PreparedRUSH"), the completion
     * time is set to now, and the parent is given a container holding just this order. The order
     * status must be non-null. A non-empty customer phone is passed to program.sendSMSMessage.
     */
    public void bumpOrder() {


        if (thisOrder != null && thisOrder.items != null) {

            int count = thisOrder.items.size();
            for (int i = 0; i < count; i++) {
                DisplayItem item = (DisplayItem) thisOrder.items.get(i);

                item.processStatus = "Prepared";
                program.updateLineItemProcessStatus(thisOrder.number, item.key, item.processStatus);
            }

            String newStatus = "Prepared";
            if (thisOrder.processStatus.contains("RUSH"))
                newStatus += "RUSH";

            // This save passes the ticket number as well, unlike the in-prep toggle's two-argument
            // call.
            program.updateOrderProcessStatus(thisOrder.number, thisOrder.ticketNumber, newStatus);

            thisOrder.processStatus = newStatus;
            Date dt = new Date();
            thisOrder.dateCompleted = new java.sql.Timestamp(dt.getTime());
            POSDataContainer con = new POSDataContainer();
            con.add(thisOrder);
            parent.showOrders(con);

            if (thisOrder.customerPhone != null && !thisOrder.customerPhone.isEmpty())
                program.sendSMSMessage(thisOrder.customerPhone);

        }
    }

    /**
     * Reopens a bumped order: every item status is cleared to an empty string and saved, the order
     * status becomes "In-Progress" with any RUSH suffix kept ("PreparedRUSH" gives
     * "In-ProgressRUSH"), the completion time is cleared, and the parent's open and completed
     * flags are switched before the order is shown.
     */
    public void resetBumpOrder() {

        if (thisOrder != null && thisOrder.items != null) {

            int count = thisOrder.items.size();
            for (int i = 0; i < count; i++) {
                DisplayItem item = (DisplayItem) thisOrder.items.get(i);

                item.processStatus = "";
                program.updateLineItemProcessStatus(thisOrder.number, item.key, item.processStatus);
            }

            String newStatus = "";
            if (thisOrder.processStatus.contains("RUSH"))
                newStatus = "RUSH";
            newStatus = "In-Progress"+newStatus;
            program.updateOrderProcessStatus(thisOrder.number, thisOrder.ticketNumber, newStatus);

            thisOrder.processStatus = newStatus;
            thisOrder.dateCompleted = null;
            POSDataContainer con = new POSDataContainer();
            con.add(thisOrder);
            parent.showingOpenOrders = true;
            parent.showingCompletedOrders = false;
            parent.showOrders(con);
        }
    }


    /**
     * Removes negative-quantity items in two passes, collecting keys first and removing
     * afterwards, so the list is not changed while it is being scanned. Example: sorted items
     * [burger -1, fries -1, soda 2] give keys [fries, burger] and voidCount 2; burger is found at
     * position 0 and removed, then fries is found at position 0 of [fries, soda], leaving [soda].
     */
    public void removeVoidedLineItems() {

        Vector<Long> itemsToRemove = new Vector<Long>();

        if (thisOrder != null && thisOrder.items != null) {

            int count = thisOrder.items.size();

            for (int i = count-1; i > -1; i--) {
                DisplayItem item = (DisplayItem) thisOrder.items.get(i);
                if (item.quantity < 0) {
                    itemsToRemove.add(item.key);
                }
            }
        }

        int voidCount = itemsToRemove.size();

        // Negative-quantity lines are sorted to the front, so only the first voidCount entries are searched
        for (int i=  voidCount-1; i > -1; i--) {
            Long key = itemsToRemove.get(i);

            for (int ii=0; ii < voidCount; ii++) {
                   DisplayItem item1 = (DisplayItem) thisOrder.items.get(ii);
                   if (item1.key == key) {
                           thisOrder.items.remove(ii);
                           break;
                   }
             }
        }

    }

    /**
     * Called after each row tap. If every item's status is "Prepared" (ignoring case), or the
     * order has no items, the whole order is bumped; otherwise setOrder rebuilds the card, and its
     * sort moves prepared lines after open ones. Every item needs a non-null status; with a null
     * item list bumpOrder does nothing.
     */
    public void checkAllItemsPrepared() {

        boolean prepared = true;
        if (thisOrder != null && thisOrder.items != null) {

            int count = thisOrder.items.size();
            for (int i = 0; i < count; i++) {
                DisplayItem item = (DisplayItem) thisOrder.items.get(i);

                if (item.processStatus.compareToIgnoreCase("Prepared") != 0) {
                    prepared = false;
                    break;
                }
            }
        }

        if (prepared == true)
            bumpOrder();
        else
            setOrder(thisOrder);

    }

    /**
     * Saves the item's new state: true gives "Prepared", false an empty status. Row handlers call
     * it after select() has flipped completed, so the flag passed is the row's new state.
     */
    public void setProcessStatus(boolean completed, DisplayItem item) {

        item.processStatus = completed ? "Prepared" : "";

        program.updateLineItemProcessStatus(thisOrder.number, item.key, item.processStatus);
    }

    public LinearLayout getHeadingView() {
        return headingView;
    }
    public LinearLayout getFooterView() {
        return footerLayout;
    }
    /**
     * Returns a new divider view on each call, already carrying its own layout parameters.
     */
    public DividerView getDividerView() {
        DividerView dd = new DividerView(program.getContext());

        return dd;
    }

    /**
     * A section title centred between two divider lines sized so that the whole row fills the
     * panel width.
     */
    class LineSectionView extends  LinearLayout {

        ImageView dividerView1 = null;
        ImageView dividerView2 = null;

        public LineSectionView(Context context, String text) {

            super(context);

            setOrientation(LinearLayout.HORIZONTAL);

            TextView descLable = new TextView(context);
            descLable.setText(program.getLiteral(text));
            descLable.setTextColor(textColor);
            descLable.setTextSize(orderListFontSize);
            descLable.setTypeface(typeface);
            descLable.setEllipsize(TextUtils.TruncateAt.END);
            descLable.setSingleLine(true);

            int  padding = parent.pad;

            LinearLayout.LayoutParams descParms = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            descParms.setMargins(padding, 0, padding, 0);
            descParms.gravity = Gravity.CENTER_HORIZONTAL;

            Rect bounds = new Rect();
            Paint textPaint = descLable.getPaint();
            String txt = descLable.getText().toString();
            // Text width is measured from the paint before layout so the dividers can be sized
            // now.
            textPaint.getTextBounds(txt, 0, descLable.getText().length(), bounds);

            // Example: width 400, parent.pad 10 and text 100 pixels wide give availWidth 380 and
            // lineWidth 120; each divider takes 120 plus 20 of margins and the label 100 plus 20,
            // 400 in all.
            int txWidth = bounds.width();
            int availWidth = width - (padding * 2);
            int lineWidth = (availWidth - txWidth) / 2 - (padding * 2);

                   dividerView1 = new ImageView(program.getContext());
                   dividerView1.setBackground(dividerLine.getConstantState().newDrawable());

                   dividerView2 = new ImageView(program.getContext());
                 dividerView2.setBackground(dividerLine.getConstantState().newDrawable());

                LinearLayout.LayoutParams div1Parms = new LinearLayout.LayoutParams(
                   lineWidth, LayoutParams.WRAP_CONTENT);
                div1Parms.setMargins(padding, 0, padding, 0);
                div1Parms.gravity = Gravity.CENTER;

                LinearLayout.LayoutParams div2Parms = new LinearLayout.LayoutParams(
                        lineWidth, LayoutParams.WRAP_CONTENT);
                div2Parms.setMargins(padding, 0, padding, 0);
                div2Parms.gravity = Gravity.CENTER;

            addView(dividerView1, div1Parms);
            addView(descLable, descParms);
            addView(dividerView2, div2Parms);
        }
    }
    /**
     * A single divider line, as wide as width less twice parent.pad, centred with parent.pad on
     * each side.
     */
    class DividerView extends  ImageView {

        public DividerView(Context context) {
            super(context);
            setBackground(dividerLine.getConstantState().newDrawable());

            LinearLayout.LayoutParams chlayout11 = new LinearLayout.LayoutParams(
                    width - (parent.pad * 2), LinearLayout.LayoutParams.WRAP_CONTENT);
            chlayout11.setMargins(parent.pad, 0, parent.pad, 0);
            chlayout11.gravity = Gravity.CENTER;

            setLayoutParams(chlayout11);
        }

    }
    /**
     * Builds the two-line header band and, as side effects, the outer fields timeTextView,
     * hasVoidsTextView, fireImageView, headerLayout, line1Layout, line2Layout and scrollHeight. It
     * reads title and thisOrder, so setOrder sets both first.
     */
    class HeadingView extends LinearLayout {

        public HeadingView(Context context) {
            super(context);

            // getGraphicImage must return a BitmapDrawable here, since its bitmap is taken by a
            // cast below; the icon is 2 * pad pixels square.
            Drawable fireButton =  program.getGraphicImage("ORDER_FIRED", Math.round(pad * 2), Math.round(pad * 2),"");

            hasVoidsTextView  = new TextView(program.getContext());
            hasVoidsTextView.setGravity(Gravity.CENTER);
            hasVoidsTextView.setTextSize(headingFontSize);
            hasVoidsTextView.setTypeface(boldTypeface);
            hasVoidsTextView.setPadding(0, 0, 0, 0);
            hasVoidsTextView.setTextColor(Color.WHITE);

            fireImageView = new ImageView(program.getContext());
            fireImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            fireImageView.setImageBitmap(((BitmapDrawable) fireButton).getBitmap());
            // INVISIBLE rather than GONE keeps the icon's space, so the second line is laid out
            // the same whether or not the order is fired.
            if (thisOrder.fireOrder)
                fireImageView.setVisibility(View.VISIBLE);
            else
                fireImageView.setVisibility(View.INVISIBLE);


            int headerHeight = parent.panelHeaderHeight;
            // What is left of the panel height after header and buttons; FooterView, built after
            // this, reads it.
            scrollHeight = height - (parent.panelButtonsHeight + headerHeight);
            int lineHeight = headerHeight / 2;

            int hMargins = width / 40;

            // headerLayout is this inner layout. setOrder keeps the finished HeadingView in
            // headingView, so later updateTime calls colour this inner band.
            headerLayout = new LinearLayout(program.getContext());
            headerLayout.setGravity(Gravity.CENTER);
            headerLayout.setOrientation(LinearLayout.VERTICAL);

            line1Layout = new LinearLayout(program.getContext());
            line1Layout.setGravity(Gravity.RIGHT );
            line1Layout.setOrientation(LinearLayout.HORIZONTAL);

            line2Layout = new LinearLayout(program.getContext());
            line2Layout.setGravity(Gravity.RIGHT  );
            line2Layout.setOrientation(LinearLayout.HORIZONTAL);

            int colWidth = (width - (hMargins * 2)) / 3;

            LinearLayout.LayoutParams timeParms = new LinearLayout.LayoutParams(
                    colWidth - (hMargins * 3), lineHeight);
            timeParms.setMargins(0, 0, 0, 0);
            timeParms.gravity = Gravity.LEFT;

            LinearLayout.LayoutParams voidHdrParms = new LinearLayout.LayoutParams(
                    colWidth/2, lineHeight);
            voidHdrParms.setMargins(0, 0, 0, 0);
            voidHdrParms.gravity = Gravity.LEFT;

            LinearLayout.LayoutParams descParms = new LinearLayout.LayoutParams(
                    hMargins*2, lineHeight);
            descParms.setMargins(hMargins, 0, 0, 0);
            descParms.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout.LayoutParams emptyParms1 = new LinearLayout.LayoutParams(
                    colWidth, lineHeight);
            emptyParms1.setMargins(0, 0, 0, 0);
            emptyParms1.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout.LayoutParams emptyParms2 = new LinearLayout.LayoutParams(
                    colWidth, lineHeight);
            emptyParms2.setMargins(0, 0, 0, 0);
            emptyParms2.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout.LayoutParams skwareParms = new LinearLayout.LayoutParams(
                    colWidth, lineHeight);
            skwareParms.setMargins(0, 0, 0, 0);
            skwareParms.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout.LayoutParams colParms3 = new LinearLayout.LayoutParams(
                    colWidth, lineHeight);
            colParms3.setMargins(0, 0, 0, 0);
            colParms3.gravity = Gravity.CENTER_HORIZONTAL;

            // Second-line columns take a column and a half less margins: with colWidth 126,
            // txtWidth is 43 and server and name are 169 each; with the 20-pixel fire icon and its
            // 20 of margins the line is 378 wide.
            int txtWidth = (colWidth - (hMargins * 4)) / 2;
            LinearLayout.LayoutParams server = new LinearLayout.LayoutParams(
                    txtWidth + colWidth, lineHeight);
            server.setMargins(0, 0, 0, 0);
            server.gravity = Gravity.LEFT;

            LinearLayout.LayoutParams desc = new LinearLayout.LayoutParams(
                    txtWidth + colWidth, lineHeight);
            desc.setMargins(0, 0, 0, 0);
            desc.gravity = Gravity.LEFT;
            

            LinearLayout.LayoutParams table = new LinearLayout.LayoutParams(
            txtWidth + colWidth, lineHeight);
            table.setMargins(0, 0, 0, 0);
            table.gravity = Gravity.LEFT;

            float imgWidth = hMargins * 2;

            LinearLayout.LayoutParams dividerParm = new LinearLayout.LayoutParams(
                    Math.round(imgWidth), Math.round(imgWidth));
            dividerParm.gravity = Gravity.BOTTOM;
            dividerParm.setMargins(hMargins, 0, hMargins, (hMargins/4) * 3);

            LinearLayout.LayoutParams orderParms1 = new LinearLayout.LayoutParams(
                    txtWidth + colWidth, lineHeight);
            orderParms1.setMargins(0, 0, 0, 0);
            orderParms1.gravity = Gravity.CENTER_HORIZONTAL;


            TextView tableLabelTextView = new TextView(program.getContext());
            tableLabelTextView.setText(program.getLiteral("Table:") + " ");
            tableLabelTextView.setTextColor(headingTextColor);
            tableLabelTextView.setGravity(Gravity.RIGHT);
            tableLabelTextView.setPadding(0, 0, 0, 0);
            tableLabelTextView.setTextSize(headingFontSize);
            tableLabelTextView.setTypeface(typeface);
            tableLabelTextView.setBackgroundColor(Color.TRANSPARENT);

            timeTextView = new TextView(program.getContext());
            timeTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            // Same elapsed-time computation as updateTime, so the first text and colour match
            // later refreshes.
            long millis = 0;
            if (thisOrder.created!=null)
                millis = (new Date()).getTime() - thisOrder.created.getTime();
                java.sql.Timestamp newStamp = new java.sql.Timestamp(millis);
                timeTextView.setText(timeFormat.format(newStamp));
            timeTextView.setTextSize(headingFontSize);
            timeTextView.setTypeface(typeface);
            timeTextView.setPadding(0, 0, 0, 0);
            timeTextView.setTextColor(headingTextColor);

            TextView orderDescTextView = new TextView(program.getContext());
            orderDescTextView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            orderDescTextView.setText(title);
            orderDescTextView.setTextSize(headingFontSize);
            orderDescTextView.setTypeface(typeface);
            orderDescTextView.setPadding(0, 0, 0, 0);
            orderDescTextView.setTextColor(headingTextColor);

            TextView serverTextView  = new TextView(program.getContext());
            serverTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            serverTextView.setText(thisOrder.server);
            serverTextView.setTextSize(headingFontSize);
            serverTextView.setTypeface(typeface);
            serverTextView.setPadding(0, 0, 0, 0);
            serverTextView.setTextColor(headingTextColor);

            String txt = "" + thisOrder.number;

            TextView lineTextView1 = new TextView(program.getContext());
            lineTextView1.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            lineTextView1.setTypeface(typeface);
            // A table wins. Otherwise the order name is shown only when it differs from the order
            // number, so a name that just repeats the number leaves this line empty.
            // thisOrder.name must be non-null when there is no table.
            if (thisOrder.table != null && !thisOrder.table.isEmpty()) {
                float orderFontSize = headingFontSize;
                lineTextView1.setText(thisOrder.table);
                lineTextView1.setTextSize(orderFontSize);

            }
            else if (thisOrder.name.compareToIgnoreCase("" + thisOrder.number) != 0) {
                float orderFontSize = headingFontSize;
                Rect bounds1 = new Rect();
                lineTextView1.setText(thisOrder.name);
                lineTextView1.setTextSize(orderFontSize);
                Paint textPaint1 = lineTextView1.getPaint();
                String txt1 = lineTextView1.getText().toString();
                textPaint1.getTextBounds(txt1, 0, lineTextView1.getText().length(), bounds1);

                int txWidth1 = bounds1.width();

                // A name wider than a column less margins is shrunk by 22 percent, truncated to
                // whole units: size 20 becomes 16.
                if (txWidth1 > (colWidth - (hMargins * 2))) {
                    orderFontSize -= (int) (orderFontSize * .22);
                }
                lineTextView1.setTextSize(orderFontSize);
            }
            lineTextView1.setPadding(0, 0, 0, 0);
            lineTextView1.setTextColor(headingTextColor);

            TextView orderNumberLabel = new TextView(program.getContext());
            orderNumberLabel.setGravity(Gravity.CENTER);
            // Ticket numbers above 1 are appended: order 57, ticket 2 shows 57-2, while ticket 1
            // shows 57.
            if (thisOrder.ticketNumber > 1)
                orderNumberLabel.setText(txt + "-"+ thisOrder.ticketNumber);
            else
                orderNumberLabel.setText(txt);
            orderNumberLabel.setTextSize(headingFontSize);
            orderNumberLabel.setTypeface(typeface);
            orderNumberLabel.setPadding(0, 0, 0, 0);
            orderNumberLabel.setTextColor(headingTextColor);

            LinearLayout col1Layout1 = new LinearLayout(program.getContext());
            col1Layout1.setGravity(Gravity.RIGHT);
            col1Layout1.setOrientation(LinearLayout.HORIZONTAL);


            LinearLayout col1Layout2 = new LinearLayout(program.getContext());
            col1Layout2.setGravity(Gravity.RIGHT);
            col1Layout2.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout col2Layout = new LinearLayout(program.getContext());
            col2Layout.setGravity(Gravity.RIGHT);
            col2Layout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout col3Layout = new LinearLayout(program.getContext());
            col3Layout.setGravity(Gravity.RIGHT);
            col3Layout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout col4Layout = new LinearLayout(program.getContext());
            col4Layout.setGravity(Gravity.RIGHT);
            col4Layout.setOrientation(LinearLayout.HORIZONTAL);

            col1Layout1.addView(timeTextView, voidHdrParms);
            line1Layout.addView(col1Layout1,  timeParms);

            line1Layout.addView(hasVoidsTextView, descParms);


            col4Layout.addView(orderNumberLabel, emptyParms1);
            line1Layout.addView(col4Layout, colParms3);

            col2Layout.addView(orderDescTextView, skwareParms);
            line1Layout.addView(col2Layout, emptyParms2);

            col3Layout.addView(serverTextView, server);
            line2Layout.addView(col3Layout, table);

            line2Layout.addView(fireImageView,dividerParm);

            col1Layout2.addView(lineTextView1, orderParms1);
            line2Layout.addView(col1Layout2, desc);

            LinearLayout.LayoutParams lineParms = new LinearLayout.LayoutParams(
                    width - (hMargins * 2), LayoutParams.WRAP_CONTENT);
            lineParms.gravity = Gravity.LEFT;
            lineParms.setMargins(hMargins, 0, hMargins, 0);

            headerLayout.addView(line1Layout,  lineParms);
            headerLayout.addView(line2Layout,  lineParms);
            headerLayout.setId(5000);

            long minutes = millis /1000 / 60;

            // The initial colour uses the parent's lateMinutes and overDueMinutes, as updateTime does.
            if (thisOrder.processStatus != null && thisOrder.processStatus.contains(program.getLiteral("Prepared")))
                headerLayout.setBackgroundColor(parent.completedBackground);
            else if (minutes >= parent.overDueMinutes)
                headerLayout.setBackgroundColor(parent.overDueBackground);
            else if (minutes >= parent.lateMinutes)
                headerLayout.setBackgroundColor(parent.lateBackground);
            else
                headerLayout.setBackgroundColor(parent.newBackground);


            addView(headerLayout);

            // The heading as a whole is full width and exactly one header height, and each of its
            // two lines is half of that.
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, headerHeight);
            parms.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            setLayoutParams(parms);

        }

    }
    /**
     * One recipe ingredient line: the description, the literal for "x", and the amount truncated
     * to an int, so 2.7 shows as 2.
     */
    class RecipeItemView extends LinearLayout {

        TextView description = null;
        TextView quantity = null;
        LinearLayout descriptionPanel = null;

        public RecipeItemView(Context context, String text, float amount) {

            super(context);

            descriptionPanel = new LinearLayout(program.getContext());

            description = new TextView(context);
            description.setText(text +" " + program.getLiteral("x") + (int)amount);
            description.setTextColor(parent.normalLineItemText);
            description.setTextSize(orderListFontSize);
            description.setTypeface(boldTypeface);
            description.setEllipsize(TextUtils.TruncateAt.END);
            description.setSingleLine(true);
            description.setGravity(Gravity.RIGHT);

            LinearLayout.LayoutParams descParms = new LinearLayout.LayoutParams(
                    width, LayoutParams.WRAP_CONTENT);
            descParms.setMargins(0, 0, pad, 0);
            descParms.gravity = Gravity.RIGHT;

            descriptionPanel.addView(description, descParms);
            addView(descriptionPanel);
        }
    }
    /**
     * Adds nothing to LineTextView; the separate type lets setTypeFace cast choiceLines entries
     * back to ChoiceView.
     */
    class ChoiceView extends LineTextView {
        public ChoiceView(Context context) {

            super(context);

        }
    }
    /**
     * Text view forced to right-to-left text and layout that can paint its own red strike line;
     * init prepares the paint and direction, and onDraw uses the paint only when addStrike is
     * true.
     */
    class LineTextView extends TextView {

        public Paint paint;
        public boolean addStrike = false;

        public LineTextView(Context context) {

            super(context);

            init(context);

        }
        public LineTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            paint = new Paint();
            paint.setColor(Color.RED);
            // The stroke is 4 density-independent pixels: on a screen with density 2 it is 8
            // pixels wide.
            float thickness = getResources().getDisplayMetrics().density * 4;
            paint.setStrokeWidth(thickness);

            setTextDirection(TEXT_DIRECTION_RTL);
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);

            // Draws a strike line across the text from the right edge
            if(addStrike) {
                Rect bounds = new Rect();
                String txt = getText().toString();
                TextPaint textPaint = getPaint();
                textPaint.getTextBounds(txt, 0, txt.length(), bounds);

                float white = (float) bounds.width();
                float height = (float) getHeight();

                       if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                      // The line's length is the text's measured width, so it covers right-aligned
                      // text; it sits at half the view height.
                      canvas.drawLine(getWidth(), getHeight()/2, getWidth()-bounds.width(), getHeight()/2, paint);
                  } else {
                      canvas.drawLine(getWidth(), getHeight()/2, getWidth()-bounds.width(), getHeight()/2, paint);
                  }

            }
        }
    }
    /**
     * Row for one order line: an optional CANCELLED label, then description and quantity side by
     * side. Choice and recipe views are made here but handed to addLineItems through choiceLines
     * and recipeLines. completed tracks whether the row shows as prepared; a tap marks it prepared
     * and a long press undoes that, each time saving the status and letting checkAllItemsPrepared
     * bump or rebuild.
     */
    class LineItemView extends LinearLayout {

        public DisplayItem lineItem = null;
        TextView canceledLabel = null;
        LineTextView description = null;
        TextView quantity = null;
        TextView originalText = null;
        DecimalFormat decimal = null;
        public boolean even = false;
        public boolean completed = false;
        public int index = -1;
        LinearLayout descriptionPanel = null;
        /**
         * Rows this item takes: one for the description plus one per choice and recipe line.
         */
        public int numLines = 0;
        Vector choiceLines = null;
        Vector recipeLines = null;


        public LineItemView(Context context, DisplayItem item, int idx) {
            super(context);

            choiceLines = new Vector();
            recipeLines = new Vector();
            // Example: width 420 gives padding 14, so the description is 420 - 84 = 336 wide.
            int padding = width / 30;

            decimal = new DecimalFormat("####0.00;-####0.00");

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
            index = idx;
            descriptionPanel = new LinearLayout(program.getContext());
            descriptionPanel.setOrientation(HORIZONTAL);
            lineItem = item;
            if (lineItem.lineStatus.contains("V")) {
                canceledLabel = new TextView(context);
                canceledLabel.setText(program.getLiteral("CANCELLED"));
                canceledLabel.setTextColor(Color.RED);
                canceledLabel.setTextSize(orderListFontSize);
                canceledLabel.setTypeface(boldTypeface);
                canceledLabel.setGravity(Gravity.RIGHT);

                LinearLayout.LayoutParams descParms = new LinearLayout.LayoutParams(
                        width - (padding * 2), LayoutParams.WRAP_CONTENT);
                descParms.setMargins(0, 0, padding * 2, 0);
                descParms.gravity = Gravity.RIGHT;

                descriptionPanel.addView(canceledLabel, descParms);
                addView(descriptionPanel);

                // The label keeps the first panel; a fresh panel is started so that description
                // and quantity form their own row below it.
                descriptionPanel = new LinearLayout(program.getContext());
                descriptionPanel.setOrientation(HORIZONTAL);
            }
            description = new LineTextView(context);
            description.setText(lineItem.description);
            description.setTextColor(parent.normalLineItemText);
            description.setTextSize(orderListFontSize);
            description.setTypeface(boldTypeface);
            description.setEllipsize(TextUtils.TruncateAt.END);
            description.setSingleLine(true);
            description.setGravity(Gravity.RIGHT);

            LinearLayout.LayoutParams descParms = new LinearLayout.LayoutParams(
                    width - (padding * 6), LayoutParams.WRAP_CONTENT);
            descParms.setMargins(0, 0, 0, 0);
            descParms.gravity = Gravity.RIGHT;

            descriptionPanel.addView(description, descParms);


                quantity = new TextView(context);
                // Quantity is truncated to an int: 1.5 shows as x1.
                quantity.setText(" x" + (int)lineItem.quantity);
                quantity.setTextColor(parent.normalLineItemText);
                quantity.setTextSize(orderListFontSize);
                quantity.setTypeface(boldTypeface);
                quantity.setEllipsize(TextUtils.TruncateAt.END);
                quantity.setSingleLine(true);
                quantity.setGravity(Gravity.RIGHT);

                LinearLayout.LayoutParams descParms1 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                descParms1.setMargins(padding, 0, padding, 0);
                descParms1.gravity = Gravity.RIGHT;

                descriptionPanel.addView(quantity, descParms1);


                LinearLayout.LayoutParams chlayout = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                chlayout.setMargins(0, 0, 0, 0);
                chlayout.gravity = Gravity.RIGHT;

                addView(descriptionPanel, chlayout);

            numLines += 1;

            if (lineItem.choices != null && lineItem.choices.size() > 0) {

                int size = lineItem.choices.size();

                for (int c = 0; c < size; c++) {
                    String choiceStr = (String) lineItem.choices.get(c);

                    ChoiceView choiceView = new ChoiceView(context);
                    choiceView.setTextColor(program.getTextColor("CHOICES_TEXT"));
                    choiceView.setTextSize(orderListFontSize);
                    choiceView.setTypeface(typeface);
                    choiceView.setEllipsize(TextUtils.TruncateAt.END);
                    choiceView.setSingleLine(true);
                    choiceView.setText(choiceStr);
                    choiceView.setGravity(Gravity.RIGHT);

                    LinearLayout.LayoutParams choiceParms = new LinearLayout.LayoutParams(
                            width, LayoutParams.WRAP_CONTENT);
                    choiceParms.setMargins(0, 0, (padding * 2), 0);
                    choiceParms.gravity = Gravity.RIGHT;

                    choiceView.setLayoutParams(choiceParms);
                    choiceLines.add(choiceView);
                    numLines += 1;
                }
            }

            recipeLines = new Vector();

            // Recipe lines are left out once the order is prepared. The order status must be
            // non-null here.
            if (!thisOrder.processStatus.contains("Prepared")) {
                if (lineItem.recipeItems != null && lineItem.recipeItems.size() > 0) {

                    int size = lineItem.recipeItems.size();

                    for (int c = 0; c < size; c++) {
                        DisplayRecipeItem ritem = (DisplayRecipeItem) lineItem.recipeItems.get(c);

                        RecipeItemView recipeItemView = new RecipeItemView(context, ritem.description, ritem.quantity);
                        LinearLayout.LayoutParams recipeItemParms = new LinearLayout.LayoutParams(
                                width, LayoutParams.WRAP_CONTENT);
                        recipeItemParms.setMargins(0, 0, (padding * 3), 0);
                        recipeItemParms.gravity = Gravity.RIGHT;
                        recipeItemView.setLayoutParams(recipeItemParms);
                        recipeLines.add(recipeItemView);
                        numLines += 1;
                    }

                }
            }

            // A cancelled line starts with completed flipped to true by select(), so it is struck
            // through.
            if (lineItem.lineStatus.contains("V"))
                select();

            // A line already saved as prepared starts struck through.
            if (lineItem.processStatus != null && lineItem.processStatus.contains(program.getLiteral("Prepared"))) {
                completed = true;
             setTypeFace();
            }

            setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                // Tap: only an unstruck row of an order not yet prepared reacts; select() flips
                // completed to true, so "Prepared" is saved, and then the order is checked.
                if (!completed) {
                    if (!thisOrder.processStatus.contains(program.getLiteral("Prepared"))) {
                        select();
                        setProcessStatus(completed, lineItem);
                        checkAllItemsPrepared();
                    }
                }
                }
            });
            // Long press: the reverse of a tap for a struck row, saving an empty status. Returning
            // true consumes the long press so no click follows it.
            setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View view) {
                    if (completed) {
                        if (!thisOrder.processStatus.contains(program.getLiteral("Prepared"))) {
                            select();
                            setProcessStatus(completed, lineItem);
                            checkAllItemsPrepared();
                        }
                    }
                    return true;
                }
            });

           }

        public void select() {
            completed  = !completed;
            setTypeFace();
        }

        /**
         * Applies completed to the text: when set, description, quantity and choice lines get the
         * strike-through flag; the other branch reverses those flags. Recipe lines are not
         * touched, and colours stay the same in both branches.
         */
        public void setTypeFace() {

            if (completed) {
                description.setPaintFlags(description.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                quantity.setPaintFlags(description.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                description.setTextColor(parent.normalLineItemText);
                quantity.setTextColor(parent.normalLineItemText);

            if (choiceLines != null && choiceLines.size() > 0) {

                int size = choiceLines.size();
                for (int c = 0; c < size; c++) {
                    ChoiceView choiceView = (ChoiceView) choiceLines.get(c);
                    choiceView.setPaintFlags(choiceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    choiceView.setTextColor(program.getTextColor("CHOICES_TEXT"));
                    choiceView.invalidate();
                }
            }

                description.invalidate();
            } else {
                description.setPaintFlags(description.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
                quantity.setPaintFlags(quantity.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                description.setTextColor(parent.normalLineItemText);
                quantity.setTextColor(parent.normalLineItemText);

                if (choiceLines != null && choiceLines.size() > 0) {

                    int size = choiceLines.size();
                    for (int c = 0; c < size; c++) {
                        ChoiceView choiceView = (ChoiceView) choiceLines.get(c);
                        choiceView.setPaintFlags(choiceView.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
                        choiceView.setTextColor(program.getTextColor("CHOICES_TEXT"));
                        choiceView.invalidate();
                    }
                }
                description.invalidate();
            }

        }

    }


    /**
     * Black-backed container whose 1-pixel margins around orderLinesPanel leave a thin black
     * border; the lines panel starts with the panel colour, and setOrderPanelInPrep swaps its
     * background.
     */
    class OrderPanel extends LinearLayout {

        LinearLayout orderLinesPanel = null;
        /**
         * Its own order reference, set from the constructor argument; inside this class it hides
         * the outer thisOrder.
         */
        DisplayOrder thisOrder = null;

        public OrderPanel(Context context, DisplayOrder order) {

            super(context);

            thisOrder = order;

            setOrientation(LinearLayout.VERTICAL);
            setBackgroundColor(Color.BLACK);

            orderLinesPanel = new LinearLayout(context);
            orderLinesPanel.setOrientation(LinearLayout.VERTICAL);
            orderLinesPanel.setBackgroundColor(background);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(1, 1, 1, 1);

            addView(orderLinesPanel, params);

        }

        public LinearLayout getOrderLinesPanel() {
            return orderLinesPanel;
        }

        /**
         * Uses this panel's order for the time and colour but writes the outer class's
         * timeTextView and headerLayout. It then asks every panel in panelLayouts to redraw and
         * re-lay any HeadingView placed directly in its lines panel.
         */
        public void updateTime() {

            long millis = 0;
            if (thisOrder.created != null)
                millis = (new Date()).getTime() - thisOrder.created.getTime();
            java.sql.Timestamp newStamp = new java.sql.Timestamp(millis);
            timeTextView.setText(timeFormat.format(newStamp));

            long minutes = millis /1000 / 60;

            if (thisOrder.processStatus != null && thisOrder.processStatus.contains(program.getLiteral("Prepared")))
                headerLayout.setBackgroundColor(parent.completedBackground);
            else if (minutes >= parent.overDueMinutes)
                headerLayout.setBackgroundColor(parent.overDueBackground);
            else if (minutes >= parent.lateMinutes)
                headerLayout.setBackgroundColor(parent.lateBackground);
            else
                headerLayout.setBackgroundColor(parent.newBackground);

            if (panelLayouts != null) {

                int panelCount = panelLayouts.size();

                for (int p = 0; p < panelCount; p++) {
                    OrderPanel pnl = (OrderPanelRTLGP.OrderPanel) panelLayouts.get(p);
                    if (pnl == null || pnl.orderLinesPanel == null)
                        continue;

                      int cCount =  pnl.orderLinesPanel.getChildCount();
                    for (int c=0; c < cCount; c++) {
                              View child =  pnl.orderLinesPanel.getChildAt(c);
                            if (child instanceof HeadingView) {
                                    child.invalidate();
                                    child.requestLayout();
                                }
                            }
                         }
                   }
        }

    }
    // Orders lines by process status; negative quantities go first
    class LineSort implements Comparator {
        /**
         * Returns -1 when only the first item has a negative quantity, 1 when only the second
         * has. Otherwise the result is the
         * sign of a case-insensitive comparison of the two status strings, so "" sorts before
         * "Prepared". A pair that is not two DisplayItem objects compares as equal. Both items
         * must have a non-null processStatus.
         */
        public int compare(Object orderOne, Object orderTwo) {

            int returnVal = 0;
            // Exact class match: subclasses of DisplayItem, like any other objects, compare as
            // equal.
            if (orderOne.getClass() == DisplayItem.class && orderTwo.getClass() == DisplayItem.class) {

                DisplayItem one = (DisplayItem) orderOne;
                DisplayItem two = (DisplayItem) orderTwo;

                if (one.processStatus.trim().isEmpty())
                    returnVal = 1;
                if (one.processStatus.compareToIgnoreCase("Prepared") == 0)
                    returnVal = -1;

                if (one.processStatus.compareToIgnoreCase(two.processStatus) < 0)
                    returnVal = -1;

                if (one.processStatus.compareToIgnoreCase(two.processStatus) > 0)
                    returnVal = 1;

                if (one.processStatus.compareToIgnoreCase(two.processStatus) == 0)
                    returnVal = 0;

                // The quantity checks come last and override the status result: a -1 "Prepared"
                // line against a 1 "" line returns -1, although the status comparison gave 1.
                if (one.quantity < 0 && two.quantity >= 0)
                    returnVal=-1;
                if (two.quantity < 0 && one.quantity >= 0)
                    returnVal=1;

            }

            return returnVal;
        }
    }
}
