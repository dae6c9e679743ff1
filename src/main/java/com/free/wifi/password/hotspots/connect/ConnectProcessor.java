/*
 * Drives a Wi-Fi connection attempt and bundles the static helpers the connect flow and the rest
 * of the app lean on. processConnect reads the row from the request, writes or updates the system
 * network configuration through applyConfiguration, then waitForConnection enables it and blocks
 * on a one-slot queue that ConnectStateReceiver fills. Rows of type 3 or 4 loop over the main
 * password and the JSON list of alternates until one connects, and the winning password is saved.
 * The static half covers hex and Base64 AES helpers for the local wifis provider, preference
 * access, JSON request bodies posted to API_URL, response parsing, proto dumping, analytics events
 * and device or launcher queries.
 */
package com.free.wifi.password.hotspots.connect;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.crashlytics.android.Crashlytics;
import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.WifiMasterActivity;
import com.free.wifi.password.hotspots.WifiRowInfo;
import com.free.wifi.password.hotspots.network.HttpJsonClient;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.ToastPoster;
import com.free.wifi.password.hotspots.network.WifiHelper;
import com.free.wifi.password.hotspots.network.WifiRowFilter;
import com.free.wifi.password.hotspots.network.WifiRowLoader;
import com.free.wifi.password.hotspots.provider.WifisUri;
import com.free.wifi.password.hotspots.response.JsonResponse;
import com.free.wifi.password.hotspots.response.StringResponse;
import com.google.analytics.tracking.android.N;
import com.google.tagmanager.protobuf.nano.MessageNano;
import com.mobile.context.AppContext;
import com.mobile.support.Base64Codec;
import com.mobile.support.ChannelInfo;
import com.mobile.support.DeviceIdHasher;
import com.mobile.support.DeviceInfo;
import com.mobile.support.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectProcessor {
	// The server address is a setting (system property wifi.api.url), defaulting to the backend.
	public static final String API_URL = System.getProperty("wifi.api.url", "http://backend.example/api/v2/");

	/**
	 * Starts as a no-op monitor and is swapped for the request's monitor when one is given, so
	 * callbacks such as onConnecting can be called without null checks.
	 */
	ConnectMonitor listener;
	/**
	 * The request whose row processConnect reads; applyConfiguration and processConnect change
	 * that row's networkId, type, password and altPasswords in place.
	 */
	final ConnectRequest source;
	/**
	 * One helper per processor, built from the application context, through which every add,
	 * update, enable, disable and remove of network configurations goes.
	 */
	private WifiHelper wifiConfigManager = new WifiHelper(
			AppContext.getContext());

	/**
	 * The monitor is only replaced when the request returns a non-null one; otherwise the no-op
	 * default set just above stays in place.
	 */
	public ConnectProcessor(ConnectRequest request) {
		new NoOpConnectObserver();
		listener = new NoOpConnectMonitor();
		source = request;
		request.getObserver();
		ConnectMonitor monitor = request.getMonitor();
		if (monitor != null) {
			listener = monitor;
		}
	}

	/**
	 * Enables the row's configured network, reconnects and waits for the receiver's verdict,
	 * returning a fresh ToastPoster whose resultCode holds that verdict, or 198 when enableNetwork
	 * refuses the id.
	 */
	private ToastPoster waitForConnection(final WifiRowInfo rowInfo) {
		final ToastPoster statusInfo = new ToastPoster();
		// row.networkId must already name a configured network here, which is why processConnect
		// runs applyConfiguration first for every type except 2.
		boolean enableSuc = this.wifiConfigManager.enableNetwork(rowInfo.networkId);
		if (enableSuc) {
			this.wifiConfigManager.reconnect();
			// Called only after reconnect, so the monitor hears of the attempt only once the
			// system has been asked to join.
			listener.onConnecting();
			long t1 = System.currentTimeMillis();
			waitForResultEx(rowInfo, statusInfo);
			int errCode = statusInfo.resultCode;
			int type = rowInfo.type;
			long t2 = System.currentTimeMillis();
			// Elapsed milliseconds are rounded to whole seconds for the analytics value, e.g.
			// 12600 ms gives 12.6 and rounds to 13, while 12400 ms gives 12.
			int duration = (int) Math.round(((double) (t2 - t1)) / 1000);
			// A 20 second timeout (401) on a type 1 row is reported as 402 so the event keeps it
			// apart from other timeouts; only the analytics label changes, statusInfo still
			// carries 401.
			if (errCode == 401 && type == 1)
				errCode = 402;
			LorviRenAnalytics.trackEvent("connect_duration", String.valueOf(errCode), String.valueOf(duration));
		} else {
			statusInfo.resultCode = 198;
		}
		return statusInfo;
	}

	// Waits up to 20 seconds for the receiver to report the connection result into statusInfo.
	private void waitForResultEx(final WifiRowInfo row, final ToastPoster statusInfo) {
		Logger.debug("ConnectProcessor", "waitForResultEx, row ssid: " + row.ssid + ", networkId: " + row.networkId);
		// Capacity one: the receiver hands over a single event, and the first event to arrive
		// decides the result.
		BlockingQueue<ConnectEvent> eventQueue = new ArrayBlockingQueue<ConnectEvent>(1);
		// The receiver is given this processor, the helper, the network id to watch and the queue
		// it reports into.
		ConnectStateReceiver connectReceiver = new ConnectStateReceiver(this, this.wifiConfigManager, row.networkId,
				eventQueue);
		IntentFilter connectFilter = new IntentFilter();
		connectFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		connectFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		// Registered before polling so no broadcast that arrives during the wait is missed.
		AppContext.getContext().registerReceiver(connectReceiver, connectFilter);
		try {
			// Blocks the calling thread for up to 20 seconds, so this must not run on the main
			// thread.
			ConnectEvent event = eventQueue.poll(20, TimeUnit.SECONDS);
			if (event == null) {
				// No event in time counts as a timeout, code 401.
				statusInfo.resultCode = 401;
			} else {
				statusInfo.resultCode = event.code;
			}
		} catch (InterruptedException error) {
			// The interrupt flag is restored for callers; resultCode is then left as the
			// ToastPoster was built.
			Thread.currentThread().interrupt();
		} finally {
			// Unregistering in finally keeps the receiver from outliving this attempt whether the
			// wait returned, timed out or was interrupted.
			AppContext.getContext().unregisterReceiver(connectReceiver);
		}
	}

	/**
	 * Makes sure the system holds a configuration for the row with the given password, adding one
	 * when the row's networkId has none and otherwise rewriting the existing one. Type 0 rows are
	 * turned into type 4 once written, and type 2 rows are left alone in both branches.
	 */
	private void applyConfiguration(final WifiRowInfo row, final String psd) {
		WifiConfiguration conf = this.wifiConfigManager.getConfiguredNetwork(row.networkId);
		if (conf == null) {
			// No saved configuration: build one and keep the id addNetwork returns in the row,
			// because waitForConnection enables by row.networkId.
			switch (row.type) {
			case 0:
				WifiConfiguration newConf = WifiHelper.buildConfiguration(row.ssid, psd, row.security);
				row.networkId = this.wifiConfigManager.addNetwork(newConf);
				// After this the row counts as type 4, so a later timeout in waitForConnection is
				// not relabelled as 402.
				row.type = 4;
				break;
			case 1:
				// Type 1 is written with an empty password and security 0, whatever password the
				// caller passed.
				WifiConfiguration newConf1 = WifiHelper.buildConfiguration(row.ssid, "", 0);
				row.networkId = this.wifiConfigManager.addNetwork(newConf1);
				break;
			case 2:
				break;
			// Types 3 and 4 share one path: a configuration with the candidate password and the
			// row's security.
			case 3:
				//$FALL-THROUGH$
			case 4:
				WifiConfiguration newConf2 = WifiHelper.buildConfiguration(row.ssid, psd, row.security);
				row.networkId = this.wifiConfigManager.addNetwork(newConf2);
				break;
			default:
				Logger.error("ConnectProcessor", "ERROR: unknow type of configurtion.");
				break;
			}
		} else {
			// A configuration exists: its password is replaced and the id from updateNetwork is
			// kept.
			switch (row.type) {
			case 0:
				WifiHelper.setPassword(conf, psd, row.security);
				row.networkId = this.wifiConfigManager.updateNetwork(conf);
				// Disconnect and disable come after the update so the following enableNetwork and
				// reconnect start a fresh join with the new settings instead of keeping the
				// current link.
				this.wifiConfigManager.disconnect();
				this.wifiConfigManager.disableNetwork(row.networkId);
				row.type = 4;
				break;
			case 1:
				WifiHelper.setPassword(conf, "", 0);
				row.networkId = this.wifiConfigManager.updateNetwork(conf);
				this.wifiConfigManager.disconnect();
				this.wifiConfigManager.disableNetwork(row.networkId);
				break;
			case 2:
				break;
			case 3:
				//$FALL-THROUGH$
			case 4:
				WifiHelper.setPassword(conf, psd, row.security);
				row.networkId = this.wifiConfigManager.updateNetwork(conf);
				this.wifiConfigManager.disconnect();
				this.wifiConfigManager.disableNetwork(row.networkId);
				break;
			default:
				Logger.error("ConnectProcessor", "ERROR: unknow type of configurtion.");
				break;
			}
		}
	}

	/**
	 * Dispatches on row.type: type 2 only reconnects, 0 writes row.password, 1 writes an open
	 * configuration, and 3 or 4 try each candidate password in turn. Codes 200 and 204 count as
	 * success and fire listener.onDisconnected.
	 */
	public ToastPoster processConnect() {
		ToastPoster statusInfo = null;
		WifiRowInfo rowInfo = source.getRowInfo();
		Logger.debug("ConnectProcessor", "processConnect E, ssid: " + rowInfo.ssid);
		// elapsedRealtime is used for the cost log because it does not jump when the wall clock
		// changes.
		long t1 = SystemClock.elapsedRealtime();
		// Type 2 skips applyConfiguration and relies on the configuration already stored under
		// row.networkId.
		if (rowInfo.type == 2) {
			statusInfo = waitForConnection(rowInfo);
			if (statusInfo.resultCode == 200 || statusInfo.resultCode == 204) {
				listener.onDisconnected();
			}
		} else if (rowInfo.type == 0) {
			applyConfiguration(rowInfo, rowInfo.password);
			statusInfo = waitForConnection(rowInfo);
			if (statusInfo.resultCode == 200 || statusInfo.resultCode == 204) {
				listener.onDisconnected();
			}
		} else if (rowInfo.type == 1) {
			applyConfiguration(rowInfo, "");
			statusInfo = waitForConnection(rowInfo);
			if (statusInfo.resultCode == 200 || statusInfo.resultCode == 204) {
				listener.onDisconnected();
			}
		} else if (rowInfo.type == 4 || rowInfo.type == 3) {
			// Candidate list is the main password first, then each alternate in JSON order; e.g.
			// password "a" with altPasswords ["b","c"] gives ["a","b","c"], so the main password
			// is always tried first.
			ArrayList<String> psdList = new ArrayList<String>();
			ArrayList<String> altPsdList = parseAltPasswords(rowInfo.altPasswords);
			if (altPsdList != null && altPsdList.size() > 0)
				psdList.addAll(parseAltPasswords(rowInfo.altPasswords));
			// Index 0 is inserted after the alternates so the main password leads the list even
			// when alternates exist.
			psdList.add(0, rowInfo.password);
			boolean isConnected = false;
			int totalNumber = psdList.size();
			if (totalNumber > 0) {
				for (int index = 0; index < totalNumber; index++) {
					String psdItem = psdList.get(index);
					Logger.debug("ConnectProcessor", "processConnect loop, index: " + index);
					// Each attempt rewrites the configuration with the current candidate before
					// waiting, so a candidate is judged on its own.
					applyConfiguration(rowInfo, psdItem);
					statusInfo = waitForConnection(rowInfo);
					isConnected = statusInfo.resultCode == 200 || statusInfo.resultCode == 204;
					if (!isConnected) {
						// A failed candidate's configuration is removed so the next attempt, and a
						// final failure, leave no network saved with a wrong password.
						this.wifiConfigManager.removeNetwork(rowInfo.networkId);
					} else {
						listener.onDisconnected();
						if (rowInfo.type == 3 || rowInfo.type == 4) {
							Logger.debug("ConnectProcessor",
									"processConnect suc, connected suc index: " + index);
							// On success the winning password becomes the row's only password and
							// the alternates are cleared before the row is saved, so a later
							// connect starts with the password known to work.
							rowInfo.altPasswords = "";
							rowInfo.password = psdItem;
							WifiHelper.saveWifiPassword(rowInfo);
						}
						// Stops at the first success; later candidates are not tried.
						break;
					}
				}
			} else {
				// Branch taken only when the candidate list is empty, reported as code 400.
				statusInfo = new ToastPoster();
				statusInfo.resultCode = 400;
			}
		}
		long t2 = SystemClock.elapsedRealtime();
		long cost = t2 - t1;
		Logger.debug("ConnectProcessor",
				"processConnect X, ssid: " + rowInfo.ssid + ", connectStatus: " + statusInfo.resultCode + ", cost ms: "
						+ cost);
		return statusInfo;
	}

	/**
	 * Deletes the provider record matching the row's ssid and bssid, and its password when one is
	 * set; all three are hex-encrypted with the fixed 16-character key first, since the provider
	 * stores them in that form.
	 */
	public static int deleteSavedWifi(Context ctx, WifiRowInfo item) {
		String ssid = encryptHex(item.ssid,
				"PLACEHOLDER_KEY_");
		String bssid = encryptHex(item.bssid,
				"PLACEHOLDER_KEY_");
		String psw = null;
		if (!TextUtils.isEmpty(item.password)) {
			psw = encryptHex(item.password,
					"PLACEHOLDER_KEY_");
		}
		return deleteWifiRecord(ctx, ssid, bssid, psw);
	}

	/**
	 * psd decides the match: with an empty psd only ssid and bssid must match, so every stored
	 * password for that pair goes; otherwise the password must match too. Returns the deleted row
	 * count from the content resolver.
	 */
	public static int deleteWifiRecord(Context ctx, String ssid, String bssid, String psd) {
		Uri uri = WifisUri.wifisUri;
		if (TextUtils.isEmpty(psd)) {
			return ctx.getContentResolver().delete(uri, "ssid = ? AND bssid = ?", new String[] { ssid, bssid });
		}
		return ctx.getContentResolver().delete(uri, "ssid = ? AND bssid = ? AND psd = ?", new String[] { ssid, bssid,
				psd });
	}

	/**
	 * Looks up the stored password for a bssid by encrypting the bssid the same way it was stored,
	 * reading the first matching row's psd column and decrypting it. Returns null when there is no
	 * row or any step throws.
	 */
	public static String queryPasswordByBssid(Context ctx, String strBssid) {
		String wifiPassword = null;
		Cursor cursor = null;
		try {
			String strCryptoBssid = encryptHex(strBssid,
					"PLACEHOLDER_KEY_");
			cursor = ctx.getContentResolver().query(WifisUri.wifisUri, new String[] { "psd" },
					"bssid=?", new String[] { strCryptoBssid }, null);
			// Only the first row is used when several records share the bssid.
			if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
				String temp = cursor.getString(cursor.getColumnIndex("psd"));
				wifiPassword = decryptHex(temp,
						"PLACEHOLDER_KEY_");
			}
			return wifiPassword;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return inside try, so the cursor is always
			// released.
			closeQuietly(cursor);
		}
		return null;
	}

	/**
	 * Closes the cursor, ignoring a null cursor and swallowing any exception from close.
	 */
	public static void closeQuietly(Cursor cursor) {
		if (cursor != null)
			try {
				cursor.close();
			} catch (Exception e) {
			}
	}

	/**
	 * Zero-pads the UTF-8 text to whole 16-byte blocks, encrypts it with AES and returns uppercase
	 * hex, two characters per byte; e.g. a 5-byte ssid pads to 16 bytes and yields 32 hex
	 * characters.
	 */
	public static String encryptHex(String plainText, String secretKey) {
		byte[] bs = padToBlock(plainText);
		byte[] byteResult = encryptAes(bs, secretKey);
		// Capacity is twice the byte count because each byte becomes exactly two hex digits.
		StringBuffer strBuffer = new StringBuffer(byteResult.length << 1);
		for (int i = 0; i < byteResult.length; i++) {
			String strHex = Integer.toHexString(byteResult[i] & 0xFF);
			// toHexString drops the leading zero, e.g. byte 0x0A gives "a", so one is added back
			// to keep every byte two characters wide.
			if (strHex.length() == 1) {
				strBuffer.append("0");
			}
			strBuffer.append(strHex);
		}
		// Uppercase in a fixed English locale, so the stored form, and the provider lookups that
		// compare against it, do not change with the device language.
		return strBuffer.toString().toUpperCase(new Locale("en"));
	}

	/**
	 * Reverses encryptHex: parses hex pairs into bytes, decrypts with AES and decodes UTF-8.
	 * Returns null when decryption fails and "" when the plaintext decodes to nothing.
	 */
	public static String decryptHex(String cryptoHexText, String secretKey) {
		byte[] result = null;
		try {
			// Input shorter than two characters becomes an empty byte array; with an odd length
			// the last character is ignored because tempLen rounds down, e.g. length 5 parses two
			// bytes.
			if ((cryptoHexText != null) && (cryptoHexText.length() >= 2)) {
				String temp = cryptoHexText.toLowerCase(Locale.ENGLISH);
				int tempLen = temp.length() / 2;
				result = new byte[tempLen];
				for (int i = 0; i < tempLen; i++) {
					String t = temp.substring(i * 2, i * 2 + 2);
					// Each pair is read as base 16 and narrowed to a byte, e.g. "ff" gives 255,
					// stored as -1.
					result[i] = (byte) Integer.parseInt(t, 16);
				}
			} else {
				result = new byte[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A pair that is not hex sets result to null, which then goes to decryptAes.
			result = null;
		}
		String strTemp = null;
		byte[] byteTemp = decryptAes(result, secretKey);
		if (byteTemp != null) {
			try {
				strTemp = new String(byteTemp, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(strTemp))
				strTemp = "";
			else {
				// Strips every NUL character, which removes the zero padding added by padToBlock
				// along with any NUL inside the text.
				strTemp = strTemp.replace("\000", "");
			}
		}
		return strTemp;
	}

	// Zero-pads the UTF-8 bytes to a multiple of the 16-byte AES block size.
	private static byte[] padToBlock(String src) {
		// Null is treated as empty text, which still yields one all-zero block.
		if (src == null) {
			src = "";
		}
		byte[] srcBytes = null;
		try {
			srcBytes = src.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (srcBytes == null) {
			srcBytes = new byte[0];
		}
		int srcLen = srcBytes.length;
		int retLen = 0;
		if (srcLen == 0) {
			retLen = 16;
		} else {
			// Rounds the length up to the next multiple of 16: 17 bytes gives ((16)/16+1)<<4 = 32,
			// 16 bytes gives ((15)/16+1)<<4 = 16, and 0 bytes is handled above as 16.
			retLen = ((srcLen - 1) / 16 + 1) << 4;
		}
		byte[] retBytes = new byte[retLen];
		for (int i = 0; i < retLen; i++) {
			if (i < srcLen) {
				retBytes[i] = srcBytes[i];
			} else {
				retBytes[i] = 0;
			}
		}
		return retBytes;
	}

	/**
	 * Turns a key string into an AES key spec from its UTF-8 bytes. Anything but exactly 16
	 * characters throws a RuntimeException, which encryptAes and decryptAes do not catch, so it
	 * reaches their callers.
	 */
	private static SecretKeySpec buildAesKey(String strKey) {
		if ((strKey == null) || (strKey.length() != 16)) {
			throw new RuntimeException("AES publicKey is error!");
		}
		byte[] keyDataByte = null;
		try {
			keyDataByte = strKey.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error("AESUtils", "UnsupportedEncodingException: " + e.getMessage());
		}
		return new SecretKeySpec(keyDataByte, "AES");
	}

	/**
	 * Encrypts with AES/ECB and no padding, so src must already be a multiple of 16 bytes, which
	 * padToBlock guarantees for encryptHex. Mode 1 is Cipher.ENCRYPT_MODE. Any of the listed
	 * checked failures is logged and gives null.
	 */
	private static byte[] encryptAes(byte[] src, String strKey) {
		try {
			SecretKeySpec secKey = buildAesKey(strKey);
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(1, secKey);
			byte[] cipherBytes = cipher.doFinal(src);
			return cipherBytes;
		} catch (IllegalBlockSizeException e) {
			Logger.error("AESUtils", "IllegalBlockSizeException: " + e.getMessage());
		} catch (BadPaddingException e) {
			Logger.error("AESUtils", "BadPaddingException: " + e.getMessage());
		} catch (IllegalStateException e) {
			Logger.error("AESUtils", "IllegalStateException: " + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Logger.error("AESUtils", "NoSuchAlgorithmException: " + e.getMessage());
		} catch (NoSuchPaddingException e) {
			Logger.error("AESUtils", "NoSuchPaddingException: " + e.getMessage());
		} catch (InvalidKeyException e) {
			Logger.error("AESUtils", "InvalidKeyException: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Mirror of encryptAes with mode 2, Cipher.DECRYPT_MODE; input whose length is not a multiple
	 * of 16 fails with IllegalBlockSizeException and returns null.
	 */
	private static byte[] decryptAes(byte[] cipherBytes, String strKey) {
		try {
			SecretKeySpec secKey = buildAesKey(strKey);
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(2, secKey);
			byte[] plainBytes = cipher.doFinal(cipherBytes);
			return plainBytes;
		} catch (IllegalBlockSizeException e) {
			Logger.error("AESUtils", "IllegalBlockSizeException: " + e.getMessage());
		} catch (BadPaddingException e) {
			Logger.error("AESUtils", "BadPaddingException: " + e.getMessage());
		} catch (IllegalStateException e) {
			Logger.error("AESUtils", "IllegalStateException: " + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Logger.error("AESUtils", "NoSuchAlgorithmException: " + e.getMessage());
		} catch (NoSuchPaddingException e) {
			Logger.error("AESUtils", "NoSuchPaddingException: " + e.getMessage());
		} catch (InvalidKeyException e) {
			Logger.error("AESUtils", "InvalidKeyException: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Maps codes 0, 1 and 2 to "success", "limited" and "unauthorized"; every other value gives
	 * "PING_INVALID".
	 */
	public static String statusToString(int statusCode) {
		String statusName = "PING_INVALID";
		switch (statusCode) {
		case 0:
			statusName = "success";
			break;
		case 1:
			statusName = "limited";
			break;
		case 2:
			statusName = "unauthorized";
			break;
		}
		return statusName;
	}

	/**
	 * Shifts the values 0 to 3 up by one, to 1 to 4; every other input, negatives included, gives
	 * 5.
	 */
	public static int toSecurityIndex(int settings3Value) {
		if (settings3Value == 0) {
			return 1;
		}
		if (settings3Value == 1) {
			return 2;
		}
		if (settings3Value == 2) {
			return 3;
		}
		if (settings3Value == 3) {
			return 4;
		}
		return 5;
	}

	/**
	 * True only when the Wi-Fi network info exists and is both available and connected.
	 */
	public static boolean isWifiAvailable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (wifiInfo != null) && wifiInfo.isAvailable() && wifiInfo.isConnected();
	}

	/**
	 * Checks the active network of any type, not Wi-Fi in particular.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
		return (activeInfo != null) && (activeInfo.isConnected());
	}

	/**
	 * Reports that mobile data is available, without requiring a connection.
	 */
	public static boolean isMobileAvailable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (mobileInfo != null) && (mobileInfo.isAvailable());
	}

	/**
	 * Like isMobileAvailable but also needs the mobile network to be connected or connecting.
	 */
	public static boolean isMobileConnectedOrConnecting(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (mobileInfo != null) && mobileInfo.isAvailable() && mobileInfo.isConnectedOrConnecting();
	}

	/**
	 * Sends the launcher broadcast that asks for a home screen shortcut, labelled with the app
	 * label and opening the class of the given context. "duplicate" false asks the launcher not to
	 * add a second copy.
	 */
	public static void createShortcut(Context context) {
		Intent intent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		String strLabel = null;
		try {
			// If the label cannot be resolved the name extra is sent as null.
			strLabel = getAppLabel(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		intent.putExtra("android.intent.extra.shortcut.NAME", strLabel);
		intent.putExtra("duplicate", false);
		Intent launchIntent = new Intent("android.intent.action.MAIN");
		launchIntent.addCategory("android.intent.category.LAUNCHER");
		// The launch target is context.getClass(), so the context passed in must be the activity
		// the shortcut should open.
		launchIntent.setClassName(context.getPackageName(), context.getClass()
				.getName());
		intent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
		intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(intent);
	}

	/**
	 * Reads the application label the package manager shows for this package;
	 * hasLauncherFavoritesProvider uses the same label to find the shortcut's row.
	 */
	private static String getAppLabel(Context context)
			throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		return pm.getApplicationLabel(ai).toString();
	}

	/**
	 * Every int, boolean and string-set setting below lives in this one private file.
	 */
	private static SharedPreferences getSettingsPrefs(Context context) {
		return context.getSharedPreferences("wifimaster_settings",
				Context.MODE_PRIVATE);
	}

	/**
	 * Writes through applyEditor, so on newer systems the write is asynchronous and a read right
	 * after still sees the new value in memory.
	 */
	public static void putBooleanSetting(Context ctx, String key, boolean value) {
		SharedPreferences prefs = getSettingsPrefs(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		applyEditor(edit);
	}

	public static boolean getBooleanSetting(Context ctx, String key,
			boolean defVal) {
		SharedPreferences prefs = getSettingsPrefs(ctx);
		return prefs.getBoolean(key, defVal);
	}

	public static void putIntPref(Context ctx, String key, int value) {
		SharedPreferences prefs = getSettingsPrefs(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(key, value);
		applyEditor(edit);
	}

	public static int getIntSetting(Context ctx, String key) {
		SharedPreferences prefs = getSettingsPrefs(ctx);
		return prefs.getInt(key, 0);
	}

	/**
	 * Reads, adds one and writes back in separate steps, so two callers running at once can both
	 * store the same count; a missing key starts at 0 and the first call returns 1.
	 */
	public static int incrementCounter(Context ctx, String key) {
		SharedPreferences prefs = getSettingsPrefs(ctx);
		int current = prefs.getInt(key, 0) + 1;
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(key, current);
		applyEditor(edit);
		return current;
	}

	/**
	 * Copies the stored set before adding, because sets returned by getStringSet must not be
	 * changed in place; a missing set starts empty, and adding a value already present changes
	 * nothing.
	 */
	public static void addToStringSetPref(Context ctx, String key, String value) {
		SharedPreferences prefs = getSettingsPrefs(ctx);
		Set<String> original = getStringSetPrefs(ctx, key);
		Set<String> newSet = null;
		if (original == null)
			newSet = new HashSet<String>();
		else {
			newSet = new HashSet<String>(original);
		}
		newSet.add(value);
		putStringSetCompat(prefs.edit(), key, newSet);
	}

	/**
	 * A missing set is left missing; removing from an existing one stores a copy without the
	 * value.
	 */
	public static void removeFromStringSetPref(Context ctx, String key, String value) {
		SharedPreferences prefs = getSettingsPrefs(ctx);
		Set<String> original = getStringSetPrefs(ctx, key);
		if (original != null) {
			Set<String> newSet = new HashSet<String>(original);
			newSet.remove(value);
			putStringSetCompat(prefs.edit(), key, newSet);
		}
	}

	public static void putStringSetPref(Context ctx, String key,
			Set<String> value) {
		SharedPreferences prefs = getSettingsPrefs(ctx);
		putStringSetCompat(prefs.edit(), key, value);
	}

	public static Set<String> getStringSetPrefs(Context ctx, String key) {
		SharedPreferences prefs = getSettingsPrefs(ctx);
		return getStringSetPref(prefs, key);
	}

	/**
	 * Reads a native string set on Honeycomb and later. Older systems read one string joined with
	 * "&&" and split it, dropping empty pieces, e.g. "a&&&&b" gives {"a","b"}. Returns null when
	 * nothing is stored or an error is logged to Crashlytics.
	 */
	private static Set<String> getStringSetPref(SharedPreferences prefs,
			String key) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				return prefs.getStringSet(key, null);
			String temp = prefs.getString(key, null);
			if (!TextUtils.isEmpty(temp)) {
				String[] elem = temp.split("&&");
				Set item = new HashSet(elem.length);
				for (String s : elem) {
					if (!TextUtils.isEmpty(s)) {
						item.add(s);
					}
				}
				return item;
			}
		} catch (Throwable e) {
			Crashlytics.logException(e);
		}
		return null;
	}

	/**
	 * Counterpart of getStringSetPref: below Honeycomb the set is joined with "&&" in iteration
	 * order, e.g. {"a","b"} becomes "a&&b", and a null or empty set stores null; a value that
	 * itself contains "&&" is split into parts when read back.
	 */
	private static void putStringSetCompat(SharedPreferences.Editor edit,
			String key, Set<String> value) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if ((value == null) || (value.isEmpty())) {
					edit.putString(key, null);
				} else {
					StringBuilder temp = new StringBuilder();
					Object[] items = value.toArray();
					for (int i = 0; i < items.length; i++) {
						if (i > 0)
							temp.append("&&");
						temp.append(items[i].toString());
					}
					edit.putString(key, temp.toString());
				}
			} else
				edit.putStringSet(key, value);
			applyEditor(edit);
		} catch (Throwable e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * apply() exists from Gingerbread on and writes in the background; older systems fall back to
	 * the blocking commit().
	 */
	private static void applyEditor(SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}

	/**
	 * Returns the first non-loopback address found while walking the interfaces in the order the
	 * system lists them; it may be IPv4 or IPv6, and null when none exists or listing fails.
	 */
	private static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> enNetI = NetworkInterface
					.getNetworkInterfaces();
			while (enNetI.hasMoreElements()) {
				NetworkInterface netI = enNetI.nextElement();
				Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Prefers the network provider's last fix and only consults GPS when that gives nothing; a
	 * SecurityException from a missing permission just leaves the location null.
	 */
	private static Location getLastLocation(Context context) {
		Location location = null;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			location = null;
		} else {
			if (locationManager.isProviderEnabled("network")) {
				try {
					location = locationManager.getLastKnownLocation("network");
				} catch (SecurityException e) {
				}
			}
			if (location == null && locationManager.isProviderEnabled("gps")) {
				try {
					location = locationManager.getLastKnownLocation("gps");
				} catch (SecurityException e) {
				}
			}
		}
		return location;
	}

	/**
	 * An empty prefName selects the app's default preferences file, any other name a private file
	 * of that name; a null context returns defVal unchanged.
	 */
	public static String getStringPref(Context ctx, String prefName, String key, String defVal) {
		if (ctx != null) {
			SharedPreferences prefs;
			if (TextUtils.isEmpty(prefName)) {
				prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			} else {
				prefs = ctx.getSharedPreferences(prefName,
						Context.MODE_PRIVATE);
			}
			if (prefs != null) {
				defVal = prefs.getString(key, defVal);
			}
		}
		return defVal;
	}

	/**
	 * Uses commit(), so unlike the settings helpers above this write finishes before the method
	 * returns.
	 */
	public static void putStringPref(Context ctx, String prefName, String key, String value) {
		if (ctx != null) {
			SharedPreferences prefs;
			if (TextUtils.isEmpty(prefName)) {
				prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			} else {
				prefs = ctx.getSharedPreferences(prefName,
						Context.MODE_PRIVATE);
			}
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(key, value);
				editor.commit();
			}
		}
	}

	public static boolean getBooleanPref(Context ctx, String prefName, String key, boolean defVal) {
		if (ctx != null) {
			SharedPreferences prefs;
			if (TextUtils.isEmpty(prefName)) {
				prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			} else {
				prefs = ctx.getSharedPreferences(prefName,
						Context.MODE_PRIVATE);
			}
			if (prefs != null) {
				defVal = prefs.getBoolean(key, defVal);
			}
		}
		return defVal;
	}

	public static void putBooleanPref(Context ctx, String prefName, String key, boolean value) {
		if (ctx != null) {
			SharedPreferences prefs;
			if (TextUtils.isEmpty(prefName)) {
				prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			} else {
				prefs = ctx.getSharedPreferences(prefName,
						Context.MODE_PRIVATE);
			}
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(key, value);
				editor.commit();
			}
		}
	}

	/**
	 * Missing keys, a null context and a missing file all give 0.
	 */
	public static int getIntPref(Context ctx, String prefName, String key) {
		int defVal = 0;
		if (ctx != null) {
			SharedPreferences prefs;
			if (TextUtils.isEmpty(prefName)) {
				prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			} else {
				prefs = ctx.getSharedPreferences(prefName,
						Context.MODE_PRIVATE);
			}
			if (prefs != null) {
				defVal = prefs.getInt(key, 0);
			}
		}
		return defVal;
	}

	public static long getLongPref(Context ctx, String prefName, String key) {
		long defVal = 0;
		if (ctx != null) {
			SharedPreferences prefs;
			if (TextUtils.isEmpty(prefName)) {
				prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			} else {
				prefs = ctx.getSharedPreferences(prefName,
						Context.MODE_PRIVATE);
			}
			if (prefs != null) {
				defVal = prefs.getLong(key, 0);
			}
		}
		return defVal;
	}

	public static void putLongPref(Context ctx, String prefName, String key, long value) {
		if (ctx != null) {
			SharedPreferences prefs;
			if (TextUtils.isEmpty(prefName)) {
				prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			} else {
				prefs = ctx.getSharedPreferences(prefName,
						Context.MODE_PRIVATE);
			}
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong(key, value);
				editor.commit();
			}
		}
	}

	/**
	 * Hashes the string from getDeviceId() on N.a(context) with DeviceIdHasher; an empty or null
	 * id gives "" so requests still carry a uid field.
	 */
	private static String getDeviceIdHash(Context context) {
		String uid = N.a(context).getDeviceId();
		if (!TextUtils.isEmpty(uid)) {
			uid = DeviceIdHasher.hashValue(uid);
		} else {
			uid = "";
		}
		return uid;
	}

	/**
	 * Builds "?uid=<hash>&bssid=<bssid>" with the bssid appended exactly as passed, without URL
	 * encoding.
	 */
	public static String buildQueryString(Context context, String bssid) {
		StringBuilder builder = new StringBuilder();
		builder.append("?uid=").append(getDeviceIdHash(context)).append("&bssid=").append(bssid);
		return builder.toString();
	}

	/**
	 * Empty or null text gives null instead of an empty bold tag.
	 */
	public static String boldHtml(String text) {
		return TextUtils.isEmpty(text) ? null : "<b>" + text + "</b>";
	}

	/**
	 * Wraps one spot in a single-element array, the shape the share and invalidate requests expect
	 * under "spots".
	 */
	public static JSONArray buildSpotJson(String ssid, String bssid, String psd, int share_type) {
		JSONArray jsonQuery = new JSONArray();
		JSONObject item = new JSONObject();
		try {
			item.put("ssid", ssid);
			item.put("bssid", bssid);
			item.put("password", psd);
			item.put("share_type", share_type);
			jsonQuery.put(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonQuery;
	}

	public static JSONArray buildBssidPasswordJson(String bssid, String password) {
		JSONArray jsonQuery = new JSONArray();
		JSONObject item = new JSONObject();
		try {
			item.put("bssid", bssid);
			item.put("password", password);
			jsonQuery.put(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonQuery;
	}

	/**
	 * Adds the spots array to a base request whose action is "wifi/query.json"; uploadSpots posts
	 * the result.
	 */
	private static JSONObject buildQueryRequest(Context context, JSONArray jsonQuery) {
		JSONObject request = buildBaseRequest(context, "wifi/query.json");
		try {
			request.put("spots", jsonQuery);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	public static JSONObject buildShareRequest(Context context, JSONArray jsonSpots) {
		JSONObject request = buildBaseRequest(context, "wifi/share.json");
		try {
			request.put("spots", jsonSpots);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	public static JSONObject buildInvalidateRequest(Context context, JSONArray jsonSpots) {
		JSONObject request = buildBaseRequest(context, "wifi/invalidate.json");
		try {
			request.put("spots", jsonSpots);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * Collects app version, channel, hashed device id, locale, network type, operator, local IP
	 * and last location into the common request fields, with __action__ naming the endpoint. An
	 * empty action throws IllegalArgumentException before anything is gathered.
	 */
	public static JSONObject buildBaseRequest(Context context, String action) {
		if (TextUtils.isEmpty(action)) {
			throw new IllegalArgumentException("Action should not be empty");
		}
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		deviceInfo.init(context);
		String versionCode = Integer.toString(deviceInfo.getVersionCode());
		String versionName = deviceInfo.getVersionName();
		String channel = ChannelInfo.getInstance().getApiChannel();
		String uid = getDeviceIdHash(context);
		Locale locale = Locale.getDefault();
		// Locale is joined as language_country, e.g. "en_US".
		String localeName = locale != null ? locale.getLanguage() + "_" + locale.getCountry() : "";
		NetworkInfo activeInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// With no active network the type is null, and JSONObject.put with a null value removes
		// the key, so "nt" is then absent from the request.
		String networkType = activeInfo != null ? activeInfo.getTypeName() : null;
		String networkOperator = N.a(context).getNetworkOperator();
		if (networkOperator == null) {
			// A null operator is sent as a single space so the "no" field is always present.
			networkOperator = " ";
		}
		String localIp = getLocalIpAddress();
		Location location = getLastLocation(context);
		// Without a last known fix the request reports 0.0 for both coordinates.
		double latitude = 0.0;
		double longitude = 0.0;
		if (location != null) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		}
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("pn", deviceInfo.getPackageName());
			jsonRequest.put("__action__", action);
			jsonRequest.put("appvc", versionCode);
			jsonRequest.put("appvn", versionName);
			jsonRequest.put("chn", channel);
			jsonRequest.put("uid", uid);
			jsonRequest.put("lc", localeName);
			jsonRequest.put("nt", networkType);
			jsonRequest.put("no", networkOperator);
			jsonRequest.put("REMOTE_ADDR", localIp);
			jsonRequest.put("lat", latitude);
			jsonRequest.put("lon", longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonRequest;
	}

	/**
	 * Reads status, then data.new_spots into spotsJson and the optional data.trace_id into
	 * traceId; msg and updated_spots must be present but are not kept. On the first missing field
	 * or bad JSON the error is printed and the fields set so far are returned.
	 */
	public static StringResponse parseSpotsResponse(String response) {
		StringResponse parsed = new StringResponse();
		JSONObject jsonResponse = null;
		try {
			jsonResponse = new JSONObject(response);
			parsed.status = jsonResponse.getInt("status");
			jsonResponse.getString("msg");
			JSONObject jsonData = jsonResponse.getJSONObject("data");
			if (jsonData != null) {
				parsed.spotsJson = jsonData.getString("new_spots");
				jsonData.getString("updated_spots");
				// optString gives "" when trace_id is absent instead of throwing.
				parsed.traceId = jsonData.optString("trace_id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parsed;
	}

	/**
	 * Same envelope as parseSpotsResponse but keeps the whole data object; on a parse error status
	 * or data may be left unset.
	 */
	public static JsonResponse parseDataResponse(String response) {
		JsonResponse parsed = new JsonResponse();
		JSONObject jsonResponse = null;
		try {
			jsonResponse = new JSONObject(response);
			parsed.status = jsonResponse.getInt("status");
			jsonResponse.getString("msg");
			parsed.data = jsonResponse.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parsed;
	}

	/**
	 * Encrypts the UTF-8 bytes and returns Base64 text, or null when encryption fails.
	 */
	public static String encryptString(String srcData, String strKey) {
		String result = null;
		try {
			result = encryptAesBase64(srcData.getBytes("utf-8"), strKey);
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/**
	 * Decodes Base64 and decrypts to a UTF-8 string; any failure in decoding or decryption gives
	 * null.
	 */
	public static String decryptBase64String(String cipherText, String secret) {
		String result = null;
		try {
			byte[] bytes = Base64Codec.decode(cipherText);
			result = decryptAesToString(bytes, secret);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Wraps the entity stream by its Content-Encoding: gzip with an 8192-byte buffer, deflate with
	 * an inflater, anything else or no header as the raw stream.
	 */
	public static InputStream decodeEntityStream(HttpEntity entity) throws IOException {
		InputStream content = null;
		Header contentEncoding = entity.getContentEncoding();
		if (contentEncoding != null) {
			String codecName = contentEncoding.getValue();
			if ("gzip".equalsIgnoreCase(codecName))
				content = new GZIPInputStream(entity.getContent(), 8192);
			else if ("deflate".equalsIgnoreCase(codecName))
				content = new InflaterInputStream(entity.getContent());
			else
				content = entity.getContent();
		} else {
			content = entity.getContent();
		}
		return content;
	}

	/**
	 * Reads the decoded body as text in the entity's declared charset and closes the stream even
	 * when reading throws; a null entity returns null.
	 */
	public static String readEntityString(HttpEntity entity) throws IOException {
		String entityStr = null;
		if (entity != null) {
			InputStream in = decodeEntityStream(entity);
			String charset = EntityUtils.getContentCharSet(entity);
			try {
				entityStr = StreamUtils.readToString(in, charset);
			} finally {
				if (in != null)
					in.close();
			}
		}
		if (entity != null) {
			try {
				// Consumed after reading so the connection can be reused; a failure here is only
				// printed and the text read is still returned.
				entity.consumeContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return entityStr;
	}

	/**
	 * The "AES" transformation leaves mode and padding to the provider's default, so the input
	 * needs no block alignment, unlike encryptAes.
	 */
	private static String encryptAesBase64(byte[] srcData, String strKey) {
		String strResult = null;
		try {
			Cipher cipher = Cipher.getInstance("AES");
			SecretKeySpec secKey = buildKeySpec(strKey);
			cipher.init(1, secKey);
			byte[] encData = cipher.doFinal(srcData);
			strResult = Base64Codec.encode(encData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	private static String decryptAesToString(byte[] cipherData, String strKey) {
		String strResult = null;
		try {
			Cipher cipher = Cipher.getInstance("AES");
			SecretKeySpec secKey = buildKeySpec(strKey);
			cipher.init(2, secKey);
			byte[] decData = cipher.doFinal(cipherData);
			strResult = new String(decData, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * Key bytes come from getBytes() in the platform default charset; a failure leaves the spec
	 * null, which makes cipher.init throw and the caller return null.
	 */
	private static SecretKeySpec buildKeySpec(String strKey) {
		SecretKeySpec secKey = null;
		try {
			secKey = new SecretKeySpec(strKey.getBytes(), "AES");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return secKey;
	}

	/**
	 * Renders a nano proto as indented text by walking its public fields with reflection; a null
	 * message gives "null" and a reflection access error gives an error string instead of
	 * throwing.
	 */
	public static String protoToString(MessageNano message) {
		if (message == null) {
			return "null";
		}
		StringBuffer ret = new StringBuffer();
		try {
			appendProtoField(message.getClass().getSimpleName(), message.getClass(), message, new StringBuffer(), ret);
		} catch (IllegalAccessException e) {
			return "Error printing proto: " + e.getMessage();
		}
		return ret.toString();
	}

	/**
	 * Recursive step: a nested message prints "name <", its fields two spaces deeper, then ">",
	 * and any other value prints "snake_name: value". Null values of either kind print nothing.
	 */
	private static void appendProtoField(String fieldName, Class<?> fieldType, Object messageField,
			StringBuffer indentBuf, StringBuffer output) throws IllegalAccessException {
		if (MessageNano.class.isAssignableFrom(fieldType)) {
			if (messageField == null) {
				return;
			}
			output.append(indentBuf).append(fieldName);
			indentBuf.append("  ");
			output.append(" <\n");
			for (Field field : fieldType.getFields()) {
				int mod = field.getModifiers();
				String fname = field.getName();
				// Modifier bit 1 is PUBLIC and 8 is STATIC, so only public instance fields are
				// printed, and names starting or ending with "_" are skipped.
				if (((mod & 1) == 1) && ((mod & 8) != 8) && (!fname.startsWith("_")) && (!fname.endsWith("_"))) {
					Class<?> ftype = field.getType();
					Object fval = field.get(messageField);
					// Arrays other than byte[] print one entry per element under the field's name;
					// byte[] and non-arrays are passed on whole.
					if ((ftype.isArray()) && (ftype.getComponentType() != Byte.TYPE)) {
						int len = fval == null ? 0 : Array.getLength(fval);
						for (int i = 0; i < len; i++) {
							appendProtoField(fname, ftype.getComponentType(), Array.get(fval, i), indentBuf, output);
						}
					} else {
						appendProtoField(fname, ftype, fval, indentBuf, output);
					}
				}
			}
			// Removes the two spaces added for this message so siblings print at the parent's
			// depth.
			indentBuf.delete(indentBuf.length() - 2, indentBuf.length());
			output.append(indentBuf).append(">\n");
		} else {
			if (messageField == null) {
				return;
			}
			StringBuffer nameBuf = new StringBuffer();
			// Turns camelCase into snake_case, e.g. "maxAgeSeconds" gives "max_age_seconds"; the
			// first letter is only lowercased.
			for (int i = 0; i < fieldName.length(); i++) {
				char c = fieldName.charAt(i);
				if (i == 0) {
					nameBuf.append(Character.toLowerCase(c));
				} else if (Character.isUpperCase(c)) {
					nameBuf.append('_').append(Character.toLowerCase(c));
				} else {
					nameBuf.append(c);
				}
			}
			String name = nameBuf.toString();
			output.append(indentBuf).append(name).append(": ");
			if ((messageField instanceof String)) {
				String val = (String) messageField;
				// Strings not starting with "http" are cut to 200 characters plus "[...]"; URLs
				// are kept at full length.
				if (!val.startsWith("http")) {
					val = val.length() > 200 ? val.substring(0, 200) + "[...]" : val;
				}
				val = escapeJsonString(val);
				output.append("\"").append(val).append("\"");
			} else {
				output.append(messageField);
			}
			output.append("\n");
		}
	}

	private static String escapeJsonString(String string) {
		int length = string.length();
		StringBuilder escapedString = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			char c = string.charAt(i);
			if ((c < ' ') || (c > '~') || (c == '"') || (c == '\'')) {
				escapedString.append(String.format("\\u%04x", new Object[] { Integer.valueOf(c) }));
			} else {
				escapedString.append(c);
			}
		}
		return escapedString.toString();
	}

	public static void trackDialogClick(String click) {
		Logger.debug("NearbyWifiTracker", "[trackDialogClick] click : " + click);
		LorviRenAnalytics.trackEvent("nearby_wifi", "dialog_click", click);
	}

	/**
	 * Sends "<status>-<flag>" for the connected Wi-Fi: the first connected row's status or "*"
	 * when there is none, then 1 if a password is stored for the current bssid and 0 otherwise,
	 * e.g. "*-1". It returns early without an event when Wi-Fi is not connected or no bssid is
	 * known.
	 */
	public static void trackCurrentWifi(Context context) {
		boolean available = isWifiAvailable(context);
		if (!available) {
			return;
		}

		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return;
		}

		WifiInfo wi = wm.getConnectionInfo();
		if (wi == null) {
			return;
		}

		String bssid = wi.getBSSID();

		if (TextUtils.isEmpty(bssid)) {
			return;
		}

		String psd = queryPasswordByBssid(context, bssid);

		String psw_status = "*";
		String psd_status = "0";

		List<WifiRowInfo> connected = WifiRowLoader.getConnectedWifiRows(context);
		if(connected != null && connected.size() > 0) {
			psw_status = String.valueOf(connected.get(0).status);
		}

		if (!TextUtils.isEmpty(psd)) {
			psd_status = "1";
		}

		String status = psw_status + "-" + psd_status;
		Logger.debug("NearbyWifiTracker", "[trackCurrentWifiStatus] status : " + status);
		LorviRenAnalytics.trackEvent("nearby_wifi", "con_wifi_status", status);
	}

	public static void trackShareDialog(String click) {
		LorviRenAnalytics.trackEvent("lottery", "share_prize_dialog", click);
	}

	public static void trackNotWinningDialog(String click) {
		LorviRenAnalytics.trackEvent("lottery", "not_winning_dialog", click);
	}

	/**
	 * Tries the Play Store app with a market URI; when the store has no launch intent, or the
	 * activity is not found, it falls back to the web store page, and if that fails too nothing
	 * happens.
	 */
	public static void openPlayStore(Activity activity) {
		try {
			PackageManager pm = activity.getPackageManager();
			Intent intentMarket = pm.getLaunchIntentForPackage("com.android.vending");
			if (intentMarket != null) {
				// Targets the store's URL handler activity so the market URI opens the app's
				// details page.
				intentMarket.setComponent(new ComponentName(
						"com.android.vending",
						"com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
				Uri uri = Uri.parse("market://details?id=com.free.wifi.password.hotspots");
				intentMarket.setData(uri);
				activity.startActivity(intentMarket);
				return;
			}
		} catch (ActivityNotFoundException e) {
			try {
				activity.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.free.wifi.password.hotspots")));
			} catch (ActivityNotFoundException ignored) {
			}
			return;
		}
		try {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.free.wifi.password.hotspots")));
		} catch (ActivityNotFoundException ignored) {
		}
	}

	/**
	 * Converts each object in the array into a WifiRowInfo carrying ssid, bssid, password and the
	 * raw alt_passwords string, skipping entries that are not objects. Each row also sends an
	 * analytics event with its password count.
	 */
	public static ArrayList<WifiRowInfo> parseSharedPasswords(JSONArray spotArray) {
		String bssid = null;
		String ssid = null;
		String password = null;
		String altPasswordList = null;
		ArrayList<WifiRowInfo> rowInfoList = new ArrayList<WifiRowInfo>();

		if (spotArray != null) {
			int total = spotArray.length();
			int psdCount = 0;
			ArrayList<String> altPasswords = null;
			JSONObject spotItem = null;
			int i = 0;

			while (i < total) {
				spotItem = spotArray.optJSONObject(i);
				if (spotItem != null) {
					bssid = spotItem.optString("bssid");
					ssid = spotItem.optString("ssid");
					password = spotItem.optString("password");
					// optString returns "" for a missing key, so parseAltPasswords then gets
					// invalid JSON and yields an empty list.
					altPasswordList = spotItem.optString("alt_passwords");

					// Counts the main password when non-empty plus each alternate, e.g. "pw" with
					// ["a","b"] gives 3.
					psdCount = 0;

					if (password != null && password.length() > 0) {
						psdCount += 1;
					}

					altPasswords = parseAltPasswords(altPasswordList);
					if (altPasswords != null) {
						psdCount += altPasswords.size();
					}
					LorviRenAnalytics.trackEvent("get_shared_pwd", "response_psd_count", String.valueOf(psdCount), psdCount);
					rowInfoList.add(new WifiRowInfo(ssid, bssid, password, altPasswordList));
				}
				i++;
			}
		}
		return rowInfoList;
	}

	/**
	 * Sends the bssid, ssid and security of each row the filter accepts (all rows when filter is
	 * null) as a query request and returns the server's reply. A JSONException stops collecting,
	 * but the rows gathered so far are still sent.
	 */
	public static String uploadSpots(HttpJsonClient client, ArrayList<WifiRowInfo> rows, WifiRowFilter filter) {
		JSONArray jsonQuery = new JSONArray();
		try {
			for (WifiRowInfo row : rows) {
				if (filter != null && !filter.accept(row)) {
					continue;
				}
				JSONObject item = new JSONObject();
				item.put("bssid", row.bssid);
				item.put("ssid", row.ssid);
				item.put("security", row.security);
				jsonQuery.put(item);
			}
		} catch (JSONException e) {
			Logger.error("RequestUtil", "JSONException: " + e.getMessage());
		}
		return client.postJson(API_URL, buildQueryRequest(AppContext.getContext(), jsonQuery));
	}

	/**
	 * Posts a base request for the lottery ticket action carrying the ticket id and returns the
	 * raw reply.
	 */
	public static String requestLotteryTicket(HttpJsonClient client, String tkid) {
		Context ctx = AppContext.getContext();
		JSONObject sub1 = buildBaseRequest(ctx, "activity/lottery_ticket.json");
		try {
			sub1.put("tkid", tkid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return client.postJson(API_URL, sub1);
	}

	public static String reportTicket(HttpJsonClient client, String tkid, String city) {
		Context ctx = AppContext.getContext();
		JSONObject sub1 = buildBaseRequest(ctx, "activity/ticket_report.json");
		try {
			sub1.put("tkid", tkid);
			sub1.put("city", city);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return client.postJson(API_URL, sub1);
	}

	/**
	 * The locate argument is sent under the key "trid".
	 */
	public static String requestLotteryDraw(HttpJsonClient client, String bssid, String locate, String actid) {
		Context ctx = AppContext.getContext();
		JSONObject sub1 = buildBaseRequest(ctx, "activity/lotterydraw.json");
		try {
			sub1.put("actid", actid);
			sub1.put("bssid", bssid);
			sub1.put("trid", locate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return client.postJson(API_URL, sub1);
	}

	/**
	 * Brings the main activity up with the do_nothing action; SINGLE_TOP reuses an instance
	 * already on top instead of stacking a new one.
	 */
	public static void launchHiddenMain(Context context) {
		Intent intentHiddenMain = new Intent(context, WifiMasterActivity.class);
		intentHiddenMain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentHiddenMain.setAction("com.free.wifi.password.hotspots.do_nothing");
		context.startActivity(intentHiddenMain);
	}

	/**
	 * Tests a component by actually starting it with a MAIN intent, so a true result means the
	 * activity was launched.
	 */
	public static boolean isComponentLaunchable(Context context, ComponentName component) {
		boolean started;
		if (context != null && component != null) {
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.setComponent(component);
			started = startActivitySafely(context, intent);
		} else {
			started = false;
		}
		return started;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context; any exception from
	 * startActivity is swallowed and gives false.
	 */
	private static boolean startActivitySafely(Context context, Intent intent) {
		boolean started = false;
		if (context != null && intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				started = true;
			} catch (Exception e) {
			}
		}
		return started;
	}

	public static boolean isConnectionServiceRunning(Context ctx) {
		return isServiceRunning(ctx, "com.free.wifi.password.hotspots.WifiMasterConnectionService");
	}

	/**
	 * Compares the exact class name of every running service; there is no package check.
	 */
	public static boolean isServiceRunning(Context ctx, String name) {
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : (List<ActivityManager.RunningServiceInfo>) serviceList) {
			if (info.service.getClassName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNetworkTypeConnected(Context ctx, int type) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = cm.getNetworkInfo(type);
		if (mNetworkInfo != null) {
			return true;
		}
		return false;
	}

	/**
	 * Looks up setMobileDataEnabled on the connectivity manager's class by reflection and calls it
	 * with true. Returns true only when the call did not throw, and logs the listed failures under
	 * the given tag.
	 */
	public static boolean setMobileDataEnabled(Context context, String tag) {
		boolean isSuc = false;
		try {
			ConnectivityManager conMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class conMgrClass = conMgr.getClass();
			if (conMgrClass == null) {
				return false;
			}
			Method methodSetMobileDataEnabled = conMgrClass.getDeclaredMethod(
					"setMobileDataEnabled", new Class[] { Boolean.TYPE });
			if (methodSetMobileDataEnabled != null) {
				methodSetMobileDataEnabled.invoke(conMgr, new Object[] { true });
				isSuc = true;
			}
		} catch (SecurityException e) {
			Logger.error(tag, "SecurityException:" + e.getMessage());
		} catch (NoSuchMethodException e) {
			Logger.error(tag, "NoSuchMethodException:" + e.getMessage());
		} catch (IllegalArgumentException e) {
			Logger.error(tag, "IllegalArgumentException:" + e.getMessage());
		} catch (IllegalAccessException e) {
			Logger.error(tag, "IllegalAccessException:" + e.getMessage());
		} catch (InvocationTargetException e) {
			Logger.error(tag, "InvocationTargetException:" + e.getMessage());
		}
		return isSuc;
	}

	/**
	 * Returns 1 when the reflected getMobileDataEnabled reports on, 0 when it reports off, and -1
	 * when the method cannot be found or called.
	 */
	public static int getMobileDataState(Context context, String tag) {
		int isMobileData = -1;
		try {
			ConnectivityManager conMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class conMgrClass = conMgr.getClass();
			if (conMgrClass == null) {
				return -1;
			}
			Method getMobileDataEnabled = conMgrClass.getDeclaredMethod(
					"getMobileDataEnabled", null);
			if (getMobileDataEnabled != null) {
				if (((Boolean) getMobileDataEnabled.invoke(conMgr))
						.booleanValue()) {
					isMobileData = 1;
				} else
					isMobileData = 0;
			}
		} catch (SecurityException e) {
			Logger.error(tag, "SecurityException:" + e.getMessage());
		} catch (NoSuchMethodException e) {
			Logger.error(tag, "NoSuchMethodException:" + e.getMessage());
		} catch (IllegalArgumentException e) {
			Logger.error(tag, "IllegalArgumentException:" + e.getMessage());
		} catch (IllegalAccessException e) {
			Logger.error(tag, "IllegalAccessException:" + e.getMessage());
		} catch (InvocationTargetException e) {
			Logger.error(tag, "InvocationTargetException:" + e.getMessage());
		}
		return isMobileData;
	}

	/**
	 * Finds a content provider guarded by the given permission string, then queries its favorites
	 * table for rows titled with this app's label; true means at least one such row exists. A
	 * missing provider, label or permission gives false.
	 */
	public static boolean hasLauncherFavoritesProvider(Context context) {
		String launcherPkg = "com.android.launcher.permission.READ_SETTINGS";
		String contentProviderHost = findContentProvider(context, launcherPkg);
		boolean ret = false;
		if (contentProviderHost == null) {
			ret = false;
		} else {
			Uri uri = Uri.parse("content://" + contentProviderHost
					+ "/favorites?notify = true");
			Cursor cursor = null;
			try {
				String title = getAppLabel(context);
				cursor = context.getContentResolver().query(
						uri, // URI
						new String[] { "title" }, // 需要返回的字段
						"title=?", // 查询条件
						new String[] { title }, // 查询条件参数
						null);
				ret = cursor != null && cursor.getCount() > 0;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}

	/**
	 * Walks every installed package's providers and returns the authority of the first one whose
	 * read or write permission equals the argument, in the order the package manager lists them;
	 * null when none match or the argument is empty.
	 */
	private static String findContentProvider(Context context,
			String readSettingsPermission) {
		String authority = null;
		if (!TextUtils.isEmpty(readSettingsPermission)) {
			PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> pacakgeInfoList = packageManager
					.getInstalledPackages(PackageManager.GET_PROVIDERS);
			if (pacakgeInfoList != null) {
				for (PackageInfo packageInfo : pacakgeInfoList) {
					ProviderInfo[] providerInfos = packageInfo.providers;
					if (providerInfos != null) {
						for (ProviderInfo providerInfo : providerInfos) {
							if (readSettingsPermission
									.equals(providerInfo.readPermission)
									|| readSettingsPermission
											.equals(providerInfo.writePermission)) {
								String info = providerInfo.authority;
								authority = info;
								return authority;
							}
						}
					}
				}
			}
		}
		return authority;
	}

	/**
	 * Null or empty input gives "". On API 17 and later a value wrapped in double quotes loses
	 * them, e.g. "\"Home\"" becomes Home; on earlier versions the value is returned as is.
	 */
	public static String stripQuotes(String strToStrip) {
		String ret = strToStrip;
		if (TextUtils.isEmpty(ret)) {
			ret = "";
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			int length = ret.length();
			if ((length > 1) && (ret.charAt(0) == '"')
					&& (ret.charAt(length - 1) == '"')) {
				ret = ret.substring(1, length - 1);
			}
		}
		return ret;
	}

	/**
	 * Parses a JSON array string into its elements' string forms, e.g. [12345678,"abc"] gives
	 * "12345678" and "abc". Null input returns null, while invalid JSON, including "", returns an
	 * empty list.
	 */
	private static ArrayList<String> parseAltPasswords(String altString) {
		if (altString == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray json = new JSONArray(altString);
			int totalNumber = json.length();
			for (int i = 0; i < totalNumber; i++) {
				list.add(json.get(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
