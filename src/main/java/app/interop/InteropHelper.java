package app.interop;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Static entry points that pass calls on to InteropDelegate and InteropBase.
 */
public final class InteropHelper extends InteropBase {

	public static Continuation wrap(Function2 type, Object impl, Continuation message) {
	    // The result comes straight from InteropDelegate.
	    Continuation result = InteropDelegate.wrap(type, impl, message);
		return result;
	}

	public static Continuation unwrap(Continuation msg) {
	    Continuation result = InteropDelegate.unwrap(msg);
		return result;
	}

	public static Object empty() {
        Object result = InteropBase.emptyValue();
		return result;
	}
}
