/*
 * Stand-in for the obfuscated view-inflation plugin registry wj.b_2: d() the current registry,
 * f() its plugins, c() a builder whose a(plugin) adds one and b() builds a registry, e(registry)
 * makes a registry current. Only these members are called.
 */
package wj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class b_2 {

    private static b_2 current = new b_2(new ArrayList<wj.a_2>());

    private final List<wj.a_2> plugins;

    private b_2(final List<wj.a_2> plugins) {
        this.plugins = Collections.unmodifiableList(plugins);
    }

    public static synchronized b_2 d() {
        return current;
    }

    public static synchronized void e(final b_2 registry) {
        current = registry;
    }

    public static a_2 c() {
        return new a_2();
    }

    public List<wj.a_2> f() {
        return plugins;
    }

    /**
     * Collects plugins in the order they are added.
     */
    public static final class a_2 {

        private final List<wj.a_2> plugins = new ArrayList<>();

        public a_2 a(final wj.a_2 plugin) {
            plugins.add(plugin);
            return this;
        }

        public b_2 b() {
            return new b_2(new ArrayList<>(plugins));
        }
    }
}
