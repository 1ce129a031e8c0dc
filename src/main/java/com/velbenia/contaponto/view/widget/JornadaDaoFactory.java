/*
 * Supplies a new RealmWorkdayRepository on each invoke, as the factory behind MainWidgetProvider's
 * lazy jornadaDAO field.
 */
package com.velbenia.contaponto.view.widget;

import com.velbenia.contaponto.repository.realm.RealmWorkdayRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class JornadaDaoFactory extends Lambda<RealmWorkdayRepository> implements Function0<RealmWorkdayRepository> {
    public static final JornadaDaoFactory INSTANCE = new JornadaDaoFactory();

    @Override
    public final RealmWorkdayRepository invoke() {
        return new RealmWorkdayRepository();
    }

    JornadaDaoFactory() {
        // Arity 0 matches Function0's no-argument invoke.
        super(0);
    }
}
