/*
 * Declares what an order view must offer: setup from parameters, showing orders, and refreshing
 * time displays.
 */
package mobile.accuposdisplay;

import java.util.Hashtable;

import mobile.POSDataObjects.POSDataContainer;

public interface OrderMonitorViewBase {
	public void initialize(Hashtable params);
	public void showOrders(POSDataContainer orders);
	public void updateTimeDisplays();
}
