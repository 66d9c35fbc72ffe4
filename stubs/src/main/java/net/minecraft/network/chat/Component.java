// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component.
package net.minecraft.network.chat;

import java.util.List;

/**
 * A chat text: literal text or a translation key with arguments, a style, and appended siblings.
 * A translatable text reads in en_us (Language), or as its key when no language file has it.
 */
public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component followed by that of its siblings. */
    String getString();

    static MutableComponent empty() {
        return MutableComponent.literalOf("");
    }

    static MutableComponent literal(String text) {
        return MutableComponent.literalOf(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatableOf(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatableOf(key, args);
    }
}
