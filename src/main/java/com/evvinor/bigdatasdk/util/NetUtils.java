package com.evvinor.bigdatasdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class NetUtils {
	private static final int PING_TIMEOUT_MS = 3000;

	/**
	 * Whether a server answers at address ("ip" or "ip:port"; port 80 by default): a TCP connection
	 * to it opens within 3 s.
	 */
	public static boolean ping(String address) {
		int colon = address.lastIndexOf(':');
		String host = colon < 0 ? address : address.substring(0, colon);
		int port = colon < 0 ? 80 : Integer.parseInt(address.substring(colon + 1));
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), PING_TIMEOUT_MS);
			return true;
		} catch (IOException e) {
			LogUtil.log("ping " + address + " failed: " + e);
			return false;
		}
	}

	/** The stream's text (UTF-8), or what was read before an error. The stream is left open. */
	public static String inputStream2String(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int n; (n = is.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			LogUtil.logError("inputStream2String " + e);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
