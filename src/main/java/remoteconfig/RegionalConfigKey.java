/*
 * A ConfigKey whose postfixes come from a language and a region, ordered from most to least
 * specific.
 */
package remoteconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RegionalConfigKey extends ConfigKey
{
    public RegionalConfigKey(String prefix, String[] segments, String language, String region)
    {
        super(prefix, segments);

        addKeys(language, region);
    }

    /**
     * Language en and region US give en_US, en, US; with both empty the postfix stays null, so
     * only bare names are resolved.
     */
    private void addKeys(String language, String region)
    {
        List<String> keys = new ArrayList<>();

        if(!TextUtils.isEmpty(language) && !TextUtils.isEmpty(region))
        {
            keys.add(language + "_" + region);
        }

        if(!TextUtils.isEmpty(language))
        {
            keys.add(language);
        }

        if(!TextUtils.isEmpty(region))
        {
            keys.add(region);
        }

        if(keys.size() > 0)
        {
            setPostfix(keys.toArray(new String[0]));
        }
    }
}
