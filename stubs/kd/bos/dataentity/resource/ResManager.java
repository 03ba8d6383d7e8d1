/*
 * Stand-in for the host platform: localized texts. The text is returned as given; with args it is
 * filled in by String.format.
 */
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {}

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
