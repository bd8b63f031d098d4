package com.game.chinchon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

public class Activity1 extends recordutils
        implements
        MediaPlayer.OnPreparedListener,
        View.OnClickListener,
        View.OnLongClickListener,
        View.OnTouchListener {
    int vel;
    int tmospar;

    String[] nombres;         //Nombres de los jugadores

    boolean oland;
    boolean pausado;

    int njugs;                // Numero de jugadores
    int combpuso;             // Combinacion puesta (de momento) por el jugador jugpuso
    int palpuso;              // Palo de la escalera puesta
    int minpuso;              // Menor valor de la corrida (escalera) de puntos puestos
    int maxpuso;              //Mayor valor de la corrida (escalera) de puntos puestos
    boolean escpuso;
    int mcolor;
    int pbaraja;
    int jugpuso;              // Jugador que ha puesto la combinacion

    int hjug;                 // Jugador que soy yo
    boolean pusohjug;
    boolean poniendo;         // true mientras falta algun jugador por poner cartas
    int jugpesc;              // Jugador que aun puede poner cartas (-1 si ninguno)
    boolean scomb;
    int jugcerr;              // Jugador que cierra
    boolean jugando;
    int valsalir;             // Valor de la partida
    int valcerr;              // Puntos maximos con los que se puede cerrar
    int palmm;                //en escalera, Palo de la escalera
    int minmm;                //en escalera, Menor valor de la escalera
    int maxmm;                //en escalera, Mayor valor de la escalera

    boolean pus;              // Se usa dentro del bucle de pone

    boolean cerrfin;

    boolean cerrado;

    int npunts;               // Numero de manos puntuadas
    tpunt[] puntuacion;
    boolean[] menos;
    int[][] ligada;           // Combinacion (1 o 2) a la que esta ligada cada carta, 0 si a ninguna
    TextView[] Tjug;
    boolean mossel;
    boolean advertencia;
    boolean online;
    AlertDialog alertDialog;

    tcarta[][] cartasjug;    //Las cartas de cada jugador

    public class tpuesta {
        boolean bol;         //indica si ha sido puesta

        int comb, jugpues;  //combinacion y jugador sobre los que se ha puesto la carta
    }

    tpuesta[][] puesta;

    boolean esc[][];         //Indica si la combinacion i es una escalera o un trio
    boolean[][] puscomb;     //Indica que ya se han puesto el jugador j en la combinacion i
    int[][] coljug;          //Color de cada combinacion de cada jugador

    int[][] comms;           //Indica las cartas que hay en cada combinacion
    int ncoms;               //Total de la combinaciones propias (trios y escaleras)

    boolean[][] sels;        //Cartas seleccionadas para cada una de las dos combinaciones
    boolean besc;            //Indica si la combinacion marcada es una escalera

    /**
     * Each hand holds 7 cards, and this is true only when all of them are marked as placed.
     */
    protected boolean pusotodas(int j) {
        //retorna true si el jugador ha puesto todas sus cartas
        for (int i = 0; i < 7; i++)
            if (!puesta[j][i].bol) return false;
        return true;
    }

    private void continua() {
        //Los demas jugadores ponen sus cartas sobre la combinacion puesta por jugpuso.
        //poniendo queda a true mientras falte algun jugador por poner
        int jugcp, j, jugcp1, jugpuso1;
        boolean cpj; //resultado de poncar
        poniendo = false;
        // pone sets jugpesc whenever a player can still extend the run, so it is cleared before
        // the passes. If nobody sets it, the earlier value is put back.
        jugcp = jugpesc;
        jugpesc = -1;
        jugpuso1 = jugpuso;
        // With jugpuso before hjug the bound becomes njugs, so this pass and the next visit the
        // players after hjug round to the one before jugpuso. For example, with njugs 4, hjug 2
        // and jugpuso 1, only players 3 and 0 are visited. When jugpuso equals hjug, neither pass
        // visits anyone.
        if (jugpuso < hjug) jugpuso1 = njugs;
        for (j = hjug + 1; j < jugpuso1; j++) {
            pone(jugpuso, j, combpuso, palpuso, escpuso, false);
        }
        if (jugpuso1 == njugs)
            for (j = 0; j < jugpuso; j++) {
                pone(jugpuso, j, combpuso, palpuso, escpuso, false);
            }
        if (jugpesc != -1) poniendo = true; //falta alguno que no ha puesto alguna cartas
        else {
            jugpesc = jugcp;
            jugcp = -1;
        }
        if (escpuso && (jugpesc != -1)) {
            //En escalera se vuelve a pasar por los jugadores siguientes y despues por los anteriores
            jugpuso1 = jugpuso;
            // When the human placed, the pass starts at the player after hjug.
            if (jugpuso == hjug) jugpuso1++;
            if (!online) jugpesc = -1;
            for (j = jugpuso1; j < njugs; j++) {
                if (j != hjug) {
                    pone(jugpuso, j, combpuso, palpuso, escpuso, false);
                }
            }
            for (j = 0; j < hjug; j++) {
                if (j < jugpuso1) {
                    pone(jugpuso, j, combpuso, palpuso, escpuso, false);
                }
            }
            if (jugpesc != -1) poniendo = true; //falta alguno que no ha puesto alguna cartas
            if (jugcp != -1) jugpesc = jugcp;
            // Online, play stops here until the remaining players act.
            if (online) return;
        }

        if (!poniendo) {
            dcarpone(jugpuso, combpuso);
            jugpuso1 = jugcerr;
            if (jugcerr <= hjug) jugpuso1 = hjug;
            if (jugpuso >= jugpuso1) jugpuso1 = njugs;
            cpj = false;
            // Players from jugpuso up to hjug, or up to jugcerr when that comes later, play next,
            // wrapping past njugs. The first poncar that returns true stops the rest.
            for (j = jugpuso; j < jugpuso1; j++)
                if (!cpj && cerrado) cpj = poncar(j);
            jugcp1 = hjug;
            if (hjug > jugcerr) jugcp1 = jugcerr;
            if (jugpuso1 == njugs) for (j = 0; j < jugcp1; j++) {
                if (!cpj && cerrado) cpj = poncar(j);
            }
            if (!cpj && !pusohjug && !pausado && cerrado) {
                atenuar();
                scomb = false;
                setMens(getString(R.string.poncartas));
                if (mossel) {
                    findViewById(R.id.buttonComb0).setVisibility(View.VISIBLE);
                    findViewById(R.id.buttonComb1).setVisibility(View.VISIBLE);
                    findViewById(R.id.buttonOK).setVisibility(View.VISIBLE);
                }
            }
            if (!cpj && pusohjug && cerrado) {
                sumpuns(false, 1);
                // cerrado is checked again after sumpuns before a new hand is dealt. For example,
                // vel 400 gives 1400.
                if (cerrado) nuevamano(true, false, (int) (vel * 3.5)); //cargar nueva mano
            }
        } else {
            // When the human has nothing left to place, play goes straight on with the other
            // players.
            if (pusotodas(hjug)) continua();
            else {
                findViewById(R.id.buttonComb0).setVisibility(View.GONE);
                findViewById(R.id.buttonComb1).setVisibility(View.GONE);
                if (mossel) findViewById(R.id.buttonOK).setVisibility(View.VISIBLE);
                if (jugpuso == hjug) {
                    if (jugpesc == hjug || jugpesc == -1) continua();
                    else {
                        scomb = false;
                        setMens(getString(R.string.pontuscartas));
                        ((TextView) findViewById(R.id.Mens)).setTextColor(coljug[jugpuso][combpuso]);
                    }
                } else { //como ha puesto uno que no es el humano
                    scomb = false;
                    // The wording depends on the name length, with a separate string for names
                    // under 5 characters.
                    if (nombres[jugpuso].length() < 5) {
                        setMens(getString(R.string.ponsuscartasl) + " " + nombres[jugpuso]);
                    } else
                        setMens(getString(R.string.ponsuscartasc) + " " + nombres[jugpuso]);
                    ((TextView) findViewById(R.id.Mens)).setTextColor(coljug[jugpuso][combpuso]);
                }
            }
        }
    }

    /**
     * b is the comprobar flag. When it is true nothing is placed or drawn. puesta.comb is stored
     * 1-based, like ligada, where 0 means none.
     */
    private void ponecar(int rj, int jug, int comb, int k, boolean b) {
        if (!b) {
            dsel2(jug, k, 5, 2, coljug[rj][comb], false);
            dibcarta(jug, k);
            puesta[jug][k].bol = true;
            puesta[jug][k].jugpues = rj;
            puesta[jug][k].comb = comb + 1;
            pus = true;
            // The sound plays once per batch from other players, since scomb stays true until it
            // is reset. It plays on every card the human places.
            if (jug == hjug || !scomb) {
                psonido(R.raw.comb);
                scomb = true;
            }
        }
    }

    protected void pone(int jugpuso, int j, int comb, int palpuso, boolean corrida, boolean comprobar) {
        //Con comprobar a true no se pone ninguna carta ni cambian minpuso y maxpuso
        pus = false;
        // A player whose score in the last hand already reached valsalir places nothing. The
        // npunts check avoids reading index -1 before any hand is scored.
        if ((npunts > 0) && (puntuacion[j].punts[npunts - 1] >= valsalir)) {
            return;
        }
        if (corrida) {
            // Each extension moves minpuso or maxpuso, which may let another card fit. The passes
            // repeat until one places nothing.
            do {
                pus = false;
                for (int k = 0; k < 7; k++)
                    if (!puesta[j][k].bol && (ligada[j][k] == 0) &&
                            (((cartasjug[j][k].palo == palpuso) || (cartasjug[j][k].valor == -1)))) {
                        if (cartasjug[j][k].valor == -1) {
                            ponecar(jugpuso, j, comb, k, comprobar);
                        } else if (cartasjug[j][k].valor == minpuso - 1) {
                            if (!comprobar) minpuso--;
                            if (minpuso > 1) jugpesc = j;
                            ponecar(jugpuso, j, comb, k, comprobar);
                        }
                        if (cartasjug[j][k].valor == maxpuso + 1) {
                            if (!comprobar) maxpuso++;
                            // The run can still grow upwards while maxpuso is below 10 with the
                            // 40-card deck, or below 12 with the 48-card deck. It can grow
                            // downwards while minpuso is above 1.
                            if (((maxpuso < 10) && (pbaraja == 40)) || ((maxpuso < 12) && (pbaraja == 48))) {
                                jugpesc = j;
                            }
                            ponecar(jugpuso, j, comb, k, comprobar);
                        }
                    }
                for (int com = 0; com < 2; com++)
                    if (esc[j][com] && !puscomb[j][com]) { //comprueba si puede ponerse en las escaleras
                        minmaxesc(j, com);
                        // Joins one of the player's own runs that has the same suit and touches
                        // either end. puscomb makes sure each run is joined only once.
                        if ((minmm == maxpuso + 1 || maxmm == minpuso - 1) && (palmm == this.palpuso)) {
                            puscomb[j][com] = true;
                            //Recorro las cartas del jugador ligadas a esta escalera
                            //solo estas podran ponerse a la sombra
                            for (int i = 0; i < 7; i++) {
                                if (ligada[j][i] == com + 1) ponecar(jugpuso, j, comb, i, comprobar);
                            } //Actualizo los limites máximo y mínimo de cada escalera
                            // The limits jump to the far end of the joined run, so the loop keeps
                            // extending from there.
                            if (minmm == maxpuso + 1 && !comprobar) maxpuso = maxmm;
                            if (maxmm == minpuso - 1 && !comprobar) minpuso = minmm;
                            jugpesc = j;
                        }
                    }
            } while (pus);
        } else {
            //Valor de las cartas de la combinacion puesta
            int cval = -1;
            // cval holds the value of the cards linked to comb in jugpuso's hand. It stays -1 when
            // none is linked, and then only wildcards match.
            for (int k = 0; k < 7; k++) {
                if (ligada[jugpuso][k] == comb + 1) {
                    cval = cartasjug[jugpuso][k].valor;
                }
            }
            //Combinacion propia (no escalera) con cartas de ese valor
            int compv = -1;
            // compv is the player's own unplaced trio of the same value, so its cards may be laid
            // on too. It is 0 when there is none.
            for (int k = 0; k < 7; k++) {
                for (int compa = 0; compa < 2; compa++)
                    if (cartasjug[j][k].valor == cval && ligada[j][k] == compa + 1 &&
                            !esc[j][compa] && !puscomb[j][compa]) compv = compa + 1;
            }
            for (int k = 0; k < 7; k++) {
                if (!puesta[j][k].bol) {
                    int tmp = ligada[j][k];
                    if (((tmp == 0) || (tmp == compv)) && ((cartasjug[j][k].valor == cval) || (cartasjug[j][k].valor == -1)))
                        ponecar(jugpuso, j, comb, k, comprobar);
                }
            }
        }
    }

    private void finponer() {
        int[] c = new int[7];
        boolean cpua, bcarta;
        if (pausado) return;
        if (jugando) return;
        if (!cerrado) return;
        if (poniendo) {
            ((TextView) findViewById(R.id.Mens)).setTextColor(mcolor);
            setMens("");
            continua();
            return;
        } else {
            c[0] = -1;
            c[1] = -1;
            c[2] = -1;
            c[3] = -1;
            c[4] = -1;
            c[5] = -1;
            c[6] = -1;
            int puntsotroj = 0;
            cpua = true;
            int ci = 0;
            // c is filled with the selected positions first and padded with -1. ci counts them.
            // One or two cards cannot form a group.
            for (int i = 0; i < 7; i++) {
                c[i] = -1;
                if (sels[i][0]) {
                    c[ci++] = i;
                } else puntsotroj += vcarta(cartasjug[hjug][i].valor);
            }
            if ((ci > 0) && (ci < 3)) {
                psonido(R.raw.error);
                showToast(getString(R.string.combnovalida1), Toast.LENGTH_SHORT);
                cpua = false;
            }
            // When ci is 0, comm is not called and besc keeps whatever value it last had.
            if ((ci != 0) && !comm(hjug, c[0], c[1], c[2], c[3], c[4], c[5], c[6], -1) && cpua) {
                psonido(R.raw.error);
                showToast(getString(R.string.combnovalida), Toast.LENGTH_SHORT);
                cpua = false;
            } else esc[hjug][0] = besc;
            int ci1 = 0;
            for (int i = 0; i < 7; i++) {
                c[i] = -1;
                if (sels[i][1]) c[ci1++] = i;
                else c[i] = -1;
            }
            if ((ci1 > 0) && (ci1 < 3) && cpua) {
                psonido(R.raw.error);
                showToast(getString(R.string.combnovalida1), Toast.LENGTH_SHORT);
                cpua = false;
            }
            if ((ci1 != 0) && !comm(hjug, c[0], c[1], c[2], c[3], c[4], c[5], c[6], -1)) {
                if (cpua) {
                    psonido(R.raw.error);
                    showToast(getString(R.string.combnovalida), Toast.LENGTH_SHORT);
                    cpua = false;
                }
            } else {
                esc[hjug][1] = besc;
                if (ci1 != 0) for (int i = 0; i < 7; i++) {
                    // Cards of a valid second group are taken back out of the loose points.
                    if (sels[i][1]) puntsotroj -= vcarta(cartasjug[hjug][i].valor);
                }
            }
            //Al cerrar, los puntos sueltos no pueden pasar de valcerr ni llevar a valsalir
            if ((puntsotroj > (((npunts > 0) && (valsalir - 1 - puntuacion[hjug].punts[npunts - 1] < valcerr)) ? valsalir - 1 - puntuacion[hjug].punts[npunts - 1] : valcerr)) && (jugcerr == hjug) && !cerrfin && cpua) {
                psonido(R.raw.error);
                showToast(getString(R.string.combnovalida2), Toast.LENGTH_SHORT);
                cpua = false;
            }
            //Online solo la segunda combinacion seleccionada pasa a ser la primera
            if ((ci == 0) && (ci1 > 0) && online) {
                for (int i = 0; i < 7; i++) {
                    if (sels[i][1]) {
                        sels[i][1] = false;
                        sels[i][0] = true;
                        dsel2(hjug, i, 5, 2, coljug[hjug][0], false);
                    }
                }
            }
            if (advertencia && (jugcerr != hjug) && cpua) {
                ci = 0;
                for (int i = 0; i < 7; i++)
                    if (sels[i][1] || sels[i][0]) ci++;
                if (ci == 0) {
                    //No ha seleccionado nada teniendo combinaciones sin poner: se le advierte
                    ncoms = 0;
                    reinicializa(0);
                    combinaciones(hjug);
                    bcarta = false;
                    // bcarta is reset for each combination, so it ends true when the last one
                    // found has none of its cards already placed.
                    for (int a = 0; a < ncoms; a++) {
                        bcarta = true;
                        for (int i = 0; i < 7; i++)
                            if ((comms[a][i] != 0) &&
                                    puesta[hjug][i].bol) bcarta = false;
                    }
                    if (bcarta) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.advertencia))
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.no), null)
                                .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        setMens("");
                                        for (int i = 0; i < 7; i++) ligada[hjug][i] = 0;
                                        menos[hjug] = false;
                                        poncar(hjug);
                                    }
                                });
                        alertDialog = builder.create();
                        // Showing a dialog on an activity that is finishing would throw, so it is
                        // skipped.
                        if (!isFinishing()) alertDialog.show();
                        // Waits for the dialog. Only the positive answer goes on to poncar, and
                        // the negative one leaves the selection open.
                        return;
                    }
                }
            }
            if (cpua) {
                setMens("");
                // menos ends true only when the human closed, cerrfin is false, and every card
                // sits in one of the two groups.
                if ((jugcerr == hjug) && !cerrfin) menos[hjug] = true;
                else menos[hjug] = false;
                for (int i = 0; i < 7; i++)
                    if (!sels[i][0] && !sels[i][1]) {
                        menos[hjug] = false; //Si no todas las cartas se ponen en combinaciones no se puede acabar;
                        ligada[hjug][i] = 0;
                    } else {
                        puesta[hjug][i].bol = true;
                        puesta[hjug][i].jugpues = hjug;
                        if (sels[i][0]) puesta[hjug][i].comb = 1;
                        else puesta[hjug][i].comb = 2;
                        if (sels[i][0]) ligada[hjug][i] = 1;
                        else ligada[hjug][i] = 2;
                    }
                if (!menos[hjug]) poncar(hjug);
                else {
                    if (isSignedIn()) {
                        if (online)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_hacer_10_online));
                        else
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_hacer_10_contra_cpu));
                    }
                    atenuar();
                    jugpuso = hjug; //Cierra el jugador humano con todas sus cartas puestas
                    // -1 means no specific combination, since the whole hand is laid down.
                    combpuso = -1;
                    escpuso = false;
                    pusohjug = true;
                    puscomb[hjug][0] = true; //Para que algún bot no le ponga a la sombra
                    puscomb[hjug][1] = true; //Para que algún bot no le ponga a la sombra
                    continua();
                }
            }
        }
    }

    public void dmarcador() {
        //Pinta el marcador con las puntuaciones parciales
        if (tmospar == 2) {
            if (oland) {
                //Nombres y resultados de las 12 ultimas manos
                int i2;
                // Only the last 12 hands fit. For example, with npunts 15, i2 is 3 and hands 3 to
                // 14 go to columns 0 to 11.
                if (npunts - 1 > 11) i2 = npunts - 12;
                else i2 = 0;
                for (int i = 0; i < njugs; i++) {
                    ((TextView) findViewById
                            (getResources().getIdentifier("TM_Jug" + i, "id", getPackageName())))
                            .setText(nombres[i]);
                    for (int p = i2; p < npunts; p++) {
                        // The start value assumes every score is below 1000. punmin ends as the
                        // lowest score in hand p.
                        int punmin = 1000;
                        for (int j = 0; j < njugs; j++) {
                            if (puntuacion[j].punts[p] < punmin)
                                punmin = puntuacion[j].punts[p];
                        }
                        int c;
                        // Red marks regan. Scores above the lowest, without chinchon, use the
                        // button colour. The lowest score or a chinchon is shown bold and green.
                        if (puntuacion[i].regan[p]) c = Color.RED;
                        else if ((puntuacion[i].punts[p] > punmin) && !(puntuacion[i].chinchon[p]))
                            c = getResources().getColor(R.color.boton);
                        else {
                            c = Color.argb(255, 0, 143, 57);
                            ((TextView) findViewById
                                    (getResources().getIdentifier("TM_" + i + "_" + (p - i2), "id", getPackageName())))
                                    .setTypeface(Typeface.DEFAULT_BOLD);
                        }
                        String s;
                        if (puntuacion[i].chinchon[p]) {
                            ((TextView) findViewById
                                    (getResources().getIdentifier("TM_" + i + "_" + (p - i2), "id", getPackageName())))
                                    .setTypeface(Typeface.DEFAULT_BOLD);
                            s = "CH";
                        } else
                            s = Integer.toString(puntuacion[i].punts[p]);
                        ((TextView) findViewById
                                (getResources().getIdentifier("TM_" + i + "_" + (p - i2), "id", getPackageName())))
                                .setText(s);
                        ((TextView) findViewById
                                (getResources().getIdentifier("TM_" + i + "_" + (p - i2), "id", getPackageName())))
                                .setTextColor(c);
                    }
                }
            } else {
                //Con 4 jugadores en pantallas alargadas se usa un separador mas corto
                String interespaisla;
                // A 4-player screen with a height-to-width ratio of at least 1.85 gets the short
                // separator.
                if (((double) Height() * 1. / Width() >= 1.85) && (njugs == 4))
                    interespaisla = "/";
                else interespaisla = " / ";
                String tmp = "";
                //La puntuacion del humano va primero
                if (npunts > 0)
                    tmp += (puntuacion[hjug].chinchon[npunts - 1] ? "CH" : Integer.toString(puntuacion[hjug].punts[npunts - 1]));
                else
                    tmp = "";
                for (int j = 0; j < njugs; j++) {
                    // After the first hand, the human's score leads and the others follow in
                    // order. Before it, every player, the human included, shows 0.
                    if (npunts > 0)
                        tmp += (j == hjug ? "" : interespaisla + (puntuacion[j].chinchon[npunts - 1] ? "CH" : Integer.toString(puntuacion[j].punts[npunts - 1])));
                    else {
                        if (j > 0) tmp += interespaisla;
                        tmp += "0";
                    }
                }
                ((TextView) findViewById(R.id.textViewPartida)).setText(tmp);
            }
            ((TextView) findViewById(R.id.textPartida)).setText(getString(R.string.partida) +
                    " " + getString(R.string.a) + " " + valsalir);
        } else if (tmospar == 1) {
            for (int j = 0; j < njugs; j++) {
                String mal = ": 0";
                if (npunts > 0) {
                    mal = (puntuacion[j].chinchon[npunts - 1] ? ": CH" : ": " + puntuacion[j].punts[npunts - 1]);
                }
                if (online) {
                    // Online only two labels exist: Tjug[0] for the human and Tjug[1] for every
                    // other player, so the last one written stays.
                    if (j == hjug)
                        Tjug[0].setText(nombres[j] + mal);
                    else if (j != hjug)
                        Tjug[1].setText(nombres[j] + mal);
                } else Tjug[j].setText(nombres[j] + mal);
            }
            ((TextView) findViewById(R.id.textPartida)).setText(getString(R.string.partida) +
                    " " + getString(R.string.a) + " " + valsalir);
        }
    }
}
