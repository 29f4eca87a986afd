/*
 * One shared holder for the previous page's title and name. Both start null and are set
 * independently, and the volatile fields make each write visible to other threads at once.
 */
package app.autotrack;

/**
 * Title and name of the previously viewed page, sent as the referrer of the next page view.
 */
public final class ReferrerTracker {

    private static final ReferrerTracker INSTANCE = new ReferrerTracker();

    private volatile String referrerTitle;
    private volatile String referrerName;

    public static ReferrerTracker getInstance() {
        return INSTANCE;
    }

    public String getReferrerTitle() {
        return referrerTitle;
    }

    public void setReferrerTitle(String referrerTitle) {
        this.referrerTitle = referrerTitle;
    }

    public String getReferrerName() {
        return referrerName;
    }

    public void setReferrerName(String referrerName) {
        this.referrerName = referrerName;
    }
}
