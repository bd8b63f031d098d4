package com.game.chinchon;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Arranque de la aplicacion como lo haria un usuario: abre Inicio, pulsa Jugar e imprime lo que
 * muestra la pantalla de juego. Se lanza con: mvn -q test -Dtest=Jugar
 */
@RunWith(RobolectricTestRunner.class)
public class Jugar {
    static final String[] palos = {"oros", "copas", "espadas", "bastos"};

    static String nombre(Activity1 a, Activity1.tcarta c) {
        if (c.valor == 0) return "-";
        if (c.palo < 0) return "comodín";
        int v = c.valor > 7 && a.pbaraja == 40 ? c.valor + 2 : c.valor;
        return v + " de " + palos[c.palo - 1];
    }

    @Test
    public void jugar() {
        Activity1 a = Robolectric.buildActivity(Activity1.class, Partida.pulsarInicio(2, 1, R.id.buttonJugar)).setup().get();
        Partida.esperar(30);
        StringBuilder s = new StringBuilder("\n");
        for (int j = 0; j < a.njugs; j++) s.append("Jugador: ").append(a.Tjug[j].getText()).append('\n');
        s.append("Mensaje: ").append(((TextView) a.findViewById(R.id.Mens)).getText()).append('\n');
        s.append("Tu mano:");
        for (int c = 0; c < 7; c++) s.append(c == 0 ? " " : ", ").append(nombre(a, a.cartasjug[a.hjug][c]));
        s.append("\nDescarte: ").append(nombre(a, a.cardes)).append('\n');
        System.out.println(s);
    }
}
