package app.localization;

/**
 * The plural categories that PluralRules maps counts to, and the SDK's version.
 */
public final class PluralRuleTypes {

    public enum PluralCategory {
        Zero, One, Two, Few, Many, Other
    }

    /**
     * The version init logs, updates send and the meta file's module versions are compared with.
     */
    public static String sdkVersion() {
        return "4.0.0";
    }
}
