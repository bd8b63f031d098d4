package com.game.chinchon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

public class Activity1 extends recordutils implements
        MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    int npunts,valsalir,reeng,jugcerr,jugpuso,hjug,combpuso;
    int maxmm,minmm,palmm;
    private Toast toast;
    boolean  ddorso, jugando, menos[], esc[][],cerrado;
    int[][]comms,ligada;
    boolean[][]comesc;
    int njugs,ncoms;
    String[] nombres;
    tpunt puntuacion[];
    boolean salir,sumo,pausado,demostracion,online,oland;
    tpuesta puesta[][];
    tcarta[][]cartasjug;
    AlertDialog alertDialog;
    ImageView[][]Icartas;
    ImageView [] Bcartas;
    int seleccion;

    // suma los puntos de la ronda a cada jugador y comprueba si la partida ha terminado
    protected void sumpuns(boolean chinchon, int jugador){
        int[] sumados=new int[njugs];
        // once set, later calls return without scoring, so a round can't be added twice before
        // sumo is cleared.
        if (sumo){
            Depuracion2("Error - SUMO!!!!"+pausado+cerrado+jugando+jugador,true);
            return;
        }
        sumo=true;
        // the history keeps at most 50 rounds. When full, every slot shifts one place left and the
        // oldest round is dropped, e.g. with npunts 50 slot k takes slot k+1 for k 0..48, and the
        // new round reuses slot 49.
        if (npunts<50){
            npunts++;
        }else{
            //desplazo las puntuaciones para dejar sitio a la nueva
            for (int k=0;k<npunts-1;k++){
                for (int j=0;j<njugs;j++){
                    puntuacion[j].punts[k]=puntuacion[j].punts[k+1];
                }
            }
        }
        int eliminados=0;
        int maxpunt=0;
        for (int j=0;j<njugs;j++){
            // each round starts from the previous total; only the first round starts at 0.
            if (npunts>1){
                puntuacion[j].punts[npunts-1]=puntuacion[j].punts[npunts-2];
            }else{
                puntuacion[j].punts[npunts-1]=0;
            }
            if (puntuacion[j].punts[npunts-1]<valsalir){
                boolean escarriba=esc[j][0];
                boolean escabajo=esc[j][1];
                int sinvalor=0;
                // escarriba and escabajo stay true only if the flag is set and all seven cards sit
                // in group 1 (or group 2). sinvalor counts cards whose valor is -1.
                for (int k=0;k<7;k++){
                    if (ligada[j][k]!=1) escarriba=false;
                    if (ligada[j][k]!=2) escabajo=false;
                    if (cartasjug[j][k].valor==-1) sinvalor++;
                }
                sumados[j]=0;
                if (!escarriba&&!escabajo){
                    if (menos[j]){
                        sumados[j]=-10;
                    }else{
                        for (int k=0;k<7;k++){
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
            // maxpunt is the highest total among players still below valsalir, or 0 if none, and
            // is the re-entry score.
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
                // the dialog is shown only while the activity is not finishing, since a closing
                // activity can't host a new window.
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
                // if the human is still out after re-entry, the game ends as a loss for them.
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
            // a chinchon only marks the closing player's round and skips the scoreboard and
            // summary.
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
                String sumado= sumados[j]!=-1 ? sumados[j]+" " : "";
                texto=texto+nombres[j]+": "+sumado+"("+puntuacion[j].punts[npunts-1]+")";
                if (j<njugs-1){
                    texto=texto+"\n";
                }
            }
            // any toast still showing is cancelled before the round summary slides in.
            if (toast!=null){
                toast.cancel();
            }
            ((TextView)findViewById(R.id.textMarcador)).setText(texto);
            Transition transition=new Slide(Gravity.BOTTOM);
            transition.setDuration(600);
            transition.addTarget(R.id.textMarcador);
            TransitionManager.beginDelayedTransition((ViewGroup)findViewById(R.id.LayoutP),transition);
            findViewById(R.id.textMarcador).setVisibility(View.VISIBLE);
            // the summary slides in over 600 ms and hides again after 3.5 s.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    findViewById(R.id.textMarcador).setVisibility(View.GONE);
                }
            },3500);
        }
        // the end-of-game paths clear cerrado, so ddorso stays false once the game is over.
        if (cerrado){
            ddorso=true;
        }
    }

    protected void gana(int jugador, boolean lastmanchinchon, boolean perdi, boolean nuevapartida){
        String mensa;
        // pending wins, losses and weighted wins (ppond*10, e.g. 1.5 gives 15). Leaderboards are
        // sent only while nothing is pending; otherwise the pending counters grow instead.
        long xtotal=pgan+pperd+(long)ppond*10;
        jugando=false;
        cerrado=false;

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
                // a win is weighted by njugs/2: 1.0 for two players, 1.5 for three, 2.0 for four.
                // Boards receive pond*10, e.g. 7.5 gives 75.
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
                // a win by chinchon counts as a chinchon and skips the margin achievements.
                if (lastmanchinchon){
                    cjug+=1;
                    spcjug+=1;
                    if (isSignedIn()&&leido==0&&initcpu>=minrec&&pcjug==0){
                    Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_chinchones_jugador_cpu),cjug);}else{pcjug++;}
                }
                // desbloqueo si gano por encima de 50/75/100
                else if (isSignedIn()){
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
            // with perdi set, the lose message is shown without reading nombres, so jugador may be
            // -1 here.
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
        // the marcador button has an empty handler, so pressing it only closes the dialog.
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
        // 200 is the starting bound for the points left in unlinked cards (comms 0). The loop runs
        // backwards with <=, so on a tie the lowest index wins.
        puntos=200;
        mejorcom=-1;
        for (int i1=ncoms-1;i1>=0;i1--){
            puntos2=0;
            for (int j=0;j<7;j++){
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
        // with no combination, every card is unlinked and both run flags are cleared.
        if (mejorcom==-1) {
            for (int j=0;j<7;j++){
                ligada[jugador][j]=0;
            }
            esc[jugador][0]=false;
            esc[jugador][1]=false;

        }
        else{
            boolean tieneesc=false;
            boolean tienemenu=false;
            for (int j=0;j<7;j++){
                ligada[jugador][j]=comms[mejorcom][j];
                if (ligada[jugador][j]==1)tieneesc=true;
                if (ligada[jugador][j]==2)tienemenu=true;
            }
            esc[jugador][0]=comesc[mejorcom][0];
            esc[jugador][1]=comesc[mejorcom][1];
            // when both groups exist but only group 1 is a run, the group numbers are swapped so
            // the run is always group 2 with esc[1] set.
            if (tieneesc&&tienemenu&&esc[jugador][0]&&!esc[jugador][1]){
                for (int j=0;j<7;j++) {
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
        // valor 0 selects group 1 and valor 1 group 2; cards with valor -1 are ignored. If nothing
        // matches, minmm stays 20, maxmm -1 and palmm keeps its old value. palmm takes the suit of
        // the last matching card.
        minmm=20;
        maxmm=-1;
        for (int i=0;i<7;i++){
            if ((ligada[jugador][i]==valor+1)&&(cartasjug[jugador][i].valor!=-1)){
                palmm=cartasjug[jugador][i].palo;
                if (cartasjug[jugador][i].valor>maxmm){maxmm=cartasjug[jugador][i].valor;}
                if (cartasjug[jugador][i].valor<minmm){minmm=cartasjug[jugador][i].valor;}
            }
        }
    }

// dibuja una carta de un jugador que no es el humano
    private void dibcarta(int jugador, int i1){
        // only other players are drawn here; the human's cards use Bcartas.
        if (jugador!=hjug) {
                Icartas[jugador][i1].setImageBitmap(numeros(cartasjug[jugador][i1]));
                Icartas[jugador][i1].invalidate();
        }

    }

    // atenua las cartas de la combinacion puesta por el jugador seleccionado
    protected void atenuar(){
        // nothing is dimmed while seleccion is 1 or no combination has been placed.
        if ((seleccion==1)||(jugpuso==-1)||(combpuso==-1)){
            return;
        }
        else{
            for(int i=0;i<njugs;i++){
                for (int j=0;j<7;j++){
                    // comb is stored one higher than combpuso.
                    if ((puesta[i][j].jugpues==jugpuso)&&(puesta[i][j].comb==combpuso+1)) {
                        // seleccion 2 dims the matching backgrounds to alpha 95 of 255; any other
                        // value clears them, on other players' cards only.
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

    protected void dsel2(int jug, int cart, int jugreal, int combinacion, int bcolor, boolean boblig) {
        int jugreal2;
        // Icartas is indexed with jug+1 for players below hjug, e.g. with hjug 2, jug 0 maps to 1
        // and jug 3 stays 3. The human's cards are in Bcartas.
        if (jug<hjug){
            jugreal2=jug+1;
        }
        else{
            jugreal2=jug;
        }

        if (hjug==jug) {

            setBackgroundColor(Bcartas[cart], bcolor);
            if (boblig&&seleccion==2){
                    Bcartas[cart].getBackground().setAlpha(95);
            }
        }
        else {
                // a required selection leaves other players' cards untouched while seleccion is 0.
                if (!boblig||seleccion!=0) {
                        setBackgroundColor(Icartas[jugreal2][cart], bcolor);
                        if (boblig&&seleccion==2){
                          Icartas[jugreal2][cart].getBackground().setAlpha(95);
                        }

                }
        }



    }
}
