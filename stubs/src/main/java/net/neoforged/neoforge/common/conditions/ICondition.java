// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.conditions.ICondition.
package net.neoforged.neoforge.common.conditions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.neoforged.fml.ModList;

/**
 * Load conditions of data-pack files: a top-level {@code "neoforge:conditions"} array, all of
 * which must hold. Condition types: {@code neoforge:mod_loaded} ({@code modid}),
 * {@code neoforge:not} ({@code value}), {@code neoforge:and} / {@code neoforge:or}
 * ({@code values}), {@code neoforge:true}, {@code neoforge:false}.
 */
public interface ICondition {
    String CONDITIONS_KEY = "neoforge:conditions";

    /** True when {@code element} has no conditions or all of them hold; throws on a malformed condition. */
    static <T> boolean conditionsMatched(ConditionalOps<T> ops, T element) {
        if (!(element instanceof JsonObject object) || !object.has(CONDITIONS_KEY)) {
            return true;
        }
        JsonElement conditions = object.get(CONDITIONS_KEY);
        if (!conditions.isJsonArray()) {
            throw new JsonParseException("\"" + CONDITIONS_KEY + "\" must be an array of conditions");
        }
        for (JsonElement condition : conditions.getAsJsonArray()) {
            if (!test(condition)) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(JsonElement element) {
        if (!element.isJsonObject() || !element.getAsJsonObject().has("type")) {
            throw new JsonParseException("A condition must be an object with a \"type\": " + element);
        }
        JsonObject condition = element.getAsJsonObject();
        String type = condition.get("type").getAsString();
        switch (type) {
            case "neoforge:true":
                return true;
            case "neoforge:false":
                return false;
            case "neoforge:mod_loaded":
                return ModList.get().isLoaded(member(condition, "modid").getAsString());
            case "neoforge:not":
                return !test(member(condition, "value"));
            case "neoforge:and":
                for (JsonElement value : member(condition, "values").getAsJsonArray()) {
                    if (!test(value)) {
                        return false;
                    }
                }
                return true;
            case "neoforge:or":
                for (JsonElement value : member(condition, "values").getAsJsonArray()) {
                    if (test(value)) {
                        return true;
                    }
                }
                return false;
            default:
                throw new JsonParseException("Unknown condition type: " + type);
        }
    }

    private static JsonElement member(JsonObject condition, String key) {
        if (!condition.has(key)) {
            throw new JsonParseException("Condition " + condition.get("type").getAsString() + " is missing \"" + key + "\"");
        }
        return condition.get(key);
    }

    /** What conditions are evaluated against (tags in NeoForge); the conditions here need nothing from it. */
    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}
