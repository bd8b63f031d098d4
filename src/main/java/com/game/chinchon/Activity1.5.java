package com.game.chinchon;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Game screen. onCreate builds the whole table from the screen size, the player count and the
 * saved preferences: card size, where each player's cards go, the draw and discard piles, the
 * buttons and the score table.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener,
View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    int serror;
    int sdcomb;
    int sechar;
    int smonton;
    int scerrar;
    int sepm;
    int valcerr;
    int valsalir;
    int pbaraja;
    int pfiguras;
    int pccierre;
    boolean ppcerrar;
    int pcomodines;
    boolean nofiligrana;
    boolean descu;
    int reeng;
    int cpad;
    boolean cartashd;
    boolean echar;
    boolean cerrado;
    boolean soundLoaded;
    int njugs, nbars;
    int oposy, hjug;
    boolean mossel;
    boolean primera;

    boolean jugando;
    int mcolor;
    int color;
    int ctapete;
    int cdorso;
    int cmarcador;
    boolean tapete;
    int altoc, anchoc;
    double TSize, TEsc;
    SoundPool soundPool;
    boolean oland;
    boolean cargar;
    boolean salir;
    boolean demostracion;
    int IntTcarta;

    Handler HandlerOrd;
    Handler HandlerI;
    double ordposy[][], ordposx[][];
    int posivx[];
    ImageView Imonton, Imontonsup, Idescu, Idescusup;
    ImageView Ianim, Ianim2;
    ImageView Imover;
    Bitmap monBmp;
    Bitmap desBmp;
    Bitmap rback;
    int ymens;
    int TSize3;
    Canvas monCan;
    Canvas desCan;
    int msel;
    Bitmap bcomodin;
    boolean pnuevamano;
    int bcomb;
    int nivel[];

    double oancho, oalto; //tamaño original
    int bcoljug[][];
    int coljug[][];
    int ymensa;
    boolean pcerrar;
    boolean online;
    int tmospar;
    static int anuncioi;
    static boolean anunciof;
    boolean sentidoreloj;
    Bitmap[][] bcarta;
    tcarta[] carta;
    public class tpuesta {
        int jugpues;
        int comb;
        boolean bol;
    }
    tpuesta puesta[][];
    public class tpunt {
        int[] punts = new int[50];
        boolean[] regan = new boolean[50];
        boolean[] chinchon = new boolean[50];
    }

    int[] gtjug;
    String nombres[];
    ImageView Icartas[][], Bcartas[];
    tpunt puntuacion[];
    TextView [] Tjug;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity1);

        // soundLoaded is set by the first load callback and is never reset, so it becomes true
        // once any one of the five samples has finished loading.
        soundLoaded = false;
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // At most three sounds play together; SoundPool stops a lower-priority stream to start a
        // fourth.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(attributes)
                .build();

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundLoaded = true;
            }
        });

        smonton = soundPool.load(this, R.raw.monton, 1);
        sdcomb = soundPool.load(this, R.raw.comb, 1);
        sechar = soundPool.load(this, R.raw.echar, 1);
        serror = soundPool.load(this, R.raw.error, 1);
        scerrar = soundPool.load(this, R.raw.cerrar, 1);

        SharedPreferences preferenceSettings = getSharedPreferences("Chinchon", MODE_PRIVATE);
        Bundle se= getIntent().getExtras();
        // The saved state is read before the intent extras, so a recreated activity keeps its ad
        // state instead of taking the launch values again.
        if (savedInstanceState != null) {
            anuncioi = savedInstanceState.getInt("anuncioi",0);
            anunciof = savedInstanceState.getBoolean("anunciof",false);
        }else{
            // se is used here and again further down without a null check, so the activity has to
            // be started with extras.
            anuncioi = se.getInt("Anuncioi",0);
            anunciof = se.getBoolean("Anunciof",false);
        }
        HandlerOrd = new Handler();
        HandlerI = new Handler();

        Depuracion2("mllad1:"+anuncioi+" "+anunciof,false);
        // Each interstitial is tried in turn and the first non-null one is shown. anuncioi 2 means
        // an ad was shown and the black cover stays up. 1 means none was shown and the cover is
        // hidden now.
        if (anuncioi == 0 && !anunciof) {
            if (interstitial != null) {
                interstitial.show(Activity1.this);
                anuncioi = 2;
            }
            if (anuncioi == 0 && interstitial4 !=  null) {
                interstitial4.show(Activity1.this);
                anuncioi = 2;
            }
            if (anuncioi == 0 && interstitial2 != null) {
                interstitial2.show(Activity1.this);
                anuncioi = 2;
            }

            if (anuncioi == 0) {
                anuncioi = 1;
                findViewById(R.id.blackLayout).setVisibility(View.GONE);
            }

        }else {
            if (anuncioi == 0) anuncioi = 1;
            // After recreation, a cover that was visible is hidden only after a 500 ms delay. In
            // every other case it is hidden at once.
            if (savedInstanceState != null) {
                if (savedInstanceState.getInt("Black", View.GONE) == View.VISIBLE) {
                    HandlerI.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.blackLayout).setVisibility(View.GONE);
                        }
                    }, 500);
                }else findViewById(R.id.blackLayout).setVisibility(View.GONE);
            }else findViewById(R.id.blackLayout).setVisibility(View.GONE);
        }

        bcoljug[0][0] = coljug[0][0];
        bcoljug[1][0] = getResources().getColor(R.color.bamarillo);

        msel = -1;

        String ncart;
        ncart = preferenceSettings.getString("TCarta", "Auto");

        int ncartas = preferenceSettings.getInt("Rootncartas", 0);

        // "HD" always uses the large art, and "Auto" uses it only when Height() is over 480.
        // oancho x oalto is the native card size (229x351 or 80x110). sepm is the offset between
        // stacked cards at that size.
        if (preferenceSettings.getString("CartasHD", "Auto").equals("HD") ||
                (preferenceSettings.getString("CartasHD", "Auto").equals("Auto") && (Height() > 480))){
            cartashd = true;
            oalto =351;
            oancho =229;
            sepm = 6;
        }else{
            oalto =110;
            oancho =80;
            sepm = 2;
        }
        boolean cargarm = se.getBoolean("Cargar", false);
        demostracion = se.getBoolean("Demo", false);

        // The saved "Root*" game wins when offline, then a "Cargar" load from the plain keys, then
        // a new game built from the extras.
        if (ncartas != 0 && !online) {
            njugs = preferenceSettings.getInt("Rootnjugs", 0);
            nbars = preferenceSettings.getInt("Rootnbars", 0);
            pbaraja = preferenceSettings.getInt("Rootpbaraja", 0);
            for (int i = 0; i < njugs; i++) {
                nombres[i] = preferenceSettings.getString("Rootnombre" + i, "");
            }
        }else if (cargarm){
            njugs = preferenceSettings.getInt("njugs", 0);
            nbars = preferenceSettings.getInt("nbars", 0);
            pbaraja = preferenceSettings.getInt("pbaraja", 0);
            for (int i = 0; i < njugs; i++) {
                nombres[i] = preferenceSettings.getString("nombre" + i, "");
            }
        }else {
            njugs = se.getInt("Njugs", 2);
            for (int i = 0; i < njugs; i++) {
                // Falls back to the "opcnombre" key of the previous index. For i = 0 this reads
                // the key "opcnombre-1".
                nombres[i] = preferenceSettings.getString("opcnombres" + i,
                        preferenceSettings.getString("opcnombre" + (i - 1), ""));
                nivel[i] = se.getInt("Nivel",1);
                // hjug is read here before it is set to 0 further down. In a fresh instance it
                // holds the int default of 0.
                if (nivel[i] == 3) { // nivel variable: aleatorio salvo para el jugador humano
                    if (i == hjug) {
                        nivel[i] = -1;
                    }else {
                        nivel[i] = (int) (Math.random() * 3);
                    }
                }
                Depuracion2("nivel:"+i+" "+nivel[i],false);
            }
            // Online games ignore the preferences and always use these fixed rules.
            if (online) {
                nbars = 1;
                descu = true;
                reeng = 0;

                valsalir = 100;
                valcerr = 5;
                pccierre = 1;
                pbaraja =40;
                pfiguras =0;
                ppcerrar = true;
                pcomodines =0;
            }else {
                reeng = preferenceSettings.getInt("Preenganches", 0);
                descu = preferenceSettings.getBoolean("Pdescu", true);

                valsalir = preferenceSettings.getInt("Ppuntos", 100);
                valcerr = preferenceSettings.getInt("Pvcierre", 5);
                pccierre = preferenceSettings.getInt("Pccierre", 1);
                pbaraja = preferenceSettings.getInt("Pbaraja", 40);
                pfiguras = preferenceSettings.getInt("Pfiguras", 0);
                ppcerrar = preferenceSettings.getBoolean("Ppcerrar", true);
                pcomodines = preferenceSettings.getInt("Pcomodines", 0);


                // The default deck count depends on the table size: one deck for 2 or 3 players,
                // two decks for 4 or more.
                if (njugs == 2) {
                    nbars = preferenceSettings.getInt("Pbarajas2", 1);
                } else if (njugs == 3) {
                    nbars = preferenceSettings.getInt("Pbarajas3", 1);
                } else {
                    nbars = preferenceSettings.getInt("Pbarajas4", 2);
                }
            }
        }
        if (!online)
            findViewById(R.id.imenu).setVisibility(View.VISIBLE);

        // A square screen counts as landscape.
        if (Width() < Height()) {
            oland = false;
        }else{
            oland = true;
        }

        // Padding as a fraction of card height. It is used only in the width-fit loops below; cpad
        // uses the same ratios.
        double _sep;
        if (cartashd) {
            _sep = 0.035;
        }else _sep = 0.05;

        double pfmanoa;
        // Share of the height the card rows may take. Four players on a screen at least 1.85 times
        // wider than tall get the smallest share.
        if (njugs > 2) {
            if (njugs == 4 && ((Width()*1.0)/Height()) >= 1.85) {
                pfmanoa = 0.8333333333333334;
            } else {
                pfmanoa = 0.9433333333333334;
            }
        }else pfmanoa = 0.96;

        // Any value other than "Auto" or "Original" is taken as a size percentage.
        // Integer.parseInt throws NumberFormatException if the text is not a number. In the other
        // branch IntTcarta keeps its current value, 0 in a fresh instance.
        if (!ncart.equals("Auto") && !ncart.equals("Original")) {
            IntTcarta = Integer.parseInt(ncart);
            if (!oland) {
                // Portrait: the height is split into njugs + 1 rows. For example, 1840 usable
                // pixels with 2 players give 1840 / (3 * 1.2055) = 508 as the card height.
                altoc = (int) ((Height() - getStatusBarHeight()) / ((njugs + 1) * 1.2055));
            } else if ((Height() - getStatusBarHeight()) * pfmanoa / 3.30 < Width() / ((njugs + 5) * 1.168) / oancho * oalto) {
                altoc = (int) ((Height() - getStatusBarHeight()) * pfmanoa / 3.30);
                Depuracion2("A1_100:" + altoc, false);
            } else {
                altoc = (int) ((Width() / ((njugs + 5) * 1.168)) / oancho * oalto);
                Depuracion2("A2_100:" + altoc, false);
            }
            anchoc = (int) (altoc / oalto * oancho);
            // reducir el ancho de carta hasta que quepa a lo ancho de la pantalla
            while ((int) (anchoc * oalto / oancho) * _sep
                    + (int) (anchoc + Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(anchoc * 6 / oancho)
                            + (int) (anchoc * oalto / oancho) * _sep * 2.0)
                    - (int) (anchoc * oalto / oancho) * _sep
                    + (int) (anchoc + Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(anchoc * 6 / oancho)
                            + (int) (anchoc * oalto / oancho) * _sep * 2.0) > Width()) {
                // The condition reduces to twice the pile width: anchoc plus round((pbaraja*nbars
                // - 14) / 3) steps of round(anchoc*6/oancho), plus padding. It stops at the latest
                // when anchoc reaches 0.
                anchoc--;
            }
            // The percentage is applied after the fit, so values over 100 make the card wider than
            // the fitted width.
            anchoc = (int) (anchoc * IntTcarta / 100.0);
        }else {

            if (!oland) {
                altoc = (int) ((Height() - getStatusBarHeight()) / ((njugs + 1) * 1.3151));
            } else if ((Height() - getStatusBarHeight())* pfmanoa / 3.45 < Width() / ((njugs + 5) * 1.2) / oancho * oalto) {
                altoc = (int) ((Height() - getStatusBarHeight())* pfmanoa / 3.45);
                Depuracion2("A1:" + altoc, false);
            } else {
                altoc = (int) ((Width() / ((njugs + 5) * 1.2)) / oancho * oalto);
                Depuracion2("A2:" + altoc, false);
            }
            // Two-player portrait layouts shrink the card by 13%.
            if (njugs == 2 && !oland && !ncart.equals("Original"))
            altoc = (int) (altoc * 0.87);
            // Low-definition cards whose computed height is within 107..120 snap to the native 110
            // so the art is drawn unscaled.
            if (altoc >= 107 && altoc <= 120 && !cartashd && !ncart.equals("Original")) {
                altoc = (int) oalto;
            }

            // Low-definition cards are capped at 250 px. "Original" never exceeds the native
            // height.
            if (altoc > 250 && !cartashd && !ncart.equals("Original")) altoc = 250;
            if (ncart.equals("Original") && altoc > oalto) altoc = (int) oalto;

            anchoc = (int) (altoc / oalto * oancho);
            // reducir el ancho de carta hasta que quepa a lo ancho de la pantalla
            while ((int) (anchoc * oalto / oancho) * _sep
                    + (int) (anchoc + Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(anchoc * 6 / oancho)
                            + (int) (anchoc * oalto / oancho) * _sep * 2.0)
                    + (int) (anchoc * oalto / oancho) * _sep * 3.0
                    + (int) (anchoc + Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(anchoc * 6 / oancho)
                            + (int) (anchoc * oalto / oancho) * _sep * 2.0) > Width()) {
                // Unlike the sized branch, this fit also reserves three gaps of card height * _sep
                // between and around the two piles.
                anchoc--;
            }
        }

        // Base text unit: 1/25 of the usable height, or 92% of that in portrait.
        TSize = (Height()-getStatusBarHeight()) / 25;
        if (!oland) TSize = TSize*0.92;

        TSize3 = (int) (Math.max(Width()*0.9,Height()-getStatusBarHeight())/36.0);

        double _ptext;
        if (oland) {
            _ptext = TSize;
        }else {
            if ((Height()*1.0)/Width() < 1.45) {
                _ptext = TSize;
            }else
            _ptext = (int) (Width() / 15.6);
        }

        // The height is recomputed from the final width, so only anchoc from the branches above
        // survives and the aspect ratio stays oalto/oancho.
        altoc = (int) (anchoc / oancho * oalto);

        if (cartashd) cpad = (int) (altoc * 0.035);
        else cpad = (int) (altoc * 0.05);

        // Called before cdorso, nofiligrana, ctapete, cmarcador and tmospar are first read below.
        cargaconf();
        int cdorsoid;

        // Any cdorso outside 1..6 falls back to the "orig" back.
        if (preferenceSettings.getString("CartasHD", "Auto").equals("LD")) {
            if (cdorso == 1) cdorsoid = R.drawable.frojo;
            else if (cdorso == 2) cdorsoid = R.drawable.fazul;
            else if (cdorso == 3) cdorsoid = R.drawable.fverde;
            else if (cdorso == 4) cdorsoid = R.drawable.fverde2;
            else if (cdorso == 5) cdorsoid = R.drawable.fvioleta;
            else if (cdorso == 6) cdorsoid = R.drawable.fpistacho;
            else cdorsoid = R.drawable.forig;
        }else {
            if (cdorso == 1) cdorsoid = R.drawable.brojoesp;
            else if (cdorso == 2) cdorsoid = R.drawable.bazulesp;
            else if (cdorso == 3) cdorsoid = R.drawable.bverdeesp;
            else if (cdorso == 4) cdorsoid = R.drawable.bverde2esp;
            else if (cdorso == 5) cdorsoid = R.drawable.bvioletaesp;
            else if (cdorso == 6) cdorsoid = R.drawable.bpistachoesp;
            else cdorsoid = R.drawable.borigesp;
        }

        // The watermark overlay depends on the art set and, for HD, on card height: 100 px or
        // less, under 150, or larger. Only the branch without a watermark scales the back to
        // exactly anchoc x altoc.
        if (!nofiligrana) {
            if (preferenceSettings.getString("CartasHD", "Auto").equals("LD")) {
                rback = overlay(BitmapFactory.decodeResource(getResources(), cdorsoid), BitmapFactory.decodeResource(getResources(), R.drawable.fdib));
            }else {
                if (!cartashd)
                    rback = overlay(BitmapFactory.decodeResource(getResources(), cdorsoid), BitmapFactory.decodeResource(getResources(), R.drawable.fdibauto));
                else {
                    if (altoc <= 100) {
                        rback = overlay(BitmapFactory.decodeResource(getResources(), cdorsoid), BitmapFactory.decodeResource(getResources(), R.drawable.bdib100esp));
                    } else {
                        if (altoc < 150)
                            rback = overlay(BitmapFactory.decodeResource(getResources(), cdorsoid), BitmapFactory.decodeResource(getResources(), R.drawable.bdib150esp));
                        else
                            rback = overlay(BitmapFactory.decodeResource(getResources(), cdorsoid), BitmapFactory.decodeResource(getResources(), R.drawable.bdibesp));
                    }
                }
            }
        }
        else {
            Bitmap brback = BitmapFactory.decodeResource(getResources(),cdorsoid);
            Matrix rmatrix = new Matrix();
            rmatrix.postScale((float)(((anchoc*1.0)/brback.getWidth())), (float)(((altoc*1.0)/brback.getHeight())));
            Paint rpaint = new Paint();
            rpaint.setFlags(Paint.FILTER_BITMAP_FLAG);
            rback = Bitmap.createBitmap(anchoc,altoc,brback.getConfig());
            Canvas canvasR = new Canvas(rback);
            canvasR.drawBitmap(brback,rmatrix,rpaint);
        }

        // Clears the cached face bitmaps (12 x 4) and the joker, so bcarta needs at least those
        // dimensions.
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 4; j++) {
                bcarta[i][j] = null;
            }
        }
        bcomodin = null;

        RelativeLayout _LayoutP = (RelativeLayout) findViewById(R.id.LayoutP);

        // A ctapete of 0 or any unknown value gives the teal felt. Whether it is 0 decides the
        // name-label background further down.
        if (ctapete == 1) color = Color.rgb(190,190,190);
        else if (ctapete == 2) color = Color.rgb(35,67,118);
        else if (ctapete == 3) color = Color.rgb(55,100,67);
        else if (ctapete == 4) color = Color.rgb(90,28,49);
        else if (ctapete == 5) color = Color.rgb(92,34,33);
        else color = Color.rgb(0,128,128);

        _LayoutP.setBackgroundColor(color);
        findViewById(R.id.textPartida).setBackgroundColor(color);
        findViewById(R.id.textViewPartida).setBackgroundColor(color);
        // The human player is always seat 0 on this screen.
        hjug = 0;

        ((TextView)findViewById(R.id.Mens)).setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int)_ptext);

        // TSize shrinks here, after Mens has already been sized from _ptext. Everything sized
        // below uses the reduced value.
        if (!oland) TSize = (int) (TSize*0.5);
        else TSize = (int) (TSize*0.7);

        double _t;
        double _a;
        int _anchob;
        int margenfinb;
        // On screens at least 1.85 times taller than wide, the action buttons get narrower widths
        // and margins.
        if (((Height()*1.0)/Width()) >= 1.85) {
            _t = 1.1;
            _a = 0.7;
            _anchob = (int) (5.5*TSize);
            margenfinb = (int) TSize;
        }else{
            _t = 1.2;
            _a = 0.8;
            _anchob = (int) (6.4 * TSize);
            margenfinb = (int) (TSize * 2.75);
        }

        ((TextView)findViewById(R.id.buttonCerrar)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize*_t) );
        ((TextView)findViewById(R.id.buttonComb0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*_t) );
        ((TextView)findViewById(R.id.buttonComb1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*_t) );
        ((TextView)findViewById(R.id.buttonOK)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize*_t) );

        ((TextView)findViewById(R.id.textViewPartida)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize*2.0*0.8*25/36.0));
        ((TextView)findViewById(R.id.textPartida)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize*2.0*0.55*25/36.0));
        ((TextView)findViewById(R.id.TV_NCartas)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize3 * 0.55));

        // and to make it show up on the longclick:
        registerForContextMenu(_LayoutP);
        registerForContextMenu(((RelativeLayout) findViewById(R.id.LayoutC)));

        if (cmarcador == 1) mcolor = Color.rgb(0, 0, 0);//Cnegro
        else  mcolor = Color.rgb(255, 255, 255);//Cblanco
        ((TextView)findViewById(R.id.Mens)).setTextColor(mcolor);
        ((TextView)findViewById(R.id.textPartida)).setTextColor(mcolor);
        ((TextView)findViewById(R.id.textViewPartida)).setTextColor(mcolor);

        // menor margen derecho libre tras las cartas de todos los jugadores
        int mmargen1 = Width();
        int xini = cpad;
        int njug2;
        int ncartoresto;
        int nfilas;
        double fmano;
        double fdesteno;
        double fdespy;
        // Landscape uses two rows: the human at the bottom and the opponents above. Each player
        // beyond two adds a column (njug2), and the hand moves right by one column (ncartoresto).
        // Portrait uses one row per player.
        if (oland) {
            if (njugs >= 3) {
                njug2 = njugs - 2;
                ncartoresto = 1;
            } else {
                ncartoresto = 0;
                njug2 = 0;
            }
            nfilas = 2;
            fmano = 1.0;
            fdesteno = 1.2;
            fdespy = 0.5;
        } else {
            nfilas = njugs;
            fmano = 0.9525;
            fdesteno = 1.3151;
            ncartoresto = 0;
            njug2 = 0;
            fdespy = 1.0;
        }
        // Top y of the human hand: the start of the last of nfilas + 1 equal slots, plus half of
        // what the card frame leaves free in that slot. Example: 1840 usable, portrait, 2 players:
        // 1840 * 0.9525 / 3 = 584.2, so the slot starts at 1168.4.
        oposy = (int) ((Height() - getStatusBarHeight()) * fmano / (nfilas + 1.0) * nfilas
                + ((Height() - getStatusBarHeight()) * fmano / (nfilas + 1.0) - (altoc + cpad * 2)) * 0.5);

        double parComp;
        if (njugs == 2) parComp = 0.335;
        else if (njugs == 3) parComp = 0.34;
        else parComp = 0.33;
        double ymarc = (Height() - getStatusBarHeight()) * parComp;

        // Half of the free space under the hand after reserving 1/20 of the height. It never drops
        // below 1/250 of the usable height.
        int margenb = Height() - (getStatusBarHeight() + oposy + cpad * 2 + altoc)
                - (Height() - getStatusBarHeight()) / 20.0 / 2.0 < (Height() - getStatusBarHeight()) / 250.0
                ? (int) ((Height() - getStatusBarHeight()) / 250.0)
                : (int) (Height() - (getStatusBarHeight() + oposy + cpad * 2 + altoc)
                - (Height() - getStatusBarHeight()) / 20.0) / 2;

        TEsc = (Height() - getStatusBarHeight()) * 0.0021;
        int mcpad;
        // With four players the bottom spacing follows the text size. Otherwise it is margenb, but
        // at least 4 * TEsc.
        if (njugs == 4) {
            if (tmospar == 2) {
                mcpad = (int) (TSize*0.25);
            }else mcpad = (int) (TSize*0.5);
        } else if (margenb < 4.0 * TEsc) {
            mcpad = (int) (TEsc * 4.0);
        } else mcpad = margenb;

        double _yp;
        int _xp;
        double ymarg = 0;
        int margen1 = 0;
        int margend = 0;
        // For each player, seven card slots are laid out. The human gets clickable card views
        // inside padded frames (Bcartas). Opponents get padded, rounded views whose positions are
        // stored in ordposx/ordposy.
        for (int i = 0; i < njugs; i++) {
            for (int j = 0; j < 7; j++) {
                int nj;
                // Portrait: nj is the opponent's row, skipping the human seat. Counterclockwise
                // play reverses the order. With 4 players and the human at seat 0, seat 1 gets row
                // 2.
                if (!oland){
                    if (hjug < i) nj = i-1;
                    else nj = i;
                    if (!sentidoreloj) {
                        nj = njugs-2-nj;
                    }
                }else nj = 0;
                puesta[i][j] = new tpuesta();

                // The gap between columns when all ncol padded cards fit side by side. When it is
                // 0 or less, the columns overlap at a step of (Width - card) / (ncol - 1).
                int ncol = njug2 + 7;
                // hueco entre cartas si caben todas con separación
                int esp = (int) ((Width() - cpad * 2 - ncol * (anchoc + cpad * 2.0)) / (ncol + 1));
                // Landscape side players: not in a two-player game, not the seat across from the
                // human, and not the human. Their seven cards are stacked vertically in one
                // column.
                if (oland && njugs != 2 && !(njugs == 4 && i == 2) &&
                        !(njugs == 3 && ((i == 2 && sentidoreloj) || (i == 1 && !sentidoreloj))) && i != hjug) {
                    // jugadores laterales: las cartas se apilan en vertical
                    if (esp > 0) {
                        // Everyone except the left-hand seat goes after the last hand column. The
                        // left-hand seat goes in the first gap, or at x = 0 when there is no gap.
                        if (!((i == 1 && sentidoreloj) || (i == 2 && !sentidoreloj && njugs == 3)
                                || (i == 3 && !sentidoreloj))) {
                            int n = ncartoresto + 7;
                            _xp = esp * (n + 1) + cpad + (anchoc + cpad * 2) * n;
                        } else {
                            _xp = esp + cpad;
                        }
                    } else if ((i == 1 && sentidoreloj) || (i == 2 && !sentidoreloj && njugs == 3)
                            || (i == 3 && !sentidoreloj)) {
                        _xp = 0;
                    } else {
                        // With 4 players ncol is 9, so this is exactly Width - card width, flush
                        // with the right edge.
                        _xp = (Width() - anchoc - cpad * 2) * 8 / (ncol - 1);
                    }
                    // Steps the stack from the opponent row's y (j = 0) toward the human row's y
                    // (j = 6) in six equal steps.
                    _yp = ((Height() - getStatusBarHeight()) * 1.2 / (fdesteno * (nfilas + 1.0)) * (nj + 1)
                            - (altoc + cpad * 2)) * fdespy
                            + ((Height() - getStatusBarHeight()) * 1 / (nfilas + 1.0) * nfilas
                            + ((Height() - getStatusBarHeight()) * 1 / (nfilas + 1) - (altoc + cpad * 2)) * 0.5
                            - ((Height() - getStatusBarHeight()) * 1.2 / (fdesteno * (nfilas + 1.0)) * (nj + 1)
                            - (altoc + cpad * 2)) * fdespy) / 6.0 * j;
                }else {
                    if (esp > 0) {
                        int n = j + ncartoresto;
                        _xp = esp * (n + 1) + cpad + (anchoc + cpad * 2) * n;
                    } else {
                        _xp = (j + ncartoresto) * (Width() - anchoc - cpad * 2) / (ncol - 1);
                    }
                    _yp = ((Height() - getStatusBarHeight()) * 1.2 / (fdesteno * (nfilas + 1.0)) * (nj + 1)
                            - (altoc + cpad * 2)) * fdespy;
                    // Remembers the y of the first opponent row. The menu icons use it to check
                    // whether there is room above.
                    if (nj == 0) ymarg = _yp;
                }

                // Smallest free width to the right of any card. The landscape menu icons are moved
                // only when it is narrower than the icon.
                mmargen1 = Math.min(mmargen1, Width() - (anchoc + _xp + cpad * 2));

                // The human frame sits at (_xp, oposy). The card inside is offset by cpad and has
                // no padding of its own.
                if (i == hjug) {
                    Bcartas[j] = new ImageView(this);
                    _LayoutP.addView(Bcartas[j]);
                    Bcartas[j].getLayoutParams().width = anchoc + cpad * 2;
                    Bcartas[j].getLayoutParams().height = altoc + cpad * 2;
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius((float) ((altoc / 18.0)));
                    Bcartas[j].setBackground(gd);
                    setBackgroundEmpty(Bcartas[j]);
                    ((RelativeLayout.LayoutParams) Bcartas[j].getLayoutParams()).setMargins(_xp, oposy, 0, 0);
                    _yp = oposy;
                    Bcartas[j].setPadding(cpad,cpad,cpad,cpad);
                }
                Icartas[i][j] = new ImageView(this);
                _LayoutP.addView(Icartas[i][j]);
                if (i == hjug) {
                    Icartas[i][j].getLayoutParams().width = anchoc;
                    Icartas[i][j].getLayoutParams().height = (altoc);
                    RelativeLayout.LayoutParams lp;
                    lp = ((RelativeLayout.LayoutParams) Icartas[hjug][j].getLayoutParams());
                    lp.setMargins(_xp + cpad, oposy + cpad, 0, 0);
                    // Left x of each hand slot. Slot 7 is set to Width() after the loop as the
                    // right end.
                    posivx[j] = cpad + _xp;
                    Icartas[hjug][j].setLayoutParams(lp);

                }else{
                    Icartas[i][j].getLayoutParams().width = anchoc + cpad * 2;
                    Icartas[i][j].getLayoutParams().height = (altoc + cpad * 2);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius((float) ((altoc / 18.0)));
                    Icartas[i][j].setBackground(gd);
                    setBackgroundEmpty(Icartas[i][j]);
                    RelativeLayout.LayoutParams lp;
                    lp = ((RelativeLayout.LayoutParams) Icartas[i][j].getLayoutParams());
                    // Only opponent positions are recorded. The human row of ordposx/ordposy is
                    // never written here.
                    ordposy[i][j] = _yp;
                    ordposx[i][j] = _xp;
                    lp.setMargins((_xp), (int) (_yp), 0, 0);
                    Icartas[i][j].setLayoutParams(lp);
                    Icartas[i][j].setPadding(cpad,cpad,cpad,cpad);
                }
                // x of the first card in the row, used to align the name label with it.
                if (j == 0) xini = _xp;
                if (j == 6) {
                    // etiqueta con el nombre del jugador
                    Tjug[i] = new TextView(this);
                    _LayoutP.addView(Tjug[i]);
                    Tjug[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize3 * 0.6));
                    Tjug[i].setTextColor(coljug[i][0]);
                    Tjug[i].setTypeface(Typeface.DEFAULT_BOLD);
                    GradientDrawable gdb = new GradientDrawable();
                    gdb.setCornerRadius((float) (TSize3 / 3.8));
                    Tjug[i].setBackground(gdb);
                    Tjug[i].setPadding(TSize3/7,0,TSize3/7,0);
                    RelativeLayout.LayoutParams lpp;
                    lpp = ((RelativeLayout.LayoutParams) Tjug[i].getLayoutParams());
                    Depuracion2("gtjug:"+i+" "+(altoc + _yp + cpad*1.5 + TSize3) + " "+ymarc,false);
                    // The label is drawn over the bottom of the cards (grey, gtjug 1) when it
                    // would hit the score table, run off the bottom, or the cards are 94% or
                    // larger. Otherwise it sits under the row: grey (gtjug 2) on a coloured felt,
                    // or with no background (gtjug 0) when ctapete is 0. An IntTcarta of 0 passes
                    // the "< 94" tests.
                    if (IntTcarta < 94 && oland && tmospar == 2 &&
                            altoc + _yp + cpad*1.5 + TSize3 > ymarc &&
                            ((njugs == 2 && i == 1) || (njugs == 4 && i == 2) ||
                                    (njugs == 3 && ((i == 2 && sentidoreloj) || (i == 1 && !sentidoreloj))))) {
                        lpp.setMargins(xini + cpad*2, (int) (_yp + altoc + cpad - TSize3), 0, 0);
                        ((GradientDrawable)Tjug[i].getBackground()).setColor(Color.parseColor("#999999"));
                        gtjug[i] = 1;
                    }else if (IntTcarta < 94 && i == hjug && !oland && tmospar == 2 &&
                            altoc + _yp + cpad*1.5 + TSize3 > Height() - getStatusBarHeight() - mcpad
                                    - (TSize*2.0*0.8*25.0/36.0 + TSize*2.0*0.55*25.0/36.0) / 0.9) {
                        lpp.setMargins(xini + cpad*2, (int) (_yp + altoc + cpad - TSize3), 0, 0);
                        ((GradientDrawable)Tjug[i].getBackground()).setColor(Color.parseColor("#999999"));
                        gtjug[i] = 1;
                    }else if (IntTcarta >= 94 || _yp + altoc + cpad*1.5 + TSize3 > (Height()-getStatusBarHeight()))
                    {
                        lpp.setMargins(xini + cpad*2, (int) (_yp + altoc + cpad - TSize3), 0, 0);
                        ((GradientDrawable)Tjug[i].getBackground()).setColor(Color.parseColor("#999999"));
                        gtjug[i] = 1;
                    }else {
                        lpp.setMargins(xini + cpad, (int) (_yp + altoc + cpad * 1.5), 0, 0);
                        if (ctapete != 0) {
                            ((GradientDrawable)Tjug[i].getBackground()).setColor(Color.parseColor("#999999"));
                            gtjug[i] = 2;
                        }else {
                            setTextEmpty(Tjug[i]);
                            gtjug[i] = 0;
                        }
                    }
                    Tjug[i].setLayoutParams(lpp);

                }
                if (i == hjug) {
                    Icartas[i][j].setOnClickListener(this);
                    Icartas[i][j].setOnLongClickListener(this);
                    Icartas[i][j].setOnTouchListener(this);
                    // Hand cards use ids 0..6 and frames 100..106. Only frame 0 is clickable in
                    // portrait. The piles use 1001..1004. All of these share this listener, so the
                    // ranges must not overlap.
                    Icartas[i][j].setId(j);
                    if (oland || j == 0) {
                        Bcartas[j].setOnClickListener(this);
                        Bcartas[j].setId(j+100);
                    }
                }

                if (i == hjug) {
                    if (j == 0) {
                        // Left edge of the hand content, and the free width to the right of the
                        // last hand card. The label, the buttons and the menu icons are placed
                        // from these.
                        margen1 = _xp + cpad*2;
                    }else if (j == 6) {
                        margend = Width() - (_xp+anchoc) + cpad;
                    }
                }
            }
        }
        posivx[7] = Width();

        findViewById(R.id.LayoutP).setOnTouchListener(this);
        findViewById(R.id.LayoutC).setOnTouchListener(this);
        ((Button) findViewById(R.id.buttonCerrar)).getLayoutParams().height = (int) (TSize * 2.6);
        ((Button) findViewById(R.id.buttonCerrar)).getLayoutParams().width = (int) (TSize * 7.0);
        ((Button) findViewById(R.id.buttonComb0)).getLayoutParams().height = (int) (TSize * 2.6) ;
        ((Button) findViewById(R.id.buttonComb0)).getLayoutParams().width = _anchob;
        ((Button) findViewById(R.id.buttonComb1)).getLayoutParams().height = (int) (TSize * 2.6) ;
        ((Button) findViewById(R.id.buttonComb1)).getLayoutParams().width = _anchob;
        ((Button) findViewById(R.id.buttonOK)).getLayoutParams().height = (int) (TSize * 2.6);
        // In three-player landscape, the OK and combination buttons are stacked vertically using
        // top margins instead of sitting side by side.
        if (njugs == 3 && oland) ((Button) findViewById(R.id.buttonOK)).getLayoutParams().width = _anchob;
        else ((Button) findViewById(R.id.buttonOK)).getLayoutParams().width = (int) (TSize * 2.6);

        RelativeLayout.LayoutParams lpn2;
        lpn2 = ((RelativeLayout.LayoutParams) (findViewById(R.id.buttonComb1)).getLayoutParams());
        if (njugs == 3 && oland) {
            lpn2.setMargins(0, (int) (TSize * 3.5), 0, 0);

        }else {
            lpn2.setMargins((int) (TSize * _a + _anchob), 0, 0, 0);
        }
        RelativeLayout.LayoutParams lpn3;
        lpn3 = ((RelativeLayout.LayoutParams) (findViewById(R.id.buttonOK)).getLayoutParams());
        if (njugs == 3 && oland) {
            lpn3.setMargins(0, (int) (TSize * 7.0), 0, 0);

        }else {
            lpn3.setMargins((int) (TSize * _a + _anchob) * 2, 0, 0, 0);
        }
        ((Button)findViewById(R.id.buttonComb0)).setTextColor(bcoljug[hjug][0]);

        Bitmap bp;
        bp = BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
        // The overflow icon's height is used as the menu icon's size when placing it.
        int ancho_me = bp.getHeight();

        int margenbutton;
        // Three-player games place the buttons from the icon size on screens narrower than 1.45:1,
        // taking the smaller of the two values.
        if (njugs != 3) {
            margenbutton = (int) (margend - cpad*2 - (TSize*2.0));
        }else {
            if (((Width()*1.0)/Height()) < 1.45)
                margenbutton = Math.min((int) (ancho_me - TSize), (int) (margend - cpad*2 - TSize));
            else
                margenbutton = (int) (ancho_me - TSize);
        }

        Depuracion2("mordposy:" + ymarg, false);

        RelativeLayout.LayoutParams lpI;
        ImageView[] imenutb = new ImageView[] {(ImageView) findViewById(R.id.imenu),(ImageView) findViewById(R.id.imenu2)};
        lpI = ((RelativeLayout.LayoutParams) (imenutb[0]).getLayoutParams());
        // Landscape: the icon is moved only when the right margin is narrower than it, except for
        // four players below 1.42:1. The bottom margin puts it just under the top opponent row.
        if (oland) {
            if (mmargen1 == 0) mmargen1 = margend;
            if (mmargen1 < ancho_me && !(((Width()*1.0)/Height()) < 1.42 && njugs == 4)) {
                if (njugs == 4)
                    lpI.setMargins(0, 0, (int) (Width() - ordposx[njugs - 1][6] + cpad), (int) ((Height() - getStatusBarHeight()) - ((Height() - getStatusBarHeight())*1.2/(fdesteno*(nfilas+1.0)) - (altoc+cpad*2))*fdespy - altoc - cpad*2 - ancho_me - cpad*2));
                else if (njugs == 3) {
                    lpI.setMargins(0, 0, (int) (TSize), (int) ((Height() - getStatusBarHeight()) - ((Height() - getStatusBarHeight())*1.2/(fdesteno*(nfilas+1.0)) - (cpad*2+altoc))*fdespy - altoc - cpad*2 - ancho_me - cpad*2));
                } else
                    lpI.setMargins(0, 0, margend - cpad * 2 - ancho_me / 4, (int) ((Height() - getStatusBarHeight()) - ((Height() - getStatusBarHeight())*1.2/(fdesteno*(nfilas+1.0)) - (cpad*2+altoc))*fdespy - altoc - cpad*2 - ancho_me - cpad*2));
            }
        }else if (ymarg > (ancho_me + (Height()-getStatusBarHeight())*0.012)) {
            margenfinb = 0;
            lpI.setMargins(0, 0, 0, (int)(Height()-getStatusBarHeight() - ancho_me - (Height()-getStatusBarHeight())*0.012));
        }else {
            if (IntTcarta > 91) lpI.setMargins(0, 0, 0, (Height()-getStatusBarHeight())/275);
        }

        // Same placement for the second menu icon. margenfinb was already cleared above if needed.
        lpI = ((RelativeLayout.LayoutParams) (imenutb[1]).getLayoutParams());
        if (oland) {
            if (mmargen1 == 0) mmargen1 = margend;
            if (mmargen1 < ancho_me && !(((Width()*1.0)/Height()) < 1.42 && njugs == 4)) {
                if (njugs == 4)
                    lpI.setMargins(0, 0, (int) (Width() - ordposx[njugs - 1][6] + cpad), (int) ((Height() - getStatusBarHeight()) - ((Height() - getStatusBarHeight())*1.2/(fdesteno*(nfilas+1.0)) - (cpad*2+altoc))*fdespy - altoc - cpad*2 - ancho_me - cpad*2));
                else if (njugs == 3) {
                    lpI.setMargins(0, 0, (int) (TSize), (int) ((Height() - getStatusBarHeight()) - ((Height() - getStatusBarHeight())*1.2/(fdesteno*(nfilas+1.0)) - (cpad*2+altoc))*fdespy - altoc - cpad*2 - ancho_me - cpad*2));
                } else
                    lpI.setMargins(0, 0, margend - cpad * 2 - ancho_me / 4, (int) ((Height() - getStatusBarHeight()) - ((Height() - getStatusBarHeight())*1.2/(fdesteno*(nfilas+1.0)) - (cpad*2+altoc))*fdespy - altoc - cpad*2 - ancho_me - cpad*2));
            }
        }
        else if (ymarg > (ancho_me + (Height()-getStatusBarHeight())*0.012)) {
            lpI.setMargins(0, 0, 0, (int)(Height()-getStatusBarHeight() - ancho_me - (Height()-getStatusBarHeight())*0.012));
        }else {
            if (IntTcarta > 91) lpI.setMargins(0, 0, 0, (Height()-getStatusBarHeight())/275);
        }

        // Multiplier on cpad for the gap between the button block and the hand in landscape. It is
        // smallest on wide four-player screens.
        double fdesteno2;
        if (((Width()*1.0)/Height()) < 1.45) {
            fdesteno2 = 3;
        }else if (((Width()*1.0)/Height()) > 1.85 && njugs == 4){
            if (cartashd) fdesteno2  = 1.0;
            else fdesteno2 = 0.5;
        }else {
            if (njugs == 4) fdesteno2 = 2;
            else fdesteno2 = 3;
        }

        RelativeLayout.LayoutParams lpB;
        lpB = ((RelativeLayout.LayoutParams) findViewById(R.id.LayoutB).getLayoutParams());
        if (oland) {
            if (njugs != 3)
                lpB.setMargins(0, 0, margenbutton, (int) (Height() - getStatusBarHeight() - oposy + cpad * fdesteno2 - TSize * 2.0 ));
            else {
                lpB.setMargins(0, 0, margenbutton, (int) (Height() - getStatusBarHeight() - oposy + cpad * fdesteno2 - TSize * 2.0 ));
            }
            findViewById(R.id.LayoutB).setPadding((int) (TSize * 2.0), (int) (TSize * 2.0), (int) (TSize * 2.0), (int) (TSize * 2.0));
        }else {
            lpB.setMargins(0,0,margenfinb,0);
            findViewById(R.id.LayoutB).setPadding((int) (TSize * 2.0), (int) ((Height() - getStatusBarHeight()) / 25.0), (int) (TSize * 2.0), margenb);
        }

        RelativeLayout.LayoutParams lpC;
        lpC = ((RelativeLayout.LayoutParams) findViewById(R.id.LayoutC).getLayoutParams());
        // The tap area ends at oposy, so it covers the table above the human hand but not the hand
        // itself.
        lpC.setMargins(0, 0, 0, Height()-getStatusBarHeight()-oposy);
        double _sepi;
        if (cartashd) _sepi = 0.35714285714285715;
        else _sepi = 0.25;

        // _sep is reused with a new meaning: the share of the height that places the pile row.
        if (oland) _sep = 0.31;
        else _sep = 0.3;
        // The pile row sits in the second-to-last of nfilas + 1 slots, each usable * _sep * 3 /
        // (nfilas + 1) tall, centred vertically.
        double posym = (Height()-getStatusBarHeight())*_sep*3.0*(nfilas-1)/(nfilas+1.0) + (((Height()-getStatusBarHeight())*_sep*3.0)/(nfilas+1.0) - altoc)/2.0;
        _LayoutP.addView(Imonton = new ImageView(this));
        // Pile width: one card plus one sepm-scaled offset per three cards of 2 * pbaraja.
        // Example: 80 px low-definition card, 40-card deck: round(66 / 3) = 22 offsets * 2 px =
        // 44, so 124 px plus padding.
        Imonton.getLayoutParams().width = (int) (anchoc + Math.round((pbaraja*2 - 14)/3.0) * Math.round(sepm * anchoc / oancho) + cpad * 2);
        Imonton.getLayoutParams().height = altoc + cpad * 2;
        RelativeLayout.LayoutParams lpM;
        lpM = ((RelativeLayout.LayoutParams) Imonton.getLayoutParams());
        // Both piles are centred together, with a gap of cpad * _sepi between them.
        int posxm = (int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * _sepi)) / 2.0);
        lpM.setMargins(posxm,(int) posym,0,0);
        Imonton.setLayoutParams(lpM);
        Imonton.setPadding(cpad,cpad,cpad,cpad);

        RelativeLayout.LayoutParams lpn4;
        lpn4 = ((RelativeLayout.LayoutParams) (findViewById(R.id.TV_NCartas)).getLayoutParams());
        lpn4.setMargins((int) (posxm+Imonton.getLayoutParams().width - cpad*0.8), (int) (altoc + posym - TSize*2.0*0.55*25/36.0 - altoc*0.02), 0, 0);
        findViewById(R.id.TV_NCartas).setPadding((int)(altoc*0.025), (int)(altoc*0.008), (int)(altoc*0.025), (int)(altoc*0.008));

        _LayoutP.addView(Imontonsup = new ImageView(this));
        Imontonsup.getLayoutParams().width = anchoc + cpad * 2;
        Imontonsup.getLayoutParams().height = altoc + cpad*2;
        GradientDrawable gdm = new GradientDrawable();
        gdm.setCornerRadius((float) ((altoc / 18.0)));
        Imontonsup.setBackground(gdm);
        setBackgroundEmpty(Imontonsup);
        Imontonsup.setOnClickListener(this);
        Imontonsup.setId(1001);

        _LayoutP.addView(Idescu = new ImageView(this));
        Idescu.getLayoutParams().height = altoc + cpad*2;
        RelativeLayout.LayoutParams lpD;
        lpD = ((RelativeLayout.LayoutParams) Idescu.getLayoutParams());
        int posxd = (int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * _sepi)) / 2.0 + Imonton.getLayoutParams().width + cpad * _sepi);
        lpD.setMargins(posxd,(int) posym,0,0);
        Idescu.setLayoutParams(lpD);
        int marcod;
        // The discard pile is clipped to the screen edge and loses its right padding when it would
        // overflow.
        if (Imonton.getLayoutParams().width + posxd > Width()) {
            Idescu.getLayoutParams().width = Width() - posxd;
            marcod = 0 ;
        }else {
            Idescu.getLayoutParams().width = Imonton.getLayoutParams().width;
            marcod = cpad ;
        }
        Idescu.setPadding(cpad,cpad,marcod,cpad);

        // Message y: halfway between the bottom of the piles and the top of the hand, leaving 1.38
        // text lines.
        ymens = (int) (altoc+posym+cpad*2+(oposy-posym-altoc-cpad*2-1.38*_ptext)/2.0);
        if (oland && ((Width()*1.0)/Height()) < 1.45 && njugs == 4) {
            ymensa = (int) (altoc+posym+cpad+(oposy-cpad*fdesteno2-(int)(TSize*2.6)-posym-altoc-cpad-(1.38*_ptext))/2.0);
        }else {
            ymensa = ymens;
        }

        _LayoutP.addView(Idescusup = new ImageView(this));
        Idescusup.getLayoutParams().width = Imontonsup.getLayoutParams().width;
        Idescusup.getLayoutParams().height = Imontonsup.getLayoutParams().height;
        GradientDrawable gdb = new GradientDrawable();
        gdb.setCornerRadius((float) ((altoc / 18.0)));
        Idescusup.setBackground(gdb);
        setBackgroundEmpty(Idescusup);
        Idescusup.setOnClickListener(this);
        Idescusup.setOnLongClickListener(this);
        Idescusup.setId(1002);
        Idescu.setOnTouchListener(this);
        Idescu.setId(1003);
        // Ignored during a new-hand pause or while the discard overlay is shown. Otherwise it arms
        // closing if discarding is allowed and then acts as a tap on the overlay.
        Idescu.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!pnuevamano && Idescusup.getVisibility() == View.GONE){
                    if (!cerrado && echar) {
                        pcerrar = true;
                        ((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.bcerrar));
                        ((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok) + " " + getString(R.string.cerrar));
                    }
                    pulsa(Idescusup.getId());
                    return true;
                }
                else return false;
            }
        });
        Idescu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside a game that is either running or closed, a tap on the discard pile
                // leaves the game.
                if (!pnuevamano && Idescusup.getVisibility() == View.GONE){
                    if (!jugando && !cerrado) fsalir();
                    else pulsa(Idescusup.getId());
                }
            }
        });
        Imonton.setOnTouchListener(this);
        Imonton.setId(1004);

        // Backing bitmaps sized to the views minus padding. Bitmap.createBitmap throws if the
        // width or height is 0 or less.
        monBmp = Bitmap.createBitmap(Imonton.getLayoutParams().width-cpad*2, altoc,
                Bitmap.Config.ARGB_8888);
        monCan = new Canvas(monBmp);
        Imonton.setImageBitmap(monBmp);
        desBmp = Bitmap.createBitmap(Idescu.getLayoutParams().width-cpad-marcod, altoc ,
                Bitmap.Config.ARGB_8888);
        desCan = new Canvas(desBmp);
        Idescu.setImageBitmap(desBmp);

        _LayoutP.addView(Ianim = new ImageView(this));
        Ianim.setScaleType(ImageView.ScaleType.MATRIX);
        Ianim.getLayoutParams().width = anchoc + cpad * 2;
        Ianim.getLayoutParams().height = altoc + cpad * 2;
        Ianim.setPadding(cpad,cpad,cpad,cpad);
        // Elevation keeps the moving card above the other views.
        Ianim.setElevation(10);

        _LayoutP.addView(Ianim2 = new ImageView(this));
        Ianim2.setScaleType(ImageView.ScaleType.MATRIX);
        Ianim2.getLayoutParams().width = anchoc + cpad * 2;
        Ianim2.getLayoutParams().height = altoc + cpad * 2;
        Ianim2.setPadding(cpad,cpad,cpad,cpad);
        Ianim2.setElevation(10);

        // Fixed pools: 100 cards and 4 score rows of 50 rounds each. carta and puntuacion must be
        // at least that long.
        for (int i = 0; i < 100; i++) {
            carta[i] = new tcarta(0, 0);
        }
        for (int i = 0; i < 4; i++) {
            puntuacion[i] = new tpunt();
        }
        asiglugs();

        asignombres();

        // A saved "Root" game only sets cargar here. A loaded game clears "ncartas" with commit(),
        // which writes synchronously.
        if (ncartas != 0 && !online) {
            cargar = true;
        } else {
            nuevo(cargarm);
            if (cargarm) {
                carga("");
                SharedPreferences.Editor editor = preferenceSettings.edit();
                editor.putInt("ncartas", 0);
                editor.commit();
            }else dmarcador();

            cargar = false;
        }
        salir = false;

        if (!(((Height()*1.0)/Width()) > 1.85)) {
            Height();
            Width();
        }

        RelativeLayout.LayoutParams lpT;
        lpT = ((RelativeLayout.LayoutParams) (findViewById(R.id.textPartida)).getLayoutParams());

        findViewById(R.id.textMarcador).setPadding(TSize3 * 2, TSize3/2, TSize3*2, TSize3/2);
        ((TextView)findViewById(R.id.textMarcador)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize3 * 0.72));
        ((RelativeLayout.LayoutParams) findViewById(R.id.textMarcador).getLayoutParams()).setMargins(0, 0, 0, TSize3 * 3);
        GradientDrawable gdt = new GradientDrawable();
        gdt.setCornerRadius(TSize3 / 2);
        gdt.setColor(Color.WHITE);
        findViewById(R.id.textMarcador).setBackground(gdt);
        findViewById(R.id.textMarcador).bringToFront();

        _LayoutP.requestLayout();
        _LayoutP.invalidate();

        // The score table views are looked up by name. A missing tableMarc<i>, TM_Jug<i> or
        // TM_<i>_<j> makes getIdentifier return 0, and the null view then throws.
        if (tmospar == 2) {
            if (oland) {
                findViewById(R.id.textViewPartida).setVisibility(View.GONE);
                TSize = (Height()-getStatusBarHeight()) / 40;
                for (int i = 0; i < njugs; i++) {
                    for (int j = 0; j <= 6; j++) {
                        View mid = findViewById(getResources().getIdentifier("tableMarc"+i+"_"+j, "id", getPackageName()));
                        mid.setPadding((int) (TSize / 8.0), (int) (TSize / 8.0), (int) (TSize / 8.0), (int) (TSize/8.0));
                    }
                    ((TextView) findViewById(getResources().getIdentifier("TM_Jug" + i, "id", getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize));
                    ((TextView) findViewById(getResources().getIdentifier("TM_Jug" + i, "id", getPackageName()))).setText(nombres[i]);
                    ((TextView) findViewById(getResources().getIdentifier("TM_Jug" + i, "id", getPackageName()))).setTypeface(Typeface.DEFAULT_BOLD);
                    for (int j = 0; j <=  11; j++) {
                        ((TextView) findViewById(getResources().getIdentifier("TM_" + i+"_" + j, "id", getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize));
                        ((TextView) findViewById(getResources().getIdentifier("TM_" + i+"_" + j, "id", getPackageName()))).getLayoutParams().width = (int) (Width() * 0.035);
                    }
                    RelativeLayout.LayoutParams lpTM;
                    lpTM = ((RelativeLayout.LayoutParams) findViewById(getResources().getIdentifier("tableMarc"+i, "id", getPackageName())).getLayoutParams());
                    findViewById(getResources().getIdentifier("tableMarc"+i, "id", getPackageName())).getLayoutParams().width = (int) (Width() * 0.07);
                    double esp = 0;
                    double espd = 0;
                    // Left-side players use esp as a left margin. Right-side players use espd
                    // together with ALIGN_PARENT_RIGHT.
                    if (njugs == 2) {
                        if (i == 0) esp = 0.1;
                        if (i == 1) esp = 0.2;
                    }else if (njugs == 3) {
                        if (i == 0) esp = 0.15;
                        if (i == 1) esp = 0.24;
                        if (i == 2) espd = 0.19;
                    }else if (njugs == 4) {
                        if (pbaraja == 40) {
                            if (i == 0) esp = 0.165;
                            if (i == 1) esp = 0.253;
                            if (i == 2) espd = 0.253;
                            if (i == 3) espd = 0.165;
                        } else {
                            if (i == 0) esp = 0.158;
                            if (i == 1) esp = 0.24;
                            if (i == 2) espd = 0.24;
                            if (i == 3) espd = 0.158;
                        }
                    }
                    if (espd > 0) lpTM.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lpTM.setMargins((int) (Width() * esp), (int) ymarc, (int) (Width() * espd), 0);
                    findViewById(getResources().getIdentifier("tableMarc"+i, "id", getPackageName())).setLayoutParams(lpTM);
                    findViewById(getResources().getIdentifier("tableMarc"+i, "id", getPackageName())).setVisibility(View.VISIBLE);
                }
                lpT.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }else {
                findViewById(R.id.textViewPartida).setVisibility(View.VISIBLE);
                findViewById(R.id.textPartida).setVisibility(View.VISIBLE);
                lpT.addRule(RelativeLayout.ALIGN_LEFT, R.id.textViewPartida);
                lpT.addRule(RelativeLayout.ABOVE, R.id.textViewPartida);
                // lpT now refers to textViewPartida, so the margins set below go to that view, not
                // to textPartida.
                lpT = ((RelativeLayout.LayoutParams) (findViewById(R.id.textViewPartida)).getLayoutParams());
            }
        }else {
            findViewById(R.id.textViewPartida).setVisibility(View.GONE);
            if (tmospar == 0) findViewById(R.id.textPartida).setVisibility(View.GONE);
            else lpT.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (oland)
            lpT.setMargins(margen1, 0, 0, (int) ((Height() - getStatusBarHeight()) * 0.34));
        else lpT.setMargins((int) TSize, 0, 0, mcpad);

        if (!mossel) findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
        _LayoutP.addView(Imover = new ImageView(this));
        Imover.getLayoutParams().width = anchoc;
        Imover.getLayoutParams().height = altoc;
        Imover.setScaleType(ImageView.ScaleType.MATRIX);
        Imover.setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.imenu2)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openContextMenu(findViewById(R.id.LayoutP));
            }
        });
        ((ImageView) findViewById(R.id.imenu)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openContextMenu(findViewById(R.id.LayoutP));
            }
        });

        // setOnClickListener keeps only the last listener set, so the handler assigned further
        // down replaces this one.
        findViewById(R.id.buttonCerrar).setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if (!pnuevamano && mossel && jugando && !cerrado) {
                    // Closing on the first turn is refused, with the error sound, when ppcerrar is
                    // false.
                    if (!ppcerrar && primera)
                        psonido(R.raw.error);
                    else {
                        pcerrar = !pcerrar;
                        if (pcerrar) {
                            ((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.bcerrar));
                            ((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok) + " " + getString(R.string.cerrar));
                        } else {
                            ((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
                            ((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
                        }
                    }
                }
            }
        });
        findViewById(R.id.LayoutM).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap outside a running or closed game leaves the game. On a closed round it
                // finishes the round. Otherwise it discards when echar is set.
                if (!pnuevamano) {
                    if (!jugando && !cerrado) fsalir();
                    else if (!jugando && cerrado) finponer();
                    else if (echar) Idescusup.performClick();
                }
            }
        });
        findViewById(R.id.LayoutC).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pnuevamano) {
                    if (!jugando && !cerrado) fsalir();
                    else if (tapete) {
                        if (!jugando && cerrado) finponer();
                        else if (echar) Idescusup.performClick();
                    }
                }
            }
        });
        findViewById(R.id.LayoutP).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pnuevamano) {
                    if (!jugando && !cerrado) fsalir();
                    else if (tapete) {
                        if (!jugando && cerrado) finponer();
                        else if (echar) Idescusup.performClick();
                    }
                }
            }
        });
        findViewById(R.id.buttonCerrar).setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if (!pnuevamano) {
                    if (!ppcerrar && primera)
                        psonido(R.raw.error);
                    else {
                        pcerrar = !pcerrar;
                        if (pcerrar) {
                            ((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.bcerrar));
                            ((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok) + " " + getString(R.string.cerrar));
                        } else {
                            ((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
                            ((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
                        }
                    }
                }
            }
        });
        ((Button)findViewById(R.id.buttonComb0)).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pnuevamano) {
                    // Selects combination 0 or 1. The selected button takes the human player's
                    // colour and the other goes back to the default.
                    if (bcomb == 1)
                        ((Button) findViewById(R.id.buttonComb1)).setTextColor(getResources().getColor(R.color.boton));
                    bcomb = 0;
                    ((Button) findViewById(R.id.buttonComb0)).setTextColor(bcoljug[hjug][0]);
                }
            }
        });
        ((Button)findViewById(R.id.buttonComb1)).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pnuevamano) {
                    if (bcomb == 0)
                        ((Button) findViewById(R.id.buttonComb0)).setTextColor(getResources().getColor(R.color.boton));
                    bcomb = 1;
                    ((Button) findViewById(R.id.buttonComb1)).setTextColor(bcoljug[hjug][1]);
                }
            }
        });
        findViewById(R.id.buttonOK).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pnuevamano) {
                    if (!jugando && cerrado) finponer();
                }
            }
        });

        // A long press arms closing when discarding is allowed, then runs the normal tap handler.
        findViewById(R.id.LayoutM).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!pnuevamano){
                    if (!cerrado && echar) {
                        pcerrar = true;
                        ((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.bcerrar));
                        ((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok) + " " + getString(R.string.cerrar));
                    }
                    v.performClick();
                    return true;
                }
                else return false;
            }
        });
    }

}
