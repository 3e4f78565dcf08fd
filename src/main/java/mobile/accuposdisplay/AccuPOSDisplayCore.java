/*
 * Declares the services a display view needs from its host: text lookups, colours, images, fonts,
 * grid size, screen size, alerts, and calls that report order and line-item status. It also fixes
 * thirteen int message codes. Implementations supply all the behaviour; the interface holds no
 * state.
 */
package mobile.accuposdisplay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import mobile.POSDataObjects.Font;

public interface AccuPOSDisplayCore {
	/**
	 * The message codes run 1 to 13 with no gaps or repeats, so each value names one message and a
	 * new code must take an unused number.
	 */
	public static final int MSG_EXCEPTION = 1;
	public static final int MSG_SERVER_CONNECTION_PROBLEM = 2;
	public static final int MSG_DISMISS_PROGRESS = 3;
	public static final int MSG_SHOW_TOAST = 4;
	public static final int MSG_PERFORM_SERVER_SCAN = 5;
	public static final int MSG_SHOW_MESSAGE = 6;
	public static final int MSG_SHOW_PROGRESS = 7;
	public static final int MSG_GET_DISPLAY_ORDERS = 8;
	public static final int MSG_SHOW_DISPLAY_ORDERS = 9;
	public static final int MSG_UPDATE_ORDER_TIMES = 10;
	public static final int MSG_SHOW_VIEWS = 11;
	public static final int MSG_SHOW_CONNECTION_STATUS_DIALOG = 12;
	public static final int MSG_DISMISS_CONNECTION_STATUS_DIALOG = 13;



	public String getLiteral(String key);

    public void updateLineItemProcessStatus (long lineItemId, long displayDeviceId, String statusCode);

    public String getAndroidId();
    
    public int getBackgroundColor(String colorCode);
    public Drawable getGraphicImage(String imageCode, int width, int height, String fontCode);
    public Font getFont(String fontType, String code);
    public int getNumColumns();
    public int getNumRows();
    public void soundNewOrderAlert();
    /**
     * The two updateOrderProcessStatus overloads differ only in their parameters, (long, int,
     * String) versus (long, String); an int as the second argument selects this one.
     */
    public void updateOrderProcessStatus(long orderId, int preparedBy, String confirmReprint);
    public void updateOrderProcessStatus(long lineItemId, String statusCode);
    public int getTextColor(String colorCode);
    public Drawable getPressedStateImage(String imageCode, Drawable normalIcon, boolean canSelect);
    public void getDisplayOrders();
	public Context getContext();
    public void addView(View v, ViewGroup.LayoutParams p);
    public Point getDeviceScreenSize(boolean applyDPI, boolean showTitle);
    public void raiseException(Exception e);
    public void sendSMSMessage(String smsNumber);

}
