/*
 * Watches wired-headset plug and audio-becoming-noisy broadcasts, turns them into named listener
 * events, and switches the speakerphone off when a headset is plugged in. init must run first: it
 * keeps the application context, fetches the AudioManager and registers the receiver. Each event
 * name goes through the inner broadcaster's onEvent into the inherited reflective
 * traverseListeners, which calls the same-named method on each registered listener. Plug events
 * are sent, and the plug-in speaker change made, only while at least one listener is registered.
 * toggleLoudSpeaker lets callers set the speaker directly and raises onSpeakerOn or onSpeakerOff.
 */
package com.tang.eventmodel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

public class CHeadsetPlugEventModel extends CListenerWrapper<IHeadsetPlugEventListener> implements IHeadsetPlugEventModel {
    private static final String TAG = "CHeadsetPlugEventModel";
    private Context mContext = null;
    /**
     * Routes event names to the inherited listener traversal; the model calls its onEvent directly
     * rather than broadcastEvent, so listeners run on whichever thread raised the event.
     */
    private CModelBroadcastor mBroadcastor  = new CModelBroadcastor();

    private AudioManager mAudioManager = null;
    /**
     * Holds the state last requested through toggleLoudSpeaker.
     */
    private boolean mOpenSpeakerManually = false;

    /**
     * Sets the speakerphone and, only when turning it off, puts the audio mode into
     * in-communication mode (API 11 and up) or in-call mode; turning it on leaves the mode as it
     * was. mAudioManager is dereferenced directly, so init must already have run with a non-null
     * context. Returns 0 in every case.
     */
    private int SetPlayoutSpeaker(boolean enableTag) {
        mAudioManager.setSpeakerphoneOn(enableTag);

        if (!enableTag) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
        // Listeners hear the requested state, e.g. enableTag false raises onSpeakerOff after the
        // mode change.
        if(enableTag)
        {
            mBroadcastor.onEvent("onSpeakerOn");
        }
        else
        {
            mBroadcastor.onEvent("onSpeakerOff");
        }

        return 0;
    }

    private void headsetConnected () {
        Log.d(TAG, "headset connected.....");

        // With no listener registered the plug-in is only logged and the speaker setting is left
        // as is.
        if(hasListener()){
            mBroadcastor.onEvent("onHeadsetPlugin");
            Log.d(TAG, "close playouAudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);t speaker.....");
            this.SetPlayoutSpeaker(false);
        }
    }

    private void headsetDisconnected () {
        Log.d(TAG, "headset disconnected.....");

        if(hasListener()){
            mBroadcastor.onEvent("onHeadsetPlugout");
            // The speakerphone state is read only for the log; unplugging raises the event but
            // changes neither speaker nor mode.
            boolean playouSpeakerOnStatus = false;
            if (mAudioManager != null)
                playouSpeakerOnStatus = mAudioManager.isSpeakerphoneOn();
            Log.d(TAG, "playout speaker open status :" + playouSpeakerOnStatus);
        }
    }

    @SuppressLint("NewApi")
    private BroadcastReceiver _headsetEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.d(TAG, "Receive headset event :" + action);

            if(action.equalsIgnoreCase(android.content.Intent.ACTION_HEADSET_PLUG))
            {
                // A plug intent with state 0 (unplug), or with no state extra, is ignored here;
                // disconnection is reported only through ACTION_AUDIO_BECOMING_NOISY, and any such
                // broadcast, whatever its cause, reaches headsetDisconnected.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) != 0) {
                        Log.d(TAG, "headset plug in...");
                        headsetConnected();
                    }
                }
            }
            else if(action.equalsIgnoreCase(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            {
                headsetDisconnected();
            }

        }
    };

    /**
     * The receiver is registered on the application context each time init runs with a non-null
     * context; init unregisters any earlier registration first.
     */
    private void registerHeadsetPlugEvent (){
        if(mContext != null){
            IntentFilter lInentFilter = new IntentFilter();

            lInentFilter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
            lInentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

            mContext.registerReceiver(_headsetEventReceiver, lInentFilter);
        }else{
            Log.e(TAG, "NULL Context, cannot register headset event monitor!");
        }
    }

    public void init(Context context) {
        // Unregistering from the previous context first keeps repeated init calls from leaving the
        // receiver registered twice; with a null context the old registration is dropped and no
        // new one is made.
        if (null != mContext) {
            mContext.unregisterReceiver(_headsetEventReceiver);
        }
        // The application context is kept so the receiver and AudioManager are tied to the
        // application rather than to whatever component was passed in.
        mContext = (null != context) ? context.getApplicationContext() : null;

		Log.v(TAG, "CHeadsetPlugEventModel init ->");

		// The AudioManager is fetched once; later init calls keep the first one even if the
		// context changes.
		if (null == mAudioManager) {
            if (null != mContext)
                mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        registerHeadsetPlugEvent();
    }

    @Override
    public boolean isHeadsetConnected() {
        boolean lHeadsetConnected = false;
        if (null != mAudioManager)
            lHeadsetConnected = mAudioManager.isWiredHeadsetOn();
        return lHeadsetConnected;
    }

    @Override
    public int toggleLoudSpeaker(boolean enableTag) {
        mOpenSpeakerManually = enableTag;
        Log.d(TAG,"ToggleLoudSpeaker->, enable = " + enableTag);
        return this.SetPlayoutSpeaker(enableTag);
    }

    @Override
    public void registerListener(IHeadsetPlugEventListener listener) {
        // Registering a listener is also what enables the plug-in speaker switch and plug events
        // above.
        super.registerListener(listener);
    }

    @Override
    public void unRegisterListener(IHeadsetPlugEventListener listener) {
        super.unRegisterListener(listener);
    }

    /**
     * Bridges CMainThreadBroadcast's abstract callbacks to the enclosing model's listener
     * traversal; CHeadsetPlugEventModel.super selects the CListenerWrapper implementation on the
     * outer instance.
     */
    protected class CModelBroadcastor extends CMainThreadBroadcast {
        @Override
        protected void onEvent(String eventName) {
            CHeadsetPlugEventModel.super.traverseListeners(eventName);
        }

        @Override
        protected void onEvent(String eventName, Object objParam) {
            CHeadsetPlugEventModel.super.traverseListeners(eventName, objParam);
        }

        @Override
        protected <ParamType> void onEvent(String eventName, ParamType param,
                Class<ParamType> clazzParam) {
            CHeadsetPlugEventModel.super.traverseListeners(eventName, param, clazzParam);
        }

        @Override
        protected <Param1Type, Param2Type> void onEvent(String clEventName, Param1Type objParam1,
                Class<Param1Type> clazzParam1, Param2Type objParam2, Class<Param2Type> clazzParam2) {
            CHeadsetPlugEventModel.super.traverseListeners(clEventName, objParam1, clazzParam1, objParam2, clazzParam2);
        }
    }
}
