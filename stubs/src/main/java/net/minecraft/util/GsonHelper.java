// Stand-in for Minecraft 1.21.1's net.minecraft.util.GsonHelper (the members the mod calls).
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import javax.annotation.Nullable;

/**
 * Typed reads from JSON. A missing member or a value of the wrong type throws a
 * JsonSyntaxException saying which member and what was found, as the game's does.
 */
public final class GsonHelper {
    private GsonHelper() {
    }

    public static String convertToString(JsonElement json, String memberName) {
        if (json.isJsonPrimitive()) {
            return json.getAsString();
        }
        throw new JsonSyntaxException("Expected " + memberName + " to be a string, was " + getType(json));
    }

    public static String getAsString(JsonObject json, String memberName) {
        if (json.has(memberName)) {
            return convertToString(json.get(memberName), memberName);
        }
        throw new JsonSyntaxException("Missing " + memberName + ", expected to find a string");
    }

    public static String getAsString(JsonObject json, String memberName, String fallback) {
        return json.has(memberName) ? convertToString(json.get(memberName), memberName) : fallback;
    }

    public static int convertToInt(JsonElement json, String memberName) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            return json.getAsInt();
        }
        throw new JsonSyntaxException("Expected " + memberName + " to be a Int, was " + getType(json));
    }

    public static int getAsInt(JsonObject json, String memberName) {
        if (json.has(memberName)) {
            return convertToInt(json.get(memberName), memberName);
        }
        throw new JsonSyntaxException("Missing " + memberName + ", expected to find a Int");
    }

    public static int getAsInt(JsonObject json, String memberName, int fallback) {
        return json.has(memberName) ? convertToInt(json.get(memberName), memberName) : fallback;
    }

    public static boolean getAsBoolean(JsonObject json, String memberName) {
        if (json.has(memberName)) {
            return convertToBoolean(json.get(memberName), memberName);
        }
        throw new JsonSyntaxException("Missing " + memberName + ", expected to find a Boolean");
    }

    public static boolean getAsBoolean(JsonObject json, String memberName, boolean fallback) {
        return json.has(memberName) ? convertToBoolean(json.get(memberName), memberName) : fallback;
    }

    public static double getAsDouble(JsonObject json, String memberName) {
        if (json.has(memberName)) {
            JsonElement element = json.get(memberName);
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
                return element.getAsDouble();
            }
            throw new JsonSyntaxException("Expected " + memberName + " to be a Double, was " + getType(element));
        }
        throw new JsonSyntaxException("Missing " + memberName + ", expected to find a Double");
    }

    public static JsonObject convertToJsonObject(JsonElement json, String memberName) {
        if (json.isJsonObject()) {
            return json.getAsJsonObject();
        }
        throw new JsonSyntaxException("Expected " + memberName + " to be a JsonObject, was " + getType(json));
    }

    public static JsonObject getAsJsonObject(JsonObject json, String memberName) {
        if (json.has(memberName)) {
            return convertToJsonObject(json.get(memberName), memberName);
        }
        throw new JsonSyntaxException("Missing " + memberName + ", expected to find a JsonObject");
    }

    public static JsonArray getAsJsonArray(JsonObject json, String memberName) {
        if (json.has(memberName)) {
            JsonElement element = json.get(memberName);
            if (element.isJsonArray()) {
                return element.getAsJsonArray();
            }
            throw new JsonSyntaxException("Expected " + memberName + " to be a JsonArray, was " + getType(element));
        }
        throw new JsonSyntaxException("Missing " + memberName + ", expected to find a JsonArray");
    }

    public static JsonElement getNonNull(JsonObject json, String memberName) {
        JsonElement element = json.get(memberName);
        if (element != null && !element.isJsonNull()) {
            return element;
        }
        throw new JsonSyntaxException("Missing field " + memberName);
    }

    private static boolean convertToBoolean(JsonElement json, String memberName) {
        if (json.isJsonPrimitive()) {
            return json.getAsBoolean();
        }
        throw new JsonSyntaxException("Expected " + memberName + " to be a Boolean, was " + getType(json));
    }

    /** What a JSON value is, for error messages: "an array (...)", "a number (...)", and so on. */
    private static String getType(@Nullable JsonElement json) {
        // getType is private in this stub, while in the game's GsonHelper it is public, so only
        // this class can call it here.
        String text = String.valueOf(json);
        if (text.length() > 10) {
            text = text.substring(0, 4) + "..." + text.substring(text.length() - 3);
        }
        if (json == null) {
            return "null (missing)";
        } else if (json.isJsonNull()) {
            return "null (json)";
        } else if (json.isJsonArray()) {
            return "an array (" + text + ")";
        } else if (json.isJsonObject()) {
            return "an object (" + text + ")";
        } else if (json.getAsJsonPrimitive().isNumber()) {
            return "a number (" + text + ")";
        } else if (json.getAsJsonPrimitive().isBoolean()) {
            return "a boolean (" + text + ")";
        }
        return text;
    }
}
