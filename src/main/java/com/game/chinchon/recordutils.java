/*
 * Serves as a base activity that loads the player's record counters from the "Chinchon"
 * preferences in onCreate and writes them back in guardrecords. It also has two helpers, one for
 * sign-in status and one for logging. Subclasses change the fields and then call guardrecords.
 * Both methods use the same set of keys, so a field added to one must be added to the other.
 */
package com.game.chinchon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Base del juego: records del jugador contra la CPU, guardados en las preferencias "Chinchon".
 * part, gan, perd, pond, cjug, cord y mjpar son los totales; sp... los mismos de otra cuenta; p...
 * lo que queda pendiente de enviar a las clasificaciones.
 */
public class recordutils extends Activity {
    int part, gan, perd, cjug, cord, mjpar;
    double pond;
    int sppart, spgan, spperd, spcjug, spcord, spmjpar;
    double sppond;
    int ppart, pgan, pperd, pcjug, pcord, pmjpar;
    double ppond;
    int leido, initcpu, minrec, defrec2;
    // Ningun servicio de anuncios los carga aqui
    InterstitialAd interstitial, interstitial2, interstitial4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences p = getSharedPreferences("Chinchon", MODE_PRIVATE);
        // Read first because the three mjpar fields use defrec2 as their default.
        defrec2 = p.getInt("defrec2", 1000);
        part = p.getInt("part", 0);
        gan = p.getInt("gan", 0);
        perd = p.getInt("perd", 0);
        // Stored as float and held as double, so each save and load cycle rounds the value to
        // float precision.
        pond = p.getFloat("pond", 0);
        cjug = p.getInt("cjug", 0);
        cord = p.getInt("cord", 0);
        mjpar = p.getInt("mjpar", defrec2);
        sppart = p.getInt("sppart", 0);
        spgan = p.getInt("spgan", 0);
        spperd = p.getInt("spperd", 0);
        sppond = p.getFloat("sppond", 0);
        spcjug = p.getInt("spcjug", 0);
        spcord = p.getInt("spcord", 0);
        spmjpar = p.getInt("spmjpar", defrec2);
        ppart = p.getInt("ppart", 0);
        pgan = p.getInt("pgan", 0);
        pperd = p.getInt("pperd", 0);
        ppond = p.getFloat("ppond", 0);
        pcjug = p.getInt("pcjug", 0);
        pcord = p.getInt("pcord", 0);
        pmjpar = p.getInt("pmjpar", defrec2);
        leido = p.getInt("leido", 0);
        initcpu = p.getInt("initcpu", 0);
        minrec = p.getInt("minrec", 0);
    }

    /** Escribe los records; con sincrono se escriben antes de volver. */
    protected void guardrecords(boolean sincrono) {
        SharedPreferences.Editor ed = getSharedPreferences("Chinchon", MODE_PRIVATE).edit();
        ed.putInt("part", part);
        ed.putInt("gan", gan);
        ed.putInt("perd", perd);
        // This narrowing cast is where that float rounding happens.
        ed.putFloat("pond", (float) pond);
        ed.putInt("cjug", cjug);
        ed.putInt("cord", cord);
        ed.putInt("mjpar", mjpar);
        ed.putInt("sppart", sppart);
        ed.putInt("spgan", spgan);
        ed.putInt("spperd", spperd);
        ed.putFloat("sppond", (float) sppond);
        ed.putInt("spcjug", spcjug);
        ed.putInt("spcord", spcord);
        ed.putInt("spmjpar", spmjpar);
        ed.putInt("ppart", ppart);
        ed.putInt("pgan", pgan);
        ed.putInt("pperd", pperd);
        ed.putFloat("ppond", (float) ppond);
        ed.putInt("pcjug", pcjug);
        ed.putInt("pcord", pcord);
        ed.putInt("pmjpar", pmjpar);
        ed.putInt("leido", leido);
        ed.putInt("initcpu", initcpu);
        ed.putInt("minrec", minrec);
        ed.putInt("defrec2", defrec2);
        // commit blocks until the write is done; apply updates memory at once and writes to disk
        // in the background.
        if (sincrono) ed.commit();
        else ed.apply();
    }

    protected boolean isSignedIn() {
        // Any non-null last account counts as signed in.
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    protected void Depuracion2(String mensaje, boolean error) {
        // Both levels use the tag "Chinchon". error selects Log.e, otherwise Log.d.
        if (error) Log.e("Chinchon", mensaje);
        else Log.d("Chinchon", mensaje);
    }
}
