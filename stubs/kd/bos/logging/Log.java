/*
 * Stand-in for the host platform: a logger writing to stderr, with {} placeholders filled in
 * order.
 */
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void warn(String message, Object... args) {
        write("WARN", message, args);
    }

    public void error(String message, Throwable t) {
        write("ERROR", message);
        if (t != null) {
            t.printStackTrace();
        }
    }

    /**
     * Every level goes straight to stderr here, unlike the platform logger, which writes through
     * its configured logging backend.
     */
    private void write(String level, String message, Object... args) {
        StringBuilder sb = new StringBuilder(message == null ? "null" : message);
        for (Object arg : args) {
            int at = sb.indexOf("{}");
            if (at < 0) {
                break;
            }
            sb.replace(at, at + 2, String.valueOf(arg));
        }
        System.err.println(level + " " + name + " - " + sb);
    }
}
