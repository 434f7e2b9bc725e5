package com.lorlanor.ekalipitts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.androidslidr.Slidr;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorlanor.ekalipitts.soundpoolplayer.SoundPoolPlayer;

import java.util.HashMap;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    Button convertBtn;
    EditText inputEdt;
    TextView resultTv;
    Slidr slidr;
    String incomingNumber = "";
    KProgressHUD kProgressHUD = null;
    static SoundPool soundPool;


    SoundPoolPlayer soundPoolPlayer;
    int idx = 0;

    public static HashMap<String, SoundPoolPlayer> digitSoundPlayers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        loadSounds(this);
    }

    private void initView() {

        convertBtn = findViewById(R.id.convertBtn);
        inputEdt = findViewById(R.id.inputEdt);
        resultTv = findViewById(R.id.resultTv);

        convertBtn.setOnClickListener(this);

        slidr = findViewById(R.id.slider);
        slidr.setMax(1000.0f);
        slidr.setCurrentValue(100.0f);
        slidr.setListener(new Slidr.Listener() {
            @Override
            public void valueChanged(Slidr slidr, float currentValue) {

            }
        });



    }

    @Override
    public void onClick(View view) {

        // Each tap starts reading from the first character again.
        idx = 0;

        incomingNumber = inputEdt.getText().toString();
        // Everything but digits is stripped so every remaining character is one lookup. For
        // example, "+98 76" becomes "9876" and plays four sounds; with no digit nothing plays.
        incomingNumber = incomingNumber.replaceAll("[^0-9]", "");
        if (incomingNumber.isEmpty()) {
            return;
        }
        kProgressHUD = Utility.showKdProgressDialog(this, "playing");
        playSound();
    }

    // Plays the digits one after another, each started when the previous one completes
    private void playSound() {

        // Key is the single character at idx as a String, so digitSoundPlayers keys are one-character
        // strings. There must be a character at idx.
        soundPoolPlayer = digitSoundPlayers.get(String.valueOf(incomingNumber.charAt(idx)));
        soundPoolPlayer.play();
        soundPoolPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                idx++;
                // The dialog closes only after the last character has played. For "9876" that
                // happens when idx reaches 4.
                if (idx==incomingNumber.length()){
                    Utility.hideKdProgressDialog(kProgressHUD);
                    return;
                }
                try{
                    // Gap of 300 ms between characters.
                    Thread.sleep(300);
                }catch (Exception e){}

                // The next character is started from this callback, so playback is chained rather
                // than looped.
                playSound();

            }
        });


    }

    /**
     * Up to 100 simultaneous streams, played on the alarm stream; each digit gets its player.
     */
    public static void loadSounds(Context context) {
        try {
            // The pool of an earlier screen is released before it is replaced.
            if (soundPool != null) {
                soundPool.release();
            }
            soundPool = new SoundPool(100, AudioManager.STREAM_ALARM, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int[] digitSounds = {R.raw.digit_0, R.raw.digit_1, R.raw.digit_2, R.raw.digit_3, R.raw.digit_4,
                R.raw.digit_5, R.raw.digit_6, R.raw.digit_7, R.raw.digit_8, R.raw.digit_9};
        for (int digit = 0; digit < digitSounds.length; digit++) {
            // Players loaded by an earlier screen are kept rather than loaded again.
            if (!digitSoundPlayers.containsKey(String.valueOf(digit))) {
                digitSoundPlayers.put(String.valueOf(digit), new SoundPoolPlayer(context, digitSounds[digit]));
            }
        }
    }
}
