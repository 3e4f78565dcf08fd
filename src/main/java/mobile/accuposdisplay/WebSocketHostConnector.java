/*
 * Keeps a TLS WebSocket link from this display device to a host server, and turns the host's
 * asynchronous messages into blocking request/reply calls. initialize builds the base address and
 * starts a thread that names the client after the device id and connects; every close schedules a
 * fresh connect on another thread. Each incoming message gets its own WebSocketHostRequestHandler
 * thread, which files recognised replies into the shared replies table under their action name.
 * Request methods send an XML POSServerRequest and then poll that table for the matching key until
 * a reply appears.
 */
package mobile.accuposdisplay;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Hashtable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import mobile.POSDataObjects.CompanySetupInfo;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketHostConnector
{
    /**
     * Replaced by a new instance on each connect or reconnect in startHostWebSocketClient, so send
     * always writes to the most recent client.
     */
    HostWebSocket webSocket = null;
    AccuPOSDisplay program = null;
    /**
     * Self reference that the inner client hands to each request handler, so replies land in this
     * connector's table.
     */
    WebSocketHostConnector connector = null;
    String webSocketUri = "wss://";
    String clientName = null;
    
    /**
     * Maps an action name to the raw reply XML; handler threads fill it through setReply and
     * getReply drains it, so each stored reply is consumed once.
     */
    Hashtable replies = null;
    /**
     * Set by onOpen and never cleared in this class, so it means the link has opened at least
     * once.
     */
    boolean started = false;
    
    /**
     * True from the close of a previously opened link until the next open; onOpen uses it to
     * announce the recovery and refetch orders.
     */
    boolean connectionLost = false;
    
    public void initialize(AccuPOSDisplay program,String hostName,String port) {
        this.program = program;
        webSocketUri += hostName +":"+port;
        // Connecting blocks, so it runs on this thread rather than the caller's.
        StartHostWebSocketClient startClient = new StartHostWebSocketClient(program);
        startClient.start();
        connector = this;
    }
  
    public boolean isStarted()
    {
        return this.started;
    }
    
    public void output(String message) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
 
    /**
     * Before the first client is created webSocket is null and this call throws; the request
     * methods catch that and pass it to program.raiseException.
     */
    public void send(String message) 
    {
         webSocket.send (message);
    }
    
    public void restartHostWebSocketClient()    
    {
        // Restart the client
        android.util.Log.d("AccuPOSDisplaySystem", String.format("Restarting connection with AccuServer on %s",webSocketUri));
        // On a thread of its own, so the closed client's thread can end.
        new Thread() { public void run() { startHostWebSocketClient(); } }.start();
    }
    
    /**
     * Builds the full URI, creates a new client, configures a TLS socket from BKS stores bundled
     * as raw resources, and blocks until the handshake succeeds or fails. Each failure type is
     * logged and the method returns without retrying; reconnects come only from onClose.
     */
    public void startHostWebSocketClient() 
    {
        String uriTarget = webSocketUri + "/" + clientName;
        try {

            webSocket = new HostWebSocket(new URI(uriTarget));

            // initialize SSLContext with my trustStore and keyStore
            KeyStore trustStore = KeyStore.getInstance("BKS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust store decides which server certificates are accepted; the key store loaded
            // below supplies this client's own certificate for the server to verify if it asks.
            InputStream fis = program.getContext().getResources().openRawResource(R.raw.clienttruststore);
            trustStore.load(fis, "KEYSTORE_PASSWORD".toCharArray());
            trustManagerFactory.init(trustStore);

            KeyStore keyStore = KeyStore.getInstance("BKS");
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            InputStream kis = program.getContext().getResources().openRawResource(R.raw.client);
            keyStore.load(kis , "KEYSTORE_PASSWORD".toCharArray());
            keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(),trustManagerFactory.getTrustManagers(), null);
            SSLSocketFactory sf = sslContext.getSocketFactory();
            // Setting the socket before connecting makes the handshake use the key and trust
            // managers built above.
            webSocket.setSocket(sf.createSocket());

            // !!! Synchronous connect to the server !!!
            boolean connected = webSocket.connectBlocking();
            if (!connected) {
              android.util.Log.d("AccuPOSDisplaySystem", String.format("Could not establish connection with AccuServer on %s",uriTarget));
            }
            // Applied after the connect attempt, whether or not it succeeded; the library then
            // closes a link that stays silent to its pings for about 90 seconds, which reaches
            // onClose and triggers a reconnect.
            webSocket.setConnectionLostTimeout(90);

        } catch (URISyntaxException e) {
            program.log ("The given URI for the host server is invalid");
        } catch ( KeyStoreException e ) {
            program.log ("Could not load the key store for a secure connection with the host server");
        } catch ( IOException e ) {
            program.log ("Could not load the key store file for a secure connection with the host server");
        } catch ( NoSuchAlgorithmException e ) {
            program.log ("Invalid encryption algorithm for secure connection with the host server");
        } catch ( CertificateException e ) {
            program.log ("Invalid certificate for a secure connection with the host server");
        } catch ( UnrecoverableKeyException e ) {
            program.log ("Unrecoverable key for a secure connection with the host server");
        } catch ( KeyManagementException e ) {
            program.log ("Unable to load key store management for a secure connection with the host server");
        } catch ( InterruptedException e ) {
            // DO not restart the connection
            android.util.Log.d("AccuPOSDisplaySystem", "Connection with secure host server interrupted");
            program.log ("Connection with secure host server interrupted");
        }
    
    }
    
    /**
     * The library calls these methods on the client's own thread; each one only updates flags,
     * logs, posts to the UI handler or starts a thread, so that thread is not held up.
     */
    class HostWebSocket extends WebSocketClient 
    {
        
        public HostWebSocket( URI serverUri) {
            super( serverUri );
        }
 
        @Override
        public void onOpen( ServerHandshake handshakedata ) 
        {
          
            started = true;
            program.log ("AccuServerHostIntegrations on open");
            // Only after a loss: show a recovered toast and request the display orders again, so
            // the screen is refilled after the outage.
            if ( connectionLost )
            {
              Message msg = program.getMessageHandler().obtainMessage(AccuPOSDisplayCore.MSG_SHOW_TOAST, "AccuServer Connection Recovered");
              program.getMessageHandler().sendMessage(msg);
              program.getMessageHandler().sendEmptyMessage(AccuPOSDisplayCore.MSG_GET_DISPLAY_ORDERS);
            }
            connectionLost = false;
            // Sent on every open, including the first, so any connection status dialog still
            // showing is cleared.
            program.getMessageHandler().sendEmptyMessage(AccuPOSDisplayCore.MSG_DISMISS_CONNECTION_STATUS_DIALOG);
        }
 
        @Override
        public void onMessage(String message) 
        {
            program.log ("On Message " + message);
            // Handled on a new thread so parsing and UI updates never block the socket reader;
            // replies may therefore be filed in a different order than they arrived.
            WebSocketHostRequestHandler handleRequest = new WebSocketHostRequestHandler(connector,clientName,message);
            handleRequest.start();
        }
 
        @Override
        public void onClose( int code, String reason, boolean remote ) 
        {
            android.util.Log.d("AccuPOSDisplaySystem", "On Close " + reason);
            
            program.log ("On Close " + reason);
            // Because started is only set by onOpen, a client that never opened does not report a
            // lost connection.
            if ( started ) {
              connectionLost = true;
              Message msg = program.getMessageHandler().obtainMessage(AccuPOSDisplayCore.MSG_SHOW_TOAST, "AccuServer Connection Lost");
              program.getMessageHandler().sendMessage(msg);
              program.getMessageHandler().sendEmptyMessage(AccuPOSDisplayCore.MSG_SHOW_CONNECTION_STATUS_DIALOG);
            }
            // Called for every close, remote or local, so the connector keeps reconnecting on a
            // fresh thread.
            restartHostWebSocketClient();
        }
 
        @Override
        public void onError( Exception ex ) 
        {
            ex.printStackTrace();
        }
 
    }
    
    class StartHostWebSocketClient extends Thread 
    {
  
      AccuPOSDisplay program = null;
      
      public StartHostWebSocketClient(AccuPOSDisplay program) 
      {
        this.program = program ;
      }
      
      @Override
      public void run()
      {
        // clientName must be set before startHostWebSocketClient runs, because it forms the URI
        // path.
        clientName = program.deviceId;
        startHostWebSocketClient();
      }

    }

    /**
     * A second reply under the same key that arrives before the first is read overwrites it.
     */
    public synchronized void setReply(String key,String reply)
    {
        // The table is created once, on first use. Hashtable is synchronized, so handler threads
        // can store replies while the requesting thread reads them.
        if (replies == null) { replies = new java.util.Hashtable(); }
        replies.put(key,reply);
    }
  
    /**
     * Removes as it reads, so a later poll for the same key waits for a new reply; returns null
     * before any reply has ever been stored.
     */
    public String getReply(String key)
    {
        String reply =  null;
  
        if (replies == null) { return null; }
        reply = (String)replies.remove(key);              // remove the object from the queue
 
        return(reply);
    }
    
    /**
     * Sends a Ping, waits one second, then checks every second for a PingResponse with no time
     * limit. If send throws, connected stays false and the method returns "" after the first wait
     * without polling.
     */
    public String pingServer()
    {
        boolean connected = false;
        boolean serverFound = false;
        String command = "";
        String reply = "";
    
 
        try
        {
            command = "<POSServerRequest><Action>Ping</Action></POSServerRequest>\r\n";
            send(command);
            connected = true;
        }
        catch (Exception e) { program.raiseException(e); }
        
        // The first pause gives the host time to answer before the first check.
        try { Thread.sleep(1000); } catch (Exception e) { }

        while (connected && !serverFound)
        {
            try
            {
                reply = getReply("PingResponse");
                if (reply != null && !reply.isEmpty()) { serverFound = true; }
                else
                {
                    try { Thread.sleep(1000); } catch (Exception e) { }
                }
          
            }
            catch (Exception e) { break; }
        }

        return(reply);
    }

    /**
     * Polls every 100 ms with no time limit. A FAILED status throws inside the try and exits the
     * loop, so the failed reply is still returned. An interrupt during the sleep exits with null. If
     * send throws, it returns "" without polling.
     */
    public String getLiterals()
    {
        boolean found = false;
        String command = "";
        String reply = "";
        Utility utility = new Utility();
    
 
        try
        {
 
            command = "<POSServerRequest><Action>GetLiterals</Action></POSServerRequest>\r\n";
            send(command);
        }
        catch (Exception e) { program.raiseException(e); return(reply); }
 
        while (!found)
        {
            try
            {
                reply = getReply("GetLiterals");
                if (reply != null && reply.length() > 0) 
                { 
                    String status = utility.getElement("Status",reply);
                    
                    if ( status.compareToIgnoreCase("FAILED") == 0 ) 
                    {
                        throw new RuntimeException("ServerConnection");  
                    }
                    found = true; 
                }
                else
                {
                    Thread thread = Thread.currentThread();
                    thread.sleep(100);
                }
          
            }
            catch (Exception e) { break; }
        }
    
        return(reply);
    }


  /**
   * Follows the getLiterals pattern under the GetRemoteDisplays key: it polls every 100 ms and
   * returns "" if send fails, the reply (even a FAILED one) once it arrives, or the empty poll
   * result if interrupted while sleeping.
   */
  public String getRemoteDisplays()
  {
    boolean found = false;
    String command = "";
    String reply = "";
    Utility utility = new Utility();
        
    try
      {
        command = "<POSServerRequest><Action>GetRemoteDisplays</Action></POSServerRequest>\r\n";
        send(command);
      }
    catch (Exception e) { program.raiseException(e); return(reply); }

    while (!found)
      {
	try
          { 
	    reply = getReply("GetRemoteDisplays");
            
	    if (reply != null && reply.length() > 0) 
              { 
                String status = utility.getElement("Status",reply);
                if ( status.compareToIgnoreCase("FAILED") == 0 ) 
                {
                    throw new RuntimeException("ServerConnection");  
                }
                found = true; 
	      }
	    else
              {
		Thread thread = Thread.currentThread();
		thread.sleep(100);
              }
	  }
	catch (Exception e) { break; }
      }
    
    return(reply);
  }

  /**
   * Asks for the orders addressed to this device, identified by program.deviceId in DisplayName,
   * and waits under the GetRemoteOrders key the same way getRemoteDisplays does.
   */
  public String getRemoteOrders()
  {
    boolean found = false;
    String command = "";
    String reply = "";
    Utility utility = new Utility();
    
    command = 
      "<POSServerRequest><Action>GetRemoteOrders</Action>" +
      "<DisplayName>" + program.deviceId + "</DisplayName>" +
      "</POSServerRequest>\r\n";
	
    try
      {       
        send(command);
      }
    catch (Exception e) { program.raiseException(e); return(reply); }

    while (!found)
      {
	try
          { 
	    reply = getReply("GetRemoteOrders");
	    if (reply != null && reply.length() > 0) 
              { 
                String status = utility.getElement("Status",reply);
                if ( status.compareToIgnoreCase("FAILED") == 0 ) 
                {
                    throw new RuntimeException("ServerConnection");  
                }
                found = true;  
	      }
	    else
              {
		Thread thread = Thread.currentThread();
		thread.sleep(100);
              }
	  }
	catch (Exception e) { break; }
      }
    
    return(reply);
  }

/**
 * Fire and forget: no reply key is polled, so the caller learns nothing about whether the host
 * applied the status.
 */
public void updateOrderProcessStatus(int ordNumber,int ticketNumber,String procStatus)
  {
    String command = "";
    
    command = 
      "<POSServerRequest><Action>UpdateOrderProcessStatus</Action>" +
      "<OrderNumber>" + ordNumber + "</OrderNumber>";
      command += "<TicketNumber>" + ticketNumber + "</TicketNumber>";
      command += "<ProcessStatus>" + procStatus + "</ProcessStatus>" +
      "</POSServerRequest>";

    try
      {       
        send(command);
      }
    catch (Exception e) { program.raiseException(e); }
  }
  
  
  public void updateLineItemProcessStatus(int ordNumber,int lineNumber,String lineStatus)
  {
    String command = "";
    
    command = 
      "<POSServerRequest><Action>UpdateLineItemProcessStatus</Action>" +
      "<OrderNumber>" + ordNumber + "</OrderNumber>";
      command += "<LineNumber>" + lineNumber + "</LineNumber>";
      command += "<ProcessStatus>" + lineStatus + "</ProcessStatus>" +
      "</POSServerRequest>";

    try
      {       
        send(command);
      }
    catch (Exception e) { program.raiseException(e); }

  }

  /**
   * Returns null unless a non-FAILED reply arrives and its CompanySetupInfo element is parsed; a
   * send failure, a FAILED status, an interrupt or an exception while parsing all leave company
   * null.
   */
  public CompanySetupInfo getCompanySetup()
  {
    boolean found = false;
    String command = "";
    String reply = "";
    Utility utility = new Utility();
    CompanySetupInfo company = null;
        
    try
      {
        command = "<POSServerRequest><Action>GetCompanySetup</Action></POSServerRequest>\r\n";
        send(command);
      }
    catch (Exception e) { program.raiseException(e); return(company); }

    while (!found)
      {
	try
          { 
	    reply = getReply("GetCompanySetup");
            if (reply != null && reply.length() > 0) 
              {
                String status = utility.getElement("Status",reply);
                if ( status.compareToIgnoreCase("FAILED") == 0 ) 
                {
                    throw new RuntimeException("ServerConnection");  
                }
                String companyXML = utility.getElement("CompanySetupInfo",reply);
                company = new CompanySetupInfo(companyXML);
                found = true; 
	      }
	    else
              {
		Thread thread = Thread.currentThread();
		thread.sleep(100);
              }
	  }
	catch (Exception e) { break; }
      }
    
    return(company);
  }
  

  /**
   * Asks the host to send the text to the given phone number; no reply is awaited, and a send
   * failure goes to program.raiseException.
   */
  public void sendSMSMessage (String text, String phoneNumber) {
    String request = 
      "<POSServerRequest>" + 
        "<Action>SendSMSMessage</Action>" +
          "<SendToNumber>" + phoneNumber + "</SendToNumber>" +
          "<MessageText>" + text + "</MessageText>" +
      "</POSServerRequest>";
    try { send(request); }
    catch (Exception ex) { program.raiseException(ex); }
  }
  
  
}
