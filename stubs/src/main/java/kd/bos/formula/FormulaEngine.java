// Stand-in for the platform class kd.bos.formula.FormulaEngine: evaluates a condition on named values.
package kd.bos.formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.standin.Values;

/**
 * The language: comparisons {@code field op value} with op one of = == <> != > >= < <= like, or
 * {@code field in (v1, v2)}; joined by and / or (and binds closer), not, and parentheses. A value is
 * 'text', "text", a number, true, false, null or another field. A field's value comes from the
 * context (a row stands for its id); a field not in the context is null.
 */
public class FormulaEngine {

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*('(?:[^']|'')*'|\"[^\"]*\"|-?\\d+(?:\\.\\d+)?|[A-Za-z_][\\w.]*|>=|<=|<>|!=|==|=|>|<|\\(|\\)|,)");

    /**
     * This stub ignores the functions map and reads only the condition language described above.
     * An expression that calls a custom function, which the platform engine resolves from that
     * map, fails here: for example, f(x) leaves an unexpected '(' and throws
     * IllegalArgumentException.
     */
    public static Object execExcelFormula(String expr, Map<String, Object> ctx, Map<String, Object> functions) {
        Parser p = new Parser(expr, ctx);
        Object v = p.or();
        if (p.pos < p.tokens.size()) {
            throw new IllegalArgumentException("unexpected '" + p.tokens.get(p.pos) + "' in: " + expr);
        }
        return v;
    }

    private static final class Parser {
        final List<String> tokens = new ArrayList<>();
        final Map<String, Object> ctx;
        int pos;

        Parser(String expr, Map<String, Object> ctx) {
            this.ctx = ctx;
            Matcher m = TOKEN.matcher(expr);
            int at = 0;
            while (at < expr.length() && m.find(at) && m.start() == at) {
                tokens.add(m.group(1));
                at = m.end();
            }
            if (!expr.substring(at).trim().isEmpty()) {
                throw new IllegalArgumentException("cannot read: " + expr.substring(at));
            }
        }

        boolean word(String w) {
            if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(w)) {
                pos++;
                return true;
            }
            return false;
        }

        Object or() {
            Object v = and();
            while (word("or")) {
                Object r = and();
                v = Values.toBoolean(v) || Values.toBoolean(r);
            }
            return v;
        }

        Object and() {
            Object v = not();
            while (word("and")) {
                Object r = not();
                v = Values.toBoolean(v) && Values.toBoolean(r);
            }
            return v;
        }

        Object not() {
            return word("not") ? !Values.toBoolean(not()) : compare();
        }

        Object compare() {
            if (word("(")) {
                Object v = or();
                expect(")");
                return v;
            }
            Object left = operand();
            if (word("in")) {
                expect("(");
                boolean found = false;
                do {
                    found |= Values.same(left, operand());
                } while (word(","));
                expect(")");
                return found;
            }
            String op = pos < tokens.size() ? tokens.get(pos) : "";
            switch (op.toLowerCase()) {
                case "=":
                case "==":
                    pos++;
                    return Values.same(left, operand());
                case "<>":
                case "!=":
                    pos++;
                    return !Values.same(left, operand());
                case ">":
                case ">=":
                case "<":
                case "<=":
                    pos++;
                    Object right = operand();
                    if (left == null || right == null) {
                        return false;
                    }
                    int c = Values.compare(left, right);
                    return op.equals(">") ? c > 0 : op.equals(">=") ? c >= 0 : op.equals("<") ? c < 0 : c <= 0;
                case "like":
                    pos++;
                    Object pattern = operand();
                    if (left == null || pattern == null) {
                        return false;
                    }
                    StringBuilder regex = new StringBuilder();
                    for (char ch : pattern.toString().toCharArray()) {
                        regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
                    }
                    return left.toString().matches(regex.toString());
                default:
                    return left;
            }
        }

        Object operand() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("a value is missing");
            }
            String t = tokens.get(pos++);
            if (t.startsWith("'")) {
                return t.substring(1, t.length() - 1).replace("''", "'");
            }
            if (t.startsWith("\"")) {
                return t.substring(1, t.length() - 1);
            }
            if (Character.isDigit(t.charAt(0)) || t.charAt(0) == '-') {
                return Values.toDecimal(t);
            }
            if ("true".equalsIgnoreCase(t) || "false".equalsIgnoreCase(t)) {
                return Boolean.valueOf(t.toLowerCase());
            }
            if ("null".equalsIgnoreCase(t)) {
                return null;
            }
            return Values.plain(ctx == null ? null : ctx.get(t));
        }

        void expect(String t) {
            if (!word(t)) {
                throw new IllegalArgumentException("'" + t + "' is missing");
            }
        }
    }
}
