/*
 * Stand-in for the sample capture of the UAF client's voice authenticator (part of the in-app UAF
 * client library that UafIntentProcessor stands in for): it has the voice plugin's VoiceCollect
 * screen record the user reading a random number, and tells the waiting authenticator whether a
 * sample came back. There is no voiceprint matching.
 */
package com.noknok.android.uaf.framework.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceSampleActivity extends Activity {

    private static final Semaphore done = new Semaphore(0);

    private static volatile boolean sampled;

    /**
     * Shows the recording screen and waits (at most two minutes) for the sample; call it off the
     * UI thread.
     */
    static boolean collect(Context context) {
        sampled = false;
        done.drainPermits();
        Intent intent = new Intent(context, VoiceSampleActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        try {
            return done.tryAcquire(2, TimeUnit.MINUTES) && sampled;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private static JSONObject item(String id, String data) throws Exception {
        return new JSONObject().put("id", id).put("data", data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            String digits = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            JSONArray voiceData = new JSONArray()
                    .put(item("total", Base64.encodeToString("1".getBytes("UTF-8"), flags)))
                    .put(item("index", Base64.encodeToString("1".getBytes("UTF-8"), flags)))
                    .put(item("voice_text", digits));
            startActivityForResult(new Intent().setClassName(this, "com.ixdario.voiceplugin.VoiceCollect")
                    .putExtra("voiceData", voiceData.toString()), 1);
        } catch (Exception e) {
            done.release();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String voiceName = data == null ? null : data.getStringExtra("voiceName");
        if (!TextUtils.isEmpty(voiceName)) {
            try (InputStream in = openFileInput(voiceName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                JSONArray voiceData = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < voiceData.length(); i++) {
                    if ("voice_data".equals(voiceData.getJSONObject(i).getString("id"))) {
                        sampled = true;
                    }
                }
            } catch (Exception e) {
                sampled = false;
            }
            deleteFile(voiceName);
        }
        done.release();
        finish();
    }
}
