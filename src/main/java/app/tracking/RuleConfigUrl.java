package app.tracking;

/**
 * Fixed endpoint, not derived from ApiUrls or ApiConfig.
 */
public class RuleConfigUrl {
    public static String url() {
            return "https://vg-rule.report.example/rule/config/global/info";
    }
}
