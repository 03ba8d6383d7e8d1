/*
 * Stand-in for the host platform: hands out stderr loggers.
 */
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {}

    public static Log getLog(Class<?> cls) {
        return new Log(cls.getName());
    }
}
