/*
 * Pairs two Class objects into one value key whose equality and hash depend on both classes in
 * order, so (A, B) and (B, A) are distinct keys. The fields are public and mutable, so a key
 * changed after insertion into a hash map is looked up under a different hash.
 */
package app.imagecache;

/**
 * A key that contains two classes used as a key. Useful when multiple Encoders are needed for a
 * single class.
 */
public final class MultiClassKey {
    public Class<?> firstClass;
    public Class<?> secondClass;

    // Public API.

    public MultiClassKey() {
    }

    public MultiClassKey(Class<?> first, Class<?> second) {
        this.firstClass = first;
        this.secondClass = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only an exact MultiClassKey class matches; subclasses are impossible anyway because the
        // class is final.
        if (o == null || MultiClassKey.class != o.getClass()) {
            return false;
        }

        MultiClassKey that = (MultiClassKey) o;

        if (!firstClass.equals(that.firstClass)) {
            return false;
        }
        if (!secondClass.equals(that.secondClass)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = firstClass.hashCode();
        // Standard 31-multiplier combination: hashes h1 and h2 give 31 * h1 + h2, which keeps the
        // order of the two classes significant.
        result = 31 * result + secondClass.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "MultiClassKey{"
                + "first=" + firstClass
                + ", second=" + secondClass
                + '}';
    }
}
