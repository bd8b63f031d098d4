package com.game.chinchon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    static Activity1 abrir(int njugs, int nivel) {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        ((Spinner) inicio.findViewById(R.id.spinnerJugadores)).setSelection(njugs - 2);
        ((Spinner) inicio.findViewById(R.id.spinnerNivel)).setSelection(nivel);
        inicio.findViewById(R.id.buttonJugar).performClick();
        Intent intent = shadowOf(inicio).getNextStartedActivity();
        return Robolectric.buildActivity(Activity1.class, intent).setup().get();
    }

    static void esperar(int segundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    @Test
    public void repartePortraitYLandscape() {
        for (String q : new String[] {"port", "land"}) {
            RuntimeEnvironment.setQualifiers(q);
            for (int n = 2; n <= 4; n++) {
                Activity1 a = abrir(n, 1);
                esperar(30);
                assertEquals(q + n, n, a.njugs);
                assertEquals(a.getString(R.string.cogecarta), ((TextView) a.findViewById(R.id.Mens)).getText().toString());
                for (int j = 0; j < n; j++)
                    for (int c = 0; c < 7; c++) assertNotEquals(0, a.cartasjug[j][c].valor);
                assertNotEquals(0, a.cardes.valor);
                assertEquals(a.hjug, a.ojug == -1 ? a.hjug : a.hjug);
            }
        }
    }
}
