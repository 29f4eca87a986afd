package app.tracking;

/**
 * The settings endpoint: the "rule.url" system property, by default the fixed one; not derived
 * from ApiUrls or ApiConfig.
 */
public class RuleConfigUrl {
    public static String url() {
            return System.getProperty("rule.url", "https://vg-rule.report.example/rule/config/global/info");
    }
}
