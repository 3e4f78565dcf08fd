/*
 * Runs one thread per incoming host message: it reads the Request element to find the action and
 * routes the message by it. Replies to the connector's blocking requests are filed under their
 * action name for the polling methods, DisplayOrder messages go straight to the display program,
 * and any other action is only logged.
 */
package mobile.accuposdisplay;

/**************************************************************************************************
  WebSocketHostRequestHandler is the java thread responsible loading the message.  And then processing it.

 ***************************************************************************************************/


public class WebSocketHostRequestHandler extends Thread
{
    WebSocketHostConnector parent = null;
    String message = "";
    String clientName = null;
    
    public WebSocketHostRequestHandler(WebSocketHostConnector parent,String clientName,String message) 
    {
	this.parent = parent;
	this.message = message;
	this.clientName = clientName;
    }
    
    @Override
    public void run()
    {
        // The action name doubles as the reply key, matching the keys that the connector's request
        // methods poll for.
        String action = Utility.getElement("Request",message);
      
        parent.program.log ("Action " + action);
	if (action.equalsIgnoreCase("GetLiterals"))
            parent.setReply(action,message);
         
        if (action.equalsIgnoreCase("GetRemoteDisplays"))
            parent.setReply(action,message);
         
        if (action.equalsIgnoreCase("DisplayOrder"))
            parent.program.setDisplayOrders(message);
         
        if (action.equalsIgnoreCase("GetRemoteOrders"))
            parent.setReply(action,message);

        if (action.equalsIgnoreCase("GetCompanySetup"))
            parent.setReply(action,message);
        
        if (action.equalsIgnoreCase("PingResponse"))
            parent.setReply(action,message);
        
    }  
    
}
