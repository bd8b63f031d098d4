/*
 * Tests the human player's turn under Robolectric by clicking the activity's views (draw pile,
 * discard pile, hand cards, and the close, combination and OK buttons) and then checking
 * `Activity1`'s public fields. Most tests begin with `sinAnimacion`, so each click takes effect at
 * once. `jugada` plays one fixed turn and serializes the result to a string, so runs with and
 * without animation can be compared.
 */
package com.game.chinchon;

import static com.game.chinchon.Partida.*;
import static org.junit.Assert.*;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** El turno del humano y el momento de poner, tocando las vistas como el jugador. */
@RunWith(RobolectricTestRunner.class)
public class TurnoTest {

    Activity1 sinAnimacion() {
        // `commit()` writes the preference before `abrir` opens the activity, so the new game
        // starts with animation off.
        pref().edit().putBoolean("animacion", false).commit();
        Activity1 a = abrir(2, 1);
        manoSinJuego(a, 1);
        return a;
    }

    @Test
    public void robaDelMontonYEchaUnaCarta() {
        Activity1 a = sinAnimacion();
        monton(a, 4, 1);
        // Cards are captured before the clicks so `assertSame` can check by identity that the
        // drawn card took slot 2 and the old slot-2 card became the discard.
        Activity1.tcarta robada = a.carta[a.ncarta], echada = a.cartasjug[0][2];
        a.Imontonsup.performClick();
        // `comon` distinguishes a draw from the pile; taking the discard leaves it false, as the
        // next test shows.
        assertTrue(a.echar && a.comon);
        a.Icartas[0][2].performClick();
        assertSame(robada, a.cartasjug[0][2]);
        assertSame(echada, a.cardes);
        // After the wait the turn has passed to player 1 and the game is not paused.
        esperar(30);
        assertEquals(1, a.ojug);
        assertFalse(a.pausado);
        assertEquals(a.getString(R.string.cogecarta), mensaje(a));
    }

    @Test
    public void cogeElDescarteYLoCambia() {
        Activity1 a = sinAnimacion();
        Activity1.tcarta descarte = a.cardes, echada = a.cartasjug[0][3];
        a.Idescusup.performClick();
        assertTrue(a.echar);
        assertFalse(a.comon);
        a.Icartas[0][3].performClick();
        assertSame(descarte, a.cartasjug[0][3]);
        assertSame(echada, a.cardes);
    }

    @Test
    public void echaLaCartaDelMontonSinUsarla() {
        Activity1 a = sinAnimacion();
        Activity1.tcarta robada = a.carta[a.ncarta];
        // `clone` is needed because `cartasjug[0]` is changed in place; `assertArrayEquals` then
        // shows the hand is untouched.
        Activity1.tcarta[] antes = a.cartasjug[0].clone();
        a.Imontonsup.performClick();
        // Clicking the discard pile right after drawing throws the drawn card away unused.
        a.Idescusup.performClick();
        assertSame(robada, a.cardes);
        assertArrayEquals(antes, a.cartasjug[0]);
    }

    @Test
    public void cierraYPoneSusCombinaciones() {
        Activity1 a = sinAnimacion();
        // Pairs follow the player index, so the hand is 1-4 of suit 1 plus three sixes: one run of
        // four and one trio.
        mano(a, 0, 1, 1, 2, 1, 3, 1, 4, 1, 6, 2, 6, 3, 6, 4);
        monton(a, 7, 4);
        a.Imontonsup.performClick();
        a.findViewById(R.id.buttonCerrar).performClick();
        assertTrue(a.pcerrar);
        // With `pcerrar` set, discarding ends the round: player 0 is `jugcerr`, and play stops in
        // the laying-down phase.
        a.Idescusup.performClick();
        assertEquals(0, a.jugcerr);
        assertTrue(a.cerrado && !a.jugando);
        assertEquals(a.getString(R.string.poncartas), mensaje(a));

        // Un grupo que no vale: se avisa y no se pone nada
        for (int c : new int[] {0, 4, 5}) a.Icartas[0][c].performClick();
        a.findViewById(R.id.buttonOK).performClick();
        assertEquals(a.getString(R.string.combnovalida), ShadowToast.getTextOfLatestToast());
        assertFalse(a.puesta[0][0].bol);
        for (int c : new int[] {0, 4, 5}) a.Icartas[0][c].performClick();

        for (int c = 0; c < 4; c++) a.Icartas[0][c].performClick();
        // `buttonComb1` fixes the run as the first group, then OK lays the trio with it.
        a.findViewById(R.id.buttonComb1).performClick();
        for (int c = 4; c < 7; c++) a.Icartas[0][c].performClick();
        a.findViewById(R.id.buttonOK).performClick();
        for (int c = 0; c < 7; c++) assertTrue(a.puesta[0][c].bol);
        assertEquals(1, a.npunts);
        assertEquals(-10, a.puntuacion[0].punts[0]);
    }

    @Test
    public void poneSoloLoQueEncajaEnLaCombinacionDeOtro() {
        Activity1 a = sinAnimacion();
        sonidos(a);
        // Sets up the moment where player 1's trio (`escpuso` false) is open for others to add to.
        a.jugando = false;
        a.cerrado = true;
        a.poniendo = true;
        a.jugpuso = 1;
        a.combpuso = 0;
        a.escpuso = false;
        mano(a, 1, 5, 1, 5, 2, 5, 3, 9, 1, 9, 2, 10, 3, 2, 4);
        for (int c = 0; c < 3; c++) a.ligada[1][c] = 1;
        // Un comodín del trío detrás de sus cartas no cambia el valor que se pide
        a.cartasjug[1][6] = a.new tcarta(-1, -1);
        a.ligada[1][6] = 1;
        // Card 0 (7/1) does not fit the trio of fives and plays the error sound; card 1 (5/4)
        // fits.
        mano(a, 0, 7, 1, 5, 4, 7, 2, 3, 3, 1, 1, 2, 2, 4, 4);
        a.Icartas[0][0].performClick();
        assertTrue(sono(a, R.raw.error));
        assertFalse(a.puesta[0][0].bol);
        a.Icartas[0][1].performClick();
        assertTrue(a.puesta[0][1].bol);
        // `jugpues` records whose combination took the card.
        assertEquals(1, a.puesta[0][1].jugpues);
        // y la devuelve si se toca otra vez
        a.Icartas[0][1].performClick();
        assertFalse(a.puesta[0][1].bol);

        // En una escalera solo entran las del palo por los extremos
        a.escpuso = true;
        a.palpuso = 2;
        a.minpuso = 3;
        a.maxpuso = 5;
        mano(a, 0, 6, 1, 6, 2, 2, 2, 3, 3, 1, 1, 9, 2, 4, 4);
        a.Icartas[0][0].performClick();
        assertFalse(a.puesta[0][0].bol);
        a.Icartas[0][1].performClick();
        a.Icartas[0][2].performClick();
        assertTrue(a.puesta[0][1].bol && a.puesta[0][2].bol);
        assertEquals(2, a.minpuso);
        assertEquals(6, a.maxpuso);
        assertEquals(0, a.jugpesc);
        // Devolverlas acorta la escalera, y sin ninguna puesta nadie queda por poner en ella
        a.Icartas[0][1].performClick();
        a.Icartas[0][2].performClick();
        assertFalse(a.puesta[0][1].bol || a.puesta[0][2].bol);
        assertEquals(3, a.minpuso);
        assertEquals(5, a.maxpuso);
        assertEquals(-1, a.jugpesc);
    }

    /** Roba del montón, echa la carta 2 y deja jugar al ordenador; con pausa se deja la pantalla en pleno vuelo. */
    String jugada(boolean animacion, boolean pausa) {
        // `clear()` keeps one call's preferences from carrying into the next.
        pref().edit().clear().putBoolean("animacion", animacion).commit();
        Activity1 a = abrir(2, 1);
        manoSinJuego(a, 1);
        mano(a, 0, 1, 1, 2, 1, 7, 3, 4, 4, 5, 3, 9, 2, 10, 1);
        // Deck position, pile top and both discards are fixed so every run starts from the same
        // state.
        a.ncarta = 20;
        a.ncarq = 20;
        monton(a, 3, 1, 8, 4, 2, 2, 6, 1);
        a.cardes = a.new tcarta(3, 2);
        a.antcardes = a.new tcarta(5, 1);
        a.primera = false;
        a.jugemp = 0;
        a.Imontonsup.performClick();
        a.Icartas[0][2].performClick();
        if (pausa) {
            // Only reached with animation on; checks the pending animation state before `control`
            // pauses and resumes the activity.
            assertEquals(102, a.pfinanimacion);
            control.pause().resume();
        }
        esperar(30);
        // Both hands, discards, counters, turn, flags and message go into one string so a single
        // `assertEquals` compares whole outcomes.
        StringBuilder s = new StringBuilder();
        for (int j = 0; j < 2; j++)
            for (int c = 0; c < 7; c++) s.append(a.cartasjug[j][c].valor).append('/').append(a.cartasjug[j][c].palo).append(' ');
        s.append(a.cardes.valor).append('/').append(a.cardes.palo).append(' ').append(a.antcardes.valor).append('/').append(a.antcardes.palo);
        return s + " " + a.ncarta + " " + a.ncarq + " " + a.ojug + " " + a.pausado + " " + a.echar + " " + mensaje(a);
    }

    @Test
    public void conAnimacionAcabaIgualQueSinElla() {
        // The run without animation is the baseline that the animated and paused runs must match.
        String sin = jugada(false, false);
        assertEquals(sin, jugada(true, false));
        assertEquals(sin, jugada(true, true));
    }
}
