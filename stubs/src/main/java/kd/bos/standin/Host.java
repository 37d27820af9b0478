// The stand-in's own: the start. It plays the platform's part for one user: opens a form and reads actions.
package kd.bos.standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Host DATAFILE FORMID opens the form, then reads one action a line from standard input:
 * set FIELD VALUE, setrow ROW FIELD VALUE, click KEY, item KEY, op KEY, event KEY NAME ARGS,
 * scan CODE, f7 FIELD [ROW], confirm yes|no, close, show, pager ENTRY PAGE, search KEY text TEXT|focus|cancel,
 * chart KEY LABEL, open FORMID [JSON], api CLASS [JSON], url LINK, skill CLASS CODE, service CLASS METHOD ARGS.
 * A line starting with # is skipped.
 */
public final class Host {

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Host DATAFILE FORMID < actions");
            System.exit(2);
        }
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        Store.load(args[0]);
        Session session = new Session(out);
        run(session, out, () -> session.open(args[1]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && session.current() != null) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            out.println("> " + line.trim());
            String action = line;
            run(session, out, () -> session.act(action));
        }
    }

    private static void run(Session session, PrintStream out, Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            out.println("  failed: " + cause);
            for (StackTraceElement el : cause.getStackTrace()) {
                if (el.getClassName().startsWith("kd.scmc.mobim")) {
                    out.println("    at " + el);
                    break;
                }
            }
            session.printChanges();
        }
    }
}
