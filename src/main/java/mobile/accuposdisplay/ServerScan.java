package mobile.accuposdisplay;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Message;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * Looks for the AccuServer on this device's /24 network: each address 1-254 is probed with a plain
 * connect to the port, and the first that answers becomes the server address.
 */
public class ServerScan extends AsyncTask<Void, Void, String>
{
	AccuPOSDisplay program = null;
	int port = 0;
	int timeout = 0;

	public ServerScan(AccuPOSDisplay program, int port, int timeout)
	{
		this.program = program;
		this.port = port;
		this.timeout = timeout;
	}

	@Override
	protected void onPreExecute()
	{
		Vector<String> aVector= new Vector<String>();
		aVector.add(program.getLiteral("Scan for AccuServer"));
		aVector.add(program.getLiteral("Searching the network for AccuServer ..."));
		Message msg= program.getMessageHandler().obtainMessage(AccuPOSDisplayCore.MSG_SHOW_PROGRESS, aVector);
		program.getMessageHandler().sendMessage(msg);
	}

	@Override
	protected String doInBackground(Void... args)
	{
		WifiManager aWifiManager= (WifiManager) program.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The address is an int in network byte order read little-endian: 1.0.0.127 is 127.0.0.1.
		int aAddress= aWifiManager.getConnectionInfo().getIpAddress();
		String aNetwork= (aAddress & 0xff) + "." + ((aAddress >> 8) & 0xff) + "." + ((aAddress >> 16) & 0xff) + ".";
		for (int i= 1; i< 255 && !isCancelled(); i++)
		{
			String aHost= aNetwork + i;
			try (Socket aSocket= new Socket())
			{
				aSocket.connect(new InetSocketAddress(aHost, port), timeout);
				return aHost;
			}
			catch (Exception ee)
			{
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String iFound)
	{
		program.getMessageHandler().sendEmptyMessage(AccuPOSDisplayCore.MSG_DISMISS_PROGRESS);
		program.setServerAddress(iFound);
	}
}
