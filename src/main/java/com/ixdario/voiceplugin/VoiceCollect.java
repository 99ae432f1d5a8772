/*
 * Records one voice sample for a calling activity. It reads a JSON array of id/data entries from
 * the "voiceData" intent extra and shows the counter and the text to read. It records while the
 * button is held. On release it puts the Base64 recording into the array, saves the array to a
 * private file and finishes with that file name as its result. onCreate, onResume and the
 * permission callback together make sure the touch listener and the VoiceRecorder exist once
 * RECORD_AUDIO is granted; the recorder sends volume readings to the animated view and is released
 * in onDestroy.
 */
package com.ixdario.voiceplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdario.voiceplugin.AnimatRecord.AnimatedRecordingView;
import com.ixdario.voiceplugin.util.IRecordListener;
import com.ixdario.voiceplugin.util.VoiceFormat;
import com.ixdario.voiceplugin.util.VoiceRecorder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import unnamed.R;

public class VoiceCollect extends Activity {

    TextView tvVervif_prompt, tvVerify_number, tv_voiceNum;
    AnimatedRecordingView mRecordingView;//自定义View

    private final static int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 100;

    Button btncollect;
    private VoiceRecorder voiceRecorder;
    /**
     * Parsed in onCreate from the intent extra, changed in place when the button is released, then
     * written out whole.
     */
    private JSONArray jsonarrVoiceData;
    private byte[] recordData;

    /**
     * Built from the decoded "total" and "index" entries and shown in tv_voiceNum.
     */
    private String mviewVoiceNum;



    /**
     * 初始化录音工具
     */
    private void initRecordTools() {

        // The recorder is created once and reused; onResume and the permission callback can both
        // call this, and on later calls only the listener is set again.
        if (voiceRecorder == null) {
            voiceRecorder = new VoiceRecorder(getApplicationContext(),
                    VoiceFormat.AUDIOFORMAT_16K16BIT_MONO);
        }
        // 15L is passed to the recorder unchanged together with the listener.
        voiceRecorder.setRecordListener(recordListener,
                15L);
    }

    /**
     * 录音相关的Listener
     */
    IRecordListener recordListener = new IRecordListener() {
        private long interval = 0L;

        @Override
        public void onStartRecord() {
        }

        @Override
        public void onRecording(byte[] recordData, double voiceDb) {
            // Multiplies the reported decibel level by 1.5 before it drives the animation.
            mRecordingView.setVolume((float) (voiceDb*1.5));


        }

        @Override
        public void onStopRecord() {
        }

        @Override
        public long getInterval() {
            return interval;
        }

        @Override
        public void setInterval(long interval) {
            // Holds whatever value the recorder stores here; getInterval returns it unchanged, and
            // this class never reads it.
            this.interval = interval;
        }
    };

    private void initView() {

        tvVervif_prompt = (TextView) findViewById(R.id.tv_vervif_prompt);
        tvVerify_number = (TextView) findViewById(R.id.tv_verify_number);
        tv_voiceNum = (TextView) findViewById(R.id.tv_voiceNum);
        btncollect = (Button) findViewById(R.id.btncollect);
        mRecordingView = (AnimatedRecordingView) findViewById(R.id.recording);
        mRecordingView.start();//控制View开始
    }

    public void addTouchListener(){
        btncollect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.btncollect) {
                        // Returning true on ACTION_DOWN keeps the rest of the gesture, including
                        // ACTION_UP, coming to this listener; without it the release would never
                        // stop the recording.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            voiceRecorder.startRecord();
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            mRecordingView.loading();


                            // Recording must stop before getRecordData is called, so the returned
                            // bytes cover the whole press.
                            voiceRecorder.stopRecord();

                            recordData = voiceRecorder.getRecordData();


                            // Flag 11 combines the Base64 flags URL_SAFE, NO_WRAP and NO_PADDING,
                            // the same flags used to decode "total" and "index" in onCreate.
                            String voiceResult = Base64.encodeToString(recordData, 11);

                            try {

                                for (int i = 0; i < jsonarrVoiceData.length(); i++) {
                                    // Each "voice_text" entry becomes a "voice_data" entry holding
                                    // the recording, so the saved array carries the recording
                                    // instead of the prompt text.
                                    if (jsonarrVoiceData.getJSONObject(i).getString("id").equals("voice_text")) {

                                        jsonarrVoiceData.getJSONObject(i).put("id", "voice_data");
                                        jsonarrVoiceData.getJSONObject(i).put("data", voiceResult);

                                    }

                                }

                                // MODE_PRIVATE replaces any earlier "voiceData" file, and
                                // try-with-resources closes the stream before the result is sent.
                                try (FileOutputStream outputStream = openFileOutput("voiceData", Context.MODE_PRIVATE)) {
                                    outputStream.write(jsonarrVoiceData.toString().getBytes());
                                }

                                mRecordingView.stop();
                                Intent intent = new Intent();
                                // voiceName carries the name of the private file just written;
                                // errorInfo "no error" marks success.
                                intent.putExtra("voiceName", "voiceData");
                                intent.putExtra("errorInfo", "no error");
                                VoiceCollect.this.setResult(RESULT_OK, intent);


                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Every failure also returns RESULT_OK, so callers must detect
                                // success from a non-empty voiceName or from errorInfo, not from
                                // the result code.
                                Intent intent = new Intent();
                                intent.putExtra("voiceName", "");//错误时内容为空
                                intent.putExtra("errorInfo", "JSON error");
                                VoiceCollect.this.setResult(RESULT_OK, intent);
                                finish();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Intent intent = new Intent();
                                intent.putExtra("voiceName", "");//错误时内容为空
                                intent.putExtra("errorInfo", "sdcard write error");
                                VoiceCollect.this.setResult(RESULT_OK, intent);
                                finish();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Intent intent = new Intent();
                                intent.putExtra("voiceName", "");//错误时内容为空
                                intent.putExtra("errorInfo", "IO error");
                                VoiceCollect.this.setResult(RESULT_OK, intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Intent intent = new Intent();
                                intent.putExtra("voiceName", "");//错误时内容为空
                                intent.putExtra("errorInfo", "unKnown error");
                                VoiceCollect.this.setResult(RESULT_OK, intent);
                                finish();
                            }

                        }
                }

                // Reached for actions other than down and up, and also after the ACTION_UP branch
                // has called finish.
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tacsdk_activity_voice_collect);

        initView();

        // Without the permission the touch listener is not attached yet;
        // onRequestPermissionsResult attaches it once access is granted.
        if (PermissionChecker.checkSelfPermission(VoiceCollect.this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(VoiceCollect.this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        }else{
            addTouchListener();
        }






        try {
            // Entries are matched by their "id": "total" and "index" hold Base64 text, while
            // "voice_text" holds the plain text shown for the user to say.
            jsonarrVoiceData = new JSONArray(getIntent().getStringExtra("voiceData"));
            for (int i = 0; i < jsonarrVoiceData.length(); i++) {

                if (jsonarrVoiceData.getJSONObject(i).getString("id").equalsIgnoreCase("total")) {

                    mviewVoiceNum="总数: "+new String(Base64.decode(jsonarrVoiceData.getJSONObject(i).getString("data"), 11));
                }

                if (jsonarrVoiceData.getJSONObject(i).getString("id").equalsIgnoreCase("index")) {

                    mviewVoiceNum+="   当前: "+new String(Base64.decode(jsonarrVoiceData.getJSONObject(i).getString("data"), 11));
                }

                if(jsonarrVoiceData.getJSONObject(i).getString("id").equalsIgnoreCase("voice_text")){

                    String voiceNumber=jsonarrVoiceData.getJSONObject(i).getString("data");


                    tvVerify_number.setText(voiceNumber);
                }
                // Runs for every entry, so the label shows whatever counter text has been built up
                // to that point.
                tv_voiceNum.setText(mviewVoiceNum);

            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (voiceRecorder != null) {
            // Frees the recorder and drops the reference so no later call can use a released
            // instance.
            voiceRecorder.releaseRecord();
            voiceRecorder = null;
        }

    }

    /**
     * 请求权限回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                // Acts only when exactly one permission, RECORD_AUDIO, comes back granted; after a
                // denial the button has no listener.
                if (grantResults.length == 1 && permissions.length == 1
                        && permissions[0].equals(Manifest.permission.RECORD_AUDIO) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addTouchListener();
                    // The recorder is also created here because onResume skips it while the
                    // permission is missing.
                    initRecordTools();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionChecker.checkSelfPermission(VoiceCollect.this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // Also runs when the activity resumes after the permission dialog; the null check in
            // initRecordTools stops it from creating a second recorder.
            initRecordTools();
        }
    }
}
