/*
 * The main menu screen sizes and places its logo, icons and three difficulty buttons from the
 * measured screen size, then starts the matching game mode activity when a button is tapped.
 * Background music runs in MusicServer, which the activity both starts and binds; the bound mServ
 * is paused on Home presses or when the screen turns off, resumed in onResume, and unbound and
 * stopped in onDestroy. Two dialogs inflate the same hight_score layout: one shows a tutorial
 * image, the other shows the saved high scores from the "HighScore" preferences and can share a
 * snapshot of itself as a PNG.
 */
package com.first.munkin.hardpianodemo1;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;

public class MainActivity extends AppCompatActivity {
    int i = 0;
    private int screenWidth, screenHeight;
    private ImageView logo, high, tutorial;
    private ImageButton btnE, btnN, btnH;
    private SharedPreferences settings;
    /**
     * Set only by onServiceConnected and cleared on disconnect, so it stays null until binding
     * finishes; every use checks for null first.
     */
    private MusicServer mServ;
    /**
     * Marks that bindService was requested, so doUnbindService unbinds at most once.
     */
    private boolean mIsBound = false;
    MediaPlayer mediaPlayer;
    private HomeWatcher mHomeWatcher;
    private ImageView iv;
    private File imagePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        //-----------------------------------------------------------------------------------------Save High Score
        settings = getSharedPreferences("HighScore", MODE_PRIVATE);
        //-----------------------------------------------------------------------------------------AdMob
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("admob", 3);
        // commit writes synchronously, so the value is stored before the layout work below runs.
        editor.commit();

        //-----------------------------------------------------------------------------------------Screen Properties
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        //-----------------------------------------------------------------------------------------Code find ImageView
        logo = findViewById(R.id.logo);
        high = findViewById(R.id.high);
        tutorial = findViewById(R.id.tutorial);
        //-----------------------------------------------------------------------------------------Code find ImageButton
        btnE = findViewById(R.id.buttonE);
        btnN = findViewById(R.id.buttonN);
        btnH = findViewById(R.id.buttonH);
        //-----------------------------------------------------------------------------------------Logo Properties
        int logo_w_h = (screenWidth * 2) / 3;           // 2/3 ของจอ
        int button_h = screenHeight / 13;
        int button_w = (button_h * 369 ) / 115;
        int space = screenHeight /30;
        //-----------------------------------------------------------------------------------------Set Properties Logo
        logo.getLayoutParams().width = logo_w_h;
        logo.getLayoutParams().height = logo_w_h;
        logo.setScaleType(ImageView.ScaleType.FIT_XY);  // Set Image ให้พอดี ImageView
        // Centres the logo: (1080 - 720) / 2 = 180, with its top at 1920 / 10 = 192.
        logo.setX((screenWidth - (screenWidth * 2) / 3) / 2);
        logo.setY((screenHeight / 10));
        //-----------------------------------------------------------------------------------------Set Properties High
        high.getLayoutParams().width = (screenWidth - (screenWidth * 2) / 3) / 2;
        high.getLayoutParams().height = high.getLayoutParams().width;
        high.setScaleType(ImageView.ScaleType.FIT_XY);
        high.setY(0);
        high.setX (screenWidth - high.getLayoutParams().height);
        //-----------------------------------------------------------------------------------------Set Properties Tutorial
        tutorial.getLayoutParams().width = (screenWidth - (screenWidth * 2) / 3) / 2;
        tutorial.getLayoutParams().height = high.getLayoutParams().width;
        tutorial.setScaleType(ImageView.ScaleType.FIT_XY);
        // Tutorial shares high's column and lines up with the top of the logo; both must be set
        // after logo's position, which they read.
        tutorial.setY(logo.getY());
        tutorial.setX(screenWidth - high.getLayoutParams().height);
        //-----------------------------------------------------------------------------------------Set Properties Button
        //Easy
        btnE.getLayoutParams().width = button_w;
        btnE.getLayoutParams().height = button_h;
        btnE.setScaleType(ImageView.ScaleType.FIT_XY);
        btnE.setX((screenWidth - button_w) / 2);
        // Buttons stack below the logo, each one button height plus one space lower than the last;
        // at 1080x1920 their tops are 1040, 1251 and 1462.
        btnE.setY(logo.getY() + logo_w_h + (2 *space));
        //Normal
        btnN.getLayoutParams().width = button_w;
        btnN.getLayoutParams().height = button_h;
        btnN.setScaleType(ImageView.ScaleType.FIT_XY);
        btnN.setX((screenWidth - button_w) / 2);
        btnN.setY(logo.getY() + logo_w_h + (3 * space) + button_h);
        //Hard
        btnH.getLayoutParams().width = button_w;
        btnH.getLayoutParams().height = button_h;
        btnH.setScaleType(ImageView.ScaleType.FIT_XY);
        btnH.setX((screenWidth - button_w) / 2);
        btnH.setY(logo.getY() + logo_w_h + (4 * space) + (2 * button_h));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);       //Set Fullscreen

        //-----------------------------------------------------------------------------------------Set Click Button
        btnE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent m = new Intent(getApplicationContext(), EasyMode.class);
                Play(m);
            }
        });
        btnN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent m = new Intent(getApplicationContext(), NormalMode.class);
                Play(m);
            }
        });
        btnH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent m = new Intent(getApplicationContext(), HardMode.class);
                Play(m);
            }
        });
        high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highFragment();
            }
        });
        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialFragment();
            }
        });
        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getApplicationContext(), "Develop by Sample Studio", Toast.LENGTH_LONG).show();
                // Returning false leaves the long press unconsumed, so the event is not marked as
                // handled.
                return false;
            }
        });
        //-----------------------------------------------------------------------------------------Set เพลง
        doBindService();
        Intent music = new Intent();
        music.setClass(this, MusicServer.class);
        startService(music);
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Binding is asynchronous, so a Home press before onServiceConnected finds mServ
                // null and does nothing.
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
        mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.bgm);
        mediaPlayer.setLooping(true);
    }

    /**
     * Single entry point for launching a mode; each difficulty button passes an Intent naming its
     * mode activity.
     */
    protected void Play(Intent Mode) {
        startActivity(Mode);
    }
    //-----------------------------------------------------------------------------------------Set Bind Service
    void doBindService() {
        bindService(new Intent(this, MusicServer.class), Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }
    void doUnbindService() {
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }
    /**
     * Casts the binder to MusicServer.ServiceBinder, which works only because this connection is
     * used solely for MusicServer.
     */
    private ServiceConnection Scon = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServ = ((MusicServer.ServiceBinder) binder).getService();
        }
        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    protected void onResume() {
        super.onResume();
        // On the first resume the service is usually not connected yet, so nothing is resumed
        // then.
        if (mServ != null) {
            mServ.resumeMusic();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding and stopping are both needed before the service ends when it was started and
        // bound.
        doUnbindService();
        Intent music = new Intent();
        music.setClass(this, MusicServer.class);
        stopService(music);
        mHomeWatcher.stopWatch();
        mediaPlayer.release();
    }
    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        if (pm != null) {
            isScreenOn = pm.isScreenOn();
        }

        // Music pauses here only when the screen is off; leaving via Home is handled by
        // mHomeWatcher instead, so other pauses keep the music playing.
        if (!isScreenOn) {
            if (mServ != null) {
                mServ.pauseMusic();
            }
        }
    }

    protected void tutorialFragment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        // Reuses the high score layout and only swaps in the tutorial background image.
        final View view = inflater.inflate(R.layout.hight_score, null);
        builder.setView(view);
        RelativeLayout cl = view.findViewById(R.id.HighScoreRelativeLayout);
        cl.setBackgroundResource(R.drawable.tutorialf);
        AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        // Dialog size is set after show so it applies to the created window; at 1080x1920 the
        // width is 1080 - 108 = 972 and the height is 1920 - ((10800/43)*125/171)*4 = 1920 -
        // (251*125/171)*4 = 1920 - 183*4 = 1188.
        window.setLayout((screenWidth - (screenWidth / 10)) , screenHeight - (screenWidth * 10 / 43) * 125 / 171 * 4);
    }

    protected void highFragment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        final View view = inflater.inflate(R.layout.hight_score, null);
        builder.setView(view);

        //------------------------------------------------------------------------------------------TextView
        TextView Emode = view.findViewById(R.id.EasyHighScore);
        TextView Nmode = view.findViewById(R.id.NormalHighScore);
        TextView Hmode = view.findViewById(R.id.HardHighScore);
        //------------------------------------------------------------------------------------------LinearLayout
        LinearLayout lnr = view.findViewById(R.id.object1);
        // Kept in a field because the share click handler, running after this method returns,
        // captures the dialog through it.
        iv = view.findViewById(R.id.iv);
        ImageView share = view.findViewById(R.id.btnShare);
        ImageView close = view.findViewById(R.id.btnX);

        lnr.setVisibility(View.VISIBLE);
        // Share and close are each a third of the 972-pixel dialog width on a 1080-wide screen,
        // 324 square, placed at x 108 and 216.
        share.getLayoutParams().width = ((screenWidth) - (screenWidth / 10))/ 3;
        share.getLayoutParams().height = ((screenWidth) - (screenWidth / 10))/ 3;
        share.setScaleType(ImageView.ScaleType.FIT_XY);
        share.setX(share.getLayoutParams().width/3);
        close.getLayoutParams().width = share.getLayoutParams().width;
        close.getLayoutParams().height = share.getLayoutParams().height;
        close.setScaleType(ImageView.ScaleType.FIT_XY);
        close.setX((share.getLayoutParams().width/3) * 2);

        // Integer arithmetic on the dialog width: 972 - 729 = 243, halved to 121, divided by 3
        // gives 40, which setTextSize reads as scaled pixels.
        float textSize = ((((screenWidth - (screenWidth / 10)) - (((screenWidth - (screenWidth / 10)) * 3) / 4)) / 2) / 3);
        Emode.setTextSize(textSize);
        Nmode.setTextSize(textSize);
        Hmode.setTextSize(textSize);
        lnr.setY(close.getLayoutParams().height);

        // Scores default to 0 for a mode whose key has never been saved.
        Emode.setText("Easy      : " + settings.getInt("Easy_High_Score", 0));
        Nmode.setText("Normal : " + settings.getInt("Normal_High_Score", 0));
        Hmode.setText("Hard      : " + settings.getInt("Hard_High_Score", 0));
        // Float gap gives (972 - 729) / 2 = 121.5 as the left offset for all three score lines.
        float gap = (((screenWidth - (screenWidth / 10)) * 3) / 4);
        Emode.setX(((screenWidth - (screenWidth / 10)) - gap)/2);
        Nmode.setX(((screenWidth - (screenWidth / 10)) - gap)/2);
        Hmode.setX(((screenWidth - (screenWidth / 10)) - gap)/2);
        // Declared final so the close listener can dismiss this same dialog.
        final AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout((screenWidth - (screenWidth / 10)) , screenHeight - (screenWidth * 10 / 43) * 125 / 171 * 4);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the whole dialog window through the root view, shows it in iv, then
                // share reads the bitmap back from iv's drawable.
                Bitmap b = takesscreenshotOfRootView(iv);
                iv.setImageBitmap(b);
                share(iv);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void share(ImageView sharePic) {
        try {
            // Installs a new VM policy built with no detections enabled, replacing the current
            // one, so the file URI sent below is not flagged by StrictMode.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Bitmap bt = ((BitmapDrawable) sharePic.getDrawable()).getBitmap();
            // Always writes the same share.png in external cache, replacing the previous image; a
            // null external cache dir or any write failure falls through to the catch.
            File cache = new File(getApplicationContext().getExternalCacheDir(), "share.png");
            FileOutputStream outStream = new FileOutputStream(cache);
            // PNG is lossless, so the quality value 80 has no effect on the output.
            bt.compress(Bitmap.CompressFormat.PNG, 80, outStream);
            outStream.flush();
            outStream.close();
            // Makes the file readable by all apps so the receiving app can open the file URI.
            cache.setReadable(true, false);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cache));
            intent.setType("image/png");
            startActivity(Intent.createChooser(intent, "Share"));

        } catch (Exception e) {
            // Any failure, including a drawable that is not a BitmapDrawable, is shown to the user
            // as the exception's text rather than thrown.
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_LONG).show();
        }
    }

    public Bitmap takescreenshot(View v) {
        // Builds the drawing cache and copies it into a new bitmap before the cache is turned off,
        // so the returned bitmap is taken before the cache is released.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

    public Bitmap takesscreenshotOfRootView(View v) {
        // Uses the root of the given view, so passing iv captures the whole dialog window, not
        // just the image view.
        return takescreenshot(v.getRootView());
    }
}
