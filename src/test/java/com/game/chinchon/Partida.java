package com.game.chinchon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Ayuda de las pruebas: abre la partida desde Inicio y prepara manos y montón. */
class Partida {
    static ActivityController<Activity1> control;

    static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Chinchon", 0);
    }

    static Intent pulsarInicio(int njugs, int nivel, int boton) {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        ((Spinner) inicio.findViewById(R.id.spinnerJugadores)).setSelection(njugs - 2);
        ((Spinner) inicio.findViewById(R.id.spinnerNivel)).setSelection(nivel);
        inicio.findViewById(boton).performClick();
        return shadowOf(inicio).getNextStartedActivity();
    }

    /** Abre la partida y espera al turno del humano (otra vez si el ordenador cierra antes). */
    static Activity1 abrir(int njugs, int nivel) {
        Activity1 a;
        do {
            pref().edit().remove("Rootncartas").commit();
            control = Robolectric.buildActivity(Activity1.class, pulsarInicio(njugs, nivel, R.id.buttonJugar)).setup();
            esperar(30);
            a = control.get();
        } while (!a.jugando || a.cerrado);
        return a;
    }

    static void esperar(int segundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    static String mensaje(Activity1 a) {
        return ((TextView) a.findViewById(R.id.Mens)).getText().toString();
    }

    /** Pone en la mano del jugador j las cartas {valor, palo, valor, palo, ...}. */
    static void mano(Activity1 a, int j, int... vp) {
        for (int c = 0; c < 7; c++) a.cartasjug[j][c] = a.new tcarta(vp[2 * c], vp[2 * c + 1]);
    }

    static String valores(Activity1 a, int j) {
        StringBuilder s = new StringBuilder();
        for (int c = 0; c < 7; c++) s.append(a.cartasjug[j][c].valor).append(' ');
        return s.toString().trim();
    }

    /** Pone en lo alto del montón las cartas {valor, palo, ...}. */
    static void monton(Activity1 a, int... vp) {
        for (int k = 0; k < vp.length / 2; k++) {
            a.carta[a.ncarta + k].valor = vp[2 * k];
            a.carta[a.ncarta + k].palo = vp[2 * k + 1];
        }
    }

    /** Mano del ordenador sin combinaciones posibles en una jugada: no cierra. */
    static void manoSinJuego(Activity1 a, int j) {
        mano(a, j, 1, 2, 3, 3, 5, 4, 7, 1, 9, 2, 10, 3, 6, 4);
    }

    /** Llama a un método privado de la partida (las reglas). */
    static Object llamar(Activity1 a, String metodo, Object... args) {
        for (java.lang.reflect.Method m : Activity1.class.getDeclaredMethods())
            if (m.getName().equals(metodo) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(a, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        throw new AssertionError(metodo);
    }

    static String dialogo() {
        return shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Anota los sonidos cargados para poder comprobar cuáles suenan. */
    static void sonidos(Activity1 a) {
        for (int id : new int[] {R.raw.monton, R.raw.comb, R.raw.echar, R.raw.error, R.raw.cerrar})
            shadowOf(a.soundPool).notifyResourceLoaded(id, true);
    }

    static boolean sono(Activity1 a, int id) {
        return shadowOf(a.soundPool).wasResourcePlayed(id);
    }
}
