/*
 * Runs a four-lane color-matching round: tiles fall down the lanes, the player must tap a tile's
 * lane button when the tile's color equals that button's color, and tapping a non-matching tile or
 * letting a matching one pass ends the game. onCreate sizes every view from the screen, builds a
 * ring of recycled tile views, and starts two Timers whose tasks post to the main-thread Handler:
 * one moves all tiles through changePos, the other flickers colors. Touches go through anwser,
 * which scores, levels up or calls gameover. Pause and game over both freeze the board by zeroing
 * arrowDownY and show a dialog; interstitial ads gate the continue option.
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

public class NormalMode extends AppCompatActivity {

    /**
     * Pixel size of the default display, read once in onCreate; every position and size below is
     * derived from these.
     */
    private int screenWidth, screenHeight;
    /**
     * targetWidth is 10/43 of the screen width so four lanes and five gaps fit across;
     * targetHeight keeps a 171:125 width-to-height ratio. For a 1080 px wide screen: width
     * 10800/43 = 251, height 251*125/171 = 183.
     */
    private int targetWidth, targetHeight;
    /**
     * margin is the gap between lanes and targetY the top edge of the button row.
     */
    private float margin, targetY;
    /**
     * btnC[k] is the color code 1..4 currently shown on the button of lane k+1; tiles are judged
     * against it, and a lane's code is re-rolled after each hit in that lane.
     */
    private int[] btnC = new int[] {1, 2, 3, 4};
    /**
     * Drawable for each button color code, indexed by code minus one.
     */
    private int[] btnColor = new int[] {R.drawable.btnred, R.drawable.btnblue, R.drawable.btngreen, R.drawable.btnyellow};
    private int mark = 0;
    /**
     * 1 while the current target tile is unanswered, 0 once it was hit or failed; it is also what
     * a hit adds to mark, so a tile can score at most once.
     */
    private int value = 1;
    /**
     * Score that triggers the next level; it doubles on each level up, 50 then 100.
     */
    private int targetValue = 50;
    /**
     * Period in milliseconds of the movement task; each level removes 5 ms, so tiles move the same
     * step more often.
     */
    private int btnspeed = 20;
    private int theLevel = 1;
    private ImageView[] btn = new ImageView[4];
    private RelativeLayout normallayout;
    /**
     * Ring of falling tile views, targetNumber long; targetWay and targetAnwser hold each tile's
     * lane 1..4 and color code at the same index.
     */
    private ImageView[] imageView;
    /**
     * Translucent highlight over the pressed lane, tinted on press and hidden on release.
     */
    private ImageView onTounch;
    private TextView point;
    private TextView level;
    private ImageView btnPause;
    /**
     * i1..i5 fill the five gaps left of, between and right of the lanes and are recolored by
     * changeColor; i11..i55 get the same x positions but are not recolored here.
     */
    private ImageView i1, i2, i3, i4, i5, i11, i22, i33, i44, i55;
    /**
     * Pixels each tile moves per tick. 0 freezes the board, and onPause reads 0 as "a pause or
     * game-over dialog is already open".
     */
    private float arrowDownY = 20;
    private int[] targetWay;
    private int[] targetAnwser;
    /**
     * Created with the activity on the main thread, so posted runnables run there; the Timer tasks
     * run on their own threads and hand all view work to it.
     */
    private Handler handler = new Handler();
    /**
     * A cancelled Timer cannot schedule again, which is why level up and reset replace timer with
     * a new one.
     */
    private Timer timer = new Timer();
    private Timer timer2 = new Timer();
    private HomeWatcher mHomeWatcher;
    // 0 = none, 1 = continue requested via ad, 2 = already continued once
    private int gameover = 0;
    /**
     * Index of the tile next to reach the button row; taps are judged against this tile only.
     */
    private int targetNow;
    private int targetNumber;
    private MediaPlayer mp;
    private MediaPlayer mpLevelUp;
    private boolean mIsBound = false;
    /**
     * Holds the "Normal_High_Score" value and the "admob" countdown used in gameOverFragment.
     */
    private SharedPreferences settings;
    /**
     * Null until the service connection reports in and after it drops, so every use checks for
     * null.
     */
    private MusicServer mServ;
    private InterstitialAd mInterstitialAd;
    /**
     * Game-over dialog handed over by showInterstitial so onAdClosed can dismiss it after a
     * continue.
     */
    private AlertDialog dialog;

    /**
     * Keeps mServ valid only between connect and disconnect.
     */
    private ServiceConnection Scon = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder
                binder) {
            mServ = ((MusicServer.ServiceBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_mode);

        // Private preferences file shared by the high score and the ad countdown.
        settings = getSharedPreferences("HighScore", MODE_PRIVATE);

        // The first ad is requested at once so one may be ready by the first game over.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();


        //music server
        doBindService();
        // The service is started as well as bound, so it keeps running independently of the
        // binding until onDestroy stops it.
        Intent music = new Intent();
        music.setClass(this,MusicServer.class);
        startService(music);

        // Pressing home pauses the music; the null checks cover a press before the service has
        // connected.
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

        //sound effect
        mp = MediaPlayer.create(this, R.raw.correctanswersoundeffect);
        mpLevelUp = MediaPlayer.create(this,R.raw.level_up);

        point = findViewById(R.id.point);
        level = findViewById(R.id.lv);
        btn[0] = findViewById(R.id.btn1);
        btn[1] = findViewById(R.id.btn2);
        btn[2] = findViewById(R.id.btn3);
        btn[3] = findViewById(R.id.btn4);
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
        Display display = getWindowManager().getDefaultDisplay();// ให้จอเต็มสุดๆๆ
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Button row top sits two twelfths of the screen height above the bottom; for 1920 px that
        // is 1920 - 2*160 = 1600.
        targetY = screenHeight - 2*(screenHeight/12);
        targetWidth = screenWidth*10/43;
        // The gap is integer-divided before becoming a float: for 1080 px, (1080 - 4*251)/5 = 76/5
        // = 15.
        margin = (screenWidth - (4*targetWidth))/5;//หาระยะห่าง
        targetHeight = screenWidth*10/43 *125/171;//ให้เท่ากับตรงออปชั่น width เท่ากับ 10/43 ของสกีน
        // Tile count from the screen ratio: for 1080x1920, 1080/5*125/171 = 157, 1920/157 = 12,
        // 12/2 = 6, plus 3 gives 9. With tiles spaced 3*183 px the ring spans 4941 px, well beyond
        // the screen, so a tile is recycled only once off-screen.
        targetNumber = screenHeight/(screenWidth/5*125/171)/2 + 3;
        imageView = new ImageView[targetNumber];
        targetAnwser = new int[targetNumber];
        targetWay = new int[targetNumber];

        targetNow=0;
        for(int i=0; i<targetNumber; i++ ){//เพิ่มวัตถุตาม targetNumber
            // Each tile gets a fixed lane-sized box; its image and x position come later from
            // getObject.
            imageView[i] = new ImageView(this);
            normallayout = findViewById(R.id.NormalRelativeLayout);
            imageView[i].setLayoutParams(new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            normallayout.addView(imageView[i]);
            imageView[i].getLayoutParams().width = targetWidth;
            imageView[i].getLayoutParams().height = targetHeight;
            imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
        }
        startObject();

        //btnPause
        btnPause.getLayoutParams().width = targetWidth/2;
        btnPause.getLayoutParams().height = targetWidth/2;
        btnPause.setY(0);
        btnPause.setX(0);
        btnPause.setScaleType(ImageView.ScaleType.FIT_XY);

        // The highlight is two tiles tall and starts one tile above the row, covering the button
        // and the hit zone above it.
        onTounch.getLayoutParams().width = targetWidth;
        onTounch.getLayoutParams().height = targetHeight + targetHeight;
        onTounch.setY(targetY-targetHeight);
        onTounch.setScaleType(ImageView.ScaleType.FIT_XY);
        onTounch.setVisibility(View.INVISIBLE);

        // Strip j sits at x = j*(margin + targetWidth) with the gap's width, filling the gap left
        // of lane j+1; for 1080 px, i2 starts at 266.
        i2.getLayoutParams().width = (int) margin;
        i2.setX(1 * margin + targetWidth);
        i3.getLayoutParams().width = (int) margin;
        i3.setX(2 * margin + 2 * targetWidth);
        i4.getLayoutParams().width = (int) margin;
        i4.setX(3 * margin + 3 * targetWidth);

        i1.getLayoutParams().width = (int) margin;
        i1.setX(0);
        i5.getLayoutParams().width = (int) margin;
        i5.setX(4 * margin + 4 * targetWidth);

        //i22
        i22.getLayoutParams().width = (int) margin;
        i22.setX(1 * margin + targetWidth);
        i33.getLayoutParams().width = (int) margin;
        i33.setX(2 * margin + 2 * targetWidth);
        i44.getLayoutParams().width = (int) margin;
        i44.setX(3 * margin + 3 * targetWidth);

        //i11
        i11.getLayoutParams().width = (int) margin;
        i11.setX(0);
        i55.getLayoutParams().width = (int) margin;
        i55.setX(4 * margin + 4 * targetWidth);

        // Lane k's button sits at x = k*margin + (k-1)*targetWidth, the same formula getWay uses,
        // so tiles fall onto their button; for 1080 px the lanes start at 15, 281, 547 and 813.
        btn[0].getLayoutParams().width = targetWidth;
        btn[0].getLayoutParams().height = targetHeight;
        btn[0].setScaleType(ImageView.ScaleType.FIT_XY);
        btn[0].setX(margin);
        btn[0].setY(targetY);

        btn[1].getLayoutParams().width = targetWidth;
        btn[1].getLayoutParams().height = targetHeight;
        btn[1].setScaleType(ImageView.ScaleType.FIT_XY);
        btn[1].setX(2*margin+targetWidth);
        btn[1].setY(targetY);

        btn[2].getLayoutParams().width = targetWidth;
        btn[2].getLayoutParams().height = targetHeight;
        btn[2].setScaleType(ImageView.ScaleType.FIT_XY);
        btn[2].setX(3*margin+2*targetWidth);
        btn[2].setY(targetY);

        btn[3].getLayoutParams().width = targetWidth;
        btn[3].getLayoutParams().height = targetHeight;
        btn[3].setScaleType(ImageView.ScaleType.FIT_XY);
        btn[3].setX(4*margin+3*targetWidth);
        btn[3].setY(targetY);
        point.setTextSize(targetHeight / 8);
        point.setY(targetHeight / 2);
        point.setX(-1 * margin);
        point.bringToFront();
        level.setTextSize(targetHeight / 8);
        level.setY(0);
        level.setX(-1 * margin);
        level.bringToFront();


        // Start tile movement, then the color flicker every 150 ms.
        runchangePos();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        changeColor();// เปลี่ยนสีไฟในสนาม
                    }
                });
            }
        }, 0, 150);
        // Returning true for ACTION_DOWN is what makes the matching ACTION_UP arrive. On release
        // anwser runs again; with value still 0 from the press it adds nothing and cannot end the
        // game, and the hide comes after it because anwser makes the highlight visible.
        btn[0].setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        anwser(btnC[0], 0, btn[0].getX());
                        onTounch.setBackgroundColor(Color.argb(100,255,0,0));
                        return true;
                    case MotionEvent.ACTION_UP:
                        anwser(btnC[0], 0, btn[0].getX());
                        onTounch.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });
        btn[1].setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        anwser(btnC[1], 1, btn[1].getX());
                        onTounch.setBackgroundColor(Color.argb(100,0,0,255));
                        return true;
                    case MotionEvent.ACTION_UP:
                        anwser(btnC[1], 1, btn[1].getX());
                        onTounch.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });
        btn[2].setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        anwser(btnC[2], 2, btn[2].getX());
                        onTounch.setBackgroundColor(Color.argb(100,0,255,0));
                        return true;
                    case MotionEvent.ACTION_UP:
                        anwser(btnC[2], 2, btn[2].getX());
                        onTounch.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });
        btn[3].setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        anwser(btnC[3], 3, btn[3].getX());
                        onTounch.setBackgroundColor(Color.argb(100,255,255,0));
                        return true;
                    case MotionEvent.ACTION_UP:
                        anwser(btnC[3], 3, btn[3].getX());
                        onTounch.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });

        btnPause.bringToFront();
        // A tap on the pause button opens the same pause dialog as back.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseFragment();
            }
        });
    }

    /**
     * Called once for every tile on each tick. A tile below the screen is re-rolled and placed
     * 3*targetHeight above its ring predecessor (tile 0 follows the last one), keeping the
     * spacing. The current target then advances when it passes the row or was answered, and an
     * unanswered matching tile that passes ends the game; finally the tile moves down by
     * arrowDownY.
     */
    public void changePos(final ImageView img, int index){
        if(img.getY() > screenHeight){
            getObject(imageView[index], index);
            if(index == 0)
                img.setY( imageView[targetNumber-1].getY() - (3*targetHeight) );
            else
                img.setY( imageView[index-1].getY() - (3*targetHeight) );
            img.setVisibility(View.VISIBLE);
        }
        // The row shares one y, so btn[0]'s bottom edge stands for all lanes; with targetY 1600
        // and height 183 a tile past 1783 has left the hit zone.
        if(imageView[targetNow].getY() > btn[0].getY()+targetHeight) {
            if(value == 1 ) {
                // A missed tile counts only if its color still equals its lane button's color
                // right now.
                if (btnC[targetWay[targetNow] - 1] == targetAnwser[targetNow]) {
                    gameover();
                }
            }
            if(targetNow == targetNumber-1)
                targetNow = 0;
            else
                targetNow++;
            value = 1;
        }
        // An answered tile hands over to the next one; value goes back to 1, so the answer
        // advances targetNow only once even though this runs for every tile.
        if(value == 0){
            if(targetNow == targetNumber-1)
                targetNow = 0;
            else
                targetNow++;
            value = 1;
        }
        img.setY(img.getY() + arrowDownY);

    }

    /**
     * Re-rolls every tile and stacks them upward from the top edge, 3*targetHeight apart (0, -549,
     * -1098 ... for height 183), restarts at tile 0 and restores the movement step. Used at start,
     * level up, replay and after a continue.
     */
    public void startObject(){
        value = 1;
        targetNow = 0;
        arrowDownY = 20;
        float localY = 0;
        for(int i=0; i<targetNumber; i++){
            getObject(imageView[i], i);
            imageView[i].setVisibility(View.VISIBLE);
            imageView[i].setY(localY);
            localY -= 3*targetHeight;
        }
    }

    /**
     * Resets score, level, speed and button colors and restarts the movement timer; it does not
     * move tiles, so callers run startObject first.
     */
    public void resetGame(){
        mark = 0;
        targetValue = 50;
        theLevel = 1;
        point.setText("Score: "+ mark);
        level.setText("Level: "+ theLevel);
        btnspeed =20;
        timer.cancel();
        timer = new Timer();
        runchangePos();
        btnC = new int[] {1, 2, 3, 4};
        for(int i=0; i<4; i++){
            btn[i].setImageResource(btnColor[i]);
        }
        gameover = 0;
    }

    /**
     * Period is fixed when scheduling, so a new btnspeed takes effect only through a fresh Timer.
     * Each run posts one pass over all tiles to the main thread because views may only be changed
     * there.
     */
    public void runchangePos(){
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        for(int i=0; i<targetNumber; i++)
                            changePos(imageView[i], i);
                    }
                });
            }
        }, 0, btnspeed);
    }

    /**
     * (int)(random*3)+1 yields 1..3, so about one roll in three picks a lane and copies that
     * lane's button color, making a tile that must be hit. Otherwise color and lane are drawn
     * separately and match one time in four, so about 1/3 + 2/3*1/4 = 1/2 of tiles must be hit.
     */
    public void getObject(ImageView img, int index){

        int i = (int)((Math.random() * (3)) + 1);
        if(i == 1){
            i = (int)((Math.random() * (4)) + 1);
            getColor(imageView[index], index ,btnC[i-1]);
            getWay(imageView[index], index, i);
        }
        else {
            i = (int) ((Math.random() * (4)) + 1);
            getColor(imageView[index], index, i);
            i = (int) ((Math.random() * (4)) + 1);
            getWay(imageView[index], index, i);
        }
    }

    /**
     * Codes 1..4 pick the tile image; the code is recorded either way for later matching.
     */
    public void getColor(ImageView img, int index, int color){
        if(color==1)
            img.setImageResource(R.drawable.red);
        else if(color==2)
            img.setImageResource(R.drawable.blue);
        else if(color==3)
            img.setImageResource(R.drawable.greed);
        else if(color==4)
            img.setImageResource(R.drawable.yellow);
        targetAnwser[index] = color;
    }
    /**
     * Lane x uses the same formula as the button row; the lane is recorded for matching and tap
     * checks.
     */
    public void getWay(ImageView img, int index, int way){
        if(way==1)
            img.setX(margin);
        else if(way==2)
            img.setX(2*margin+targetWidth);
        else if(way==3)
            img.setX(3*margin+2*targetWidth);
        else if(way==4)
            img.setX(4*margin+3*targetWidth);
        targetWay[index] = way;
    }

    public void gameover(){
        gameOverFragment();
    }

    /**
     * nextInt(255) gives 0..254, one color shared by all five gap strips. Button alpha falls in
     * 155..254 and tile alpha in 225..254, on the 0..255 scale of ImageView.setAlpha(int).
     */
    public void changeColor(){
        Random random = new Random();
        int red = random.nextInt(255);
        int green = random.nextInt(255);
        int blue = random.nextInt(255);
        int btnAlpha = random.nextInt(100) + 155;
        int targetAlpha = random.nextInt(30) + 225;
        i1.setBackgroundColor(Color.argb(255, red, green, blue));
        i2.setBackgroundColor(Color.argb(255, red, green, blue));
        i3.setBackgroundColor(Color.argb(255, red, green, blue));
        i4.setBackgroundColor(Color.argb(255, red, green, blue));
        i5.setBackgroundColor(Color.argb(255, red, green, blue));
        btn[0].setAlpha(btnAlpha);
        btn[1].setAlpha(btnAlpha);
        btn[2].setAlpha(btnAlpha);
        btn[3].setAlpha(btnAlpha);
        for(int i=0; i<targetNumber; i++){
            imageView[i].setAlpha(targetAlpha);
        }
    }

    /**
     * Judges a tap on lane index 0..3 against the current target only, once its top is within half
     * a tile of the row; with targetY 1600 and height 183 that starts at y 1509. x positions the
     * highlight over the tapped button.
     */
    public void anwser(int color, int index, float x){
        if(imageView[targetNow].getY() >= (targetY - targetHeight/2)) {
            // A hit needs both: the tile matches its lane's button now, and the tapped lane is the
            // tile's lane.
            if (btnC[targetWay[targetNow] - 1] == targetAnwser[targetNow] && targetWay[targetNow] == index+1) {
                mp.start();// เล่นเสียง
                mark+= value;
                value = 0;
                point.setText("Score: "+ mark);
                imageView[targetNow].setVisibility(View.INVISIBLE);
                // Level up on reaching the threshold exactly, which works because mark rises by 1:
                // 50 gives level 2 and a 15 ms period, 100 gives level 3 and 10 ms, and level 3
                // stops further increases. The board restarts from the top on the new timer.
                if(targetValue == mark && theLevel != 3) {
                    mpLevelUp.start();
                    btnspeed -= 5;
                    startObject();
                    timer.cancel();
                    timer = new Timer();
                    runchangePos();
                    targetValue += targetValue;
                    theLevel +=1;
                    level.setText("Level: "+ theLevel);
                }
                // The hit lane's button gets a new random color, possibly the same one.
                btnC[index] = (int)(Math.random() * (4)) + 1;
                btn[index].setImageResource(btnColor[btnC[index]-1]);
            }
            else {
                // Tapping the target's lane on a non-matching tile ends the game; taps on other
                // lanes are ignored, and value == 1 stops a second game over for the same tile.
                if(targetWay[targetNow] == index+1 && value == 1) {
                    value = 0;
                    gameover();
                }
            }
        }
        onTounch.setVisibility(View.VISIBLE);
        onTounch.setX(x);
    }



    /**
     * BIND_AUTO_CREATE creates the service if needed; the flag lets doUnbindService skip when
     * nothing was bound.
     */
    void doBindService(){
        bindService(new Intent(this,MusicServer.class),
                Scon, Context.BIND_AUTO_CREATE);
        mIsBound=true;
    }

    void doUnbindService() {
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // On the first resume mServ can still be null because the connection callback arrives
        // later.
        if (mServ != null) {
            mServ.resumeMusic();
        }
    }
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
    @Override
    protected void onPause() {
        super.onPause();
        // Music pauses here only when the screen is off.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm != null ? pm.isScreenOn() : false;
        if (!isScreenOn) {
            if (mServ != null) {
                mServ.pauseMusic();
            }
        }
        // A nonzero step means no dialog is open yet; checking it avoids stacking a pause dialog
        // over a pause or game-over dialog.
        if (arrowDownY != 0) {
            pauseFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the pause dialog instead of leaving the activity.
        pauseFragment();
    }

    /**
     * Freezes the board and reuses the game-over layout as a pause dialog: pause title, score
     * texts hidden, continue shown as resume. Replay restarts from level 1, Home closes the
     * activity, Resume restores the step of 20. The dialog cannot be cancelled, so only these
     * buttons close it.
     */
    public void pauseFragment () {
        arrowDownY = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(NormalMode.this, R.style.DialogTheme);

        View view = LayoutInflater.from(NormalMode.this).inflate(R.layout.activity_gameover, null);
        builder.setView(view);
        TextView txtMode = view.findViewById(R.id.txtMode);
        TextView txtScore = view.findViewById(R.id.txtScore);
        RelativeLayout t = view.findViewById(R.id.title_image);
        t.setBackgroundResource(R.drawable.pause);


        ImageView btnRePlay = view.findViewById(R.id.btnReplay);
        ImageView btnHome = view.findViewById(R.id.btnHome);
        ImageView btnCon = view.findViewById(R.id.btnContinue);
        txtMode.setVisibility(View.INVISIBLE);
        txtScore.setVisibility(View.INVISIBLE);

        btnCon.setBackgroundResource(R.drawable.btnresume);
        // Dialog width D is 90% of the screen; the button is 3/4 of D wide, scaled to a 600:144
        // image ratio and centered. For 1080 px: D = 972, size 729x194, x = 121.
        btnCon.getLayoutParams().width = 3 * (screenWidth - screenWidth/10) / 4;
        btnCon.getLayoutParams().height = screenWidth / 4 * 3 * 144 / 600;
        btnCon.setScaleType(ImageView.ScaleType.FIT_XY);
        btnCon.setX((screenWidth-screenWidth/10-btnCon.getLayoutParams().width)/2);
        btnCon.setY((screenHeight-4*targetHeight)/2 - (btnCon.getLayoutParams().height*3/2));

        // Replay and Home are D/3 square, at D/9 and D/9*2 + D/3, leaving three equal gaps of D/9;
        // for D = 972: 324 px at 108 and 540, right gap 108.
        btnRePlay.getLayoutParams().width = (screenWidth-screenWidth/10)/3;
        btnRePlay.getLayoutParams().height = (screenWidth-screenWidth/10)/3;
        btnRePlay.setScaleType(ImageView.ScaleType.FIT_XY);
        btnRePlay.setX(btnRePlay.getLayoutParams().width/3);
        btnRePlay.setY((screenHeight-4*targetHeight)/2);
        btnHome.getLayoutParams().width = btnRePlay.getLayoutParams().width;
        btnHome.getLayoutParams().height = btnRePlay.getLayoutParams().height;
        btnHome.setScaleType(ImageView.ScaleType.FIT_XY);
        btnHome.setX(btnRePlay.getLayoutParams().width/3 * 2 + btnRePlay.getLayoutParams().width);
        btnHome.setY(btnRePlay.getY());

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Dialog height is the screen minus four tile heights; for 1920x1080, 1920 - 732 = 1188.
        dialog.getWindow().setLayout(screenWidth - screenWidth/10, screenHeight-4*targetHeight);


        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        btnRePlay.setOnClickListener(new View.OnClickListener() {
            public void onClick( View view ) {
                startObject();
                resetGame();
                dialog.dismiss();
            }});
        view.findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            public void onClick( View view ) {
                dialog.dismiss();
                finish();
            }});
        btnCon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                arrowDownY = 20;
                dialog.dismiss();
            }});

    }

    /**
     * Freezes the board, shows mode and score over the game-over title, stores a new high score
     * and counts down to an interstitial. Back cancels the dialog and closes the activity.
     * Continue is hidden when the player already continued since the last game over.
     */
    private void gameOverFragment () {
        arrowDownY = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(NormalMode.this, R.style.DialogTheme);

        View view = LayoutInflater.from(NormalMode.this).inflate(R.layout.activity_gameover, null);
        builder.setView(view);
        TextView txtMode = view.findViewById(R.id.txtMode);
        TextView txtScore = view.findViewById(R.id.txtScore);
        RelativeLayout t = view.findViewById(R.id.title_image);
        t.setBackgroundResource(R.drawable.gameover);


        ImageView btnRePlay = view.findViewById(R.id.btnReplay);
        ImageView btnHome = view.findViewById(R.id.btnHome);
        ImageView btnCon = view.findViewById(R.id.btnContinue);

        btnRePlay.getLayoutParams().width = (screenWidth-screenWidth/10)/3;
        btnRePlay.getLayoutParams().height = (screenWidth-screenWidth/10)/3;
        btnRePlay.setScaleType(ImageView.ScaleType.FIT_XY);
        btnRePlay.setX(btnRePlay.getLayoutParams().width/3);
        // Replay and Home sit near the dialog's bottom; for 1080x1920, 1188 - 360*3/2 = 648.
        btnRePlay.setY((screenHeight-4*targetHeight) - (screenWidth/3)*3/2);
        btnHome.getLayoutParams().width = btnRePlay.getLayoutParams().width;
        btnHome.getLayoutParams().height = btnRePlay.getLayoutParams().height;
        btnHome.setScaleType(ImageView.ScaleType.FIT_XY);
        btnHome.setX(btnRePlay.getLayoutParams().width/3 * 2 + btnRePlay.getLayoutParams().width);
        btnHome.setY(btnRePlay.getY());

        btnCon.getLayoutParams().width = 3 * (screenWidth - screenWidth/10) / 4;
        btnCon.getLayoutParams().height = screenWidth / 4 * 3 * 144 / 600;
        btnCon.setScaleType(ImageView.ScaleType.FIT_XY);
        btnCon.setX((screenWidth-screenWidth/10-btnCon.getLayoutParams().width)/2);
        // Continue sits a fifth of a tile above Replay: 648 - 36 - 194 = 418.
        btnCon.setY(btnRePlay.getY() - (targetHeight/5) - (screenWidth / 4 * 3 * 144 / 600));

        // Text size is a third of the side gap beside Continue: (972 - 729)/2 = 121, /3 = 40 sp.
        int txtSize = (((screenWidth - screenWidth / 10) - btnCon.getLayoutParams().width) / 2) / 3;//size
        txtMode.setX(btnCon.getX());
        txtMode.setTextSize(txtSize);
        txtScore.setX(btnCon.getX());
        txtScore.setTextSize(txtSize);
        // Mode text at a third of Continue's y and score at two thirds, about 139 and 279 for y
        // 418.
        txtMode.setY(btnCon.getY() / 3);
        txtScore.setY(txtMode.getY() * 2);

        //score
        txtMode.setText("Mode: Normal");
        txtScore.setText("Score: " + mark);
        // The stored high score only ever rises, and commit writes it before the dialog opens; a
        // new record is highlighted.
        if(mark > settings.getInt("Normal_High_Score", 0)){
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("Normal_High_Score", mark);
            editor.commit();
            txtScore.setTextColor(getResources().getColor(R.color.colorAccent2));
        }
        // show an interstitial on every fourth game over
        if(settings.getInt("admob",0)<=0) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("admob", 3);
            editor.commit();
            showInterstitial(0,null);
        }else{
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("admob",settings.getInt("admob",0)-1);
            editor.commit();
        }

        final AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                finish();
            }
        });

        // 2 means the player continued after the previous game over; reset to 0 so the next one
        // offers Continue again.
        if(gameover == 2){
            btnCon.setVisibility(View.INVISIBLE);
            gameover=0;
        }
        dialog.show();

        dialog.getWindow().setLayout(screenWidth - screenWidth/10, screenHeight-4*targetHeight);
        dialog.setCanceledOnTouchOutside(false);
        btnRePlay.setOnClickListener(new View.OnClickListener() {
            public void onClick( View view ) {
                startObject();
                resetGame();
                dialog.dismiss();
            }});
        view.findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            public void onClick( View view ) {
                dialog.dismiss();
                finish();
            }});
        // Continue only marks the request and shows an ad; the game resumes in onAdClosed. Without
        // a loaded ad only a toast appears and this dialog stays open.
        view.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gameover = 1;
                showInterstitial(1,dialog);
            }});

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admob, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    /**
     * Closing any ad loads the next one, since a shown interstitial is not shown again. If a
     * continue was requested, closing it restores the step, restarts the tiles with score, level
     * and speed kept, dismisses the game-over dialog and sets gameover to 2.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        // Insert the Ad Unit ID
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
                if(gameover==1){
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
     * mode 1 marks a continue request, which alone gets a toast when no ad is ready. Music pauses
     * before the ad covers the screen, and dialog is kept for onAdClosed.
     */
    private void showInterstitial(int mode, AlertDialog dialog) {
        // Show the ad if it's ready. Otherwise toast when continuing was requested.

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            if (mServ != null) {
                mServ.pauseMusic();
            }
            mInterstitialAd.show();
            this.dialog = dialog;
        } else if(mode == 1){
            Toast.makeText(NormalMode.this, "Continue fail, please make sure your wife has be on", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadInterstitial() {
        // Load the ad.
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        // Loading is asynchronous; isLoaded stays false until the ad arrives.
        mInterstitialAd.loadAd(adRequest);
    }
}
