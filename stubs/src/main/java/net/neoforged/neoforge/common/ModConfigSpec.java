// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.ModConfigSpec.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

/**
 * A config specification: the values a mod defines, each with its path, comment, default and
 * range. {@link #load} takes the values from a read config file; a value that is missing,
 * of the wrong type or out of range reads as its default.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String[]> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String[]> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /** Takes every value from {@code config} (e.g. a parsed TOML file); {@code null} unloads, so all values read as defaults. */
    public void load(@Nullable UnmodifiableConfig config) {
        for (ConfigValue<?> value : values) {
            value.accept(config == null ? null : config.get(value.getPath()));
        }
    }

    /** Sets every value that is missing or invalid in {@code config} to its default, and puts the comments on. */
    public void correct(CommentedConfig config) {
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.getPath());
            if (raw == null || value.parser.apply(raw) == null) {
                config.set(value.getPath(), value.getDefault());
            }
            if (value.comment.length > 0) {
                config.setComment(value.getPath(), String.join("\n", value.comment));
            }
        }
        sectionComments.forEach((path, comment) -> {
            if (comment.length > 0 && config.contains(path)) {
                config.setComment(path, String.join("\n", comment));
            }
        });
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String[]> sectionComments = new HashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String[] pendingComment = new String[0];

        public Builder comment(String... comment) {
            pendingComment = comment;
            return this;
        }

        public Builder push(String path) {
            // A dotted name stays a single path element here, whereas NeoForge splits it at the
            // dots into nested sections.
            currentPath.add(path);
            sectionComments.put(List.copyOf(currentPath), takeComment());
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop more elements than are on the path");
            }
            currentPath.removeLast();
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(pathTo(path), takeComment(), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(pathTo(path), takeComment(), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathTo(path), takeComment(), defaultValue, min, max));
        }

        public <T> ConfigValue<T> defineInList(String path, T defaultValue, Collection<? extends T> acceptableValues) {
            List<T> acceptable = List.copyOf(acceptableValues);
            return add(new ConfigValue<>(pathTo(path), takeComment(), defaultValue,
                    raw -> acceptable.contains(raw) ? acceptable.get(acceptable.indexOf(raw)) : null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }

        private List<String> pathTo(String name) {
            // Likewise a value name such as "a.b" is one key here but a nested path in NeoForge.
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private String[] takeComment() {
            String[] comment = pendingComment;
            pendingComment = new String[0];
            return comment;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    /** A defined value: the loaded value when there is a valid one, otherwise the default. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final String[] comment;
        private final T defaultValue;
        private final Function<Object, T> parser;
        @Nullable
        private T value;

        ConfigValue(List<String> path, String[] comment, T defaultValue, Function<Object, T> parser) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.parser = parser;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            return value != null ? value : defaultValue;
        }

        /** Takes a raw value read from the file; the parser returns null for a wrong type or a value out of range. */
        void accept(@Nullable Object raw) {
            value = raw == null ? null : parser.apply(raw);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String[] comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String[] comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue,
                    raw -> (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min
                            && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String[] comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue,
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }
}
