// Stand-in for the platform class kd.bos.trace.TraceSpan: one traced call; here closing it records nothing.
package kd.bos.trace;

public class TraceSpan {

    public void close() {
    }
}
