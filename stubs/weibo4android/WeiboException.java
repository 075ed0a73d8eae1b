/*
 * Stand-in for the Sina Weibo SDK, which can't be reached here: a failed call and its HTTP status.
 */
package weibo4android;

public class WeiboException extends Exception {
	public int statusCode = -1;

	public WeiboException(String msg, int _statusCode) {
		super(msg);
		statusCode = _statusCode;
	}
}
