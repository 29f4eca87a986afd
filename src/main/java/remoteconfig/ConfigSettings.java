/*
 * Mutable per-install values held in public fields, with no logic. Every field starts at the Java
 * default except randomNumber, so the code that fills the object must set each field it needs.
 */
package remoteconfig;

/**
 * What the app knows about this install, filled at start from AppPrefs, RegionHelper and
 * ChannelManager. Conditions and key postfixes read these fields.
 */
public class ConfigSettings {
    /**
     * Region postfix of config keys, e.g. "US" in key_en_US.
     */
    public String country;
    /**
     * Matched by the Region condition.
     */
    public String region;
    public int freshInstallVersionCode;
    public String buildChannel;
    public String firstOpenChannel;
    /**
     * The user's fixed random number; -1 when not yet stored.
     */
    public int randomNumber = -1;
    /**
     * Fresh-install time in ms; 0 or less when unknown.
     */
    public long freshInstallTime;
}
