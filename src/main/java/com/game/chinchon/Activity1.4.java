package com.game.chinchon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener,View.OnClickListener,View.OnLongClickListener,View.OnTouchListener{
	
	static boolean anunciof;
	static int anuncioi;
	Handler HandlerI;
	Handler HandlerOrd;
	int altoc,anchoc;//Altura y anchura de las cartas
	int combpuso;
	boolean comon;
	boolean descu;
	boolean dvuel;
	boolean echar;
	boolean escpuso;
	int jugemp,jugpesc,jugpuso,msel;
	int nbars;
	int ncarq;
	int ncarta;
	int newpos;
	int njugs,npunts;
	boolean pusohjug;
	int valsalir;
	int pbaraja;
	boolean primera;
	int pcomodines;
	int hjug;
	int bcomb;
	boolean pcerrar;
	boolean ddorso;
	boolean pnuevamano;
	boolean jugando;
	boolean redib;
	boolean cerrado;
	boolean poniendo;
	String nombres[];
	tpunt puntuacion[];
	boolean puscomb[][];
	tpuesta puesta[][];
	boolean menos[];
	boolean sels[][];
	int ligada[][];
	int bcoljug[][];
	int arr,abj;
	tcarta carta[];
	tcarta cartacero;
	tcarta cardes;
	tcarta antcardes;
	tcarta cartasjug[][];
	ImageView Icartas[][];
	ImageView Bcartas[];
	TextView Tjug[];
	int vel;
	boolean mossel;
	boolean ordenar;
	boolean pausado;
	boolean online;
	boolean scomb;

	//Terminar de preparar la mano: barajar, repartir y redibujar
	private void finnuevamano(boolean modhjug, boolean cargar){
		Depuracion2("finnuevamano", false);
		// nuevamano sets pausado and this method clears it, so a second call for the same hand
		// returns here without dealing again.
		if (!pausado) return;
		baraja(nbars,0);
		ncarta=0;
		for (int p=0;p<njugs;p++){
			puscomb[p][0]=false;
			puscomb[p][1]=false;
			if (modhjug) redsel(p);
			//Un jugador que ya ha alcanzado el valor de salida no recibe cartas
			boolean repartir=true;
			// The npunts>0 check keeps the first hand from reading punts[-1]. A player left out
			// keeps the cartasjug they already had.
			if (npunts>0 && puntuacion[p].punts[npunts-1]>=valsalir) repartir=false;
			for (int c=0;c<7;c++){
				puesta[p][c].bol=false;
				puesta[p][c].jugpues=0;
				puesta[p][c].comb=0;
				ligada[p][c]=0;
				if (p==hjug){
					Bcartas[c].getBackground().setAlpha(255);
				} else{
					Icartas[p][c].getBackground().setAlpha(255);
				}//if (p==hjug)
			}//for (int c=0...
			menos[p]=false;
			if (repartir){
				for (int c=0;c<7;c++){
					cartasjug[p][c]=carta[ncarta+c];
				}//for (int c=0...
				ncarta+=7;
				// Slot 7 of each hand starts the hand empty.
				cartasjug[p][7]=cartacero;
			}//if (repartir)
			if (p==hjug && !online && ordenar) ordcars(hjug);
		}//for (int p=0...
		antcardes=cartacero;
		if (descu){
			cardes=carta[ncarta];
			ncarta++;
		} else{
			cardes=cartacero;
		}//if (descu)
		int extra=pcomodines>1?pcomodines-1:0;
		// Cards left in the stock are all cards minus those dealt and turned up. Only comodines
		// beyond the first add to the total. With nbars=1, pbaraja=48 and pcomodines=2, the total
		// is 49. Two players dealt 7 each plus one turned-up card gives ncarta=15, so ncarq=34.
		ncarq=nbars*pbaraja+extra-ncarta;
		// The starting player moves on only when modhjug is set, wrapping from njugs-1 back to 0.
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
		for (int c=0;c<7;c++){
			sels[c][0]=false;
			sels[c][1]=false;
			for (int p=0;p<njugs;p++){
				if (p!=hjug) setBackgroundEmpty(Icartas[p][c]);
			}//for (int p=0...
			setBackgroundEmpty(Bcartas[c]);
		}//for (int c=0...
		if (!cargar){
			// If the starting player is not hjug, the opening move goes to ordenador and the
			// prompt below is skipped.
			if (hjug!=jugemp && !cerrado && jugando){
				ordenador(jugemp,vel*2);
				return;
			}
			if (!online) selactjug(jugemp,-1);
			setMens(getString(R.string.cogecarta));
		}//if (!cargar)
	}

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
		// Online games always finish dealing at once. Offline, a nonzero i delays it by i
		// milliseconds on HandlerOrd.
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

		getSharedPreferences("Chinchon", 0);

		for (int p=0;p<njugs;p++){
			int h=p;
			// h numbers the other players while skipping hjug. With hjug=1, players 0, 2 and 3 get
			// 0, 1 and 2.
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
	// Online there are only two labels, so every player but hjug writes to Tjug[1].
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

	public void nuevo(boolean jcerrado){
			npunts=0;
		// Player count is capped at 4.
		if (njugs>4) njugs=4;
			jugemp=(int)(Math.random()*njugs);
			asiglugs();
			if (newpos==91) hjug=arr;else hjug=abj;
			//Borrar marcas juegos y Chinchones
			for (int i=0;i<njugs;i++){
				for (int j=0;j<50;j++){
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
			// Passing false for modhjug keeps the random jugemp chosen above. Passing 0 deals
			// without delay.
			nuevamano(false,jcerrado,0);
	}
	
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
		savedInstanceState.putInt("anuncioi",anuncioi);
		savedInstanceState.putBoolean("anunciof",anunciof);
		// The black layout's visibility is stored as its View visibility constant.
		savedInstanceState.putInt("Black",((RelativeLayout)findViewById(R.id.blackLayout)).getVisibility());
	} 
}
