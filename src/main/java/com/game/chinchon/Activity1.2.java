package com.game.chinchon;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener,View.OnLongClickListener, View.OnTouchListener {
	int ncarta,njugs,valcerr,valsalir,npunts,abj,arr,der,izq,pbaraja,pfiguras,pccierre,pcomodines;
 	boolean cartashd,numgrandes,besc,ppcerrar,primera;
	int anchoc,altoc;
	double oancho,oalto;
 	int nbars,hjug,nivel[],ncoms;
	int[][] comms;
	boolean[][] comesc;
	tcarta[] carta;
	tcarta[][] cartasjug;
	ImageView[][] Icartas;
	tpunt puntuacion[];

	public Bitmap cnumeros(tcarta nval) {
		Bitmap bo;
		Bitmap bmf, bme;
		bo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(nval.getbitmapname(),"drawable",getPackageName()));
	   	int i,n;
	   	Paint pt= new Paint();
		pt.setFlags(Paint.FILTER_BITMAP_FLAG);
   		// Scale factors from the card art to the on-screen card size. Every offset below is in art
   		// pixels multiplied by them.
   		double oscf=anchoc/oancho,bscf=altoc/oalto;
		Bitmap bitmapNormal = Bitmap.createBitmap(anchoc,altoc, bo.getConfig());
	    Matrix scaleMatrix = new Matrix();
	    scaleMatrix.postScale((float)oscf,(float)bscf);
	    Canvas canvas = new Canvas(bitmapNormal);
	    canvas.drawBitmap( bo, scaleMatrix, pt);
	    if (cartashd && numgrandes && (nval.palo>=0 || pcomodines==1)) {
	    	int vc=nval.valor; 
		    // In a 40-card deck, values 8 to 10 are labelled 10 to 12.
		    if (vc>=8 && pbaraja==40) vc+=2;
		    if (vc < 10) {n=10;i=5;} else {n=7;i=14;}
		   	// With pcomodines 1 a joker is labelled 1, like the ace it replaced in baraja.
		   	if (nval.palo<0 && pcomodines==1) vc=1;
		   	if (vc<10) bo = BitmapFactory.decodeResource(getResources(), R.drawable.b);
		   	else if (vc==11) bo = BitmapFactory.decodeResource(getResources(), R.drawable.b2);
		   	else bo = BitmapFactory.decodeResource(getResources(), R.drawable.b3);
	    	bmf=bo;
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
	    	// A half turn about the centre puts the same label in the opposite corner, upside
	    	// down.
	    	canvas.rotate(180f, anchoc/2,altoc/2);
	    	canvas.drawBitmap( bme , (float) oscf*i,(float) bscf*10, null);
	    	canvas.drawText(""+vc, (float) oscf*n,(float) bscf*40, paint);
	    }   	
    	return  bitmapNormal;
	}
	
	public void dcarjug(){
		for (int c=0;c<7;c++)
			Icartas[0][c].setImageBitmap(numeros(cartasjug[hjug][c]));
	}
	
	public void redcarjug(int j, boolean cerrando, boolean forzcom){
		if (j==hjug) dcarjug();
		else dcarord(j,cerrando);
	}
		
	public void asiglugs() {
		izq=0;abj=0;arr=1;der=0;
		// Two players use only arr=1. Three set izq=2 and arr=3, and four also set der=4.
		if (njugs==3 || njugs==4) {
			izq=2;arr=3;
			if (njugs==4) der=4;
		}
	}

	/**
	 * Slots from cartab up are emptied (valor 0) and refilled. Cards below cartab stay and are
	 * counted, so only the missing copies are dealt. The deck holds pbaraja*nbars cards, plus
	 * pcomodines-1 jokers when pcomodines is above 1.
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
		for (int i = 1; i <= ncom; i++) {
			int palocom = -1;
			// The first extra joker gets palo -1 and the second -2, so each is placed only once.
			if (i>1) palocom = -2;
			int coincide = 0;
			for (int j = 0; j < pbaraja*nbars+ncom; j++) {
				if (carta[j].valor == -1 && carta[j].palo == palocom)
					coincide++;
			}
			if (coincide == 0) {
				double dpoc = (double) Math.random();
				// vric counts the cards placed in this call, so 1..free matches the empty slots
				// left, and the k loop puts the card into the poralea-th empty slot.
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
		for (int j = 0; j < nbars; j++) {
			for (int i = 1; i <= pbaraja/4; i++) {
				for (int k = 1; k <= 4; k++) {
					int coincide = 0;
					pos = 0;
					for (int l = 0; l < pbaraja*nbars+ncom; l++) {
						if (carta[l].valor == i && carta[l].palo == k)
							coincide = coincide + 1;
					}
					// Each value and suit appears nbars times, counting the kept cards below
					// cartab.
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
		// With pcomodines 1 there are no extra slots. Instead every ace of suit 1 becomes a joker.
		if (pcomodines==1) for (int k=0;k<pbaraja*nbars; k++) {
			if (carta[k].palo==1 && carta[k].valor==1) {
				carta[k].palo=-1;
				carta[k].valor=-1;
			}
		}
	}

 	/**
 	 * Point value of a card. In a 40-card deck, valor 9 scores 11 with pfiguras 1 and 10 with
 	 * pfiguras 2. A joker scores 25.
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

	private boolean puedecerrar(int jug) {
		int val=valcerr;if (primera && !ppcerrar) return false;
		ncoms=0;
		// ncoms must be zero and row 0 blank before combinaciones fills rows from the start.
		reinicializa(0);
		combinaciones(jug);
		// When the margin to valsalir-1 is below valcerr, the margin becomes the limit: valsalir
		// 101, a last score of 97 and valcerr 5 give a limit of 3.
		if (npunts>0 && valsalir-1-puntuacion[jug].punts[npunts-1]<valcerr)
			val=valsalir-1-puntuacion[jug].punts[npunts-1];
		if (ncoms-1<0) return false;
		else newcoms(ncoms);
 		for (int i=0;i<ncoms;i++) {
			int puntos=0,cont=0;
	 		for (int k=0;k<7;k++) if (comms[i][k]==0) {
				puntos+=vcarta(cartasjug[jug][k].valor);
				cont+=1;
	 		}
			// Only the first seven slots are scored. At most one of them may stay outside the
			// combination unless pccierre is nonzero.
			if (puntos<=val && (cont<=1 || pccierre!=0)) return true;
		}
 		return false;
	}

	private boolean quierecerrar(int jug) {
		int c,puntos=1000,tantas;
		boolean YaTengoCombi=true,nocierre=false;

 		for (int i=0;i<ncoms;i++) {
 			boolean tcVal[]=new boolean[12];
 			for (c=0;c<12;c++)tcVal[c]=false;
 			boolean combi2=false,combi3=false,mismopalo=true,seguidas;
			int palo=0,cant,cont=0;
			for (c=0;c<7;c++) if (comms[i][c]!=0 && cartasjug[jug][c].valor!=-1) {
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
			// Seven non-joker cards in one run set nocierre, which forces a true result below.
			if (cont==7 && combi2 && !combi3 && comesc[i][0]) nocierre=true;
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
		if (nocierre) YaTengoCombi=true;
		if (nivel[jug]==2 && YaTengoCombi==false) {
			puntos=1000;
			if (ncoms-1>=0) {
				for (int i=0;i<ncoms;i++) {
					// Raw valor is summed here, not vcarta, so figures and jokers weigh
					// differently than in puedecerrar.
					tantas=0;
					for (int k=0;k<7;k++) 
						if (comms[i][k]==0) 
							tantas+=cartasjug[jug][k].valor;
					if (tantas<=puntos) puntos=tantas;
				}
			}
			if (puntos==0) return true;
			final double mediacar=0.2;
			// Example: ncarta 30 with two players gives 0.2*16 = 3.2. With 3 points left over the
			// estimate is 6.2, which is under 6.5, so it closes.
			double media=mediacar*(ncarta-7*njugs)+puntos,ptmx=6.5;
			if (media<ptmx) {
				if (npunts>0) {
					boolean rparar=false;
					for (int i=0;i<njugs;i++) 
						if (puntuacion[i].punts[npunts-1]<valsalir*0.6)
							rparar=true;
					// With valsalir 100, a player above 80 holds back while any player is still
					// below 60.
					if (puntuacion[jug].punts[npunts-1]>valsalir*0.8 && rparar)
						return false;
				}
				return true;
			} else return false;
		}
		return YaTengoCombi;
	}

	/**
	 * Counts all eight slots, including the last, that belong to combination j.
	 */
	private int ncars(int j) {
		int c,tantas=0;
		for (c=0;c<=7;c++) if (comms[j][c]!=0) tantas+=1;
		return tantas;
	}

	private void reinicializa(int j) {
		for (int c=0;c<=7;c++) comms[j][c]=0;
		comesc[j][0]=false;
		comesc[j][1]=false;
	}

	/**
	 * Slots come in ascending order, with -1 for unused ones. Jokers (valor -1) are skipped in
	 * every comparison and counted in tanctm. A set is tested first, and a same-suit run only if
	 * the values differ.
	 */
	private boolean comm(int jug, int car0,int car1,int car2,int car3,int car4,int car5,int car6,int car7) {
		int val,p,c,tfalt,palo,tanctm=0;
		boolean combia;
		tcarta ctm=new tcarta(20,0),misc=new tcarta(15,-1);
		int pos[]=new int[8];
		tcarta car[]=new tcarta[8];
		val=0;palo=0;combia=false;besc=false;		
		for (c=0;c<=7;c++) if (c==car0 || c==car1 || c==car2 || c==car3 || c==car4 || c==car5 || c==car6 || c==car7) {
			if (cartasjug[jug][c].valor!=-1) {
				val=cartasjug[jug][c].valor;
				palo=cartasjug[jug][c].palo;
			} else tanctm+=1;
		}
		if (car0!=-1 && cartasjug[jug][car0].valor!=val && cartasjug[jug][car0].valor!=-1) combia=false; else combia=true;
		if (car1!=-1 && cartasjug[jug][car1].valor!=val && cartasjug[jug][car1].valor!=-1) combia=false;
		if (car2!=-1 && cartasjug[jug][car2].valor!=val && cartasjug[jug][car2].valor!=-1) combia=false;
		if (car3!=-1 && cartasjug[jug][car3].valor!=val && cartasjug[jug][car3].valor!=-1) combia=false;
		if (car4!=-1 && cartasjug[jug][car4].valor!=val && cartasjug[jug][car4].valor!=-1) combia=false;
		if (car5!=-1 && cartasjug[jug][car5].valor!=val && cartasjug[jug][car5].valor!=-1) combia=false;
		if (car6!=-1 && cartasjug[jug][car6].valor!=val && cartasjug[jug][car6].valor!=-1) combia=false;
		if (car7!=-1 && cartasjug[jug][car7].valor!=val && cartasjug[jug][car7].valor!=-1) combia=false;	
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
				// Sums the missing values between neighbouring cards. A repeated value rejects the
				// run, and the gaps may not exceed the jokers: suit cards 3 and 5 with one joker
				// leave a gap of 1, which is allowed.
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
				if (tfalt>tanctm) combia=false;
			}
			if (combia) 
				besc=true;
		}
		return combia;
	}

	private void guarda(int car0, int car1, int car2, int car3, int car4, int car5, int car6, int car7) {
		// guarda must run straight after the comm call that accepted the same slots, because it
		// copies the besc flag that call left behind: true for a run, false for a set.
		comesc[ncoms][0]=besc;
		comms[ncoms][car0]=1;comms[ncoms][car1]=1;comms[ncoms][car2]=1;
		if (car3!=-1) comms[ncoms][car3]=1;
		if (car4!=-1) comms[ncoms][car4]=1;
		if (car5!=-1) comms[ncoms][car5]=1;
		if (car6!=-1) comms[ncoms][car6]=1;
		if (car7!=-1) comms[ncoms][car7]=1;
		// The counter stops at 1999, so comms and comesc need at least 2000 rows, and after that
		// the last row is overwritten. The next row is cleared so row ncoms is always blank.
		if (ncoms<1999) ncoms+=1;
		reinicializa(ncoms);
	}

	/**
	 * Tries every subset of the eight hand slots with three to eight cards, in rising index order:
	 * 56+70+56+28+8+1 = 219 subsets, so one hand never yields more than 219 combinations.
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
	 * True when two combinations share no hand slot, so both can be laid down together.
	 */
	private boolean diferentes(int c1,int c2) {
		for (int i=0;i<=7;i++) {
			if (comms[c1][i]!=0 && comms[c2][i]!=0) return false;
		}
		return true;
	}
}
