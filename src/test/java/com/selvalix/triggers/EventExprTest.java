/*
 * Tests EventExpr on its own. It parses and evaluates against a fixed lookup, reports errors
 * through ParseException and validate, turns flat expressions into Visual clause lists and back,
 * and collects variable names with varsOf.
 */
package com.selvalix.triggers;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Job 16: EventExpr parse / eval, validate, toVisual, varsOf. */
class EventExprTest {
    /**
     * Booleans are given as 0.0/1.0. A name not in the map comes back null from Map.get, which the
     * test about missing data relies on.
     */
    static final Map<String, Object> STATE = Map.of("health", 5.0, "raining", 0.0, "food", 12.0,
            "dimension", "minecraft:overworld");

    /**
     * Evaluates with STATE::get as the variable lookup and converts the result with num, so a true
     * comparison reads as 1 and false as 0.
     */
    static double eval(String src) throws Exception {
        return EventExpr.num(EventExpr.parse(src).eval(STATE::get));
    }

    @Test
    void evaluatesWithPrecedenceStringsAndOperatorWords() throws Exception {
        assertEquals(1, eval("health < 10 and not raining"));
        // Variable names ignore case, and &&, ||, ! work the same as and, or, not.
        assertEquals(1, eval("HEALTH < 10 && !raining || food > 100"));
        // "not" applies to the whole comparison: not (5 > 10) is 1.
        assertEquals(1, eval("not health > 10"), "not binds looser than a comparison");
        assertEquals(7, eval("1 + 2 * 3"));
        assertEquals(9, eval("(1 + 2) * 3"));
        assertEquals(-6, eval("-2 * 3"));
        assertEquals(2, eval("food % 5"));
        // Modulo by zero yields 0 rather than failing.
        assertEquals(0, eval("food % 0"));
        // Division by zero yields a large finite value, within 1 of 5e9 (health 5 over 0), instead
        // of infinity.
        assertEquals(5e9, eval("health / 0"), 1);
        assertEquals(0, eval("health >= 5 and food <= 11"));
        assertEquals(1, eval("health != 4 or raining"));
        assertEquals(1, eval("dimension == 'minecraft:overworld'"));
        assertEquals(0, eval("dimension == \"MINECRAFT:OVERWORLD\""), "strings compare case-sensitively");
        // A numeric string compared with a number is compared as a number: '12' equals food 12.
        assertEquals(1, eval("'12' == food"), "a numeric string against a number");
        // Neither biome nor armor is in STATE, yet both comparisons hold.
        assertEquals(1, eval("biome == '' and armor == 0"), "no data: '' for a string variable, 0 otherwise");
        assertEquals(1, eval(".5 + 0.5"));
    }

    @Test
    void parseErrorsAndValidate() {
        // Each input must throw ParseException, including a chained comparison, a single "=", a
        // malformed number and a leading binary operator.
        for (String bad : List.of("", " ", "health <", "(health", "health 5", "a < b < c", "'open", "health = 5",
                "1.2.3", "health # 2", "* 2"))
            assertThrows(EventExpr.ParseException.class, () -> EventExpr.parse(bad), bad);
        // validate returns null when the expression is fine and otherwise a message. Names outside
        // the built-ins and the given set are reported, here bar but not zed.
        assertNull(EventExpr.validate("health < 5 and biome == 'minecraft:plains'"));
        assertEquals("缺少右括号", EventExpr.validate("(health < 5"));
        assertEquals("未知变量: bar", EventExpr.validate("zed > 1 or bar < 2 or health > 0", Set.of("zed")));
        assertNull(EventExpr.validate("zed > 1", Set.of("zed")));
    }

    @Test
    void visualClausesRoundTrip() {
        // A single chain of comparisons joined by one kind of logic becomes clauses. A literal on
        // the left is flipped, so 10 <= food becomes food >= 10.
        EventExpr.Visual v = EventExpr.toVisual("health < 5 && 10 <= food and dimension == 'minecraft:the_end'");
        assertEquals("and", v.logic);
        assertArrayEquals(new String[]{"food", ">=", "10"}, v.clauses.get(1), "literal first is flipped");
        // toExpression writes the canonical form: "and" instead of &&, and double quotes around
        // strings.
        assertEquals("health < 5 and food >= 10 and dimension == \"minecraft:the_end\"", v.toExpression());
        assertEquals("or", EventExpr.toVisual("health < 0.5 || food > 3").logic);
        assertArrayEquals(new String[]{"health", "<", "0.5"}, EventExpr.toVisual("health < 0.5 or food > 3").clauses.get(0));
        assertEquals(1, EventExpr.toVisual("health > 2").clauses.size());
        // Anything beyond a flat list of variable-versus-literal comparisons under one logic gives
        // null: mixed and/or, arithmetic, not, two variables, a bare name, or a parse error.
        for (String notFlat : List.of("health < 1 and food < 2 or raining > 0", "health + 1 < 5", "not health < 5",
                "health < food", "health", "health <"))
            assertNull(EventExpr.toVisual(notFlat), notFlat);

        // toExpression trims the value and drops inner double quotes, and an empty value becomes
        // 0. The result must pass validate.
        v = new EventExpr.Visual();
        v.logic = "or";
        v.clauses.add(new String[]{"biome", "==", " minecraft:\"plains\" "});
        v.clauses.add(new String[]{"health", ">", ""});
        assertEquals("biome == \"minecraft:plains\" or health > 0", v.toExpression());
        assertNull(EventExpr.validate(v.toExpression()));
    }

    @Test
    void varsOfListsEveryVariable() {
        // Names are collected through arithmetic, parentheses and not. An unparseable or
        // literal-only expression gives an empty set.
        assertEquals(Set.of("biome", "health", "maxhealth", "mine"),
                EventExpr.varsOf("health < maxhealth / 2 and (biome == 'x' or not mine)"));
        assertEquals(Set.of(), EventExpr.varsOf("health <"));
        assertEquals(Set.of(), EventExpr.varsOf("1 + 2"));
    }
}
