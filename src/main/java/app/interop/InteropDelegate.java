package app.interop;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Creates and intercepts coroutines through the Kotlin standard library.
 */
final class InteropDelegate {

    private InteropDelegate() {
    }

    /**
     * A coroutine, not yet started, that runs the block on the receiver and completes with
     * completion; resume it with Unit to start it.
     */
    @SuppressWarnings("unchecked")
    static Continuation wrap(Function2 block, Object receiver, Continuation completion) {
        return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }

    /**
     * The continuation as its context's interceptor wraps it; itself when there is none.
     */
    @SuppressWarnings("unchecked")
    static Continuation unwrap(Continuation continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }
}
