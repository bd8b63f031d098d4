package com.game.chinchon;

import android.app.Activity;
import android.os.Bundle;

/**
 * Ayuda: como se juega al chinchon en esta pantalla de juego. Atras vuelve a la partida.
 */
public class Ayuda extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayuda);
    }
}
