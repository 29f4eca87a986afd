/*
 * Turns a ConfigKey into the first key name that a KeyAvailabilityChecker reports present. Names
 * are built by joining the prefix and a shrinking run of segments with underscores, trying each
 * postfix before the bare name, and optionally a test_-prefixed copy of each candidate. A matched
 * test_ name is returned without its test_ part, so the caller reads the plain name.
 */
package remoteconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfigKeyResolver
{
    private KeyAvailabilityChecker checker;

    public interface KeyAvailabilityChecker
    {
        boolean isKeyPresent(String key);
    }

    /**
     * Example with prefix p, segments a,b and postfixes en_US,en: it tries p_a_b_en_US, p_a_b_en,
     * p_a_b, then p_a_en_US, p_a_en, p_a, and returns null when the segment count reaches zero.
     * With force set and postfixes present, it returns null as soon as the full-length postfixed
     * names fail, so neither the bare name nor shorter segment runs are tried. A non-empty
     * explicit key is returned without asking the checker.
     */
    public static String resolveKey(ConfigKey configKey, KeyAvailabilityChecker checker, boolean force, boolean isTestEnabled)
    {
        if(checker == null)
        {
            return null;
        }

        String key = configKey.getKey();
        if(!TextUtils.isEmpty(key))
        {
            return key;
        }

        String[] segments = filterNonEmpty(configKey.getSegments());
        if(segments == null || segments.length <= 0)
        {
            return null;
        }

        String prefix = configKey.getPrefix();
        String[] postfixes = configKey.getPostfix();

        int numSegment = segments.length;
        for(;numSegment >= 0; numSegment--)
        {
            String segmentValue = "";
            for(int i = 0; i < numSegment; i++)
            {
                if(!TextUtils.isEmpty(segments[i]))
                {
                    if(!TextUtils.isEmpty(segmentValue))
                    {
                        segmentValue += "_";
                    }

                    segmentValue += segments[i];
                }
            }

            // Reached when numSegment is 0, which ends the search instead of trying a name made of
            // the prefix alone.
            if(TextUtils.isEmpty(segmentValue))
            {
                return null;
            }

            if(!TextUtils.isEmpty(prefix))
            {
                segmentValue = prefix + "_" + segmentValue;
            }

            if(postfixes != null && postfixes.length > 0)
            {
                for(String tmpRegion : postfixes)
                {
                    String tmpKey = segmentValue + "_" + tmpRegion;
                    if(checker.isKeyPresent(tmpKey))
                    {
                        return tmpKey;
                    }

                    // The test_ copy is checked right after each plain candidate, so a plain key
                    // always wins over its test_ twin at the same step.
                    if(isTestEnabled)
                    {
                        tmpKey = "test_" + tmpKey;
                        if(checker.isKeyPresent(tmpKey))
                        {
                            return tmpKey.substring("test_".length());
                        }
                    }
                }

                if(force)
                {
                    return null;
                }
            }

            if(checker.isKeyPresent(segmentValue))
            {
                return segmentValue;
            }

            if(isTestEnabled)
            {
                String tmpKey = "test_" + segmentValue;
                if(checker.isKeyPresent(tmpKey))
                {
                    return tmpKey.substring("test_".length());
                }
            }
        }

        return null;
    }

    public ConfigKeyResolver(KeyAvailabilityChecker checker)
    {
        this.checker = checker;
    }

    private static String[] filterNonEmpty(String[] segments)
    {
        if(segments == null || segments.length <= 0)
        {
            return null;
        }

        if(segments.length == 1)
        {
            if(!TextUtils.isEmpty(segments[0]))
            {
                return segments;
            }
            else
            {
                return null;
            }
        }

        List<String> list = new ArrayList<>();
        for(String segment : segments)
        {
            if(!TextUtils.isEmpty(segment))
            {
                list.add(segment);
            }
        }

        return list.toArray(new String[0]);
    }

    public String resolve(ConfigKey configKey, boolean isTestEnabled)
    {
        return resolveKey(configKey, checker, false, isTestEnabled);
    }
}
