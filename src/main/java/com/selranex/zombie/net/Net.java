/*
 * Keeps one shared game-server Client in a static field, together with the server address, port
 * and zone it was configured with. connect stores any non-empty settings, checks the device
 * network and creates the client only if none exists. login and send then hand SmartFox requests
 * to that client. disconnect, releaseSfsClient and a send that fails with a NullPointerException
 * set the field back to null, so the next connect builds a fresh client. The factory methods and
 * native declarations let callers build SFS objects, Java collections and CCArray/CCDictionary
 * pointers without touching those types directly.
 */
package com.selranex.zombie.net;

import android.text.TextUtils;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.selranex.zombie.GameContext;
import com.selranex.zombie.Native;
import com.selranex.zombie.util.Device;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Vector;

import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

public class Net {
	private static final String TAG = Net.class.getName();

	/**
	 * Defaults are kept unless connect supplies a replacement, so connect("", 0, null, b) leaves
	 * mIp "", mPort 80 and mZone "server1"; the getters return these stored values.
	 */
	private static String mIp = "";

	private static int mPort = 80;
	private static String mZone = "server1";
	private static Client client;
	private static boolean newConnection;
	private static boolean noBlueBox;

	private Net() {
	}

	public static Client GetClient() {
		return client;
	}

	public static void addToIntArray(Collection<Integer> arr, int intVal) {
		arr.add(intVal);
	}

	public static void connect(String serverIp, int port, String zone,
			boolean bNoBlueBox) {
		noBlueBox = bNoBlueBox;

		if (TextUtils.isEmpty(serverIp) == false) {
			mIp = serverIp;
		}

		if (port > 0) {
			mPort = port;
		}

		if (TextUtils.isEmpty(zone) == false) {
			mZone = zone;
		}

		// Without a usable network the settings and noBlueBox are still updated, but no client is
		// created and no connection is attempted.
		if (Device.isDeviceNetworkAvailable(GameContext.getGameActivity()) == false) {
			return;
		}

		// An existing client is reused. A new one is built only after disconnect,
		// releaseSfsClient or a failed send has cleared the field.
		if (client == null) {
			client = new Client();
		}

		Log.d(
				TAG,
				"[Net.connect] try to connect game server{" + serverIp + ":" + port
						+ "@" + zone);

		client.connect(serverIp, port, zone, noBlueBox);
	}

	public static void disconnect() {
		if (client != null) {
			client.disconnect();
			client = null;
		}
	}

	public static native void nativeAddCCObjectToCCArray(long ptrCCArray,
			long ptrObject);

	public static native void nativeAddCCObjectToCCDictionary(
			long ptrCCDictionary, String key, long ptrObject);

	public static native void nativeAddStringToCCArray(long ptrCCArray,
			String value);

	public static native void nativeAddStringToCCDictionary(
			long ptrCCDictionary, String key, String value);

	public static native long nativeCCArray();

	public static native long nativeCCDictionary();

	public static native void nativeConnectMode(String serverInfo);

	public static native void nativeOnResponse(long ptrCCDictionary);

	public static String getIP() {
		return mIp;
	}

	public static Collection<Integer> getIntArray() {
		return new Vector();
	}

	public static boolean getNoBlueBox() {
		return noBlueBox;
	}

	public static int getPort() {
		return mPort;
	}

	public static ISFSArray getSFSArray() {
		return new SFSArray();
	}

	public static ISFSObject getSFSObject() {
		return new SFSObject();
	}

	public static String getZone() {
		return mZone;
	}

	/**
	 * Also reports false when no client exists, so callers need no null check of their own.
	 */
	public static boolean isConnected() {
		if ((client == null) || (!client.isConnected())) {
			return false;
		}
		return true;
	}

	public static boolean isDeviceNetworkAvailable() {
		return Device.isDeviceNetworkAvailable(GameContext.getGameActivity());
	}

	public static void killconnection() {
		if (client != null) {
			client.killconnection();
		}
	}

	/**
	 * sfso is changed inside the Runnable, so "region" and "device_info" are added only once the
	 * UI thread runs it, after this method has returned.
	 */
	public static void login(final ISFSObject sfso, final String username,
			final String passwd) {
		Log.d(TAG, "[Net.login] begin username:" + username
				+ ", sfso=" + sfso.getDump());

		GameContext.getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String country = GameContext.getGameActivity().getResources()
						.getConfiguration().locale.getCountry();
				sfso.putUtfString("region", country);
				sfso.putSFSObject("device_info",
						Device.getDeviceInfo(GameContext.getGameActivity()));

				// The client is checked when the Runnable runs, not when login is called; if the
				// client was released in between, the login is silently dropped.
				if (client != null) {
					Log.d(TAG, "[Net.login] send username:" + username
							+ ", sfso=" + sfso.getDump());
					client.send(
							new LoginRequest(username, passwd, mZone,
									sfso));
				}
			}
		});

	}

	public static void logout() {
		client.logout();
	}

	/**
	 * Appends one entry per command to CmdRecord.txt under the app's external files dir, creating
	 * the "Zombie" folder first; any IOException is logged and otherwise ignored.
	 */
	private static void record(String cmd, ISFSObject data) {
		try {
			File externalDataPath = new File(GameContext.getGameActivity()
					.getExternalFilesDir(null)
					+ File.separator
					+ "Zombie");
			Log.d(TAG, "externalDataPath=" + externalDataPath.getAbsolutePath());

			if (!externalDataPath.exists()) {
				if (!externalDataPath.mkdirs()) {
					throw new IOException("make external data dir failed:"
							+ externalDataPath.getAbsolutePath());
				}
			}

			File recordFile = new File(externalDataPath.getAbsolutePath()
					+ File.separator + "CmdRecord.txt");
			// Timestamps carry no year, for example "03-07 14:05:09:123".
			SimpleDateFormat dateFmtr = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");
			FileWriter fw = new FileWriter(recordFile, true);
			fw.append(dateFmtr.format(System.currentTimeMillis()));
			fw.append(" - ");
			fw.append(cmd);
			fw.append(" : ");
			fw.append(data.toJson());
			fw.append("\n------------------------\n");
			fw.close();
		} catch (IOException e) {
			Log.e(TAG, "record cmd error", e);
		}
	}

	public static void releaseSfsClient() {

		Log.d("Net", "Game Net releaseSfsClient >>>>>> sfs release");

		if (client != null) {
			Log.d("Net", "Game Net [" + client.getClientId()
					+ "] releaseSfsClient >>>>>> sfs release");
			client.releaseSfsClient();
			client = null;
		}

	}

	/**
	 * Sending without a client is a silent no-op apart from the log line.
	 */
	public static void send(String cmd, ISFSObject data) {
		Log.d(TAG, "[Net.send] cmd:" + cmd);

		if (client == null) {
			return;
		}

		try {
			client.send(new ExtensionRequest(cmd, data));
		} catch (NullPointerException e) {
			Log.d("Net", "Game Net Send >>>>>> NullPointerException");

			client.releaseSfsClient();
			client = null;

			Native.postNotification("NConnectionLost");

			Runtime.getRuntime().gc();
		}
	}

	private static void stopConnecting() {
		if (client != null) {
			client.stopConnecting();
		}
	}
}
