// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.JsonOps (only what ConditionalOps needs).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

/** The JSON format, as Gson elements. */
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
