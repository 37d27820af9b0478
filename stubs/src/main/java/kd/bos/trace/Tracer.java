// Stand-in for the platform class kd.bos.trace.Tracer: the platform's call tracing; the stand-in traces nothing.
package kd.bos.trace;

public final class Tracer {

    private Tracer() {
    }

    public static TraceSpan create(String type, String name) {
        return new TraceSpan();
    }
}
