/*
 * Builds a new ResumoJornadaMapper on each invoke, as the factory for MainWidgetProvider's lazy
 * resumoJornadaMapper, the step that turns a JornadaDTO into the WorkDay summary the widget shows.
 */
package com.velbenia.contaponto.view.widget;

import com.velbenia.contaponto.mapping.ResumoJornadaMapper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class JornadaSummaryMapperFactory extends Lambda<ResumoJornadaMapper> implements Function0<ResumoJornadaMapper> {
    public static final JornadaSummaryMapperFactory INSTANCE = new JornadaSummaryMapperFactory();

    @Override
    public final ResumoJornadaMapper invoke() {
        // The single constructor argument takes its default.
        return new ResumoJornadaMapper();
    }

    JornadaSummaryMapperFactory() {
        super(0);
    }
}
