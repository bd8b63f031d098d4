/*
 * Checks the two screens reached from the game's context menu. The options test edits three
 * controls found by their visible titles and checks that opciones1.onPause saves them. It then
 * checks that the game screen restarts on return, and that a new game uses 50 points, a 48-card
 * deck and no sound. The help test opens Ayuda and checks its text.
 */
package com.game.chinchon;

import static com.game.chinchon.Partida.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** El menú de la partida: opciones y ayuda. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** El control de opciones1 que sigue al título dado. */
    static <T> T control(opciones1 o, String titulo, Class<T> tipo) {
        LinearLayout l = (LinearLayout) o.findViewById(R.id.listaOpciones);
        // Children come in pairs of title then control. Stopping one before the end keeps i + 1 in
        // range.
        for (int i = 0; i < l.getChildCount() - 1; i++)
            if (l.getChildAt(i) instanceof TextView && ((TextView) l.getChildAt(i)).getText().toString().equals(titulo))
                return tipo.cast(l.getChildAt(i + 1));
        // Names the missing title when no match is found.
        throw new AssertionError(titulo);
    }

    @Test
    public void opcionesCambiaLasReglasYLaPantalla() {
        Activity1 a = abrir(2, 1);
        // Pauses the game as if the options screen covered it.
        control.pause();
        a.onContextItemSelected(new RoboMenuItem(R.id.opciones));
        ShadowActivity.IntentForResult ir = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, ir.requestCode);
        ActivityController<opciones1> oc = Robolectric.buildActivity(opciones1.class, ir.intent).setup();
        opciones1 o = oc.get();
        control(o, "Puntos de la partida", EditText.class).setText("50");
        // Position 1 in the Pbaraja row stores 48.
        control(o, "Cartas de la baraja", Spinner.class).setSelection(1);
        control(o, "Sonido", CheckBox.class).setChecked(false);
        o.findViewById(R.id.buttonAceptar).performClick();
        assertTrue(o.isFinishing());
        // The options are saved only when this pause runs opciones1.onPause.
        oc.pause();
        assertEquals(50, pref().getInt("Ppuntos", 0));
        assertEquals(48, pref().getInt("Pbaraja", 0));
        assertFalse(pref().getBoolean("sonido", true));

        // Al volver se reinicia la pantalla de juego, que ya no suena
        shadowOf(a).receiveResult(ir.intent, 0, null);
        Intent otra = shadowOf(a).getNextStartedActivity();
        assertFalse(Robolectric.buildActivity(Activity1.class, otra).setup().get().sonido);

        // y una partida nueva juega con las reglas nuevas
        Activity1 b = abrir(2, 1);
        assertEquals(50, b.valsalir);
        assertEquals(48, b.pbaraja);
        assertFalse(b.sonido);
        boolean rey = false;
        // A card of value 12 appears only when the deck has 48 cards.
        for (int i = 0; i < 48; i++) rey |= b.carta[i].valor == 12;
        assertTrue(rey);
    }

    @Test
    public void ayudaMuestraComoSeJuega() {
        Activity1 a = abrir(2, 1);
        a.onContextItemSelected(new RoboMenuItem(R.id.ayuda));
        ShadowActivity.IntentForResult ir = shadowOf(a).getNextStartedActivityForResult();
        // Help uses request code 101, options 100.
        assertEquals(101, ir.requestCode);
        Ayuda ay = Robolectric.buildActivity(Ayuda.class, ir.intent).setup().get();
        String texto = ((TextView) ay.findViewById(R.id.textoAyuda)).getText().toString();
        assertTrue(texto.contains("Chinchón: siete cartas seguidas del mismo palo"));
    }
}
