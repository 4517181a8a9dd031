package com.lorvobex.common;

/**
 * Where the app's backend lives. The address is read from the system property "migu.server"
 * (default http://127.0.0.1:8765/) and must end with '/', because every request path is appended
 * to it directly.
 */
public class Config {

	/** true: images come from server_url_sto + "i/" (see XbResource.DEFAULT_IMG_URL_PREFIX). */
	public static boolean isDebugMode = true;

	public static String server_url = System.getProperty("migu.server", "http://127.0.0.1:8765/");

	/** Static content (images, icons, audio covers). */
	public static String server_url_sto = server_url + "sto/";
}
