/*
 * Holds a kind, weight, label, path and entry list in final fields; its hash uses only kind, path
 * and label, so weight and entries never affect it.
 */
package app.core;

import java.util.ArrayList;

public final class CacheKey {

    public final char kind;
    public final double weight;
    public final String label;
    public final ArrayList entries;
    public final String path;

    public CacheKey(ArrayList entries, char kind, double weight, String label, String path) {
        this.entries = entries;
        this.kind = kind;
        this.weight = weight;
        this.label = label;
        this.path = path;
    }

    /**
     * Sums the label's hash with the combined path hash; a null label throws NullPointerException.
     */
    public static int computeHash(char kind, String path, String label) {
        int pathHash = EventBusKt.combineHash(path, kind * 31, 31);
        return label.hashCode() + pathHash;
    }

    @Override
    public final int hashCode() {
        return computeHash(this.kind, this.path, this.label);
    }

}
