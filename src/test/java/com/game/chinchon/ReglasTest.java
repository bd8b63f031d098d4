/*
 * Calls Activity1's private rule methods by reflection through Partida.llamar, after opening a
 * real game so all the state exists. Small helpers wrap these calls: comm checks whether chosen
 * hand positions combine, puedecerrar checks closing, vcarta gives card values under the figure
 * and deck settings, and cuantas counts cards in the deck array. The tests cover combinations,
 * closing limits, laying off on a trio, card values, shuffling, scoring over a 50-hand window,
 * winners and ties, dropping out and re-entry, and saving during a pending move.
 */
package com.game.chinchon;

import static com.game.chinchon.Partida.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Las reglas en que descansan los trabajos de la partida. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

    @Before
    public void sinAnimacion() {
        pref().edit().putBoolean("animacion", false).commit();
    }

    static boolean comm(Activity1 a, int... c) {
        // Argument 0 is the player, followed by eight positions, where -1 marks an unused slot.
        // The chosen positions fill from index 1.
        Object[] args = {0, -1, -1, -1, -1, -1, -1, -1, -1};
        for (int i = 0; i < c.length; i++) args[i + 1] = c[i];
        // llamar matches by name and argument count, so the array must have exactly nine entries.
        return (Boolean) llamar(a, "comm", args);
    }

    static boolean puedecerrar(Activity1 a, int... vp) {
        mano(a, 0, vp);
        return (Boolean) llamar(a, "puedecerrar", 0);
    }

    static int vcarta(Activity1 a, int figuras, int baraja, int valor) {
        // Set before the call because vcarta reads these fields.
        a.pfiguras = figuras;
        a.pbaraja = baraja;
        return (Integer) llamar(a, "vcarta", valor);
    }

    static int cuantas(Activity1 a, int n, int valor, int palo) {
        int k = 0;
        for (int i = 0; i < n; i++) if (a.carta[i].valor == valor && a.carta[i].palo == palo) k++;
        return k;
    }

    @Test
    public void combinaciones() {
        Activity1 a = abrir(2, 1);
        // The hand is 5/1 5/2 5/3 3/1 4/1 6/1 plus a joker at position 6. The three 5s combine
        // with besc false, while 5-3-4 of suit 1 is a run that sets besc. The joker completes both
        // 5-5 and the run 3-4-_-6, but 3-4-6 alone and 5-5-3 fail.
        mano(a, 0, 5, 1, 5, 2, 5, 3, 3, 1, 4, 1, 6, 1, -1, -1);
        assertTrue(comm(a, 0, 1, 2));
        assertFalse(a.besc);
        assertTrue(comm(a, 0, 3, 4));
        assertTrue(a.besc);
        assertTrue(comm(a, 0, 1, 6));
        assertTrue(comm(a, 3, 4, 5, 6));
        assertFalse(comm(a, 3, 4, 5));
        assertFalse(comm(a, 0, 1, 3));
        mano(a, 0, 3, 1, 3, 1, 4, 1, 5, 2, 5, 3, 5, 4, 9, 2);
        // Two identical 3/1 cards plus 4/1 do not make a run.
        assertFalse(comm(a, 0, 1, 2));

        mano(a, 0, 1, 1, 2, 1, 3, 1, 5, 2, 5, 3, 5, 4, 9, 2);
        a.ncoms = 0;
        llamar(a, "reinicializa", 0);
        llamar(a, "combinaciones", 0);
        // The run 1-2-3 of suit 1 and the trio of 5s give two combinations.
        assertEquals(2, a.ncoms);
    }

    @Test
    public void puedeCerrar() {
        Activity1 a = abrir(2, 1);
        // A trio and a run leave one loose card: a 3 allows closing, a 6 does not.
        assertTrue(puedecerrar(a, 1, 1, 2, 1, 3, 1, 4, 2, 4, 3, 4, 4, 3, 4));
        assertFalse(puedecerrar(a, 1, 1, 2, 1, 3, 1, 4, 2, 4, 3, 4, 4, 6, 4));
        // Dos cartas sueltas solo con Pccierre distinto de 0
        assertTrue(puedecerrar(a, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 1, 2, 2, 3));
        a.pccierre = 0;
        assertFalse(puedecerrar(a, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 1, 2, 2, 3));
        a.pccierre = 1;
        // En la primera vuelta solo si Ppcerrar
        a.primera = true;
        a.ppcerrar = false;
        assertFalse(puedecerrar(a, 1, 1, 2, 1, 3, 1, 4, 2, 4, 3, 4, 4, 1, 4));
        a.ppcerrar = true;
        // Cerca de valsalir el margen manda: 97 de 100 deja cerrar con 2 como máximo
        a.npunts = 1;
        a.puntuacion[0].punts[0] = 97;
        // 97 of 100 points: closing is refused with a loose 3 but allowed with a loose 2.
        assertFalse(puedecerrar(a, 1, 1, 2, 1, 3, 1, 4, 2, 4, 3, 4, 4, 3, 4));
        assertTrue(puedecerrar(a, 1, 1, 2, 1, 3, 1, 4, 2, 4, 3, 4, 4, 2, 4));
    }

    @Test
    public void otroPoneEnUnTrioConElComodinDetras() {
        Activity1 a = abrir(2, 1);
        mano(a, 0, 5, 1, 5, 2, -1, -1, 9, 1, 10, 2, 3, 3, 2, 4);
        mano(a, 1, 7, 1, 5, 3, 9, 3, 1, 4, 3, 1, 6, 2, 10, 4);
        for (int c = 0; c < 7; c++) {
            // Marks player 0's first three cards (5, 5 and joker) as one joined group.
            a.ligada[0][c] = c < 3 ? 1 : 0;
            a.ligada[1][c] = 0;
        }
        llamar(a, "pone", 0, 1, 0, 0, false, false);
        assertTrue(a.puesta[1][1].bol);
        // Player 1's 5/3 at position 1 is laid on it; the 7/1 at position 0 is not.
        assertFalse(a.puesta[1][0].bol);
    }

    @Test
    public void valorDeLasCartas() {
        Activity1 a = abrir(2, 1);
        // With figure mode 0 a 10 is worth 10. With mode 1 in a 40-card deck, 8 is worth 10 and 10
        // is worth 12, but 10 in a 48-card deck stays 10. Mode 2 gives 9 as 10 in a 40-card deck,
        // and 9 as 9 and 12 as 10 in a 48-card deck. A joker is worth 25.
        assertEquals(10, vcarta(a, 0, 40, 10));
        assertEquals(10, vcarta(a, 1, 40, 8));
        assertEquals(12, vcarta(a, 1, 40, 10));
        assertEquals(10, vcarta(a, 1, 48, 10));
        assertEquals(10, vcarta(a, 2, 40, 9));
        assertEquals(9, vcarta(a, 2, 48, 9));
        assertEquals(10, vcarta(a, 2, 48, 12));
        assertEquals(25, vcarta(a, 2, 48, -1));
    }

    @Test
    public void barajar() {
        Activity1 a = abrir(2, 1);
        a.pbaraja = 40;
        a.nbars = 2;
        a.pcomodines = 3;
        llamar(a, "baraja", 2, 0);
        for (int v = 1; v <= 10; v++)
            for (int p = 1; p <= 4; p++) assertEquals(2, cuantas(a, 82, v, p));
        assertEquals(1, cuantas(a, 82, -1, -1));
        assertEquals(1, cuantas(a, 82, -1, -2));

        a.pbaraja = 48;
        a.nbars = 1;
        a.pcomodines = 1;
        llamar(a, "baraja", 1, 0);
        // With one 48-card deck and pcomodines 1, there is no 1 of suit 1, one joker, and one 12
        // of suit 4.
        assertEquals(0, cuantas(a, 48, 1, 1));
        assertEquals(1, cuantas(a, 48, -1, -1));
        assertEquals(1, cuantas(a, 48, 12, 4));
    }

    /** Prepara una mano puntuable: 28 puntos sueltos para cada jugador, salvo los que bajan todas. */
    static void manoJugada(Activity1 a, int[] antes, boolean... menos) {
        // sumo is reset so that sumpuns adds this hand.
        a.sumo = false;
        a.npunts = 1;
        for (int j = 0; j < a.njugs; j++) {
            // The loose cards 1 to 7 add up to 28.
            mano(a, j, 1, 1, 2, 2, 3, 3, 4, 4, 5, 1, 6, 2, 7, 3);
            a.puntuacion[j].punts[0] = antes[j];
            a.menos[j] = j < menos.length && menos[j];
        }
    }

    @Test
    public void sumaLaManoYMuestraElResumen() {
        RuntimeEnvironment.setQualifiers("land");
        Activity1 a = abrir(2, 1);
        manoJugada(a, new int[] {0, 0}, false, true);
        a.npunts = 0;
        a.sumpuns(false, 0);
        assertEquals(28, a.puntuacion[0].punts[0]);
        // menos[1] gives player 1 -10 instead of 28.
        assertEquals(-10, a.puntuacion[1].punts[0]);
        assertEquals(View.VISIBLE, a.findViewById(R.id.textMarcador).getVisibility());
        assertEquals("Jugador: 28 (28)\nOrdenador 0: -10 (-10)", ((TextView) a.findViewById(R.id.textMarcador)).getText().toString());
        assertEquals("28", ((TextView) a.findViewById(R.id.TM_0_0)).getText().toString());

        // Pasadas 50 manos se olvida la más antigua
        a.sumo = false;
        a.npunts = 50;
        for (int k = 0; k < 50; k++) a.puntuacion[0].punts[k] = k;
        a.puntuacion[0].regan[49] = true;
        a.sumpuns(false, 0);
        assertEquals(50, a.npunts);
        assertEquals(1, a.puntuacion[0].punts[0]);
        // The oldest entry is dropped, so slot 0 now holds 1 and slot 49 holds 49 + 28 = 77.
        assertEquals(49 + 28, a.puntuacion[0].punts[49]);
        assertTrue(a.puntuacion[0].regan[48]);
        // The regan flag moves down with its entry, from 49 to 48.
        assertFalse(a.puntuacion[0].regan[49]);
    }

    @Test
    public void ganadorYEmpateADos() {
        Activity1 a = abrir(2, 1);
        // 80 + 28 = 108 takes the human over 100, so the computer wins.
        manoJugada(a, new int[] {80, 0});
        a.sumpuns(false, 0);
        assertEquals(a.getString(R.string.ganapartida) + " " + a.nombres[1], dialogo());

        manoJugada(a, new int[] {0, 80});
        a.sumpuns(false, 0);
        assertEquals(a.getString(R.string.ganaspartida), dialogo());

        manoJugada(a, new int[] {80, 80});
        a.sumpuns(false, 0);
        assertEquals(a.getString(R.string.tempatamos), dialogo());
        // The three games above each add one to part.
        assertEquals(3, pref().getInt("part", 0));
    }

    @Test
    public void salirReengancharYPerderATres() {
        Activity1 a = abrir(3, 1);
        // Sale un ordenador: la mano siguiente solo se reparte a los otros dos
        manoJugada(a, new int[] {0, 80, 0});
        a.sumpuns(false, 0);
        assertTrue(a.puntuacion[1].punts[1] >= a.valsalir);
        a.nuevamano(true, false, 0);
        // Two remaining players with 7 cards each, plus the discard, gives 15.
        assertEquals(2 * 7 + 1, a.ncarta);

        // Con reenganche el humano vuelve con la puntuación más alta de los que siguen
        a.reeng = 1;
        manoJugada(a, new int[] {80, 0, 10});
        a.sumpuns(false, 0);
        // The others end with 0 + 28 and 10 + 28, so the human re-enters with the higher, 38.
        assertEquals(38, a.puntuacion[0].punts[1]);
        assertTrue(a.puntuacion[0].regan[1]);

        // Sin él, pierde
        a.reeng = 0;
        manoJugada(a, new int[] {80, 0, 10});
        a.sumpuns(false, 0);
        assertEquals(a.getString(R.string.pierdespartida), dialogo());
    }

    @Test
    public void grabaYCargaConUnVueloPendiente() {
        Activity1 a = abrir(2, 1);
        manoSinJuego(a, 1);
        // El humano ya cambió la carta 2 y la echada vuela al descarte
        a.Imontonsup.performClick();
        // Builds the state mid-move: the drawn card is in slot 2, the discarded card is the
        // discard, and a nonzero pfinanimacion marks a pending animation.
        Activity1.tcarta robada = a.carta[a.ncarta], echada = a.cartasjug[0][2];
        a.cartasjug[0][2] = robada;
        a.antcardes = a.cardes;
        a.cardes = echada;
        a.echar = false;
        a.pausado = true;
        a.pfinanimacion = 302;
        // Saves, then scrambles the hand and the discard, so the load must restore them.
        a.graba("Prueba");
        String mano = valores(a, 0);
        int ncarta = a.ncarta;
        mano(a, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        a.cardes = a.cartacero;
        a.carga("Prueba");
        assertEquals(mano, valores(a, 0));
        assertEquals(echada.valor, a.cardes.valor);
        assertEquals(ncarta + 1, a.ncarta);
        // Loading clears the pending animation.
        assertEquals(0, a.pfinanimacion);
        esperar(30);
        // After the wait, play has moved on to ojug 1 and the prompt asks to draw again.
        assertEquals(1, a.ojug);
        assertEquals(a.getString(R.string.cogecarta), mensaje(a));
    }
}
