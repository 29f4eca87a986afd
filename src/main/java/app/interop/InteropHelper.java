package app.interop;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Static entry points that pass calls on to the Kotlin standard library's coroutine intrinsics.
 */
public final class InteropHelper {

	/**
	 * A coroutine, not yet started, that runs the block on the receiver and completes with
	 * completion; resume it with Unit to start it.
	 */
	public static Continuation createCoroutineUnintercepted(Function2 block, Object receiver, Continuation completion) {
		return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
	}

	/**
	 * The continuation as its context's interceptor wraps it; itself when there is none.
	 */
	public static Continuation intercepted(Continuation continuation) {
		return IntrinsicsKt.intercepted(continuation);
	}

	/**
	 * The value a suspending function returns when it suspends (Kotlin's COROUTINE_SUSPENDED).
	 */
	public static Object getCoroutineSuspended() {
		return IntrinsicsKt.getCOROUTINE_SUSPENDED();
	}
}
