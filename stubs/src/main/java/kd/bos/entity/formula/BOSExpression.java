// Stand-in for the platform class kd.bos.entity.formula.BOSExpression: a condition text and the fields it reads.
package kd.bos.entity.formula;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text is a condition as FormulaEngine evaluates it, e.g. {@code biztype.number = '110' and
 * (org = 100 or org = 200)}: its fields are the names outside quotes that are not words of the
 * language (and, or, not, in, like, true, false, null).
 */
public class BOSExpression {

    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|[A-Za-z_][\\w.]*");

    private static final List<String> WORDS = Arrays.asList("and", "or", "not", "in", "like", "true", "false", "null");

    private final String expr;

    public BOSExpression(String expr) {
        this.expr = expr == null ? "" : expr;
    }

    public String getExpr() {
        return expr;
    }

    public Set<String> getVars() {
        Set<String> vars = new LinkedHashSet<>();
        Matcher m = TOKEN.matcher(expr);
        while (m.find()) {
            String t = m.group();
            char c = t.charAt(0);
            if (c != '\'' && c != '"' && !WORDS.contains(t.toLowerCase())) {
                vars.add(t);
            }
        }
        return vars;
    }
}
