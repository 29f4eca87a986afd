/*
 * Describes a configuration lookup either as a fixed full key or as a prefix, name segments and
 * optional postfixes that a resolver joins with underscores into candidate key names. A non-empty
 * key takes precedence in ConfigKeyResolver, so the other fields matter only when it is unset.
 */
package remoteconfig;

import android.text.TextUtils;

public class ConfigKey
{
    private String key;

    private String prefix;
    private String[] segments;

    private String[] postfix;

    /**
     * Copies field references, so the copy shares the segment and postfix arrays; replacing the
     * postfix with setPostfix on the copy leaves the original untouched, while writing into a
     * shared array would not.
     */
    public ConfigKey(ConfigKey another)
    {
        this.key = another.getKey();
        this.prefix = another.getPrefix();
        this.segments = another.getSegments();
        this.postfix = another.getPostfix();
    }

    public ConfigKey(String prefix, String[] segments)
    {
        this.prefix = prefix;
        this.segments = segments;
    }

    public ConfigKey(String prefix, String[] segments, String region)
    {
        this.prefix = prefix;
        this.segments = segments;
        this.postfix = new String[] { region };
    }

    public ConfigKey(String key)
    {
        setKey(key);
    }

    public String getKey()
    {
        return key;
    }

    public String[] getPostfix()
    {
        return postfix;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String[] getSegments()
    {
        return segments;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setPostfix(String[] postfix)
    {
        this.postfix = postfix;
    }

    /**
     * Shows only the non-null, non-empty fields, in the order key, prefix, postfix, segments, e.g.
     * [Prefix: p][Postfix: en_US,en][Segments: a,b].
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        if(key != null)
        {
            sb.append("[Key: ");
            sb.append(key);
            sb.append("]");
        }

        if(prefix != null)
        {
            sb.append("[Prefix: ");
            sb.append(prefix);
            sb.append("]");
        }

        if(postfix != null && postfix.length > 0)
        {
            sb.append("[Postfix: ");
            sb.append(TextUtils.join(",", postfix));
            sb.append("]");
        }

        if(segments != null && segments.length > 0)
        {
            sb.append("[Segments: ");
            sb.append(TextUtils.join(",", segments));
            sb.append("]");
        }

        return sb.toString();
    }
}
