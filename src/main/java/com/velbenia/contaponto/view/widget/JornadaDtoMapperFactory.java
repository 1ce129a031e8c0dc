/*
 * Builds a new JornadaMapper on each invoke, as the factory for MainWidgetProvider's lazy
 * jornadaDTOMapper, which turns a Jornada into a JornadaDTO.
 */
package com.velbenia.contaponto.view.widget;

import com.velbenia.contaponto.mapping.JornadaMapper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class JornadaDtoMapperFactory extends Lambda<JornadaMapper> implements Function0<JornadaMapper> {
    public static final JornadaDtoMapperFactory INSTANCE = new JornadaDtoMapperFactory();

    @Override
    public final JornadaMapper invoke() {
        // Both constructor arguments take their defaults.
        return new JornadaMapper();
    }

    JornadaDtoMapperFactory() {
        super(0);
    }
}
