/*
 * Defines every step kind of a JSON-scripted Ponder scene as a constant with a label, a waits flag
 * and typed fields. create() writes a new step object from the field defaults, and of() maps a
 * step's "type" string back to a constant. play() reads values through lenient helpers that fall
 * back to defaults for missing keys, then turns them into Create/Ponder scene-builder calls.
 * Entity steps share the name-to-link map in ScenePlayer.Ctx: ENTITY stores a link, and
 * ENTITY_REMOVE, ENTITY_MOVE and GATE_PHASE look one up by name, so the spawn must run earlier in
 * the script.
 */
package com.stone.createinterdimensional.client.ponder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;
import com.stone.createinterdimensional.content.PortalFluid;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * One script step kind: its label, whether it consumes animation time, and its typed field list
 * (drives both the defaults for new steps and the editor's controls). Playback itself lives in
 * {@link #play}.
 */
public enum StepType {
    /**
     * SHOW and HIDE differ only in the default slide direction: down when shown, up when hidden.
     */
    SHOW("Show section", false, List.of(Field.pos("from"), Field.pos("to"), Field.dir("direction", "down"))),
    HIDE("Hide section", false, List.of(Field.pos("from"), Field.pos("to"), Field.dir("direction", "up"))),
    /**
     * IDLE is also what of() returns for a missing or unknown "type".
     */
    IDLE("Wait", true, List.of(Field.integer("ticks", 20))),
    /**
     * With placement "independent" the text uses y and ignores anchor; "near" and "top" both point
     * at anchor, and only "near" also places the box near the target.
     */
    TEXT("Text", false, List.of(Field.text("text"), Field.integer("duration", 60), Field.vec("anchor"),
            Field.choice("placement", "near", "near", "top", "independent"), Field.integer("y", 20),
            Field.color("color", "white"), Field.bool("keyframe", true))),
    /**
     * block is a block-state string parsed by block(), so an unparsable spec places stone.
     */
    SET_BLOCKS("Place blocks", false, List.of(Field.pos("from"), Field.pos("to"), Field.string("block", "minecraft:stone"),
            Field.bool("particles", false))),
    BREAK_BLOCK("Break block", false, List.of(Field.pos("pos"))),
    /**
     * The snbt is merged into the block entity's existing NBT rather than replacing it.
     */
    BLOCK_NBT("Block entity data", false, List.of(Field.pos("pos"), Field.string("snbt", "{}"))),
    KINETIC("Kinetic speed", false, List.of(Field.pos("from"), Field.pos("to"), Field.number("speed", 32))),
    OUTLINE("Outline", false, List.of(Field.pos("from"), Field.pos("to"), Field.color("color", "green"), Field.integer("duration", 60))),
    LINE("Line", false, List.of(Field.vec("from"), Field.vec("to"), Field.color("color", "green"), Field.integer("duration", 60),
            Field.bool("big", false))),
    /**
     * Unlike IDLE, ROTATE's wait may be 0, because play clamps it with max(0, …).
     */
    ROTATE("Rotate view", true, List.of(Field.number("angle", 90), Field.integer("wait", 20))),
    /**
     * Which fields matter depends on kind: what for mob and item, motion only for item, yaw only
     * for mob, facing and fluid for the portal kinds, orientation for gun_portal and melt,
     * lifetime only for gun_portal.
     */
    ENTITY("Spawn entity", false, List.of(Field.string("name", "e1"),
            Field.choice("kind", "item", "item", "mob", "gate_portal", "gun_portal", "melt"),
            Field.string("what", "minecraft:pig"), Field.vec("pos"), Field.vec("motion"), Field.number("yaw", 0), Field.dir("facing", "south"),
            Field.choice("fluid", "green", "green", "blue", "purple"),
            Field.choice("orientation", "wall", "wall", "floor", "ceiling", "free"), Field.integer("lifetime", 80))),
    ENTITY_REMOVE("Remove entity", false, List.of(Field.string("name", "e1"))),
    /**
     * Total travel is delta times ticks, e.g. delta 0,0,0.1 over 20 ticks moves the entity 2
     * blocks along z.
     */
    ENTITY_MOVE("Move entity", true, List.of(Field.string("name", "e1"), Field.vec("delta"), Field.integer("ticks", 20))),
    PARTICLES("Particles", false, List.of(Field.vec("pos"), Field.string("particle", "minecraft:end_rod"), Field.integer("count", 1),
            Field.integer("ticks", 1))),
    /**
     * fluid takes the presets green, blue or purple, or a fluid registry id.
     */
    FLUID_TANK("Fluid in tank", false, List.of(Field.pos("pos"), Field.string("fluid", "green"), Field.integer("amount", 8000))),
    FLUID_FLOW("Pipe flow (pump)", false, List.of(Field.pos("from"), Field.pos("to"), Field.pos("pump"), Field.number("speed", 64))),
    /**
     * In choice() the first string after the name is the default, so "open" appears twice here:
     * once as default, once as an option.
     */
    GATE_PHASE("Gate phase", false, List.of(Field.string("name", "portal"),
            Field.choice("phase", "open", "spray", "formation", "tear", "open", "clean_close", "unstable"))),
    BARRIER_OUTLINE("Barrier radius outline", false, List.of(Field.vec("center"), Field.number("radius", 3.5), Field.integer("duration", 200))),
    SLICE("Gate slice", true, List.of(Field.vec("center"), Field.integer("layer", 3), Field.number("radius", 0), Field.pos("from"), Field.pos("to"))),
    DEPOT_ITEM("Item on depot", false, List.of(Field.pos("pos"), Field.string("item", "minecraft:stone"), Field.dir("direction", "up"),
            Field.bool("clear", true))),
    SPOUT_PROCESS("Spout pours", false, List.of(Field.pos("pos"), Field.integer("ticks", 20))),
    SMART_TANK("Fluid in spout/drain", false, List.of(Field.pos("pos"), Field.string("fluid", "green"), Field.integer("amount", 1000))),
    /**
     * An empty item spec writes an empty stack as HeldItem, clearing what the deployer holds.
     */
    DEPLOYER_ITEM("Deployer holds", false, List.of(Field.pos("pos"), Field.string("item", ""))),
    DEPLOYER_MOVE("Deployer moves", false, List.of(Field.pos("pos"), Field.number("distance", 1), Field.integer("ticks", 25))),
    /**
     * blacklist is a comma-separated list of names; highlight picks which part of the tab play
     * passes on to be emphasized.
     */
    PUBLIC_TAB("Controller Public tab", false, List.of(Field.bool("public", false), Field.string("name", ""),
            Field.string("blacklist", ""), Field.choice("highlight", "none", "none", "public", "name", "blacklist"),
            Field.integer("duration", 80))),
    /**
     * With no fields, create() gives a KEYFRAME step holding only its type.
     */
    KEYFRAME("Keyframe", false, List.of());

    public final String label;
    public final boolean waits;
    public final List<Field> fields;

    StepType(String label, boolean waits, List<Field> fields) {
        this.label = label;
        this.waits = waits;
        this.fields = fields;
    }

    /**
     * The lower-cased constant name, e.g. ENTITY_MOVE gives "entity_move", is the "type" stored in
     * JSON, so renaming a constant changes which saved steps of() recognizes.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * A linear scan over all constants; no match, or no "type" key, gives IDLE instead of failing.
     */
    public static StepType of(JsonObject step) {
        String type = step.has("type") ? step.get("type").getAsString() : "idle";
        for (StepType t : values())
            if (t.id().equals(type)) return t;
        return IDLE;
    }

    /**
     * Keys are added in field order, and each value comes from Field.defaultValue, so a new step
     * is immediately playable.
     */
    public JsonObject create() {
        JsonObject o = new JsonObject();
        o.addProperty("type", id());
        for (Field f : fields) o.add(f.name(), f.defaultValue());
        return o;
    }

    public enum Kind { INT, NUMBER, BOOL, STRING, TEXT, POS, VEC, DIR, COLOR, CHOICE }

    /**
     * def is always kept as a string and converted by defaultValue according to kind; options
     * lists the allowed values for BOOL, DIR, COLOR and CHOICE and is empty for the other kinds.
     */
    public record Field(String name, Kind kind, String def, List<String> options) {
        static Field integer(String n, int def) { return new Field(n, Kind.INT, String.valueOf(def), List.of()); }
        static Field number(String n, double def) { return new Field(n, Kind.NUMBER, String.valueOf(def), List.of()); }
        static Field bool(String n, boolean def) { return new Field(n, Kind.BOOL, String.valueOf(def), List.of("true", "false")); }
        static Field string(String n, String def) { return new Field(n, Kind.STRING, def, List.of()); }
        static Field text(String n) { return new Field(n, Kind.TEXT, "", List.of()); }
        static Field pos(String n) { return new Field(n, Kind.POS, "0,1,0", List.of()); }
        static Field vec(String n) { return new Field(n, Kind.VEC, "0,0,0", List.of()); }
        static Field dir(String n, String def) { return new Field(n, Kind.DIR, def, List.of("down", "up", "north", "south", "west", "east")); }
        /**
         * Upper-cased, these names must match PonderPalette constants; color() turns any name that
         * does not match into WHITE.
         */
        static Field color(String n, String def) { return new Field(n, Kind.COLOR, def, List.of("white", "black", "red", "green", "blue", "slow", "medium", "fast", "input", "output")); }
        static Field choice(String n, String def, String... options) { return new Field(n, Kind.CHOICE, def, List.of(options)); }

        /**
         * Numeric kinds become number primitives, POS and VEC become three-element arrays, and
         * STRING, TEXT, DIR, COLOR and CHOICE stay string primitives.
         */
        public com.google.gson.JsonElement defaultValue() {
            return switch (kind) {
                case INT -> new com.google.gson.JsonPrimitive(Integer.parseInt(def));
                case NUMBER -> new com.google.gson.JsonPrimitive(Double.parseDouble(def));
                case BOOL -> new com.google.gson.JsonPrimitive(Boolean.parseBoolean(def));
                case POS, VEC -> {
                    JsonArray a = new JsonArray();
                    // The cast to Number gives the conditional the type Number, so POS entries
                    // stay integers; without it the int would be widened to double. Example:
                    // "0,1,0" gives [0,1,0] for POS and [0.0,1.0,0.0] for VEC.
                    for (String s : def.split(",")) a.add(kind == Kind.POS ? (Number) Integer.parseInt(s) : Double.parseDouble(s));
                    yield a;
                }
                default -> new com.google.gson.JsonPrimitive(def);
            };
        }

        /**
         * Marks the kinds whose value is a coordinate.
         */
        public boolean pickable() { return kind == Kind.POS || kind == Kind.VEC; }
    }

    /**
     * These readers use the default only when the key is absent; a present value of the wrong type
     * throws from Gson's getAs call.
     */
    static int i(JsonObject o, String k, int def) { return o.has(k) ? o.get(k).getAsInt() : def; }
    static double d(JsonObject o, String k, double def) { return o.has(k) ? o.get(k).getAsDouble() : def; }
    static boolean b(JsonObject o, String k, boolean def) { return o.has(k) ? o.get(k).getAsBoolean() : def; }
    static String s(JsonObject o, String k, String def) { return o.has(k) ? o.get(k).getAsString() : def; }

    /**
     * A missing key, a non-array value or fewer than three entries gives BlockPos.ZERO; entries
     * after the third are ignored.
     */
    public static BlockPos pos(JsonObject o, String k) {
        JsonArray a = o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
        return a.size() < 3 ? BlockPos.ZERO : new BlockPos(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt());
    }

    public static Vec3 vec(JsonObject o, String k) {
        JsonArray a = o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
        return a.size() < 3 ? Vec3.ZERO : new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble());
    }

    /**
     * Direction.byName returns null for an unknown name, which falls back to def.
     */
    static Direction dir(JsonObject o, String k, Direction def) {
        Direction d = Direction.byName(s(o, k, def.getName()));
        return d == null ? def : d;
    }

    /**
     * Any name that is not a PonderPalette constant, such as a typo, shows in white instead of
     * throwing.
     */
    static PonderPalette color(JsonObject o, String k) {
        try { return PonderPalette.valueOf(s(o, k, "white").toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException e) { return PonderPalette.WHITE; }
    }

    /**
     * The selection is the box spanned by the step's from and to positions.
     */
    static Selection region(ScenePlayer.Ctx c, JsonObject o) { return c.util().select().fromTo(pos(o, "from"), pos(o, "to")); }

    /**
     * Anything other than blue or purple, including green and unknown names, maps to
     * INTERDIMENSIONAL.
     */
    static PortalFluid portalFluid(String name) {
        return switch (name) { case "blue" -> PortalFluid.INTRADIMENSIONAL; case "purple" -> PortalFluid.CREATIVE; default -> PortalFluid.INTERDIMENSIONAL; };
    }

    /**
     * The three preset names map to portal fluids; any other spec is looked up as a fluid registry
     * id.
     */
    static FluidStack fluid(String spec, int amount) {
        Fluid fluid = switch (spec) {
            case "green", "blue", "purple" -> portalFluid(spec).fluid();
            default -> BuiltInRegistries.FLUID.get(ResourceLocation.parse(spec));
        };
        return new FluidStack(fluid, amount);
    }

    /** Item spec grammar shared by the item steps: snbt stack, bare id, or the portal-item presets
     *  (presets need no registry-access parsing). */
    static ItemStack item(String spec, Supplier<HolderLookup.Provider> registries) {
        // A null or blank spec is an empty stack, which callers treat as "no item".
        if (spec == null || spec.isBlank()) return ItemStack.EMPTY;
        try {
            // The text after the preset prefix picks the portal fluid through portalFluid, e.g.
            // "preset:full_vial:blue" gives a vial full of INTRADIMENSIONAL.
            if (spec.startsWith("preset:full_vial:"))
                return com.stone.createinterdimensional.content.vial.PortalVialItem.full(portalFluid(spec.substring("preset:full_vial:".length())));
            if (spec.startsWith("preset:loaded_gun:"))
                return com.stone.createinterdimensional.content.gun.PortalGunItem.withVial(
                        new ItemStack(com.stone.createinterdimensional.registry.ModItems.PORTAL_GUN.get()),
                        com.stone.createinterdimensional.content.vial.PortalVialItem.full(portalFluid(spec.substring("preset:loaded_gun:".length()))));
            // Only the SNBT branch calls the supplier for registry access; bare ids fall through
            // to a plain registry lookup.
            if (spec.startsWith("{")) return ItemStack.parseOptional(registries.get(), TagParser.parseTag(spec));
            return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(spec)));
        } catch (Exception e) {
            // Any parse or lookup failure yields an empty stack rather than an error.
            return ItemStack.EMPTY;
        }
    }

    /**
     * Parses a state string such as an id with bracketed properties; false rejects trailing NBT,
     * and any failure gives default stone.
     */
    static BlockState block(String spec) {
        try {
            return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), spec, false).blockState();
        } catch (Exception e) {
            return Blocks.STONE.defaultBlockState();
        }
    }

    /**
     * play turns one step into builder calls. Only IDLE, ROTATE and ENTITY_MOVE call idle here;
     * the other cases add instructions without waiting.
     */
    @SuppressWarnings("unchecked")
    public void play(ScenePlayer.Ctx c, JsonObject o) {
        CreateSceneBuilder scene = c.scene();
        SceneBuildingUtil util = c.util();
        switch (this) {
            case SHOW -> scene.world().showSection(region(c, o), dir(o, "direction", Direction.DOWN));
            case HIDE -> scene.world().hideSection(region(c, o), dir(o, "direction", Direction.UP));
            // Zero or negative tick counts become 1.
            case IDLE -> scene.idle(Math.max(1, i(o, "ticks", 20)));
            case TEXT -> {
                var text = scene.overlay().showText(Math.max(1, i(o, "duration", 60))).text(s(o, "text", ""))
                        .colored(color(o, "color"));
                // keyframe defaults to true, so each text adds a timeline keyframe unless the step
                // turns it off.
                if (b(o, "keyframe", true)) text.attachKeyFrame();
                String placement = s(o, "placement", "near");
                if (placement.equals("independent")) text.independent(i(o, "y", 20));
                else {
                    text.pointAt(vec(o, "anchor"));
                    if (placement.equals("near")) text.placeNearTarget();
                }
            }
            case SET_BLOCKS -> scene.world().setBlocks(region(c, o), block(s(o, "block", "minecraft:stone")),
                    b(o, "particles", false));
            case BREAK_BLOCK -> scene.world().destroyBlock(pos(o, "pos"));
            case BLOCK_NBT -> {
                CompoundTag data;
                // Unparsable SNBT becomes an empty tag, so the merge leaves the block entity
                // unchanged.
                try { data = TagParser.parseTag(s(o, "snbt", "{}")); } catch (Exception e) { data = new CompoundTag(); }
                // Copied into a separate local because data is reassigned in the catch and so
                // cannot be captured by the lambda.
                CompoundTag merge = data;
                scene.world().modifyBlockEntityNBT(util.select().position(pos(o, "pos")), BlockEntity.class,
                        nbt -> nbt.merge(merge));
            }
            case KINETIC -> scene.world().setKineticSpeed(region(c, o), (float) d(o, "speed", 32));
            case OUTLINE -> scene.overlay().showOutline(color(o, "color"), o, region(c, o), i(o, "duration", 60));
            case LINE -> {
                if (b(o, "big", false))
                    scene.overlay().showBigLine(color(o, "color"), vec(o, "from"), vec(o, "to"), i(o, "duration", 60));
                else
                    scene.overlay().showLine(color(o, "color"), vec(o, "from"), vec(o, "to"), i(o, "duration", 60));
            }
            // The camera turns first, then the scene waits so the rotation has time to play.
            case ROTATE -> { scene.rotateCameraY((float) d(o, "angle", 90)); scene.idle(Math.max(0, i(o, "wait", 20))); }
            case ENTITY -> c.entities().put(s(o, "name", "e1"), spawn(c, o));
            case ENTITY_REMOVE -> {
                // The name is removed from the map before the entity is discarded, so later steps
                // with this name find no link; an unknown name does nothing.
                var link = c.entities().remove(s(o, "name", "e1"));
                if (link != null) scene.world().modifyEntity(link, net.minecraft.world.entity.Entity::discard);
            }
            case ENTITY_MOVE -> {
                var link = c.entities().get(s(o, "name", "e1"));
                Vec3 delta = vec(o, "delta");
                // Movement is split into one-tick steps with idle(1) after each, so the step lasts
                // ticks ticks even when the name is unknown and nothing moves.
                for (int t = 0, n = Math.max(1, i(o, "ticks", 20)); t < n; t++) {
                    if (link != null) scene.world().modifyEntity(link, e -> e.setPos(e.position().add(delta)));
                    scene.idle(1);
                }
            }
            case PARTICLES -> {
                var p = BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.parse(s(o, "particle", "minecraft:end_rod")));
                // Only particle types that are themselves ParticleOptions can be used directly;
                // any other type falls back to END_ROD.
                scene.effects().emitParticles(vec(o, "pos"), scene.effects().simpleParticleEmitter(
                                p instanceof ParticleOptions po ? po : ParticleTypes.END_ROD, Vec3.ZERO),
                        i(o, "count", 1), Math.max(1, i(o, "ticks", 1)));
            }
            case FLUID_TANK -> {
                var fluid = fluid(s(o, "fluid", "green"), i(o, "amount", 8000));
                scene.world().modifyBlockEntity(pos(o, "pos"), FluidTankBlockEntity.class,
                        be -> be.getTankInventory().setFluid(fluid));
            }
            case FLUID_FLOW -> {
                // The from–to region gets the pump speed as kinetic speed, then
                // propagatePipeChange at the pump position carries the change through the
                // connected pipes.
                scene.world().setKineticSpeed(region(c, o), (float) d(o, "speed", 64));
                scene.world().propagatePipeChange(pos(o, "pump"));
            }
            case GATE_PHASE -> {
                var link = c.entities().get(s(o, "name", "portal"));
                var phase = com.stone.createinterdimensional.content.gate.GatePortalEntity.Phase
                        .valueOf(s(o, "phase", "open").toUpperCase(Locale.ROOT));
                if (link != null) scene.world().modifyEntity(link,
                        e -> ((com.stone.createinterdimensional.content.gate.GatePortalEntity) e).setPhase(phase));
            }
            case BARRIER_OUTLINE -> ScenePlayer.showSphere(scene, vec(o, "center"), d(o, "radius", 3.5),
                    i(o, "duration", 200));
            case SLICE -> ScenePlayer.slice(c, vec(o, "center"), i(o, "layer", 3), d(o, "radius", 0),
                    pos(o, "from"), pos(o, "to"));
            case DEPOT_ITEM -> {
                BlockPos p = pos(o, "pos");
                // Clearing runs before the item is parsed, so clear set to true with an empty item
                // simply empties the depot.
                if (b(o, "clear", true)) scene.world().removeItemsFromBelt(p);
                ItemStack stack = item(s(o, "item", ""), scene.world()::getHolderLookupProvider);
                if (!stack.isEmpty())
                    scene.world().createItemOnBeltLike(p, dir(o, "direction", Direction.UP), stack);
            }
            case SPOUT_PROCESS -> scene.world().modifyBlockEntityNBT(util.select().position(pos(o, "pos")),
                    com.simibubi.create.content.fluids.spout.SpoutBlockEntity.class,
                    nbt -> nbt.putInt("ProcessingTicks", i(o, "ticks", 20)));
            case SMART_TANK -> {
                var fluid = fluid(s(o, "fluid", "green"), i(o, "amount", 1000));
                scene.world().modifyBlockEntity(pos(o, "pos"), SmartBlockEntity.class, be -> {
                    SmartFluidTankBehaviour tank = be.getBehaviour(SmartFluidTankBehaviour.TYPE);
                    // Block entities without a SmartFluidTankBehaviour are left untouched.
                    if (tank != null) tank.getPrimaryHandler().setFluid(fluid);
                });
            }
            case DEPLOYER_ITEM -> {
                String spec = s(o, "item", "");
                scene.world().modifyBlockEntityNBT(util.select().position(pos(o, "pos")),
                        com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity.class,
                        nbt -> nbt.put("HeldItem", item(spec, scene.world()::getHolderLookupProvider)
                                .saveOptional(scene.world().getHolderLookupProvider())));
            }
            case DEPLOYER_MOVE -> scene.world().moveDeployer(pos(o, "pos"),
                    (float) d(o, "distance", 1), i(o, "ticks", 25));
            case PUBLIC_TAB -> {
                java.util.List<String> blacklist = new java.util.ArrayList<>();
                // Blank entries are dropped and the others trimmed, e.g. "a, b,,c" gives [a, b,
                // c].
                for (String n : s(o, "blacklist", "").split(","))
                    if (!n.isBlank()) blacklist.add(n.strip());
                scene.addInstruction(new PublicTabInstruction(Math.max(1, i(o, "duration", 80)),
                        b(o, "public", false), s(o, "name", ""), blacklist, s(o, "highlight", "none")));
            }
            case KEYFRAME -> scene.addKeyframe();
            default -> {}
        }
    }

    /**
     * Builds the entity for an ENTITY step and returns its link; "item" and any unrecognized kind
     * both take the default branch.
     */
    private static ElementLink<EntityElement> spawn(ScenePlayer.Ctx c, JsonObject o) {
        CreateSceneBuilder scene = c.scene();
        Vec3 pos = vec(o, "pos"), motion = vec(o, "motion");
        String what = s(o, "what", "");
        PortalFluid fluid = portalFluid(s(o, "fluid", "green"));
        Direction facing = dir(o, "facing", Direction.SOUTH);
        return switch (s(o, "kind", "item")) {
            case "mob" -> scene.world().createEntity(level -> {
                // An unknown or unparsable entity id spawns a pig.
                var type = net.minecraft.world.entity.EntityType.byString(what).orElse(net.minecraft.world.entity.EntityType.PIG);
                var e = type.create(level);
                // The same yaw is applied to body and head so the mob faces one direction.
                e.moveTo(pos.x, pos.y, pos.z, (float) d(o, "yaw", 0), 0);
                e.setYHeadRot((float) d(o, "yaw", 0));
                return e;
            });
            case "gate_portal" -> scene.world().createEntity(level -> {
                var e = com.stone.createinterdimensional.registry.ModEntities.GATE_PORTAL.get().create(level);
                e.moveTo(pos.x, pos.y, pos.z, 0, 0);
                e.setup(facing, fluid);
                return e;
            });
            case "gun_portal" -> scene.world().createEntity(level -> {
                var e = com.stone.createinterdimensional.registry.ModEntities.PORTAL.get().create(level);
                // The portal's yaw follows facing, so facing sets both its stored direction and
                // its rotation.
                e.moveTo(pos.x, pos.y, pos.z, facing.toYRot(), 0);
                e.setup(java.util.UUID.randomUUID(), facing,
                        com.stone.createinterdimensional.content.portal.PortalEntity.Orientation
                                .valueOf(s(o, "orientation", "free").toUpperCase(Locale.ROOT)),
                        fluid, Math.max(48, i(o, "lifetime", 80)), true);
                return e;
            });
            case "melt" -> scene.world().createEntity(level -> {
                var e = com.stone.createinterdimensional.registry.ModEntities.PORTAL_MELT.get().create(level);
                e.moveTo(pos.x, pos.y, pos.z, facing.toYRot(), 0);
                e.setup(com.stone.createinterdimensional.content.portal.PortalEntity.Orientation
                        .valueOf(s(o, "orientation", "wall").toUpperCase(Locale.ROOT)), facing, fluid);
                return e;
            });
            // With an empty or bad item spec, item() returns an empty stack for the item entity.
            default -> scene.world().createItemEntity(pos, motion,
                    item(what, scene.world()::getHolderLookupProvider));
        };
    }
}
