package com.game.chinchon;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Game screen for chinchon: it holds table state, scores and card views, and draws the piles and
 * hands.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    static final int maxpun = 50;	// Numero maximo de puntuaciones
    static final int maxjugs = 4;		// Numero maximo de jugadores
    static final int ncarjug = 7;	// Numero de cartas por jugador
    static boolean anunciof;
    static int anuncioi;
    int njugs;		// Numero de jugadores
    String[] nombres = new String[maxjugs];
    public class tpunt{			// Puntuaciones de cada mano
        /**
         * Each array holds at most maxpun hands, indexed by hand number.
         */
        int punts[] = new int[maxpun];
        boolean regan[] = new boolean[maxpun];
        boolean chinchon[] = new boolean[maxpun];
    };
    tpunt puntuacion[] = new tpunt[maxjugs];
    int npunts;					// Numero de manos jugadas
    public class tpuesta{
        boolean bol;
        int comb;
        int jugpues;
    };
    tpuesta puesta[][] = new tpuesta[maxjugs][ncarjug];
    int pbaraja = 40, pfiguras = 0;
    int nbars;					// Número de barajas
    boolean menos[] = new boolean[maxjugs];
    final int idm_arriba = 91;
    int reeng;

    Handler HandlerI, HandlerOrd;
    MediaPlayer mp;
    SoundPool soundPool;
    boolean soundLoaded;
    int scerrar, sdcomb, sechar, serror, smonton;

    // ********************************************************************************************************************** //
    // *********************************************************** SETUP ***************************************************** //
    // ********************************************************************************************************************** //

    int altoc, anchoc, color, mcolor;
    int maxmm, minmm, maxpuso, minpuso, palmm, palpuso;
    int ncarq;
    int valcerr = 5;
    int valsalir = 100;			// Puntos con los que sale el jugador
    int pccierre = 1;
    boolean ppcerrar = true;
    boolean primera = true;
    int pcomodines = 0;			// Número de comodines
    boolean cartashd = false;		// Cartas HD
    final double oaltold = 110;	// Cartas resol baja
    final double oanchold = 80;	// Cartas resol baja
    final double oaltohd = 351;	// Cartas resol alta
    final double oanchohd = 229;	// Cartas resol alta
    double oalto, oancho;
    final int sepmhd = 6, sepmld = 2;
    int sepm;
    int ctapete = 0,cdorso = 0,cmarcador = 0;
    boolean nofiligrana = false;
    final int defsep = 5, defanc = 2, extsep = 8, extanc = 4;
    double TSize;
    int TSize3;
    double TEsc;

    // ********************************************************************************************************************** //
    // *********************************************************** JUEGO ***************************************************** //
    // ********************************************************************************************************************** //
    final int maxcoms = 2000;
    tcarta[] carta = new tcarta[100];			// Baraja de cartas
    int IntTcarta = 0;
    boolean sumo = false;
    float antx = 0, anty = 0;
	int[][] ligada = new int[maxjugs][ncarjug];
	int hjug = 0, bcomb = 0, ojug;
	boolean cerrado = false;
	boolean pnuevamano = false, jugando = false, poniendo = false, pcerrar = false, ddorso = true, descu, echar, oland, redib = false;
	boolean comon, besc, cerrfin, dvuel;
	int[] posivx = new int[8];
	int ncoms, ncarta;
	int combpuso, jugcerr, jugemp, newpos, oposy, ymens, ymensa;
	// Colores de los jugadores
	int coljug[][] = new int[][]{{Color.BLUE, Color.MAGENTA}, {Color.YELLOW, Color.RED}, {Color.GREEN, Color.DKGRAY}, {Color.CYAN, Color.BLACK}};
	int bcoljug[][] = new int[][]{{Color.CYAN, Color.MAGENTA}, {Color.YELLOW, Color.RED}};
	boolean puscomb[][] = new boolean[maxjugs][2];
	boolean sels[][] = new boolean[ncarjug][2];
	boolean esc[][] = new boolean[maxjugs][2];
	// Tablas de combinaciones
	int comms[][] = new int [maxcoms][8];
	boolean comesc[][] = new boolean[maxcoms][2];
	int gtjug[] = new int[maxjugs];
	int arr = 0, abj = 0, der = 0, izq = 0;
	final double vulpen = 1.25,punt1 = -2.25;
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
	 * Each hand has one slot more than ncarjug to hold the drawn card.
	 */
	tcarta [][] cartasjug = new tcarta [maxjugs][ncarjug+1];
	// Baraja de cartas en pantalla
	ImageView[][] Icartas = new ImageView[maxjugs][ncarjug];
    ImageView Imonton, Idescu, Imover, Ianim, Ianim2, Imontonsup, Idescusup;
	ImageView[] Bcartas = new ImageView[ncarjug];
	TextView[] Tjug = new TextView[maxjugs];

	int vel = 1000;
	boolean pus, escpuso;

	boolean animacion = true;
	int mosncartas = 1;						// Mostrar número de cartas
	boolean sonido = true;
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
	int seleccion = 0;
	boolean scomb = false;
	int pfinanimacion = 0;
	boolean sentidoreloj = true;			// true - sentido horario, false - antihorario
	boolean numgrandes = true;
	int cpad = 15;							// padding de las cartas

	int[] nivel = new int[maxjugs];			// Niveles de inteligencia

	AlertDialog alertDialog = null;
	float posx = 0, posy = 0;
	int mov = -1;
	double ordposy[][] = new double[maxjugs][ncarjug], ordposx[][] = new double[maxjugs][ncarjug];
	long antt = 0;
	boolean movida = false;
	int jugpuso;
	int jugpesc;
	boolean pusohjug;

	Menu omenu = null;

	// ******************************************************************************************************************** //
	// ********************************************************** JAVA **************************************************** //
	// ******************************************************************************************************************** //

	public int getStatusBarHeight() {
		int result = 0;
		// Requires the launching intent to carry extras with a "StatusBar" value.
		result = getIntent().getExtras().getInt("StatusBar");
		return result;
	}
	///////////////////////////////////////////////////////////////////////// - Height - ///////////////////////////////////////////////////////////////////////////

	public int Height(){
		DisplayMetrics outMetrics = new DisplayMetrics ();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		DisplayMetrics outsize = new DisplayMetrics ();
		this.getWindowManager().getDefaultDisplay().getRealMetrics(outsize);
		int outsizeh = outsize.heightPixels;
		int outsizew = outsize.widthPixels;
		int h;
		// In portrait (real height above width) h stays 0, so the size passed in the intent extras
		// is always used.
		boolean inchcookie = outsizeh <= outsizew || outsize.heightPixels == 0? true : false;
		if(inchcookie){
			Point size = new Point();
			this.getWindowManager().getDefaultDisplay().getSize(size);
			h = size.y;
			int w = size.x;
			// Si la orientacion de las metricas no coincide con la real, se intercambian los lados
			h = outMetrics.widthPixels > outMetrics.heightPixels && outsize.widthPixels < outsize.heightPixels || outMetrics.widthPixels < outMetrics.heightPixels && outsize.widthPixels > outsize.heightPixels? w : h;
		}else{
			h = 0;
		}
		if(h == 0){
			final Bundle bundle = getIntent().getExtras();
			int heightPixels = bundle.getInt("Height", outMetrics.heightPixels);
			int widthPixels = bundle.getInt("Width", outMetrics.widthPixels);
			// In the fallback, the passed size is matched to the current orientation. Example:
			// portrait metrics with extras Height 1080 and Width 1920 give nh 1920, and the
			// correction is skipped because widthPixels minus 1080 is 0.
			int nh = outMetrics.heightPixels > outMetrics.widthPixels? Math.max(heightPixels, widthPixels) : Math.min(heightPixels, widthPixels);
			h = nh != heightPixels && outMetrics.widthPixels - heightPixels > 0? nh - (outMetrics.widthPixels - heightPixels) : nh;

		}
		return h;
	}

	///////////////////////////////////////////////////////////////////////// - Width - ///////////////////////////////////////////////////////////////////////////

	public int Width(){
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
		// The view background must be a GradientDrawable, or the cast throws ClassCastException.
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
		TextView ncartastv = (TextView) findViewById(R.id.TV_NCartas);
		// Only jokers beyond the first add to the count.
		int ncomods = pcomodines > 1? pcomodines-1 : 0;
		// Remaining cards are the deck size plus the extra jokers minus ncarta. Example: 40 cards,
		// 2 decks, 3 jokers and ncarta 78 shows 4. Mode 0 always shows the count. Mode 1 shows it
		// only when dvuel is set and at most 5 cards remain.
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
		int mydiv = (oland? 2 : njugs);
		// The usable height (30%, or 31% in landscape, times 3) is split into mydiv+1 bands, and
		// the pile is centred in band mydiv-1. Example: 1000 px portrait, 2 players, altoc 110
		// gives 300 + 95 = 395.
		double myny1 = ((double)(Height() - getStatusBarHeight()) * (oland? 0.31 : 0.3) * 3.0 * (double)(mydiv - 1) ) / (double)(mydiv + 1);
		double myny2 = (((double)(Height() - getStatusBarHeight()) * (oland? 0.31 : 0.3) * 3.0 / (double)(mydiv + 1)) - (double)altoc)/2.0;
		double myny = myny1 + myny2;
		return myny;
	}

	///////////////////////////////////////////////////////////////////////// - posdescu - ///////////////////////////////////////////////////////////////////////////
	
	public void posdescu(int nbaraja, boolean sombra){
		double decrepad = cartashd? 10.0/28.0 : 0.25;
		Bitmap descubMonton;
		// The top of the draw pile is shown face up, with the current player's colour, only while
		// drawing from it is on offer.
		if(echar && comon && !sombra){
			descubMonton = numeros(carta[ncarta]);
			setBackgroundColor(Imontonsup,coljug[hjug][0]);
		}else{
			descubMonton = rback;
			setBackgroundEmpty(Imontonsup);
		}
		Imontonsup.setImageBitmap(descubMonton);

		int mondiv = pbaraja * 2 - 14;
		// The two piles are centred together, then shifted right by the full stack offset and left
		// by one step per three cards. With pbaraja 40, mondiv 66 gives 22 steps.
		int posx = (int) ((int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * decrepad)) / 2.0) + Math.round(mondiv / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round(nbaraja / 3.0 - 1.0) * Math.round(sepm * anchoc / oancho));
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Imontonsup.getLayoutParams();
		params.setMargins(posx,(int) getmontony(),0,0);
		Imontonsup.setLayoutParams(params);
		Imontonsup.setPadding(this.cpad, this.cpad, this.cpad, this.cpad);

		// With no cards left the top-card view is hidden.
		Imontonsup.setVisibility(nbaraja == 0? View.GONE : View.VISIBLE);
	}

	///////////////////////////////////////////////////////////////////////// - dcarmon - ///////////////////////////////////////////////////////////////////////////
	
	public void dcarmon(){
		monCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for(int m = 0 ; m < Math.round((double)(ncarq - 1) / 3.0) ; m++){
			// Drawing starts at the largest offset and moves left one step per three cards. The
			// canvas is cleared first because it is reused on every redraw.
			monCan.drawBitmap(rback, (int)(Math.round((double) (pbaraja * 2 - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - m * Math.round(sepm * anchoc /oancho) ), 0, null);
		}
		Imonton.invalidate();
		posdescu(ncarq, false);
	}
	
	///////////////////////////////////////////////////////////////////////// - jnjugs - ///////////////////////////////////////////////////////////////////////////
	
	protected int jnjugs(){
		if(npunts == 0) return njugs;
		final int jnjugs;
		int jnjugs2 = 0;
		for(int j=0;j<njugs;j++){
			// Counts players whose last score is still below valsalir. Before any hand is scored
			// all njugs players count.
			if(puntuacion[j].punts[npunts - 1] < valsalir) jnjugs2++;
		}
		jnjugs = jnjugs2;
		return jnjugs;
	}
	
	///////////////////////////////////////////////////////////////////////// - dcardes - ///////////////////////////////////////////////////////////////////////////
	
	public void dcardes(){
		double decrepad = cartashd? 10.0/28.0 : 0.25;
		int cpad = this.cpad;
		desCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Bitmap descubDesc;
		int left = (int) ((Width() - (Imonton.getLayoutParams().width * 2 + this.cpad * decrepad)) / 2.0 + Imonton.getLayoutParams().width + this.cpad * decrepad);
		// Lower layers show the previous discard while a hand is in play, because the top discard
		// is drawn separately on Idescusup.
		descubDesc = descu && ((antcardes.valor != 0 && jugando) || cardes.valor !=0)? (antcardes.valor != 0 && jugando && !pnuevamano? numeros(antcardes) :  numeros(cardes)) : rback;

		// One layer is drawn per three discarded cards. The discard count is ncarta minus the
		// cards dealt to players still in the game.
		for(int m = 0 ; m < Math.round((double) (ncarta - jnjugs()*ncarjug) / 3.0) ; m++){
			desCan.drawBitmap(descubDesc, (int) (Math.round(((double) (pbaraja * nbars - 14) / 3.0)) * Math.round(sepm * anchoc / oancho) - m * Math.round(sepm * anchoc /oancho) ), 0, null);
		}
		Idescu.invalidate();
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Idescusup.getLayoutParams();
		// X position of the top discard: the pile's left edge plus the full stack offset, minus
		// one step per three cards already discarded, so it lands on the highest drawn layer.
		int df = (int) (left + (double)Math.round((double) (pbaraja * nbars - 14) / 3.0) * (double)Math.round(sepm * anchoc / oancho) - (double)Math.round((ncarta + 1 - jnjugs()*ncarjug) / 3.0 - 1) * (double)Math.round(sepm * anchoc / oancho));
		if(jugando && !pnuevamano){
			if(cardes.valor != 0){
				int wdes;
				int lmh;
				// A top card that would pass the right screen edge is narrowed to end at Width().
				// Example: Width 1080, df 1000, cpad 15, anchoc 80 gives wdes 80 and lmh 65, so
				// the right padding becomes 0 and only 65 px of the card are drawn.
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
				// Bitmap.createBitmap needs lmh above 0 and no wider than the source bitmap, so df
				// must stay left of Width() minus cpad.
				descubDesc = (descu? Bitmap.createBitmap(numeros(cardes), 0, 0, lmh, altoc, new Matrix(), true) : Bitmap.createBitmap(rback, 0, 0, lmh, altoc, new Matrix(), true) );
				params.setMargins(df,(int) getmontony(),0,0);
			}
		}else{
			int wdes;
			int lmh;
			// Outside a hand the discard lies rotated 270 degrees, so width and height swap. The
			// margin shifts it by (altoc-anchoc)/2, for example 15 px with altoc 110 and anchoc
			// 80.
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
		// Only the right padding uses the local cpad, so a cropped card keeps its left and
		// vertical padding.
		Idescusup.setPadding(this.cpad, this.cpad, cpad, this.cpad);
		if(echar && !comon){
			setBackgroundColor(Idescusup,coljug[hjug][0]);
		}else{
			setBackgroundEmpty(Idescusup);
		}

		// The discard view is hidden until at least one card has been discarded.
		Idescusup.setVisibility(ncarta - jnjugs()*ncarjug > 0? View.VISIBLE : View.GONE);
	}
	
	///////////////////////////////////////////////////////////////////////// - dcarord - ///////////////////////////////////////////////////////////////////////////
	
	public void dcarord(int jgo, boolean preal){
		// Indexes below hjug move up one view row. The others keep their own index.
		int jgm = jgo < hjug? jgo+1 : jgo;
		int ncaidos = 0;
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
				Icartas[jgm][i].setVisibility(View.GONE);
			}else{
				boolean psel = !jugando && !cerrado;
				// A card laid in a combination is shown face up if that combination is exposed or
				// another player laid it. comb must be 1 or 2 here.
				if(puesta[jgo][i].bol && (puscomb[jgo][puesta[jgo][i].comb-1] || puesta[jgo][i].jugpues!=jgo)) psel = true;
				// With preal false every card is shown face up.
				if(!psel && preal){
					Icartas[jgm][i].setImageBitmap(rback);
				}else{
					Icartas[jgm][i].setImageBitmap(numeros(cartasjug[jgo][i]));
				}
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////// - numeros - ///////////////////////////////////////////////////////////////////////////
	
	public Bitmap numeros(tcarta carta){
		// A card with value 0 is the empty card and has no image.
		if(carta.valor == 0){
			return null;
		}
		// All jokers share one cached bitmap, built on first use.
		if(pcomodines > 1 && carta.palo < 0){
			if(bcomodin == null) bcomodin = cnumeros(carta);
			return bcomodin;
		}
		// Other cards are cached by value 1..12 and suit 1..4, using absolute values because signs
		// are used to mark cards.
		if(bcarta[Math.abs(carta.valor)-1][Math.abs(carta.palo)-1] == null){
			bcarta[Math.abs(carta.valor)-1][Math.abs(carta.palo)-1] = cnumeros(carta);
		}
		return bcarta[Math.abs(carta.valor)-1][Math.abs(carta.palo)-1];
	}

}
