// Stand-in for the platform interface kd.bos.logging.Log.
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void debug(String message, Object... args);

    void warn(String message, Object... args);

    void warn(Throwable e);

    void error(String message, Object... args);

    void error(Throwable e);

    boolean isDebugEnabled();

    boolean isInfoEnabled();
}
