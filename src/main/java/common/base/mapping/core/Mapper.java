package common.base.mapping.core;

import androidx.arch.core.util.Function;

/**
 * Converts a value of one type to another. It is also an androidx Function, whose apply hands on
 * to map.
 */
public interface Mapper<S, T> extends Function<S, T> {

    T map(S source);

    @Override
    default T apply(S source) {
        return map(source);
    }
}
