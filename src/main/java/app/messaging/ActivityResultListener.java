/*
 * A callback that takes a request code, a result code and a result Intent, and returns a boolean.
 */
package app.messaging;

import android.content.Intent;

public interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
