/*
 * Lists attached USB devices through the system UsbManager, either only those with an audio-class
 * interface or every device with its details, and probes camera access by opening and releasing
 * each camera. It also reports whether the screen counts as large. Loading the class runs a native
 * initializer once. The constructor stores a context in a static field, which both startGetContext
 * (to hand it to native code) and isPad read, so an instance must be built with a non-null context
 * before either is useful.
 */
package com.tang.gnettangsdk;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AVEgineCore
{
    private static final String TAG = "com.tang.gnettangsdk.AVEgineCore";
    /**
     * Shared by every instance and by the static methods. It stays null until a constructor
     * receives a non-null context, and each later non-null context replaces it.
     */
    private static Context mContext;

    public AVEgineCore(Context context) {
        if (context != null) {
            // A null argument leaves any context stored earlier untouched.
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Returns null when the context is null, the USB service is missing, or the API level is below
     * 21. Otherwise it returns an array, empty if nothing qualifies. Each entry is "product |
     * manufacturer", so a device reporting "Cam" and "Acme" gives "Cam | Acme", and a missing name
     * appears as "null".
     */
    public static String[] getAudioDevices(Context context) {
        String[] strArray = null;
        if (context == null) {
            return strArray;
        }
        UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return strArray;
        }
        // getProductName, getManufacturerName and getConfiguration all require API 21, so older
        // systems get null rather than a partial list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return strArray;
        }
        List<String> usbAudioDevices = new ArrayList<String>();
        Set<Map.Entry<String, UsbDevice>> entrySet = usbManager.getDeviceList().entrySet();
        for (Map.Entry<String, UsbDevice> entry : entrySet) {
            UsbDevice usbDevice = entry.getValue();
            if (false == isUsbAudio(usbDevice)) {
                continue;
            }
            usbAudioDevices.add( usbDevice.getProductName()+" | "+ usbDevice.getManufacturerName() );
        }
        strArray = usbAudioDevices.toArray(new String[0]);
        return strArray;
    }

    /**
     * Uses the same null rules as getAudioDevices but keeps every device. Each line looks like
     * "ProductName=Cam ManufacturerName=Acme IsAudio=true SerialNumber=123". Only %s appears in
     * the format, so the locale does not change the text.
     */
    public static String[] getUsbDevices(Context  context) {
        String[] strArray = null;
        if (context == null) {
            return strArray;
        }
        UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return strArray;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return strArray;
        }
        List<String> usbAudioDevices = new ArrayList<String>();
        Set<Map.Entry<String, UsbDevice>> entrySet = usbManager.getDeviceList().entrySet();
        for (Map.Entry<String, UsbDevice> entry : entrySet) {
            UsbDevice usbDevice = entry.getValue();
            usbAudioDevices.add( String.format(Locale.CHINESE,"ProductName=%s ManufacturerName=%s IsAudio=%s SerialNumber=%s",
                    usbDevice.getProductName(),usbDevice.getManufacturerName(),isUsbAudio(usbDevice),usbDevice.getSerialNumber()));
        }
        strArray = usbAudioDevices.toArray(new String[0]);
        return strArray;
    }

    /**
     * Walks each interface of each configuration and stops at the first one whose class is 1, the
     * USB audio interface class. A null device, API below 21, or no matching interface all give
     * false.
     */
    public static boolean isUsbAudio(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        int interfaceClassAudio = 1;
        for (int i = 0; i < usbDevice.getConfigurationCount(); i++) {
            UsbConfiguration config = usbDevice.getConfiguration(i);
            for (int j = 0; j < config.getInterfaceCount(); j++) {
                UsbInterface intf = config.getInterface(j);
                if (interfaceClassAudio == intf.getInterfaceClass()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final native int tangAVEgineCoreInit();
    static {
        // Runs once when the class is first initialized and ignores the returned int. The native
        // library must already be loaded at that moment, or this call fails and the class cannot
        // initialize.
        tangAVEgineCoreInit();
    }

    public static void startGetContext() {
        // Passes whatever context the constructor stored, so this sends null if no instance was
        // ever built with a context.
        getContext(mContext);
    }
    public static native void getContext(Context context);


    /**
     * Only on API levels above 8: opens and immediately releases every camera in turn, logging
     * which way each faces. The result is true only if every open succeeded, including the case of
     * zero cameras. A failing open throws, the exception is caught, and the result stays false.
     * API 8 and below also return false.
     */
    public static boolean getCameraPermission() {
        boolean bIsOpen = false;
        System.out.println("getCameraPermission");
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                System.out.println("getCameraPermission up to Android 2.3");
                int nNumOfCamera = Camera.getNumberOfCameras();
                System.out.println("getCameraPermission: num " + nNumOfCamera);
                Camera tmpCamera = null;
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
                    Camera.getCameraInfo(i, camInfo);
                    if (Camera.CameraInfo.CAMERA_FACING_BACK  == camInfo.facing) {
                        System.out.println("getCameraPermission Camera " + i + ", Facing back, Orientation " + camInfo.orientation);
                    } else {
                        System.out.println("getCameraPermission Camera " + i + ", Facing front, Orientation " + camInfo.orientation);
                    }
                    tmpCamera = Camera.open(i);
                    tmpCamera.release();
                }

                bIsOpen = true;
            }
        } catch (Exception ex) {
            System.out.println("Failed to getCameraPermission ex" + ex.getLocalizedMessage());
        }
        System.out.println("getCameraPermission Camera bIsOpen: " + bIsOpen);
        return bIsOpen;
    }

    public static boolean isPad() {
        boolean bIsPad = false;
        try {
            // The mask keeps only the size bits of screenLayout. If mContext is still null, the
            // resulting exception is caught and logged, and the method returns false.
            int nSceensize = mContext.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            // The size constants increase from small through xlarge, so this test accepts both
            // large and xlarge screens.
            if (nSceensize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                bIsPad = true;
            }
        } catch (Exception ex) {
            // Logging here initializes GNetTangLogger if it is not initialized yet.
            GNetTangLogger.info("AVEgineCore isPad error " + ex.getMessage());
        }
        return bIsPad;
    }
}
