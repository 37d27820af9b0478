// Stand-in for the platform class kd.bos.logging.LogFactory: errors go to standard error, the rest is dropped.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        // Here only errors reach standard error, while info, debug and warn are dropped; the
        // platform's logger passes every level on to its configured logging backend.
        return new Log() {
            @Override
            public void info(String message, Object... args) {
            }

            @Override
            public void debug(String message, Object... args) {
            }

            @Override
            public void warn(String message, Object... args) {
            }

            @Override
            public void warn(Throwable e) {
            }

            @Override
            public void error(String message, Object... args) {
                System.err.println("[" + name + "] " + message);
            }

            @Override
            public void error(Throwable e) {
                System.err.println("[" + name + "] " + e);
            }

            @Override
            public boolean isDebugEnabled() {
                return false;
            }

            @Override
            public boolean isInfoEnabled() {
                return false;
            }
        };
    }
}
