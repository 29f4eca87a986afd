package app.work;

import android.annotation.SuppressLint;

/**
 * The result of a WorkManager call, reported as one of the State subclasses.
 */
public interface Operation {

	/**
	 * Constant {@link State.Success
     * Success} state.
     * 常数{@link State.Success
     * Success} 状态
     */
    @SuppressLint("SyntheticAccessor")
    State.Success SUCCESS = new State.Success();

    /**
     * Constant {@link State.InProgress
     * InProgress} state.
     */
    @SuppressLint("SyntheticAccessor")
    State.InProgress IN_PROGRESS = new State.InProgress();

	/**
	 * An {@link Operation}'s execution state.
     *
     * Operation 的执行状态
	 */
    abstract class State {

    	/**
    	 * Package-private, so only classes in this package can extend State.
    	 */
    	State() {
    	}

    	/**
         * Operation 没有完成。表示某些操作仍处在等待状态
         */
        public static final class InProgress extends State {

	        private InProgress() {
	        }

            @Override
            public String toString() {
                return "IN_PROGRESS";
            }
        }

	    /**
	     * Operation 完成并成功
	     */
	    public static final class Success extends State {

		    private Success() {
		    }

		    @Override
		    public String toString() {
		        return "SUCCESS";
		    }
	    }

	    /**
	     * Operation 失败
	     * 输入的 {@link Throwable} 包含更多的错误信息.
	     */
	    public static final class Failure extends State {

		    private final Throwable throwable;

		    public Failure(Throwable throwable) {
                this.throwable = throwable;
            }

		    /**
		     * @return The {@link Throwable} associated with the failed operation.
		     */
		    public Throwable getThrowable() {
                return throwable;
            }

            @Override
            public String toString() {
                String message = throwable.getMessage();
                // A throwable with no message is shown as "FAILURE (null)".
                return String.format("FAILURE (%s)", message);
            }
	    }
    }
}
