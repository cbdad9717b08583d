// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** An item, a count and the stack's data components (kept in a map, coded with each type's codecs). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** {id, count, components:{type id: value}}; an empty stack does not encode (use OPTIONAL_CODEC). */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) return DataResult.error(() -> "Empty ItemStack not allowed");
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("id"), ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()))));
            map.put(ops.createString("count"), ops.createInt(stack.getCount()));
            Map<T, T> comps = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> e : stack.components.entrySet()) {
                Codec<Object> codec = codecOf(e.getKey());
                if (codec == null) continue;
                DataResult<T> value = codec.encodeStart(ops, e.getValue());
                if (value.isError()) return DataResult.error(() -> "Bad component " + e.getKey() + ": " + value.errorMessage().orElse(""));
                comps.put(ops.createString(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()))), value.getOrThrow());
            }
            if (!comps.isEmpty()) map.put(ops.createString("components"), ops.createMap(comps));
            return DataResult.success(ops.createMap(map));
        }
        @Override public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            if (input == null) return DataResult.error(() -> "Missing input");
            return ops.getMapValues(input).flatMap(entries -> {
                Map<String, T> fields = new LinkedHashMap<>();
                entries.forEach(p -> ops.getStringValue(p.getFirst()).result().ifPresent(k -> fields.put(k, p.getSecond())));
                T id = fields.get("id");
                if (id == null) return DataResult.error(() -> "No item id in " + fields.keySet());
                Optional<String> name = ops.getStringValue(id).result();
                ResourceLocation key = name.map(ResourceLocation::tryParse).orElse(null);
                if (key == null || !BuiltInRegistries.ITEM.containsKey(key)) return DataResult.error(() -> "Unknown item " + name.orElse("?"));
                int count = fields.containsKey("count") ? ops.getNumberValue(fields.get("count")).result().map(Number::intValue).orElse(1) : 1;
                // An id of minecraft:air passes here and gives an empty stack; Minecraft's codec
                // rejects air.
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(key), count);
                T comps = fields.get("components");
                if (comps != null) {
                    DataResult<Stream<Pair<T, T>>> list = ops.getMapValues(comps);
                    if (list.isError()) return DataResult.error(() -> "Bad components of " + key);
                    for (Pair<T, T> p : (Iterable<Pair<T, T>>) list.getOrThrow()::iterator) {
                        // A removal key with a leading "!", which Minecraft's component patch
                        // accepts, fails to parse here and ends in an Unknown component error.
                        ResourceLocation typeId = ops.getStringValue(p.getFirst()).result().map(ResourceLocation::tryParse).orElse(null);
                        DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
                        Codec<Object> codec = type == null ? null : codecOf(type);
                        if (codec == null) return DataResult.error(() -> "Unknown component " + typeId);
                        DataResult<Object> value = codec.parse(ops, p.getSecond());
                        if (value.isError()) return DataResult.error(() -> "Bad component " + typeId + ": " + value.errorMessage().orElse(""));
                        stack.components.put(type, value.getOrThrow());
                    }
                }
                return DataResult.success(stack);
            });
        }
    };
    /** Like CODEC, but an empty stack is written as an empty map and read back as EMPTY. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            return stack.isEmpty() ? DataResult.success(ops.createMap(Map.of())) : CODEC.encodeStart(ops, stack);
        }
        @Override public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            DataResult<Stream<Pair<T, T>>> map = ops.getMapValues(input);
            if (map.result().map(s -> s.findAny().isEmpty()).orElse(false)) return DataResult.success(EMPTY);
            return CODEC.parse(ops, input);
        }
    };
    /** Count, item id, then each component as (type id, value); a count of 0 is the empty stack. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) return EMPTY;
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.byId(buf.readVarInt()), count);
            for (int n = buf.readVarInt(); n > 0; n--) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(buf.readVarInt());
                stack.components.put(type, streamCodecOf(type).decode(buf));
            }
            return stack;
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) { buf.writeVarInt(0); return; }
            // The layout is count, item id, then one list of components; Minecraft writes the
            // component patch as separate counts of added and removed entries, so bytes from one
            // are not read correctly by the other.
            buf.writeVarInt(stack.getCount());
            buf.writeVarInt(BuiltInRegistries.ITEM.getId(stack.getItem()));
            List<Map.Entry<DataComponentType<?>, Object>> synced = stack.components.entrySet().stream().filter(e -> e.getKey().streamCodec() != null).toList();
            buf.writeVarInt(synced.size());
            for (Map.Entry<DataComponentType<?>, Object> e : synced) {
                buf.writeVarInt(BuiltInRegistries.DATA_COMPONENT_TYPE.getId(e.getKey()));
                streamCodecOf(e.getKey()).encode(buf, e.getValue());
            }
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemStack decode(RegistryFriendlyByteBuf buf) {
            ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            return stack;
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            OPTIONAL_STREAM_CODEC.encode(buf, stack);
        }
    };

    @SuppressWarnings("unchecked")
    @Nullable private static Codec<Object> codecOf(DataComponentType<?> type) { return (Codec<Object>) type.codec(); }
    @SuppressWarnings("unchecked")
    private static StreamCodec<? super RegistryFriendlyByteBuf, Object> streamCodecOf(DataComponentType<?> type) {
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec = type.streamCodec();
        if (codec == null) throw new IllegalStateException("Component " + type + " is not network synchronized");
        return (StreamCodec<? super RegistryFriendlyByteBuf, Object>) codec;
    }

    @Nullable private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(Holder<Item> item) { this(item.value(), 1); }
    public ItemStack(Holder<Item> item, int count) { this(item.value(), count); }
    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    // ---- item and count
    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Holder<Item> getItemHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return getItemHolder().is(tag); }
    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }
    public boolean is(Predicate<Holder<Item>> predicate) { return predicate.test(getItemHolder()); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { setCount(getCount() + n); }
    public void shrink(int n) { grow(-n); }
    public void consume(int n, @Nullable net.minecraft.world.entity.LivingEntity entity) {
        if (!(entity instanceof Player p) || !p.hasInfiniteMaterials()) shrink(n);
    }
    public int getMaxStackSize() { return getItem().getMaxStackSize(this); }
    /**
     * Comes from the item's properties only; Minecraft reads the stack's rarity component and
     * raises it a step when the stack is enchanted.
     */
    public Rarity getRarity() { return getItem().getRarity(); }

    // ---- copies
    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }
    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }
    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }
    public ItemStack transmuteCopy(ItemLike other) { return transmuteCopy(other, getCount()); }
    /** The same components on another item. */
    public ItemStack transmuteCopy(ItemLike other, int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(other, count);
        copy.components.putAll(components);
        return copy;
    }

    // ---- data components
    @SuppressWarnings("unchecked")
    @Nullable public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    /**
     * get, getOrDefault and has see only components set on this stack; Minecraft also sees the
     * item's default components, such as its rarity and max stack size.
     */
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v != null ? v : fallback; }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    @Nullable public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (value == null) return (T) components.remove(type);
        return (T) components.put(type, value);
    }
    @SuppressWarnings("unchecked")
    @Nullable public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }
    @Nullable public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) { return set(type, updater.apply(getOrDefault(type, fallback))); }
    // NeoForge's overloads taking a holder of the type (DeferredHolder)
    @Nullable public <T> T get(Supplier<? extends DataComponentType<? extends T>> type) { return get(type.get()); }
    public <T> T getOrDefault(Supplier<? extends DataComponentType<T>> type, T fallback) { return getOrDefault(type.get(), fallback); }
    public boolean has(Supplier<? extends DataComponentType<?>> type) { return has(type.get()); }
    @Nullable public <T> T set(Supplier<? extends DataComponentType<? super T>> type, @Nullable T value) { return set(type.get(), value); }
    @Nullable public <T> T remove(Supplier<? extends DataComponentType<? extends T>> type) { return remove(type.get()); }
    @Nullable public <T> T update(Supplier<? extends DataComponentType<T>> type, T fallback, UnaryOperator<T> updater) { return update(type.get(), fallback, updater); }

    // ---- comparing
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components);
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }
    public static boolean listMatches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (!matches(a.get(i), b.get(i))) return false;
        return true;
    }

    // ---- names and tooltips
    public String getDescriptionId() { return getItem().getDescriptionId(this); }
    /**
     * Ignores any custom name on the stack, which Minecraft shows in place of the item's name.
     */
    public Component getHoverName() { return getItem().getName(this); }
    /**
     * Plain brackets only; Minecraft's version also colours the name by rarity and attaches a
     * hover showing the item.
     */
    public Component getDisplayName() { return Component.literal("[").append(getHoverName()).append("]"); }
    /**
     * Only the name and the item's own lines; Minecraft's list also adds enchantment, attribute
     * and other component lines, and the item id when advanced tooltips are on.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }
    public boolean isBarVisible() { return getItem().isBarVisible(this); }
    public int getBarWidth() { return getItem().getBarWidth(this); }
    public int getBarColor() { return getItem().getBarColor(this); }

    // ---- use, passed to the item
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    public InteractionResult onItemUseFirst(UseOnContext context) { return getItem().onItemUseFirst(this, context); }
    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) { if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected); }

    // ---- NBT
    public Tag save(HolderLookup.Provider registries) { return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow(); }
    /**
     * Both save overloads ignore the registries argument and encode with plain NbtOps, whereas
     * Minecraft encodes through a registry-aware context, so component codecs that look up
     * registry entries do not get those registries here.
     */
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        Tag tag = save(registries);
        if (prefix instanceof CompoundTag p && tag instanceof CompoundTag t) { p.merge(t); return p; }
        return tag;
    }
    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries); }
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) { return CODEC.parse(NbtOps.INSTANCE, tag).result(); }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override public String toString() { return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components); }
}
