// Small working replacement for Brigadier's ParseResults: how far an input got through the command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

/**
 * node is the deepest node reached and arguments what was parsed on the way; error is set when
 * the input did not fully match. The last token (the one being typed) starts at tokenStart and
 * is completed from the children of tokenParent, with tokenArguments parsed before it.
 */
public record ParseResults<S>(String input, S source, CommandNode<S> node, Map<String, Object> arguments,
                              CommandSyntaxException error, CommandNode<S> tokenParent, int tokenStart,
                              Map<String, Object> tokenArguments) {
}
