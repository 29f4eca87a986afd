package app.interop;

import callbacks.TaskCallback;
import functions.TaskBlock;

/**
 * Static entry points that pass calls on to InteropDelegate and InteropBase.
 */
public final class InteropHelper extends InteropBase {

	public static TaskCallback wrap(TaskBlock type, Object impl, TaskCallback message) {
	    // The result comes straight from InteropDelegate.
	    TaskCallback result = InteropDelegate.wrap(type, impl, message);
		return result;
	}

	public static TaskCallback unwrap(TaskCallback msg) {
	    TaskCallback result = InteropDelegate.unwrap(msg);
		return result;
	}

	public static Object empty() {
        Object result = InteropBase.emptyValue();
		return result;
	}
}
