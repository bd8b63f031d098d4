package com.game.chinchon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Activity1 extends recordutils implements
		MediaPlayer.OnPreparedListener, View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {
	static int anuncioi;
	Handler HandlerI;
	boolean cerrfin;
	int color;
	int combpuso;
	boolean comon;
	boolean descu;
	boolean dvuel;
	boolean echar;
	boolean escpuso;
	int jugcerr;
	int jugemp;
	int jugpesc;
	int jugpuso;
	int maxpuso;
	int minpuso;
	int nbars;
	int ncarq;
	int ncarta;
	int njugs;
	int npunts;
	int ojug;
	boolean oland;
	int palpuso;
	boolean pusohjug;
	int reeng;
	int valcerr;
	int valsalir;
	int pbaraja;
	int pfiguras;
	int pccierre;
	boolean ppcerrar;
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
	String[] nombres;
	tpunt[] puntuacion;
	boolean[][] puscomb;
	tpuesta[][] puesta;
	boolean[] menos;
	boolean[][] sels;
	boolean[][] esc;
	int[][] ligada;
	int[][] coljug;
	int[][] bcoljug;
	boolean pmsg;
	tcarta[] carta;
	tcarta cartacero;
	tcarta cardes;
	tcarta antcardes;
	tcarta[][] cartasjug;
	int vel;
	boolean mossel;
	boolean pausado;
	boolean salir;
	boolean demostracion;
	boolean online;
	boolean scomb;
	int pfinanimacion;
	int[] nivel;
	AlertDialog alertDialog;

	/**
	 * Restores a game written by graba under the same key prefix. Every key here must match the
	 * one graba writes, and the deck and player arrays must already be allocated.
	 */
	public void carga(String root) {
		Depuracion2("carga", false);
		SharedPreferences mPrefs = getSharedPreferences("Chinchon", 0);
		int ncartas = mPrefs.getInt(root + "ncartas", 0);
		// A count of 0 means nothing is saved under this prefix. fsalir writes this marker for the
		// "Root" prefix when leaving offline.
		if (ncartas == 0) {
			showToast(getString(R.string.nocarga), 0);
			return;
		}
		pcomodines = mPrefs.getInt(root + "pcomodines", 0);
		// Extra deck slots for jokers beyond the first. For example, pcomodines 3 gives 2 extra
		// slots and pcomodines 0 or 1 gives none. graba uses the same formula, so both sides walk
		// the same number of cards.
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
		// pbaraja, nbars and pcomodines are already loaded at this point, which this bound needs.
		for (int i = 0; i < pbaraja * nbars + un; i++) {
			cval = mPrefs.getInt(root + "cartavalor" + i, 0);
			carta[i].valor = cval;
			cpal = mPrefs.getInt(root + "cartapalo" + i, 0);
			carta[i].palo = cpal;
		}
		cval = mPrefs.getInt(root + "cardesvalor", 0);
		cpal = mPrefs.getInt(root + "cardespalo", 0);
		// A stored value of 0 means no card and maps to cartacero. Otherwise the card is resolved
		// to an element of carta by suit and value, so it shares identity with the deck entry.
		// With duplicate suit and value, the last match in the deck wins.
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
		// Score rows depend on npunts and njugs, which must be restored before this loop.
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
			for (int j = 0; j < 7; j++) {
				cval = mPrefs.getInt(root + "carta" + i + "valor" + j, 0);
				cpal = mPrefs.getInt(root + "carta" + i + "palo" + j, 0);
				// A hand slot saved as 0, including a null slot in graba, comes back as cartacero
				// rather than null.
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
				// Selections are keyed by slot only and exist just for the human player hjug.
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
			// Only slots 0 to 6 are persisted. Slot 7 is always reset to empty.
			cartasjug[i][7] = cartacero;
		}
		valsalir = mPrefs.getInt(root + "valsalir", 0);
		valcerr = mPrefs.getInt(root + "valcerr", 0);
		pccierre = mPrefs.getInt(root + "pccierre", 0);
		pfiguras = mPrefs.getInt(root + "pfiguras", 0);
		ppcerrar = mPrefs.getBoolean(root + "ppcerrar", false);
		primera = mPrefs.getBoolean(root + "primera", false);
		pmsg = mPrefs.getBoolean(root + "pmsg", false);
		// The black overlay is hidden after 500 ms, so the restored board appears only after the
		// redraw below.
		HandlerI.postDelayed(new Runnable() {
			public void run() {
				findViewById(R.id.blackLayout).setVisibility(View.GONE);
			}
		}, 500);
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
		for (int i = 0; i < njugs; i++) {
			if (i == hjug) {
				for (int j = 0; j < 7; j++) {
					for (int k = 0; k < 2; k++) {
						if (sels[j][k])
							dsel2(hjug, j, 5, 2, coljug[hjug][k],
									((jugpuso != hjug) || (combpuso != j))
											&& poniendo);
						if (puesta[hjug][j].bol)
							if (puesta[hjug][j].comb == k + 1
									&& puesta[hjug][j].jugpues != hjug)
								dsel2(
										hjug,
										j,
										5,
										2,
										coljug[puesta[hjug][j].jugpues][k],
										!((puesta[hjug][j].jugpues == jugpuso)
												&& (puesta[hjug][j].comb == combpuso + 1) && poniendo));
					}
				}
			} else {
				for (int j = 0; j < 7; j++) {
					for (int k = 0; k < 2; k++) {
						if (puesta[i][j].bol)
							if (puesta[i][j].comb == k + 1)
								dsel2(
										i,
										j,
										5,
										2,
										coljug[puesta[i][j].jugpues][k],
										!((puesta[i][j].jugpues == jugpuso)
												&& (puesta[i][j].comb == combpuso + 1) && poniendo));
					}
				}
			}
			// Opponents' cards are drawn with false while a new hand is pending, or while paused
			// offline with the hand closed and no animation pending. In every other case they are
			// drawn with true.
			if (i != hjug)
				if ((pausado && !online && cerrado && pfinanimacion == 0)
						|| pnuevamano)
					dcarord(i, false);
				else
					dcarord(i, true);
		}
		// The table is redrawn only when player 0 holds a card in the first slot.
		if (cartasjug[0][0].valor != 0) {
			dcarjug();
			dcardes();
			dcarmon();
			dmarcador();
			dncartas();
		}
		// The level toast shows for any prefix other than "Root", or when a pending toast was
		// saved. pmsg is set before posting so that a save made within the 500 ms keeps the toast
		// pending.
		if (!root.equals("Root") || pmsg) {
			pmsg = true;
			HandlerI.postDelayed(new Runnable() {
				public void run() {
					if (pmsg) {
						pmsg = false;
						// Only players from index 1 up are compared. Any mismatch sets nive to -1,
						// which yields an empty message unless hjug's level is -1.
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
						showToast(msg, 1);
					}
				}
			}, 500);
		}
		// resume whatever animation or turn was pending when the game was saved
		if (pausado && !online) {
			// pfinanimacion encodes the pending step. 500 or more resumes finecharord, with false
			// only for exactly 500. 200 resumes finechar2. 300 to 499 resumes finechar(n-300,
			// false), so 305 gives finechar(5, false). Other values from 100 resume
			// finechar(n-100, true), so 150 gives finechar(50, true). The order of these tests
			// decides which range wins.
			if (pfinanimacion >= 500) {
				finecharord(ojug, (pfinanimacion == 500) ? false : true);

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
		// No second dialog is stacked on top of one that is already showing.
		boolean dialogopen;
		if (alertDialog != null)
			dialogopen = alertDialog.isShowing();
		else
			dialogopen = false;
		if (!jugando && !cerrado && !dialogopen)
			cargadiag();

	}

	/**
	 * Shows the current message with a button that leaves the activity. When oland is set, a
	 * second button only dismisses the dialog.
	 */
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
		// A dialog shown on a finishing activity would have no window to attach to.
		if (!isFinishing())
			alertDialog.show();
	}

	/**
	 * Returns result code 100 with the Anuncioi extra, then exits.
	 */
	protected void salir() {
		getIntent().getExtras();
		Intent intent = new Intent();
		intent.putExtra("Anuncioi", anuncioi);
		setResult(100, intent);
		fsalir();
	}

	/**
	 * Offline, clearing the "Root" count stops carga("Root") from restoring this game. Saves under
	 * other prefixes, such as the one from graba(""), are left untouched.
	 */
	private void fsalir() {
		if (!online) {
			SharedPreferences mPrefs = getSharedPreferences("Chinchon", 0);
			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putInt("Rootncartas", 0);
			ed.commit();
		}
		salir = true;
		finish();
	}

	/**
	 * Writes the full game state under the given prefix. commit writes synchronously, so the save
	 * is complete before salir finishes the activity.
	 */
	public void graba(String root) {
		SharedPreferences mPrefs = getSharedPreferences("Chinchon", 0);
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
		// Saved under "ncartas". carga treats 0 here as having no saved game.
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
			for (int j = 0; j < 7; j++) {
				// A null hand slot is saved as 0, which carga reads back as cartacero.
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
		// The on-screen message is saved as text and restored through setMens.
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

	@Override
	public void onBackPressed() {
		// Back is ignored while a new hand is being set up.
		if (!pnuevamano) {
			// Demo, online play, or no game in progress exit without asking to save.
			if (demostracion || online || !(jugando || cerrado)) {
				salir();
			} else {
				// While the computer's turn is paused mid-step, saving is refused and the player
				// is asked to wait.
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
					showToast(getString(R.string.esperaturno), 0);
				}
			}
		}
	}

}
