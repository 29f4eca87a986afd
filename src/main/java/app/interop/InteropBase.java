package app.interop;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * The suspension marker of Kotlin coroutines.
 */
public class InteropBase {

    /**
     * The value a suspending function returns when it suspends (Kotlin's COROUTINE_SUSPENDED).
     */
    static Object emptyValue() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
