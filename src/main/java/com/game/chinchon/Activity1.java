/*
 * Runs one game of chinchon on an Android screen. onCreate sizes the cards and lays out every view
 * from the screen metrics, the intent extras and the saved preferences. nuevo, nuevamano and
 * finnuevamano then shuffle with baraja and deal. Turns alternate between the human, whose taps go
 * through onTouch, onClick and onLongClick into pulsa, and the computer players in ordenador,
 * which choose through recdes, recechar and mejorcomb over the table that combinaciones, comm,
 * guarda and newcoms fill. Both kinds of turn end in finechar, finechar2 or finecharord, which
 * pass the turn on. A close goes through cerrar, then poncar, pone and continua lay cards on
 * combinations, sumpuns scores the hand and gana ends the game; all state lives in shared fields
 * that graba saves and carga restores, with pfinanimacion telling carga which pending step to
 * resume.
 */
package com.game.chinchon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

/**
 * Game screen for chinchon: it holds table state, scores and card views, and draws the piles and
 * hands.
 *
 * Game screen. onCreate builds the whole table from the screen size, the player count and the
 * saved preferences: card size, where each player's cards go, the draw and discard piles, the
 * buttons and the score table.
 *
 * State of one hand. Each player has seven cards in cartasjug, with ligada, puesta and, for the
 * human, sels rows (sels[card][comb]) kept parallel by card position.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    static final int maxpun = 50;	// Numero maximo de puntuaciones
    static final int maxjugs = 4;		// Numero maximo de jugadores
    static final int ncarjug = 7;	// Numero de cartas por jugador
    /**
     * Advert state carried across restarts: onCreate sets anuncioi to 2 after showing one of the
     * interstitials and to 1 when none is shown; both values are kept in the saved instance state
     * and passed back out by salir and onActivityResult.
     */
    static boolean anunciof;
    static int anuncioi;
    int njugs;		// Numero de jugadores
    /**
     * Display names per seat, filled from preferences or a save; asignombres replaces empty ones
     * with a default string plus a number.
     */
    String[] nombres = new String[maxjugs];
    public class tpunt{			// Puntuaciones de cada mano
        /**
         * Entry p of each array belongs to hand p: punts is the running total after that hand
         * (sumpuns copies the previous total and adds the hand's points), regan marks a rejoin
         * after elimination and chinchon marks the hand closed by a chinchon.
         */
        int punts[] = new int[maxpun];
        boolean regan[] = new boolean[maxpun];
        boolean chinchon[] = new boolean[maxpun];
    };
    /**
     * One score record per seat, all maxjugs of them created in onCreate before nuevo clears the
     * first njugs.
     */
    tpunt puntuacion[] = new tpunt[maxjugs];
    /**
     * Stays at most maxpun; once it reaches maxpun, sumpuns shifts every hand down one place so
     * the latest hand is always at npunts-1.
     */
    int npunts;					// Numero de manos jugadas
    /**
     * Laying state of one card: bol is set once it is laid, comb is the 1-based combination it
     * went onto, and jugpues is the player who owns that combination.
     * comb is 1-based (1 or 2) against the two colour columns. jugpues is a row of coljug.
     */
    public class tpuesta{
        boolean bol;
        int comb;
        int jugpues;
    };
    /**
     * Rows for the first njugs seats are created in the onCreate layout loop; finnuevamano resets
     * them to unlaid at each hand, and the human's row is reordered together with the cards by
     * ordcars and by drag and drop.
     */
    tpuesta puesta[][] = new tpuesta[maxjugs][ncarjug];
    /**
     * pbaraja is 40 or 48 cards per deck; pfiguras picks how vcarta scores high cards: 1 adds two
     * to values above 7 in a 40-card deck, 2 counts them as 10, 0 leaves the face value.
     */
    int pbaraja = 40, pfiguras = 0;
    int nbars;					// Número de barajas
    /**
     * Set when a player lays every card in combinations at once after closing; sumpuns then gives
     * that player -10 instead of counting loose cards.
     */
    boolean menos[] = new boolean[maxjugs];
    /**
     * Compared with newpos in nuevo: when equal the human sits at the arr seat, otherwise at abj.
     */
    final int idm_arriba = 91;
    /**
     * Rejoin limit read by sumpuns: 0 never lets an eliminated player back, -1 always does, any
     * other value is the most rejoins a player may have.
     */
    int reeng;

    /**
     * HandlerOrd carries the computer turns and delayed new hands, HandlerI the overlay hiding and
     * the level toast; onPause clears both so no step runs while the screen is away, and carga
     * restarts the pending one.
     */
    Handler HandlerI, HandlerOrd;
    /**
     * Used by psonido only while the sound pool has not finished loading; each player releases
     * itself on completion.
     */
    MediaPlayer mp;
    SoundPool soundPool;
    /**
     * Set by the load-complete callback of the first sample that finishes, without looking at its
     * status, and then lets psonido use the pool for every sound.
     */
    boolean soundLoaded;
    /**
     * Sample ids returned by soundPool.load, matched to raw resources in psonido.
     */
    int scerrar, sdcomb, sechar, serror, smonton;

    // ********************************************************************************************************************** //
    // *********************************************************** SETUP ***************************************************** //
    // ********************************************************************************************************************** //

    int altoc, anchoc, color, mcolor;
    /**
     * minmm, maxmm and palmm are written by minmaxesc for one combination; minpuso, maxpuso and
     * palpuso are the bounds and suit of the run currently being laid on, widened as cards are
     * added.
     */
    int maxmm, minmm, maxpuso, minpuso, palmm, palpuso;
    /**
     * Cards left in the draw pile; finnuevamano sets it to the whole deck minus ncarta and decmon
     * lowers it by one per draw.
     */
    int ncarq;
    /**
     * Most loose points a player may keep and still close; puedecerrar and finponer lower it near
     * the exit score.
     */
    int valcerr = 5;
    int valsalir = 100;			// Puntos con los que sale el jugador
    /**
     * When zero, puedecerrar lets a player close only with at most one loose card.
     */
    int pccierre = 1;
    /**
     * When false, nobody may close during the first round, which lasts while primera is true.
     */
    boolean ppcerrar = true;
    /**
     * Cleared once the player seated just before jugemp has finished a turn, so it marks the first
     * round of the hand.
     */
    boolean primera = true;
    /**
     * 0 means no jokers; 1 turns each ace of oros into a joker in baraja; more than 1 adds
     * pcomodines-1 extra jokers to the deck.
     */
    int pcomodines = 0;			// Número de comodines
    boolean cartashd = false;		// Cartas HD
    final double oaltold = 110;	// Cartas resol baja
    final double oanchold = 80;	// Cartas resol baja
    final double oaltohd = 351;	// Cartas resol alta
    final double oanchohd = 229;	// Cartas resol alta
    /**
     * Native bitmap size of the chosen card set; every scale factor in the file is anchoc/oancho
     * and altoc/oalto.
     */
    double oalto, oancho;
    /**
     * Pixel step between stacked pile cards at native size, scaled by anchoc/oancho wherever it is
     * drawn; one step is drawn for every three cards.
     */
    final int sepmhd = 6, sepmld = 2;
    int sepm;
    /**
     * Preference indices for table colour, card back and score colour, read by cargaconf and
     * turned into colours and drawables in onCreate.
     */
    int ctapete = 0,cdorso = 0,cmarcador = 0;
    boolean nofiligrana = false;
    final int defsep = 5, defanc = 2, extsep = 8, extanc = 4;
    /**
     * TSize starts as a twenty-fifth of the usable height and is later scaled for buttons; TSize3
     * sizes labels and the summary box; TEsc is a small height-based unit for bottom margins.
     */
    double TSize;
    int TSize3;
    double TEsc;

    // ********************************************************************************************************************** //
    // *********************************************************** JUEGO ***************************************************** //
    // ********************************************************************************************************************** //
    final int maxcoms = 2000;
    /**
     * All 100 entries are created in onCreate; the deck uses the first pbaraja*nbars entries plus
     * any extra jokers, and ncarta is the index of the next card to come off it.
     */
    tcarta[] carta = new tcarta[100];			// Baraja de cartas
    /**
     * Card size percentage from the TCarta preference when it is a number; it stays 0 for Auto and
     * Original and also steers where the name labels go.
     */
    int IntTcarta = 0;
    /**
     * Set by sumpuns and cleared by cerrar, so a hand is scored only once even if two paths reach
     * sumpuns.
     */
    boolean sumo = false;
    /**
     * Last pointer position during a drag; each ACTION_MOVE adds the difference to posx and posy.
     */
    float antx = 0, anty = 0;
	/**
	 * Per card, 0 when loose and 1 or 2 for the combination it belongs to, copied from a comms row
	 * by ligcars or set by finponer.
	 */
	int[][] ligada = new int[maxjugs][ncarjug];
	/**
	 * hjug is the human's seat, bcomb the combination (0 or 1) the human is selecting for, ojug
	 * the last player who took a turn.
	 */
	int hjug = 0, bcomb = 0, ojug;
	boolean cerrado = false;
	/**
	 * pnuevamano blocks input while a hand is being dealt, jugando is true during normal turns,
	 * poniendo while others lay on a combination, pcerrar when the human has asked to close, echar
	 * when the human has drawn and must discard, descu when the discard pile is played face up,
	 * oland in landscape.
	 */
	boolean pnuevamano = false, jugando = false, poniendo = false, pcerrar = false, ddorso = true, descu, echar, oland, redib = false;
	/**
	 * comon tells whether the human drew from the pile (true) or the discard (false); besc is the
	 * run flag left by the last comm call; cerrfin marks a close forced by an empty pile; dvuel
	 * marks that the deck was already reshuffled once.
	 */
	boolean comon, besc, cerrfin, dvuel;
	/**
	 * Left x of each human card; entry 7 is set to Width() so the drop search in onTouch can
	 * always read posivx[i+1].
	 */
	int[] posivx = new int[8];
	/**
	 * ncoms counts the rows in comms and comesc, rebuilt by every combinaciones call.
	 */
	int ncoms, ncarta;
	/**
	 * oposy is the y of the human's row; ymens and ymensa are the two y positions setMens uses for
	 * the message line.
	 */
	int combpuso, jugcerr, jugemp, newpos, oposy, ymens, ymensa;
	// Colores de los jugadores
	int coljug[][] = new int[][]{{Color.BLUE, Color.MAGENTA}, {Color.YELLOW, Color.RED}, {Color.GREEN, Color.DKGRAY}, {Color.CYAN, Color.BLACK}};
	/**
	 * Button text colours for the two combination buttons; onCreate overwrites the first column.
	 */
	int bcoljug[][] = new int[][]{{Color.CYAN, Color.MAGENTA}, {Color.YELLOW, Color.RED}};
	/**
	 * Whether each of a player's two combinations has been laid after a close.
	 */
	boolean puscomb[][] = new boolean[maxjugs][2];
	/**
	 * The human's pending selection: sels[card][comb] is true when that card is marked for that
	 * combination; pulsa keeps at most one column true per card.
	 */
	boolean sels[][] = new boolean[ncarjug][2];
	/**
	 * Whether each of a player's two combinations is a run rather than a set.
	 */
	boolean esc[][] = new boolean[maxjugs][2];
	// Tablas de combinaciones
	int comms[][] = new int [maxcoms][8];
	/**
	 * Run flags for the two combinations of each row, filled from besc by guarda and newcoms.
	 */
	boolean comesc[][] = new boolean[maxcoms][2];
	/**
	 * Label style chosen in onCreate: 0 transparent below the cards, 1 grey over the cards, 2 grey
	 * below; selactjug restores the label to this style.
	 */
	int gtjug[] = new int[maxjugs];
	/**
	 * Seat indices filled by asiglugs; nuevo uses arr and abj to place the human.
	 */
	int arr = 0, abj = 0, der = 0, izq = 0;
	/**
	 * Weights for puntcar at levels 1 and 2: the drawn-card count is divided by njugs*vulpen*nbars
	 * and the card value multiplied by punt1.
	 */
	final double vulpen = 1.25,punt1 = -2.25;
	/**
	 * puntcar bonuses: pigval for a card of the same value, pigpal for a suit neighbour, and the
	 * smaller lig values when that other card already sits in a combination.
	 */
	final int pigval = 52, pigvallig = 10, pigpal = 50, pigpallig = 12;
	boolean pmsg = false;
	// Matrices de imágenes
	Bitmap bcarta[][] = new Bitmap[12][4];
	Bitmap rback;		// Reverso de las cartas
	Bitmap bcomodin;
	Bitmap monBmp, desBmp;
	Canvas monCan, desCan;
	// Vector de Cartas
	tcarta cartacero = new tcarta(0, 0), cardes = cartacero, antcardes = cartacero;
	/**
	 * Slot 7 of each hand holds a card under evaluation (the discard or a draw) during the
	 * computer's choice and is reset to cartacero afterwards.
	 */
	tcarta [][] cartasjug = new tcarta [maxjugs][ncarjug+1];
	// Baraja de cartas en pantalla
	ImageView[][] Icartas = new ImageView[maxjugs][ncarjug];
    /**
     * Imonton and Idescu hold the drawn stacks, Imontonsup and Idescusup the top cards that can be
     * tapped, Imover the dragged card, Ianim and Ianim2 the flying cards of the human and the
     * computers.
     */
    ImageView Imonton, Idescu, Imover, Ianim, Ianim2, Imontonsup, Idescusup;
	/**
	 * Frames behind the human's cards; their background colour shows which combination a card
	 * belongs to.
	 */
	ImageView[] Bcartas = new ImageView[ncarjug];
	TextView[] Tjug = new TextView[maxjugs];

	/**
	 * Base duration in milliseconds; each flight lasts vel/1.8, so 1000 gives about 555 ms, and
	 * cargaconf multiplies it by 1.5 in demonstration games.
	 */
	int vel = 1000;
	/**
	 * pus is set by ponecar so the run loop in pone repeats; escpuso says whether the combination
	 * being laid on is a run.
	 */
	boolean pus, escpuso;

	boolean animacion = true;
	/**
	 * 0 always shows the pile count, 1 shows it only in the reshuffled deck when five or fewer
	 * cards remain; other values hide it.
	 */
	int mosncartas = 1;						// Mostrar número de cartas
	boolean sonido = true;
	/**
	 * Score display mode: 2 a table or text line, 1 scores in the name labels, 0 nothing.
	 */
	int tmospar = 2;
	boolean mossel = true;
	boolean tapete = true;
	boolean ordenar = false;
	boolean advertencia = true;
	int msel;
	boolean pausado = false;
	boolean cargar = true;					// Cargar partida guardada al iniciar
	boolean salir = false;
	boolean demostracion = false;
	boolean online = false;
	/**
	 * Preference for how laid combinations look: 1 leaves them, 2 dims them to alpha 95, 0 clears
	 * the computers' rings.
	 */
	int seleccion = 0;
	boolean scomb = false;
	/**
	 * Records the step a turn animation has reached so carga can finish it: 100+c and 300+c are
	 * the two legs of the human discarding hand card c, 200 the human discarding the drawn card,
	 * 500 and 501 the second leg of a computer drawing from the pile or the discard.
	 */
	int pfinanimacion = 0;
	boolean sentidoreloj = true;			// true - sentido horario, false - antihorario
	boolean numgrandes = true;
	int cpad = 15;							// padding de las cartas

	int[] nivel = new int[maxjugs];			// Niveles de inteligencia

	AlertDialog alertDialog = null;
	float posx = 0, posy = 0;
	/**
	 * Index of the human card being dragged, or -1 when no drag is in progress.
	 */
	int mov = -1;
	/**
	 * Screen position of each computer card, stored by onCreate and used as flight endpoints in
	 * ordenador.
	 */
	double ordposy[][] = new double[maxjugs][ncarjug], ordposx[][] = new double[maxjugs][ncarjug];
	/**
	 * Event time of the last touch down, used for the 300 ms double tap and the 700 ms long press.
	 */
	long antt = 0;
	/**
	 * True once a drag has passed the movement threshold, which hides the card and shows Imover in
	 * its place.
	 */
	boolean movida = false;
	int jugpuso;
	int jugpesc;
	/**
	 * Set once the human has laid cards after a close, so later laying steps go straight to
	 * scoring.
	 */
	boolean pusohjug;

	Menu omenu = null;

	// ******************************************************************************************************************** //
	// ********************************************************** JAVA **************************************************** //
	// ******************************************************************************************************************** //

	public int getStatusBarHeight() {
		// The launcher passes the status bar height as an extra; onActivityResult forwards it
		// again when the screen restarts.
		return getIntent().getExtras().getInt("StatusBar");
	}
	///////////////////////////////////////////////////////////////////////// - Height - ///////////////////////////////////////////////////////////////////////////

	public int Height(){
		// Returns the usable height in pixels, judged from the app metrics, the real display
		// metrics and the window size.
		DisplayMetrics outMetrics = new DisplayMetrics ();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		DisplayMetrics outsize = new DisplayMetrics ();
		this.getWindowManager().getDefaultDisplay().getRealMetrics(outsize);
		int outsizeh = outsize.heightPixels;
		int outsizew = outsize.widthPixels;
		int h;
		// The real display counts as landscape when it is at least as wide as tall or reports no
		// height.
		boolean apaisado = outsizeh <= outsizew || outsize.heightPixels == 0;
		if(apaisado){
			Point size = new Point();
			this.getWindowManager().getDefaultDisplay().getSize(size);
			h = size.y;
			int w = size.x;
			// Si la orientacion de las metricas no coincide con la real, se intercambian los lados
			h = outMetrics.widthPixels > outMetrics.heightPixels && outsize.widthPixels < outsize.heightPixels || outMetrics.widthPixels < outMetrics.heightPixels && outsize.widthPixels > outsize.heightPixels? w : h;
		}else{
			h = 0;
		}
		// In portrait, or when the size was zero, the height comes from the Height and Width
		// extras: nh takes the larger one when the app metrics are portrait, e.g. extras 2340 and
		// 1080 give 2340, and any excess of the app width over the saved height is taken off.
		if(h == 0){
			final Bundle bundle = getIntent().getExtras();
			int heightPixels = bundle.getInt("Height", outMetrics.heightPixels);
			int widthPixels = bundle.getInt("Width", outMetrics.widthPixels);
			int nh = outMetrics.heightPixels > outMetrics.widthPixels? Math.max(heightPixels, widthPixels) : Math.min(heightPixels, widthPixels);
			h = nh != heightPixels && outMetrics.widthPixels - heightPixels > 0? nh - (outMetrics.widthPixels - heightPixels) : nh;

		}
		return h;
	}

	///////////////////////////////////////////////////////////////////////// - Width - ///////////////////////////////////////////////////////////////////////////

	public int Width(){
		// Returns the usable width in pixels from the window size, swapping sides when app and
		// real metrics disagree on orientation.
		DisplayMetrics outMetrics = new DisplayMetrics ();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		DisplayMetrics outsize = new DisplayMetrics ();
		this.getWindowManager().getDefaultDisplay().getRealMetrics(outsize);
		Point size = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(size);
		int w = size.x;
		int h = size.y;
		// Si la orientacion de las metricas no coincide con la real, se intercambian los lados
		w = outMetrics.widthPixels > outMetrics.heightPixels && outsize.widthPixels < outsize.heightPixels || outMetrics.widthPixels < outMetrics.heightPixels && outsize.widthPixels > outsize.heightPixels? h : w;
		// A zero width falls back to the Height and Width extras, taking the larger when the app
		// metrics are landscape and adding any excess of app width over the saved height.
		if(w == 0){
			final Bundle bundle = getIntent().getExtras();
			int heightPixels = bundle.getInt("Height", outMetrics.heightPixels);
			int widthPixels = bundle.getInt("Width", outMetrics.widthPixels);
			int nw = outMetrics.widthPixels > outMetrics.heightPixels? Math.max(heightPixels, widthPixels) : Math.min(heightPixels, widthPixels);
			w = nw != widthPixels && outMetrics.widthPixels - heightPixels > 0? nw + (outMetrics.widthPixels - heightPixels) : nw;
		}
		return w;
	}

	private Toast toast;
	  public void showToast(String msg, int duration)
	  {
	    // Cancels the previous toast before showing a new one, so rapid messages replace each
	    // other instead of queuing.
	    if (toast == null)
	    {
	      toast = Toast.makeText(getApplicationContext(), msg, duration);
	    }
	    else
	    {
	      toast.cancel();
	      toast = Toast.makeText(getApplicationContext(), msg, duration);
	    }
	    toast.show();
	  }

	///////////////////////////////////////////////////////////////////////// - setBackgroundEmpty - ///////////////////////////////////////////////////////////////////////////
	
	public void setBackgroundEmpty(ImageView imageview){
		// The view's background must be a GradientDrawable, as onCreate gives every card, frame
		// and label; the cast fails otherwise.
		GradientDrawable shape = (GradientDrawable) imageview.getBackground();
		shape.setColor(Color.TRANSPARENT);
	}

	///////////////////////////////////////////////////////////////////////// - setBackgroundColor - ///////////////////////////////////////////////////////////////////////////
	
	public void setBackgroundColor(ImageView imageview, int color){
		GradientDrawable shape = (GradientDrawable) imageview.getBackground();
		shape.setColor(color);
	}

	///////////////////////////////////////////////////////////////////////// - dncartas - ///////////////////////////////////////////////////////////////////////////
	
	public void dncartas(){
		// Shows how many cards remain in the pile; jokers beyond the first count as extra cards.
		TextView ncartastv = (TextView) findViewById(R.id.TV_NCartas);
		int ncomods = pcomodines > 1? pcomodines-1 : 0;
		// Example: one 40-card deck, no extra jokers and ncarta 37 leave 3; with mosncartas 1 this
		// shows only after the reshuffle (dvuel), on yellow instead of green.
		if(ncarta < pbaraja*nbars + ncomods && (mosncartas == 0 || mosncartas == 1 && dvuel && pbaraja*nbars + ncomods - ncarta <= 5)){
			ncartastv.setText(Integer.toString(pbaraja*nbars + ncomods - ncarta));
			if(dvuel) ncartastv.setBackgroundColor(Color.YELLOW); else ncartastv.setBackgroundColor(Color.GREEN);
			findViewById(R.id.TV_NCartas).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.TV_NCartas).setVisibility(View.GONE);
		}
	}

	///////////////////////////////////////////////////////////////////////// - getmontony - ///////////////////////////////////////////////////////////////////////////
	
	protected double getmontony(){
		// Y of both piles, the same formula as posym in onCreate, so overlays line up; with
		// landscape and usable height 1000 it is 1000*0.31 + (310-altoc)/2, e.g. 365 when altoc is
		// 200.
		int mydiv = (oland? 2 : njugs);
		double myny1 = ((double)(Height() - getStatusBarHeight()) * (oland? 0.31 : 0.3) * 3.0 * (double)(mydiv - 1) ) / (double)(mydiv + 1);
		double myny2 = (((double)(Height() - getStatusBarHeight()) * (oland? 0.31 : 0.3) * 3.0 / (double)(mydiv + 1)) - (double)altoc)/2.0;
		return myny1 + myny2;
	}

	///////////////////////////////////////////////////////////////////////// - posdescu - ///////////////////////////////////////////////////////////////////////////
	
	public void posdescu(int nbaraja, boolean sombra){
		// Places the tappable top card of the draw pile over the last stacked back; nbaraja is the
		// count of cards left and sombra forces a back while a card is leaving.
		double decrepad = cartashd? 10.0/28.0 : 0.25;
		Bitmap descubMonton;
		// After the human has drawn from the pile, the face of the card drawn is shown on a frame
		// in the human's colour.
		if(echar && comon && !sombra){
			descubMonton = numeros(carta[ncarta]);
			setBackgroundColor(Imontonsup,coljug[hjug][0]);
		}else{
			descubMonton = rback;
			setBackgroundEmpty(Imontonsup);
		}
		Imontonsup.setImageBitmap(descubMonton);

		// The pile's left edge plus one step per three cards of a double 40 deck, minus one step
		// per three cards missing: with 9 cards left the top sits at 22-2 = 20 steps, the leftmost
		// back drawn by dcarmon.
		int mondiv = pbaraja * 2 - 14;
		int posx = (int) ((int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * decrepad)) / 2.0) + Math.round(mondiv / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round(nbaraja / 3.0 - 1.0) * Math.round(sepm * anchoc / oancho));
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Imontonsup.getLayoutParams();
		params.setMargins(posx,(int) getmontony(),0,0);
		Imontonsup.setLayoutParams(params);
		Imontonsup.setPadding(this.cpad, this.cpad, this.cpad, this.cpad);

		// An empty pile hides its top card view.
		Imontonsup.setVisibility(nbaraja == 0? View.GONE : View.VISIBLE);
	}

	///////////////////////////////////////////////////////////////////////// - dcarmon - ///////////////////////////////////////////////////////////////////////////
	
	public void dcarmon(){
		// Clears the pile bitmap and draws one back for every three remaining cards, from the
		// right end leftward, so the stack shrinks as the pile empties; e.g. 9 left gives
		// round(8/3)=3 backs.
		monCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for(int m = 0 ; m < Math.round((double)(ncarq - 1) / 3.0) ; m++){
			monCan.drawBitmap(rback, (int)(Math.round((double) (pbaraja * 2 - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - m * Math.round(sepm * anchoc /oancho) ), 0, null);
		}
		Imonton.invalidate();
		posdescu(ncarq, false);
	}
	
	///////////////////////////////////////////////////////////////////////// - jnjugs - ///////////////////////////////////////////////////////////////////////////
	
	protected int jnjugs(){
		// Counts players still in the game, those whose last total is below valsalir; before any
		// hand is scored every seat counts.
		if(npunts == 0) return njugs;
		int jnjugs = 0;
		for(int j=0;j<njugs;j++){
			if(puntuacion[j].punts[npunts - 1] < valsalir) jnjugs++;
		}
		return jnjugs;
	}
	
	///////////////////////////////////////////////////////////////////////// - dcardes - ///////////////////////////////////////////////////////////////////////////
	
	public void dcardes(){
		// Redraws the discard stack and its tappable top card; the stack gets one card per three
		// cards dealt beyond the active hands.
		double decrepad = cartashd? 10.0/28.0 : 0.25;
		int cpad = this.cpad;
		desCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Bitmap descubDesc;
		int left = (int) ((Width() - (Imonton.getLayoutParams().width * 2 + this.cpad * decrepad)) / 2.0 + Imonton.getLayoutParams().width + this.cpad * decrepad);
		// Stacked faces show antcardes, the card under the top, while a hand is being played, and
		// cardes otherwise; without descu they show backs.
		descubDesc = descu && ((antcardes.valor != 0 && jugando) || cardes.valor !=0)? (antcardes.valor != 0 && jugando && !pnuevamano? numeros(antcardes) :  numeros(cardes)) : rback;

		for(int m = 0 ; m < Math.round((double) (ncarta - jnjugs()*ncarjug) / 3.0) ; m++){
			desCan.drawBitmap(descubDesc, (int) (Math.round(((double) (pbaraja * nbars - 14) / 3.0)) * Math.round(sepm * anchoc / oancho) - m * Math.round(sepm * anchoc /oancho) ), 0, null);
		}
		Idescu.invalidate();
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Idescusup.getLayoutParams();
		// df is the x of the top discard, found like posdescu's position but counting one card
		// more.
		int df = (int) (left + (double)Math.round((double) (pbaraja * nbars - 14) / 3.0) * (double)Math.round(sepm * anchoc / oancho) - (double)Math.round((ncarta + 1 - jnjugs()*ncarjug) / 3.0 - 1) * (double)Math.round(sepm * anchoc / oancho));
		// During play the top shows cardes face up; when it would run past the right edge its
		// width is cut and the bitmap cropped to lmh pixels, with the leftover room moved to the
		// right padding.
		if(jugando && !pnuevamano){
			if(cardes.valor != 0){
				int wdes;
				int lmh;
				if(Imontonsup.getLayoutParams().width + df > Width()){
					// La carta se recorta para que no salga de la pantalla
					wdes = Width() - df;
					lmh = wdes - this.cpad;
					if(lmh > anchoc){
						cpad = lmh - anchoc;
						lmh = anchoc;
					}else{
						cpad = 0;
					}
				}else{
					cpad = this.cpad;
					wdes = Imontonsup.getLayoutParams().width;
					lmh = anchoc;
				}
				Idescusup.getLayoutParams().width = wdes;
				Idescusup.getLayoutParams().height = Imontonsup.getLayoutParams().height;
				descubDesc = (descu? Bitmap.createBitmap(numeros(cardes), 0, 0, lmh, altoc, new Matrix(), true) : Bitmap.createBitmap(rback, 0, 0, lmh, altoc, new Matrix(), true) );
				params.setMargins(df,(int) getmontony(),0,0);
			}
		}else{
			// Outside play the top card is a back turned 270 degrees lying across the stack, cut
			// at the screen edge the same way but on its height.
			int wdes;
			int lmh;
			if(df - (int) ((oalto - oancho) / 2.0 * altoc / oalto) + Imontonsup.getLayoutParams().height > Width()){
				// La carta girada se recorta para que no salga de la pantalla
				wdes = Width() - (df - (altoc - anchoc) / 2);
				lmh = wdes - this.cpad;
				if(lmh > altoc){
					cpad = lmh - altoc;
					lmh = altoc;
				}else{
					cpad = 0;
				}
			}else{
				cpad = this.cpad;
				wdes = Imontonsup.getLayoutParams().height;
				lmh = altoc;
			}
			Idescusup.getLayoutParams().width = wdes;
			Idescusup.getLayoutParams().height = Imontonsup.getLayoutParams().width;
			params.setMargins(df-(altoc-anchoc)/2,(int) (getmontony() + (altoc-anchoc)/2),0,0);	// Se compensa la diferencia (altoc-anchoc)/2 de la carta girada
			Matrix matrix = new Matrix();
			matrix.postRotate(270);
			descubDesc = Bitmap.createBitmap(rback, 0, 0, anchoc, lmh, matrix, true);
		}
		Idescusup.setImageBitmap(descubDesc);
		Idescusup.setLayoutParams(params);
		Idescusup.setPadding(this.cpad, this.cpad, cpad, this.cpad);
		if(echar && !comon){
			setBackgroundColor(Idescusup,coljug[hjug][0]);
		}else{
			setBackgroundEmpty(Idescusup);
		}

		// The top card view hides when no card lies beyond the dealt hands.
		Idescusup.setVisibility(ncarta - jnjugs()*ncarjug > 0? View.VISIBLE : View.GONE);
	}
	
	///////////////////////////////////////////////////////////////////////// - dcarord - ///////////////////////////////////////////////////////////////////////////
	
	public void dcarord(int jgo, boolean preal){
		// Icartas is indexed by player, as the setup lays the rows out.
		int ncaidos = 0;
		// ncaidos counts eliminated seats and chinchon notes a chinchon in the last hand; together
		// they tell whether the game has just ended.
		boolean chinchon = false;
		if(npunts > 0){
			for(int d=0;d<njugs;d++){
				if(puntuacion[d].punts[npunts - 1] >= valsalir) ncaidos++;
				if(puntuacion[d].chinchon[npunts - 1]) chinchon = true;
			}
		}
		// Se ocultan las cartas de los jugadores que han salido de la partida
		boolean ocultar = npunts > 0 && (ncaidos < njugs - 1 && !chinchon? puntuacion[jgo].punts[npunts - 1] >= valsalir : npunts > 1 && puntuacion[jgo].punts[npunts - 2] >= valsalir);
		for(int i=0;i<ncarjug;i++){
			if(ocultar){
				Icartas[jgo][i].setVisibility(View.GONE);
			}else{
				// A computer's card shows its face when the hand is over (not playing and not
				// closed) or when it is laid on a combination already shown, either its own laid
				// one or another player's.
				boolean psel = !jugando && !cerrado;
				if(puesta[jgo][i].bol && (puscomb[jgo][puesta[jgo][i].comb-1] || puesta[jgo][i].jugpues!=jgo)) psel = true;
				// preal false always shows faces, which carga uses when resuming a closed or newly
				// dealt hand.
				if(!psel && preal){
					Icartas[jgo][i].setImageBitmap(rback);
				}else{
					Icartas[jgo][i].setImageBitmap(numeros(cartasjug[jgo][i]));
				}
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////// - numeros - ///////////////////////////////////////////////////////////////////////////
	
	public Bitmap numeros(tcarta carta){
		// Returns null for the empty card, so an ImageView given it shows nothing.
		if(carta.valor == 0){
			return null;
		}
		// With extra jokers every joker, whatever its negative suit, shares one cached bitmap
		// built on first use.
		if(pcomodines > 1 && carta.palo < 0){
			if(bcomodin == null) bcomodin = cnumeros(carta);
			return bcomodin;
		}
		// Abs maps the single joker of pcomodines 1 (value -1, suit -1) to the ace of oros slot,
		// whose bitmap name getbitmapname also gives.
		if(bcarta[Math.abs(carta.valor)-1][Math.abs(carta.palo)-1] == null){
			bcarta[Math.abs(carta.valor)-1][Math.abs(carta.palo)-1] = cnumeros(carta);
		}
		return bcarta[Math.abs(carta.valor)-1][Math.abs(carta.palo)-1];
	}


	/**
	 * Builds a face: decodes the drawable named by getbitmapname, scales it to anchoc by altoc,
	 * and in HD with numgrandes paints a blank patch and the value in two opposite corners.
	 */
	public Bitmap cnumeros(tcarta nval) {
		Bitmap bo;
		Bitmap bmf, bme;
		bo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(nval.getbitmapname(),"drawable",getPackageName()));
	   	int i,n;
	   	Paint pt= new Paint();
		pt.setFlags(Paint.FILTER_BITMAP_FLAG);
   		double oscf=anchoc/oancho,bscf=altoc/oalto;
		Bitmap bitmapNormal = Bitmap.createBitmap(anchoc,altoc, bo.getConfig());
	    Matrix scaleMatrix = new Matrix();
	    scaleMatrix.postScale((float)oscf,(float)bscf);
	    Canvas canvas = new Canvas(bitmapNormal);
	    canvas.drawBitmap( bo, scaleMatrix, pt);
	    // Negative suits are skipped here unless pcomodines is 1, so extra jokers keep their plain
	    // image.
	    if (cartashd && numgrandes && (nval.palo>=0 || pcomodines==1)) {
	    	int vc=nval.valor; 
		    // In a 40-card deck values 8 to 10 are shown as 10 to 12, matching the names in
		    // getbitmapname.
		    if (vc>=8 && pbaraja==40) vc+=2;
		    // i is the x of the patch and n the x of the text at native size; two-digit values use
		    // the wider patch offsets.
		    if (vc < 10) {n=10;i=5;} else {n=7;i=14;}
		   	// The joker of pcomodines 1 is shown as a 1, the ace it replaces.
		   	if (nval.palo<0 && pcomodines==1) vc=1;
		   	if (vc<10) bo = BitmapFactory.decodeResource(getResources(), R.drawable.b);
		   	else if (vc==11) bo = BitmapFactory.decodeResource(getResources(), R.drawable.b2);
		   	else bo = BitmapFactory.decodeResource(getResources(), R.drawable.b3);
	    	bmf=bo;
	    	// Value 3 uses its own patch, one image for suit 4 and another for the other suits.
	    	if (vc==3) {
	    		if (nval.palo==4) bmf = BitmapFactory.decodeResource(getResources(), R.drawable.b3b);
	    		else bmf = BitmapFactory.decodeResource(getResources(), R.drawable.b3o);
	    	}
	       	bmf=Bitmap.createBitmap(bmf,0,0,bmf.getWidth(),bmf.getHeight(), scaleMatrix, true);
	       	bme=Bitmap.createBitmap(bo,0,0,bo.getWidth(),bo.getHeight(), scaleMatrix, true);
	    	Paint paint = new Paint();
	    	paint.setStyle(Paint.Style.FILL);
	    	paint.setColor(Color.BLACK);
	    	paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	    	paint.setFlags(Paint.FILTER_BITMAP_FLAG);
	    	paint.setAntiAlias(true);
	    	paint.setTextSize((float) bscf*37);
	    	canvas.drawBitmap( bmf , (float) oscf*i,(float) bscf*10, null);
	    	canvas.drawText(""+vc, (float) oscf*n,(float) bscf*40, paint);
	    	// Rotating the canvas 180 degrees about the card centre draws the same patch and
	    	// number in the opposite corner.
	    	canvas.rotate(180f, anchoc/2,altoc/2);
	    	canvas.drawBitmap( bme , (float) oscf*i,(float) bscf*10, null);
	    	canvas.drawText(""+vc, (float) oscf*n,(float) bscf*40, paint);
	    }   	
    	return  bitmapNormal;
	}
	
	/**
	 * Redraws the human's seven faces from cartasjug.
	 */
	public void dcarjug(){
		for (int c=0;c<ncarjug;c++)
			Icartas[hjug][c].setImageBitmap(numeros(cartasjug[hjug][c]));
	}
	
	/**
	 * The human's hand is always face up; other seats go through dcarord with cerrando as preal.
	 */
	public void redcarjug(int j, boolean cerrando, boolean forzcom){
		if (j==hjug) dcarjug();
		else dcarord(j,cerrando);
	}
		
	/**
	 * Two players use seats 0 and 1 (abj and arr); three or four set izq to 2 and arr to 3, and
	 * four also der to 4.
	 */
	public void asiglugs() {
		izq=0;abj=0;arr=1;der=0;
		if (njugs==3 || njugs==4) {
			izq=2;arr=3;
			if (njugs==4) der=4;
		}
	}

	/**
	 * Shuffles by filling empty slots at random: slots from cartab on are cleared, then jokers and
	 * every value and suit are each dropped into a random empty slot; slots below cartab keep the
	 * cards already there.
	 */
	public void baraja(int jug, int cartab) {
		int ncom=pcomodines;if (pcomodines>1) ncom -=1;else ncom=0;
		for (int i = cartab; i < pbaraja*nbars+ncom; i++) {
			carta[i].valor = 0;
			carta[i].palo = 0;
		}
		int pos = 0;
		int vric = 0;
		int poralea;
		// A joker of a given suit is placed only when none is already in the array; the first uses
		// suit -1, the rest -2.
		for (int i = 1; i <= ncom; i++) {
			int palocom = -1;
			if (i>1) palocom = -2;
			int coincide = 0;
			for (int j = 0; j < pbaraja*nbars+ncom; j++) {
				if (carta[j].valor == -1 && carta[j].palo == palocom)
					coincide++;
			}
			if (coincide == 0) {
				double dpoc = Math.random();
				// poralea picks the n-th empty slot, n between 1 and the number still empty, which
				// is the deck size minus cartab minus vric cards already placed; e.g. 40 cards,
				// cartab 0 and 5 placed give n in 1..35.
				poralea =(int) (dpoc * (pbaraja*nbars+ncom - cartab-vric) + 1);
				vric = vric + 1;
				int contb = 0;
				for (int k = 0; k < pbaraja*nbars+ncom; k++) {
					if (carta[k].valor == 0) {
						contb = contb + 1;
						if (contb == poralea) {
							carta[k].valor = -1;
							carta[k].palo = palocom;
						}
					}
				}
			}
		}
		// Each pass over values and suits adds one copy of a card while fewer than nbars copies
		// are in the array, so copies held in the kept slots below cartab are not dealt again.
		for (int j = 0; j < nbars; j++) {
			for (int i = 1; i <= pbaraja/4; i++) {
				for (int k = 1; k <= 4; k++) {
					int coincide = 0;
					pos = 0;
					for (int l = 0; l < pbaraja*nbars+ncom; l++) {
						if (carta[l].valor == i && carta[l].palo == k)
							coincide = coincide + 1;
					}
					if (coincide < nbars) {
						pos = (int) ((Math.random()) * (pbaraja*nbars+ncom - cartab-vric) + 1);
						vric = vric + 1;
						coincide = 0;
						for (int m = 0; m < pbaraja*nbars+ncom; m++) {
							if (carta[m].valor == 0) {
								coincide = coincide + 1;
								if (coincide == pos) {
									carta[m].valor = i;
									carta[m].palo = k;
								}
							}
						}
					}
				}
			}
		}
		// With pcomodines 1, every ace of oros becomes a joker (value -1, suit -1) after
		// shuffling.
		if (pcomodines==1) for (int k=0;k<pbaraja*nbars; k++) {
			if (carta[k].palo==1 && carta[k].valor==1) {
				carta[k].palo=-1;
				carta[k].valor=-1;
			}
		}
	}

 	/**
 	 * Point value of a loose card: e.g. with pfiguras 1 in a 40-card deck, 8 scores 10; with
 	 * pfiguras 2 in a 48-card deck, 11 scores 10; a joker always scores 25.
 	 */
 	private int vcarta(int nv) {
		if (pfiguras==1) {
			if (pbaraja==40 && nv>7) return nv+2;
		} else if (pfiguras == 2) {
			if (pbaraja==40 && nv > 7 || pbaraja==48 && nv>9) 
				return 10;			
		}
		if (nv == -1) 
			return 25;
		return nv;	
	}

	/**
	 * Whether a player may close now: rebuilds the combination table and looks for a row leaving
	 * few enough loose points; it leaves comms filled for quierecerrar.
	 */
	private boolean puedecerrar(int jug) {
		int val=valcerr;if (primera && !ppcerrar) return false;
		ncoms=0;
		reinicializa(0);
		combinaciones(jug);
		// Near the exit score the limit shrinks so closing cannot reach valsalir: valsalir 100,
		// total 97 and valcerr 5 give a limit of 2.
		if (npunts>0 && valsalir-1-puntuacion[jug].punts[npunts-1]<valcerr)
			val=valsalir-1-puntuacion[jug].punts[npunts-1];
		// A hand with no combination at all cannot close; otherwise pairs of disjoint rows are
		// added by newcoms before the search.
		if (ncoms-1<0) return false;
		else newcoms(ncoms);
 		for (int i=0;i<ncoms;i++) {
			int puntos=0,cont=0;
	 		for (int k=0;k<ncarjug;k++) if (comms[i][k]==0) {
				puntos+=vcarta(cartasjug[jug][k].valor);
				cont+=1;
	 		}
			// Only the seven hand slots are summed; cont counts the loose cards so pccierre 0
			// allows at most one.
			if (puntos<=val && (cont<=1 || pccierre!=0)) return true;
		}
 		return false;
	}

	/**
	 * Computer's choice to close, read from the comms table puedecerrar just built, so it must be
	 * called right after puedecerrar.
	 */
	private boolean quierecerrar(int jug) {
		int c,puntos=1000,tantas;
		boolean YaTengoCombi=true,nocierre=false;

 		for (int i=0;i<ncoms;i++) {
 			boolean tcVal[]=new boolean[12];
 			for (c=0;c<12;c++)tcVal[c]=false;
 			boolean combi2=false,combi3=false,mismopalo=true,seguidas;
			int palo=0,cant,cont=0;
			// For each row, counts the non-joker cards it uses, which combinations they fall in,
			// whether all share a suit, and which values appear.
			for (c=0;c<ncarjug;c++) if (comms[i][c]!=0 && cartasjug[jug][c].valor!=-1) {
				cont+=1;
				if ((comms[i][c])==1) {
					combi2=true;
					if (palo==0) palo=cartasjug[jug][c].palo;
					else if (palo!=cartasjug[jug][c].palo) mismopalo=false;
				} else if (comms[i][c]==2) {
					combi3=true;
					if (palo==0) palo=cartasjug[jug][c].palo;
					else if (palo!=cartasjug[jug][c].palo) mismopalo=false;
				}
				if (cartasjug[jug][c].valor!=0) tcVal[cartasjug[jug][c].valor-1]=true;
			}
			// Seven real cards in a single run set nocierre, which makes the method return true.
			if (cont==ncarjug && combi2 && !combi3 && comesc[i][0]) nocierre=true;
			// Six real cards all in runs clear YaTengoCombi: one run of six, or two runs of one
			// suit whose values, checked below, count at least six with no two empty values in a
			// row once counting starts.
			if (cont==6 && (combi2 && comesc[i][0] || !combi2) && 
					(combi3 && comesc[i][1] || !combi3)) { 
				if (!combi2 && !combi3 || combi2 && combi3) {
					// Cartas del mismo palo: se comprueba si sus valores van seguidos
					if (mismopalo) {
						cant=0;seguidas=true;
						for (c=0;c<12;c++) {
							if (tcVal[c]) cant++;
							else if (cant>0 && cant<6 && !tcVal[c-1]) seguidas=false;
						}
						if (cant>=6 && seguidas) YaTengoCombi=false;
					}
				} else YaTengoCombi=false;
			}
		}
		// nocierre overrides the six-card case and closes.
		if (nocierre) YaTengoCombi=true;
		// At level 2 a hand six cards into runs weighs the points instead: puntos is the lowest
		// raw sum of loose values over all rows.
		if (nivel[jug]==2 && YaTengoCombi==false) {
			puntos=1000;
			if (ncoms-1>=0) {
				for (int i=0;i<ncoms;i++) {
					tantas=0;
					for (int k=0;k<ncarjug;k++) 
						if (comms[i][k]==0) 
							tantas+=cartasjug[jug][k].valor;
					if (tantas<=puntos) puntos=tantas;
				}
			}
			if (puntos==0) return true;
			final double mediacar=0.2;
			// Estimate of 0.2 points per card drawn beyond the deal plus the loose points; 15
			// drawn and 2 loose give 5, below 6.5, so it closes.
			double media=mediacar*(ncarta-ncarjug*njugs)+puntos,ptmx=6.5;
			if (media<ptmx) {
				if (npunts>0) {
					boolean rparar=false;
					for (int i=0;i<njugs;i++) 
						if (puntuacion[i].punts[npunts-1]<valsalir*0.6)
							rparar=true;
					// It does not close when its own total is above 80% of valsalir while some
					// player is still below 60%.
					if (puntuacion[jug].punts[npunts-1]>valsalir*0.8 && rparar)
						return false;
				}
				return true;
			} else return false;
		}
		// Other levels close unless the six-card case applied.
		return YaTengoCombi;
	}

	/**
	 * Number of slots, including the extra slot 7, used by row j.
	 */
	private int ncars(int j) {
		int c,tantas=0;
		for (c=0;c<=7;c++) if (comms[j][c]!=0) tantas+=1;
		return tantas;
	}

	/**
	 * Clears row j and its run flags, ready for guarda or newcoms to fill.
	 */
	private void reinicializa(int j) {
		for (int c=0;c<=7;c++) comms[j][c]=0;
		comesc[j][0]=false;
		comesc[j][1]=false;
	}

	/**
	 * Tests whether the listed hand slots (-1 meaning unused) form a set or a run, ignoring jokers
	 * except to fill run gaps; besc is true afterwards only when a run was found.
	 */
	private boolean comm(int jug, int car0,int car1,int car2,int car3,int car4,int car5,int car6,int car7) {
		int val,p,c,tfalt,palo,tanctm=0;
		boolean combia;
		// ctm (value 20) stands for unused slots and misc (value 15) for jokers, so sorting puts
		// real cards first, then jokers, then unused slots.
		tcarta ctm=new tcarta(20,0),misc=new tcarta(15,-1);
		int pos[]=new int[8];
		tcarta car[]=new tcarta[8];
		val=0;palo=0;combia=false;besc=false;		
		// val and palo end up as the value and suit of the last real card listed; tanctm counts
		// jokers.
		for (c=0;c<=7;c++) if (c==car0 || c==car1 || c==car2 || c==car3 || c==car4 || c==car5 || c==car6 || c==car7) {
			if (cartasjug[jug][c].valor!=-1) {
				val=cartasjug[jug][c].valor;
				palo=cartasjug[jug][c].palo;
			} else tanctm+=1;
		}
		// Set test: every real card must have the same value; all jokers pass trivially.
		if (car0!=-1 && cartasjug[jug][car0].valor!=val && cartasjug[jug][car0].valor!=-1) combia=false; else combia=true;
		if (car1!=-1 && cartasjug[jug][car1].valor!=val && cartasjug[jug][car1].valor!=-1) combia=false;
		if (car2!=-1 && cartasjug[jug][car2].valor!=val && cartasjug[jug][car2].valor!=-1) combia=false;
		if (car3!=-1 && cartasjug[jug][car3].valor!=val && cartasjug[jug][car3].valor!=-1) combia=false;
		if (car4!=-1 && cartasjug[jug][car4].valor!=val && cartasjug[jug][car4].valor!=-1) combia=false;
		if (car5!=-1 && cartasjug[jug][car5].valor!=val && cartasjug[jug][car5].valor!=-1) combia=false;
		if (car6!=-1 && cartasjug[jug][car6].valor!=val && cartasjug[jug][car6].valor!=-1) combia=false;
		if (car7!=-1 && cartasjug[jug][car7].valor!=val && cartasjug[jug][car7].valor!=-1) combia=false;	
		// Run test: every real card must share the suit, then the gaps between sorted values are
		// summed.
		if (!combia) {
			if (car0!=-1 && cartasjug[jug][car0].palo!=palo && cartasjug[jug][car0].valor!=-1) combia=false; else combia=true;
			if (car1!=-1 && cartasjug[jug][car1].palo!=palo && cartasjug[jug][car1].valor!=-1) combia=false;
			if (car2!=-1 && cartasjug[jug][car2].palo!=palo && cartasjug[jug][car2].valor!=-1) combia=false;
			if (car3!=-1 && cartasjug[jug][car3].palo!=palo && cartasjug[jug][car3].valor!=-1) combia=false;
			if (car4!=-1 && cartasjug[jug][car4].palo!=palo && cartasjug[jug][car4].valor!=-1) combia=false;
			if (car5!=-1 && cartasjug[jug][car5].palo!=palo && cartasjug[jug][car5].valor!=-1) combia=false;
			if (car6!=-1 && cartasjug[jug][car6].palo!=palo && cartasjug[jug][car6].valor!=-1) combia=false;
			if (car7!=-1 && cartasjug[jug][car7].palo!=palo && cartasjug[jug][car7].valor!=-1) combia=false;
			if (combia) {
				// Buscamos primero la mano del jugador y las cartas que se encuentra posicionadas
				// con el objeto de ordenarla (car-array ordenado de menor a mayor) y hallar de este las
				// celdas en pos-array donde se encuentran dichas cartas
				for (c=0;c<=7;c++) if (c==car0 || c==car1 || c==car2 || c==car3 || c==car4
						|| c==car5 || c==car6 || c==car7) {
					if (cartasjug[jug][c].valor!=-1) car[c]=cartasjug[jug][c];
					else car[c]=misc;
					pos[c]=c;
				} else { // Las no instanciadas se fijan a las cartas no instanciadas.
					car[c]=ctm;
					pos[c]=-1;
				}
				// Ahora se ordenan las 8 cartas en el array car y sus posiciones correspondientes en pos.
				for (p=1;p<=7;p++) for (c=7;c>=p;c--) if (car[c-1].valor>car[c].valor) {
					tcarta aca=car[c-1];car[c-1]=car[c];car[c]=aca;
					int apos=pos[c-1];pos[c-1]=pos[c];pos[c]=apos;
				}
				// Partimos cartas en pos a pos0 -> pos7
				int pos0=pos[0],pos1=pos[1],pos2=pos[2],pos3=pos[3],pos4=pos[4],
						pos5=pos[5],pos6=pos[6],pos7=pos[7];
				// Each gap between neighbours counts the missing values; equal values give a
				// negative gap and fail. E.g. 4, 5, 7 of oros with one joker have one missing
				// value and pass.
				tfalt=0;
				if (pos1!=-1 && cartasjug[jug][pos1].valor!=-1) { // Comm. distinta a tres o mas cartas iguales.
					if (cartasjug[jug][pos1].valor-cartasjug[jug][pos0].valor-1<0) {
						combia=false;tfalt=0;
					} else tfalt=cartasjug[jug][pos1].valor-cartasjug[jug][pos0].valor-1;
				} 
				if (pos2!=-1 && cartasjug[jug][pos2].valor!=-1) 
					if (cartasjug[jug][pos2].valor-cartasjug[jug][pos1].valor-1<0) {
						combia=false;
					} else 
						tfalt+=cartasjug[jug][pos2].valor-cartasjug[jug][pos1].valor-1;
				if (pos3!=-1 && cartasjug[jug][pos3].valor!=-1) 
					if (cartasjug[jug][pos3].valor-cartasjug[jug][pos2].valor-1<0) {
						combia=false;
					} else 
						tfalt+=cartasjug[jug][pos3].valor-cartasjug[jug][pos2].valor-1;
				if (pos4!=-1 && cartasjug[jug][pos4].valor!=-1) 
					if (cartasjug[jug][pos4].valor-cartasjug[jug][pos3].valor-1<0) {
						combia=false;
					} else 
						tfalt+=cartasjug[jug][pos4].valor-cartasjug[jug][pos3].valor-1;
				if (pos5!=-1 && cartasjug[jug][pos5].valor!=-1) 
					if (cartasjug[jug][pos5].valor-cartasjug[jug][pos4].valor-1<0) {
						combia=false;
					} else 
						tfalt+=cartasjug[jug][pos5].valor-cartasjug[jug][pos4].valor-1;
				if (pos6!=-1 && cartasjug[jug][pos6].valor!=-1) 
					if (cartasjug[jug][pos6].valor-cartasjug[jug][pos5].valor-1<0) {
						combia=false;
					} else 
						tfalt+=cartasjug[jug][pos6].valor-cartasjug[jug][pos5].valor-1;
				if (pos7!=-1 && cartasjug[jug][pos7].valor!=-1) 
					if (cartasjug[jug][pos7].valor-cartasjug[jug][pos6].valor-1<0) {
						combia=false;
					} else 
						tfalt+=cartasjug[jug][pos7].valor-cartasjug[jug][pos6].valor-1;
				// More missing values than jokers means the jokers cannot fill the run.
				if (tfalt>tanctm) combia=false;
			}
			if (combia) 
				besc=true;
		}
		return combia;
	}

	/**
	 * Stores the slots just accepted as row ncoms with the run flag from the comm call that
	 * accepted them, so it must follow that call directly.
	 */
	private void guarda(int car0, int car1, int car2, int car3, int car4, int car5, int car6, int car7) {
		comesc[ncoms][0]=besc;
		comms[ncoms][car0]=1;comms[ncoms][car1]=1;comms[ncoms][car2]=1;
		if (car3!=-1) comms[ncoms][car3]=1;
		if (car4!=-1) comms[ncoms][car4]=1;
		if (car5!=-1) comms[ncoms][car5]=1;
		if (car6!=-1) comms[ncoms][car6]=1;
		if (car7!=-1) comms[ncoms][car7]=1;
		if (ncoms<maxcoms-1) ncoms+=1;
		reinicializa(ncoms);
	}

	/**
	 * Tries every choice of 3 to 8 of the eight slots in increasing index order, 56+70+56+28+8+1 =
	 * 219 subsets, and stores each one comm accepts.
	 */
	private void combinaciones(int jug) {
		int c0, c1, c2, c3, c4, c5, c6, c7;
		for (c0 = 0; c0 <= 7; c0++)
			for (c1 = c0 + 1; c1 <= 7; c1++)
				for (c2 = c1 + 1; c2 <= 7; c2++) {
					if (comm(jug, c0, c1, c2, -1, -1, -1, -1, -1))
						guarda(c0, c1, c2, -1, -1, -1, -1, -1);
					for (c3 = c2 + 1; c3 <= 7; c3++) {
						if (comm(jug, c0, c1, c2, c3, -1, -1, -1, -1))
							guarda(c0, c1, c2, c3, -1, -1, -1, -1);
						for (c4 = c3 + 1; c4 <= 7; c4++) {
							if (comm(jug, c0, c1, c2, c3, c4, -1, -1, -1))
								guarda(c0, c1, c2, c3, c4, -1, -1, -1);
							for (c5 = c4 + 1; c5 <= 7; c5++) {
								if (comm(jug, c0, c1, c2, c3, c4, c5, -1, -1))
									guarda(c0, c1, c2, c3, c4, c5, -1, -1);
								for (c6 = c5 + 1; c6 <= 7; c6++) {
									if (comm(jug, c0, c1, c2, c3, c4, c5, c6, -1))
										guarda(c0, c1, c2, c3, c4, c5, c6, -1);
									for (c7 = c6 + 1; c7 <= 7; c7++) {
										if (comm(jug, c0, c1, c2, c3, c4, c5, c6, c7))
											guarda(c0, c1, c2, c3, c4, c5, c6, c7);
									}
								}
							}
						}
					}
				}
	}

	/**
	 * True when rows c1 and c2 share no slot.
	 */
	private boolean diferentes(int c1,int c2) {
		for (int i=0;i<=7;i++) {
			if (comms[c1][i]!=0 && comms[c2][i]!=0) return false;
		}
		return true;
	}

    /**
     * False only when rows cc and c together cover all eight slots, so a merged pair always leaves
     * at least one slot out.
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

    /**
     * Appends one row for each disjoint, not all-covering pair among the first ini rows: slots of
     * the first marked 1 and of the second 2, with run flags taken from each; e.g. rows 0,1,2 and
     * 3,4,5 give 1,1,1,2,2,2,0,0.
     */
    private void newcoms(int ini)
    {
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
                    // Rows appended here lie beyond ini, so they are not paired again.
                    if(comesc[i][0])comesc[ncoms][0]=true;
                    if(comesc[o][0])comesc[ncoms][1]=true;
                    if(ncoms<maxcoms-1)ncoms++;
                    reinicializa(ncoms);
                }
            }
        }
    }

    // Index of the combination with the lowest value of unmatched cards, using at most nm cards
    private int mejorcomb(int jug, int nm)
    {
        // p starts above any possible sum; if no row is found, n stays 0, whose row reinicializa
        // has just cleared, meaning every card is loose.
        int p = 200, n = 0, pp;
        ncoms = 0;
        reinicializa(0);
        combinaciones(jug);
        if (ncoms != 0)
        {
            newcoms(ncoms);
            // Scanning downward with <= lets the lowest index win among rows of equal points.
            for (int k = (ncoms - 1); k >= 0; k--)
            {
                if (ncars(k) <= nm)
                {
                    pp = 0;
                    for (int h = 0; h <= 7; h++)
                    {
                        if (comms[k][h] == 0)pp += vcarta(cartasjug[jug][h].valor);
                    }
                    // When nm is below 8, a row using exactly nm slots is taken regardless of
                    // points, e.g. any row covering 7 slots when nm is 7.
                    if ((pp <= p) || ((8 - nm > 0) && (ncars(k) == nm)))
                    {
                        p = pp;n = k;
                    }
                }
            }
        }
        return n;
    }

    /**
     * Puts the face-up discard into slot 7, checks whether the best combination of up to 7 cards
     * uses it, then empties slot 7 again.
     */
    private boolean recdes(int jug)
    {
        boolean r = false;
        int normal;
        if (descu)
        {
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
        // Level 0 starts from the card's value; higher levels start from a negative value that
        // grows with the cards drawn, so high cards are kept less as the hand goes on.
        int pp;
        if (nivel[jug] == 0)
        {
            pp=car.valor;
        }
        else
        {
            // Example: two players, one deck and 20 cards drawn past the deal give (20-1)/2.5 = 7,
            // plus one, so a 5 starts at 5*8*-2.25 = -90.
            pp=(int)Math.round(car.valor*((int)((ncarta-(njugs*ncarjug)-1)/(njugs*vulpen*nbars))+1)*punt1);
        }
        // The loop covers all eight slots, the card itself included, so each card gets its own
        // same-value bonus once; only the relative order between cards matters.
        for (int p = 0; p <= 7; p++)
        {
            if (nivel[jug] == 0)
            {
                if (cartasjug[jug][p].valor == car.valor)pp += pigval;
                // igual skips a slot that repeats an earlier identical card, so duplicate copies
                // from several decks are not counted twice as neighbours.
                if ((cartasjug[jug][p].palo == car.palo) && (!igual(jug, p)) && ((cartasjug[jug][p].valor == car.valor - 1) || (cartasjug[jug][p].valor == car.valor + 1)))
                {
                    if (comms[cnm][p] == 0)pp += pigpal;
                }
            }
            if (nivel[jug] == 1)
            {
                // Level 1 counts neighbours up to two values away in the suit and gives the
                // smaller bonuses when the other card is already in the chosen combination.
                if (cartasjug[jug][p].valor == car.valor)
                {
                    if (comms[cnm][p] == 0)pp += pigval;
                    else pp += pigvallig;
                }
                if ((cartasjug[jug][p].palo == car.palo) && (!igual(jug, p)) && ((cartasjug[jug][p].valor == car.valor - 1) || (cartasjug[jug][p].valor == car.valor + 1) || (cartasjug[jug][p].valor == car.valor - 2) || (cartasjug[jug][p].valor == car.valor + 2)))
                {
                    if (comms[cnm][p] == 0)pp += pigpal;
                    else pp += pigpallig;
                }
            }
            // Level 2 multiplies same-value bonuses by nbars and adds 25, or 6 when combined, for
            // suit neighbours two values away.
            if (nivel[jug] == 2)
            {
                if (cartasjug[jug][p].valor == car.valor)
                {
                    if (comms[cnm][p] == 0)pp += (nbars*pigval);
                    else pp += (nbars*pigvallig);
                }
                if ((cartasjug[jug][p].palo == car.palo) && (!igual(jug, p)) && ((cartasjug[jug][p].valor == car.valor - 1) || (cartasjug[jug][p].valor == car.valor + 1)))
                {
                    if (comms[cnm][p] == 0)pp += pigpal;
                    else pp += pigpallig;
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
     * True when slot n holds the same value and suit as some earlier slot.
     */
    private boolean igual(int jug, int n)
    {
        for (int i = 0; i < n; i++)
        {
            if ((cartasjug[jug][i].valor == cartasjug[jug][n].valor) && (cartasjug[jug][i].palo == cartasjug[jug][n].palo)) return true;
        }
        return false;
    }

    /**
     * Fallback discard: the last loose slot of the best combination of up to seven cards, or slot
     * 7 when every slot is combined.
     */
    private int echaligada(int jug)
    {
        int n = -1, norm;
        norm = (mejorcomb(jug, 7));
        for (int i = 0; i <= 7; i++)
        {
            if (comms[norm][i] == 0)n = i;
        }
        if (n == -1)n = 7;
        return n;
    }

    /**
     * Chooses what the computer discards after taking car: puts it in slot 7, takes the best
     * combination over all eight slots and returns the loose non-joker with the lowest puntcar
     * score; 7 means discarding car itself.
     */
    private int recechar(int jug,tcarta car)
    {
        int pp = 30000, n = -1, norm;
        cartasjug[jug][7]=car;
        norm = (mejorcomb(jug, 8));
        for (int i = 0; i <= 7; i++)
        {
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
        // When every loose card is a joker or nothing is loose, echaligada decides while slot 7
        // still holds car; the slot is emptied only after.
        if (n == -1)n = echaligada(jug);
        cartasjug[jug][7]=cartacero;
        return n;
    }

    /**
     * Finishes a computer's turn after its card has reached the discard, then hands the turn to
     * the next seat; rd tells whether it drew from the discard.
     */
    private void finecharord(final int jug,final boolean rd)
    {
        pfinanimacion=0;
        psonido(R.raw.echar);
        // On a close the card drawn from the pile is consumed here, since cerrar only advances the
        // pile for the human.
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
            // A draw from the discard leaves the pile alone; otherwise decmon advances it and only
            // when it did not already redraw after a reshuffle or final close is the discard
            // redrawn here.
            if (rd || (!decmon(jug)))
            {
                dcardes();
            }
        }
        if ((!cerrado) && (jugando))
        {
            // The turn of the seat before jugemp ends the first round.
            if ((ojug == (jugemp - 1)) || ((jugemp == 0) && (ojug == (njugs - 1))))primera = false;
            int jsig = jug + 1;
            if (jsig == njugs)jsig = 0;
            if (jsig != hjug)ordenador(jsig, vel);
            else
            {
                if (!online)selactjug(hjug, ojug);
                setMens(getString(R.string.cogecarta));
                pausado = false;
            }
        }
    }

    /**
     * Highlights seat j's label and restores seat oj's; -1 skips either, and the restored style
     * follows gtjug.
     */
    public void selactjug(int j, int oj)
    {
        GradientDrawable gdb;
        if (oj!=-1)
        {
            if (gtjug[oj]==0)setTextEmpty(Tjug[oj]);
            else
            {
                gdb=(GradientDrawable)Tjug[oj].getBackground();
                gdb.setColor(0xFF999999);
            }
        }
        if (j!=-1)
        {
            gdb=(GradientDrawable)Tjug[j].getBackground();
            if (j==hjug)
            {
                // The human's label turns white, or yellow when it sits grey over the cards.
                if (gtjug[j]!=1)gdb.setColor(Color.WHITE);
                else gdb.setColor(Color.YELLOW);
            }
            else
            {
                gdb.setColor(Color.BLACK);
            }
        }
    }
    public void setTextEmpty(TextView Texto)
    {
        GradientDrawable gdb;
        gdb = (GradientDrawable) Texto.getBackground();
        gdb.setColor(Color.TRANSPARENT);
    }
    /**
     * Plays one computer turn: eliminated seats are skipped on to the next, otherwise it chooses
     * the source and the discard and runs the moves, animated or timed, ending in finecharord.
     */
    public void ordenador(final int jug,int v)
    {
        boolean recd =recdes(jug);
        Depuracion2("ordenador1",false);
        // An eliminated seat passes its turn straight on; the chain stops at the human, who is
        // prompted to draw.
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
            // pausado stays true until finecharord or the human's prompt, blocking taps during the
            // computer's turn.
            pausado = true;
            msel = -1;
            ojug = jug;
            final int car;
            tcarta ncar;
            // recdes chooses the discard when it fits the best combination; otherwise the next
            // pile card is the candidate.
            if (recd)ncar=cardes;
            else ncar=carta[ncarta];
            car = (recechar(jug, ncar));
            // If the choice would be to throw back the discard just taken, the computer draws from
            // the pile instead and discards that card.
            if ((car == 7) && (recd)) {ncar=carta[ncarta];recd=false;}
            final boolean rd = recd;
            final tcarta newcar = ncar;
            // Without animation the source pile's top is ringed in the computer's colour for the
            // pause.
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
                        Animation mVuelo;
                        AnimationSet aVuelo = new AnimationSet(true);
                        int pini;
                        double inimgy;
                        int finimgx;
                        double spa=0.25;
                        if(cartashd) spa=0.3571428571428571428571;
                        // pini is the x of the source top card, found with the same formulas as
                        // dcardes and posdescu.
                        if (rd)
                            pini = (int)((int)(((Width()- (Imonton.getLayoutParams().width*2 + (spa*cpad)))/2.0)+ (Imonton.getLayoutParams().width) +(spa*cpad)) + Math.round((((pbaraja*nbars)-14)/3.0))* Math.round((sepm*anchoc/oancho)) - Math.round(((ncarta- njugs*ncarjug+2)/3.0)-1)* Math.round((sepm*anchoc/oancho)) );
                        else
                            pini = (int)((int)(((Width()- (Imonton.getLayoutParams().width*2 + (spa*cpad)))/2.0)) + Math.round((((pbaraja*2)-14)/3.0))* Math.round((sepm*anchoc/oancho)) - Math.round((ncarq/3.0)-1)* Math.round((sepm*anchoc/oancho)) );
                        // Throwing the drawn card straight away flies it to the discard; otherwise
                        // it flies to the hand slot being replaced.
                        if (car == 7)
                        {
                            inimgy = getmontony();
                            finimgx = (int) ((int)(((Width()- (Imonton.getLayoutParams().width*2 + (spa*cpad)))/2.0)+ (Imonton.getLayoutParams().width)+ (spa*cpad))+ Math.round((((pbaraja* nbars)-14)/3.0))* Math.round((sepm*anchoc/oancho)) -Math.round(((ncarta- jnjugs()*ncarjug+2)/3.0)-1)* Math.round((sepm*anchoc/oancho)) );
                        }
                        else
                        {
                            inimgy = ordposy[jug][car];
                            finimgx = (int) ordposx[jug][car];
                        }
                        // When the drawn card is thrown and the hand, unchanged, can and wants to
                        // close, the flying card turns 90 degrees face down to mark the close.
                        if ((!cerrado) && (puedecerrar(jug)) && (quierecerrar(jug)) && (car == 7))
                        {
                            mVuelo = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            mVuelo.setRepeatCount(0);
                            mVuelo.setDuration((long) (vel / 1.8));
                            aVuelo.addAnimation(mVuelo);
                            Ianim2.setImageBitmap(rback);
                        }
                        else
                        {
                            if (rd)
                                Ianim2.setImageBitmap(numeros(cardes));
                            else
                            {
                                if ((car == 7) && (descu))Ianim2.setImageBitmap(numeros(newcar));
                                else Ianim2.setImageBitmap(rback);
                            }
                        }
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
                        layoutParams.setMargins(pini, (int) getmontony(), 0, 0);
                        Ianim2.setLayoutParams(layoutParams);
                        Ianim2.invalidate();
                        Ianim2.setVisibility(View.VISIBLE);
                        // The source top hides while its card flies: the discard top disappears,
                        // or the pile is redrawn one card shorter showing a back.
                        if (rd)Idescusup.setVisibility(View.GONE);
                        else posdescu(ncarq - 1, true);
                        mVuelo = new TranslateAnimation(0, finimgx - pini, 0, (float) (inimgy - getmontony()));
                        mVuelo.setInterpolator(new LinearInterpolator());
                        mVuelo.setRepeatCount(0);
                        mVuelo.setDuration((long) (vel / 1.8));
                        aVuelo.addAnimation(mVuelo);
                        final double sep=spa;
                        mVuelo.setAnimationListener(new Animation.AnimationListener() {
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
                                if (car == 7) newcar2=cardes;
                                else newcar2=cartasjug[jug][car];
                                if (car != 7)cartasjug[jug][car] = newcar;
                                // The close is decided again now that the swap is in the hand.
                                if ((!cerrado) && (puedecerrar(jug)) && (quierecerrar(jug)))cerrado = true;
                                if (!cerrado)
                                {
                                    // On a pile draw the current top becomes the card beneath; on
                                    // a discard draw antcardes already holds that card. When
                                    // closing after taking the discard, the top reverts to that
                                    // card.
                                    if (!rd)antcardes = cardes;
                                    if (car == 7) cardes=newcar;
                                    else cardes=newcar2;
                                } else if (rd) cardes=antcardes;
                                // Throwing the drawn card needs no second flight.
                                if ((car == 7)&&(!rd))
                                {
                                    Ianim2.setVisibility(View.GONE);
                                    finecharord(jug, rd);
                                }
                                else {
                                    // Second leg: the discarded card travels from the hand to the discard pile
                                    AnimationSet aVuelo2 = new AnimationSet(true);
                                    Animation mVuelo2;
                                    // 500 or 501 lets carga call finecharord with the right rd if
                                    // the screen goes away mid-flight.
                                    pfinanimacion=500;
                                    if (rd) pfinanimacion++;
                                    int o;
                                    o=0;
                                    if (!rd) o=1;
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
                                    layoutParams.setMargins((int) ordposx[jug][car], (int) ordposy[jug][car], 0, 0);
                                    Ianim2.setLayoutParams(layoutParams);

                                    // The second leg ends on the discard top, one card further
                                    // along (o is 1) after a pile draw.
                                    int finimgx2 = (int) ((int)(((Width()- (Imonton.getLayoutParams().width*2 + (sep* cpad)))/2.0)+ (Imonton.getLayoutParams().width)+ (sep* cpad))+ Math.round((((pbaraja* nbars)-14)/3.0))* Math.round((sepm* anchoc/oancho))- Math.round(((ncarta- jnjugs()*ncarjug+1+o)/3.0)-1)* Math.round((sepm* anchoc/oancho)));
                                    // A closing discard flies turned and face down, otherwise face
                                    // up when the discard is played face up.
                                    if (cerrado) {
                                        mVuelo2 = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        mVuelo2.setRepeatCount(0);
                                        mVuelo2.setDuration((long) (vel / 1.8));
                                        aVuelo2.addAnimation(mVuelo2);
                                        Ianim2.setImageBitmap(rback);
                                    } else {
                                        if (descu) Ianim2.setImageBitmap(numeros(cardes));
                                        else Ianim2.setImageBitmap(rback);
                                    }
                                    Ianim2.invalidate();
                                    Ianim2.setVisibility(View.VISIBLE);

                                    mVuelo2 = new TranslateAnimation(0, (float) (finimgx2 - ordposx[jug][car]), 0, (float) (getmontony() - ordposy[jug][car]));
                                    mVuelo2.setInterpolator(new LinearInterpolator());
                                    mVuelo2.setRepeatCount(0);
                                    mVuelo2.setDuration((long) (vel / 1.8));
                                    aVuelo2.addAnimation(mVuelo2);
                                    mVuelo2.setAnimationListener(new Animation.AnimationListener() {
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
                                    Ianim2.startAnimation(aVuelo2);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        Ianim2.startAnimation(aVuelo);
                    }
                }, v / 4);
            }
            // Timed version: after vel/2 ms the chosen slot is ringed, after another vel/2 ms the
            // same swap and bookkeeping as the animated path run.
            if (!animacion)
            {
                HandlerOrd.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        Depuracion2("ordenador2",false);
                        if (pausado)
                        {
                            int n = recechar(jug, newcar);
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

	//Terminar de preparar la mano: barajar, repartir y redibujar
	private void finnuevamano(boolean modhjug, boolean cargar){
		Depuracion2("finnuevamano", false);
		// Runs only while pausado is still the value nuevamano set; the end of this method clears
		// it, so a second delayed call does nothing.
		if (!pausado) return;
		baraja(nbars,0);
		ncarta=0;
		for (int p=0;p<njugs;p++){
			puscomb[p][0]=false;
			puscomb[p][1]=false;
			if (modhjug) redsel(p);
			//Un jugador que ya ha alcanzado el valor de salida no recibe cartas
			boolean repartir=true;
			if (npunts>0 && puntuacion[p].punts[npunts-1]>=valsalir) repartir=false;
			for (int c=0;c<ncarjug;c++){
				puesta[p][c].bol=false;
				puesta[p][c].jugpues=0;
				puesta[p][c].comb=0;
				ligada[p][c]=0;
				// Restores full alpha on frames and card views that atenuar may have dimmed.
				if (p==hjug){
					Bcartas[c].getBackground().setAlpha(255);
				} else{
					Icartas[p][c].getBackground().setAlpha(255);
				}//if (p==hjug)
			}//for (int c=0...
			menos[p]=false;
			if (repartir){
				for (int c=0;c<ncarjug;c++){
					// Active seats take the next seven cards of the shuffled deck in seat order,
					// so after dealing ncarta equals seven times the active seats.
					cartasjug[p][c]=carta[ncarta+c];
				}//for (int c=0...
				ncarta+=ncarjug;
				cartasjug[p][7]=cartacero;
			}//if (repartir)
			if (p==hjug && !online && ordenar) ordcars(hjug);
		}//for (int p=0...
		antcardes=cartacero;
		// With a face-up discard the next card starts the discard pile.
		if (descu){
			cardes=carta[ncarta];
			ncarta++;
		} else{
			cardes=cartacero;
		}//if (descu)
		int extra=pcomodines>1?pcomodines-1:0;
		// Example: one 40-card deck, two players and a face-up discard give ncarta 15 and ncarq
		// 25.
		ncarq=nbars*pbaraja+extra-ncarta;
		// The starting seat moves on each hand except the first of a game, when modhjug is false.
		if (modhjug && ++jugemp>=njugs) jugemp=0;
		pnuevamano=false;
		pausado=false;
		setMens("");
		dncartas();
		if (mossel) findViewById(R.id.buttonCerrar).setVisibility(View.VISIBLE);
		findViewById(R.id.buttonComb0).setVisibility(View.GONE);
		findViewById(R.id.buttonComb1).setVisibility(View.GONE);
		findViewById(R.id.buttonOK).setVisibility(View.GONE);
		bcomb=0;
		pcerrar=false;
		((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
		((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
		((Button)findViewById(R.id.buttonComb0)).setTextColor(bcoljug[hjug][0]);
		((Button)findViewById(R.id.buttonComb1)).setTextColor(getResources().getColor(R.color.boton));
		for (int p=0;p<njugs;p++){
			if (p==hjug){
				redcarjug(hjug,false,true);
			} else{
				redcarjug(p,true,true);
			}//if (p==hjug)
		}//for (int p=0...
		dcarmon();
		dcardes();
		for (int c=0;c<ncarjug;c++){
			sels[c][0]=false;
			sels[c][1]=false;
			for (int p=0;p<njugs;p++){
				if (p!=hjug) setBackgroundEmpty(Icartas[p][c]);
			}//for (int p=0...
			setBackgroundEmpty(Bcartas[c]);
		}//for (int c=0...
		// For a fresh hand, a computer that starts plays after 2*vel ms and the human is not
		// prompted.
		if (!cargar){
			if (hjug!=jugemp && !cerrado && jugando){
				ordenador(jugemp,vel*2);
				return;
			}
			if (!online) selactjug(jugemp,-1);
			setMens(getString(R.string.cogecarta));
		}//if (!cargar)
	}

	/**
	 * Resets the per-hand flags, sets pausado and pnuevamano so input is ignored, then deals after
	 * i ms (immediately when online or i is 0).
	 */
	public void nuevamano(final boolean modhjug, final boolean cargar, int i){
		Depuracion2("nuevamano", false);
		primera=true;
		dvuel=false;
		ddorso=true;
		echar=false;
		comon=true;
		jugando=true;
		cerrado=false;
		poniendo=false;
		jugpesc=-1;
		jugpuso=-1;
		combpuso=-1;
		escpuso=false;
		pusohjug=false;
		redib=true;
		pausado=true;
		msel=-1;
		pnuevamano=true;
		scomb=false;
		if (!cargar){
			findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
			findViewById(R.id.buttonComb0).setVisibility(View.GONE);
			findViewById(R.id.buttonComb1).setVisibility(View.GONE);
			findViewById(R.id.buttonOK).setVisibility(View.GONE);
		}//if (!cargar)
		if (!online && i!=0){
			HandlerOrd.postDelayed(new Runnable() {
				@Override
				public void run() {
					finnuevamano(modhjug,cargar);
				}
			},i);
		} else{
			finnuevamano(modhjug,cargar);
		}
	}

	//Cargar nombres en nombre jugs
	protected void asignombres() {

		// The preferences object returned here is not kept; names come from nombres.
		getSharedPreferences("Chinchon", MODE_PRIVATE);

		for (int p=0;p<njugs;p++){
			// h numbers the computers from 0 skipping the human, e.g. with the human at 0, seats 1
			// and 2 get suffixes 0 and 1.
			int h=p;
			if (p>hjug)h--;
			if (p==hjug){
				if (nombres[hjug].equals("")){
					nombres[p]=getString(R.string.jug);
				}//if (nombres...
			} else{
				if (online){
					nombres[p]=getString(R.string.op);
				}else{
					if (nombres[p].equals("")) nombres[p]=getString(R.string.ord)+h;
				}//if (online)
			}//if (p==hjug)
	// Online games show the human in label 0 and the opponent in label 1.
	if (online){
		if (p==hjug){
			Tjug[0].setText(nombres[p]);
		} else{
			Tjug[1].setText(nombres[p]);
		}//if (p==hjug)
		} else{
		Tjug[p].setText(nombres[p]);
		}//if (online)
		}//for (int p=0...
	}

	/**
	 * Starts a game: clears every score, picks a random starting seat, seats the human, hides the
	 * black overlay after 500 ms and deals; jcerrado is passed on as the cargar flag.
	 */
	public void nuevo(boolean jcerrado){
			npunts=0;
		if (njugs>maxjugs) njugs=maxjugs;
			jugemp=(int)(Math.random()*njugs);
			asiglugs();
			// newpos decides whether the human sits at arr or abj.
			if (newpos==idm_arriba) hjug=arr;else hjug=abj;
			//Borrar marcas juegos y Chinchones
			for (int i=0;i<njugs;i++){
				for (int j=0;j<maxpun;j++){
					puntuacion[i].punts[j]=0;
					puntuacion[i].regan[j]=false;
					puntuacion[i].chinchon[j]=false;
				} //for (int j=0
			}  //for (int i=0
			HandlerI.postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.blackLayout).setVisibility(View.GONE);
				}	 
			},500L);
			nuevamano(false,jcerrado,0);
	}
	
	/**
	 * Draws both bitmaps scaled to the card size on a new bitmap, bmp2 over bmp1.
	 */
	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		//Sobreponer dos imagenes.
		Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc, bmp1.getConfig());
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        Matrix m1=new Matrix();
        m1.postScale((float) (anchoc*1.0/bmp1.getWidth()),(float) (altoc*1.0/bmp1.getHeight()));
        Matrix m2=new Matrix();
        m2.postScale((float) (anchoc*1.0/bmp2.getWidth()),(float) (altoc*1.0/bmp2.getHeight()));
        Canvas canvas=new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, m1, paint);
        canvas.drawBitmap(bmp2, m2, paint);
		return bmOverlay;
    }

	
	 @Override
	 public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keeps the advert state and whether the black overlay was showing, which onCreate reads
		// back after a rotation.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("anuncioi",anuncioi);
		savedInstanceState.putBoolean("anunciof",anunciof);
		savedInstanceState.putInt("Black",findViewById(R.id.blackLayout).getVisibility());
	} 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity1);

        soundLoaded = false;
        // Three streams are enough for the five short effects, which load asynchronously.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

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
        // The intent must carry extras: se is read without a null check.
        Bundle se= getIntent().getExtras();
        if (savedInstanceState != null) {
            anuncioi = savedInstanceState.getInt("anuncioi",0);
            anunciof = savedInstanceState.getBoolean("anunciof",false);
        }else{
            anuncioi = se.getInt("Anuncioi",0);
            anunciof = se.getBoolean("Anunciof",false);
        }
        HandlerOrd = new Handler();
        HandlerI = new Handler();

        Depuracion2("mllad1:"+anuncioi+" "+anunciof,false);
        // When no advert has run yet, the first of interstitial, interstitial4 and interstitial2
        // that is set is shown; if none is, the black overlay hides at once.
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
            // After a rotation the overlay is hidden again after 500 ms when it was showing, at
            // once otherwise.
            if (anuncioi == 0) anuncioi = 1;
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

        // The first button colours are the human's blue and a resource yellow.
        bcoljug[0][0] = coljug[0][0];
        bcoljug[1][0] = getResources().getColor(R.color.bamarillo);

        msel = -1;

        String ncart;
        ncart = preferenceSettings.getString("TCarta", "Auto");

        int ncartas = preferenceSettings.getInt("Rootncartas", 0);

        // HD cards are used when chosen, or in Auto when the height passes 480 pixels; this also
        // sets the native size and the pile step.
        if (preferenceSettings.getString("CartasHD", "Auto").equals("HD") ||
                (preferenceSettings.getString("CartasHD", "Auto").equals("Auto") && (Height() > 480))){
            cartashd = true;
            oalto =oaltohd;
            oancho =oanchohd;
            sepm = sepmhd;
        }else{
            oalto =oaltold;
            oancho =oanchold;
            sepm = sepmld;
        }
        boolean cargarm = se.getBoolean("Cargar", false);
        demostracion = se.getBoolean("Demo", false);

        // An autosaved game (Rootncartas not zero) wins: only the player count, decks and names
        // are read here, and carga("Root") restores the rest in onResume.
        if (ncartas != 0 && !online) {
            njugs = preferenceSettings.getInt("Rootnjugs", 0);
            nbars = preferenceSettings.getInt("Rootnbars", 0);
            pbaraja = preferenceSettings.getInt("Rootpbaraja", 0);
            for (int i = 0; i < njugs; i++) {
                nombres[i] = preferenceSettings.getString("Rootnombre" + i, "");
            }
        }else if (cargarm){
            // An explicit load reads the unprefixed keys written by graba(""), then carga("")
            // fills the rest after nuevo.
            njugs = preferenceSettings.getInt("njugs", 0);
            nbars = preferenceSettings.getInt("nbars", 0);
            pbaraja = preferenceSettings.getInt("pbaraja", 0);
            for (int i = 0; i < njugs; i++) {
                nombres[i] = preferenceSettings.getString("nombre" + i, "");
            }
        }else {
            // A new game takes the player count and level from the extras; level 3 gives each
            // computer a random level 0 to 2.
            njugs = se.getInt("Njugs", 2);
            for (int i = 0; i < njugs; i++) {
                nombres[i] = preferenceSettings.getString("opcnombres" + i,
                        preferenceSettings.getString("opcnombre" + (i - 1), ""));
                nivel[i] = se.getInt("Nivel",1);
                if (nivel[i] == 3) { // nivel variable: aleatorio salvo para el jugador humano
                    if (i == hjug) {
                        nivel[i] = -1;
                    }else {
                        nivel[i] = (int) (Math.random() * 3);
                    }
                }
                Depuracion2("nivel:"+i+" "+nivel[i],false);
            }
            // Online games use fixed rules: one 40-card deck, face-up discard, exit at 100 and
            // close at 5.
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


                // Deck count per player count comes from preferences, defaulting to 1, 1 and 2.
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

        if (Width() < Height()) {
            oland = false;
        }else{
            oland = true;
        }

        double _sep;
        if (cartashd) {
            _sep = 0.035;
        }else _sep = 0.05;

        // pfmanoa is the share of height given to the hand rows, smaller for four players on
        // screens at least 1.85 times wider than tall.
        double pfmanoa;
        if (njugs > 2) {
            if (njugs == 4 && ((Width()*1.0)/Height()) >= 1.85) {
                pfmanoa = 0.8333333333333334;
            } else {
                pfmanoa = 0.9433333333333334;
            }
        }else pfmanoa = 0.96;

        // A numeric size preference first sizes the card from height or width, narrows it until
        // both piles fit across the screen, then scales the width by the percentage.
        if (!ncart.equals("Auto") && !ncart.equals("Original")) {
            IntTcarta = Integer.parseInt(ncart);
            if (!oland) {
                altoc = (int) ((Height() - getStatusBarHeight()) / ((njugs + 1) * 1.2055));
            } else if ((Height() - getStatusBarHeight()) * pfmanoa / 3.30 < Width() / ((njugs + 5) * 1.168) / oancho * oalto) {
                altoc = (int) ((Height() - getStatusBarHeight()) * pfmanoa / 3.30);
                Depuracion2("A1_100:" + altoc, false);
            } else {
                altoc = (int) ((Width() / ((njugs + 5) * 1.168)) / oancho * oalto);
                Depuracion2("A2_100:" + altoc, false);
            }
            // The loop adds the two pile widths, each a card plus one step of anchoc*6/oancho per
            // three cards plus side gaps, and takes a pixel off until the sum fits.
            anchoc = (int) (altoc / oalto * oancho);
            // reducir el ancho de carta hasta que quepa a lo ancho de la pantalla
            while ((int) (anchoc * oalto / oancho) * _sep
                    + (int) (anchoc + Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(anchoc * 6 / oancho)
                            + (int) (anchoc * oalto / oancho) * _sep * 2.0)
                    - (int) (anchoc * oalto / oancho) * _sep
                    + (int) (anchoc + Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(anchoc * 6 / oancho)
                            + (int) (anchoc * oalto / oancho) * _sep * 2.0) > Width()) {
                anchoc--;
            }
            anchoc = (int) (anchoc * IntTcarta / 100.0);
        }else {

            // Auto sizing: portrait divides the usable height among njugs+1 rows, e.g.
            // 2000/(3*1.3151) = 506; landscape takes the smaller of a height-based and a
            // width-based size.
            if (!oland) {
                altoc = (int) ((Height() - getStatusBarHeight()) / ((njugs + 1) * 1.3151));
            } else if ((Height() - getStatusBarHeight())* pfmanoa / 3.45 < Width() / ((njugs + 5) * 1.2) / oancho * oalto) {
                altoc = (int) ((Height() - getStatusBarHeight())* pfmanoa / 3.45);
                Depuracion2("A1:" + altoc, false);
            } else {
                altoc = (int) ((Width() / ((njugs + 5) * 1.2)) / oancho * oalto);
                Depuracion2("A2:" + altoc, false);
            }
            // Two-player portrait cards are cut to 87%, e.g. 506 to 440.
            if (njugs == 2 && !oland && !ncart.equals("Original"))
            altoc = (int) (altoc * 0.87);
            // Low-resolution cards between 107 and 120 pixels snap to the native 110, and above
            // 250 are capped.
            if (altoc >= 107 && altoc <= 120 && !cartashd && !ncart.equals("Original")) {
                altoc = (int) oalto;
            }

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
                anchoc--;
            }
        }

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

        // Height is rederived from the final width so the card keeps the native proportions.
        altoc = (int) (anchoc / oancho * oalto);

        // Padding is 3.5% of card height for HD and 5% otherwise; this is the ring width around
        // cards.
        if (cartashd) cpad = (int) (altoc * 0.035);
        else cpad = (int) (altoc * 0.05);

        // cargaconf must run here: the back, colours, score mode and seating direction below come
        // from it.
        cargaconf();
        int cdorsoid;

        // Back colour per cdorso, from the low-resolution or the HD set.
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

        // The back is combined with a pattern whose image depends on the card set and, for HD, on
        // card height thresholds of 100 and 150.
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
            // Without the pattern the plain back is scaled to card size.
            Bitmap brback = BitmapFactory.decodeResource(getResources(),cdorsoid);
            Matrix rmatrix = new Matrix();
            rmatrix.postScale((float)(((anchoc*1.0)/brback.getWidth())), (float)(((altoc*1.0)/brback.getHeight())));
            Paint rpaint = new Paint();
            rpaint.setFlags(Paint.FILTER_BITMAP_FLAG);
            rback = Bitmap.createBitmap(anchoc,altoc,brback.getConfig());
            Canvas canvasR = new Canvas(rback);
            canvasR.drawBitmap(brback,rmatrix,rpaint);
        }

        // Cached faces from an earlier size are dropped.
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 4; j++) {
                bcarta[i][j] = null;
            }
        }
        bcomodin = null;

        RelativeLayout _LayoutP = (RelativeLayout) findViewById(R.id.LayoutP);

        if (ctapete == 1) color = Color.rgb(190,190,190);
        else if (ctapete == 2) color = Color.rgb(35,67,118);
        else if (ctapete == 3) color = Color.rgb(55,100,67);
        else if (ctapete == 4) color = Color.rgb(90,28,49);
        else if (ctapete == 5) color = Color.rgb(92,34,33);
        else color = Color.rgb(0,128,128);

        _LayoutP.setBackgroundColor(color);
        findViewById(R.id.textPartida).setBackgroundColor(color);
        findViewById(R.id.textViewPartida).setBackgroundColor(color);
        // The layout below treats seat 0 as the human.
        hjug = 0;

        ((TextView)findViewById(R.id.Mens)).setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int)_ptext);

        if (!oland) TSize = (int) (TSize*0.5);
        else TSize = (int) (TSize*0.7);

        double _t;
        double _a;
        int _anchob;
        int margenfinb;
        // Tall screens, height at least 1.85 times width, get narrower buttons and smaller
        // margins.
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
        registerForContextMenu(findViewById(R.id.LayoutC));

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
        // Landscape uses two rows, with seats beyond the second taking extra columns at the sides,
        // which shifts the top and bottom rows one column; portrait uses one row per seat.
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
        // oposy centres the human's row in the bottom band: with usable height 2000, two seats and
        // fmano 0.9525 each band is 635, so the row starts at 1270 plus half the band's spare
        // space.
        oposy = (int) ((Height() - getStatusBarHeight()) * fmano / (nfilas + 1.0) * nfilas
                + ((Height() - getStatusBarHeight()) * fmano / (nfilas + 1.0) - (altoc + cpad * 2)) * 0.5);

        double fmarc;
        if (njugs == 2) fmarc = 0.335;
        else if (njugs == 3) fmarc = 0.34;
        else fmarc = 0.33;
        double ymarc = (Height() - getStatusBarHeight()) * fmarc;

        // margenb is half the space left under the human's row after a twentieth of the height, at
        // least a 250th of the height.
        int margenb = (Height() - (getStatusBarHeight() + oposy + cpad * 2 + altoc)
                - (Height() - getStatusBarHeight()) / 20.0) / 2.0 < (Height() - getStatusBarHeight()) / 250.0
                ? (int) ((Height() - getStatusBarHeight()) / 250.0)
                : (int) (Height() - (getStatusBarHeight() + oposy + cpad * 2 + altoc)
                - (Height() - getStatusBarHeight()) / 20.0) / 2;

        TEsc = (Height() - getStatusBarHeight()) * 0.0021;
        int mcpad;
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
        // Builds every card view and name label and records their positions; the human's cards
        // also get frames and listeners.
        for (int i = 0; i < njugs; i++) {
            for (int j = 0; j < ncarjug; j++) {
                int nj;
                // In portrait nj is the row of a computer, counting computers only, reversed when
                // play goes counter-clockwise.
                if (!oland){
                    if (hjug < i) nj = i-1;
                    else nj = i;
                    if (!sentidoreloj) {
                        nj = njugs-2-nj;
                    }
                }else nj = 0;
                puesta[i][j] = new tpuesta();

                int ncol = njug2 + ncarjug;
                // hueco entre cartas si caben todas con separación
                int esp = (int) ((Width() - cpad * 2 - ncol * (anchoc + cpad * 2.0)) / (ncol + 1));
                // Landscape side seats, all but the human and the seat opposite, stack their cards
                // vertically at the right or left edge.
                if (oland && njugs != 2 && !(njugs == 4 && i == 2) &&
                        !(njugs == 3 && ((i == 2 && sentidoreloj) || (i == 1 && !sentidoreloj))) && i != hjug) {
                    // jugadores laterales: las cartas se apilan en vertical
                    if (esp > 0) {
                        if (!((i == 1 && sentidoreloj) || (i == 2 && !sentidoreloj && njugs == 3)
                                || (i == 3 && !sentidoreloj))) {
                            int n = ncartoresto + ncarjug;
                            _xp = esp * (n + 1) + cpad + (anchoc + cpad * 2) * n;
                        } else {
                            _xp = esp + cpad;
                        }
                    } else if ((i == 1 && sentidoreloj) || (i == 2 && !sentidoreloj && njugs == 3)
                            || (i == 3 && !sentidoreloj)) {
                        _xp = 0;
                    } else {
                        // When a gap does not fit, the right column is placed at the width share
                        // given by the card count of a row.
                        _xp = (Width() - anchoc - cpad * 2) * 8 / (ncol - 1);
                    }
                    // The first card sits at the seat's row height and each next one drops a sixth
                    // of the way toward the human's row, so the seven cards span that distance.
                    _yp = ((Height() - getStatusBarHeight()) * 1.2 / (fdesteno * (nfilas + 1.0)) * (nj + 1)
                            - (altoc + cpad * 2)) * fdespy
                            + ((Height() - getStatusBarHeight()) * 1 / (nfilas + 1.0) * nfilas
                            + ((Height() - getStatusBarHeight()) * 1 / (nfilas + 1) - (altoc + cpad * 2)) * 0.5
                            - ((Height() - getStatusBarHeight()) * 1.2 / (fdesteno * (nfilas + 1.0)) * (nj + 1)
                            - (altoc + cpad * 2)) * fdespy) / 6.0 * j;
                }else {
                    // Rows space cards evenly with gap esp when they fit, otherwise spread them
                    // across the width with overlap.
                    if (esp > 0) {
                        int n = j + ncartoresto;
                        _xp = esp * (n + 1) + cpad + (anchoc + cpad * 2) * n;
                    } else {
                        _xp = (j + ncartoresto) * (Width() - anchoc - cpad * 2) / (ncol - 1);
                    }
                    _yp = ((Height() - getStatusBarHeight()) * 1.2 / (fdesteno * (nfilas + 1.0)) * (nj + 1)
                            - (altoc + cpad * 2)) * fdespy;
                    if (nj == 0) ymarg = _yp;
                }

                // Smallest free right margin of any card, later used to place the menu icon.
                mmargen1 = Math.min(mmargen1, Width() - (anchoc + _xp + cpad * 2));

                // The human's card gets a rounded frame in which the card view sits inset by cpad,
                // so the frame's colour shows as a ring.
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
                // posivx keeps each human card's x for dragging and for the human's flights.
                if (i == hjug) {
                    Icartas[i][j].getLayoutParams().width = anchoc;
                    Icartas[i][j].getLayoutParams().height = (altoc);
                    RelativeLayout.LayoutParams lp;
                    lp = ((RelativeLayout.LayoutParams) Icartas[hjug][j].getLayoutParams());
                    lp.setMargins(_xp + cpad, oposy + cpad, 0, 0);
                    posivx[j] = cpad + _xp;
                    Icartas[hjug][j].setLayoutParams(lp);

                }else{
                    // A computer card is one view whose padding shows its rounded background as
                    // the ring.
                    Icartas[i][j].getLayoutParams().width = anchoc + cpad * 2;
                    Icartas[i][j].getLayoutParams().height = (altoc + cpad * 2);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius((float) ((altoc / 18.0)));
                    Icartas[i][j].setBackground(gd);
                    setBackgroundEmpty(Icartas[i][j]);
                    RelativeLayout.LayoutParams lp;
                    lp = ((RelativeLayout.LayoutParams) Icartas[i][j].getLayoutParams());
                    ordposy[i][j] = _yp;
                    ordposx[i][j] = _xp;
                    lp.setMargins((_xp), (int) (_yp), 0, 0);
                    Icartas[i][j].setLayoutParams(lp);
                    Icartas[i][j].setPadding(cpad,cpad,cpad,cpad);
                }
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
                    // The name label goes over the cards in grey when placing it below would hit
                    // the score table or the screen bottom, or at large card sizes; otherwise
                    // below the cards.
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
                // Human card ids are their slot numbers 0 to 6 and frame ids 100 plus the slot,
                // which pulsa maps back.
                if (i == hjug) {
                    Icartas[i][j].setOnClickListener(this);
                    Icartas[i][j].setOnLongClickListener(this);
                    Icartas[i][j].setOnTouchListener(this);
                    Icartas[i][j].setId(j);
                    if (oland || j == 0) {
                        Bcartas[j].setOnClickListener(this);
                        Bcartas[j].setId(j+100);
                    }
                }

                // margen1 is the right edge of the human's first card and margend the free width
                // after the last.
                if (i == hjug) {
                    if (j == 0) {
                        margen1 = _xp + cpad*2;
                    }else if (j == 6) {
                        margend = Width() - (_xp+anchoc) + cpad;
                    }
                }
            }
        }
        // Sentinel for the drop search in onTouch, which compares against posivx[i+1].
        posivx[7] = Width();

        findViewById(R.id.LayoutP).setOnTouchListener(this);
        findViewById(R.id.LayoutC).setOnTouchListener(this);
        findViewById(R.id.buttonCerrar).getLayoutParams().height = (int) (TSize * 2.6);
        findViewById(R.id.buttonCerrar).getLayoutParams().width = (int) (TSize * 7.0);
        findViewById(R.id.buttonComb0).getLayoutParams().height = (int) (TSize * 2.6) ;
        findViewById(R.id.buttonComb0).getLayoutParams().width = _anchob;
        findViewById(R.id.buttonComb1).getLayoutParams().height = (int) (TSize * 2.6) ;
        findViewById(R.id.buttonComb1).getLayoutParams().width = _anchob;
        findViewById(R.id.buttonOK).getLayoutParams().height = (int) (TSize * 2.6);
        // In three-player landscape the buttons stack in a column, so OK gets the combination
        // button width.
        if (njugs == 3 && oland) findViewById(R.id.buttonOK).getLayoutParams().width = _anchob;
        else findViewById(R.id.buttonOK).getLayoutParams().width = (int) (TSize * 2.6);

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
        int ancho_me = bp.getHeight();

        // margenbutton is the right margin of the button bar, from the free space after the
        // human's cards or the menu icon size.
        int margenbutton;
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
        // In landscape both menu icons go above the human's row at the right when the cards leave
        // too little margin; in portrait they go to the top when the first row leaves room.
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
        // The button bar sits just above the human's row in landscape and at the bottom right in
        // portrait.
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
        // LayoutC covers from the top down to the human's row.
        lpC.setMargins(0, 0, 0, Height()-getStatusBarHeight()-oposy);
        double _sepi;
        if (cartashd) _sepi = 0.35714285714285715;
        else _sepi = 0.25;

        if (oland) _sep = 0.31;
        else _sep = 0.3;
        // posym matches getmontony, so the piles and their overlays share one y.
        double posym = (Height()-getStatusBarHeight())*_sep*3.0*(nfilas-1)/(nfilas+1.0) + (((Height()-getStatusBarHeight())*_sep*3.0)/(nfilas+1.0) - altoc)/2.0;
        _LayoutP.addView(Imonton = new ImageView(this));
        // The pile view is a card plus the stack offset of round((2*pbaraja-14)/3) steps.
        Imonton.getLayoutParams().width = (int) (anchoc + Math.round((pbaraja*2 - 14)/3.0) * Math.round(sepm * anchoc / oancho) + cpad * 2);
        Imonton.getLayoutParams().height = altoc + cpad * 2;
        RelativeLayout.LayoutParams lpM;
        lpM = ((RelativeLayout.LayoutParams) Imonton.getLayoutParams());
        // Both piles are centred side by side with a cpad*_sepi gap.
        int posxm = (int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * _sepi)) / 2.0);
        lpM.setMargins(posxm,(int) posym,0,0);
        Imonton.setLayoutParams(lpM);
        Imonton.setPadding(cpad,cpad,cpad,cpad);

        RelativeLayout.LayoutParams lpn4;
        lpn4 = ((RelativeLayout.LayoutParams) (findViewById(R.id.TV_NCartas)).getLayoutParams());
        // The pile count badge sits at the pile's right edge near its bottom.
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
        // The discard starts right after the draw pile and its gap; when it would pass the screen
        // edge it is narrowed and loses its right padding.
        int posxd = (int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * _sepi)) / 2.0 + Imonton.getLayoutParams().width + cpad * _sepi);
        lpD.setMargins(posxd,(int) posym,0,0);
        Idescu.setLayoutParams(lpD);
        int marcod;
        if (Imonton.getLayoutParams().width + posxd > Width()) {
            Idescu.getLayoutParams().width = Width() - posxd;
            marcod = 0 ;
        }else {
            Idescu.getLayoutParams().width = Imonton.getLayoutParams().width;
            marcod = cpad ;
        }
        Idescu.setPadding(cpad,cpad,marcod,cpad);

        // ymens centres the message between the piles and the human's row; ymensa is raised for
        // four-player narrow landscape so the laying prompt clears the buttons.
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
        // With the discard top hidden, a long press on the stack acts on the top card, arming a
        // close first while the human must discard.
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
        // A tap on the stack with the top hidden leaves a finished game or forwards the tap to the
        // top card.
        Idescu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pnuevamano && Idescusup.getVisibility() == View.GONE){
                    if (!jugando && !cerrado) fsalir();
                    else pulsa(Idescusup.getId());
                }
            }
        });
        Imonton.setOnTouchListener(this);
        Imonton.setId(1004);

        // Pile and discard bitmaps exclude the padding; dcarmon and dcardes draw on them through
        // monCan and desCan.
        monBmp = Bitmap.createBitmap(Imonton.getLayoutParams().width-cpad*2, altoc,
                Bitmap.Config.ARGB_8888);
        monCan = new Canvas(monBmp);
        Imonton.setImageBitmap(monBmp);
        desBmp = Bitmap.createBitmap(Idescu.getLayoutParams().width-cpad-marcod, altoc ,
                Bitmap.Config.ARGB_8888);
        desCan = new Canvas(desBmp);
        Idescu.setImageBitmap(desBmp);

        // Ianim carries the human's flights and Ianim2 the computers'; elevation keeps them above
        // the cards.
        _LayoutP.addView(Ianim = new ImageView(this));
        Ianim.setScaleType(ImageView.ScaleType.MATRIX);
        Ianim.getLayoutParams().width = anchoc + cpad * 2;
        Ianim.getLayoutParams().height = altoc + cpad * 2;
        Ianim.setPadding(cpad,cpad,cpad,cpad);
        Ianim.setElevation(10);

        _LayoutP.addView(Ianim2 = new ImageView(this));
        Ianim2.setScaleType(ImageView.ScaleType.MATRIX);
        Ianim2.getLayoutParams().width = anchoc + cpad * 2;
        Ianim2.getLayoutParams().height = altoc + cpad * 2;
        Ianim2.setPadding(cpad,cpad,cpad,cpad);
        Ianim2.setElevation(10);

        // Card objects must exist before nuevo deals or carga fills them.
        for (int i = 0; i < 100; i++) {
            carta[i] = new tcarta(0, 0);
        }
        for (int i = 0; i < maxjugs; i++) {
            puntuacion[i] = new tpunt();
        }
        asiglugs();

        asignombres();

        // With an autosave, cargar makes onResume load it; otherwise a new game starts and an
        // explicit save, if asked for, is loaded and its marker cleared so it is not loaded twice.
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

        // Landscape score table: one column per seat with a name cell and twelve hand cells looked
        // up by id name, matching the last twelve hands dmarcador shows.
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
                        findViewById(getResources().getIdentifier("TM_" + i+"_" + j, "id", getPackageName())).getLayoutParams().width = (int) (Width() * 0.035);
                    }
                    RelativeLayout.LayoutParams lpTM;
                    lpTM = ((RelativeLayout.LayoutParams) findViewById(getResources().getIdentifier("tableMarc"+i, "id", getPackageName())).getLayoutParams());
                    findViewById(getResources().getIdentifier("tableMarc"+i, "id", getPackageName())).getLayoutParams().width = (int) (Width() * 0.07);
                    double esp = 0;
                    double espd = 0;
                    // esp is the left offset of each column as a fraction of width; a non-zero
                    // espd aligns the column from the right instead.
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

        findViewById(R.id.imenu2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openContextMenu(findViewById(R.id.LayoutP));
            }
        });
        findViewById(R.id.imenu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openContextMenu(findViewById(R.id.LayoutP));
            }
        });

        // Close toggle while a hand is being played: flips pcerrar and the button text, except in
        // the first round when ppcerrar forbids closing.
        findViewById(R.id.buttonCerrar).setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if (!pnuevamano && mossel && jugando && !cerrado) {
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
        // Taps on the message leave a finished game, confirm laying after a close, or discard the
        // drawn card while the human must discard.
        findViewById(R.id.LayoutM).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pnuevamano) {
                    if (!jugando && !cerrado) fsalir();
                    else if (!jugando && cerrado) finponer();
                    else if (echar) Idescusup.performClick();
                }
            }
        });
        // Table taps do the same when the tapete preference lets the table act as a button.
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
        // A view holds one click listener, so this one, set later, is what the close button runs:
        // it toggles pcerrar whenever no hand is being dealt.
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
        // Selects combination 0 for the human's selection, greying the other button.
        findViewById(R.id.buttonComb0).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pnuevamano) {
                    if (bcomb == 1)
                        ((Button) findViewById(R.id.buttonComb1)).setTextColor(getResources().getColor(R.color.boton));
                    bcomb = 0;
                    ((Button) findViewById(R.id.buttonComb0)).setTextColor(bcoljug[hjug][0]);
                }
            }
        });
        findViewById(R.id.buttonComb1).setOnClickListener( new View.OnClickListener() {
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
        // OK confirms the human's laying after a close.
        findViewById(R.id.buttonOK).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pnuevamano) {
                    if (!jugando && cerrado) finponer();
                }
            }
        });

        // A long press on the message arms a close when the human must discard, then acts as a
        // tap.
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


    protected boolean pusotodas(int j) {
        //retorna true si el jugador ha puesto todas sus cartas
        for (int i = 0; i < ncarjug; i++)
            if (!puesta[j][i].bol) return false;
        return true;
    }

    private void continua() {
        //Los demas jugadores ponen sus cartas sobre la combinacion puesta por jugpuso.
        //poniendo queda a true mientras falte algun jugador por poner
        int jugcp, j, jugcp1, jugpuso1;
        boolean cpj; //resultado de poncar
        // The layer's combination is offered to the seats from after the human up to the layer,
        // wrapping past the last seat; jugpesc is cleared so pone can report a seat that may still
        // add to a run.
        poniendo = false;
        jugcp = jugpesc;
        jugpesc = -1;
        jugpuso1 = jugpuso;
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
            // Second pass for a grown run: seats after the layer, then those before the human,
            // each may add again.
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
            if (online) return;
        }

        // With nobody pending, poncar runs from the layer onward, wrapping, stopping before the
        // human or the closer; the first seat that lays a combination sets cpj, and the chain goes
        // on from there.
        if (!poniendo) {
            dcarpone(jugpuso, combpuso);
            jugpuso1 = jugcerr;
            if (jugcerr <= hjug) jugpuso1 = hjug;
            if (jugpuso >= jugpuso1) jugpuso1 = njugs;
            cpj = false;
            for (j = jugpuso; j < jugpuso1; j++)
                if (!cpj && cerrado) cpj = poncar(j);
            jugcp1 = hjug;
            if (hjug > jugcerr) jugcp1 = jugcerr;
            if (jugpuso1 == njugs) for (j = 0; j < jugcp1; j++) {
                if (!cpj && cerrado) cpj = poncar(j);
            }
            // Nobody else laid and the human has not yet: the human is prompted to select
            // combinations.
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
            // After the human has laid, the hand is scored; cerrado stays true only when sumpuns
            // did not end the game, and then the next hand follows after 3.5*vel ms.
            if (!cpj && pusohjug && cerrado) {
                sumpuns(false, 1);
                if (cerrado) nuevamano(true, false, (int) (vel * 3.5)); //cargar nueva mano
            }
        } else {
            // With cards still pending and the human holding none to lay, the chain continues;
            // otherwise the human is prompted to lay on the layer's combination.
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
     * Marks card k of seat jug as laid on combination comb of seat rj and rings it in rj's colour;
     * the sound plays once per laying step, or always for the human. With b true nothing changes.
     */
    private void ponecar(int rj, int jug, int comb, int k, boolean b) {
        if (!b) {
            dsel2(jug, k, defsep, defanc, coljug[rj][comb], false);
            dibcarta(jug, k);
            puesta[jug][k].bol = true;
            puesta[jug][k].jugpues = rj;
            puesta[jug][k].comb = comb + 1;
            pus = true;
            if (jug == hjug || !scomb) {
                psonido(R.raw.comb);
                scomb = true;
            }
        }
    }

    protected void pone(int jugpuso, int j, int comb, int palpuso, boolean corrida, boolean comprobar) {
        //Con comprobar a true no se pone ninguna carta ni cambian minpuso y maxpuso
        pus = false;
        // Eliminated seats lay nothing.
        if ((npunts > 0) && (puntuacion[j].punts[npunts - 1] >= valsalir)) {
            return;
        }
        if (corrida) {
            do {
                pus = false;
                // Run case: each loose card of the run's suit, or any joker, is tried; a value one
                // below the minimum or one above the maximum extends the run, and the loop repeats
                // while cards were added.
                for (int k = 0; k < ncarjug; k++)
                    if (!puesta[j][k].bol && (ligada[j][k] == 0) &&
                            (((cartasjug[j][k].palo == palpuso) || (cartasjug[j][k].valor == -1)))) {
                        if (cartasjug[j][k].valor == -1) {
                            ponecar(jugpuso, j, comb, k, comprobar);
                        } else if (cartasjug[j][k].valor == minpuso - 1) {
                            if (!comprobar) minpuso--;
                            // jugpesc records this seat when the run can still grow downward.
                            if (minpuso > 1) jugpesc = j;
                            ponecar(jugpuso, j, comb, k, comprobar);
                        }
                        if (cartasjug[j][k].valor == maxpuso + 1) {
                            if (!comprobar) maxpuso++;
                            // The top end can still grow below 10 in a 40-card deck and below 12
                            // in a 48-card deck.
                            if (((maxpuso < 10) && (pbaraja == 40)) || ((maxpuso < 12) && (pbaraja == 48))) {
                                jugpesc = j;
                            }
                            ponecar(jugpuso, j, comb, k, comprobar);
                        }
                    }
                // A seat's own unlaid run of the same suit that touches either end is laid whole,
                // its cards attached and the bounds widened to its ends.
                for (int com = 0; com < 2; com++)
                    if (esc[j][com] && !puscomb[j][com]) { //comprueba si puede ponerse en las escaleras
                        minmaxesc(j, com);
                        if ((minmm == maxpuso + 1 || maxmm == minpuso - 1) && (palmm == this.palpuso)) {
                            puscomb[j][com] = true;
                            //Recorro las cartas del jugador ligadas a esta escalera
                            //solo estas podran ponerse a la sombra
                            for (int i = 0; i < ncarjug; i++) {
                                if (ligada[j][i] == com + 1) ponecar(jugpuso, j, comb, i, comprobar);
                            } //Actualizo los limites máximo y mínimo de cada escalera
                            if (minmm == maxpuso + 1 && !comprobar) maxpuso = maxmm;
                            if (maxmm == minpuso - 1 && !comprobar) minpuso = minmm;
                            jugpesc = j;
                        }
                    }
            } while (pus);
        } else {
            //Valor de las cartas de la combinacion puesta
            int cval = -1;
            // cval holds the value of the real cards linked to comb in jugpuso's hand; its jokers
            // are passed over. It stays -1 when none is linked, and then only wildcards match.
            for (int k = 0; k < ncarjug; k++) {
                if (ligada[jugpuso][k] == comb + 1 && cartasjug[jugpuso][k].valor != -1) {
                    cval = cartasjug[jugpuso][k].valor;
                }
            }
            //Combinacion propia (no escalera) con cartas de ese valor
            int compv = -1;
            // compv is the player's own unplaced trio of the same value, so its cards may be laid
            // on too. It is -1 when there is none.
            for (int k = 0; k < ncarjug; k++) {
                for (int compa = 0; compa < 2; compa++)
                    if (cartasjug[j][k].valor == cval && ligada[j][k] == compa + 1 &&
                            !esc[j][compa] && !puscomb[j][compa]) compv = compa + 1;
            }
            // Set case: loose cards, or cards of the seat's own matching trio, that have the set's
            // value or are jokers are laid.
            for (int k = 0; k < ncarjug; k++) {
                if (!puesta[j][k].bol) {
                    int tmp = ligada[j][k];
                    if (((tmp == 0) || (tmp == compv)) && ((cartasjug[j][k].valor == cval) || (cartasjug[j][k].valor == -1)))
                        ponecar(jugpuso, j, comb, k, comprobar);
                }
            }
        }
    }

    private void finponer() {
        int[] c = new int[ncarjug];
        boolean cpua, bcarta;
        // Only acts after a close, outside play and when no computer step is pending.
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
            // c collects the cards selected for the first combination; puntsotroj starts as the
            // points of all other cards.
            for (int i = 0; i < ncarjug; i++) {
                c[i] = -1;
                if (sels[i][0]) {
                    c[ci++] = i;
                } else puntsotroj += vcarta(cartasjug[hjug][i].valor);
            }
            // One or two selected cards cannot form a combination.
            if ((ci > 0) && (ci < 3)) {
                psonido(R.raw.error);
                showToast(getString(R.string.combnovalida1), Toast.LENGTH_SHORT);
                cpua = false;
            }
            // Seven selected slots plus -1 for slot 7 are checked; esc keeps whether each
            // combination is a run.
            if ((ci != 0) && !comm(hjug, c[0], c[1], c[2], c[3], c[4], c[5], c[6], -1) && cpua) {
                psonido(R.raw.error);
                showToast(getString(R.string.combnovalida), Toast.LENGTH_SHORT);
                cpua = false;
            } else esc[hjug][0] = besc;
            int ci1 = 0;
            for (int i = 0; i < ncarjug; i++) {
                c[i] = -1;
                if (sels[i][1]) c[ci1++] = i;
                else c[i] = -1;
            }
            // The second combination is checked the same way and its cards taken off puntsotroj,
            // leaving the loose points.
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
                if (ci1 != 0) for (int i = 0; i < ncarjug; i++) {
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
                for (int i = 0; i < ncarjug; i++) {
                    if (sels[i][1]) {
                        sels[i][1] = false;
                        sels[i][0] = true;
                        dsel2(hjug, i, defsep, defanc, coljug[hjug][0], false);
                    }
                }
            }
            // When the human lays nothing but the last table row scanned uses no laid card, a
            // dialog asks to confirm; yes clears the links and lays nothing.
            if (advertencia && (jugcerr != hjug) && cpua) {
                ci = 0;
                for (int i = 0; i < ncarjug; i++)
                    if (sels[i][1] || sels[i][0]) ci++;
                if (ci == 0) {
                    //No ha seleccionado nada teniendo combinaciones sin poner: se le advierte
                    ncoms = 0;
                    reinicializa(0);
                    combinaciones(hjug);
                    bcarta = false;
                    for (int a = 0; a < ncoms; a++) {
                        bcarta = true;
                        for (int i = 0; i < ncarjug; i++)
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
                                        for (int i = 0; i < ncarjug; i++) ligada[hjug][i] = 0;
                                        menos[hjug] = false;
                                        poncar(hjug);
                                    }
                                });
                        alertDialog = builder.create();
                        if (!isFinishing()) alertDialog.show();
                        return;
                    }
                }
            }
            // menos holds only when the human closed normally and every card is selected, letting
            // all cards go down at once.
            if (cpua) {
                setMens("");
                if ((jugcerr == hjug) && !cerrfin) menos[hjug] = true;
                else menos[hjug] = false;
                for (int i = 0; i < ncarjug; i++)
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
                // Otherwise poncar lays the selected combinations one at a time.
                if (!menos[hjug]) poncar(hjug);
                else {
                    if (isSignedIn()) {
                        if (online)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_hacer_10_online));
                        else
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_hacer_10_contra_cpu));
                    }
                    atenuar();
                    // Laying everything at once makes the human the layer with no combination, and
                    // both combinations count as laid.
                    jugpuso = hjug; //Cierra el jugador humano con todas sus cartas puestas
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
                // i2 skips to the last twelve hands, so cell p-i2 is always between 0 and 11.
                if (npunts - 1 > 11) i2 = npunts - 12;
                else i2 = 0;
                for (int i = 0; i < njugs; i++) {
                    ((TextView) findViewById
                            (getResources().getIdentifier("TM_Jug" + i, "id", getPackageName())))
                            .setText(nombres[i]);
                    for (int p = i2; p < npunts; p++) {
                        // punmin is the lowest total of the hand; red marks a rejoin, grey a total
                        // above it without chinchon, bold green the lowest or a chinchon.
                        int punmin = 1000;
                        for (int j = 0; j < njugs; j++) {
                            if (puntuacion[j].punts[p] < punmin)
                                punmin = puntuacion[j].punts[p];
                        }
                        int c;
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
                String separador;
                if (((double) Height() * 1. / Width() >= 1.85) && (njugs == 4))
                    separador = "/";
                else separador = " / ";
                String tmp = "";
                //La puntuacion del humano va primero
                if (npunts > 0)
                    tmp += (puntuacion[hjug].chinchon[npunts - 1] ? "CH" : Integer.toString(puntuacion[hjug].punts[npunts - 1]));
                else
                    tmp = "";
                for (int j = 0; j < njugs; j++) {
                    if (npunts > 0)
                        tmp += (j == hjug ? "" : separador + (puntuacion[j].chinchon[npunts - 1] ? "CH" : Integer.toString(puntuacion[j].punts[npunts - 1])));
                    else {
                        if (j > 0) tmp += separador;
                        tmp += "0";
                    }
                }
                ((TextView) findViewById(R.id.textViewPartida)).setText(tmp);
            }
            ((TextView) findViewById(R.id.textPartida)).setText(getString(R.string.partida) +
                    " " + getString(R.string.a) + " " + valsalir);
        } else if (tmospar == 1) {
            // Mode 1 appends each latest total, or CH after a chinchon, to the name labels.
            for (int j = 0; j < njugs; j++) {
                String mal = ": 0";
                if (npunts > 0) {
                    mal = (puntuacion[j].chinchon[npunts - 1] ? ": CH" : ": " + puntuacion[j].punts[npunts - 1]);
                }
                if (online) {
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

    // suma los puntos de la ronda a cada jugador y comprueba si la partida ha terminado
    protected void sumpuns(boolean chinchon, int jugador){
        // Scores the hand: carries each total forward, adds the hand's points, then ends the game
        // or lets eliminated seats rejoin; a chinchon only marks the hand.
        int[] sumados=new int[njugs];
        if (sumo){
            Depuracion2("Error - SUMO!!!!"+pausado+cerrado+jugando+jugador,true);
            return;
        }
        sumo=true;
        // Once maxpun hands are stored, every hand moves down one place and the last entry's flags
        // are cleared.
        if (npunts<maxpun){
            npunts++;
        }else{
            //desplazo las puntuaciones para dejar sitio a la nueva
            for (int k=0;k<npunts-1;k++){
                for (int j=0;j<njugs;j++){
                    puntuacion[j].punts[k]=puntuacion[j].punts[k+1];
                    puntuacion[j].regan[k]=puntuacion[j].regan[k+1];
                    puntuacion[j].chinchon[k]=puntuacion[j].chinchon[k+1];
                }
            }
            for (int j=0;j<njugs;j++) puntuacion[j].regan[npunts-1]=puntuacion[j].chinchon[npunts-1]=false;
        }
        int eliminados=0;
        int maxpunt=0;
        for (int j=0;j<njugs;j++){
            if (npunts>1){
                puntuacion[j].punts[npunts-1]=puntuacion[j].punts[npunts-2];
            }else{
                puntuacion[j].punts[npunts-1]=0;
            }
            if (puntuacion[j].punts[npunts-1]<valsalir){
                // A seat whose seven cards all form one run scores -50 with one joker, -25 with
                // two, 0 without.
                boolean escarriba=esc[j][0];
                boolean escabajo=esc[j][1];
                int sinvalor=0;
                for (int k=0;k<ncarjug;k++){
                    if (ligada[j][k]!=1) escarriba=false;
                    if (ligada[j][k]!=2) escabajo=false;
                    if (cartasjug[j][k].valor==-1) sinvalor++;
                }
                sumados[j]=0;
                // A seat that laid everything at once scores -10; otherwise its unlaid cards are
                // summed with vcarta, e.g. a 3 and a face card under pfiguras 2 give 13.
                if (!escarriba&&!escabajo){
                    if (menos[j]){
                        sumados[j]=-10;
                    }else{
                        for (int k=0;k<ncarjug;k++){
                            if (!puesta[j][k].bol){
                                sumados[j]+=vcarta(cartasjug[j][k].valor);
                            }
                        }
                    }
                }else if (sinvalor==1){
                    sumados[j]=-50;
                }else if (sinvalor==2){
                    sumados[j]=-25;
                }
                puntuacion[j].punts[npunts-1]=puntuacion[j].punts[npunts-1]+sumados[j];
            }else{
                //el jugador ya estaba eliminado
                sumados[j]=-1;
            }
            // maxpunt is the highest total still below valsalir, the level rejoining seats come
            // back at.
            if (puntuacion[j].punts[npunts-1]>=valsalir){
                eliminados++;
            }else if (puntuacion[j].punts[npunts-1]>maxpunt){
                maxpunt=puntuacion[j].punts[npunts-1];
            }
        }
        findViewById(R.id.buttonComb0).setVisibility(View.GONE);
        findViewById(R.id.buttonComb1).setVisibility(View.GONE);
        findViewById(R.id.buttonOK).setVisibility(View.GONE);
        ddorso=false;
        // All seats out ends the game in a tie, one left wins, otherwise rejoins are handled.
        if (!chinchon){
            if (eliminados==njugs){
                //todos eliminados: empate
                for (int j=0;j<njugs;j++){
                    if (j!=hjug){
                        redcarjug(j,false,false);
                    }
                }
                dmarcador();
                jugando=false;
                cerrado=false;
                if (!online){
                    part++;
                    sppart++;
                    if (isSignedIn()&&leido==0&&initcpu>=minrec&&ppart==0){
                        Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_partidas_jugadas_cpu),part);
                    }else{ppart++;}
                }
                setMens(getString(R.string.empatamos));
                guardrecords(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity1.this);
                builder.setMessage(getString(R.string.tempatamos))
                        .setCancelable(false)
                        .setPositiveButton( getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //reinicio el numero de cartas guardado
                                SharedPreferences pref2 = getSharedPreferences("Chinchon", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor2=pref2.edit();
                                editor2.putInt("Rootncartas",0);
                                editor2.commit();
                                salir=true;
                                finish();
                            }
                        });
                alertDialog = builder.create();
                if (!Activity1.this.isFinishing()){
                    alertDialog.show();
                }
            }else if (eliminados==njugs-1){
                //solo queda un jugador: ese gana
                int ganador=-1;
                for (int j=0;j<njugs;j++){
                    if (j!=hjug){
                        redcarjug(j,false,false);
                    }
                    if (puntuacion[j].punts[npunts-1]<valsalir){
                        ganador=j;
                    }
                }
                dmarcador();
                gana(ganador,false,false,true);
            }else{
                //reenganche de los eliminados con la puntuacion maxima de los que siguen
                if (reeng!=0){
                    // Example: valsalir 100, survivors at 60 and 85: an eliminated seat with
                    // rejoins left returns at 85 and the hand is marked as a rejoin.
                    for (int j=0;j<njugs;j++){
                        int reenganches=0;
                        for (int k=0;k<npunts-1;k++){
                            if (puntuacion[j].regan[k]){
                                reenganches++;
                            }
                        }
                        if (puntuacion[j].punts[npunts-1]>=valsalir){
                            if (reeng==-1||reenganches<reeng){
                                puntuacion[j].punts[npunts-1]=maxpunt;
                                puntuacion[j].regan[npunts-1]=true;
                            }
                        }
                    }
                }
                // A human still out after rejoins loses the game.
                if (puntuacion[hjug].punts[npunts-1]>=valsalir){
                    for (int j=0;j<njugs;j++){
                        if (j!=hjug){
                            redcarjug(j,false,false);
                        }
                    }
                    gana(-1,false,true,true);
                }
            }
        }else{
            // On a chinchon only the flag is set; cerrar calls gana next.
            puntuacion[jugcerr].chinchon[npunts-1]=true;
        }
        if (!chinchon){
            dmarcador();
        }
        if (!chinchon){
            //muestro el resumen de puntos de la ronda
            String texto="";
            for (int j=0;j<njugs;j++){
                if (j!=hjug){
                    redcarjug(j,false,false);
                }
                // Eliminated seats show only their total; the others show the hand's points and
                // total.
                String sumado= sumados[j]!=-1 ? sumados[j]+" " : "";
                texto=texto+nombres[j]+": "+sumado+"("+puntuacion[j].punts[npunts-1]+")";
                if (j<njugs-1){
                    texto=texto+"\n";
                }
            }
            if (toast!=null){
                toast.cancel();
            }
            ((TextView)findViewById(R.id.textMarcador)).setText(texto);
            // The summary slides up from the bottom for 3.5 seconds.
            Transition transition=new Slide(Gravity.BOTTOM);
            transition.setDuration(600);
            transition.addTarget(R.id.textMarcador);
            TransitionManager.beginDelayedTransition((ViewGroup)findViewById(R.id.LayoutP),transition);
            findViewById(R.id.textMarcador).setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    findViewById(R.id.textMarcador).setVisibility(View.GONE);
                }
            },3500);
        }
        if (cerrado){
            ddorso=true;
        }
    }

    /**
     * Ends the game: updates counters, submits scores and unlocks achievements when signed in, and
     * shows a dialog that closes the screen.
     */
    protected void gana(int jugador, boolean lastmanchinchon, boolean perdi, boolean nuevapartida){
        String mensa;
        // xtotal is 0 only when pgan, pperd and ppond are 0; when a submission condition fails,
        // the p-prefixed counter is raised instead.
        long xtotal=pgan+pperd+(long)ppond*10;
        jugando=false;
        cerrado=false;

        // Demonstrations, online games and calls that are not a new game leave the statistics
        // alone.
        if (!demostracion && nuevapartida && !online){
            part++;
            sppart++;
            if(isSignedIn()&&leido==0&&initcpu>=minrec&&xtotal==0) {
                Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).
                        submitScore(getString(R.string.leaderboard_partidas_jugadas_cpu),part);
            }else{ppart++;}

        }
        if (jugador==hjug){
            mensa=getString(R.string.ganaspartida);
            //busco la minima puntuacion de los demas jugadores
            int max=1000;
            for (int i=0;i<njugs;i++){
                if ((i!=hjug)&&(puntuacion[i].punts[npunts-1]<max)){
                    max=puntuacion[i].punts[npunts-1];
                }
            }
            if (!demostracion && nuevapartida&& !online){
                gan++;
                spgan++;
                // A win weighs half the player count, so 1 in a two-player game and 2 in a
                // four-player game.
                pond+=(1.*njugs/2.);
                sppond+=(1.*njugs/2.);
                if (isSignedIn()&&leido==0&&initcpu>=minrec&&xtotal==0){
                    Games.getLeaderboardsClient(Activity1.this,GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_partidas_ganadas_cpu),gan);
                    Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_victorias_ponderadas_cpu),(long) (pond*10));
                    Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_partidas_perdidas_cpu),perd);
                }else{pgan++; ppond+=1.*njugs/2.;}
                if (lastmanchinchon){
                    cjug+=1;
                    spcjug+=1;
                    if (isSignedIn()&&leido==0&&initcpu>=minrec&&pcjug==0){
                    Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_chinchones_jugador_cpu),cjug);}else{pcjug++;}
                }
                // desbloqueo si gano por encima de 50/75/100
                else if (isSignedIn()){
                    // max is the lowest other total; with others at 90 and the human at 30, the
                    // margin of 60 unlocks the over-50 achievement only.
                    if (max-puntuacion[hjug].punts[npunts-1]>50){
                    Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                       (getString(R.string.achievement_ganar_partida_cpu_50_o_ms));
                    }
                    if (max-puntuacion[hjug].punts[npunts-1]>75){
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_ganar_partida_cpu_75_o_ms));
                    }
                    if (max-puntuacion[hjug].punts[npunts-1]>100){
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_ganar_partida_cpu_100_o_ms));
                    }
                }
                if (isSignedIn()) {
                    if (leido==0&&initcpu>=minrec){
                    Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).
                            setStepsImmediate
                            (getString(R.string.achievement_conseguir_100_victorias_ponderadas_contra_cpu), (int) (pond*10));
                    }
                    //si es partida a dos, a tres o a cuatro
                    if (njugs==2){
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_ganar_partida_2_jugadores_contra_cpu));
                    }

                    else if (njugs==3){
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_ganar_partida_3_jugadores_contra_cpu));
                    }
                    else if (njugs==4){
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_ganar_partida_4_jugadores_contra_cpu));
                    }
                }
            }

        }else {
            if (perdi){
                mensa= getString(R.string.pierdespartida);

            }else {

                mensa = getString(R.string.ganapartida) + " " + nombres[jugador];

            }
            if (!demostracion && nuevapartida&& !online) {
                perd++;
                spperd++;
                if (isSignedIn()&&leido==0&&initcpu>=minrec&&xtotal==0) {Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).
                        submitScore(getString(R.string.leaderboard_partidas_ganadas_cpu),gan);
                    Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).
                       submitScore(getString(R.string.leaderboard_victorias_ponderadas_cpu),(long) (pond*10));
                    Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).
                       submitScore(getString(R.string.leaderboard_partidas_perdidas_cpu),perd);} else{pperd++;}

                if (lastmanchinchon) {
                    cord++;
                    spcord++;
                if (isSignedIn()&&leido==0&&initcpu>=minrec&&pcord==0) {
                    Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_chinchones_cpu),cord);}else{pcord++;}
                }
            }
        }
        // After 100 games, weighted wins above half the games played unlock an achievement.
        if (part>=100&&!demostracion&&nuevapartida&&isSignedIn()&&!online){
            if (pond>part/2&&leido==0&&initcpu>=minrec){
                Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                       (getString(R.string.achievement_ganar_cpu_en_partidas));
            }
        }
        if (!demostracion&&nuevapartida)
        {if (!lastmanchinchon&&!online){
            //busco la mejor puntuación
            if ((puntuacion[hjug].punts[npunts-1]) < mjpar) {
                // The lowest final total without a chinchon is kept as the best score.
                mjpar = (puntuacion[hjug].punts[npunts-1]);
            }
            if ((puntuacion[hjug].punts[npunts-1]) < spmjpar) {
                spmjpar = (puntuacion[hjug].punts[npunts-1]);
            }
            if ((puntuacion[hjug].punts[npunts-1]) < pmjpar) {
                if(isSignedIn()&&leido==0&&initcpu>=minrec&&pmjpar==defrec2) {Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this)).
                        submitScore(getString(R.string.leaderboard_mejor_puntuacin_cpu),puntuacion[hjug].punts[npunts-1]);}
                else{
                pmjpar=(puntuacion[hjug].punts[npunts-1]);}
            }
        }
            guardrecords(true);
        }
        setMens(mensa);
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity1.this);

        // Accepting clears the autosave marker and closes the screen, so a finished game is never
        // resumed.
        builder.setMessage(mensa)
                .setCancelable(false)
                .setPositiveButton( getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //reinicio el numero de cartas guardado
                        SharedPreferences pref2 = getSharedPreferences("Chinchon", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor2=pref2.edit();
                        editor2.putInt("Rootncartas",0);
                        editor2.commit();
                        salir=true;
                        finish();

                    }
                });
        if (oland) {
            builder.setNeutralButton(getString(R.string.marcador),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }

                    });
        }
           alertDialog = builder.create();
        if (!Activity1.this.isFinishing()){
            alertDialog.show();
        }

    }

    // función que calcula  la mejor combinación de un jugador

    private void ligcars(int jugador){
        int puntos,puntos2;
        int mejorcom;
        ncoms=0;
        reinicializa(0);
        combinaciones(jugador);
        if (ncoms>0){
        newcoms(ncoms);
        puntos=200;
        mejorcom=-1;
        // Picks the row with the fewest loose points, the lowest index among ties since the scan
        // runs downward, and copies it into ligada.
        for (int i1=ncoms-1;i1>=0;i1--){
            puntos2=0;
            for (int j=0;j<ncarjug;j++){
                if (comms[i1][j]==0){
                    puntos2= puntos2 + vcarta(cartasjug[jugador][j].valor);
                }

            }
            if (puntos2<=puntos){
                puntos=puntos2;
                mejorcom=i1;
            }

        }
        }else{mejorcom=-1;}
        // No combination leaves every card loose and both run flags cleared.
        if (mejorcom==-1) {
            for (int j=0;j<ncarjug;j++){
                ligada[jugador][j]=0;
            }
            esc[jugador][0]=false;
            esc[jugador][1]=false;

        }
        else{
            boolean tienecomb1=false;
            boolean tienecomb2=false;
            for (int j=0;j<ncarjug;j++){
                ligada[jugador][j]=comms[mejorcom][j];
                if (ligada[jugador][j]==1)tienecomb1=true;
                if (ligada[jugador][j]==2)tienecomb2=true;
            }
            esc[jugador][0]=comesc[mejorcom][0];
            esc[jugador][1]=comesc[mejorcom][1];
            // When both combinations exist and only the first is a run, the two are swapped so the
            // run becomes combination 2.
            if (tienecomb1&&tienecomb2&&esc[jugador][0]&&!esc[jugador][1]){
                for (int j=0;j<ncarjug;j++) {
                    if (ligada[jugador][j] == 1) {
                        ligada[jugador][j] = 2;
                    } else if (ligada[jugador][j] == 2) {
                        ligada[jugador][j] = 1;
                    }
                }
                esc[jugador][0] = false;
                esc[jugador][1] = true;
            }
        }
}


    // calcula el valor minimo, el maximo y el palo de las cartas de una combinacion del jugador

    protected void minmaxesc(int jugador, int valor){
        // minmm stays 20 and maxmm -1 when no real card is linked to the combination; palmm keeps
        // its previous value then.
        minmm=20;
        maxmm=-1;
        for (int i=0;i<ncarjug;i++){
            if ((ligada[jugador][i]==valor+1)&&(cartasjug[jugador][i].valor!=-1)){
                palmm=cartasjug[jugador][i].palo;
                if (cartasjug[jugador][i].valor>maxmm){maxmm=cartasjug[jugador][i].valor;}
                if (cartasjug[jugador][i].valor<minmm){minmm=cartasjug[jugador][i].valor;}
            }
        }
    }

// dibuja una carta de un jugador que no es el humano
    private void dibcarta(int jugador, int i1){
        // Only computer cards change image; the human's hand is redrawn by dcarjug.
        if (jugador!=hjug) {
                Icartas[jugador][i1].setImageBitmap(numeros(cartasjug[jugador][i1]));
                Icartas[jugador][i1].invalidate();
        }

    }

    // atenua las cartas de la combinacion puesta por el jugador seleccionado
    protected void atenuar(){
        // Dims or clears the rings of the combination just laid, on every seat that holds cards of
        // it, according to seleccion.
        if ((seleccion==1)||(jugpuso==-1)||(combpuso==-1)){
            return;
        }
        else{
            for(int i=0;i<njugs;i++){
                for (int j=0;j<ncarjug;j++){
                    if ((puesta[i][j].jugpues==jugpuso)&&(puesta[i][j].comb==combpuso+1)) {
                        if (seleccion == 2) {
                            Drawable r;
                            if (hjug==i){
                                r = Bcartas[j].getBackground();
                            }
                            else{
                                r = Icartas[i][j].getBackground();
                            }
                            if (r!=null)
                                r.setAlpha(95);
                        }
                        else {
                            if (hjug!=i) {
                                setBackgroundEmpty(Icartas[i][j]);
                            }
                        }
                    }
                }
            }
        }

    }



  //sombrea o anilla una combinacion de cartas existente en el tablero segun lo que indiquemos

    protected void dsel2(int jug, int cart, int sep, int anc, int bcolor, boolean boblig) {
        // Icartas is indexed by player, as the setup lays the rows out. The human's cards are in
        // Bcartas.

        if (hjug==jug) {

            // The human's frame always takes the colour; with boblig in dimming mode it drops to
            // alpha 95.
            setBackgroundColor(Bcartas[cart], bcolor);
            if (boblig&&seleccion==2){
                    Bcartas[cart].getBackground().setAlpha(95);
            }
        }
        else {
                // A computer card keeps no ring for boblig in mode 0.
                if (!boblig||seleccion!=0) {
                        setBackgroundColor(Icartas[jug][cart], bcolor);
                        if (boblig&&seleccion==2){
                          Icartas[jug][cart].getBackground().setAlpha(95);
                        }

                }
        }



    }

    //****************************COLOCAR CARTAS DE UN JUGADOR TRAS CERRAR
    protected boolean poncar(int jugpues) {
        int p;
        boolean b = false;
//si el jugador ha salido fuera no pone
        if ((npunts > 0) && (puntuacion[jugpues].punts[npunts - 1] >= valsalir))
            return false;
        // The human lays each selected, unlaid combination in turn, and the other seats add to it
        // through pone.
        if (jugpues == hjug) {

            for (p = 0; p < 2; p++) {
//compruebo si no ha puesto ya esta combinación
                if (!poniendo && !pusohjug)
                    if (puscomb[hjug][p] == false) {
                        boolean pone = false;
                        for (int q = 0; q < ncarjug; q++)
                            if (sels[q][p]) pone = true;
                        if (pone) {
                            dcarpone(hjug, p);//borro los botones
                            puscomb[hjug][p] = true;
// pone el indicador de quien ha echado
                            if ((jugpuso != hjug) || (p == 1)) {
                             atenuar();
                            }
                            // The human becomes the layer; for a run its bounds and suit are taken
                            // from minmaxesc.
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
                            // A run that another seat extended keeps laying going, through
                            // continua or a prompt to the human.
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
                // Once the human has finished, the seats from after the human up to the closer,
                // wrapping, lay with poncar; the first that lays a combination stops the loop.
                int k;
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
                // A seat that laid keeps the chain going, so scoring waits.
                if (bb || !cerrado) return true;

                // Nobody left to lay: the hand is scored and the next one dealt after 3.5*vel ms
                // if the game goes on.
                sumpuns(false, 2);

                if (cerrado)
                    nuevamano(true, false, (int) (vel * 3.5));
            }
            return b;
        } else if ((jugcerr == jugpues) && (!cerrfin))//si cerró sin final puede poner todas de una vez
            menos[jugpues] = true;
        else
            menos[jugpues] = false;

        // A computer lays everything at once only when it closed normally and every card is in a
        // combination.
        for (p = 0; p < ncarjug; p++)
            if (ligada[jugpues][p] == 0) menos[jugpues] = false;

        if (menos[jugpues]) {
            //PONE TODAS SUS CARTAS
            if (!scomb) {
                psonido(R.raw.comb);
                scomb = true;

            }

            for (p = 0; p < ncarjug; p++) {
                puscomb[jugpues][0] = true;
                puscomb[jugpues][1] = true;
                puesta[jugpues][p].bol = true;
                puesta[jugpues][p].comb = ligada[jugpues][p];
                puesta[jugpues][p].jugpues = jugpues;
                dibcarta(jugpues, p);
//COLOCO LA CARTA DEL COLOR DEL JUGADOR CON SU PUNTUACIÓN
                dsel2(jugpues, p, defsep, defanc, coljug[jugpues][ligada[jugpues][p] - 1], true);
            }
            return false;
        } else {
//compruebo si alguna combinación le sirve
            boolean bb = false;
            // Otherwise it lays its first unlaid combination, makes it the combination being laid
            // on and offers it to the seats up to the human.
            for (p = 0; p < 2; p++) {
                int q;
                if (!bb) {
//comprobar que aún no haya puesto esta combinación
                    if (!puscomb[jugpues][p]) {
                        for (q = 0; q < ncarjug; q++) {
                            if ((ligada[jugpues][q] == p + 1) && (puesta[jugpues][q].bol == false)) {
                                puesta[jugpues][q].bol = true;
                                puesta[jugpues][q].jugpues = jugpues;
                                puesta[jugpues][q].comb = p + 1;

//COLOCO LA CARTA DEL COLOR DEL JUGADOR CON SU PUNTUACIÓN
                                dibcarta(jugpues, q);
                                dsel2(jugpues, q, defsep, defanc, coljug[jugpues][p], false);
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
                            if (hjug < jugpues) k = njugs;
                            else k = hjug;
                            for (q = jugpues + 1; q < k; q++)
                                pone(jugpues, q, p, palpuso, escpuso, false);
                            if (k == njugs)
                                for (q = 0; q < hjug; q++)
                                    pone(jugpues, q, p, palpuso, escpuso, false);
                            // If the human has nothing more to lay, the chain continues; otherwise
                            // the human is asked to add cards.
                            if (pusotodas(hjug))
                                continua();
                            else {
                                scomb = false;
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
        int ymargen;
        // Laying prompts use the raised position ymensa so the buttons below stay clear.
        if (s.equals(getString(R.string.poncartas)) || s.equals(getString(R.string.pontuscartas)))
            ymargen = ymensa;
        else
            ymargen = ymens;
        RelativeLayout.LayoutParams lp;
        lp = (RelativeLayout.LayoutParams) findViewById(R.id.LayoutM).getLayoutParams();
        lp.setMargins(0, ymargen, 0, 0);
        findViewById(R.id.LayoutM).setLayoutParams(lp);

    }

    public void ordcars(int jug) {
//ordeno las cartas por combinación y valor
        int p, q;
        if (jug == hjug) ligcars(hjug);
        // Puts combined cards before loose ones, combination 1 before 2, and values ascending
        // within a group; cards, links, laying records and the human's selections move together.
        for (p = 0; p < ncarjug; p++) {
            for (q = p + 1; q < ncarjug; q++) {
                if (((ligada[jug][q] < ligada[jug][p]) || (ligada[jug][p] == 0)) && (ligada[jug][q] != 0)
                        || (( ligada[jug][q] == ligada[jug][p]) && (cartasjug[jug][q].valor < cartasjug[jug][p].valor))) {
                    tcarta c = cartasjug[jug][q];
                    int a = ligada[jug][q];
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
        // Moves each joker of a run in front of the card after a gap: 3, 5 and a joker sort as
        // joker, 3, 5, then the joker moves between them to give 3, joker, 5.
        for (q = 0; q < ncarjug; q++) {
            if ((ligada[jug][q] != 0) && (o == ligada[jug][q]) && (ant != 0)
                    && (cartasjug[jug][q].valor - ant > 1)) {
                p = 0;
                int cant = 0;
                while (true) {
                    if ((cartasjug[jug][p].valor == -1) && (ligada[jug][p] == ligada[jug][q])) {
//muevo el comodín justo delante de la carta q
                        tcarta carta = cartasjug[jug][p];
                        int ligada = this.ligada[jug][p];
                        boolean[] sel = sels[p];
                        tpuesta puesta = this.puesta[jug][p];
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
                    // Stops when the scan reaches q or enough jokers moved to fill the gap.
                    if ((p >= q) || (cant == (cartasjug[jug][q].valor - ant - 1))) {
                        o = 0;
                        ant = 0;
                        break;
                    }
                }
            }
            if (cartasjug[jug][q].valor != -1) {
                ant = cartasjug[jug][q].valor;
                o = ligada[jug][q];
            }
        }
    }

    /**
     * Closes the hand for seat jug: stops play, checks for a chinchon, then starts laying from the
     * closer.
     */
    public void cerrar(int jug, boolean cerrfin) {
        // Clearing sumo lets this hand be scored once.
        sumo = false;
        findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
        if (!online) selactjug(-1, jug);
        this.cerrfin = cerrfin;
        jugcerr = jug;
        jugando = false;
        cerrado = true;
        psonido(R.raw.cerrar);

        // A human who closes after drawing from the pile consumes that card here; a computer's
        // draw is consumed in finecharord.
        if (comon && !cerrfin)//REPARTIR CARTA DESPUES DE LA CERRADA
            if (jug == hjug) {
                ncarta++;
                ncarq--;
            }
        dcarmon();
        dncartas();
        dcardes();
        pausado = false;
        // Offline, every computer picks its best combination and sorts its cards before laying.
        for (int p = 0; p < njugs; p++) {
            if ((p != hjug) && (!online)) {
                ligcars(p);
                ordcars(p);
            }
        }

//******************************************COMPROBAR SI HAY CHINCHON
        int p, hu = 0;
        for (p = 0; p < ncarjug; p++)
            if (cartasjug[jug][p].valor == -1)//comprobar si hay comodines
                hu++;

        // All seven cards in one run with no joker is a chinchon: it is scored as such and the
        // game ends.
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

            // A computer closer lays first and the seats after it follow, up to the human; the
            // first seat that lays a combination ends the loop.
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

            // If nobody laid, the human is prompted to select combinations.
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

    /**
     * Takes the top pile card off the count; on an empty pile it reshuffles once and on the second
     * exhaustion closes the hand. Returns true only when it did one of those, having redrawn the
     * discard.
     */
    public boolean decmon(int jug) {
        tcarta[] car= new tcarta[50];
        boolean ac = true;
        ncarta++;
        ncarq--;
//***************************************************REPARTIR CARTAS
        int d = 0;
        if (pcomodines > 1)
            d = pcomodines - 1;
        if (ncarta >= (nbars * pbaraja + d))
            if (dvuel) {
                // The second exhaustion closes for the current seat with cerrfin set, and the top
                // discard reverts to the card below it.
                cardes = antcardes;
                cerrar(jug, true);
            }//la ultima carta de la ultima baraja, cierro con final
            else {
                // First exhaustion: everything not held in hands or on top of the discard is
                // reshuffled.
                dvuel = true;
//CAMBIO DE BARAJA
//Recojo cartas de los jugadores con su valor
                ncarta = njugs * ncarjug;
                int p, q, i;
                for (p = 0; p < njugs; p++)
                    for (q = 0; q < ncarjug; q++) {
                        // Card values are snapshotted into car before the hands are repointed at
                        // the first slots of carta, because those slots may still be the objects
                        // another hand holds; copying in place would overwrite cards not yet read.
                        // car has 50 entries, so njugs * ncarjug must not exceed 50.
                        car[p * ncarjug+q] = new tcarta(cartasjug[p][q].valor,
                                cartasjug[p][q].palo);
                        cartasjug[p][q] = carta[p * ncarjug+q];
                    }

                if (descu) {
                    carta[ncarta].valor = cardes.valor;
                    carta[ncarta].palo = cardes.palo;
                    cardes = carta[ncarta];
                    antcardes = cartacero;
                    ncarta++;
                }
                // The hands now occupy carta[0 .. njugs*ncarjug-1], followed by the kept discard, so
                // ncarta marks the first card that baraja may reorder.
                for (i = 0; i < njugs * ncarjug; i++) {
                    carta[i].valor = car[i].valor;
                    carta[i].palo = car[i].palo;
                }

                 // baraja keeps the first ncarta slots and shuffles the rest around them.
                 baraja(nbars,ncarta);
                ncarq = nbars * pbaraja - ncarta + d;
                dcardes();
            } else
            ac = false;

        dcarmon();
        dncartas();
        return ac;
    }

    /**
     * Lays the human's card c on the combination being laid on and rings it in the layer's colour.
     */
    private void jugpone(int com) {

        dsel2(hjug, com, defsep, defanc, coljug[jugpuso][combpuso], false);
        psonido(R.raw.comb);

        puesta[hjug][com].bol = true;
        puesta[hjug][com].jugpues = jugpuso;
        puesta[hjug][com].comb = combpuso + 1;
        // As jugdespone keeps it: with the human's cards on the run, the others pass again.
        if (escpuso) jugpesc = hjug;
    }

    /**
     * Takes back the human's card c from the combination being laid on.
     */
    private void jugdespone(int com) {

        setBackgroundEmpty(Bcartas[com]);

        puesta[hjug][com].bol = false;
        puesta[hjug][com].jugpues = 0;
        puesta[hjug][com].comb = 0;

        // jugpesc marks the human again only if other cards of the human still sit on the run.
        jugpesc = -1;
        if (escpuso)
            for (int e = 0; e < ncarjug; e++)
                if (puesta[hjug][e].jugpues == jugpuso && puesta[hjug][e].comb == combpuso + 1)
                    jugpesc = hjug;

    }

    /**
     * Finishes the human throwing away the card just drawn from the pile; returns 2 when the human
     * closed and 1 otherwise.
     */
    protected int finechar2() {
        pfinanimacion = 0;
        pausado = false;
        setMens("");

        // A close armed without the button shown is disarmed when it is not allowed.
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
                if (!mossel) {
                    pcerrar = false;
                    ((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
                    ((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
                }
            }
        }

        // The drawn card becomes the discard top and the previous top goes beneath.
        if (comon) antcardes = cardes;
        cardes = carta[ncarta];

        // decmon advances the pile and the next seat plays; after the last seat the turn wraps to
        // seat 0.
        if (!cerrado) if (jugando) {
            if (!decmon(hjug)) dcardes();
            if (!cerrado) if (jugando) {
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

    /**
     * Finishes the human discarding hand card animo; vale false means animechar already made the
     * swap and moved the discard.
     */
    protected int finechar(int animo, boolean vale) {
        tcarta echada = cartasjug[hjug][animo];//carta que se descarta
        // The card drawn from the pile, or the taken discard, replaces the discarded one.
        if (vale) {
            if (comon)
                cartasjug[hjug][animo] = carta[ncarta];//HAGO EL CAMBIO DE LA CARTA
            else
                cartasjug[hjug][animo] = cardes;//HAGO EL CAMBIO DE LA CARTA

            Icartas[hjug][animo].setImageBitmap(numeros(cartasjug[hjug][animo]));
        }
        pfinanimacion = 0;

        pausado = false;

        setMens("");

        // A valid close ends the turn here; a close after taking the discard restores the card
        // that lay beneath it.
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
        // The discarded card becomes the top.
        if (vale) {
            if (comon) antcardes = cardes;
            cardes = echada;
        }

        // Only a draw from the pile advances it.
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

    /**
     * Handles every touch: double taps on the table re-sort the human's hand, a drag on a human
     * card moves it to another slot, and a short or long release is turned into a click or a long
     * click.
     */
    @Override
    public boolean onTouch(final View v,  MotionEvent event) {

        // A second finger or a hand being dealt makes the whole gesture ignored.
        if (event.getPointerCount() > 1||pnuevamano) return true;  // Multitouch
        Depuracion2("Mll_ont:"+v.getId()+" 2131165188 2131165187 2131165191",false);

        if (event.getAction() == MotionEvent.ACTION_DOWN&&
                (v.getId()==R.id.LayoutP||v.getId()==R.id.LayoutC||
                v.getId()==Idescu.getId()||v.getId()==Imonton.getId())&&
                (!pausado||!online)  ){
            // A second touch within 300 ms sorts and redraws the hand with its selection and
            // laying rings, unless the human's first discard step is in flight.
            if (event.getEventTime()-antt<300){      //Doble pulsación para devolver todas la cartas.
                if (pfinanimacion==0||pfinanimacion >= 200){
                    ordcars(hjug);
                    dcarjug();

                    for (int i = 0; i < ncarjug; i++) {
                        boolean nfondo=false;
                        for (int j = 0; j < 2; j++) {
                            if (sels[i][j]) {
                                dsel2(hjug,i,defsep,defanc,coljug[hjug][j],(jugpuso!=hjug||combpuso!=j)&&poniendo);
                                nfondo = true;
                            }
                            if (puesta[hjug][i].bol&&puesta[hjug][i].comb==j+1) {
                                if (puesta[hjug][i].jugpues != hjug) {
                                    dsel2(hjug,i,defsep,defanc,coljug[puesta[hjug][i].jugpues][j],(puesta[hjug][i].jugpues!=jugpuso||puesta[hjug][i].comb!=combpuso+1||!poniendo));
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
                // Moves under 1 pixel plus 3% of the horizontal density, at least 3 pixels, count
                // as a tap.
                int umbral=(int)(1.0+0.03*getResources().getDisplayMetrics().xdpi);
                if (umbral<3) umbral=3;
                if (!movida&&(
                                Math.abs(event.getX() - antx) >umbral
                                ||Math.abs(event.getY() - anty) >umbral)) {
                    Imover.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    Bcartas[mov].setVisibility(View.GONE);
                    movida=true;
                }
                // Imover follows the finger by accumulating the pointer deltas from the card's
                // starting position.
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
            // The same double tap on a card re-sorts the hand during play.
            if (event.getEventTime()-antt<300&&(jugando)){//Doble pulsación para devolver todas la cartas.
                mov=-1;
                ordcars(hjug);
                dcarjug();

                for (int i = 0; i < ncarjug; i++) {

                    boolean nfondo=false;
                    for (int j = 0; j < 2; j++) {
                        if (sels[i][j]) {
                            dsel2(hjug,i,defsep,defanc,coljug[hjug][j],(jugpuso!=hjug||combpuso!=j)&&poniendo);
                            nfondo = true;
                        }
                        if (puesta[hjug][i].bol&&puesta[hjug][i].comb==j+1) {
                            if (puesta[hjug][i].jugpues != hjug) {
                                dsel2(hjug,i,defsep,defanc,coljug[puesta[hjug][i].jugpues][j],(puesta[hjug][i].jugpues!=jugpuso||puesta[hjug][i].comb!=combpuso+1||!poniendo));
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
            // Only human card ids start a drag; posx and posy begin at the card's own place.
            if (v.getId()<ncarjug&&v.getId()>=0) {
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
                int hueco=-1;

                if (movida) {
                    v.setVisibility(View.VISIBLE);
                    Bcartas[mov].setVisibility(View.VISIBLE);
                    Imover.setVisibility(View.GONE);
                    // Only drops lower than a card height above the human's row count; hueco is
                    // found by comparing the drop x with the card positions.
                    if (posy> oposy-altoc ){
                        // Hueco donde se suelta la carta
                        for (int i=0;i<ncarjug;i++){
                            if (!(((i!=mov-1)&&
                                    (posx>posivx[i]&&
                                            posx<posivx[i+1]))||
                                    (i==0&&posx<posivx[i]))) continue;
                            hueco=i;
                        }
                    }
                    if (hueco!=-1&&hueco!=mov) {
                        b1=true;
                        tcarta cartamov=cartasjug[hjug][mov];
                        int ligadamov=ligada[hjug][mov];
                        boolean[] selmov=sels[mov];
                        tpuesta puestamov=puesta[hjug][mov];
                        // Moving left shifts the cards between drop and origin right, taking the
                        // slot after hueco when the drop lies past its start; moving right shifts
                        // them left. Links, laying records and selections move with the cards.
                        if (hueco<mov) {
                            //Left

                            if (!(posx < posivx[hueco])) hueco++;

                            for (int i=mov;i>hueco;i--){
                                cartasjug[hjug][i]=cartasjug[hjug][i-1];
                                ligada[hjug][i]=ligada[hjug][i-1];
                                sels[i]=sels[i-1];
                                puesta[hjug][i]=puesta[hjug][i-1];
                            }
                        } else if (hueco>mov) {
                            //Right
                            for (int i=mov;i<hueco;i++){
                                cartasjug[hjug][i]=cartasjug[hjug][i+1];
                                ligada[hjug][i]=ligada[hjug][i+1];
                                sels[i]=sels[i+1];
                                puesta[hjug][i]=puesta[hjug][i+1];
                            }
                        } else {
                            hueco=-1;
                        }
                        if (hueco!=-1) {
                            cartasjug[hjug][hueco]=cartamov;
                            puesta[hjug][hueco]=puestamov;
                            ligada[hjug][hueco]=ligadamov;
                            sels[hueco]=selmov;

                            dcarjug();

                            for (int i = 0; i < ncarjug; i++) {

                                boolean nfondo=false;
                                for (int j = 0; j < 2; j++) {
                                    if (sels[i][j]) {
                                        dsel2(hjug,i,defsep,defanc,coljug[hjug][j],(jugpuso!=hjug||combpuso!=j)&&poniendo);
                                        nfondo = true;
                                    }
                                    if (puesta[hjug][i].bol&&puesta[hjug][i].comb==j+1) {
                                        if (puesta[hjug][i].jugpues != hjug) {
                                            dsel2(hjug,i,defsep,defanc,coljug[puesta[hjug][i].jugpues][j],(puesta[hjug][i].jugpues!=jugpuso||puesta[hjug][i].comb!=combpuso+1||!poniendo));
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

            // A release without a drag acts as a long click after 700 ms held, otherwise as a
            // click.
            if (!b1&&!movida) {
                if (event.getEventTime()-antt>700) v.performLongClick();    //Simula toque largo o corto si no se ha arrastrado la carta.
                else v.performClick();
            }
        }
        return true;
    }

    @Override
    public boolean onLongClick(View v) {

        // Human cards: during the discard step a long press arms a close, otherwise it switches
        // between the two combination buttons, then the card is tapped.
        if (pnuevamano) return false;
        if  (v.getId()<ncarjug){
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
            // A long press on the discard top arms a close while the human must discard and then
            // taps it.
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


    
    /**
     * Reads the display and play preferences; it must run before the card views are built.
     */
    public void cargaconf(){

        SharedPreferences data;
        data = getSharedPreferences("Chinchon", Context.MODE_PRIVATE);

        mosncartas = data.getInt("mosncartas",1);
        animacion = data.getBoolean("animacion",true);
        sonido = data.getBoolean("sonido",true);
        // When tmospar is unset, the older mospar key decides: reading it with both defaults tells
        // whether it exists; missing or true gives 2, false gives 0.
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

        if (demostracion) vel*=1.5;
    }


    

	/**
	 * Restores a game saved by graba under the same key prefix, re-links cards to the deck
	 * objects, redraws the table and resumes any pending step.
	 */
	public void carga(String root) {
		Depuracion2("carga", false);
		SharedPreferences mPrefs = getSharedPreferences("Chinchon", MODE_PRIVATE);
		int ncartas = mPrefs.getInt(root + "ncartas", 0);
		// A save is present only when its card count is not zero.
		if (ncartas == 0) {
			showToast(getString(R.string.nocarga), Toast.LENGTH_SHORT);
			return;
		}
		pcomodines = mPrefs.getInt(root + "pcomodines", 0);
		int un = (pcomodines > 1) ? pcomodines - 1 : 0;
		ncarta = ncartas;
		online = mPrefs.getBoolean(root + "online", false);
		pausado = mPrefs.getBoolean(root + "pausado", false);
		pfinanimacion = mPrefs.getInt(root + "pfinanimacion", 0);
		pnuevamano = mPrefs.getBoolean(root + "pnuevamano", false);
		demostracion = mPrefs.getBoolean(root + "demostracion", false);
		ojug = mPrefs.getInt(root + "ojug", 0);
		njugs = mPrefs.getInt(root + "njugs", 0);
		nbars = mPrefs.getInt(root + "nbars", 0);
		pbaraja = mPrefs.getInt(root + "pbaraja", 0);
		hjug = mPrefs.getInt(root + "hjug", 0);
		jugemp = mPrefs.getInt(root + "jugemp", 0);
		ncarq = mPrefs.getInt(root + "ncarq", 0);
		jugcerr = mPrefs.getInt(root + "jugcerr", 0);
		npunts = mPrefs.getInt(root + "npunts", 0);
		jugpesc = mPrefs.getInt(root + "jugpesc", 0);
		jugpuso = mPrefs.getInt(root + "jugpuso", 0);
		combpuso = mPrefs.getInt(root + "combpuso", 0);
		minpuso = mPrefs.getInt(root + "minpuso", 0);
		palpuso = mPrefs.getInt(root + "palpuso", 0);
		maxpuso = mPrefs.getInt(root + "maxpuso", 0);
		echar = mPrefs.getBoolean(root + "echar", false);
		comon = mPrefs.getBoolean(root + "comon", false);
		reeng = mPrefs.getInt(root + "reeng", 0);
		descu = mPrefs.getBoolean(root + "descu", true);
		dvuel = mPrefs.getBoolean(root + "dvuel", false);
		escpuso = mPrefs.getBoolean(root + "escpuso", false);
		pusohjug = mPrefs.getBoolean(root + "pusohjug", false);
		cerrfin = mPrefs.getBoolean(root + "cerrfin", false);
		jugando = mPrefs.getBoolean(root + "jugando", false);
		poniendo = mPrefs.getBoolean(root + "poniendo", false);
		cerrado = mPrefs.getBoolean(root + "cerrado", false);
		redib = mPrefs.getBoolean(root + "redib", false);
		ddorso = mPrefs.getBoolean(root + "ddorso", false);
		String mesg = mPrefs.getString(root + "mesg", "");
		bcomb = mPrefs.getInt(root + "bcomb", 0);
		pcerrar = mPrefs.getBoolean(root + "pcerrar", false);
		int cval, cpal;
		// The deck is restored first, so the cards read later can be matched to its objects by
		// value and suit.
		for (int i = 0; i < pbaraja * nbars + un; i++) {
			cval = mPrefs.getInt(root + "cartavalor" + i, 0);
			carta[i].valor = cval;
			cpal = mPrefs.getInt(root + "cartapalo" + i, 0);
			carta[i].palo = cpal;
		}
		cval = mPrefs.getInt(root + "cardesvalor", 0);
		cpal = mPrefs.getInt(root + "cardespalo", 0);
		// The discard top is re-linked to a deck object with the same value and suit; with several
		// decks the last match is taken.
		if (cval == 0)
			cardes = cartacero;
		else {
			for (int i = 0; i < pbaraja * nbars + un; i++) {
				if (cpal == carta[i].palo && cval == carta[i].valor)
					cardes = carta[i];
			}
		}
		cval = mPrefs.getInt(root + "antcardesvalor", 0);
		cpal = mPrefs.getInt(root + "antcardespalo", 0);
		if (cval == 0)
			antcardes = cartacero;
		else {
			for (int i = 0; i < pbaraja * nbars + un; i++) {
				if (cpal == carta[i].palo && cval == carta[i].valor)
					antcardes = carta[i];
			}
		}
		for (int i = 0; i < njugs; i++) {
			nivel[i] = mPrefs.getInt(root + "nivel" + i, 0);
			nombres[i] = mPrefs.getString(root + "nombre" + i, "");
			for (int j = 0; j < npunts; j++) {
				puntuacion[i].punts[j] = mPrefs.getInt(root + i
						+ "puntuacionpunts" + j, 0);
				puntuacion[i].regan[j] = mPrefs.getBoolean(root + i
						+ "puntuacionregan" + j, false);
				puntuacion[i].chinchon[j] = mPrefs.getBoolean(root + i
						+ "puntuacionchinchon" + j, false);
			}
		}
		for (int i = 0; i < njugs; i++) {
			menos[i] = mPrefs.getBoolean(root + "menos" + i, false);
			for (int j = 0; j < ncarjug; j++) {
				cval = mPrefs.getInt(root + "carta" + i + "valor" + j, 0);
				cpal = mPrefs.getInt(root + "carta" + i + "palo" + j, 0);
				// Hand cards are re-linked the same way, so they are the deck's own objects as
				// decmon expects.
				if (cval != 0) {
					for (int l = 0; l < pbaraja * nbars + un; l++) {
						if (cpal == carta[l].palo && cval == carta[l].valor) {
							cartasjug[i][j] = carta[l];
						}
					}
				} else
					cartasjug[i][j] = cartacero;
				ligada[i][j] = mPrefs.getInt(root + i + "ligada" + j, 0);
				puesta[i][j].bol = mPrefs.getBoolean(root + i + "puesta" + j
						+ "bol", false);
				puesta[i][j].jugpues = mPrefs.getInt(root + i + "puesta" + j
						+ "jugpues", 0);
				puesta[i][j].comb = mPrefs.getInt(root + i + "puesta" + j
						+ "comb", 0);
				if (i == hjug) {
					sels[j][0] = mPrefs.getBoolean(root + j + "sels" + 0,
							false);
					sels[j][1] = mPrefs.getBoolean(root + j + "sels" + 1,
							false);
				}
			}
			for (int j = 0; j < 2; j++) {
				esc[i][j] = mPrefs.getBoolean(root + i + "esc" + j, false);
				puscomb[i][j] = mPrefs.getBoolean(root + i + "puscomb" + j,
						false);
			}
			// Slot 7 always restarts empty.
			cartasjug[i][7] = cartacero;
		}
		valsalir = mPrefs.getInt(root + "valsalir", 0);
		valcerr = mPrefs.getInt(root + "valcerr", 0);
		pccierre = mPrefs.getInt(root + "pccierre", 0);
		pfiguras = mPrefs.getInt(root + "pfiguras", 0);
		ppcerrar = mPrefs.getBoolean(root + "ppcerrar", false);
		primera = mPrefs.getBoolean(root + "primera", false);
		pmsg = mPrefs.getBoolean(root + "pmsg", false);
		HandlerI.postDelayed(new Runnable() {
			public void run() {
				findViewById(R.id.blackLayout).setVisibility(View.GONE);
			}
		}, 500);
		// Outside play, the close, combination and OK buttons are set to match a closed or laying
		// hand.
		if (!jugando) {
			findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
			if (pcerrar) {
				((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.bcerrar));
				((TextView) findViewById(R.id.buttonCerrar))
						.setText(getString(R.string.ok) + " "
								+ getString(R.string.cerrar));
			}
			if (mossel && cerrado) {
				findViewById(R.id.buttonOK).setVisibility(View.VISIBLE);
			}
			if (poniendo || !cerrado) {
				if (poniendo) {
					((TextView) findViewById(R.id.Mens))
							.setTextColor(coljug[jugpuso][combpuso]);
				}

			} else {
				if (mossel) {
					findViewById(R.id.buttonComb0).setVisibility(View.VISIBLE);
					findViewById(R.id.buttonComb1).setVisibility(View.VISIBLE);
					if (bcomb == 0)
						((Button) findViewById(R.id.buttonComb0))
								.setTextColor(bcoljug[hjug][0]);
					else {
						((Button) findViewById(R.id.buttonComb0))
								.setTextColor(getResources().getColor(R.color.boton));
						((Button) findViewById(R.id.buttonComb1))
								.setTextColor(bcoljug[hjug][1]);
					}
				}
			}
		}
		scomb = false;
		setMens(mesg);
		// Redraws every ring: the human's selections and cards laid on others' combinations, and
		// each computer's laid cards, dimmed unless part of the combination being laid on.
		for (int i = 0; i < njugs; i++) {
			if (i == hjug) {
				for (int j = 0; j < ncarjug; j++) {
					for (int k = 0; k < 2; k++) {
						if (sels[j][k])
							dsel2(hjug, j, defsep, defanc, coljug[hjug][k],
									((jugpuso != hjug) || (combpuso != k))
											&& poniendo);
						if (puesta[hjug][j].bol)
							if (puesta[hjug][j].comb == k + 1
									&& puesta[hjug][j].jugpues != hjug)
								dsel2(
										hjug,
										j,
										defsep,
										defanc,
										coljug[puesta[hjug][j].jugpues][k],
										!((puesta[hjug][j].jugpues == jugpuso)
												&& (puesta[hjug][j].comb == combpuso + 1) && poniendo));
					}
				}
			} else {
				for (int j = 0; j < ncarjug; j++) {
					for (int k = 0; k < 2; k++) {
						if (puesta[i][j].bol)
							if (puesta[i][j].comb == k + 1)
								dsel2(
										i,
										j,
										defsep,
										defanc,
										coljug[puesta[i][j].jugpues][k],
										!((puesta[i][j].jugpues == jugpuso)
												&& (puesta[i][j].comb == combpuso + 1) && poniendo));
					}
				}
			}
			// Computer hands show faces when a hand is being dealt or a closed hand is paused with
			// no animation pending.
			if (i != hjug)
				if ((pausado && !online && cerrado && pfinanimacion == 0)
						|| pnuevamano)
					dcarord(i, false);
				else
					dcarord(i, true);
		}
		// Drawing only happens once the human's first card exists.
		if (cartasjug[0][0].valor != 0) {
			dcarjug();
			dcardes();
			dcarmon();
			dmarcador();
			dncartas();
		}
		// Explicit loads, or an unfinished request, show the computers' level after 500 ms; nive
		// is -1 when the computers' levels differ.
		if (!root.equals("Root") || pmsg) {
			pmsg = true;
			HandlerI.postDelayed(new Runnable() {
				public void run() {
					if (pmsg) {
						pmsg = false;
						int nive = nivel[1];
						for (int i = 2; i < njugs; i++)
							if (nivel[i] != nive)
								nive = -1;
						String msg;
						if (nivel[hjug] == -1)
							msg = getString(R.string.nivel)
									+ " "
									+ getString(R.string.naleatorio);
						else if (nive == 0)
							msg = getString(R.string.nivel)
									+ " "
									+ getString(R.string.nprincipiante);
						else if (nive == 1)
							msg = getString(R.string.nivel) + " "
									+ getString(R.string.nintermedio);
						else if (nive == 2)
							msg = getString(R.string.nivel) + " "
									+ getString(R.string.navanzado);
						else
							msg = "";
						showToast(msg, Toast.LENGTH_LONG);
					}
				}
			}, 500);
		}
		// resume whatever animation or turn was pending when the game was saved
		if (pausado && !online) {
			// The checks run in this order: 500 and 501 finish a computer's turn, 200 the human's
			// pile discard, 300+c the second leg of a hand swap (e.g. 305 finishes card 5 without
			// swapping again), 100+c a swap not yet done.
			if (pfinanimacion >= 500) {
				finecharord(ojug, pfinanimacion != 500);

			} else if (pfinanimacion == 200)
				finechar2();
			else if (pfinanimacion >= 300)
				finechar(pfinanimacion - 300, false);
			else if (pfinanimacion >= 100)
				finechar(pfinanimacion - 100, true);
			else if (pnuevamano)
				nuevamano(true, false, vel * 4);
			else if (!cerrado && jugando)
				ordenador(ojug, vel * 2);
		} else {
			if (!online && jugando && !cerrado)
				selactjug(hjug, -1);
		}
		// A loaded game that has ended shows its message with a button that leaves.
		boolean dialogopen;
		if (alertDialog != null)
			dialogopen = alertDialog.isShowing();
		else
			dialogopen = false;
		if (!jugando && !cerrado && !dialogopen)
			cargadiag();

	}

	private void cargadiag() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(((TextView) findViewById(R.id.Mens)).getText().toString())
				.setCancelable(false)
				.setPositiveButton(getString(R.string.aceptar),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								fsalir();
							}
						});
		if (oland) {
			builder.setNeutralButton(getString(R.string.marcador),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
		alertDialog = builder.create();
		if (!isFinishing())
			alertDialog.show();
	}

	/**
	 * Returns the advert state to the caller with result code 100 and leaves.
	 */
	protected void salir() {
		getIntent().getExtras();
		Intent intent = new Intent();
		intent.putExtra("Anuncioi", anuncioi);
		setResult(100, intent);
		fsalir();
	}

	/**
	 * Clears the autosave marker so the next start does not resume this game.
	 */
	private void fsalir() {
		if (!online) {
			SharedPreferences mPrefs = getSharedPreferences("Chinchon", MODE_PRIVATE);
			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putInt("Rootncartas", 0);
			ed.commit();
		}
		salir = true;
		finish();
	}

	/**
	 * Writes the full game state under the given key prefix: Root for the autosave in onPause,
	 * empty for a save the player asked for.
	 */
	public void graba(String root) {
		SharedPreferences mPrefs = getSharedPreferences("Chinchon", MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean(root + "online", online);
		ed.putBoolean(root + "pausado", pausado);
		ed.putInt(root + "pfinanimacion", pfinanimacion);
		ed.putBoolean(root + "pnuevamano", pnuevamano);
		ed.putBoolean(root + "demostracion", demostracion);
		ed.putInt(root + "ojug", ojug);
		ed.putInt(root + "njugs", njugs);
		ed.putInt(root + "nbars", nbars);
		ed.putInt(root + "hjug", hjug);
		ed.putInt(root + "jugemp", jugemp);
		ed.putInt(root + "ncarq", ncarq);
		// The card count doubles as the marker that a save exists.
		ed.putInt(root + "ncartas", ncarta);
		ed.putInt(root + "jugcerr", jugcerr);
		ed.putInt(root + "npunts", npunts);
		ed.putInt(root + "jugpesc", jugpesc);
		ed.putInt(root + "jugpuso", jugpuso);
		ed.putInt(root + "combpuso", combpuso);
		ed.putInt(root + "minpuso", minpuso);
		ed.putInt(root + "palpuso", palpuso);
		ed.putInt(root + "maxpuso", maxpuso);
		ed.putBoolean(root + "echar", echar);
		ed.putBoolean(root + "comon", comon);
		ed.putInt(root + "reeng", reeng);
		ed.putBoolean(root + "descu", descu);
		ed.putBoolean(root + "dvuel", dvuel);
		ed.putBoolean(root + "escpuso", escpuso);
		ed.putBoolean(root + "pusohjug", pusohjug);
		ed.putBoolean(root + "cerrfin", cerrfin);
		ed.putBoolean(root + "jugando", jugando);
		ed.putBoolean(root + "poniendo", poniendo);
		ed.putBoolean(root + "cerrado", cerrado);
		ed.putBoolean(root + "redib", redib);
		ed.putBoolean(root + "ddorso", ddorso);
		ed.putInt(root + "cardesvalor", cardes.valor);
		ed.putInt(root + "cardespalo", cardes.palo);
		ed.putInt(root + "antcardesvalor", antcardes.valor);
		ed.putInt(root + "antcardespalo", antcardes.palo);
		for (int i = 0; i < njugs; i++) {
			ed.putInt(root + "nivel" + i, nivel[i]);
			ed.putString(root + "nombre" + i, nombres[i]);
			for (int j = 0; j < npunts; j++) {
				ed.putInt(root + i + "puntuacionpunts" + j,
						puntuacion[i].punts[j]);
				ed.putBoolean(root + i + "puntuacionregan" + j,
						puntuacion[i].regan[j]);
				ed.putBoolean(root + i + "puntuacionchinchon" + j,
						puntuacion[i].chinchon[j]);
			}
		}
		int un = (pcomodines > 1) ? pcomodines - 1 : 0;
		for (int i = 0; i < pbaraja * nbars + un; i++) {
			ed.putInt(root + "cartavalor" + i, carta[i].valor);
			ed.putInt(root + "cartapalo" + i, carta[i].palo);
		}
		for (int i = 0; i < njugs; i++) {
			ed.putBoolean(root + "menos" + i, menos[i]);
			for (int j = 0; j < ncarjug; j++) {
				// Empty hand slots are written as value and suit 0, which carga reads back as
				// cartacero.
				if (cartasjug[i][j] != null) {
					ed.putInt(root + "carta" + i + "valor" + j,
							cartasjug[i][j].valor);
					ed.putInt(root + "carta" + i + "palo" + j,
							cartasjug[i][j].palo);
				} else {
					ed.putInt(root + "carta" + i + "valor" + j, 0);
					ed.putInt(root + "carta" + i + "palo" + j, 0);
				}
				ed.putInt(root + i + "ligada" + j, ligada[i][j]);
				ed.putBoolean(root + i + "puesta" + j + "bol", puesta[i][j].bol);
				ed.putInt(root + i + "puesta" + j + "jugpues",
						puesta[i][j].jugpues);
				ed.putInt(root + i + "puesta" + j + "comb", puesta[i][j].comb);
				if (i == hjug) {
					ed.putBoolean(root + j + "sels" + 0, sels[j][0]);
					ed.putBoolean(root + j + "sels" + 1, sels[j][1]);
				}
			}
			for (int j = 0; j < 2; j++) {
				ed.putBoolean(root + i + "esc" + j, esc[i][j]);
				ed.putBoolean(root + i + "puscomb" + j, puscomb[i][j]);
			}
		}
		ed.putString(root + "mesg",
				((TextView) findViewById(R.id.Mens)).getText().toString());
		ed.putInt(root + "bcomb", bcomb);
		ed.putBoolean(root + "pcerrar", pcerrar);

		ed.putInt(root + "valsalir", valsalir);
		ed.putInt(root + "valcerr", valcerr);
		ed.putInt(root + "pccierre", pccierre);
		ed.putInt(root + "pbaraja", pbaraja);
		ed.putInt(root + "pfiguras", pfiguras);
		ed.putBoolean(root + "ppcerrar", ppcerrar);
		ed.putBoolean(root + "primera", primera);
		ed.putInt(root + "pcomodines", pcomodines);
		ed.putBoolean(root + "pmsg", pmsg);

		ed.commit();
	}

	/**
	 * Back leaves at once in demonstrations, online games or when no hand is in progress;
	 * otherwise, outside a computer's turn, it asks whether to save first.
	 */
	@Override
	public void onBackPressed() {
		if (!pnuevamano) {
			if (demostracion || online || !(jugando || cerrado)) {
				salir();
			} else {
				if (!pausado) {
					new AlertDialog.Builder(this)
							.setMessage(getString(R.string.grabar))
							.setPositiveButton(getString(R.string.si),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											graba("");
											salir();
										}
									})
							.setNeutralButton(getString(R.string.cancelar),
									null)
							.setNegativeButton(getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											salir();
										}
									}).show();
				} else {
					showToast(getString(R.string.esperaturno), Toast.LENGTH_SHORT);
				}
			}
		}
	}


	/**
	 * A card: values 1 to 10 or 12 depending on the deck, suits 1 to 4, and value -1 with a
	 * negative suit for a joker.
	 */
	public class tcarta
	{
        int valor;
        int palo; //1:oro , 2:copa 3: espada 4: basto
        //Joker => palo<0
        public tcarta(int Nvalor,int Npalo)
        {
            valor=Nvalor;
            palo=Npalo;

        }
        /**
         * Drawable name for the face: suit prefix, the value shown (8 to 10 become 10 to 12 in a
         * 40-card deck) and hd for HD cards; e.g. value 8 of suit 2 in HD gives cop10hd.
         */
        public String getbitmapname()
        {
			// The else belongs to the inner if, so a negative suit gives the ace of oros image
			// with pcomodines 1 and the joker image otherwise.
			if (palo<0) if (pcomodines==1)
			{
				if (cartashd) return "oro1hd"; else return "oro1";
			} else
			{
				if (cartashd) return "jokerhd"; else return "joker";
			}
            String s;
            if (palo==1) s="oro"; else
                    if (palo==2) s= "cop"; else
                            if (palo==3) s= "esp"; else
                                                   s="bas";
            int v=valor;
            if (v>7) if (pbaraja==40) v+=2;
            if (cartashd) s+=Integer.toString(v) + "hd";
            else     s+=Integer.toString(v);
            return s;
        }
    }

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{		
		int id=item.getItemId();
		if (id==R.id.salir)
		{
			onBackPressed();
		} else
		if (id==R.id.opciones)
		{
			Intent intent2 = new Intent(this,opciones1.class);
			startActivityForResult(intent2,100);
		} else
		if (id==R.id.ayuda)
		{
			if (pausado&&!online)
			{
				showToast(getString(R.string.esperaturno),Toast.LENGTH_SHORT);
			} else
			if (!demostracion)
			{
				Intent intent3 = new Intent(this, Ayuda.class);
				startActivityForResult(intent3, 101);
			}
		} else
		if (id==R.id.cancelar)
		{
			onCancelar();
		} else
        if (id==R.id.ordenar)
		if (!pausado)
		{
			// Sorting redraws the hand and every selection and laying ring, as onTouch does after
			// a double tap.
			ordcars(hjug);
			dcarjug();
			int cj; boolean bol;
			for (int c=0;c<ncarjug;c++)
			{
				bol=false;
				for (cj=0;cj<2;cj++)
				{
					
					if (sels[c][cj])
					{
						dsel2(hjug,c,defsep,defanc,coljug[hjug][cj],((jugpuso!=hjug)||(combpuso!=cj))&&poniendo);  
						bol=true;
					}
					if (puesta[hjug][c].bol)
					if (puesta[hjug][c].comb==cj+1) 
					{
						if (puesta[hjug][c].jugpues!=hjug)
						{
							dsel2(hjug,c,defsep,defanc,coljug[puesta[hjug][c].jugpues][cj],
									 (puesta[hjug][c].jugpues!=jugpuso)||
									  (puesta[hjug][c].comb!=combpuso+1)||
									  !poniendo);  
							bol=true;
						}
					}
				}
				if (!bol) setBackgroundEmpty(Bcartas[c]);
			}		
		} else showToast(getString(R.string.esperaturno),Toast.LENGTH_SHORT);
		
		
		return super.onContextItemSelected(item);
	}
		

	
	/**
	 * After the options screen the game screen restarts with the same extras; the autosave written
	 * in onPause brings the game back.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
	    super.onActivityResult(requestCode, resultCode, intent);
	    if (requestCode==100)
	    if(!online)
	    {		    	
	    	Bundle extras=getIntent().getExtras();
	    	Intent intent2 = new Intent(this,Activity1.class);
	    	intent2.putExtra("Anuncioi",anuncioi);
	    	intent2.putExtra("Anunciof",anunciof);
	    	intent2.putExtra("Cargar",false);
	    	intent2.putExtra("Demo",false);
	    	intent2.putExtra("Height",extras.getInt("Height",0));
	    	intent2.putExtra("Width",extras.getInt("Width",0));
	    	intent2.putExtra("StatusBar",extras.getInt("StatusBar",0));
	    	startActivity(intent2);		
	    	finish();

	    }
			 	  
	}
	         
        
    
	public void onPause() 
	{
	     super.onPause();
	    // A drag cut short restores the hidden card and frame.
	    if (mov!=-1) 
        {
        	if (movida)
        	{
        		Icartas[hjug][mov].setVisibility(View.VISIBLE);
        		Bcartas[mov].setVisibility(View.VISIBLE);
        		Imover.setVisibility(View.GONE);
        	}
        	mov=-1;
        }	     
	    if ((alertDialog!=null)) if (alertDialog.isShowing()) alertDialog.dismiss();

	    
        // Pending turn steps are dropped; the autosave keeps pausado and pfinanimacion so carga
        // can restart them.
        HandlerOrd.removeCallbacksAndMessages(null);
        HandlerI.removeCallbacksAndMessages(null);
	    
	    // Offline games are autosaved unless the screen is being left on purpose.
	    if (!salir) if (!online)
	    {
	    	graba("Root");
	    	cargar=true;
	    }


	}
    public void onResume() 
    {
    	super.onResume();
    	if (cargar) 
    	{ 
    		// Flights left by the pause are stopped before loading; volar ignores their end
    		// callbacks.
    		Ianim.setAnimation(null); Ianim2.setAnimation(null);
    		Ianim.setVisibility(View.GONE); Ianim2.setVisibility(View.GONE);
    		carga("Root");
    	}
	    findViewById(R.id.textMarcador).setVisibility(View.GONE);
	    
    }	     	

    @Override
    protected void onDestroy()
    {
    	// The sound pool and its loaded samples live as long as the screen.
    	soundPool.release();
    	super.onDestroy();
    }

		

	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
		if (!pnuevamano)
		if (((!pausado)&&(jugando||cerrado)) || (online))
		{
			// The menu opens during play and after a close unless a computer step is pending;
			// online games always open it, with cancel instead of options.
			menu.clear();
			super.onCreateContextMenu(menu, v, menuInfo); 
			getMenuInflater().inflate(R.menu.menu_partida, menu);
			menu.findItem(R.id.opciones).setVisible(!online);
			menu.findItem(R.id.cancelar).setVisible(online);
			omenu=menu;
		}
		else if ((jugando||cerrado)){
		showToast(getString(R.string.esperaturno),Toast.LENGTH_SHORT); 	
		}
	
	}

 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}

 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{

		onContextItemSelected(item);
		return super.onOptionsItemSelected(item);
	}
	  

	
	/**
	 * The hardware menu key opens the same context menu.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode==KeyEvent.KEYCODE_MENU)
		{
			RelativeLayout vista=(RelativeLayout) findViewById(R.id.LayoutP); 
			if (vista.getVisibility()==View.VISIBLE)
			openContextMenu(vista);	
			return true;
		} else
		return super.onKeyDown (keyCode, event);
	}	

	
		
	/**
	 * Plays an effect only when sound is on and the ringer is normal, at the music stream's volume
	 * as a fraction of its maximum, e.g. 7 of 15 gives 0.47.
	 */
	protected void psonido(int id)
	{
		if(sonido)	
		{			
			if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() ==AudioManager.RINGER_MODE_NORMAL)
			{
				if (soundLoaded)			
				{											
		        	AudioManager audioManager =(AudioManager) getSystemService(AUDIO_SERVICE);
		        	float actualVolume = audioManager .getStreamVolume(AudioManager.STREAM_MUSIC);      			        	
		        	float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        	float volume =  actualVolume / maxVolume;
		            if (id==R.raw.monton) soundPool.play(smonton, volume, volume, 0, 0, 1f); else
		            if (id==R.raw.comb) soundPool.play(sdcomb, volume, volume, 0, 0, 1f); else
		            if (id==R.raw.echar) soundPool.play(sechar, volume, volume, 0, 0, 1f); else
		            if (id==R.raw.error) soundPool.play(serror, volume, volume, 0, 0, 1f); else
		            if (id==R.raw.cerrar) soundPool.play(scerrar, volume, volume, 0, 0, 1f);
				} else
				{
					// Until the pool has loaded, a one-off MediaPlayer plays the raw resource and
					// releases itself on completion.
					mp=MediaPlayer.create(getApplicationContext(), id);
					if (mp!=null) mp.setOnPreparedListener(this);

					{
						if (mp!=null) mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
						{
							public void onCompletion(MediaPlayer mp)
							{
								mp.reset();
								mp.release();
							}
						}  );

						if (mp!=null) mp.setOnErrorListener(new MediaPlayer.OnErrorListener()
						{
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra)
							{
								// Not handled here, so the completion listener releases the player.
								return false;
							}
						});

						if (mp!=null) mp.start();						
					}					
				}			
				
			}			
		}
	}	
	

	public void onPrepared(MediaPlayer player) 
	{
		  if (mp!=null) mp.start();
	}
	
	public void redsel(int c) 
	{
	 		
	}
	
	public void onCancelar()
	{
		
	}
	
	protected void dcarpone(int c,int cs) 
	{
	   
	}

	/**
	 * Every registered view passes its id to pulsa.
	 */
	public void onClick(View v)
	{
		pulsa(v.getId());
	}

	// Toque del humano: 0..6 sus cartas (100..106 sus marcos), 1001 el monton, 1002 el descarte
	public void pulsa(int id)
	{
		// Taps are ignored while a hand is dealt and refused with a toast during a computer's
		// turn.
		if (pnuevamano) return;
		if (pausado)
		{
			showToast(getString(R.string.esperaturno),Toast.LENGTH_SHORT);
			return;
		}
		int c=(id>=100&&id<107)?id-100:id;
		boolean cartamano=c>=0&&c<ncarjug;
		// During play the human first draws from the pile (1001) or takes the face-up discard
		// (1002), then discards a hand card or throws the drawn card onto the discard.
		if (jugando&&!cerrado)
		{
			if (!echar)
			{
				if (id==1001)
				{
					echar=true;
					comon=true;
					psonido(R.raw.monton);
					posdescu(ncarq,false);
				} else
				if (id==1002&&descu&&cardes.valor!=0)
				{
					echar=true;
					comon=false;
					dcardes();
				} else psonido(R.raw.error);
			} else
			if (cartamano)
			{
				echar=false;
				if (animacion) animechar(c); else finechar(c,true);
			} else
			if (id==1002&&comon)
			{
				echar=false;
				if (animacion) animechar(-1); else finechar2();
			} else psonido(R.raw.error);
		} else
		if (cerrado&&!jugando)
		{
			// After a close, 1002 confirms the selection; before laying starts, a hand card
			// toggles its selection for the current button, clearing the other.
			if (id==1002) finponer(); else
			if (cartamano&&!poniendo)
			{
				// Cards already laid cannot be selected.
				if (puesta[hjug][c].bol) return;
				if (sels[c][bcomb])
				{
					sels[c][bcomb]=false;
					setBackgroundEmpty(Bcartas[c]);
				} else
				{
					sels[c][bcomb]=true;
					sels[c][1-bcomb]=false;
					dsel2(hjug,c,defsep,defanc,coljug[hjug][bcomb],false);
				}
			} else
			if (cartamano)
			{
				// While others lay on a combination, a tap adds a matching card or takes one back.
				tcarta car=cartasjug[hjug][c];
				// Valor de la combinacion puesta, como lo halla pone
				int cval=-1;
				for (int k=0;k<ncarjug;k++) if (ligada[jugpuso][k]==combpuso+1&&cartasjug[jugpuso][k].valor!=-1) cval=cartasjug[jugpuso][k].valor;
				// De una escalera solo se devuelven las de los extremos, y la escalera se acorta
				if (puesta[hjug][c].bol&&ligada[hjug][c]==0&&puesta[hjug][c].jugpues==jugpuso&&puesta[hjug][c].comb==combpuso+1
						&&(!escpuso||car.valor==-1||car.valor==minpuso||car.valor==maxpuso))
				{
					// Taking back an end card of a run shortens its bounds by one.
					if (escpuso&&car.valor==minpuso) minpuso++; else if (escpuso&&car.valor==maxpuso) maxpuso--;
					jugdespone(c);
				}
				else if (!puesta[hjug][c].bol&&car.valor==-1) jugpone(c);
				else if (!puesta[hjug][c].bol&&!escpuso&&car.valor==cval) jugpone(c);
				else if (!puesta[hjug][c].bol&&escpuso&&car.palo==palpuso&&car.valor==minpuso-1)
				{
					// A card one below or one above the run in its suit extends it.
					minpuso--;
					jugpone(c);
				} else if (!puesta[hjug][c].bol&&escpuso&&car.palo==palpuso&&car.valor==maxpuso+1)
				{
					maxpuso++;
					jugpone(c);
				} else psonido(R.raw.error);
			}
		} else
		if (!jugando&&!cerrado) fsalir();
	}

	// Vuelo en Ianim de la carta que echa el humano: c es la carta de la mano, -1 la del monton sin usar.
	// pfinanimacion guarda el paso pendiente tal como lo reanuda carga.
	private void animechar(final int c)
	{
		// Blocks taps during the flight and records the step so carga can finish it.
		pausado=true;
		pfinanimacion=c==-1?200:100+c;
		RelativeLayout.LayoutParams ldes=(RelativeLayout.LayoutParams) Idescusup.getLayoutParams();
		RelativeLayout.LayoutParams lmon=(RelativeLayout.LayoutParams) Imontonsup.getLayoutParams();
		final int desx=ldes.leftMargin, desy=ldes.topMargin;
		// The flight starts at the pile top or the discard top.
		int inix=comon?lmon.leftMargin:desx, iniy=comon?lmon.topMargin:desy;
		final int finx=c==-1?desx:posivx[c]-cpad, finy=c==-1?desy:oposy;
		// From the pile the card shows its face, or a back when thrown straight onto a face-down
		// discard; from the discard it shows the discard top.
		Ianim.setImageBitmap(comon?(c==-1&&!descu?rback:numeros(carta[ncarta])):numeros(cardes));
		// The source top hides while its card flies.
		if (comon) posdescu(ncarq-1,true); else Idescusup.setVisibility(View.GONE);
		volar(inix,iniy,finx,finy,new Runnable()
		{
			public void run()
			{
				if (c==-1)
				{
					finechar2();
					return;
				}
				// El cambio de la carta, como en finechar; si va a cerrar el descarte no cambia
				tcarta echada=cartasjug[hjug][c];
				cartasjug[hjug][c]=comon?carta[ncarta]:cardes;
				Icartas[hjug][c].setImageBitmap(numeros(cartasjug[hjug][c]));
				// The close is tested after the swap; when closing, the discard stays as it was.
				boolean cierra=pcerrar&&puedecerrar(hjug);
				if (!cierra)
				{
					if (comon) antcardes=cardes;
					cardes=echada;
				}
				// 300+c tells carga the swap is done, so only finechar remains.
				pfinanimacion=300+c;
				// The second leg carries the discarded card, face down when closing or when the
				// discard is not played face up.
				Ianim.setImageBitmap(descu&&!cierra?numeros(echada):rback);
				volar(finx,finy,desx,desy,new Runnable()
				{
					public void run()
					{
						finechar(c,false);
					}
				});
			}
		});
	}

	private void volar(int x0,int y0,int x1,int y1,final Runnable fin)
	{
		// Places Ianim at the start, flies it to the end in vel/1.8 ms and runs fin when it lands.
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) Ianim.getLayoutParams();
		lp.setMargins(x0,y0,0,0);
		Ianim.setLayoutParams(lp);
		Ianim.setVisibility(View.VISIBLE);
		Animation an=new TranslateAnimation(0,x1-x0,0,y1-y0);
		an.setInterpolator(new LinearInterpolator());
		an.setDuration((long) (vel/1.8));
		an.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation)
			{
				// onResume quita con setAnimation(null) el vuelo que dejo a medias; carga lo reanuda
				if (Ianim.getAnimation()!=animation) return;
				// The card hides before fin runs, so fin may start the next flight at once.
				Ianim.setVisibility(View.GONE);
				fin.run();
			}
		});
		Ianim.startAnimation(an);
	}
}
