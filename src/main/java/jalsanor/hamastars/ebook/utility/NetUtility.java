package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetUtility {

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_MOBILE = 1;
	public static final int NETWORK_WIFI = 2;
	public static final int NETWORK_OTHER = 3;

	/**
	 * The active network: 0 none, 1 mobile, 2 Wi-Fi, 3 any other kind.
	 */
	public static int netWorkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return NETWORK_NONE;
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return NETWORK_NONE;
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NETWORK_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return NETWORK_MOBILE;
			default:
				return NETWORK_OTHER;
		}
	}

	/**
	 * The device's own address from its network interfaces, skipping loopback: an IPv4 address
	 * when useIPv4, otherwise an IPv6 one. An empty string when there is none.
	 */
	public static String getPublicIP(boolean useIPv4) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp()) continue;
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address.isLoopbackAddress()) continue;
					boolean isIPv4 = address instanceof Inet4Address;
					if (useIPv4 && isIPv4) return address.getHostAddress();
					if (!useIPv4 && !isIPv4) {
						String host = address.getHostAddress();
						int zone = host.indexOf('%');
						return zone < 0 ? host : host.substring(0, zone);
					}
				}
			}
		} catch (SocketException | NullPointerException e) {
			DebugMessage.errorLog("NetUtility", "getPublicIP", e.toString());
		}
		return "";
	}
}
