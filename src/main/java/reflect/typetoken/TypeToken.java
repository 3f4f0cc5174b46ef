/*
 * Holds a reflection Type in Gson's canonical form together with its raw class, so tokens for
 * equal types compare equal and hash alike. Equality uses Gson's structural type comparison, and
 * the hash is computed once at construction.
 */
package reflect.typetoken;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

import support.Checks;

public class TypeToken {
    final int cachedHash;
    final Class rawType;
    final Type type;

    TypeToken(Type value) {
        Type canonical = $Gson$Types.canonicalize((Type) Checks.checkNotNull(value));
        this.type = canonical;
        this.rawType = $Gson$Types.getRawType(canonical);
        // The hash can be cached because all three fields are final and set only here.
        this.cachedHash = this.type.hashCode();
    }

    public static TypeToken fromClass(Class keyClass) {
        return new TypeToken(keyClass);
    }

    public static TypeToken fromType(Type target) {
        return new TypeToken(target);
    }

    public final Class getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    public final boolean equals(Object other) {
        return (other instanceof TypeToken) && $Gson$Types.equals(this.type, ((TypeToken) other).type);
    }

    public final int hashCode() {
        return this.cachedHash;
    }

    /**
     * The text comes from Gson's type formatting of the canonical type.
     */
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
