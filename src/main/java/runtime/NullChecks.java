package runtime;

import kotlin.jvm.internal.Intrinsics;

/**
 * The null checks the medium widgets make, handed on to Kotlin's own.
 */
public final class NullChecks {
    public static void checkNotNull(Object object) {
        Intrinsics.checkNotNull(object);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
