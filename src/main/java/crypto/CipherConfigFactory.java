/*
 * Single-method factory that builds a CipherConfig from an Android Context and may throw.
 */
package crypto;

import android.content.Context;

@FunctionalInterface
interface CipherConfigFactory {
    CipherConfig createConfig(Context context) throws Exception;
}
