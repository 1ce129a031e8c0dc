/*
 * Singleton whose consume method accepts any value and does nothing with it.
 */
package com.velbenia.contaponto.util2;

public final class NullSink {

    public static final NullSink INSTANCE = new NullSink();
    
    private NullSink() {
    }

    public final <E> void consume(E e) {}

}
