package com.game.chinchon;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener  {

    ImageView Idescu,Idescusup,Imonton,Imover;
    int jugpuso,combpuso,hjug,bcomb,altoc,oposy;
    int ctapete,cdorso,cmarcador;
    boolean cerrado,online,pcerrar,pnuevamano,poniendo,jugando,echar,nofiligrana;

    tpuesta[][] puesta;
    boolean[][] sels;
    int[][] ligada;
    int[][] coljug;
    int[][] bcoljug;
    tcarta[][] cartasjug;

    ImageView[] Bcartas;
    int vel;
    boolean animacion,sonido;
    int mosncartas;
    int tmospar;
    boolean mossel;               // Si moestrar o no las cartas seleccionadas.
    boolean tapete,ordenar,advertencia;
    boolean pausado,demostracion;

    int seleccion;
    int pfinanimacion;
    boolean sentidoreloj,numgrandes;
    int cpad;
    int[] posivx;   //Valor base de la posicion x de las cartas

    int mov;    // -1 Si no se esta moviendo nada, sino el numero de carta que se esta moviendo.
    float antx,anty,posx,posy;
    long antt;
    boolean movida;


    /**
     * comb is 1-based (1 or 2) against the two colour columns. jugpues is a row of coljug.
     */
    public class tpuesta {
        boolean bol;
        int comb,jugpues;
    }


    @Override
    public boolean onTouch(final View v,  MotionEvent event) {

        // A second finger, or a pending pnuevamano, swallows every event.
        if (event.getPointerCount() > 1||pnuevamano) return true;  // Multitouch
        Depuracion2("Mll_ont:"+v.getId()+" 2131165188 2131165187 2131165191",false);

        if (event.getAction() == MotionEvent.ACTION_DOWN&&
                (v.getId()==R.id.LayoutP||v.getId()==R.id.LayoutC||
                v.getId()==Idescu.getId()||v.getId()==Imonton.getId())&&
                (!pausado||!online)  ){
            // Two presses within 300 ms re-sort the hand and redraw it. Only when pfinanimacion is
            // 0 or at least 200.
            if (event.getEventTime()-antt<300){      //Doble pulsación para devolver todas la cartas.
                if (pfinanimacion==0||pfinanimacion >= 200){
                    ordcars(hjug);
                    dcarjug();

                    // Background of each of the 7 cards: the player's own selection colour for
                    // combination j, or the colour of the player in jugpues for a card placed by
                    // someone else. Cards with neither are cleared.
                    for (int i = 0; i < 7; i++) {
                        boolean nfondo=false;
                        for (int j = 0; j < 2; j++) {
                            if (sels[i][j]) {
                                dsel2(hjug,i,5,2,coljug[hjug][j],(jugpuso!=hjug||combpuso!=i)&&poniendo);
                                nfondo = true;
                            }
                            if (puesta[hjug][i].bol&&puesta[hjug][i].comb==j+1) {
                                if (puesta[hjug][i].jugpues != hjug) {
                                    dsel2(hjug,i,5,2,coljug[puesta[hjug][i].jugpues][j],(puesta[hjug][i].jugpues!=jugpuso||puesta[hjug][i].comb!=combpuso+1||!poniendo));
                                    nfondo = true;
                                }
                            }
                        }

                        if (!nfondo) {
                            setBackgroundEmpty(Bcartas[i]);
                        }
                    }
                }
                antt=event.getEventTime();
                return true;
            }
            antt=event.getEventTime();

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE&&mov!=-1){
            if (mov>=0) {
                // Drag threshold in pixels is 1 plus 3% of the horizontal dpi, at least 3. For
                // example, 160 dpi gives 5 px and 420 dpi gives 13 px. Smaller moves still count
                // as a tap.
                int Rosarix=(int)(1.0+0.03*getResources().getDisplayMetrics().xdpi);
                if (Rosarix<3) Rosarix=3;
                // Once past the threshold, the floating Imover image stands in for the card.
                // movida stays true until the next drag starts, so the release is not turned into
                // a click.
                if (!movida&&(
                                Math.abs(event.getX() - antx) >Rosarix
                                ||Math.abs(event.getY() - anty) >Rosarix)) {
                    Imover.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    Bcartas[mov].setVisibility(View.GONE);
                    movida=true;
                }
                // posx and posy build up the deltas since the previous event, starting from the
                // card's base position set on ACTION_DOWN.
                posx += event.getX() - antx;
                posy += event.getY() - anty;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)Imover.getLayoutParams();
                lp.setMargins((int)posx, (int)posy+cpad, 0, 0);

                RelativeLayout layout = (RelativeLayout) findViewById(R.id.LayoutP);
                layout.requestLayout();
                layout.invalidate();
            }
            antx = event.getX();
            anty = event.getY();

            return true;
        } if (event.getAction() == MotionEvent.ACTION_DOWN&&mov==-1){
            if (event.getEventTime()-antt<300&&(jugando)){//Doble pulsación para devolver todas la cartas.
                mov=-1;
                ordcars(hjug);
                dcarjug();

                for (int i = 0; i < 7; i++) {

                    boolean nfondo=false;
                    for (int j = 0; j < 2; j++) {
                        if (sels[i][j]) {
                            dsel2(hjug,i,5,2,coljug[hjug][j],(jugpuso!=hjug||combpuso!=i)&&poniendo);
                            nfondo = true;
                        }
                        if (puesta[hjug][i].bol&&puesta[hjug][i].comb==j+1) {
                            if (puesta[hjug][i].jugpues != hjug) {
                                dsel2(hjug,i,5,2,coljug[puesta[hjug][i].jugpues][j],(puesta[hjug][i].jugpues!=jugpuso||puesta[hjug][i].comb!=combpuso+1||!poniendo));
                                nfondo = true;
                            }
                        }
                    }

                    if (!nfondo) {
                        setBackgroundEmpty(Bcartas[i]);
                    }
                }
                antt=event.getEventTime();
                return true;
            }
            antt=event.getEventTime();
            // View ids 0 to 6 are the hand slots and index posivx, cartasjug and the other
            // per-card arrays.
            if (v.getId()<7&&v.getId()>=0) {
                Imover.setElevation(10);
                movida=false;
                mov = v.getId();
                antx = event.getX();
                anty = event.getY();
                posx = posivx[mov];
                posy = oposy;
                Imover.setImageBitmap(numeros(cartasjug[hjug][mov]));
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)Imover.getLayoutParams();
                lp.setMargins((int)posx, (int)posy+cpad, 0, 0);
            } else {
                mov = -1;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean b1=false;
            if (mov!=-1) {
                int Recolteco=-1;

                if (movida) {
                    v.setVisibility(View.VISIBLE);
                    Bcartas[mov].setVisibility(View.VISIBLE);
                    Imover.setVisibility(View.GONE);
                    // The drop only counts if the card was raised less than altoc above its
                    // starting row.
                    if (posy> oposy-altoc ){
                        // Hueco donde se suelta la carta
                        for (int i=0;i<7;i++){
                            // The last matching gap wins. posivx needs at least 8 entries because
                            // i+1 reaches 7. The gap just left of the dragged card is skipped.
                            if (!(((i!=mov-1)&&
                                    (posx>posivx[i]&&
                                            posx<posivx[i+1]))||
                                    (i==0&&posx<posivx[i]))) continue;
                            Recolteco=i;
                        }
                    }
                    // The dragged card's entries are saved, the cards in between are shifted, and
                    // the saved entries go into the target slot. cartasjug, ligada, sels and
                    // puesta must always move together. sels rows move as references, not copies.
                    if (Recolteco!=-1&&Recolteco!=mov) {
                        b1=true;
                        tcarta Recolta=cartasjug[hjug][mov];
                        int Recoltli=ligada[hjug][mov];
                        boolean[] Recoltsel=sels[mov];
                        tpuesta Recoltpu=puesta[hjug][mov];
                        if (Recolteco<mov) {
                            //Left

                            if (!(posx < posivx[Recolteco])) Recolteco++;

                            for (int i=mov;i>Recolteco;i--){
                                cartasjug[hjug][i]=cartasjug[hjug][i-1];
                                ligada[hjug][i]=ligada[hjug][i-1];
                                sels[i]=sels[i-1];
                                puesta[hjug][i]=puesta[hjug][i-1];
                            }
                        } else if (Recolteco>mov) {
                            //Right
                            for (int i=mov;i<Recolteco;i++){
                                cartasjug[hjug][i]=cartasjug[hjug][i+1];
                                ligada[hjug][i]=ligada[hjug][i+1];
                                sels[i]=sels[i+1];
                                puesta[hjug][i]=puesta[hjug][i+1];
                            }
                        } else {
                            Recolteco=-1;
                        }
                        if (Recolteco!=-1) {
                            cartasjug[hjug][Recolteco]=Recolta;
                            puesta[hjug][Recolteco]=Recoltpu;
                            ligada[hjug][Recolteco]=Recoltli;
                            sels[Recolteco]=Recoltsel;

                            dcarjug();

                            for (int i = 0; i < 7; i++) {

                                boolean nfondo=false;
                                for (int j = 0; j < 2; j++) {
                                    if (sels[i][j]) {
                                        dsel2(hjug,i,5,2,coljug[hjug][j],(jugpuso!=hjug||combpuso!=i)&&poniendo);
                                        nfondo = true;
                                    }
                                    if (puesta[hjug][i].bol&&puesta[hjug][i].comb==j+1) {
                                        if (puesta[hjug][i].jugpues != hjug) {
                                            dsel2(hjug,i,5,2,coljug[puesta[hjug][i].jugpues][j],(puesta[hjug][i].jugpues!=jugpuso||puesta[hjug][i].comb!=combpuso+1||!poniendo));
                                            nfondo = true;
                                        }
                                    }
                                }

                                if (!nfondo) {
                                    setBackgroundEmpty(Bcartas[i]);
                                }
                            }
                        }
                    }
                }
                mov=-1;
            }

            if (!b1&&!movida) {
                // antt holds the ACTION_DOWN time, so this measures how long the press was held.
                if (event.getEventTime()-antt>700) v.performLongClick();    //Simula toque largo o corto si no se ha arrastrado la carta.
                else v.performClick();
            }
        }
        return true;
    }

    @Override
    public boolean onLongClick(View v) {

        if (pnuevamano) return false;
        if  (v.getId()<7){
            // While echar is set and the hand is not closed, a long press arms pcerrar and
            // relabels the close button. Otherwise it toggles bcomb between 0 and 1 and highlights
            // the active combination button in the player's colour.
            if (!cerrado&&echar) {
                pcerrar = true;
                ((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.bcerrar));
                ((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok) + " " + getString(R.string.cerrar));
            } else {
                if (bcomb == 0) {
                    bcomb = 1;
                    ((Button) findViewById(R.id.buttonComb0)).setTextColor(getResources().getColor(R.color.boton));
                    ((Button) findViewById(R.id.buttonComb1)).setTextColor(bcoljug[hjug][1]);

                } else {
                    bcomb = 0;
                    ((Button) findViewById(R.id.buttonComb0)).setTextColor(bcoljug[hjug][0]);
                    ((Button) findViewById(R.id.buttonComb1)).setTextColor(getResources().getColor(R.color.boton));
                }

            }
            pulsa(v.getId());


            return true;
        } else {
            if (v.getId()==Idescusup.getId()) {

                if (!cerrado&&echar) {
                    pcerrar = true;
                    ((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.bcerrar));
                    ((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok) + " " + getString(R.string.cerrar));
                }
                pulsa(Idescusup.getId());
                return true;
            }
        }
        return false;
    }


    
    public void cargaconf(){

        SharedPreferences data;
        data = getSharedPreferences("Chinchon", Context.MODE_PRIVATE);

        mosncartas = data.getInt("mosncartas",1);
        animacion = data.getBoolean("animacion",true);
        sonido = data.getBoolean("sonido",true);
        // Without tmospar, the older boolean "mospar" is read. The two reads only agree when the
        // key is absent. Absent or true gives 2, false gives 0.
        if ((tmospar=data.getInt("tmospar",-1))==-1) {
            if (data.getBoolean("mospar", true) == !data.getBoolean("mospar", false))
                tmospar = 2;
            else if (data.getBoolean("mospar", true)) tmospar = 2;
            else tmospar = 0;
        }
        mossel=data.getBoolean("mossel",true);
        tapete=data.getBoolean("tapete",false);
        ordenar=data.getBoolean("ordenar",false);
        advertencia=data.getBoolean("advertencia",true);
        vel=data.getInt("vel",1000);
        seleccion=data.getInt("Seleccion",0);
        ctapete=data.getInt("ctapete",0);   //El color del tapete.
        cdorso=data.getInt("cdorso",0);    // Y el color del dorso.

        nofiligrana=data.getBoolean("nofiligrana",false);
        sentidoreloj=data.getBoolean("PSentidoreloj",true);
        numgrandes=data.getBoolean("numgrandes",true);
        cmarcador =data.getInt("cmarcador",0);

        // vel is an int, so the compound assignment truncates: 1000 becomes 1500 and 333 becomes
        // 499. demostracion must be set before this call. Each call without reloading scales vel
        // again.
        if (demostracion) vel*=1.5;
    }


    
}
