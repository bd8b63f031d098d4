package com.game.chinchon;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener,View.OnClickListener,View.OnLongClickListener,View.OnTouchListener {
    int msel,sepm;
    int anchoc,vel;
    double oancho;
    int ncarq,ojug;
    boolean descu,cartashd;
    tpunt[] puntuacion;
    TextView[] Tjug;
    tcarta[][] cartasjug;
    int[][] coljug;
    tcarta[] carta;
    tcarta cartacero,cardes,antcardes;
    ImageView[][] Icartas;
    ImageView Imonton,Imontonsup,Ianim2,Idescu,Idescusup;
    int njugs,jugemp,hjug,nbars,ncarta,npunts;
    int valsalir;
    boolean jugando,online,primera,pausado,cerrado;
    Bitmap rback;
    int[][] comms;
    boolean[][] comesc;
    int[] gtjug;
    int ncoms;
    double[][] ordposx,ordposy;
    boolean animacion;
    Handler HandlerOrd;
    int pfinanimacion;
    int[] nivel;
    int pbaraja,cpad;

    /**
     * True when at least one of the 8 slots is used by neither combination.
     */
    private boolean compatibles(int cc,int c)
    {
        int x=0;
        for(int i=0;i<8;i++)
        {
            if(!((comms[cc][i]==0)&&(comms[c][i]==0)))x++;
        }
        return !(x==8);
    }

    private void newcoms(int ini)
    {
        // Only pairs from the first ini combinations are merged, never merged results, so a new
        // row joins at most two combinations. Slots from i are marked 1 and slots only in o are
        // marked 2.
        for(int i=0;i<ini;i++)
        {
            for(int o=i+1;o<ini;o++)
            {
                if((diferentes(i,o))&&(compatibles(i,o)))
                {
                    for(int j=0;j<8;j++)
                    {
                        if(comms[i][j]!=0)comms[ncoms][j]=1;
                        else
                        {
                            if(comms[o][j]!=0)comms[ncoms][j]=2;
                            else comms[ncoms][j]=0;
                        }
                    }
                    if(comesc[i][0])comesc[ncoms][0]=true;
                    if(comesc[o][0])comesc[ncoms][1]=true;
                    // ncoms stops at 1999, so comms needs at least 2000 rows. After that, later
                    // merges reuse the last row.
                    if(ncoms<1999)ncoms++;
                    reinicializa(ncoms);
                }
            }
        }
    }

    // Index of the combination with the lowest value of unmatched cards, using at most nm cards
    private int mejorcomb(int jug, int nm)
    {
        int p = 200, n = 0, pp;
        // comms is rebuilt on every call, so indexes from an earlier call are stale afterwards.
        ncoms = 0;
        reinicializa(0);
        combinaciones(jug);
        if (ncoms != 0)
        {
            newcoms(ncoms);
            for (int k = (ncoms - 1); k >= 0; k--)
            {
                if (ncars(k) <= nm)
                {
                    pp = 0;
                    for (int h = 0; h <= 7; h++)
                    {
                        if (comms[k][h] == 0)pp += vcarta(cartasjug[jug][h].valor);
                    }
                    // Scanning downward with <= means the lowest index wins a tie. When nm is
                    // below 8, a combination using exactly nm cards replaces the current pick
                    // whatever its value.
                    if ((pp <= p) || ((8 - nm > 0) && (ncars(k) == nm)))
                    {
                        p = pp;n = k;
                    }
                }
            }
        }
        return n;
    }

    private boolean recdes(int jug)
    {
        boolean r = false;
        int normal;
        if (descu)
        {
            // The discard card is tried in slot 7. It is taken only if the best 7-card combination
            // then uses it. Slot 7 is restored afterwards.
            cartasjug[jug][7]=cardes;
            normal=mejorcomb(jug,7);
            if (comms[normal][7]!=0)r=true;
            cartasjug[jug][7]=cartacero;
        }
        return r;
    }

    // Score of keeping a card in the hand; the lowest scored card is discarded
    private int puntcar(int jug,tcarta car,int cnm)
    {
        int pp;
        if (nivel[jug] == 0)
        {
            pp=car.valor;
        }
        else
        {
            // Later in the game the card's own value counts against keeping it, so high cards are
            // shed first. With njugs=2, nbars=1, ncarta=30: (30-14-1)/2.5=6 truncated, +1 gives 7;
            // a valor of 5 scores round(5*7*-2.25) = -79.
            pp=(int)Math.round(car.valor*((int)((ncarta-(njugs*7)-1)/(njugs*1.25*nbars))+1)*-2.25);
        }
        for (int p = 0; p <= 7; p++)
        {
            if (nivel[jug] == 0)
            {
                // The card always matches its own slot, whose comms entry is 0 here. This adds the
                // same amount to every candidate of a level and does not change which card is
                // lowest.
                if (cartasjug[jug][p].valor == car.valor)pp += 52;
                // igual skips a slot that repeats an earlier identical card, so a duplicate copy
                // counts as a run neighbour only once.
                if ((cartasjug[jug][p].palo == car.palo) && (!igual(jug, p)) && ((cartasjug[jug][p].valor == car.valor - 1) || (cartasjug[jug][p].valor == car.valor + 1)))
                {
                    if (comms[cnm][p] == 0)pp += 50;
                }
            }
            if (nivel[jug] == 1)
            {
                if (cartasjug[jug][p].valor == car.valor)
                {
                    if (comms[cnm][p] == 0)pp += 52;
                    else pp += 10;
                }
                if ((cartasjug[jug][p].palo == car.palo) && (!igual(jug, p)) && ((cartasjug[jug][p].valor == car.valor - 1) || (cartasjug[jug][p].valor == car.valor + 1) || (cartasjug[jug][p].valor == car.valor - 2) || (cartasjug[jug][p].valor == car.valor + 2)))
                {
                    if (comms[cnm][p] == 0)pp += 50;
                    else pp += 12;
                }
            }
            if (nivel[jug] == 2)
            {
                if (cartasjug[jug][p].valor == car.valor)
                {
                    if (comms[cnm][p] == 0)pp += (nbars*52);
                    else pp += (nbars*10);
                }
                if ((cartasjug[jug][p].palo == car.palo) && (!igual(jug, p)) && ((cartasjug[jug][p].valor == car.valor - 1) || (cartasjug[jug][p].valor == car.valor + 1)))
                {
                    if (comms[cnm][p] == 0)pp += 50;
                    else pp += 12;
                }
                if ((cartasjug[jug][p].palo == car.palo) && (!igual(jug, p)) && ((cartasjug[jug][p].valor == car.valor - 2) || (cartasjug[jug][p].valor == car.valor + 2)))
                {
                    if (comms[cnm][p] == 0)pp += 25;
                    else pp += 6;
                }
            }
        }
        return pp;
    }

    /**
     * True if a slot before n holds a card with the same valor and palo.
     */
    private boolean igual(int jug, int n)
    {
        for (int i = 0; i < n; i++)
        {
            if ((cartasjug[jug][i].valor == cartasjug[jug][n].valor) && (cartasjug[jug][i].palo == cartasjug[jug][n].palo)) return true;
        }
        return false;
    }

    private int echaligada(int jug)
    {
        int n = -1, norm;
        norm = (mejorcomb(jug, 7));
        for (int i = 0; i <= 7; i++)
        {
            // The last slot outside the best combination is returned, or 7 when every slot is
            // used.
            if (comms[norm][i] == 0)n = i;
        }
        if (n == -1)n = 7;
        return n;
    }

    private int recechar(int jug,tcarta car)
    {
        int pp = 30000, n = -1, norm;
        // Slot 7 holds the candidate card while scoring and is reset to cartacero on return.
        // echaligada runs while the candidate is still in slot 7. A return of 7 means the
        // candidate itself is thrown.
        cartasjug[jug][7]=car;
        norm = (mejorcomb(jug, 8));
        for (int i = 0; i <= 7; i++)
        {
            // Slots with valor -1 are empty and never chosen. If every slot is in the best
            // combination, echaligada supplies the slot.
            if ((comms[norm][i] == 0) && (cartasjug[jug][i].valor != -1))
            {
                int aux = puntcar(jug, cartasjug[jug][i], norm);
                if (aux < pp)
                {
                    n = i;
                    pp = aux;
                }
            }
        }
        if (n == -1)n = echaligada(jug);
        cartasjug[jug][7]=cartacero;
        return n;
    }

    private void finecharord(final int jug,final boolean rd)
    {
        pfinanimacion=0;
        psonido(R.raw.echar);
        // When closing with a card from the pile, the pile counters advance here, because that
        // card never reaches the discard.
        if (cerrado)
        {
            if (!rd)
            {
                ncarta++;
                ncarq--;
            }
            cerrar(jug, false);
        }
        else
        {
            if (rd || (!decmon(jug)))
            {
                dcardes();
            }
        }
        if ((!cerrado) && (jugando))
        {
            // primera ends once the player before jugemp has played, meaning a full round is done.
            if ((ojug == (jugemp - 1)) || ((jugemp == 0) && (ojug == (njugs - 1))))primera = false;
            int jsig = jug + 1;
            if (jsig == njugs)jsig = 0;
            // Turns chain through the computer players and stop only when the turn returns to
            // hjug.
            if (jsig != hjug)ordenador(jsig, vel);
            else
            {
                if (!online)selactjug(hjug, ojug);
                setMens(getString(R.string.cogecarta));
                pausado = false;
            }
        }
    }

    public void selactjug(int j, int oj)
    {
        GradientDrawable Idb;
        // A value of -1 skips that player. A previous player with gtjug 0 loses its colour; any
        // other previous player turns grey.
        if (oj!=-1)
        {
            if (gtjug[oj]==0)setTextEmpty(Tjug[oj]);
            else
            {
                Idb=(GradientDrawable)Tjug[oj].getBackground();
                Idb.setColor(0xFF999999);
            }
        }
        if (j!=-1)
        {
            // The background must be a GradientDrawable, or the cast throws ClassCastException.
            Idb=(GradientDrawable)Tjug[j].getBackground();
            if (j==hjug)
            {
                if (gtjug[j]!=1)Idb.setColor(0xFFFFFFFF);
                else Idb.setColor(0xFFFFFF00);
            }
            else
            {
                Idb.setColor(0xFF000000);
            }
        }
    }
    public void setTextEmpty(TextView Texto)
    {
        GradientDrawable Idb;
        Idb = (GradientDrawable) Texto.getBackground();
        Idb.setColor(Color.TRANSPARENT);
    }
    public void ordenador(final int jug,int v)
    {
        boolean recd =recdes(jug);
        Depuracion2("ordenador1",false);
        // A player whose last score has reached valsalir is skipped. Skipping recurses until the
        // turn reaches hjug, whose score is not checked.
        if ((npunts>0)&&(puntuacion[jug].punts[npunts-1]>=valsalir))
        {
            int j = jug + 1;
            if ((jug == (jugemp - 1)) || ((jugemp == 0) && (jug == (njugs - 1))))primera = false;
            if (j == njugs)j = 0;
            if(j!=hjug)ordenador(j,v);
            else
            {
                if (!online)selactjug(hjug, ojug);
                setMens(getString(R.string.cogecarta));
                pausado = false;
            }
        }
        else
        {
            if (!online)selactjug(jug, ojug);
            // pausado stays true for the whole computer move. The non-animated task checks it
            // before acting.
            pausado = true;
            msel = -1;
            ojug = jug;
            final int car;
            tcarta ncar;
            if (recd)ncar=cardes;
            else ncar=carta[ncarta];
            car = (recechar(jug, ncar));
            // If the best card to throw is the discard-pile card itself, the computer draws from
            // the pile instead and rd becomes false. car stays 7, so in the animated path the
            // drawn card goes straight to the discard without being scored. As a result car is
            // never 7 while rd is true.
            if ((car == 7) && (recd)) {ncar=carta[ncarta];recd=false;}
            final boolean rd = recd;
            final tcarta newcar = ncar;
            if (!animacion)
            {
                if (rd)setBackgroundColor(Idescusup, coljug[jug][0]);
                else setBackgroundColor(Imontonsup, coljug[jug][0]);
            }
            if (animacion)
            {
                HandlerOrd.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        Animation mError;
                        AnimationSet aError = new AnimationSet(true);
                        int pini;
                        double inimghty;
                        int finimghty;
                        double spa=0.25;
                        if(cartashd) spa=0.3571428571428571428571;
                        if (rd)
                            pini = (int)((int)(((Width()- (Imonton.getLayoutParams().width*2 + (spa*cpad)))/2.0)+ (Imonton.getLayoutParams().width) +(spa*cpad)) + Math.round((((pbaraja*nbars)-14)/3.0))* Math.round((sepm*anchoc/oancho)) - Math.round(((ncarta- njugs*7+2)/3.0)-1)* Math.round((sepm*anchoc/oancho)) );
                        else
                            pini = (int)((int)(((Width()- (Imonton.getLayoutParams().width*2 + (spa*cpad)))/2.0)) + Math.round((((pbaraja*2)-14)/3.0))* Math.round((sepm*anchoc/oancho)) - Math.round((ncarq/3.0)-1)* Math.round((sepm*anchoc/oancho)) );
                        // A drawn card thrown at once flies from the pile straight to the discard
                        // position. Otherwise it flies to the chosen hand slot.
                        if (car == 7)
                        {
                            inimghty = getmontony();
                            finimghty = (int) ((int)(((Width()- (Imonton.getLayoutParams().width*2 + (spa*cpad)))/2.0)+ (Imonton.getLayoutParams().width)+ (spa*cpad))+ Math.round((((pbaraja* nbars)-14)/3.0))* Math.round((sepm*anchoc/oancho)) -Math.round(((ncarta- jnjugs()*7+2)/3.0)-1)* Math.round((sepm*anchoc/oancho)) );
                        }
                        else
                        {
                            inimghty = ordposy[jug][car];
                            finimghty = (int) ordposx[jug][car];
                        }
                        // A closing card turns a quarter and shows its back.
                        if ((!cerrado) && (puedecerrar(jug)) && (quierecerrar(jug)) && (car == 7))
                        {
                            mError = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            mError.setRepeatCount(0);
                            mError.setDuration((long) (vel / 1.8));
                            aError.addAnimation(mError);
                            Ianim2.setImageBitmap(rback);
                        }
                        else
                        {
                            if (rd)
                                Ianim2.setImageBitmap(numeros(cardes));
                            else
                            {
                                // The drawn card shows its face only when it goes straight to the
                                // discard and descu is set.
                                if ((car == 7) && (descu))Ianim2.setImageBitmap(numeros(newcar));
                                else Ianim2.setImageBitmap(rback);
                            }
                        }
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
                        layoutParams.setMargins(pini, (int) getmontony(), 0, 0);
                        Ianim2.setLayoutParams(layoutParams);
                        Ianim2.invalidate();
                        Ianim2.setVisibility(View.VISIBLE);
                        if (rd)Idescusup.setVisibility(View.GONE);
                        else posdescu(ncarq - 1, true);
                        mError = new TranslateAnimation(0, finimghty - pini, 0, (float) (inimghty - getmontony()));
                        mError.setInterpolator(new LinearInterpolator());
                        mError.setRepeatCount(0);
                        mError.setDuration((long) (vel / 1.8));
                        aError.addAnimation(mError);
                        final double sep=spa;
                        mError.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Imontonsup.invalidate();
                                Imonton.invalidate();
                                Idescu.invalidate();
                                Idescusup.invalidate();
                                final tcarta newcar2;
                                // The hand and cardes change only when the first leg ends, so they
                                // keep their old values while the card is moving.
                                if (car == 7) newcar2=cardes;
                                else newcar2=cartasjug[jug][car];
                                if (car != 7)cartasjug[jug][car] = newcar;
                                // The closing decision is made only after the new card is in the
                                // hand, so puedecerrar sees the final hand.
                                if ((!cerrado) && (puedecerrar(jug)) && (quierecerrar(jug)))cerrado = true;
                                if (!cerrado)
                                {
                                    // antcardes keeps the card under the new discard. This lets
                                    // the top be restored when the player closes after taking the
                                    // discard.
                                    if (!rd)antcardes = cardes;
                                    if (car == 7) cardes=newcar;
                                    else cardes=newcar2;
                                } else if (rd) cardes=antcardes;
                                // A pile card thrown unused has no second leg; in that case the
                                // work ends here.
                                if ((car == 7)&&(!rd))
                                {
                                    Ianim2.setVisibility(View.GONE);
                                    finecharord(jug, rd);
                                }
                                else {
                                    // Second leg: the discarded card travels from the hand to the discard pile
                                    AnimationSet aError2 = new AnimationSet(true);
                                    Animation mError2;
                                    // pfinanimacion is non-zero only during the second leg, with
                                    // 501 marking a card taken from the discard. finecharord
                                    // resets it to 0.
                                    pfinanimacion=500;
                                    if (rd) pfinanimacion++;
                                    int o;
                                    o=0;
                                    // For a pile draw, the target on the discard stack moves one
                                    // card further along. The shift appears only when the count
                                    // crosses a multiple of 3.
                                    if (!rd) o=1;
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
                                    layoutParams.setMargins((int) ordposx[jug][car], (int) ordposy[jug][car], 0, 0);
                                    Ianim2.setLayoutParams(layoutParams);

                                    int finimghty2 = (int) ((int)(((Width()- (Imonton.getLayoutParams().width*2 + (sep* cpad)))/2.0)+ (Imonton.getLayoutParams().width)+ (sep* cpad))+ Math.round((((pbaraja* nbars)-14)/3.0))* Math.round((sepm* anchoc/oancho))- Math.round(((ncarta- jnjugs()*7+1+o)/3.0)-1)* Math.round((sepm* anchoc/oancho)));
                                    if (cerrado) {
                                        mError2 = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        mError2.setRepeatCount(0);
                                        mError2.setDuration((long) (vel / 1.8));
                                        aError2.addAnimation(mError2);
                                        Ianim2.setImageBitmap(rback);
                                    } else {
                                        if (descu) Ianim2.setImageBitmap(numeros(cardes));
                                        else Ianim2.setImageBitmap(rback);
                                    }
                                    Ianim2.invalidate();
                                    Ianim2.setVisibility(View.VISIBLE);

                                    mError2 = new TranslateAnimation(0, (float) (finimghty2 - ordposx[jug][car]), 0, (float) (getmontony() - ordposy[jug][car]));
                                    mError2.setInterpolator(new LinearInterpolator());
                                    mError2.setRepeatCount(0);
                                    mError2.setDuration((long) (vel / 1.8));
                                    aError2.addAnimation(mError2);
                                    mError2.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            Imontonsup.invalidate();
                                            Imonton.invalidate();
                                            Idescu.invalidate();
                                            Idescusup.invalidate();
                                            Ianim2.setVisibility(View.GONE);
                                            finecharord(jug, rd);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    Ianim2.startAnimation(aError2);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        Ianim2.startAnimation(aError);
                    }
                }, v / 4);
            }
            if (!animacion)
            {
                HandlerOrd.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        Depuracion2("ordenador2",false);
                        // If pausado was cleared before this task fires, the move is dropped and
                        // finecharord is never called.
                        if (pausado)
                        {
                            // The slot is recomputed with newcar, which may be the pile card that
                            // replaced the discard, so n can differ from car.
                            int n = recechar(jug, newcar);
                            // Slot 7 is the incoming card and has no hand image to highlight.
                            if (n < 7) setBackgroundColor(Icartas[jug][n], coljug[jug][0]);
                            HandlerOrd.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    tcarta newcar2;
                                    if (n == 7)newcar2=cardes;
                                    else newcar2=cartasjug[jug][n];
                                    if (n != 7)cartasjug[jug][n] = newcar;
                                    if (n < 7)setBackgroundEmpty(Icartas[jug][n]);
                                    if ((!cerrado) && (puedecerrar(jug)) && (quierecerrar(jug)))cerrado = true;
                                    if (!cerrado)
                                    {
                                        if (!rd)antcardes = cardes;
                                        if (n == 7)cardes=newcar;
                                        else cardes=newcar2;
                                    }
                                    else if (rd) cardes=antcardes;
                                    finecharord(jug, rd);
                                }
                            }, v /2);
                        }
                    }
                }, v /2);
            }
        }
    }
}
