// Small working replacement for Brigadier's Suggestion: a completion text replacing the input from start.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
    public String getText() { return text; }
    public int getStart() { return start; }

    /** The input with this suggestion applied. */
    public String apply(String input) {
        return input.substring(0, start) + text;
    }
}
