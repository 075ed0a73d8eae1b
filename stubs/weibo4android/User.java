/*
 * Stand-in for the Sina Weibo SDK, which can't be reached here: an account.
 */
package weibo4android;

public class User {
	private final long id;
	private final String screenName;

	User(long _id, String _screenName) {
		id = _id;
		screenName = _screenName;
	}

	public long getId() {
		return id;
	}

	@Override
	public String toString() {
		return "User{id=" + id + ", screenName='" + screenName + "'}";
	}
}
