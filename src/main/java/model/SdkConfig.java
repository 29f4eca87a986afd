/*
 * Plain holder of the SDK's remote settings: public mutable fields with no validation, filled by
 * the parser and read through direct field access.
 */
package model;

/**
 * The SDK's remote settings, under the server's key names (SettingParser writes them). Times are in
 * seconds; 0 or less means the reader's default.
 */
public final class SdkConfig {

    public String receiverDomain;
    public String ruleDomain;
    public String receiverSdkLogDomain;

    public long settingInterval;
    public long ruleInterval;
    /**
     * Lower and upper bounds of the setting polling range; the rule range below has the same
     * shape.
     */
    public long settingPollingMinRange;
    public long settingPollingMaxRange;
    public long rulePollingMinRange;
    public long rulePollingMaxRange;

    /** Timeout of the event and self-log receivers. */
    public int receiverTimeout;
    public int ruleTimeout;
    public int settingTimeout;
    /** Retries of the event and self-log receivers. */
    public int receiverRetryTimes;
    public int ruleRetryTimes;
    public int settingRetryTimes;
    public int oaidTimeout;
    public int gaidTimeout;
    public int metaTimeout;
    public int attDataInterval;
    public int attRetryLimit;
    public int attTimeout;
    public int attValidity;
    public int attRequestInterval;
    public int eventPollingInterval;
    public int eventPollingMaxCount;
}
