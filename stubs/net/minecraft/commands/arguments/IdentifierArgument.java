package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's IdentifierArgument: a well-formed identifier. */
public final class IdentifierArgument implements ArgumentType<Identifier> {

    public static IdentifierArgument id() {
        return new IdentifierArgument();
    }

    public static Identifier getId(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Identifier.class);
    }

    /**
     * Takes one whole word as a String, unlike Brigadier's ArgumentType, which reads from a
     * StringReader.
     */
    @Override
    public Identifier parse(String word) throws CommandSyntaxException {
        try {
            return Identifier.parse(word);
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException(e.getMessage());
        }
    }
}
