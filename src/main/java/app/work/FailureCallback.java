package app.work;

/**
 * Receives the cause when an operation fails.
 */
public interface FailureCallback {

	/**
	 * @param reason 失败的原因
	 */
	void onFailure(Throwable reason);

}
