/*
 * Parses a rule condition string into a syntax tree and evaluates it against variable values
 * supplied by the caller. tokenize turns the text into tokens ending in an END marker, and Parser
 * builds Node trees by recursive descent. Each node's eval pulls values through Vars and reduces
 * every boolean result to 1.0 or 0.0. validate, varsOf and toVisual all reparse the source and
 * then walk the tree: validate checks variable names, varsOf collects them, and toVisual flattens
 * simple comparison chains into Visual clause lists that toExpression turns back into text.
 */
package com.selvalix.triggers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * 事件表达式：让规则的"如果"不只是固定选项，还能写成组合条件。
 *
 * 支持：数字与字符串比较（health < 50、dimension == "..."）、与或非（and、or、not / &&、||、!）、加减乘除取余与括号。
 * 字符串用双引号或单引号。
 *
 * 当成普通库来用（解析 → 语法树 → 求值），不做运行时代码生成。
 */
public final class EventExpr {

    /** 已知变量表（小写）。字符串变量另见 STRING_VARS。 */
    public static final Set<String> KNOWN_VARS = new TreeSet<>(Set.of(
            "health", "maxhealth", "healthpct", "absorption", "food", "saturation",
            "air", "maxair", "armor", "toughness", "xp", "level",
            "time", "moonphase", "light", "posx", "posy", "posz", "falldistance", "slot",
            "night", "raining", "thunder", "onground", "sprinting", "sneaking", "swimming",
            "onfire", "inwater", "underwater", "inlava", "riding", "elytra", "sleeping",
            "screenopen", "creative", "spectator",
            "dimension", "biome", "mainhand", "offhand", "gamemode"));

    /** 取字符串值的变量；其余均为数值（在无相关数据时取 0）。 */
    private static final Set<String> STRING_VARS = Set.of(
            "dimension", "biome", "mainhand", "offhand", "gamemode");

    /**
     * VarNode uses this to choose its default for a missing value, and Visual uses it to decide
     * whether a clause value gets quotes.
     */
    public static boolean isStringVar(String name) { return STRING_VARS.contains(name); }

    /** 变量求值来源（按玩家状态取值），由调用方实现。 */
    public interface Vars { Object get(String name); }

    // ---------- 词法 ----------
    private static final class Tok {
        // 种类: NUM / STR / IDENT / OP / END
        static final int NUM = 0, STR = 1, IDENT = 2, OP = 3, END = 4;
        /**
         * Only the field that matches kind is meaningful: num for NUM, and text for STR, IDENT and
         * OP.
         */
        int kind; double num; String text;
        Tok(int kind, double num, String text) { this.kind = kind; this.num = num; this.text = text; }
    }

    /**
     * Whitespace is skipped anywhere, and any character outside the recognised forms throws
     * ParseException.
     */
    private static List<Tok> tokenize(String src) throws ParseException {
        List<Tok> out = new ArrayList<>();
        int i = 0, n = src.length();
        while (i < n) {
            char c = src.charAt(i);
            if (Character.isWhitespace(c)) { i++; continue; }
            // A number may start with a dot, as in ".5". Digits and dots are consumed greedily, so
            // "1.2.3" becomes one token that fails Double.parseDouble and is reported as an
            // invalid number.
            if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(src.charAt(i + 1)))) {
                int j = i; while (j < n && (Character.isDigit(src.charAt(j)) || src.charAt(j) == '.')) j++;
                try { out.add(new Tok(Tok.NUM, Double.parseDouble(src.substring(i, j)), null)); }
                catch (NumberFormatException e) { throw new ParseException("无效数字: " + src.substring(i, j)); }
                i = j; continue;
            }
            if (Character.isLetter(c) || c == '_') {
                int j = i; while (j < n && (Character.isLetterOrDigit(src.charAt(j)) || src.charAt(j) == '_')) j++;
                // Identifiers are lowercased with Locale.ROOT, so "Health" matches "health". The
                // words and, or and not become OP tokens, which the parser treats like &&, || and
                // !.
                String w = src.substring(i, j).toLowerCase(Locale.ROOT);
                if (w.equals("and") || w.equals("&&") || w.equals("or") || w.equals("||") || w.equals("not"))
                    out.add(new Tok(Tok.OP, 0, w));
                else out.add(new Tok(Tok.IDENT, 0, w));
                i = j; continue;
            }
            // There are no escape sequences. A string ends at the next occurrence of its opening
            // quote, so the other quote kind may appear inside it.
            if (c == '"' || c == '\'') {
                int j = i + 1; StringBuilder s = new StringBuilder();
                while (j < n && src.charAt(j) != c) s.append(src.charAt(j++));
                if (j >= n) throw new ParseException("字符串缺少结束引号");
                out.add(new Tok(Tok.STR, 0, s.toString()));
                i = j + 1; continue;
            }
            // Two-character operators are tried before single characters so that "<=" is not split
            // into "<" and "=". A lone "=" matches neither check and throws.
            String two = (i + 1 < n) ? src.substring(i, i + 2) : "";
            if (two.equals("<=") || two.equals(">=") || two.equals("==") || two.equals("!=") || two.equals("&&") || two.equals("||")) {
                out.add(new Tok(Tok.OP, 0, two)); i += 2; continue;
            }
            if ("<>+-*/%()!".indexOf(c) >= 0) { out.add(new Tok(Tok.OP, 0, String.valueOf(c))); i++; continue; }
            throw new ParseException("无法识别的字符: " + c);
        }
        // The END sentinel lets peek always return a token, so parsePrimary can report an
        // unexpected end instead of running past the list.
        out.add(new Tok(Tok.END, 0, null));
        return out;
    }

    // ---------- 语法树 ----------
    public interface Node { Object eval(Vars vars); void collectVars(Set<String> out); }

    private static final class NumNode implements Node {
        final double v; NumNode(double v) { this.v = v; }
        public Object eval(Vars vars) { return v; }
        public void collectVars(Set<String> out) {}
    }
    private static final class StrNode implements Node {
        final String v; StrNode(String v) { this.v = v; }
        public Object eval(Vars vars) { return v; }
        public void collectVars(Set<String> out) {}
    }
    private static final class VarNode implements Node {
        final String name; VarNode(String name) { this.name = name; }
        public Object eval(Vars vars) {
            Object v = vars.get(name);
            // A variable the caller cannot supply reads as "" for string variables and 0
            // otherwise, so evaluation never fails on missing data.
            if (v == null) return isStringVar(name) ? "" : Double.valueOf(0);
            return v;
        }
        public void collectVars(Set<String> out) { out.add(name); }
    }
    private static final class UnaryNode implements Node {
        final String op; final Node child;
        UnaryNode(String op, Node child) { this.op = op; this.child = child; }
        public Object eval(Vars vars) {
            Object v = child.eval(vars);
            if (op.equals("-")) return -num(v);
            // Logical not: any truthy value gives 0.0 and anything else gives 1.0.
            return truth(v) ? 0.0 : 1.0;   // "!"
        }
        public void collectVars(Set<String> out) { child.collectVars(out); }
    }
    private static final class BinNode implements Node {
        final String op; final Node l, r;
        BinNode(String op, Node l, Node r) { this.op = op; this.l = l; this.r = r; }
        public Object eval(Vars vars) {
            switch (op) {
                // Java's && and || short-circuit here, so the right subtree is not evaluated when
                // the left side already decides the result.
                case "and", "&&" -> { return (truth(l.eval(vars)) && truth(r.eval(vars))) ? 1.0 : 0.0; }
                case "or", "||" -> { return (truth(l.eval(vars)) || truth(r.eval(vars))) ? 1.0 : 0.0; }
            }
            Object a = l.eval(vars), b = r.eval(vars);
            return switch (op) {
                case "==" -> equalsVal(a, b) ? 1.0 : 0.0;
                case "!=" -> equalsVal(a, b) ? 0.0 : 1.0;
                case "<" -> num(a) < num(b) ? 1.0 : 0.0;
                case "<=" -> num(a) <= num(b) ? 1.0 : 0.0;
                case ">" -> num(a) > num(b) ? 1.0 : 0.0;
                case ">=" -> num(a) >= num(b) ? 1.0 : 0.0;
                case "+" -> num(a) + num(b);
                case "-" -> num(a) - num(b);
                case "*" -> num(a) * num(b);
                // A zero divisor is replaced by 1e-9, so 5 / 0 evaluates to about 5e9 instead of
                // throwing or producing infinity.
                case "/" -> num(a) / (num(b) == 0 ? 1e-9 : num(b));
                // Remainder by zero yields 0.0.
                case "%" -> { double d = num(b); yield d == 0 ? 0.0 : num(a) % d; }
                default -> 0.0;
            };
        }
        public void collectVars(Set<String> out) { l.collectVars(out); r.collectVars(out); }
    }

    // ---------- 值 ----------
    public static double num(Object v) {
        // Strings are parsed as numbers after trimming, so " 12 " gives 12 and "nether" gives 0.
        // Any value that is neither a Number nor a String gives 0.
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof String) { try { return Double.parseDouble(((String) v).trim()); } catch (NumberFormatException e) { return 0; } }
        return 0;
    }
    private static boolean truth(Object v) { return num(v) != 0.0; }

    /**
     * Equality between a Number and a String is numeric when the string parses: 50 == "50" is
     * true, and 50 == "abc" is false. Two strings are compared as text. Two non-strings are
     * compared through num.
     */
    private static boolean equalsVal(Object a, Object b) {
        if (a instanceof String || b instanceof String) {
            if (a instanceof Number && b instanceof String) {
                try { return ((Number) a).doubleValue() == Double.parseDouble(((String) b).trim()); } catch (NumberFormatException e) { return false; }
            }
            if (b instanceof Number && a instanceof String) {
                try { return Double.parseDouble(((String) a).trim()) == ((Number) b).doubleValue(); } catch (NumberFormatException e) { return false; }
            }
            return String.valueOf(a).equals(String.valueOf(b));
        }
        return num(a) == num(b);
    }

    // ---------- 语法解析（递归下降） ----------
    private static final class Parser {
        final List<Tok> toks; int pos;
        Parser(List<Tok> toks) { this.toks = toks; }
        Tok peek() { return toks.get(pos); }
        Tok next() { return toks.get(pos++); }
        boolean isOp(String op) { Tok t = peek(); return t.kind == Tok.OP && op.equals(t.text); }

        /**
         * Precedence from loosest to tightest is or, and, not, comparison, + and -, * / and %,
         * unary minus, then primary. Each binary level loops, so operators at the same level
         * associate to the left.
         */
        Node parseOr() throws ParseException { Node n = parseAnd(); while (isOp("or") || isOp("||")) { String op = next().text; n = new BinNode(op, n, parseAnd()); } return n; }
        Node parseAnd() throws ParseException { Node n = parseNot(); while (isOp("and") || isOp("&&")) { String op = next().text; n = new BinNode(op, n, parseNot()); } return n; }
        /**
         * not binds looser than comparison, so "not health < 5" parses as not(health < 5). It
         * recurses, so "not not x" is allowed.
         */
        Node parseNot() throws ParseException { if (isOp("not") || isOp("!")) { next(); return new UnaryNode("!", parseNot()); } return parseCmp(); }
        Node parseCmp() throws ParseException {
            Node n = parseAdd(); Tok t = peek();
            // At most one comparison is taken per level. In "1 < 2 < 3" the second "<" is left
            // over, and parse rejects it as trailing content.
            if (t.kind == Tok.OP && Set.of("<", "<=", ">", ">=", "==", "!=").contains(t.text)) { next(); n = new BinNode(t.text, n, parseAdd()); }
            return n;
        }
        Node parseAdd() throws ParseException { Node n = parseMul(); while (isOp("+") || isOp("-")) { String op = next().text; n = new BinNode(op, n, parseMul()); } return n; }
        Node parseMul() throws ParseException { Node n = parseUnary(); while (isOp("*") || isOp("/") || isOp("%")) { String op = next().text; n = new BinNode(op, n, parseUnary()); } return n; }
        /**
         * Unary minus binds tighter than multiplication, so "-2 * 3" is (-2) * 3.
         */
        Node parseUnary() throws ParseException { if (isOp("-")) { next(); return new UnaryNode("-", parseUnary()); } return parsePrimary(); }
        Node parsePrimary() throws ParseException {
            Tok t = next();
            return switch (t.kind) {
                case Tok.NUM -> new NumNode(t.num);
                case Tok.STR -> new StrNode(t.text);
                case Tok.IDENT -> new VarNode(t.text);
                case Tok.OP -> {
                    // A parenthesis restarts at the loosest level, and the matching ")" must
                    // follow or parsing fails.
                    if ("(".equals(t.text)) { Node n = parseOr(); if (!isOp(")")) throw new ParseException("缺少右括号"); next(); yield n; }
                    throw new ParseException("意外的符号: " + t.text);
                }
                default -> throw new ParseException("表达式意外结束");
            };
        }
    }

    public static Node parse(String src) throws ParseException {
        if (src == null || src.isBlank()) throw new ParseException("表达式为空");
        Parser p = new Parser(tokenize(src));
        Node n = p.parseOr();
        // parseOr stops at the first token it cannot use, so leftover tokens such as "health 5"
        // are caught here.
        if (p.peek().kind != Tok.END) throw new ParseException("表达式末尾有多余内容");
        return n;
    }

    /** 校验：返回 null 表示合法，否则返回错误信息（含未知变量）。 */
    public static String validate(String src) { return validate(src, Set.of()); }

    /**
     * 校验：语法之外，变量名必须是内置变量，或 extraVars 中列出的名称。
     */
    public static String validate(String src, Set<String> extraVars) {
        Node root;
        // Syntax errors are returned as the ParseException message, before any variable is
        // checked.
        try { root = parse(src); } catch (ParseException e) { return e.getMessage(); }
        Set<String> used = new TreeSet<>();
        root.collectVars(used);
        // used is a TreeSet, so when several names are unknown the alphabetically first one is
        // reported.
        for (String v : used) {
            if (!KNOWN_VARS.contains(v) && !extraVars.contains(v)) return "未知变量: " + v;
        }
        return null;
    }

    // ---------- 可视化积木（表达式 ⇄ 子句列表） ----------
    /** 积木形式：连接符 + 比较子句列表（变量 + 运算符 + 数值/字符串）。 */
    public static final class Visual {
        /**
         * Plain text is written verbatim between clauses by toExpression.
         */
        public String logic = "and";               // 各子句之间的连接：and / or
        /** 子句列表，每条为 {varName, op, valueText} */
        public final List<String[]> clauses = new ArrayList<>();

        /** 还原为表达式文本。 */
        public String toExpression() {
            // For example, clauses {health, <, 50} and {dimension, ==, nether} with logic "and"
            // give: health < 50 and dimension == "nether".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < clauses.size(); i++) {
                if (i > 0) sb.append(' ').append(logic).append(' ');
                String[] c = clauses.get(i);
                String val = c[2].trim();
                // Double quotes are removed from string values because the tokenizer has no
                // escapes, so an inner quote would end the literal early. An empty numeric value
                // becomes 0 to keep the text parseable.
                if (isStringVar(c[0])) val = "\"" + val.replace("\"", "") + "\"";
                else if (val.isEmpty()) val = "0";
                sb.append(c[0]).append(' ').append(c[1]).append(' ').append(val);
            }
            return sb.toString();
        }
    }

    /**
     * 把表达式拆成"变量 比较 值"的积木列表。要求整体为同一连接符（全 且 或 全 或）的扁平比较链；
     * 否则返回 null，调用方退回文本编辑。
     */
    public static Visual toVisual(String src) {
        Node root;
        try { root = parse(src); } catch (ParseException e) { return null; }
        Visual v = new Visual();
        // Any comparison at the root becomes a single clause, and logic stays at its default of
        // "and".
        if (asClause(root, v)) return v;                 // 单个比较
        if (root instanceof BinNode b && (b.op.equals("and") || b.op.equals("or") || b.op.equals("&&") || b.op.equals("||"))) {
            String logic = (b.op.equals("or") || b.op.equals("||")) ? "or" : "and";
            v.logic = logic;
            // The connector of the root decides logic for the whole chain, and any node joined by
            // the other connector makes flatten fail.
            return flatten(root, logic, v) ? v : null;
        }
        return null;
    }

    /** 沿同一连接符展开扁平链；遇到非比较或混连接符即失败。 */
    private static boolean flatten(Node n, String logic, Visual out) {
        // "and" and "&&" count as the same connector, as do "or" and "||". In "a < 1 and b < 2 or
        // c < 3" the root is "or", and its left child is an "and" node that is not a comparison,
        // so the result is null.
        if (n instanceof BinNode b && (b.op.equals(logic)
                || (logic.equals("and") && b.op.equals("&&")) || (logic.equals("or") && b.op.equals("||")))) {
            return flatten(b.l, logic, out) && flatten(b.r, logic, out);
        }
        return asClause(n, out);
    }

    /** 把一个比较节点记为子句（保证左侧为变量、右侧为字面量，必要时翻转运算符）。 */
    private static boolean asClause(Node n, Visual out) {
        // Both sides cannot be variables, so "health < maxhealth" is rejected. Arithmetic on
        // either side is rejected too.
        if (!(n instanceof BinNode b)) return false;
        if (!Set.of("<", "<=", ">", ">=", "==", "!=").contains(b.op)) return false;
        if (b.l instanceof VarNode vn && (b.r instanceof NumNode || b.r instanceof StrNode)) {
            out.clauses.add(new String[]{vn.name, b.op, valueText(b.r)});
            return true;
        }
        if (b.r instanceof VarNode vn && (b.l instanceof NumNode || b.l instanceof StrNode)) {
            // For example, "50 > health" is stored as {health, <, 50}.
            out.clauses.add(new String[]{vn.name, flip(b.op), valueText(b.l)}); // "字面量 op 变量" 翻转为 "变量 翻转op 字面量"
            return true;
        }
        return false;
    }

    private static String valueText(Node n) {
        if (n instanceof NumNode nn) {
            // For example, 50.0 becomes "50", and 0.5 stays "0.5".
            double d = nn.v;                              // 整数去掉小数点，更易读
            // A whole number below 1e15 is printed without a fraction: 50.0 becomes "50", while
            // 0.5 stays "0.5" and 0.0005 "0.0005" (plain, as the tokenizer reads no exponent).
            return (d == Math.floor(d) && Math.abs(d) < 1e15) ? String.valueOf((long) d)
                    : BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        }
        // asClause only passes NumNode or StrNode here, so the cast holds.
        return ((StrNode) n).v;
    }
    private static String flip(String op) {
        return switch (op) {
            case "<" -> ">"; case "<=" -> ">="; case ">" -> "<"; case ">=" -> "<=";
            // == and != read the same in both directions and are returned unchanged.
            default -> op;
        };
    }

    /** 表达式用到的全部变量名。 */
    public static Set<String> varsOf(String src) {
        Set<String> out = new TreeSet<>();
        // Unparseable text yields an empty set instead of an error.
        try { parse(src).collectVars(out); } catch (ParseException ignored) { }
        return out;
    }

    private EventExpr() {}

    /** 表达式错误。 */
    public static final class ParseException extends Exception { public ParseException(String m) { super(m); } }
}
