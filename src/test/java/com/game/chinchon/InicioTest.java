/*
 * Drives start-up through Robolectric. The Partida helpers build Inicio, set its spinners, press a
 * button and capture the intent, and the test then builds Activity1 from that intent. The tests
 * cover dealing in portrait and landscape for 2 to 4 players, that Play passes the player count
 * and level, and that saving on Back makes Continue appear and restore the same hands, discard and
 * deck position.
 */
package com.game.chinchon;

import static com.game.chinchon.Partida.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** El arranque: Inicio abre la pantalla de juego, que reparte; atrás graba y Continuar la recupera. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void repartePortraitYLandscape() {
        for (String q : new String[] {"port", "land"}) {
            // Sets the orientation for every activity built afterwards in this test.
            RuntimeEnvironment.setQualifiers(q);
            for (int n = 2; n <= 4; n++) {
                Activity1 a = abrir(n, 1);
                assertEquals(q + n, n, a.njugs);
                assertEquals(a.getString(R.string.cogecarta), mensaje(a));
                for (int j = 0; j < n; j++)
                    for (int c = 0; c < 7; c++) assertNotEquals(0, a.cartasjug[j][c].valor);
                assertNotEquals(0, a.cardes.valor);
            }
        }
    }

    @Test
    public void jugarAbreLaPartidaConJugadoresYNivel() {
        Intent i = pulsarInicio(3, 2, R.id.buttonJugar);
        assertEquals(Activity1.class.getName(), i.getComponent().getClassName());
        assertFalse(i.getBooleanExtra("Cargar", true));
        Activity1 a = Robolectric.buildActivity(Activity1.class, i).setup().get();
        assertEquals(3, a.njugs);
        // Level spinner position 2 is expected to arrive in nivel[1].
        assertEquals(2, a.nivel[1]);
    }

    @Test
    public void atrasGrabaYContinuarLaRecupera() {
        Activity1 a = abrir(2, 1);
        a.onBackPressed();
        ShadowAlertDialog dialogo = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(a.getString(R.string.grabar), dialogo.getMessage().toString());
        // The positive button chooses to save. esperar(1) then lets the posted work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(1);
        // 100 is the result code that Inicio.onActivityResult accepts.
        assertEquals(100, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        // Inicio.onResume shows this button only when a nonzero ncartas was saved.
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.buttonContinuar).getVisibility());
        Intent i = pulsarInicio(2, 1, R.id.buttonContinuar);
        assertTrue(i.getBooleanExtra("Cargar", false));
        Activity1 b = Robolectric.buildActivity(Activity1.class, i).setup().get();
        // Values of player 0 and suits of player 1 are compared as a sample of the restored hands.
        for (int c = 0; c < 7; c++) {
            assertEquals(a.cartasjug[0][c].valor, b.cartasjug[0][c].valor);
            assertEquals(a.cartasjug[1][c].palo, b.cartasjug[1][c].palo);
        }
        assertEquals(a.cardes.valor, b.cardes.valor);
        assertEquals(a.ncarta, b.ncarta);
    }
}
