package numeric;

import kotlin.math.MathKt;

/**
 * Rounding for the medium widgets, handed on to kotlin.math.
 */
public final class MathUtil {
    public static int roundToInt(double value) {
        return MathKt.roundToInt(value);
    }
}
