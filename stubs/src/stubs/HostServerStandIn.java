/*
 * Runs a TLS WebSocket server on port 41000 that requires client certificates, loaded from BKS key
 * stores under src/main/res/raw. It answers XML requests by their Action element, using literals,
 * company setup, displays and orders read from the data folder. The two status-update actions
 * change the matching held orders and their lines, and each update or SMS request is printed and
 * recorded, not sent on. A separate plain socket on the given port accepts connections and closes
 * them at once. main reads file paths from the console; the orders in each file are merged into
 * the held orders by number and ticket, then broadcast to connected displays as one DisplayOrder
 * response. load and each request are synchronized on the server object, so console pushes and
 * incoming requests take turns.
 */
package stubs;

/*
 * STAND-IN for the POS host server (AccuServer) that the display talks to. The real server cannot
 * be had here. This small replacement is written from the display's own calls: it holds the
 * literals, company setup, displays and orders loaded from the data files in stubs/data, answers
 * each request from that state, applies status updates to the orders it holds, prints every update
 * and every SMS (there is no SMS gateway), and pushes orders from a file whose path is typed on its
 * console to every connected display.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.HostServerStandIn -Dexec.classpathScope=test
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Timestamp;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import mobile.POSDataObjects.CompanySetupInfo;
import mobile.POSDataObjects.DisplayItem;
import mobile.POSDataObjects.DisplayOrder;
import mobile.POSDataObjects.DisplayPrinter;
import mobile.accuposdisplay.Utility;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.SSLParametersWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class HostServerStandIn extends WebSocketServer
{
    /** The display always connects to this port (AccuPOSDisplay.startWebSocketConnector). */
    public static final int SECURE_PORT = 41000;
    static final String PASSWORD = "KEYSTORE_PASSWORD";

    final String literals;
    final CompanySetupInfo company;
    final Vector<DisplayPrinter> displays = new Vector<DisplayPrinter>();
    public final Vector<DisplayOrder> orders = new Vector<DisplayOrder>();
    /** Every update and SMS, as printed. */
    public final Vector<String> printed = new Vector<String>();
    final ServerSocket plain;

    public HostServerStandIn(int plainPort, File data) throws Exception
    {
        super(new InetSocketAddress(SECURE_PORT));
        setReuseAddr(true);
        literals = read(new File(data, "literals.xml"));
        company = new CompanySetupInfo(read(new File(data, "company.xml")));
        for (Object display : Utility.getElementList("DisplayPrinter", read(new File(data, "displays.xml"))))
        {
            displays.add(new DisplayPrinter((String) display, true));
        }
        load(new File(data, "orders.xml"));

        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore("server"), PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore("servertruststore"));
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        SSLParameters parameters = ssl.getDefaultSSLParameters();
        parameters.setNeedClientAuth(true);
        setWebSocketFactory(new SSLParametersWebSocketServerFactory(ssl, parameters));

        // The connection screen and the scan only check that this port takes a connection.
        plain = new ServerSocket();
        plain.setReuseAddress(true);
        plain.bind(new InetSocketAddress(plainPort));
        Thread acceptor = new Thread(() -> {
            while (!plain.isClosed())
            {
                try (Socket socket = plain.accept()) { }
                catch (Exception e) { }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    static KeyStore keyStore(String name) throws Exception
    {
        KeyStore store = KeyStore.getInstance("BKS", new BouncyCastleProvider());
        try (InputStream in = new FileInputStream("src/main/res/raw/" + name))
        {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Merges the orders of a file into the state by number and ticket; returns them as loaded. */
    public synchronized String load(File file) throws Exception
    {
        StringBuilder loadedOrders = new StringBuilder();
        Timestamp loaded = new Timestamp(System.currentTimeMillis());
        for (Object xml : Utility.getElementList("Order", read(file)))
        {
            DisplayOrder order = new DisplayOrder((String) xml);
            if (order.created == null)
            {
                order.created = loaded;
            }
            DisplayOrder held = find(order.number, order.ticketNumber);
            if (held != null)
            {
                orders.remove(held);
            }
            orders.add(order);
            loadedOrders.append(order.toXml());
        }
        return loadedOrders.toString();
    }

    DisplayOrder find(long number, int ticket)
    {
        for (DisplayOrder order : orders)
        {
            if (order.number == number && order.ticketNumber == ticket) { return order; }
        }
        return null;
    }

    /** Loads a file of orders and pushes them to every connected display. */
    public void push(File file) throws Exception
    {
        broadcast(reply("DisplayOrder", "<Message>" + load(file) + "</Message>"));
    }

    static String reply(String request, String body)
    {
        return "<POSServerResponse><Request>" + request + "</Request><Status>OK</Status>" + body + "</POSServerResponse>\r\n";
    }

    void print(String line)
    {
        printed.add(line);
        System.out.println(line);
    }

    @Override
    public void onMessage(WebSocket connection, String message)
    {
        String action = Utility.getElement("Action", message);
        StringBuilder body = new StringBuilder();
        synchronized (this)
        {
            if (action.equals("Ping"))
            {
                connection.send(reply("PingResponse", "<ServerLoaded>true</ServerLoaded>"));
            }
            else if (action.equals("GetLiterals"))
            {
                connection.send(reply(action, literals));
            }
            else if (action.equals("GetCompanySetup"))
            {
                connection.send(reply(action, "<CompanySetupInfo>" + company.toXml() + "</CompanySetupInfo>"));
            }
            else if (action.equals("GetRemoteDisplays"))
            {
                for (DisplayPrinter display : displays) { body.append(display.toXml()); }
                connection.send(reply(action, body.toString()));
            }
            else if (action.equals("GetRemoteOrders"))
            {
                for (DisplayOrder order : orders) { body.append(order.toXml()); }
                connection.send(reply(action, body.toString()));
            }
            else if (action.equals("UpdateOrderProcessStatus"))
            {
                long number = Utility.getLongElement("OrderNumber", message);
                int ticket = Utility.getIntElement("TicketNumber", message);
                String status = Utility.getElement("ProcessStatus", message);
                for (DisplayOrder order : orders)
                {
                    // Ticket 0, as the in-prep toggle sends it, stands for every ticket of the order.
                    if (order.number == number && (ticket == 0 || order.ticketNumber == ticket))
                    {
                        order.processStatus = status;
                        order.dateCompleted = status.contains("Prepared") ? new Timestamp(System.currentTimeMillis()) : null;
                    }
                }
                print("Order " + number + " ticket " + ticket + " status " + status);
            }
            else if (action.equals("UpdateLineItemProcessStatus"))
            {
                long number = Utility.getLongElement("OrderNumber", message);
                long line = Utility.getLongElement("LineNumber", message);
                String status = Utility.getElement("ProcessStatus", message);
                for (DisplayOrder order : orders)
                {
                    if (order.number != number) { continue; }
                    for (Object item : order.items)
                    {
                        if (((DisplayItem) item).key == line) { ((DisplayItem) item).processStatus = status; }
                    }
                }
                print("Order " + number + " line " + line + " status " + status);
            }
            else if (action.equals("SendSMSMessage"))
            {
                print("SMS to " + Utility.getElement("SendToNumber", message) + ": " + Utility.getElement("MessageText", message));
            }
        }
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake)
    {
        System.out.println("Display connected: " + handshake.getResourceDescriptor());
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) { }

    @Override
    public void onError(WebSocket connection, Exception ex) { }

    @Override
    public void onStart() { }

    /** Closes both ports. */
    public void shutdown() throws Exception
    {
        plain.close();
        stop(1000);
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10000;
        HostServerStandIn server = new HostServerStandIn(port, new File(args.length > 1 ? args[1] : "stubs/data"));
        server.start();
        System.out.println("Stand-in host server: port " + port + ", secure WebSocket port " + SECURE_PORT
            + ". Type the path of an order file to push its orders.");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null; line = console.readLine())
        {
            if (line.trim().isEmpty()) { continue; }
            try { server.push(new File(line.trim())); }
            catch (Exception e) { System.out.println("Could not push " + line.trim() + ": " + e); }
        }
    }
}
