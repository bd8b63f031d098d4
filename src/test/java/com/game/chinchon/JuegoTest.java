/*
 * Exercises game-screen behaviours through the routes a player uses: screen recreation, the
 * context menu, taps, double taps, drags, and clicks on the deck and the discard. Each test opens
 * a game with Partida.abrir, which waits for the human's turn, then rigs hands and deck with mano
 * and monton before acting. Animations are switched off before each test, so moves finish within
 * the looper time that esperar idles.
 */
package com.game.chinchon;

import static com.game.chinchon.Partida.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Los trabajos de la pantalla de juego, por sus propias vías. */
@RunWith(RobolectricTestRunner.class)
public class JuegoTest {

    @Before
    public void sinAnimacion() {
        // Runs before each test, so the preference is set before abrir builds the screen.
        pref().edit().putBoolean("animacion", false).commit();
    }

    @Test
    public void dejarLaPantallaYVolverRecuperaLaPartida() {
        Activity1 a = abrir(3, 1);
        String mano = valores(a, 0) + "|" + valores(a, 2);
        // Pauses and stops the shared controller, as happens when the player leaves the screen.
        control.pause().stop();
        // La pantalla se crea de nuevo, como tras perder el proceso
        Activity1 b = Robolectric.buildActivity(Activity1.class, a.getIntent()).setup().get();
        esperar(2);
        assertEquals(mano, valores(b, 0) + "|" + valores(b, 2));
        assertEquals(a.cardes.valor, b.cardes.valor);
        assertEquals(a.getString(R.string.cogecarta), mensaje(b));
    }

    @Test
    public void ordenarDesdeElMenuYConDobleToque() {
        Activity1 a = abrir(2, 1);
        // Pairs are value and suit: 9/1, 1/1, 5/2, 2/1, 5/3, 3/1, 5/4. Sorting puts the three 5s
        // first, then the run 1-2-3 of suit 1, then the loose 9.
        mano(a, 0, 9, 1, 1, 1, 5, 2, 2, 1, 5, 3, 3, 1, 5, 4);
        a.onContextItemSelected(new RoboMenuItem(R.id.ordenar));
        assertEquals("5 5 5 1 2 3 9", valores(a, 0));

        mano(a, 0, 9, 1, 1, 1, 5, 2, 2, 1, 5, 3, 3, 1, 5, 4);
        View tapete = a.findViewById(R.id.LayoutP);
        long t = SystemClock.uptimeMillis();
        tapete.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Two presses 100 ms apart at the same point count as a double tap, which sorts like the
        // menu item.
        tapete.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("5 5 5 1 2 3 9", valores(a, 0));
    }

    @Test
    public void arrastrarUnaCartaLaMueveDeHueco() {
        Activity1 a = abrir(2, 1);
        mano(a, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 1, 6, 2, 7, 3);
        View carta = a.Icartas[0][0];
        // The distance from slot 0 to slot 4 plus 5 pixels, so the release lands just past the
        // start of slot 4.
        float dx = a.posivx[4] - a.posivx[0] + 5;
        long t = SystemClock.uptimeMillis();
        carta.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_DOWN, 0, 0, 0));
        carta.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, dx, 0, 0));
        carta.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, dx, 0, 0));
        // Card 1 is taken out and put in at index 4, and the cards it passed shift left.
        assertEquals("2 3 4 5 1 6 7", valores(a, 0));
        assertEquals(View.VISIBLE, carta.getVisibility());
    }

    @Test
    public void elOrdenadorCogeElDescarteQueLeSirve() {
        Activity1 a = abrir(2, 1);
        // The computer holds 5/1 and 5/2, and the human's card at index 0 is 5/3, so that discard
        // completes a trio for the computer.
        mano(a, 1, 5, 1, 5, 2, 9, 3, 1, 4, 7, 1, 3, 2, 10, 4);
        mano(a, 0, 5, 3, 2, 2, 4, 4, 6, 1, 8, 3, 10, 1, 2, 4);
        monton(a, 9, 1);
        Activity1.tcarta echada = a.cartasjug[0][0];
        a.Imontonsup.performClick();
        a.Icartas[0][0].performClick();
        // Gives the computer's turn 30 simulated seconds to finish.
        esperar(30);
        assertTrue(java.util.Arrays.asList(a.cartasjug[1]).contains(echada));
    }

    @Test
    public void elOrdenadorCierraCuandoPuedeYQuiere() {
        Activity1 a = abrir(2, 1);
        // A run 1-2-3 of suit 1 and a trio of 4s, leaving only the ace of suit 4 loose. The deck
        // top is set to 10/3, then 10/4.
        mano(a, 1, 1, 1, 2, 1, 3, 1, 4, 2, 4, 3, 4, 4, 1, 4);
        mano(a, 0, 9, 2, 6, 3, 7, 4, 10, 1, 8, 3, 10, 2, 6, 1);
        monton(a, 10, 3, 10, 4);
        a.Imontonsup.performClick();
        a.Icartas[0][0].performClick();
        esperar(30);
        // Player 1, the computer, is the one recorded as closing.
        assertEquals(1, a.jugcerr);
        assertTrue(a.cerrado && !a.jugando);
    }

    @Test
    public void unChinchonGanaEnElActoYLosRecordsSeSuman() {
        for (int partida = 1; partida <= 2; partida++) {
            Activity1 a = abrir(2, 1);
            // Seven consecutive cards of one suit make a chinchón. The test draws, presses Close
            // and then clicks the discard.
            mano(a, 0, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 7, 1);
            a.Imontonsup.performClick();
            a.findViewById(R.id.buttonCerrar).performClick();
            a.Idescusup.performClick();
            assertTrue(a.puntuacion[0].chinchon[0]);
            assertFalse(a.jugando || a.cerrado);
            assertEquals(a.getString(R.string.ganaspartida), dialogo());
            // Preferences persist across the loop, so the totals read 1 after the first game and 2
            // after the second.
            assertEquals(partida, pref().getInt("gan", 0));
            assertEquals(partida, pref().getInt("cjug", 0));
            assertEquals(partida, pref().getInt("part", 0));
        }
    }

    @Test
    public void elMontonSeBarajaUnaVezYLaSegundaCierra() {
        Activity1 a = abrir(2, 1);
        manoSinJuego(a, 1);
        // Puts the deck near its end, so the next draw runs it out.
        a.ncarta = 39;
        a.ncarq = 1;
        a.Imontonsup.performClick();
        a.Icartas[0][0].performClick();
        // The first time the deck runs out it is reshuffled: dvuel is set and, after the wait,
        // ncarta is below 20.
        assertTrue(a.dvuel);
        esperar(30);
        assertTrue(a.jugando);
        assertTrue(a.ncarta < 20);

        a.ncarta = 39;
        a.ncarq = 1;
        a.Imontonsup.performClick();
        a.Icartas[0][0].performClick();
        // Running out a second time ends the hand, with jugcerr 0.
        assertTrue(a.cerrado && a.cerrfin);
        assertEquals(0, a.jugcerr);
    }

    @Test
    public void salirDesdeElMenu() {
        Activity1 a = abrir(2, 1);
        a.onContextItemSelected(new RoboMenuItem(R.id.salir));
        assertEquals(a.getString(R.string.grabar), dialogo());
        // The negative button chooses not to save, so ncartas ends at 0 and Continue would be
        // hidden.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar(1);
        assertEquals(100, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals(0, pref().getInt("ncartas", 0));
    }
}
