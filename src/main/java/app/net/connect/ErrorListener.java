package app.net.connect;

/**
 * buildRequest passes -1 here just before returning null.
 */
public interface ErrorListener {
	/**
	 * -1 : Building the request data failed.
	 * 
	 * @param result
	 */
	public void onError(int result);
}
