package com.game.chinchon;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Activity1 extends recordutils  implements MediaPlayer.OnPreparedListener,View.OnClickListener,
													View.OnLongClickListener, View.OnTouchListener
{

	
	SoundPool soundPool;
	MediaPlayer mp;
	int sechar,smonton,sdcomb,scerrar,serror;
	boolean soundLoaded;
	static boolean anunciof=false;
	static int anuncioi=0;


	Handler HandlerI,HandlerOrd;
	ImageView Ianim,Ianim2;
	ImageView Imover;

	int combpuso,jugpuso;
	int pbaraja; //40 o 48; Baraja espaniola: 40 o 48 cartas
	int pcomodines; //1 un oro, otro valor jolker
	boolean cartashd; //cartas alta definicion
	int hjug=0;
	boolean pnuevamano=false,jugando=false,cerrado=false,poniendo;
	tpuesta[][] puesta;
	boolean [][]sels;
	int [][]coljug;
	ImageView [][]Icartas;
	ImageView [] Bcartas;
	boolean sonido,pausado,cargar,salir,demostracion,online;
	int mov;
	boolean movida;
	AlertDialog alertDialog;


	public class tcarta
	{
        int valor;
        int palo; //1:oro , 2:copa 3: espada 4: basto
        //Jolker => palo<0
        public tcarta(int Nvalor,int Npalo)
        {
            valor=Nvalor;
            palo=Npalo;

        }
        public String getbitmapname()
        {
			// A joker returns before any suit lookup; with pcomodines 1 it is drawn as the one of
			// oros, otherwise with the joker image.
			if (palo<0) if (pcomodines==1)
			{
				if (cartashd) return "oro1hd"; else return "oro1";
			} else
			{
				if (cartashd) return "jokerhd"; else return "joker";
			}
            String s;
            // Any palo other than 1 to 3 falls through to "bas".
            if (palo==1) s="oro"; else
                    if (palo==2) s= "cop"; else
                            if (palo==3) s= "esp"; else
                                                   s="bas";
            int v=valor;
            // In the 40-card deck values above 7 skip two numbers in the image name, so valor 8
            // with palo 1 loads "oro10" and valor 10 loads "oro12".
            if (v>7) if (pbaraja==40) v+=2;
            if (cartashd) s+=Integer.toString(v) + "hd";
            else     s+=Integer.toString(v);
            return s;
        }
    }
	Menu omenu;

		
	
	public class tpuesta //quien puso y en que combinacion
	{				
		int comb;
		int jugpues;
		boolean bol;
	}	

	public class tpunt
	{
		int[] punts=new int[50];
		boolean[] regan=new boolean[50];
		boolean[] chinchon=new boolean[50];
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
				showToast(getString(R.string.esperaturno),0);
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
			ordcars(hjug);
			dcarjug();
			int cj; boolean bol;
			for (int c=0;c<7;c++)
			{
				bol=false;
				for (cj=0;cj<2;cj++)
				{
					
					if (sels[c][cj])
					{
						dsel2(hjug,c,5,2,coljug[hjug][cj],((jugpuso!=hjug)||(combpuso!=c))&&poniendo);  
						bol=true;
					}
					// puesta comb is 1-based while cj is 0-based, hence cj+1 here and combpuso+1
					// below.
					if (puesta[hjug][c].bol)
					if (puesta[hjug][c].comb==cj+1) 
					{
						if (puesta[hjug][c].jugpues!=hjug)
						{
							dsel2(hjug,c,5,2,coljug[puesta[hjug][c].jugpues][cj],
									 (puesta[hjug][c].jugpues!=jugpuso)||
									  (puesta[hjug][c].comb!=combpuso+1)||
									  !poniendo);  
							bol=true;
						}
					}
				}
				// Cards neither selected nor placed by another player in a combination get their
				// background cleared.
				if (!bol) setBackgroundEmpty(Bcartas[c]);
			}		
		} else showToast(getString(R.string.esperaturno),0);
		
		
		return super.onContextItemSelected(item);
	}
		

	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
	    super.onActivityResult(requestCode, resultCode, intent);
	    // Offline, returning from options with any result restarts this activity as a new non-demo
	    // game, carrying over the screen size extras of the current intent.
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
	    // mov -1 means no card is being moved; a move cut short puts the card and its background
	    // back and hides the moving image.
	    if (mov!=-1) 
        {
        	if (movida)
        	{
        		Icartas[0][mov].setVisibility(View.VISIBLE);
        		Bcartas[mov].setVisibility(View.VISIBLE);
        		Imover.setVisibility(View.GONE);
        	}
        	mov=-1;
        }	     
	    if ((alertDialog!=null)) if (alertDialog.isShowing()) alertDialog.dismiss();

	    
        // Pending steps on both handlers are dropped so none runs while paused.
        HandlerOrd.removeCallbacksAndMessages(null);
        HandlerI.removeCallbacksAndMessages(null);
	    
	    // Offline state is saved under "Root" unless exiting, and cargar makes onResume reload it.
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
    		// Running animations are cleared before the saved state is loaded back.
    		Ianim.setAnimation(null); Ianim2.setAnimation(null);
    		Ianim.setVisibility(View.GONE); Ianim2.setVisibility(View.GONE);
    		carga("Root");
    	}
	    findViewById(R.id.textMarcador).setVisibility(View.GONE);
	    
    }	     	

		

	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
		// The menu is built only outside a new hand: offline only on the player's turn in an
		// active game, online always.
		if (!pnuevamano)
		if (((!pausado)&&(jugando||cerrado)) || (online))
		{
			menu.clear();
			super.onCreateContextMenu(menu, v, menuInfo); 
			getMenuInflater().inflate(R.menu.menu_partida, menu);
			menu.findItem(R.id.opciones).setVisible(!online);
			menu.findItem(R.id.cancelar).setVisible(online);
			omenu=menu;
		}
		else if ((jugando||cerrado)){
		showToast(getString(R.string.esperaturno),0); 	
		}
	
	}

 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		boolean p=super.onCreateOptionsMenu(menu); 
		return p;
	}

 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{

		// Options items share the context menu handling.
		onContextItemSelected(item);
		return super.onOptionsItemSelected(item);
	}
	  

	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key opens the game menu only while the main layout is visible, and is consumed
		// either way.
		if (keyCode==KeyEvent.KEYCODE_MENU)
		{
			RelativeLayout vista=(RelativeLayout) findViewById(R.id.LayoutP); 
			if (vista.getVisibility()==View.VISIBLE)
			openContextMenu(vista);	
			return true;
		} else
		return super.onKeyDown (keyCode, event);
	}	

	
		
	protected void psonido(int id)
	{
		if(sonido)	
		{			
			// Sounds play only in normal ringer mode, scaled to the music stream level, e.g. 6 of
			// 15 gives volume 0.4.
			if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() ==AudioManager.RINGER_MODE_NORMAL)
			{
				if (soundLoaded)			
				{											
		        	AudioManager audioManager =(AudioManager) getSystemService(AUDIO_SERVICE);
		        	float actualVolume = (float) audioManager .getStreamVolume(AudioManager.STREAM_MUSIC);      			        	
		        	float maxVolume =(float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        	float volume =  actualVolume / maxVolume;
		            if (id==R.raw.monton) soundPool.play(smonton, volume, volume, 0, 0, 1f); else
		            if (id==R.raw.comb) soundPool.play(sdcomb, volume, volume, 0, 0, 1f); else
		            if (id==R.raw.echar) soundPool.play(sechar, volume, volume, 0, 0, 1f); else
		            if (id==R.raw.error) soundPool.play(serror, volume, volume, 0, 0, 1f); else
		            if (id==R.raw.cerrar) soundPool.play(scerrar, volume, volume, 0, 0, 1f);
				} else
				{
					// Until the sound pool is loaded, each sound uses its own MediaPlayer,
					// released when playback completes.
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
								return true;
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
}
