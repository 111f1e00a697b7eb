/*
 * Tracks whether a headset is on and passes each change to registered listeners. A broadcast
 * receiver, registered in the constructor, drives it. The starting value reads only the Bluetooth
 * headset profile; wired headsets are not checked. Plugging in a wired headset and connecting a
 * Bluetooth headset report true, and the becoming-noisy broadcast is the only thing that reports
 * false. A wired unplug event and Bluetooth disconnect states report nothing themselves. release()
 * unregisters the receiver and sets the listener list to null, so it ends use of the instance.
 */
package com.cydelix.tangmeeting.meeting.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.annotation.NonNull;

import com.cydelix.net.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HeadsetManager {
    private static final String TAG = "headsetManager";

    private AudioManager audioManager;
    /**
     * 保存sdk耳机连接状态
     */
    private boolean isHeadsetOn = false;
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        // Belongs to the receiver and persists between broadcasts. Only a CONNECTED state or a
        // second CONNECTING clears it.
        boolean isBluetoothHeadsetConnecting = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The platform sends this when audio output is about to move back to the speaker. It
            // is the only path here that reports false.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                notifyHeadsetStateChanged(false);
            } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {  //监听耳机
                if (intent.hasExtra("state")) {
                    // A state of 0, meaning unplugged, is ignored here. The off state is left to
                    // the noisy branch.
                    if (intent.getIntExtra("state", 0) == 1) {
                        // Headset connected.
                        notifyHeadsetStateChanged(true);
                    }
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {  //监听蓝牙耳机
                if (bluetoothAdapter == null) {
                    LogUtil.i(TAG, "bluetooth adapter is null");
                } else {
                    // The switch reads the adapter's current profile state rather than the
                    // intent's extras, so it reflects the state at handling time.
                    int state = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                    switch (state) {
                        case BluetoothHeadset.STATE_CONNECTING:
                            LogUtil.i(TAG, "bluetooth headset is connecting");
                            // 连续第二次收到connecting时按已连接处理
                            if (isBluetoothHeadsetConnecting) {
                                isBluetoothHeadsetConnecting = false;
                                notifyHeadsetStateChanged(true);
                            } else {
                                isBluetoothHeadsetConnecting = true;
                            }
                            break;
                        case BluetoothHeadset.STATE_CONNECTED:
                            LogUtil.i(TAG, "bluetooth headset is connected");
                            isBluetoothHeadsetConnecting = false;
                            notifyHeadsetStateChanged(true);
                            break;
                        // The disconnect states only log and leave isHeadsetOn unchanged.
                        case BluetoothHeadset.STATE_DISCONNECTING:
                            LogUtil.i(TAG, "bluetooth headset is disconnecting");
                            break;
                        case BluetoothHeadset.STATE_DISCONNECTED:
                            LogUtil.i(TAG, "bluetooth headset is disconnected");
                            break;
                    }
                }
            }
        }
    };

    public boolean isSpeakerPhoneOn() {
        // Returns false when no AudioManager was obtained, as with a null context.
        if (audioManager != null) {
            return audioManager.isSpeakerphoneOn();
        }
        return false;
    }

    public HeadsetManager(@NonNull Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        // Despite @NonNull, a null context is tolerated. No receiver is registered, the state
        // stays false and release skips unregistering.
        if (context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                isHeadsetOn = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)
                        == BluetoothHeadset.STATE_CONNECTED;
            }
            registBroadcast();
        }
    }

    private void registBroadcast() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // Registration happens once here, and release() is its counterpart.
        context.registerReceiver(headsetReceiver, intentFilter);
    }

    /**
     * This is a plain ArrayList that is iterated while notifying. A listener that registers or
     * unregisters inside its callback would change the list during iteration.
     */
    private List<OnHeadsetStateChangedListener> listeners;

    public void registerStateChangeListener(OnHeadsetStateChangedListener listener) {
        // Null is ignored. Duplicates are kept and notified once per entry, and unregister removes
        // one entry per call.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unregisterStateChangeListener(OnHeadsetStateChangedListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void notifyHeadsetStateChanged(boolean isHeadsetOn) {
        // The state is stored before the null check, so isHeadsetOn() still records a broadcast
        // that arrives after release.
        this.isHeadsetOn = isHeadsetOn;
        // 释放后广播仍可能到达
        if (listeners == null) {
            return;
        }
        for (OnHeadsetStateChangedListener listener : listeners) {
            // There is no change check. For example, two CONNECTED broadcasts call each listener
            // with true twice.
            listener.onHeadsetStateChanged(isHeadsetOn);
        }
    }

    /**
     * Clears the listeners and unregisters the broadcast receiver. Registering or unregistering a
     * listener after this call throws a NullPointerException.
     */
    public void release() {
        if (context != null) {
            context.unregisterReceiver(headsetReceiver);
        }
        listeners.clear();
        listeners = null;
    }

    /**
     * Returns the last stored value: the Bluetooth state at construction, or the latest
     * notification since then.
     */
    public boolean isHeadsetOn() {
        return isHeadsetOn;
    }

    public interface OnHeadsetStateChangedListener {
        /**
         * @param isHeadsetOn 耳机上线为true，耳机下线为false
         */
        void onHeadsetStateChanged(boolean isHeadsetOn);
    }
}
