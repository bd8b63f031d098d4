/*
 * Shows the start screen and opens the game screen with request code 100. The intent carries the
 * screen size, the status bar height, the player count and level from the two spinners, whether to
 * load the saved game or run a demo, and the anuncioi counter. Each time the screen resumes, the
 * Continue button is shown or hidden by reading "ncartas" from the "Chinchon" preferences.
 * anuncioi goes out in the intent and comes back in the result, so the next launch passes the
 * updated value.
 */
package com.game.chinchon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Spinner;

/**
 * Pantalla de inicio: numero de jugadores, nivel y los botones para jugar, continuar la partida
 * grabada o ver una demostracion. Abre Activity1 con los datos que esta lee al crearse.
 */
public class Inicio extends Activity {
    int anuncioi = 0;   // El que Activity1 devuelve, para el siguiente inicio

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio);
        // The three buttons differ only in their flags: Play passes (false, false), Continue
        // (true, false) and Demo (false, true), so Cargar and Demo are never both true.
        findViewById(R.id.buttonJugar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                empezar(false, false);
            }
        });
        findViewById(R.id.buttonContinuar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                empezar(true, false);
            }
        });
        findViewById(R.id.buttonDemo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                empezar(false, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Continuar solo se ofrece si hay una partida grabada al salir
        boolean grabada = getSharedPreferences("Chinchon", MODE_PRIVATE).getInt("ncartas", 0) != 0;
        // GONE rather than INVISIBLE, so the button leaves no gap. This runs in onResume, so it
        // also refreshes after returning from the game screen, which may have saved or cleared the
        // game.
        findViewById(R.id.buttonContinuar).setVisibility(grabada ? View.VISIBLE : View.GONE);
    }

    private void empezar(boolean cargar, boolean demo) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int idbarra = getResources().getIdentifier("status_bar_height", "dimen", "android");
        Intent intent = new Intent(this, Activity1.class);
        intent.putExtra("Height", dm.heightPixels);
        intent.putExtra("Width", dm.widthPixels);
        intent.putExtra("StatusBar", idbarra > 0 ? getResources().getDimensionPixelSize(idbarra) : 0);
        // Spinner position 0 means 2 players, so positions 0 to 2 give 2 to 4 players.
        intent.putExtra("Njugs", ((Spinner) findViewById(R.id.spinnerJugadores)).getSelectedItemPosition() + 2);
        intent.putExtra("Nivel", ((Spinner) findViewById(R.id.spinnerNivel)).getSelectedItemPosition());
        intent.putExtra("Cargar", cargar);
        intent.putExtra("Demo", demo);
        intent.putExtra("Anuncioi", anuncioi);
        intent.putExtra("Anunciof", false);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 with data is used. A missing extra keeps the current value, and
        // other codes leave it unchanged.
        if (resultCode == 100 && data != null) anuncioi = data.getIntExtra("Anuncioi", anuncioi);
    }
}
