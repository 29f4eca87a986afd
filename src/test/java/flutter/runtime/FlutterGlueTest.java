/*
 * Exercises glue code between the app and the Flutter embedding and Kotlin runtime. It covers the
 * FlutterEngineRuntime singleton and its worker threads, FlutterLog's dropping of info messages, a
 * plugin that does nothing, unwrapping the Lifecycle hidden in a plugin binding, Kotlin collection
 * helpers called with explicit default masks, and coroutine helpers in InteropHelper. The mask
 * tests pin down how each bit of the int argument replaces one parameter with its default. Bit i
 * stands for the i-th parameter after the receiver, and a set bit makes the passed value ignored.
 */
package flutter.runtime;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.flutter.NoOpFlutterPlugin;
import app.interop.InteropHelper;
import app.lifecycle2.LifecycleBridge;
import app.messaging.ActivityResultListener;
import app.messaging.NewIntentListener;
import app.messaging.RequestPermissionsResultListener;
import ij.ArraysKt;
import ij.CollectionsKt;
import ij.MapsKt;
import ij.SetsKt;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;

@RunWith(RobolectricTestRunner.class)
public class FlutterGlueTest {

    /** A plugin binding whose lifecycle is handed over as the embedding does. */
    static class Binding implements ActivityPluginBinding {
        /**
         * Returned as-is from getLifecycle, just as the embedding hands over a
         * HiddenLifecycleReference rather than a Lifecycle.
         */
        final Object lifecycle;

        Binding(Object lifecycle) {
            this.lifecycle = lifecycle;
        }

        public Activity getActivity() { return null; }
        public Object getLifecycle() { return lifecycle; }
        public void a(ActivityResultListener listener) { }
        public void b(RequestPermissionsResultListener listener) { }
        public void c(ActivityResultListener listener) { }
        public void d(NewIntentListener listener) { }
        public void e(RequestPermissionsResultListener listener) { }
    }

    /** Keeps the result a coroutine completes with. */
    static class Completion implements Continuation<Object> {
        final List<Object> results = new ArrayList<>();

        public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        public void resumeWith(Object result) { results.add(result); }
    }

    @Test
    public void runtimeLogPluginBridgeFacadesAndInteropWork() throws Exception {
        FlutterEngineRuntime runtime = FlutterEngineRuntime.getInstance();
        assertSame(runtime, FlutterEngineRuntime.getInstance());
        assertNotNull(runtime.getFlutterLoader());
        assertNotNull(runtime.getJniLoader());
        assertNull(runtime.getDeferredComponentManager());
        // Worker threads are named with the "flutter-worker-" prefix; the submitted task returns
        // the name of the thread it ran on.
        assertTrue(runtime.getExecutorService().submit(() -> Thread.currentThread().getName()).get()
                .startsWith("flutter-worker-"));

        FlutterLog.logError("FlutterTag", "broken");
        FlutterLog.logInfo("FlutterTag", "dropped");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlutterTag");
        // Only the error reaches the log; logInfo produces nothing for the tag.
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);

        FlutterPlugin plugin = new NoOpFlutterPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding());
        plugin.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding());

        LifecycleOwner owner = () -> null;
        // createUnsafe skips the main-thread checks of LifecycleRegistry. The owner is never asked
        // for anything here.
        Lifecycle lifecycle = LifecycleRegistry.createUnsafe(owner);
        // LifecycleBridge has to unwrap the HiddenLifecycleReference returned by the binding to
        // get back the very same Lifecycle instance.
        assertSame(lifecycle, LifecycleBridge.getLifecycle(new Binding(new HiddenLifecycleReference(lifecycle))));

        // Mask 63 sets bits 0 to 5, so separator, prefix, postfix, limit, truncated and transform
        // all take their defaults. The passed "-", "<" and ">" are ignored, and the defaults give
        // "1, 2, 3".
        assertEquals("1, 2, 3", CollectionsKt.joinToString(List.of(1, 2, 3), "-", "<", ">", 0, "", null, 63, null));
        // Mask 56 sets only bits 3, 4 and 5 (limit, truncated, transform), so "-", "<" and ">" are
        // used: "<1-2>".
        assertEquals("<1-2>", CollectionsKt.joinToString(List.of(1, 2), "-", "<", ">", 0, "", null, 56, null));
        // IntRange(1, 2) is inclusive, so indices 1 and 2 give [2, 3].
        assertEquals(List.of(2, 3), CollectionsKt.slice(List.of(1, 2, 3, 4), new IntRange(1, 2)));
        assertEquals(Map.of("a", 1), MapsKt.mapOf(new Pair<>("a", 1)));
        assertArrayEquals(new Object[] {1, 2, 3}, ArraysKt.plus(new Object[] {1}, new Object[] {2, 3}));
        assertEquals(List.of("b", "c"), CollectionsKt.sortedWith(SetsKt.setOf("c", "b"), String.CASE_INSENSITIVE_ORDER));

        Completion completion = new Completion();
        Function2<Object, Object, Object> block = (receiver, continuation) -> receiver + "!";
        // With "done" as receiver, resuming runs the block once and passes "done!" to the
        // completion.
        Continuation<Object> coroutine = InteropHelper.createCoroutineUnintercepted(block, "done", completion);
        // An empty coroutine context has no interceptor, so intercepted returns the same
        // continuation.
        assertSame(coroutine, InteropHelper.intercepted(coroutine));
        coroutine.resumeWith(Unit.INSTANCE);
        assertEquals(List.of("done!"), completion.results);
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), InteropHelper.getCoroutineSuspended());
    }

    @Test
    public void joinDefaultsFollowTheMaskBits() throws Exception {
        StringBuilder buffer = new StringBuilder("=");
        // For joinTo, bit 0 stands for the buffer, so mask 0 uses every passed value. A limit of
        // -1 means no limit, and the result is appended to the existing "=" in the same buffer
        // that is returned.
        assertSame(buffer, CollectionsKt.joinTo(List.of("a", "b"), buffer, "+", "", "", -1, "", null, 0, null));
        assertEquals("=a+b", buffer.toString());
        // 0b1010011 sets bits 0, 1, 4 and 6. The buffer bit has no effect, bit 1 gives the default
        // ", " separator, and bits 4 and 6 default the limit and transform, while "[" and "]" are
        // kept: "[x, y]".
        assertEquals("[x, y]", CollectionsKt.joinTo(List.of("x", "y"), new StringBuilder(), "", "[", "]", 0, "", null, 0b1010011, null).toString());
        // 0b110110 defaults prefix, postfix, truncated and transform but keeps "|" and limit 1.
        // One element is written, then the separator and the default "...": "a|...".
        assertEquals("a|...", ArraysKt.joinToString(new Object[] {"a", "b", "c"}, "|", "", "", 1, "", null, 0b110110, null));
        // All six bits set means every argument falls back to its default, so "|" is ignored and
        // the result is "a, b".
        assertEquals("a, b", ArraysKt.joinToString(new Object[] {"a", "b"}, "|", "", "", 0, "", null, 0b111111, null));
    }
}
