/*
 * Builds the options screen at run time from parallel static tables: free text names, free
 * numbers, integer choices, text choices and yes/no boxes. Each option is read from the "Chinchon"
 * preferences in that order and shown as a title followed by its control. Titles are taken from
 * the titulos array in the same order, so that array must list the options in exactly this
 * sequence. onPause writes every control back with the matching type, so leaving by Back or by
 * Accept both save.
 */
package com.game.chinchon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Pantalla de opciones: cada opcion se lee de las preferencias "Chinchon" con la clave, el tipo y el
 * valor por defecto que usa Activity1, y se escribe con ese mismo tipo al salir.
 */
public class opciones1 extends Activity {
    // Opciones de texto libre
    static final String[] clavest = {"opcnombres0", "opcnombres1", "opcnombres2", "opcnombres3"};
    // Opciones numericas libres y su valor por defecto
    static final String[] clavesn = {"Ppuntos", "Pvcierre", "vel"};
    /**
     * Parallel to clavesn: Ppuntos defaults to 100, Pvcierre to 5 and vel to 1000.
     */
    static final int[] defn = {100, 5, 1000};
    // Opciones enteras a elegir: clave, defecto, valores y la lista de nombres que se muestra
    static final String[] clavese = {"Pccierre", "Pbaraja", "Pfiguras", "Pcomodines", "Preenganches",
            "Pbarajas2", "Pbarajas3", "Pbarajas4", "mosncartas", "tmospar", "Seleccion", "ctapete", "cdorso", "cmarcador"};
    /**
     * Parallel to clavese. If a stored value is not in its valorese row, the spinner falls back to
     * position 0.
     */
    static final int[] defe = {1, 40, 0, 0, 0, 1, 1, 2, 1, 2, 0, 0, 0, 0};
    /**
     * Row i maps spinner positions to stored values. For example, Pbaraja at position 1 stores 48,
     * and Preenganches at position 4 stores -1.
     */
    static final int[][] valorese = {{0, 1}, {40, 48}, {0, 1, 2}, {0, 1, 2, 3}, {0, 1, 2, 3, -1},
            {1, 2}, {1, 2}, {1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2, 3, 4, 5}, {0, 1, 2, 3, 4, 5, 6}, {0, 1}};
    /**
     * Pbarajas2, Pbarajas3 and Pbarajas4 share one name list.
     */
    static final int[] nombrese = {R.array.pccierre, R.array.pbaraja, R.array.pfiguras, R.array.pcomodines,
            R.array.preenganches, R.array.pbarajas, R.array.pbarajas, R.array.pbarajas, R.array.mosncartas,
            R.array.tmospar, R.array.seleccion, R.array.ctapete, R.array.cdorso, R.array.cmarcador};
    // Opciones de texto a elegir
    static final String[] clavesc = {"CartasHD", "TCarta"};
    /**
     * For these options the displayed string itself is what gets stored.
     */
    static final int[] nombresc = {R.array.cartashd, R.array.tcarta};
    // Opciones si/no y su valor por defecto
    static final String[] clavesb = {"Ppcerrar", "Pdescu", "animacion", "sonido", "mossel", "tapete", "ordenar",
            "advertencia", "nofiligrana", "PSentidoreloj", "numgrandes"};
    static final boolean[] defb = {true, true, true, true, true, false, false, true, false, true, true};

    /**
     * Text fields come first: indices 0 to 3 are the four names, and 4 to 6 are Ppuntos, Pvcierre
     * and vel.
     */
    EditText[] textos = new EditText[clavest.length + clavesn.length];
    /**
     * The 14 integer spinners come first, then the 2 text spinners at indices 14 and 15.
     */
    Spinner[] listas = new Spinner[clavese.length + clavesc.length];
    CheckBox[] casillas = new CheckBox[clavesb.length];
    String[] titulos;
    /**
     * Counts the titles used by fila across all three loops, so the building order sets which
     * title goes with which control.
     */
    int ntitulo;
    LinearLayout lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opciones);
        SharedPreferences pref = getSharedPreferences("Chinchon", MODE_PRIVATE);
        titulos = getResources().getStringArray(R.array.titulos);
        lista = (LinearLayout) findViewById(R.id.listaOpciones);
        for (int i = 0; i < clavest.length + clavesn.length; i++) {
            textos[i] = new EditText(this);
            if (i < clavest.length) textos[i].setText(pref.getString(clavest[i], ""));
            else {
                textos[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                // For example, i = 4 reads Ppuntos with default defn[0] = 100.
                textos[i].setText(Integer.toString(pref.getInt(clavesn[i - clavest.length], defn[i - clavest.length])));
            }
            fila(textos[i]);
        }
        for (int i = 0; i < listas.length; i++) {
            listas[i] = new Spinner(this);
            String[] nombres = getResources().getStringArray(i < clavese.length ? nombrese[i] : nombresc[i - clavese.length]);
            listas[i].setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, nombres));
            int sel = 0;
            if (i < clavese.length) {
                int v = pref.getInt(clavese[i], defe[i]);
                // Scans the whole row. If no value matches, sel stays 0.
                for (int k = 0; k < valorese[i].length; k++) if (valorese[i][k] == v) sel = k;
            } else {
                // The default "Auto" is matched against the displayed names. If nothing matches,
                // the first entry is selected.
                String v = pref.getString(clavesc[i - clavese.length], "Auto");
                for (int k = 0; k < nombres.length; k++) if (nombres[k].equals(v)) sel = k;
            }
            listas[i].setSelection(sel);
            fila(listas[i]);
        }
        for (int i = 0; i < clavesb.length; i++) {
            casillas[i] = new CheckBox(this);
            casillas[i].setChecked(pref.getBoolean(clavesb[i], defb[i]));
            fila(casillas[i]);
        }
        findViewById(R.id.buttonAceptar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finish leads to onPause, which is where the values are saved.
                finish();
            }
        });
    }

    // Anade a la lista el titulo de la siguiente opcion y su control
    private void fila(View control) {
        TextView t = new TextView(this);
        // Post-increment, so the first call uses titulos[0] and each later call uses the next
        // title.
        t.setText(titulos[ntitulo++]);
        lista.addView(t);
        lista.addView(control);
    }

    // Al salir (atras o Aceptar) se guardan todas las opciones
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor ed = getSharedPreferences("Chinchon", MODE_PRIVATE).edit();
        for (int i = 0; i < clavest.length; i++) ed.putString(clavest[i], textos[i].getText().toString().trim());
        for (int i = 0; i < clavesn.length; i++) {
            try {
                // An empty or overflowing field throws NumberFormatException, and the default is
                // stored instead. For example, "" for vel stores 1000.
                ed.putInt(clavesn[i], Integer.parseInt(textos[clavest.length + i].getText().toString()));
            } catch (NumberFormatException e) {
                ed.putInt(clavesn[i], defn[i]);
            }
        }
        // Converts the selected position back to its stored value through valorese.
        for (int i = 0; i < clavese.length; i++) ed.putInt(clavese[i], valorese[i][listas[i].getSelectedItemPosition()]);
        for (int i = 0; i < clavesc.length; i++) ed.putString(clavesc[i], (String) listas[clavese.length + i].getSelectedItem());
        for (int i = 0; i < clavesb.length; i++) ed.putBoolean(clavesb[i], casillas[i].isChecked());
        // commit writes synchronously before onPause returns.
        ed.commit();
    }
}
