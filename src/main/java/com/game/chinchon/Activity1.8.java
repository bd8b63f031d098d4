package com.game.chinchon;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

/**
 * State of one hand. Each player has seven cards in cartasjug, with ligada, puesta and, for the
 * human, sels rows (sels[card][comb]) kept parallel by card position.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener,View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {


    int pfinanimacion;

    int hjug;   //número de jugador humano
    int pbaraja;
    int palpuso;//palo de la puesta
    int jugpuso;//jugador que ha hecho la puesta
    int combpuso;//combinación de la puesta
    int minpuso, maxpuso;//minimo de la puesta y máximo de la puesta
    int jugcerr;//jugador que ha cerrado
    int jugpesc;//jugador que escala
    int minmm, maxmm, palmm;//aux para calcular máximos, mínimos y palo de una combinación
    boolean besc;
    boolean escpuso;
    int valsalir;
    boolean dvuel, descu, comon;
    boolean mossel;
    boolean cerrfin;
    boolean echar;
    boolean primera;
    boolean pcerrar;
    boolean scomb;

    int jugemp;    //jugador que empieza
    boolean cerrado;
    boolean ddorso, sumo;         //ddorso: muestro o no el dorso de las demás cartas
    int ncarq, ncarta;//cartas que quedan, número de cartas ya repartidas
    int nbars;
    int njugs;
    int npunts;
    boolean jugando;
    int ojug;
    boolean pausado, online;
    int pcomodines;

    String[] nombres;
    tpunt[] puntuacion;
    boolean[][] puscomb;
    tpuesta[][] puesta;
    boolean[] menos;
    boolean[][] sels;//cartas seleccionadas
    boolean[][] esc;//si escala
    int[][] ligada;//cartas ligadas en las combinaciones
    int[][] coljug;//color de cada jugador y combinación
    tcarta[] carta;//todas las cartas
    tcarta cartacero, cardes, antcardes;//carta vacía, carta descartada, descarte anterior
    tcarta[][] cartasjug;
    ImageView[][] Icartas;
    ImageView[] Bcartas;

    boolean pusohjug;

    int ymens, ymensa;

    int vel;//velocidad

    boolean poniendo;

    /**
     * Laying state of one card: bol is set once it is laid, comb is the 1-based combination it
     * went onto, and jugpues is the player who owns that combination.
     */
    public class tpuesta {
        boolean bol;

        int comb, jugpues;
    }

    //****************************COLOCAR CARTAS DE UN JUGADOR TRAS CERRAR
    protected boolean poncar(int jugpues) {
        int p;
        boolean b = false;
//si el jugador ha salido fuera no pone
        if ((npunts > 0) && (puntuacion[jugpues].punts[npunts - 1] >= valsalir))
            return false;
        if (jugpues == hjug) {

            for (p = 0; p < 2; p++) {
//compruebo si no ha puesto ya esta combinación
                if (!poniendo && !pusohjug)
                    if (puscomb[hjug][p] == false) {
                        boolean pone = false;
                        for (int q = 0; q < 7; q++)
                            if (sels[q][p]) pone = true;
                        if (pone) {
                            dcarpone(hjug, p);//borro los botones
                            puscomb[hjug][p] = true;
// pone el indicador de quien ha echado
                            if ((jugpuso != hjug) || (p == 1)) {
                             atenuar();
                            }
                            jugpuso = hjug;
//***************************************************combinación del puso
                            combpuso = p;
//si ha escalado
                            escpuso = esc[jugpuso][combpuso];
                            if (escpuso) {
                                jugpesc = -1;
                                minmaxesc(jugpuso, combpuso);
//minimo y máximo de la escalera que se ha puesto
                                palpuso = palmm;
                                minpuso = minmm;
                                maxpuso = maxmm;
                            }
//todos los demás pasan por la puesta
                            for (int q = hjug + 1; q < njugs; q++)
                                pone(hjug, q, combpuso, palpuso, escpuso, false);
                            for (int q = 0; q < hjug; q++)
                                pone(hjug, q, combpuso, palpuso, escpuso, false);
                            if (escpuso && (jugpesc != -1)) {
                                poniendo = true;
                                if (pusotodas(hjug))
                                    continua();
                                else if (jugpuso == hjug)
                                    if ((jugpesc == hjug) || (jugpesc == -1))
                                        continua();//hemos puesto todas las cartas
                                    else {
                                        scomb = false;
                                        setMens(getString(R.string.pontuscartas));//Ponga tus cartas
                                        ((TextView) findViewById(R.id.Mens)).setTextColor(coljug[jugpuso][combpuso]);
                                        findViewById(R.id.buttonComb0).setVisibility(View.GONE);
                                        findViewById(R.id.buttonComb1).setVisibility(View.GONE);
                                    }
                                else
                                    continua();
                            }
                            b = true;
                        }

                        if (!poniendo && cerrado)
                             dcarpone(hjug, p);//borro los botones

                    }

            }
            if (!poniendo && cerrado) {
//ya ha puesto sus cartas: ponen los siguientes y se dan las puntuaciones
                pusohjug = true;
                int k;
                // Walks the players after the human in turn order, up to but not including the
                // closer, wrapping past the end. With njugs 4, hjug 2 and jugcerr 1, it visits 3
                // and then 0. It stops at the first one whose poncar returns true, which means it
                // is waiting.
                if (jugcerr > hjug) k = jugcerr;
                else k = njugs;
                boolean bb = false;
                for (p = hjug + 1; p < k; p++) {
                    if (!bb) {
                        if (cerrado)
                        bb = poncar(p);
                    }
                }
                if (k == njugs)
                    for (p = 0; p < jugcerr; p++) {
                        if (!bb) {
                            if (cerrado)
                                bb = poncar(p);
                        }
                    }
                // Scores are added and a new hand dealt only once no player is left waiting to
                // lay.
                if (bb || !cerrado) return true;

                sumpuns(false, 2);

                if (cerrado)
                    nuevamano(true, false, (int) (vel * 3.5));
            }
            return b;
        } else if ((jugcerr == jugpues) && (!cerrfin))//si cerró sin final puede poner todas de una vez
            menos[jugpues] = true;
        else
            menos[jugpues] = false;

        for (p = 0; p < 7; p++)
            if (ligada[jugpues][p] == 0) menos[jugpues] = false;

        if (menos[jugpues]) {
            //PONE TODAS SUS CARTAS
            if (!scomb) {
                psonido(R.raw.comb);
                scomb = true;

            }

            for (p = 0; p < 7; p++) {
                puscomb[jugpues][0] = true;
                puscomb[jugpues][1] = true;
                puesta[jugpues][p].bol = true;
                puesta[jugpues][p].comb = ligada[jugpues][p];
                puesta[jugpues][p].jugpues = jugpues;
                dibcarta(jugpues, p);
//COLOCO LA CARTA DEL COLOR DEL JUGADOR CON SU PUNTUACIÓN
                dsel2(jugpues, p, 5, 2, coljug[jugpues][ligada[jugpues][p] - 1], true);
            }
            // Returning false lets the caller go straight on to the next player, because nothing
            // is left to wait for.
            return false;
        } else {
//compruebo si alguna combinación le sirve
            boolean bb = false;
            for (p = 0; p < 2; p++) {
                int q;
                if (!bb) {
//comprobar que aún no haya puesto esta combinación
                    if (!puscomb[jugpues][p]) {
                        for (q = 0; q < 7; q++) {
                            // ligada uses 1-based combination numbers, with 0 meaning the card is
                            // unlinked.
                            if ((ligada[jugpues][q] == p + 1) && (puesta[jugpues][q].bol == false)) {
                                puesta[jugpues][q].bol = true;
                                puesta[jugpues][q].jugpues = jugpues;
                                puesta[jugpues][q].comb = p + 1;

//COLOCO LA CARTA DEL COLOR DEL JUGADOR CON SU PUNTUACIÓN
                                dibcarta(jugpues, q);
                                dsel2(jugpues, q, 5, 2, coljug[jugpues][p], false);
                                bb = true;
                            }
                        }
                        if (bb) {

                            if (!scomb) {
                                psonido(R.raw.comb);

                                scomb = true;
                            }

                            b = true;
                            puscomb[jugpues][p] = true;//marco la combinación como puesta
//borro los botones
                            dcarpone(jugpues, p);
                            poniendo = true;
                            atenuar();
                            jugpuso = jugpues;
//*******************************************combinación del puso
                            combpuso = p;
//si ha escalado
                            escpuso = esc[jugpues][p];
                            if (escpuso) {
                                minmaxesc(jugpues, p);
//minimo y máximo de la escalera que se ha puesto
                                palpuso = palmm;
                                minpuso = minmm;
                                maxpuso = maxmm;
                                jugpesc = -1;
                            }
                            int k;
                            // The combination is offered only to the players between jugpues and
                            // the human in turn order. The human then places cards by hand.
                            if (hjug < jugpues) k = njugs;
                            else k = hjug;
                            for (q = jugpues + 1; q < k; q++)
                                pone(jugpues, q, p, palpuso, escpuso, false);
                            if (k == njugs)
                                for (q = 0; q < hjug; q++)
                                    pone(jugpues, q, p, palpuso, escpuso, false);
                            if (pusotodas(hjug))
                                continua();
                            else {
                                scomb = false;
                                // Names shorter than 5 characters use the long-form prompt string.
                                if (nombres[jugpuso].length() < 5)
                                    setMens(getString(R.string.ponsuscartasl) + " " + nombres[jugpuso]);//Ponga
                                else
                                    setMens(getString(R.string.ponsuscartasc) + " " + nombres[jugpuso]);//Ponga

                                ((TextView) findViewById(R.id.Mens)).setTextColor(coljug[jugpuso][combpuso]);
                                findViewById(R.id.buttonComb0).setVisibility(View.GONE);
                                findViewById(R.id.buttonComb1).setVisibility(View.GONE);
                                if (mossel) findViewById(R.id.buttonOK).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
            return b;
        }
    }

    public void setMens(String s) {
        ((TextView) findViewById(R.id.Mens)).setText(s);
        int xml;
        // The two "place your cards" prompts sit at ymensa. Every other message sits at ymens.
        if (s.equals(getString(R.string.poncartas)) || s.equals(getString(R.string.pontuscartas)))
            xml = ymensa;
        else
            xml = ymens;
        RelativeLayout.LayoutParams lp;
        lp = (RelativeLayout.LayoutParams) findViewById(R.id.LayoutM).getLayoutParams();
        lp.setMargins(0, xml, 0, 0);
        findViewById(R.id.LayoutM).setLayoutParams(lp);

    }

    public void ordcars(int jug) {
//ordeno las cartas por combinación y valor
        int p, q;
        if (jug == hjug) ligcars(hjug);
        for (p = 0; p < 7; p++) {
            for (q = p + 1; q < 7; q++) {
                // && binds tighter than ||, so this reads as ((q has a lower combination, or p is
                // unlinked) and q is linked) or (same combination and q has a lower value). Linked
                // cards therefore come first by combination number, unlinked (0) last, and each
                // group is in ascending value. Jokers (-1) lead their combination.
                if (((ligada[jug][q] < ligada[jug][p]) || (ligada[jug][p] == 0)) && (ligada[jug][q] != 0)
                        || (( ligada[jug][q] == ligada[jug][p]) && (cartasjug[jug][q].valor < cartasjug[jug][p].valor))) {
                    tcarta c = cartasjug[jug][q];
                    int a = ligada[jug][q];
                    // cartasjug, ligada, puesta and, for the human, the sels rows are parallel by
                    // card position, so every swap must move all of them together.
                    cartasjug[jug][q] = cartasjug[jug][p];
                    cartasjug[jug][p] = c;

                    ligada[jug][q] = ligada[jug][p];
                    ligada[jug][p] = a;

                    tpuesta puesta2 = puesta[jug][q];
                    puesta[jug][q] = puesta[jug][p];
                    puesta[jug][p] = puesta2;
                    if (jug == hjug) {
                        boolean[] s = sels[q];
                        sels[q] = sels[p];
                        sels[p] = s;
                    }
                }
            }
        }

//relleno los huecos de las escaleras con los comodines (valor -1)
        int o = 0, ant = 0;
        for (q = 0; q < 7; q++) {
            if ((ligada[jug][q] != 0) && (o == ligada[jug][q]) && (ant != 0)
                    && (cartasjug[jug][q].valor - ant > 1)) {
                p = 0;
                int cant = 0;
                while (true) {
                    if ((cartasjug[jug][p].valor == -1) && (ligada[jug][p] == ligada[jug][q])) {
//muevo el comodín justo delante de la carta q
                        tcarta carta = cartasjug[jug][p];
                        // These locals shadow the fields ligada and puesta, which is why the
                        // arrays are reached through this below.
                        int ligada = this.ligada[jug][p];
                        boolean[] sel = sels[p];
                        tpuesta puesta = this.puesta[jug][p];
                        // Cards p+1 .. q-1 shift down one place and the joker goes to q-1. Card q
                        // keeps its index, and p is not advanced because a new card now sits at p.
                        for (int z = p; z < q - 1; z++) {
                            cartasjug[jug][z] = cartasjug[jug][z + 1];
                            this.ligada[jug][z] = this.ligada[jug][z + 1];
                            this.puesta[jug][z] = this.puesta[jug][z + 1];
                            if (jug == hjug) sels[z] = sels[z + 1];
                        }
                        cartasjug[jug][q - 1] = carta;
                        this.ligada[jug][q - 1] = ligada;
                        this.puesta[jug][q - 1] = puesta;
                        if (jug == hjug) sels[q - 1] = sel;
                        cant++;
                    } else
                        p++;
                    if ((p >= q) || (cant == (cartasjug[jug][q].valor - ant))) {
                        // o and ant are reset so that the filled gap is not measured again from
                        // the next card.
                        o = 0;
                        ant = 0;
                        break;
                    }
                }
            }
            // Jokers do not update ant or o, so gaps are always measured between real cards.
            if (cartasjug[jug][q].valor != -1) {
                ant = cartasjug[jug][q].valor;
                o = ligada[jug][q];
            }
        }
    }

    public void cerrar(int jug, boolean cerrfin) {
        sumo = false;
        findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
        if (!online) selactjug(-1, jug);
        this.cerrfin = cerrfin;
        jugcerr = jug;
        jugando = false;
        cerrado = true;
        psonido(R.raw.cerrar);

        // Under comon, a human close that is not the end-of-pile close uses up one more card from
        // the pile.
        if (comon && !cerrfin)//REPARTIR CARTA DESPUES DE LA CERRADA
            if (jug == hjug) {
                ncarta++;
                ncarq--;
            }
        dcarmon();
        dncartas();
        dcardes();
        pausado = false;
        // Offline, computer hands are relinked and sorted before laying, so runs have their jokers
        // in place.
        for (int p = 0; p < njugs; p++) {
            if ((p != hjug) && (!online)) {
                ligcars(p);
                ordcars(p);
            }
        }

//******************************************COMPROBAR SI HAY CHINCHON
        int p, hu = 0;
        for (p = 0; p < 7; p++)
            if (cartasjug[jug][p].valor == -1)//comprobar si hay comodines
                hu++;

        // Chinchón requires that comm accepts all seven cards, that besc is set, and that there is
        // no joker (valor -1) in the hand.
        if (comm(jug, 0, 1, 2, 3, 4, 5, 6, -1) && besc && (hu == 0)) {
            if (isSignedIn()) {
                if (jug == hjug) {
                    if (online)
                        Games.getAchievementsClient(this,
                                GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_hacer_chinchn_online));
                    else
                        Games.getAchievementsClient(this,
                                GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_hacer_chinchn_contra_cpu));
                }
            }
            echar = false;
            sumpuns(true, 3);
            dmarcador();
            ddorso = false;
            gana(jug, true, false, true);
        } else {//PONER CARTAS

            boolean b = false;
            int k;

            // When a computer closes, players from the closer up to (not including) the human lay
            // in turn order, wrapping. With njugs 4, hjug 1 and jug 2, it visits 2, 3 and then 0.
            if (jug != hjug) {
                if (jug < hjug) k = hjug;
                else k = njugs;
                for (p = jug; p < k; p++)
                    if (!b) {
                        if (cerrado)
                            b = poncar(p);
                    }
                if (k == njugs)
                    for (p = 0; p < hjug; p++)
                        if (!b) {
                            if (cerrado)
                                b = poncar(p);
                        }
            }

            // If no computer stopped to wait, the human is prompted, unless they have already laid
            // or play is paused.
            if (!b) {
                if (!pusohjug)
                if (!pausado)
                    if (cerrado) {
                        atenuar();

                        scomb = false;
                        setMens(getString(R.string.poncartas));//Ponga tus cartas
                        if (mossel) {
                            findViewById(R.id.buttonComb0).setVisibility(View.VISIBLE);
                            findViewById(R.id.buttonComb1).setVisibility(View.VISIBLE);
                            findViewById(R.id.buttonOK).setVisibility(View.VISIBLE);
                        }
                    }
            }

        }
    }

    public boolean decmon(int jug) {
        tcarta[] car= new tcarta[50];
        boolean ac = true;
        ncarta++;
        ncarq--;
//***************************************************REPARTIR CARTAS
        int d = 0;
        if (pcomodines > 1)
            d = pcomodines - 1;
        // The pile holds nbars * pbaraja cards plus pcomodines - 1 extra when pcomodines is above
        // 1. For example, nbars 1, pbaraja 40 and pcomodines 3 give d 2, so it runs out at ncarta
        // 42. The first time it reshuffles; the second time (dvuel set) it closes with final.
        if (ncarta >= (nbars * pbaraja + d))
            if (dvuel) {
                cardes = antcardes;
                cerrar(jug, true);
            }//la ultima carta de la ultima baraja, cierro con final
            else {
                dvuel = true;
//CAMBIO DE BARAJA
//Recojo cartas de los jugadores con su valor
                ncarta = njugs * 7;
                int p, q, i;
                for (p = 0; p < njugs; p++)
                    for (q = 0; q < 7; q++) {
                        // Card values are snapshotted into car before the hands are repointed at
                        // the first slots of carta, because those slots may still be the objects
                        // another hand holds; copying in place would overwrite cards not yet read.
                        // car has 50 entries, so njugs * 7 must not exceed 50.
                        car[p * 7+q] = new tcarta(cartasjug[p][q].valor,
                                cartasjug[p][q].palo);
                        cartasjug[p][q] = carta[p * 7+q];
                    }

                if (descu) {
                    carta[ncarta].valor = cardes.valor;
                    carta[ncarta].palo = cardes.palo;
                    cardes = carta[ncarta];
                    antcardes = cartacero;
                    ncarta++;
                }
                // The hands now occupy carta[0 .. njugs*7-1], followed by the kept discard, so
                // ncarta marks the first card that baraja may reorder.
                for (i = 0; i < njugs * 7; i++) {
                    carta[i].valor = car[i].valor;
                    carta[i].palo = car[i].palo;
                }

                 baraja(nbars,ncarta);
                ncarq = nbars * pbaraja - ncarta + d;
                dcardes();
            } else
            ac = false;

        dcarmon();
        dncartas();
        // False for an ordinary draw. True when the pile ran out, whether it reshuffled or closed
        // the hand.
        return ac;
    }

    private void jugpone(int com) {

        dsel2(hjug, com, 5, 2, coljug[jugpuso][combpuso], false);
        psonido(R.raw.comb);

        // The card is tied to the combination currently on offer (jugpuso, combpuso), stored
        // 1-based.
        puesta[hjug][com].bol = true;
        puesta[hjug][com].jugpues = jugpuso;
        puesta[hjug][com].comb = combpuso + 1;
    }

    private void jugdespone(int com) {

        setBackgroundEmpty(Bcartas[com]);

        puesta[hjug][com].bol = false;
        puesta[hjug][com].jugpues = 0;
        puesta[hjug][com].comb = 0;

        jugpesc = -1;
        if (escpuso)
            for (int e = 0; e < 7; e++)
                if (puesta[hjug][com].comb == combpuso)
                    jugpesc = hjug;

    }

    /**
     * Returns 2 when the human closed and 1 when play passed on.
     */
    protected int finechar2() {
        pfinanimacion = 0;
        pausado = false;
        setMens("");

        if (pcerrar) {
            if (puedecerrar(hjug)) {
                if (isSignedIn()) {
                    if (online)
                        Games.getAchievementsClient(this,
                                GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_cerrar_online));
                    else
                        Games.getAchievementsClient(this,
                                GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_cerrar_contra_cpu));
                }
                cerrar(hjug, false);
                return 2;
            } else {
                // With mossel off, a close request that fails is cancelled and the button reset.
                if (!mossel) {
                    pcerrar = false;
                    ((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
                    ((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
                }
            }
        }

        if (comon) antcardes = cardes;
        // The card at ncarta becomes the discard before decmon advances past it.
        cardes = carta[ncarta];

        if (!cerrado) if (jugando) {
            if (!decmon(hjug)) dcardes();
            if (!cerrado) if (jugando) {
                // primera ends when the player just before jugemp finishes, which is the last of
                // the first round. For example, with jugemp 0 and njugs 4, it ends when player 3
                // finishes.
                if ((hjug==(jugemp-1))||((jugemp==0)&&(hjug==njugs-1)))
                    primera = false;
                ojug = hjug;
                //turno del siguiente jugador
                if (hjug + 1 < njugs) {
                    ordenador(hjug + 1, vel);
                } else if (hjug == 0) {

                    ordenador(1, vel);
                } else
                    ordenador(0, vel);
            }
        }
        if (!echar)
            psonido(R.raw.echar);
        return 1;
    }

    protected int finechar(int animo, boolean vale) {
        tcarta echada = cartasjug[hjug][animo];//carta que se descarta
        // vale means the exchange happens: under comon the card comes from the pile, otherwise it
        // is the discard.
        if (vale) {
            if (comon)
                cartasjug[hjug][animo] = carta[ncarta];//HAGO EL CAMBIO DE LA CARTA
            else
                cartasjug[hjug][animo] = cardes;//HAGO EL CAMBIO DE LA CARTA

            Icartas[0][animo].setImageBitmap(numeros(cartasjug[hjug][animo]));
        }
        pfinanimacion = 0;

        pausado = false;

        setMens("");

        if (pcerrar) {
            if (puedecerrar(hjug)) {
                if (isSignedIn()) {
                    if (online)
                        Games.getAchievementsClient(this,
                                GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_cerrar_online));
                    else
                        Games.getAchievementsClient(this,
                                GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_cerrar_contra_cpu));
                }
                // Without comon the discard was already taken into the hand, so the previous
                // discard is restored before closing.
                if (!comon) cardes = antcardes;
                cerrar(hjug, false);
                return 2;
            } else {
                if (!mossel) {
                    pcerrar = false;
                    ((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
                    ((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
                }
            }
        }
        // The thrown card becomes the discard. The old one is kept in antcardes only under comon.
        if (vale) {
            if (comon) antcardes = cardes;
            cardes = echada;
        }

        if (comon)
            if (!cerrado)
                if (jugando) decmon(hjug);

        dcardes();

        if (!cerrado) if (jugando) {
            if ((hjug==(jugemp-1))||((jugemp==0)&&(hjug==njugs-1)))
                primera = false;
            ojug = hjug;
            //turno del siguiente jugador
            if (hjug + 1 < njugs)
                ordenador(hjug + 1, vel);
            else if (hjug == 0)
                ordenador(1, vel);
            else
                ordenador(0, vel);
        }
        if (!echar)
            psonido(R.raw.echar);
        return 1;
    }
}
