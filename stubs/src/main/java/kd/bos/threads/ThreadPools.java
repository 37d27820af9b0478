// Stand-in for the platform class kd.bos.threads.ThreadPools: runs work off the request thread; here at once.
package kd.bos.threads;

public class ThreadPools {

    public static void executeOnce(String name, Runnable task) {
        task.run();
    }
}
