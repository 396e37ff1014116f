/*
 * Fixed configuration read as static constants. Settings.google.analytics.enabled is true through
 * the nested Google and GoogleAnalytics holders, hasOneSignal is false, and hasPushe and
 * hasCymetec are true.
 */
package ir.belvivia.inet;

public final class Settings {

    public static final Google google = new Google(new GoogleAnalytics(true));
    public static final Boolean hasOneSignal = false;
    public static final Boolean hasPushe = true;
    public static final Boolean hasCymetec = true;


    public static final class Google {
        public final GoogleAnalytics analytics;

        public Google(GoogleAnalytics analytics) {
            this.analytics = analytics;
        }
    }


    public static final class GoogleAnalytics {
        public final Boolean enabled;

        public GoogleAnalytics(Boolean enabled) {
            this.enabled = enabled;
        }
    }
}
