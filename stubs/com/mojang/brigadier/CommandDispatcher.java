// Small working replacement for Brigadier's CommandDispatcher: registers, parses, runs and completes commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // Gives the node held in the tree. After a merge with an earlier literal of the same name,
        // that is the earlier node, while Brigadier's register returns the freshly built one.
        return root.getChild(command.getLiteral());
    }

    /** Runs the input (without the leading slash); returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error() != null) throw parse.error();
        Command<S> command = parse.node().getCommand();
        if (command == null)
            throw new CommandSyntaxException("Unknown or incomplete command", parse.input(), parse.input().length());
        return command.run(new CommandContext<>(parse.source(), parse.input(), parse.arguments()));
    }

    /** Matches space-separated tokens against the tree: literals exactly, then arguments. */
    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        CommandNode<S> node = root;
        CommandNode<S> parent = root;
        int start = 0;
        Map<String, Object> args = new LinkedHashMap<>();
        Map<String, Object> before = new LinkedHashMap<>();
        while (reader.canRead()) {
            if (node != root) reader.skip(); // the space after the previous token
            int tokenStart = reader.getCursor();
            CommandNode<S> next = null;
            Object value = null;
            // Takes the first child whose token parses and ends at a space or the end, with no
            // backtracking and no requirement checks. Brigadier parses each relevant child and
            // keeps the best result.
            for (CommandNode<S> child : node.getChildren()) {
                reader.setCursor(tokenStart);
                try {
                    value = child.parse(reader);
                } catch (CommandSyntaxException e) {
                    continue;
                }
                if (!reader.canRead() || reader.peek() == ' ') {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command", input, tokenStart);
                return new ParseResults<>(input, source, node, args, error, node, tokenStart, args);
            }
            parent = node;
            start = tokenStart;
            before = new LinkedHashMap<>(args);
            if (!next.isLiteral()) args.put(next.getName(), value);
            node = next;
        }
        return new ParseResults<>(input, source, node, args, null, parent, start, before);
    }

    /** Completions for the token at the end of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = new CommandContext<>(parse.source(), parse.input(), parse.tokenArguments());
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parse.tokenParent().getChildren())
            futures.add(child.listSuggestions(context, new SuggestionsBuilder(parse.input(), parse.tokenStart())));
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                .thenApply(v -> Suggestions.merge(futures.stream().map(CompletableFuture::join).toList()));
    }
}
