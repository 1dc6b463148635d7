/*
 * Static facade for comparison helpers: each method forwards unchanged to JvmComparisons or
 * BasicComparisons, and the private constructor keeps the class from being instantiated.
 */
package com.alipay.internal;

import java.util.Comparator;

@KotlinMetadata(d1 = {"kotlin/comparisons/ComparisonsKt__ComparisonsKt", "kotlin/comparisons/ComparisonsKt___ComparisonsJvmKt", "kotlin/comparisons/ComparisonsKt___ComparisonsKt"}, k = 4, mv = {1, 8, 0}, xi = 49)
public final class ComparisonsKt extends ComparisonsBase {
    private ComparisonsKt() {
    }

    @SinceVersion(version = "1.1")
    @NotNullValue
    public static <T extends Comparable<? super T>> T maxOf(@NotNullValue T a, @NotNullValue T b) {
        return JvmComparisons.maxOf(a, b);
    }

    public static <T extends Comparable<?>> int compareValues(@NullableValue T t1, @NullableValue T t2) {
        // Either argument may be null; how nulls order against values is decided by
        // BasicComparisons.compareValues.
        return BasicComparisons.compareValues(t1, t2);
    }

    @NotNullValue
    public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
        return BasicComparisons.naturalOrder();
    }
}
