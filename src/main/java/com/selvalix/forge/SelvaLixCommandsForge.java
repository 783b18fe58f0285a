/*
 * Builds the /selvalix command tree in two forms over the same ModCommands actions. register runs
 * each action in place and echoes the text it returns to the command source. registerServer hands
 * each action to ModCommands.runOnClient and uses what that returns as the command result. Both
 * trees offer the same sub-words: bare /selvalix for help, on, off, toggle, preset with a name,
 * and trigger with an event, with suggestions taken from ModCommands.presets() and eventIds(). A
 * sub-command added to one tree does not appear in the other unless it is added there too.
 */
package com.selvalix.forge;

import com.selvalix.ModCommands;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/** Registers /selvalix commands on Forge. */
public final class SelvaLixCommandsForge {
    private SelvaLixCommandsForge() {}

    /**
     * Toggle passes null rather than a Boolean, so setEnabled has to accept a null argument. The
     * name and event arguments use greedyString, which takes the rest of the input, spaces
     * included, so a preset name like "soft glow" arrives whole. Because of that, nothing can
     * follow either argument in its branch.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("selvalix")
                .executes(ctx -> say(ctx.getSource(), ModCommands.help()))
                .then(Commands.m_82127_("on").executes(ctx -> say(ctx.getSource(), ModCommands.setEnabled(true))))
                .then(Commands.m_82127_("off").executes(ctx -> say(ctx.getSource(), ModCommands.setEnabled(false))))
                .then(Commands.m_82127_("toggle").executes(ctx -> say(ctx.getSource(), ModCommands.setEnabled(null))))
                .then(Commands.m_82127_("preset")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(ModCommands.presets(), b))
                                .executes(ctx -> say(ctx.getSource(),
                                        ModCommands.applyPreset(StringArgumentType.getString(ctx, "name"))))))
                .then(Commands.m_82127_("trigger")
                        .then(Commands.m_82129_("event", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(ModCommands.eventIds(), b))
                                .executes(ctx -> say(ctx.getSource(),
                                        ModCommands.trigger(StringArgumentType.getString(ctx, "event")))))));
    }

    /**
     * Wraps message in a chat Component, sends it to source, and returns 1 so the dispatcher
     * counts one successful run.
     */
    private static int say(CommandSourceStack source, String message) {
        source.m_243053_(Component.m_237113_(message));
        return 1;
    }

    /** Server-side variant: each action is forwarded to the client via runOnClient. */
    public static void registerServer(CommandDispatcher<CommandSourceStack> d) {
        // The action lambdas read the name and event arguments from ctx only when runOnClient
        // invokes them. Their returned text is not echoed through say here.
        d.register(Commands.m_82127_("selvalix")
                .executes(ctx -> ModCommands.runOnClient(ModCommands::help))
                .then(Commands.m_82127_("on").executes(ctx -> ModCommands.runOnClient(() -> ModCommands.setEnabled(true))))
                .then(Commands.m_82127_("off").executes(ctx -> ModCommands.runOnClient(() -> ModCommands.setEnabled(false))))
                .then(Commands.m_82127_("toggle").executes(ctx -> ModCommands.runOnClient(() -> ModCommands.setEnabled(null))))
                .then(Commands.m_82127_("preset")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(ModCommands.presets(), b))
                                .executes(ctx -> ModCommands.runOnClient(
                                        () -> ModCommands.applyPreset(StringArgumentType.getString(ctx, "name"))))))
                .then(Commands.m_82127_("trigger")
                        .then(Commands.m_82129_("event", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(ModCommands.eventIds(), b))
                                .executes(ctx -> ModCommands.runOnClient(
                                        () -> ModCommands.trigger(StringArgumentType.getString(ctx, "event")))))));
    }
}
