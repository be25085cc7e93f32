package dravoria.polytron.com.polytronaudioconnect;

/**
 * The build values that an Android Gradle build generates; the Maven build keeps them here.
 * FLAVOR picks the push topics in PushMessagingService.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "dravoria.polytron.com.polytronaudioconnect";
    public static final String FLAVOR = "production";
    public static final String VERSION_NAME = "1.0";
}
