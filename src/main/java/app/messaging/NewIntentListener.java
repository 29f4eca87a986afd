/*
 * A callback that receives an Intent through onNewIntent and returns a boolean.
 */
package app.messaging;

import android.content.Intent;

public interface NewIntentListener {
    boolean onNewIntent(Intent intent);
}
