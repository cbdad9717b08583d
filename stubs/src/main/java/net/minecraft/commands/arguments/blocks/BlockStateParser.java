// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Reads "ns:block[prop=value,...]{nbt}" into a block state. */
public class BlockStateParser {
    private BlockStateParser() {}

    public static BlockResult parseForBlock(HolderLookup<Block> blocks, String input, boolean allowNbt) throws CommandSyntaxException {
        return parseForBlock(blocks, new StringReader(input), allowNbt);
    }
    public static BlockResult parseForBlock(HolderLookup<Block> blocks, StringReader reader, boolean allowNbt) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && idChar(reader.peek())) reader.skip();
        String idText = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = ResourceLocation.tryParse(idText);
        if (id == null) throw error("Invalid ID '" + idText + "'", reader);
        Optional<? extends Holder<Block>> holder = blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) { reader.setCursor(start); throw error("Unknown block type '" + id + "'", reader); }
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        Map<Property<?>, Comparable<?>> properties = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                String name = reader.readString();
                Property<?> p = block.getStateDefinition().getProperty(name);
                if (p == null) throw error("Block " + id + " does not have property '" + name + "'", reader);
                if (properties.containsKey(p)) throw error("Property '" + name + "' can only be set once for block " + id, reader);
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                state = set(state, p, reader.readString(), properties, reader);
                reader.skipWhitespace();
                // Unlike the game's parser, which throws unless a comma or a closing bracket
                // follows each value, this stub loops without a separator, so "[a=b c=d]" is
                // accepted here.
                if (reader.canRead() && reader.peek() == ',') { reader.skip(); reader.skipWhitespace(); }
            }
            reader.expect(']');
        }
        CompoundTag nbt = null;
        if (allowNbt && reader.canRead() && reader.peek() == '{') nbt = new TagParser(reader).readStruct();
        return new BlockResult(state, properties, nbt);
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> p, String value, Map<Property<?>, Comparable<?>> props, StringReader reader) throws CommandSyntaxException {
        Optional<T> v = p.getValue(value);
        if (v.isEmpty()) throw error("Block property '" + p.getName() + "' can't take '" + value + "'", reader);
        props.put(p, v.get());
        return state.setValue(p, v.get());
    }
    private static boolean idChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
    private static CommandSyntaxException error(String message, StringReader reader) {
        // Messages here are fixed English literals, while the game builds these errors from
        // translatable components, so the text players see can differ.
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }

    public record BlockResult(BlockState blockState, Map<Property<?>, Comparable<?>> properties, @Nullable CompoundTag nbt) {}
}
