/* Stand-in for the platform's request context: only the current user, set by the start. */
package kd.bos.context;

public final class RequestContext {

	private static final RequestContext CURRENT = new RequestContext();

	private long currUserId;

	public static RequestContext get() {
		return CURRENT;
	}

	public long getCurrUserId() {
		return currUserId;
	}

	public void setCurrUserId(long currUserId) {
		this.currUserId = currUserId;
	}
}
