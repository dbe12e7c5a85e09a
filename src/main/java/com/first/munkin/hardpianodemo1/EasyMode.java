/*
 * Runs a four-lane falling-tile tap game. Tiles with a random colour and lane fall down the
 * screen, and the player must tap the lane button under each tile whose colour matches its lane;
 * tapping a tile whose colour differs ends the game. onCreate sizes every view from the screen
 * size, then starts two timers that post work to the main thread: one moves tiles through
 * changePos, the other flashes lane separators through changeColor. Touches go to anwser, which
 * scores, levels up or ends the game, while changePos ends it when a matching tile slips past
 * unanswered. Pause, game over and continue all set arrowDownY to zero and show a dialog, with a
 * bound music service and an interstitial ad tied into those dialogs.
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

public class EasyMode extends AppCompatActivity {
    /**
     * One view per falling tile; its index matches targetAnwser and targetWay, and tiles reach the
     * buttons in index order, wrapping around.
     */
    private ImageView[] imageView;
    private RelativeLayout easylayout;
    private ImageView onTounch,btn1,btn2,btn3,btn4,btnPause,i1,i2,i3,i4,i5,i11,i22,i33,i44,i55;
    private TextView point,level;

    /**
     * Current score; anwser raises it by value for each correct hit.
     */
    private int mark = 0;
    private int screenWidth ,screenHeight;
    private float targetY,margin;
    /**
     * Lane (1 to 4) of each tile, recorded by getWay.
     */
    private int[] targetWay;
    /**
     * Answer flag for the tile at targetNow: 1 while it is unanswered, 0 once hit. It doubles as
     * the points a hit adds, so a second hit on the same tile adds nothing; changePos sets it back
     * to 1 when it moves to the next tile.
     */
    private int value = 1;
    /**
     * Colour code of each tile, recorded by getColor; a tile must be tapped only when this equals
     * its entry in targetWay.
     */
    private int[] targetAnwser;
    /**
     * Score that triggers the next level; it doubles at each level-up, so 50 and then 100.
     */
    private int targetValue = 50;
    /**
     * btnspeed is the movement timer's period in milliseconds, cut by 5 per level; targetNow
     * indexes the tile expected next at the buttons.
     */
    private int targetWidth,targetHeight,targetNumber,targetNow,btnspeed = 20,theLevel = 1;
    /**
     * Pixels each tile moves per tick. Setting it to 0 freezes the board, which is how the dialogs
     * halt play, and onPause reads it to tell whether a dialog is already up.
     */
    private float arrowDownY = 20;
    /**
     * Both timers run their tasks on a background thread and post here, because views may only be
     * changed on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * timer moves tiles and timer2 flashes colours. A cancelled Timer cannot schedule again, so
     * every restart replaces timer with a new one.
     */
    private Timer timer = new Timer();
    private Timer timer2 = new Timer();
    private HomeWatcher mHomeWatcher;
    private MediaPlayer mp,mpLevelUp;
    /**
     * Set and cleared by the service connection and null until binding completes, so the callbacks
     * check it before use.
     */
    private MusicServer mServ;
    /**
     * Continue state: 0 normal, 1 after the continue button is pressed while the ad is pending, 2
     * once the ad has closed and play has resumed. At the next game over, 2 hides the continue
     * button and drops back to 0.
     */
    private int gameover=0;
    /**
     * Game-over dialog handed over by showInterstitial so that onAdClosed can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Private preference store holding the easy-mode high score and the ad countdown.
     */
    private    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_mode);
        settings=getSharedPreferences("HighScore",MODE_PRIVATE);
        // The ad object must exist before loadInterstitial, which loads into this field.
        mInterstitialAd=newInterstitialAd();
        loadInterstitial();
        // Binding gives mServ for the pause and resume calls. Starting the service as well keeps
        // it running until onDestroy stops it, not only while bound.
        doBindService();
        Intent music = new Intent();
        music.setClass(this,MusicServer.class);
        startService(music);
        mHomeWatcher = new HomeWatcher(this);
        // Pauses the background music when the home key is pressed or long-pressed.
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
        // Worked example on a 1080×1920 screen: the button row sits at y 1920 − 160·2 = 1600.
        // Tiles are 10800/43 = 251 px wide, the margin is (1080 − 1004)/5 = 15 px after integer
        // division, and tile height is 251·125/171 = 183 px.
        targetY = screenHeight - (screenHeight/12)*2;
        targetWidth = screenWidth *10 /43;
        margin = (screenWidth - (targetWidth*4))/5;
        targetHeight=targetWidth*125/171;
        // Tile count comes from the screen height over a smaller tile-height estimate, halved,
        // plus three. On 1080×1920 that is 1920/157 = 12, then 6 + 3 = 9 tiles. The arrays must
        // exist before startObject and the timers use them.
        targetNumber = (screenHeight/((screenWidth/5*125/171)))/2+3;
        imageView = new ImageView[targetNumber];
        targetAnwser = new int[targetNumber];
        targetWay = new int[targetNumber];
        targetNow = 0;

        // Builds the tiles in code at tile size inside the game layout; startObject supplies their
        // images and positions.
        for(int i=0;i<targetNumber;i++) {
            imageView[i] = new ImageView(this);
            easylayout = findViewById(R.id.EasyRelativeLayout);
            imageView[i].setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            easylayout.addView(imageView[i]);
            imageView[i].getLayoutParams().width = targetWidth;
            imageView[i].getLayoutParams().height = targetHeight;
            imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
        }
        startObject();

        btnPause.getLayoutParams().width = targetWidth/2;
        btnPause.getLayoutParams().height = targetWidth/2;
        btnPause.setY(0);
        btnPause.setX(0);
        btnPause.setScaleType(ImageView.ScaleType.FIT_XY);
        // Highlight overlay two tiles tall, reaching from one tile above the button row to its
        // bottom; anwser moves it to the pressed lane and shows it.
        onTounch.getLayoutParams().width = targetWidth;
        onTounch.getLayoutParams().height = targetHeight + targetHeight;
        onTounch.setY(targetY - targetHeight);
        onTounch.setScaleType(ImageView.ScaleType.FIT_XY);
        onTounch.setVisibility(View.INVISIBLE);
        // The i-views are margin-wide strips filling the five gaps: one at x 0, then one after
        // lane k at margin·k + targetWidth·k.
        i2.getLayoutParams().width = (int)(margin);
        i2.setX(margin*1+targetWidth);
        i3.getLayoutParams().width = (int)(margin);
        i3.setX(margin*2+targetWidth*2);
        i4.getLayoutParams().width = (int)(margin);
        i4.setX(margin*3+targetWidth*3);
        i1.getLayoutParams().width = (int)(margin);
        i1.setX(0);
        i5.getLayoutParams().width = (int)(margin);
        i5.setX(margin*4+targetWidth*4);
        i22.getLayoutParams().width = (int)(margin);
        i22.setX(margin*1+targetWidth);
        i33.getLayoutParams().width = (int)(margin);
        i33.setX(margin*2+targetWidth*2);
        i44.getLayoutParams().width = (int)(margin);
        i44.setX(margin*3+targetWidth*3);
        i11.getLayoutParams().width = (int)(margin);
        i11.setX(0);
        i55.getLayoutParams().width = (int)(margin);
        i55.setX(margin*4+targetWidth*4);
        // Lane k starts at margin·k + targetWidth·(k−1), the same x that getWay gives a tile in
        // lane k, so every tile falls straight onto its button.
        btn1.getLayoutParams().width = targetWidth;
        btn1.getLayoutParams().height = targetHeight;
        btn1.setScaleType(ImageView.ScaleType.FIT_XY);
        btn1.setX(margin);
        btn1.setY(targetY);
        btn2.getLayoutParams().width = targetWidth;
        btn2.getLayoutParams().height = targetHeight;
        btn2.setScaleType(ImageView.ScaleType.FIT_XY);
        btn2.setX(margin*2+targetWidth);
        btn2.setY(targetY);
        btn3.getLayoutParams().width = targetWidth;
        btn3.getLayoutParams().height = targetHeight;
        btn3.setScaleType(ImageView.ScaleType.FIT_XY);
        btn3.setX(margin*3+targetWidth*2);
        btn3.setY(targetY);
        btn4.getLayoutParams().width = targetWidth;
        btn4.getLayoutParams().height = targetHeight;
        btn4.setScaleType(ImageView.ScaleType.FIT_XY);
        btn4.setX(margin*4+targetWidth*3);
        btn4.setY(targetY);
        // Integer division: with 183 px tiles the labels get 22 sp text.
        point.setTextSize(targetHeight/8);
        point.setY(targetHeight/2);
        point.setX(-margin);
        point.bringToFront();
        level.setTextSize(targetHeight/8);
        level.setY(0);
        level.setX(-margin);
        level.bringToFront();


        // Movement starts at once; the colour flash keeps a fixed 150 ms period whatever the
        // level.
        runchangePos();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeColor();
                    }
                });
            }
        },0,150);

        // Each button passes its lane number and its x. anwser runs on both press and release; the
        // press tints the overlay with the lane's colour and the release hides it. Returning true
        // on ACTION_DOWN is what lets the view receive the matching ACTION_UP.
        btn1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        anwser(1, btn1.getX());
                        onTounch.setBackgroundColor(Color.argb(100, 255, 0, 0));
                        return true;
                    case MotionEvent.ACTION_UP:
                        anwser(1, btn1.getX());
                        onTounch.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });
        btn2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        anwser(2,btn2.getX());
                        onTounch.setBackgroundColor(Color.argb(100, 0, 0, 255));
                        return true;
                    case MotionEvent.ACTION_UP:
                        anwser(2,btn2.getX());
                        onTounch.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });
        btn3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        anwser(3,btn3.getX());
                        onTounch.setBackgroundColor(Color.argb(100, 0, 255, 0));
                        return true;
                    case MotionEvent.ACTION_UP:
                        anwser(3,btn3.getX());
                        onTounch.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });
        btn4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        anwser(4,btn4.getX());
                        onTounch.setBackgroundColor(Color.argb(100, 255, 255, 0));
                        return true;
                    case MotionEvent.ACTION_UP:
                        anwser(4,btn4.getX());
                        onTounch.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });
        btnPause.bringToFront();
        // The pause button, the back key and onPause all lead to pauseFragment.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseFragment();
            }
        });
    }
    /**
     * Called once per tick for each tile in index order. A tile that has dropped below the screen
     * is reused: it gets a new colour and lane and is placed three tile heights above the tile
     * before it in the cycle, so the column never runs out. The check on targetNow runs inside
     * each call, so it is evaluated once per tile per tick.
     */
    public void changePos(ImageView img , int p ){
        if(img.getY() > screenHeight)
        {
           getObject(img,p);
            // Tile 0 follows the last tile, because tiles arrive in index order and wrap around.
            if(p == 0)
                img.setY(imageView[targetNumber - 1].getY() - (targetHeight*3));
            else
                img.setY(imageView[p - 1].getY() - (targetHeight*3));
            img.setVisibility(View.VISIBLE);
        }
        // The expected tile has passed the bottom edge of the buttons. If it was still unanswered
        // and its colour matched its lane, the player had to tap it, so the game ends; either way
        // the next tile in the cycle becomes the target.
        if(imageView[targetNow].getY() > (btn1.getY()+targetHeight)  ) {
            if (value == 1) {
                if(targetWay[targetNow] == targetAnwser[targetNow] ){
                    gameover();
                }
            }
            if (targetNow == (targetNumber-1))
                targetNow = 0;
            else
                targetNow += 1;
            value = 1;
        }

        // A hit in anwser sets value to 0, so the target moves on at once and further taps are
        // judged against the following tile.
        if(value == 0)
        {
            if(targetNow== (targetNumber-1))
                targetNow = 0;
            else
                targetNow+=1;
            value = 1;
        }
        // Movement comes after the checks; with arrowDownY at 0 nothing moves, but the checks
        // still run.
        img.setY((img.getY() + arrowDownY));

    }
    /**
     * Restarts the board without touching score or level. Every tile gets a fresh colour and lane,
     * and tile i is placed at y = −3·targetHeight·i (0, −549, −1098 … for 183 px tiles). The first
     * tile becomes the target, and movement goes back to 20 px per tick, which also lifts a pause.
     */
    public void startObject(){
        value = 1;
        targetNow=0;
        arrowDownY = 20;
        float startY = 0;
        for(int i=0;i<targetNumber;i++) {
            getObject(imageView[i],i);
            imageView[i].setVisibility(View.VISIBLE);
            imageView[i].setY(startY);
            startY =  startY - (targetHeight*3);
        }

    }
    /**
     * Resets score, level and speed for a new run and restarts the movement timer with a 20 ms
     * period. Callers run startObject first to lay out the tiles; gameover returns to 0 so the
     * continue button is offered again.
     */
    public void resetGame()
    {
        mark=0;
        targetValue=50;
        theLevel = 1;
        point.setText("Score: 0");
        level.setText("Level: 1");
        btnspeed = 20;
        timer.cancel();
        timer=new Timer();
        runchangePos();
        gameover = 0;
    }
    /**
     * Schedules tile movement every btnspeed ms on the current timer with no initial delay.
     * Callers cancel and replace timer first so that only one movement task runs; the period goes
     * 20, 15, 10 ms across the three levels.
     */
    public void runchangePos(){
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < targetNumber; i++)
                            changePos(imageView[i],i);
                    }
                });
            }
        }, 0,btnspeed);
    }

    /**
     * Picks a tile's colour and lane. One draw in three forces colour and lane to match; otherwise
     * both are drawn independently and still match one time in four, so about 1/3 + 2/3·1/4 = 1/2
     * of all tiles must be tapped. It writes to imageView[p], so callers pass the tile at index p.
     */
    public void getObject(ImageView img,int p){
        // Math.random() is in [0, 1), so this cast yields 1, 2 or 3, and the draws below yield 1
        // to 4.
        int getType = (int) ((Math.random() * 3) + 1);
        if( getType == 1 ){
            int color = (int) ((Math.random() * 4) + 1);
            getColor(imageView[p],p,color);
            getWay(imageView[p],p,color);
        }
        else{
            getColor(imageView[p],p,(int)((Math.random() * 4) + 1));
            getWay(imageView[p],p,(int)((Math.random() * 4) + 1));
        }
    }
    /**
     * Sets the tile image for codes 1 to 4 and records the code in targetAnwser. The codes follow
     * the buttons, whose overlay tints run red, blue, green and yellow in lane order; any other
     * code leaves the image unchanged but is still recorded.
     */
    public void getColor(ImageView img ,int p,int color)
    {
        if( color == 1 ){
            img.setImageResource(R.drawable.red);
        }
        else if(  color == 2 ){
            img.setImageResource(R.drawable.blue);
        }
        else if(  color == 3 ){
            img.setImageResource(R.drawable.greed);
        }
        else if(  color == 4 ){
            img.setImageResource(R.drawable.yellow);
        }
        targetAnwser[p] = color;
    }
    /**
     * Moves the tile to the left edge of lane 1 to 4, the same x as that lane's button, and
     * records the lane in targetWay.
     */
    public void getWay(ImageView img,int p,int way)
    {
        if(way == 1)
        {
            img.setX(margin);
        }
        else if(way == 2)
        {
            img.setX(margin*2+targetWidth);
        }
        else if(way == 3)
        {
            img.setX(margin*3+targetWidth*2);
        }
        else if(way == 4)
        {
            img.setX(margin*4+targetWidth*3);
        }
        targetWay[p] = way;
    }
    /**
     * Reached from changePos for a missed matching tile and from anwser for a wrong tap.
     */
    public void gameover(){ gameOverFragment(); }

    /**
     * Runs every 150 ms. It picks one random opaque colour for all five separators, one image
     * alpha shared by the buttons and another for the tiles. nextInt bounds are exclusive, so
     * channels range 0–254, button alpha 155–254 and tile alpha 225–254.
     */
    public void changeColor(){
        Random rnd = new Random();
        int red = rnd.nextInt(255);
        int green = rnd.nextInt(255);
        int blue = rnd.nextInt(255);
        int alpha = rnd.nextInt(100)+155;
        int alpha2 = rnd.nextInt(30)+225;
        i1.setBackgroundColor(Color.argb(255, red, green, blue));
        i2.setBackgroundColor(Color.argb(255, red, green, blue));
        i3.setBackgroundColor(Color.argb(255, red, green, blue));
        i4.setBackgroundColor(Color.argb(255, red, green, blue));
        i5.setBackgroundColor(Color.argb(255, red, green, blue));
        // With an int argument this resolves to ImageView's setAlpha(int), which takes 0–255
        // rather than View's 0–1 float.
        btn1.setAlpha(alpha);
        btn2.setAlpha(alpha);
        btn3.setAlpha(alpha);
        btn4.setAlpha(alpha);
        for(int i=0;i<targetNumber;i++){
            imageView[i].setAlpha(alpha2);
        }
    }
    /**
     * Judges a tap against the tile at targetNow only. Nothing happens until that tile's top comes
     * within half a tile of the button row; with targetY 1600 and 183 px tiles the cut-off is y
     * 1600 − 91 = 1509. A tap in a lane other than the tile's is ignored. In the tile's lane, a
     * matching colour scores and a different colour ends the game.
     */
    public void anwser(int lane,float x){
        if(((imageView[targetNow].getY()) >= (targetY - (targetHeight/2)))) {
            if (targetWay[targetNow] == lane && targetAnwser[targetNow] == lane) {
                mp.start();
                // value is 1 on a first hit and 0 afterwards, so the release that follows a
                // scoring press adds nothing.
                mark += value;
                value = 0;
                point.setText("Score: " + mark);
                imageView[targetNow].setVisibility(View.INVISIBLE);
                // Equality is enough because mark rises by one per hit, and level 3 is the last
                // level. A level-up shortens the period by 5 ms, restarts the tiles from the top
                // on a new timer and doubles the target from 50 to 100.
                if (targetValue == mark&&theLevel !=3) {
                    mpLevelUp.start();
                    btnspeed -= 5;
                    startObject();
                    timer.cancel();
                    timer = new Timer();
                    runchangePos();
                    targetValue = targetValue + targetValue;
                    theLevel++;
                    level.setText("Level: " + theLevel);
                }
            }
            else if(targetWay[targetNow] == lane&&value == 1)
            {
                value=0;
                gameover();
            }
        }
        // The overlay appears at the pressed lane whether or not the tap counted.
        onTounch.setVisibility(View.VISIBLE);
        onTounch.setX(x);
    }
    /**
     * Records whether bindService was called, so doUnbindService unbinds at most once.
     */
    private boolean mIsBound = false;

    /**
     * Stores the MusicServer instance from the binder once connected and clears it if the service
     * disconnects.
     */
    private ServiceConnection Scon =new ServiceConnection(){

        public void onServiceConnected(ComponentName name, IBinder
                binder) {
            mServ = ((MusicServer.ServiceBinder)binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    void doBindService(){
        bindService(new Intent(this,MusicServer.class),
                Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService(){
        if(mIsBound){
            unbindService(Scon);
            mIsBound = false;
        }
    }

    /**
     * Resumes music if the service is already bound. On first start mServ is still null here,
     * because binding completes asynchronously.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mServ!=null)
            mServ.resumeMusic();
    }
    /**
     * Releases everything started in onCreate: the binding, the started music service, the home
     * watcher, both timers and both media players.
     */
    @Override
    protected void onDestroy() {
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

    /**
     * Music pauses only when the screen is off. A non-zero arrowDownY means play is running, so
     * the pause dialog opens; when a dialog has already set it to 0, no second dialog is stacked
     * on top.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if((pm==null) || !pm.isScreenOn()) {
            if (mServ!=null)
                mServ.pauseMusic();

        }
        if(arrowDownY != 0) pauseFragment();
    }

    /**
     * The back key pauses instead of leaving; the dialog's home button is the way out.
     */
    @Override
    public void onBackPressed()
    {
        pauseFragment();
    }

    /**
     * Freezes tiles by zeroing arrowDownY and reuses the game-over layout as a pause screen, with
     * a pause title, hidden texts and a resume image on the continue button. Sizes on a 1080 px
     * wide screen: the dialog is 972 px wide, resume is 729×194 px at x 121, and replay and home
     * are 324 px squares at x 108 and 540 with 108 px gaps. The dialog cannot be cancelled, so
     * only its three buttons close it.
     */
    public void pauseFragment()
    {

        arrowDownY = 0;
        AlertDialog.Builder builder=new AlertDialog.Builder(EasyMode.this,R.style.DialogTheme);
        LayoutInflater factory = LayoutInflater.from(EasyMode.this);
        final View textEntryView = factory.inflate(R.layout.activity_gameover, null);
        builder.setView(textEntryView);
        TextView topic = textEntryView.findViewById(R.id.txtMode);
        TextView scorePoint = textEntryView.findViewById(R.id.txtScore);
        RelativeLayout title = textEntryView.findViewById(R.id.title_image);
        title.setBackgroundResource(R.drawable.pause);
        ImageView playAgain = textEntryView.findViewById(R.id.btnReplay);
        ImageView menu = textEntryView.findViewById(R.id.btnHome);
        ImageView revive = textEntryView.findViewById(R.id.btnContinue);
        topic.setVisibility(View.INVISIBLE);
        scorePoint.setVisibility(View.INVISIBLE);
        revive.setBackgroundResource(R.drawable.btnresume);
        revive.getLayoutParams().width = ((screenWidth-(screenWidth/10))*3)/4;
        revive.getLayoutParams().height = (screenWidth /4*3*144)/600;
        revive.setScaleType(ImageView.ScaleType.FIT_XY);
        revive.setX((screenWidth-(screenWidth/10)-revive.getLayoutParams().width)/2);
        revive.setY((((screenHeight-(targetHeight*4))/2)-(revive.getLayoutParams().height*3/2)));
        playAgain.getLayoutParams().width = (screenWidth-(screenWidth/10))/3;
        playAgain.getLayoutParams().height = (screenWidth-(screenWidth/10))/3;
        playAgain.setScaleType(ImageView.ScaleType.FIT_XY);
        playAgain.setX(playAgain.getLayoutParams().width/3);
        playAgain.setY((((screenHeight-(targetHeight*4))/2)));
        menu.getLayoutParams().width = playAgain.getLayoutParams().width;
        menu.getLayoutParams().height = playAgain.getLayoutParams().height;
        menu.setScaleType(ImageView.ScaleType.FIT_XY);
        menu.setX(playAgain.getLayoutParams().width/3*2+playAgain.getLayoutParams().width);
        menu.setY(playAgain.getY());
        final AlertDialog dialog=builder.create();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        // Sized to nine tenths of the screen width and the screen height less four tile heights.
        dialogWindow.setLayout(screenWidth-(screenWidth/10), screenHeight - (targetHeight*4));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        playAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startObject lays out the tiles again and resetGame restarts the timer, so play
                // resumes at level 1 with score 0.
                startObject();
                resetGame();
                dialog.dismiss();
            }
        });
        textEntryView.findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        revive.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Restoring the step lets the still-running timer move tiles again from where they
                // stopped.
                arrowDownY = 20;
                dialog.dismiss();
            }
        });

    }
    /**
     * Stops the board, then shows the mode and final score, saves a new high score, counts down to
     * the next interstitial, and offers replay, home or one continue per run. Unlike the pause
     * dialog this one can be cancelled, and cancelling it, for example with the back key, closes
     * the activity.
     */
    private void gameOverFragment()
    {
        arrowDownY = 0;
        AlertDialog.Builder builder=new AlertDialog.Builder(EasyMode.this,R.style.DialogTheme);
        LayoutInflater factory = LayoutInflater.from(EasyMode.this);
        final View textEntryView = factory.inflate(R.layout.activity_gameover, null);
        builder.setView(textEntryView);
        final TextView topic = textEntryView.findViewById(R.id.txtMode);
        final TextView scorePoint = textEntryView.findViewById(R.id.txtScore);
        RelativeLayout title = textEntryView.findViewById(R.id.title_image);
        title.setBackgroundResource(R.drawable.gameover);
        final ImageView playAgain = textEntryView.findViewById(R.id.btnReplay);
        final ImageView menu = textEntryView.findViewById(R.id.btnHome);
        final ImageView revive = textEntryView.findViewById(R.id.btnContinue);
        playAgain.getLayoutParams().width = (screenWidth-(screenWidth/10))/3;
        playAgain.getLayoutParams().height = (screenWidth-(screenWidth/10))/3;
        playAgain.setScaleType(ImageView.ScaleType.FIT_XY);
        playAgain.setX(playAgain.getLayoutParams().width/3);
        // Replay and home sit near the dialog's bottom, 1.5 times a third of the screen width
        // above it; the continue button sits above them, one fifth of a tile higher.
        playAgain.setY(screenHeight - (targetHeight*4)-((screenWidth/3)*3/2));
        menu.getLayoutParams().width = playAgain.getLayoutParams().width;
        menu.getLayoutParams().height = playAgain.getLayoutParams().height;
        menu.setScaleType(ImageView.ScaleType.FIT_XY);
        menu.setX(playAgain.getLayoutParams().width/3*2+playAgain.getLayoutParams().width);
        menu.setY(playAgain.getY());
        revive.getLayoutParams().width = ((screenWidth-(screenWidth/10))*3)/4;
        revive.getLayoutParams().height = (screenWidth /4*3*144)/600;
        revive.setScaleType(ImageView.ScaleType.FIT_XY);
        revive.setX((screenWidth-(screenWidth/10)-revive.getLayoutParams().width)/2);
        revive.setY(playAgain.getY() - (targetHeight/5) - (((screenWidth/4*3)*144)/600));
        // Text size is a third of the continue button's side gap: (972 − 729)/2 = 121, giving 40
        // sp on a 1080 px screen.
        final int showSize = ((((screenWidth-(screenWidth/10))-revive.getLayoutParams().width)/2)/3);
        topic.setX(revive.getX());
        topic.setTextSize(showSize);
        scorePoint.setX(revive.getX());
        scorePoint.setTextSize(showSize);
        // The mode text sits at a third of the continue button's y and the score at two thirds.
        topic.setY(revive.getY()/3);
        scorePoint.setY(topic.getY() * 2);
        topic.setText("Mode: Easy");
        scorePoint.setText("Score: " + mark);
        // A new best is saved with commit, which writes synchronously, and shown in the accent
        // colour.
        if(mark>settings.getInt("Easy_High_Score",0)) {

            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("Easy_High_Score", mark);
            editor.commit();
            scorePoint.setTextColor(getResources().getColor(R.color.colorAccent2));
        }
        // Ad countdown: a stored value of 0 or less, including the first game over when the
        // default 0 applies, shows an ad and resets it to 3; any other value drops by one. Ads
        // therefore appear on game overs 1, 5, 9 and so on, across sessions, because the count
        // persists.
        if (settings.getInt("admob",0)<=0){
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("admob",3);
            editor.commit();
            showInterstitial(0,null);
        }
        else
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("admob", settings.getInt("admob", 0)-1);
            editor.commit();
        }
        final AlertDialog dialog=builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog2) {
                dialog.dismiss();
                finish();
            }
        });

        // A continue already used in this run (state 2) hides the continue button and clears the
        // state, so the next run offers it again.
        if(gameover==2){
            revive.setVisibility(View.INVISIBLE);
            gameover=0;
        }
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(screenWidth-(screenWidth/10), screenHeight - (targetHeight*4));
        dialog.setCanceledOnTouchOutside(false);
        playAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startObject();
                resetGame();
                dialog.dismiss();
            }
        });
        textEntryView.findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        // Continue only marks the request; play resumes in onAdClosed once the ad is dismissed,
        // with score and level kept. If no ad is loaded, a toast is shown and the dialog stays.
        textEntryView.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                gameover=1;
                showInterstitial(1,dialog);
            }
        });

    }

    //admob


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admob, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private InterstitialAd mInterstitialAd;

    /**
     * Creates the interstitial with the unit id from resources. Its close callback completes a
     * pending continue and then always loads a fresh ad, since a loaded interstitial is shown only
     * once.
     */
    private InterstitialAd newInterstitialAd()
    {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id1));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {
                // closing the ad after "continue" resumes the game
                if(gameover==1) {
                    // Tiles restart from the top with score and level kept, and state 2 makes the
                    // next game over hide the continue button.
                    arrowDownY = 20;
                    startObject();
                    dialog.dismiss();
                    gameover = 2;
                }
                loadInterstitial();
            }
        });
        return interstitialAd;
    }

    /**
     * Mode 0 is the automatic game-over ad and mode 1 a continue request; only mode 1 tells the
     * player when no ad is ready. The dialog is stored for onAdClosed only when an ad actually
     * shows.
     */
    private void showInterstitial(int mode,AlertDialog dialog2)
    {
        if(mInterstitialAd != null && mInterstitialAd.isLoaded())
        {
            mServ.pauseMusic();
            mInterstitialAd.show();
            dialog=dialog2;
        }
        else
        {
            if(mode==1){
                Toast.makeText(this,"Continue fail, please make sure your wife has be on",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Requests the next ad asynchronously; isLoaded, checked in showInterstitial, turns true only
     * once it arrives.
     */
    private void loadInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }
}
