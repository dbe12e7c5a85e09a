/*
 * Runs a four-lane falling-tile game. A pool of tile views drops down the screen on a Timer, each
 * tile with a random lane and a random color, and the player must press the lane button under a
 * tile only when its color matches its lane. Timer ticks are posted through a Handler to the main
 * thread, where changePos moves, recycles and checks every tile, while anwser scores presses
 * against the shared pointer targetNow and the flag value. Score, level and drop speed live in
 * fields that resetGame and the level-up branch rewrite, and arrowDownY doubles as the pause
 * switch: the pause and game-over dialogs set it to 0 and resuming sets it back to 20. Background
 * music comes from a bound and started MusicServer, and an interstitial ad is shown on every
 * fourth game over and to buy one continue per run.
 */
package com.first.munkin.hardpianodemo1;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class HardMode extends AppCompatActivity {

    private SharedPreferences settings;
    private MediaPlayer mp;
    private MediaPlayer mpLevelUp;
    private RelativeLayout hardlayout;
    private TextView point;
    private TextView level;
    private ImageView onTounch;
    private ImageView btn1;
    private ImageView btn2;
    private ImageView btn3;
    private ImageView btn4;
    private ImageView btnPause;
    /**
     * Current score; only anwser raises it, by value, so it climbs one point per hit.
     */
    private int mark = 0;
    /**
     * 1 while the tile at targetNow is still unanswered, 0 once it was pressed; changePos advances
     * targetNow and sets it back to 1, and anwser adds it to mark, so a second press on the same
     * tile scores nothing.
     */
    private int value = 1;
    /**
     * Score that triggers the next level; it doubles on each level-up, so levels change at 50 and
     * 100 points.
     */
    private int targetValue = 50;
    /**
     * Period in milliseconds of the movement timer; level-ups cut it by 5, giving 20, 15 and 10
     * ms, so at 20 px per tick tiles fall about 1000, 1333 and 2000 px per second.
     */
    private int btnspeed = 20;
    /**
     * Runs from 1 to 3; anwser stops levelling up once it reaches 3.
     */
    private int theLevel = 1;
    /**
     * Pixels each tile moves per tick; 0 freezes the board while the timers keep firing, which is
     * how pause and game over stop play and how onPause tells whether a game is running.
     */
    private float arrowDownY = 20;
    private Handler handler = new Handler();
    /**
     * Drives runchangePos; a canceled Timer cannot take new tasks, so every speed change or reset
     * cancels it and builds a new one.
     */
    private Timer timer = new Timer();
    /**
     * Fires changeColor every 150 ms for the whole life of the activity.
     */
    private Timer timer2 = new Timer();
    private HomeWatcher mHomeWatcher;
    /**
     * Continue state: 0 normal, 1 after Continue was pressed and the ad shown, 2 after that ad
     * closed and play resumed; a game over in state 2 hides Continue, so each run gets one
     * continue until Replay resets it.
     */
    private int gameover = 0;
    /**
     * Game-over dialog kept by showInterstitial so onAdClosed can dismiss it; the dialogs
     * themselves are held in locals of the same name.
     */
    private AlertDialog dialog;

    private ImageView i1;
    private ImageView i2;
    private ImageView i3;
    private ImageView i4;
    private ImageView i5;

    private ImageView i11;
    private ImageView i22;
    private ImageView i33;
    private ImageView i44;
    private ImageView i55;


    /**
     * Pool of targetNumber tile views reused for the whole game; slot indexes line up with
     * targetWay and targetAnwser.
     */
    private ImageView[] imageView;
    /**
     * Width of the gap strips beside and between the four lanes; it is computed in int arithmetic,
     * so it always holds a whole number.
     */
    private float margin;
    private int targetHeight;
    /**
     * Lane (1..4) of each slot's tile, written by getWay.
     */
    private int[] targetWay;
    /**
     * Color (1..4) of each slot's tile, written by getColor; a tile must be hit only when this
     * equals its lane.
     */
    private int[] targetAnwser;
    /**
     * Slot of the tile the player must answer next; it steps through 0..targetNumber-1 and wraps,
     * matching the bottom-to-top order in which the slots fall.
     */
    private int targetNow;
    private int targetNumber;

    private int screenWidth;
    private int screenHeight;
    /**
     * y of the hit line where the lane buttons sit, two twelfths of the screen height above the
     * bottom.
     */
    private float targetY;

    private int targetWidth;

    private InterstitialAd mInterstitialAd;
    private MusicServer mServ;
    private boolean mIsBound = false;

    /**
     * Binding is asynchronous, so mServ stays null until onServiceConnected, and every use of it
     * checks for null.
     */
    private ServiceConnection Scon =new ServiceConnection(){

        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServ = ((MusicServer.ServiceBinder)binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hard_mode);
        // The high score and the ad countdown share this preferences file.
        settings = getSharedPreferences("HighScore", MODE_PRIVATE);
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
        // The service is both bound, to reach its pause and resume calls, and started, so
        // onDestroy must unbind it and also stop it.
        doBindService();

        Intent music = new Intent();
        music.setClass(this,MusicServer.class);
        startService(music);

        // Pressing or long-pressing Home pauses the music; onResume resumes it when the activity
        // comes back.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (mServ != null) {
                    mServ.pauseMusic();
                }
            }
            @Override
            public void onHomeLongPressed() {
                if (mServ != null) {
                    mServ.pauseMusic();
                }
            }
        });
        mHomeWatcher.startWatch();
        mp = MediaPlayer.create(this, R.raw.correctanswersoundeffect);
        mpLevelUp = MediaPlayer.create(this, R.raw.level_up);
        point = findViewById(R.id.point);
        level = findViewById(R.id.lv);
        btn1 = findViewById(R.id.btnR);
        btn2 = findViewById(R.id.btnB);
        btn3 = findViewById(R.id.btnG);
        btn4 = findViewById(R.id.btnY);
        onTounch = findViewById(R.id.ontouch);
        btnPause = findViewById(R.id.btnPause);

        i1 = findViewById(R.id.i1);
        i2 = findViewById(R.id.i2);
        i3 = findViewById(R.id.i3);
        i4 = findViewById(R.id.i4);
        i5 = findViewById(R.id.i5);

        i11 = findViewById(R.id.i11);
        i22 = findViewById(R.id.i22);
        i33 = findViewById(R.id.i33);
        i44 = findViewById(R.id.i44);
        i55 = findViewById(R.id.i55);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Worked layout for a 1080 by 1920 screen: targetY = 1920 - 2*160 = 1600, targetWidth =
        // 10800/43 = 251, margin = (1080 - 1004)/5 = 15, targetHeight = 251*125/171 = 183.
        targetY = screenHeight-2*(screenHeight/12);
        targetWidth = (screenWidth*10)/43;
        margin =(screenWidth-4*targetWidth)/5;
        targetHeight = (targetWidth*125)/171;
        // Same screen: 1080/5*125/171 = 157, 1920/157 = 12, halved is 6, plus 3 gives 9 tile
        // slots.
        targetNumber = (screenHeight/((screenWidth/5*125)/171))/2+3;

        imageView = new ImageView[targetNumber];
        targetAnwser = new int[targetNumber];
        targetWay = new int[targetNumber];
        targetNow = 0;

        // Each slot gets a new ImageView added to the game layout at tile size, stretched to fill
        // it.
        for(int i=0;i<targetNumber;i++){
            imageView[i] = new ImageView(this);
            hardlayout = findViewById(R.id.HardRelativeLayout);
            imageView[i].setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
            hardlayout.addView(imageView[i]);
            imageView[i].getLayoutParams().width = targetWidth;
            imageView[i].getLayoutParams().height = targetHeight;
            imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // startObject needs the views and sizes computed above, so it runs after the loop.
        startObject();

        // Pause button is a square half a tile wide in the top-left corner.
        btnPause.getLayoutParams().width = targetWidth/2;
        btnPause.getLayoutParams().height= targetWidth/2;
        btnPause.setY(0);
        btnPause.setX(0);
        btnPause.setScaleType(ImageView.ScaleType.FIT_XY);

        // Touch highlight covering the lane from one tile height above the hit line down through
        // the button; anwser moves it to the pressed lane.
        onTounch.getLayoutParams().width = targetWidth;
        onTounch.getLayoutParams().height= targetHeight+targetHeight;
        onTounch.setY(targetY-targetHeight);
        onTounch.setScaleType(ImageView.ScaleType.FIT_XY);
        onTounch.setVisibility(View.INVISIBLE);

        // Strip k+1 starts at k*(margin+targetWidth), the left edge of each gap: 0, 266, 532, 798
        // and 1064 on the sample screen.
        i2.getLayoutParams().width = (int)margin;
        i2.setX(margin*1+targetWidth);
        i3.getLayoutParams().width = (int)margin;
        i3.setX(margin*2+targetWidth*2);
        i4.getLayoutParams().width = (int)margin;
        i4.setX(margin*3+targetWidth*3);
        i1.getLayoutParams().width = (int)margin;
        i1.setX(0);
        i5.getLayoutParams().width = (int)margin;
        i5.setX(margin*4+targetWidth*4);

        // The i11..i55 strips get the same positions; changeColor recolors only i1..i5.
        i22.getLayoutParams().width = (int)margin;
        i22.setX(margin*1+targetWidth);
        i33.getLayoutParams().width = (int)margin;
        i33.setX(margin*2+targetWidth*2);
        i44.getLayoutParams().width = (int)margin;
        i44.setX(margin*3+targetWidth*3);
        i11.getLayoutParams().width = (int)margin;
        i11.setX(0);
        i55.getLayoutParams().width = (int)margin;
        i55.setX(margin*4+targetWidth*4);

        // Button k sits at margin + (k-1)*(margin+targetWidth), the same x getWay gives lane k
        // tiles, so a tile falls straight onto its button.
        btn1.getLayoutParams().width = targetWidth;
        btn1.getLayoutParams().height= targetHeight;
        btn1.setScaleType(ImageView.ScaleType.FIT_XY);
        btn1.setX(margin);
        btn1.setY(targetY);

        btn2.getLayoutParams().width = targetWidth;
        btn2.getLayoutParams().height= targetHeight;
        btn2.setScaleType(ImageView.ScaleType.FIT_XY);
        btn2.setX(margin*2+(targetWidth));
        btn2.setY(targetY);

        btn3.getLayoutParams().width = targetWidth;
        btn3.getLayoutParams().height= targetHeight;
        btn3.setScaleType(ImageView.ScaleType.FIT_XY);
        btn3.setX(margin*3+(targetWidth*2));
        btn3.setY(targetY);

        btn4.getLayoutParams().width = targetWidth;
        btn4.getLayoutParams().height= targetHeight;
        btn4.setScaleType(ImageView.ScaleType.FIT_XY);
        btn4.setX(margin*4+targetWidth*3);
        btn4.setY(targetY);

        // Text size in sp follows the tile height: 183/8 = 22 on the sample screen.
        point.setTextSize(targetHeight/8);
        point.setY(targetHeight/2);
        point.setX(-margin);
        point.bringToFront();

        level.setTextSize(targetHeight/8);
        level.setY(0);
        level.setX(-margin);
        level.bringToFront();

        runchangePos();
        // Runs changeColor on the main thread every 150 ms, starting at once.
        timer2.schedule(new TimerTask(){
            @Override
            public void run() {
                handler.post(new Runnable(){
                    @Override
                    public void run(){
                        changeColor();
                    }
                });
            }
        },0,150);

        // Press and release both call anwser, and the value flag keeps the second call from
        // scoring or ending the game again for the same tile. anwser shows the highlight and sets
        // its x first, so DOWN only tints it and UP hides it again.
        btn1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        anwser(1,btn1.getX());
                        onTounch.setBackgroundColor(Color.argb(100,255,0,0));
                        return true;
                    case MotionEvent.ACTION_UP:
                        anwser(1, btn1.getX());
                        onTounch.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });

        // Lane 2 handler, the same as lane 1 with a blue tint.
        btn2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        anwser(2,btn2.getX());
                        onTounch.setBackgroundColor(Color.argb(100, 0, 0, 255));
                        return true;
                    case MotionEvent.ACTION_UP:
                        anwser(2, btn2.getX());
                        onTounch.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });

        // Lane 3 handler, the same as lane 1 with a green tint.
        btn3.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        anwser(3,btn3.getX());
                        onTounch.setBackgroundColor(Color.argb(100, 0, 255, 0));
                        return true;
                    case MotionEvent.ACTION_UP:
                        anwser(3, btn3.getX());
                        onTounch.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });

        // Lane 4 handler, the same as lane 1 with a yellow tint.
        btn4.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        anwser(4,btn4.getX());
                        onTounch.setBackgroundColor(Color.argb(100,255,255,0));
                        return true;
                    case MotionEvent.ACTION_UP:
                        anwser(4, btn4.getX());
                        onTounch.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });
        // The tile views were added to the layout after the pause button, so it is raised above
        // them to stay visible and clickable.
        btnPause.bringToFront();
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseFragment();
            }
        });
    }

    /**
     * This is called for every tile slot p on each movement tick. Besides moving tile img, it also
     * advances the shared pointer targetNow, the tile the player must answer next.
     */
    public void changePos(ImageView img,int p){
        // The tile has left the screen: the slot gets a new color and lane and is put three tile
        // heights above the slot before it, with slot 0 wrapping to the last slot, which keeps the
        // cyclic order that targetNow follows.
        if(img.getY() > screenHeight){
            getObject(imageView[p],p);
            if(p == 0){
                img.setY(imageView[targetNumber-1].getY()-targetHeight*3);
            }else{
                img.setY(imageView[p-1].getY()-targetHeight*3);
            }
            img.setVisibility(View.VISIBLE);
        }

        //bottom dont click ? gameover
        if(imageView[targetNow].getY() > btn1.getY() + targetHeight){
            if(value == 1){
                if(targetWay[targetNow] == targetAnwser[targetNow]){
                    gameover();
                }
            }
            if(targetNow == targetNumber-1){
                targetNow = 0;
            }else{
                targetNow++;
            }
            value = 1;
        }

        //clear obj
        if(img.getY() > screenHeight/3){
            img.setImageResource(R.drawable.buttonwhite);
        }

        //click button --> next obj
        if(value==0){
            if(targetNow == targetNumber-1){
                targetNow = 0;
            }else{
                targetNow++;
            }
            value = 1;
        }
        //drop speed
        img.setY(img.getY()+arrowDownY);
    }

    /**
     * Restores the starting board. Slot i goes to y = -3*targetHeight*i (0, -549, -1098 and so on
     * on the sample screen) with a new color and lane, targetNow returns to slot 0, and the drop
     * step returns to 20, which also ends a pause.
     */
    public void startObject(){
        value = 1;
        targetNow = 0;
        arrowDownY = 20;
        float y=0;
        for(int i=0;i<targetNumber;i++){
            getObject(imageView[i],i);
            imageView[i].setVisibility(View.VISIBLE);
            imageView[i].setY(y);
            y-= targetHeight*3;
        }
    }

    /**
     * Resets score, level and speed and restarts the movement timer at 20 ms. It leaves the tiles
     * alone, so both Replay buttons call startObject first.
     */
    public void resetGame(){
        mark = 0;
        targetValue = 50;
        theLevel = 1;
        point.setText("Score: 0" );
        level.setText("Level: 1");
        btnspeed = 20;
        // Cancel and then a fresh Timer, because scheduling on a canceled Timer throws.
        timer.cancel();
        timer = new Timer();
        runchangePos();
        gameover = 0;
    }

    /**
     * Schedules a repeating task whose period is read from btnspeed once, here, so a speed change
     * needs a cancel and a new call. Each tick posts to the handler because views may only be
     * changed on the main thread, then moves every slot in index order.
     */
    public void runchangePos(){
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for(int i=0; i<targetNumber; i++){
                            changePos(imageView[i],i);
                        }
                    }
                });
            }
        }, 0, btnspeed);
    }

    /**
     * Works on imageView[p], which is also what every caller passes as img. With rare equal to 1
     * the same draw sets color and lane; otherwise they are drawn separately and still match 1
     * time in 4. A new tile therefore has to be hit with odds 1/3 + 2/3 * 1/4 = 1/2.
     */
    public void getObject(ImageView img,int p){
        // One time in three the color matches the lane
        int rare = (int)(Math.random()*3+1);
        if(rare == 1){
            int RandomNumber = (int)(Math.random()*4+1);
            getColor(imageView[p],p,RandomNumber);
            getWay(imageView[p], p, RandomNumber);
        }else{
            int RandomNumber2 = (int)(Math.random()*4+1);
            getColor(imageView[p],p,RandomNumber2);
            int RandomNumber = (int)(Math.random()*4+1);
            getWay(imageView[p], p, RandomNumber);
        }
    }

    /**
     * color is 1..4, meaning red, blue, green, yellow. It is stored in targetAnwser[p] and compared
     * against the lane number.
     */
    public void getColor(ImageView img,int p,int color){
        // A value outside 1..4 would keep the old image but still be stored; getObject only draws
        // 1..4.
        if(color == 1){
            img.setImageResource(R.drawable.red);
        }else if(color == 2){
            img.setImageResource(R.drawable.blue);
        }else if(color == 3){
            img.setImageResource(R.drawable.greed);
        }else if(color == 4){
            img.setImageResource(R.drawable.yellow);
        }
        targetAnwser[p]=color;
    }

    /**
     * way is 1..4, the lane from left to right, using the same x positions as btn1..btn4.
     */
    public void getWay(ImageView img,int p,int way){
        // As with getColor, a value outside 1..4 keeps the old x but is still stored.
        if(way == 1){
            img.setX(margin);
        }else if(way == 2){
            img.setX(margin*2+(targetWidth));
        }else if(way == 3){
            img.setX(margin*3+(targetWidth*2));
        }else if(way == 4){
            img.setX(margin*4+targetWidth*3);
        }
        targetWay[p]=way;
    }
    /**
     * Only opens the game-over dialog; both changePos and anwser call it.
     */
    public void gameover(){
        gameOverFragment();
    }

    /**
     * r.nextInt(255) yields 0..254 per channel. Strips i1..i5 share one random opaque color, while
     * buttons get alpha 155..254 and tiles 225..254 through ImageView's int setAlpha on a 0..255
     * scale.
     */
    public void changeColor() {
        Random r = new Random();
        int red = r.nextInt(255);
        int green = r.nextInt(255);
        int blue = r.nextInt(255);

        int transparency = r.nextInt(100)+155;
        int transparencyRecord = r.nextInt(30)+225;

        i1.setBackgroundColor(Color.argb(255,red,green,blue));
        i2.setBackgroundColor(Color.argb(255,red,green,blue));
        i3.setBackgroundColor(Color.argb(255,red,green,blue));
        i4.setBackgroundColor(Color.argb(255,red,green,blue));
        i5.setBackgroundColor(Color.argb(255,red,green,blue));
        btn1.setAlpha(transparency);
        btn2.setAlpha(transparency);
        btn3.setAlpha(transparency);
        btn4.setAlpha(transparency);

        for(int i=0;i<targetNumber;i++){
            imageView[i].setAlpha(transparencyRecord);
        }
    }

    /**
     * lane is the pressed lane (1..4) and x is that button's x, used to place the touch highlight.
     * Presses only count once the current target is within half a tile height above the hit line.
     */
    public void anwser(int lane,float x){
        // Press window: the target's top must be at or below targetY - targetHeight/2, which is
        // 1600 - 91 = 1509 on the sample screen, and changePos moves on once it passes 1783.
        // Presses outside the window change nothing but the highlight.
        if(imageView[targetNow].getY() >= targetY-targetHeight/2){
            // A hit needs the pressed lane to be both the tile's lane and its color; mark grows by
            // value, so a repeat press before the pointer moves adds 0.
            if(targetWay[targetNow] == lane && targetAnwser[targetNow] == lane ){
                mp.start();
                mark = mark+value;
                value =0;
                point.setText("Score: "+mark);
                imageView[targetNow].setVisibility(View.INVISIBLE);
                // Level-up at exactly 50 and then 100 points, only while theLevel is below 3. The
                // period drops by 5 ms, the board restarts from startObject, the timer is rebuilt
                // at the new period and the goal doubles.
                if(targetValue == mark && theLevel != 3 ){
                    mpLevelUp.start();
                    btnspeed= btnspeed-5;
                    startObject();
                    timer.cancel();
                    timer = new Timer();
                    runchangePos();
                    targetValue = targetValue+targetValue;
                    level.setText("Level: "+(++theLevel));
                }
            }else if(targetWay[targetNow] == lane && value == 1){
                    value = 0;
                    gameover();
            }
        }
        // The highlight is shown for every press, inside or outside the window.
        onTounch.setVisibility(View.VISIBLE);
        onTounch.setX(x);
    }

    /**
     * mIsBound lets doUnbindService unbind only once.
     */
    void doBindService(){
        bindService(new Intent(this,MusicServer.class), Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }
    void doUnbindService(){
        if(mIsBound){
            unbindService(Scon);
            mIsBound = false;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mServ != null) {
            mServ.resumeMusic();
        }
    }
    @Override
    protected void onDestroy() {
        // Unbinding alone leaves a started service running, so the music service is also stopped;
        // both timers are canceled and both sound players released.
        super.onDestroy();
        doUnbindService();
        Intent music = new Intent();
        music.setClass(this,MusicServer.class);
        stopService(music);
        mHomeWatcher.stopWatch();
        timer.cancel();
        timer2.cancel();
        mp.release();
        mpLevelUp.release();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Music pauses only when the screen is off or no PowerManager is returned. A running game,
        // with arrowDownY not 0, also gets the pause dialog so it is frozen on return; at game
        // over or while already paused the value is 0, so no second dialog is stacked.
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if(pm!=null ? !pm.isScreenOn() : true){
            if(mServ != null){
                mServ.pauseMusic();
            }
        }
        if(arrowDownY!=0){
            pauseFragment();
        }
    }

    @Override
    public void onBackPressed() {
        pauseFragment();
    }

    /**
     * Freezes the board and shows the game-over layout dressed as a pause screen, with the mode
     * and score texts hidden. The dialog cannot be canceled, so only its three buttons close it.
     */
    public void pauseFragment(){
        arrowDownY = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(HardMode.this,R.style.DialogTheme);
        LayoutInflater inflater = LayoutInflater.from(HardMode.this);
        final View view = inflater.inflate(R.layout.activity_gameover, null);
        builder.setView(view);

        TextView txtMode = view.findViewById(R.id.txtMode);
        TextView txtScore = view.findViewById(R.id.txtScore);
        RelativeLayout t = view.findViewById(R.id.title_image);
        t.setBackgroundResource(R.drawable.pause);

        final ImageView btnReplay = view.findViewById(R.id.btnReplay);
        final ImageView btnHome = view.findViewById(R.id.btnHome);
        final ImageView btnContinue = view.findViewById(R.id.btnContinue) ;

        txtMode.setVisibility(View.INVISIBLE);
        txtScore.setVisibility(View.INVISIBLE);

        btnContinue.setBackgroundResource(R.drawable.btnresume);

        // Sizes on the sample screen: dialog 972 by 1188 and Continue 729 by 194 at x 121, y 594 -
        // 291 = 303. Replay and Home are 324 square at y 594 and x 108 and 540, leaving equal 108
        // gaps around them.
        btnContinue.getLayoutParams().width= (screenWidth-screenWidth*1/10)*3/4;
        btnContinue.getLayoutParams().height= (screenWidth/4*3)*144/600;
        btnContinue.setScaleType(ImageView.ScaleType.FIT_XY);

        btnContinue.setX((screenWidth-screenWidth*1/10-btnContinue.getLayoutParams().width)/2);
        btnContinue.setY((screenHeight-targetHeight*4)/2-btnContinue.getLayoutParams().height*3/2);

        btnReplay.getLayoutParams().width= (screenWidth-screenWidth*1/10)/3;
        btnReplay.getLayoutParams().height= (screenWidth-screenWidth*1/10)/3;
        btnReplay.setScaleType(ImageView.ScaleType.FIT_XY);

        btnReplay.setX(btnReplay.getLayoutParams().width/3);
        btnReplay.setY((screenHeight-targetHeight*4)/2);

        btnHome.getLayoutParams().width = btnReplay.getLayoutParams().width;
        btnHome.getLayoutParams().height= btnReplay.getLayoutParams().height;
        btnHome.setScaleType(ImageView.ScaleType.FIT_XY);

        btnHome.setX(btnReplay.getLayoutParams().width/3*2+btnReplay.getLayoutParams().width);
        btnHome.setY(btnReplay.getY());

        final AlertDialog dialog = builder.create();

        dialog.show();
        Window dialogWindow = dialog.getWindow();
        // The window is sized to 90% of the screen width and the screen height less four tile
        // heights.
        dialogWindow.setLayout(screenWidth-screenWidth*1/10,screenHeight-targetHeight*4);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startObject resets the tiles and resetGame the score and timer; resetGame also
                // clears any used continue.
                startObject();
                resetGame();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only restores the drop step; the tiles resume where they stopped.
                arrowDownY = 20;
                dialog.dismiss();
            }
        });
    }

    /**
     * Freezes the board, shows the final score, records a new best and counts down to the next
     * automatic ad. It offers Replay, Home and, at most once per run, Continue.
     */
    private void gameOverFragment(){
        arrowDownY = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(HardMode.this,R.style.DialogTheme);
        LayoutInflater inflater = LayoutInflater.from(HardMode.this);
        final View view = inflater.inflate(R.layout.activity_gameover, null);
        builder.setView(view);

        TextView txtMode = view.findViewById(R.id.txtMode);
        TextView txtScore = view.findViewById(R.id.txtScore);
        RelativeLayout t = view.findViewById(R.id.title_image);
        t.setBackgroundResource(R.drawable.gameover);

        final ImageView btnReplay = view.findViewById(R.id.btnReplay);
        final ImageView btnHome = view.findViewById(R.id.btnHome);
        final ImageView btnContinue = view.findViewById(R.id.btnContinue) ;

        btnReplay.getLayoutParams().width= (screenWidth-screenWidth*1/10)/3;
        btnReplay.getLayoutParams().height= (screenWidth-screenWidth*1/10)/3;
        btnReplay.setScaleType(ImageView.ScaleType.FIT_XY);

        btnReplay.setX(btnReplay.getLayoutParams().width/3);
        // Game-over layout on the sample screen: Replay and Home at y 1188 - 540 = 648 and
        // Continue 36 + 194 above them at 418. Text size is 121/3 = 40, the mode text sits at y
        // about 139 and the score text at twice that.
        btnReplay.setY(screenHeight-targetHeight*4-(screenWidth/3*3)/2);

        btnHome.getLayoutParams().width = btnReplay.getLayoutParams().width;
        btnHome.getLayoutParams().height= btnReplay.getLayoutParams().height;
        btnHome.setScaleType(ImageView.ScaleType.FIT_XY);

        btnHome.setX(btnReplay.getLayoutParams().width/3*2+btnReplay.getLayoutParams().width);
        btnHome.setY(btnReplay.getY());


        btnContinue.getLayoutParams().width= (screenWidth-screenWidth*1/10)*3/4;
        btnContinue.getLayoutParams().height= (screenWidth/4*3)*144/600;
        btnContinue.setScaleType(ImageView.ScaleType.FIT_XY);

        btnContinue.setX((screenWidth-screenWidth*1/10-btnContinue.getLayoutParams().width)/2);
        btnContinue.setY(btnReplay.getY()-targetHeight/5-(screenWidth/4*3)*144/600);

        int txtSize = ((screenWidth-screenWidth*1/10-btnContinue.getLayoutParams().width)/2)/3;

        txtMode.setX(btnContinue.getX());
        txtMode.setTextSize(txtSize);
        txtScore.setX(btnContinue.getX());
        txtScore.setTextSize(txtSize);
        txtMode.setY(btnContinue.getY()/3);
        txtScore.setY(txtMode.getY()*2);

        txtMode.setText("Mode: Hard");
        txtScore.setText("Score: "+mark);

        // The high score is stored only when it is beaten.
        if(mark > settings.getInt("Hard_High_Score",0)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("Hard_High_Score", mark);
            editor.commit();
            // A new best is shown in the accent color.
            txtScore.setTextColor(getResources().getColor(R.color.colorAccent2));
        }
        // Show an interstitial on every fourth game over
        if(settings.getInt("admob",0) <= 0){
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("admob",3);
            editor.commit();
            // Mode 0 with no dialog, so onAdClosed, finding gameover not equal to 1, does not
            // resume play.
            showInterstitial(0,null);
        }else{
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("admob",settings.getInt("admob",0)-1);
            editor.commit();
        }

        final AlertDialog dialog = builder.create();

        // This dialog stays cancelable and only blocks outside touches, so Back cancels it, which
        // leaves the activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                dialog.dismiss();
                finish();
            }
        });
        // A continue was already used this run: Continue is hidden and the state cleared, so
        // Replay starts fresh.
        if(gameover == 2){
            btnContinue.setVisibility(View.INVISIBLE);
            gameover = 0;
        }
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(screenWidth-screenWidth*1/10,screenHeight-targetHeight*4);

        dialog.setCanceledOnTouchOutside(false);

        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startObject();
                resetGame();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue sets state 1 and shows the ad with this dialog; play resumes only from
                // onAdClosed, and if no ad is loaded a toast appears and the dialog stays open.
                gameover = 1;
                showInterstitial(1,dialog);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admob, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The listener reads the gameover and dialog fields, so showInterstitial sets dialog just as
     * the ad shows.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id1));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int reason) {
            }

            @Override
            public void onAdClosed() {
                // Continue after watching the ad: resume the game once
                if(gameover == 1){
                    arrowDownY = 20;
                    startObject();
                    dialog.dismiss();
                    gameover = 2;
                }
                // A shown interstitial is spent, so a new one is loaded for the next use.
                loadInterstitial();
            }
        });
        return interstitialAd;
    }
    /**
     * mode 1 means the player asked to continue. Mode 0 is the automatic ad, which fails
     * silently when no ad is loaded.
     */
    private void showInterstitial(int mode,AlertDialog d) {
        // Show the ad if it's ready. Otherwise toast when continuing was requested.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            if (mServ != null) {
                mServ.pauseMusic();
            }
            mInterstitialAd.show();
            dialog = d;
        } else if(mode == 1){
            Toast.makeText(HardMode.this, "Continue fail, please make sure your wife has be on",Toast.LENGTH_SHORT).show();
        }
    }
    private void loadInterstitial() {
        // Load the ad.
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        // Called once in onCreate and again after every closed ad.
        mInterstitialAd.loadAd(adRequest);
    }
}
