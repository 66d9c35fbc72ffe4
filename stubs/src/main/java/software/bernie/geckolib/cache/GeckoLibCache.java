// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.cache.GeckoLibCache.
package software.bernie.geckolib.cache;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * The baked geo models and animation files by resource location. GeckoLib fills both on resource
 * reload; the stand-in reads a file from the client resources the first time it is asked for
 * ({@link #loadModel}, {@link #loadAnimations}). Models keep their bones only: no cubes are built.
 */
public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedGeoModel> BAKED_MODELS = new HashMap<>();
    private static final Map<ResourceLocation, BakedAnimations> BAKED_ANIMATIONS = new HashMap<>();

    private GeckoLibCache() {
    }

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() {
        return BAKED_MODELS;
    }

    public static Map<ResourceLocation, BakedAnimations> getBakedAnimations() {
        return BAKED_ANIMATIONS;
    }

    /** Stand-in hook: the bones of a geo file (Bedrock geometry), or null when there is no such file. */
    @Nullable
    public static BakedGeoModel loadModel(ResourceLocation location) {
        JsonObject file = read(location);
        if (file == null) {
            return null;
        }
        JsonObject geometry = file.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        Map<String, JsonObject> jsonBones = new LinkedHashMap<>();
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            jsonBones.put(element.getAsJsonObject().get("name").getAsString(), element.getAsJsonObject());
        }
        Map<String, GeoBone> bones = new LinkedHashMap<>();
        List<GeoBone> topLevel = new ArrayList<>();
        for (String name : jsonBones.keySet()) {
            bakeBone(name, jsonBones, bones, topLevel);
        }
        return new BakedGeoModel(topLevel);
    }

    /** A bone after its parent, as GeckoLib bakes them: pivot x and rotations x, y turned to Java model space. */
    private static GeoBone bakeBone(String name, Map<String, JsonObject> jsonBones, Map<String, GeoBone> bones, List<GeoBone> topLevel) {
        GeoBone baked = bones.get(name);
        if (baked != null) {
            return baked;
        }
        JsonObject json = jsonBones.get(name);
        GeoBone parent = json.has("parent") ? bakeBone(json.get("parent").getAsString(), jsonBones, bones, topLevel) : null;
        GeoBone bone = new GeoBone(parent, name, json.has("mirror") && json.get("mirror").getAsBoolean(),
                json.has("inflate") ? json.get("inflate").getAsDouble() : null,
                json.has("neverRender") ? json.get("neverRender").getAsBoolean() : null,
                json.has("reset") ? json.get("reset").getAsBoolean() : null);
        float[] pivot = vector(json, "pivot");
        float[] rotation = vector(json, "rotation");
        bone.setPivotX(-pivot[0]);
        bone.setPivotY(pivot[1]);
        bone.setPivotZ(pivot[2]);
        bone.setRotX((float) Math.toRadians(-rotation[0]));
        bone.setRotY((float) Math.toRadians(-rotation[1]));
        bone.setRotZ((float) Math.toRadians(rotation[2]));
        (parent == null ? topLevel : parent.getChildBones()).add(bone);
        bones.put(name, bone);
        return bone;
    }

    /** Stand-in hook: the clips of an animation file by name, or null when there is no such file. */
    @Nullable
    public static BakedAnimations loadAnimations(ResourceLocation location) {
        JsonObject file = read(location);
        if (file == null) {
            return null;
        }
        Map<String, Animation> animations = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : file.getAsJsonObject("animations").entrySet()) {
            JsonObject json = entry.getValue().getAsJsonObject();
            JsonElement loop = json.get("loop");
            Animation.LoopType loopType = loop == null ? Animation.LoopType.PLAY_ONCE
                    : "hold_on_last_frame".equals(loop.getAsString()) ? Animation.LoopType.HOLD_ON_LAST_FRAME
                    : loop.getAsBoolean() ? Animation.LoopType.LOOP : Animation.LoopType.PLAY_ONCE;
            // Only the name, length and loop are baked. Bone keyframes are never read, and a
            // missing animation_length gives 0. GeckoLib instead bakes the keyframes and works out
            // a missing length from them.
            double seconds = json.has("animation_length") ? json.get("animation_length").getAsDouble() : 0;
            // Lengths are kept in ticks, as GeckoLib does.
            animations.put(entry.getKey(), new Animation(entry.getKey(), seconds * 20, loopType));
        }
        return new BakedAnimations(animations);
    }

    @Nullable
    private static JsonObject read(ResourceLocation location) {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(location);
        if (resource.isEmpty()) {
            return null;
        }
        try (Reader reader = resource.get().openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't read " + location, e);
        }
    }

    private static float[] vector(JsonObject json, String key) {
        float[] vector = new float[3];
        if (json.has(key)) {
            for (int i = 0; i < 3; i++) {
                vector[i] = json.getAsJsonArray(key).get(i).getAsFloat();
            }
        }
        return vector;
    }
}
