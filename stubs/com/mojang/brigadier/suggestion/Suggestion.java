// Small working replacement for Brigadier's Suggestion: a completion text replacing the input from start.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
    public String getText() { return text; }
}
