// Stand-in for the com.lorvevio SDK (not served): routes call audio (earpiece, speaker, wired headset, Bluetooth) through AudioManager.
package com.lorvevio.videochat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import java.util.EnumSet;
import java.util.Set;

public class AppRTCAudioManager {
    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    public interface OnWiredHeadsetStateListener {
        void onWiredHeadsetStateChanged(boolean plugged, boolean hasMicrophone);
    }

    public interface BluetoothAudioDeviceStateListener {
        void onBluetoothAudioDeviceStateChanged(boolean isConnected);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice selectedAudioDevice;
    private Set<AudioDevice> audioDevices;
    private AudioManagerEvents events;
    private OnWiredHeadsetStateListener wiredHeadsetStateListener;
    private BluetoothAudioDeviceStateListener bluetoothStateListener;
    private boolean running, savedSpeakerOn, savedMicMute;
    private int savedMode;
    private boolean wiredPlugged, bluetoothConnected;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                wiredPlugged = intent.getIntExtra("state", 0) == 1;
                if (wiredHeadsetStateListener != null)
                    wiredHeadsetStateListener.onWiredHeadsetStateChanged(wiredPlugged, intent.getIntExtra("microphone", 0) == 1);
            } else {
                bluetoothConnected = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) == AudioManager.SCO_AUDIO_STATE_CONNECTED;
                if (bluetoothStateListener != null) bluetoothStateListener.onBluetoothAudioDeviceStateChanged(bluetoothConnected);
            }
            updateAudioDevices();
            selectAudioDevice(wiredPlugged ? AudioDevice.WIRED_HEADSET : bluetoothConnected ? AudioDevice.BLUETOOTH : defaultAudioDevice);
        }
    };

    private AppRTCAudioManager(Context context) {
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        wiredPlugged = audioManager.isWiredHeadsetOn();
        bluetoothConnected = audioManager.isBluetoothScoOn();
        updateAudioDevices();
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void setDefaultAudioDevice(AudioDevice device) {
        defaultAudioDevice = device;
    }

    public void setOnWiredHeadsetStateListener(OnWiredHeadsetStateListener listener) {
        wiredHeadsetStateListener = listener;
    }

    public void setBluetoothAudioDeviceStateListener(BluetoothAudioDeviceStateListener listener) {
        bluetoothStateListener = listener;
    }

    public void start(AudioManagerEvents events) {
        if (running) return;
        running = true;
        this.events = events;
        savedMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        savedMicMute = audioManager.isMicrophoneMute();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(receiver, filter);
        selectAudioDevice(wiredPlugged ? AudioDevice.WIRED_HEADSET : bluetoothConnected ? AudioDevice.BLUETOOTH : defaultAudioDevice);
    }

    public void stop() {
        if (!running) return;
        running = false;
        context.unregisterReceiver(receiver);
        if (selectedAudioDevice == AudioDevice.BLUETOOTH) audioManager.stopBluetoothSco();
        audioManager.setSpeakerphoneOn(savedSpeakerOn);
        audioManager.setMicrophoneMute(savedMicMute);
        audioManager.setMode(savedMode);
        events = null;
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    public Set<AudioDevice> getAudioDevices() {
        return audioDevices;
    }

    public void selectAudioDevice(AudioDevice device) {
        if (!audioDevices.contains(device)) return;
        if (selectedAudioDevice == AudioDevice.BLUETOOTH && device != AudioDevice.BLUETOOTH) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        if (device == AudioDevice.BLUETOOTH) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        selectedAudioDevice = device;
        if (events != null) events.onAudioDeviceChanged(device, audioDevices);
    }

    private void updateAudioDevices() {
        audioDevices = EnumSet.of(AudioDevice.SPEAKER_PHONE);
        if (wiredPlugged) audioDevices.add(AudioDevice.WIRED_HEADSET);
        else audioDevices.add(AudioDevice.EARPIECE);
        if (bluetoothConnected) audioDevices.add(AudioDevice.BLUETOOTH);
    }
}
