/*
 * Stand-in for the live-video SDK's crash handler settings (the SDK is on no registry): the one
 * shared instance DefaultUEH is built with.
 */
package logger;

public class UEHConfig {

    private static final UEHConfig INSTANCE = new UEHConfig();

    public static UEHConfig getInstance() {
        return INSTANCE;
    }
}
