/*
 * Runs the in-meeting camera scan from start to finish under Robolectric. setUp fakes a connected
 * Wi-Fi network with a camera on it, and it opens a meeting whose request has join type 1. Each
 * test taps the meeting's hardware menu to launch the scan screen for a result. The first test
 * starts the scanning service that the screen asks for, waits for the camera to show up in the
 * ring view, taps it, and checks the address and serial handed back. The second test leaves before
 * the scan starts and checks that no service was requested. tearDown releases the service, the
 * camera and the meeting.
 */
package com.cydelix.tangmeeting.qseye.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cydelix.client.bean.JoinConfExtra;
import com.cydelix.host.QsEyeCamera;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.tangmeeting.InMeeting;
import com.cydelix.tangmeeting.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A hardware join's camera scan: the cameras on the phone's Wi-Fi are found, and the one tapped is connected. */
@RunWith(RobolectricTestRunner.class)
public class QsEyeScanActivityTest {
    private InMeeting inMeeting;
    private QsEyeCamera camera;
    /**
     * This is assigned only in the test that starts the scan, so tearDown must check it for null
     * before destroying it.
     */
    private ServiceController<QsEyeService> service;

    @Before
    public void setUp() throws Exception {
        // the phone is 127.0.0.1 on a Wi-Fi of 127.0.0.0/8, where the camera 127.0.0.2 is
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo stores IPv4 addresses as little-endian ints. This value and the netmask below
        // give the address and the /8 mask that the comment above names.
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The WifiInfo carries the same address as the DHCP record, so the two Wi-Fi lookups agree
        // on the phone's address.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as a connected network of Wi-Fi type, matching the Wi-Fi
        // state set above.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        camera = new QsEyeCamera("127.0.0.2", "127.255.255.255", "QE20260001", "QsEye-A1", "1.0.3");

        ConferenceReq req = InMeeting.request("10001", null);
        JoinConfExtra hardware = new JoinConfExtra();
        // Join type 1 is set on the request's extra before the meeting is built, because InMeeting
        // reads the request only at construction.
        hardware.setJoinType(1);
        req.setJoinConfExtra(hardware);
        inMeeting = new InMeeting(req);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        camera.close();
        inMeeting.leave();
    }

    /**
     * Polls up to 300 rounds. Each round advances the main looper by 100 ms and sleeps 20 ms of
     * real time, so work on other threads can progress. The limit is at most 30 s of looper time
     * and about 6 s of real sleep. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(true, condition.getAsBoolean());
    }

    @Test
    public void scannedCameraIsTappedAndConnected() throws Exception {
        // the meeting's hardware menu: scan for cameras
        inMeeting.meeting.findViewById(R.id.id_hardware_popup_menu).findViewById(R.id.menu_item_2).performClick();
        // The intent the menu click started is reused to build the scan screen, so the screen gets
        // the same extras the meeting gave it.
        Intent scan = shadowOf(inMeeting.meeting).getNextStartedActivityForResult().intent;
        QsEyeScanActivity page = Robolectric.buildActivity(QsEyeScanActivity.class, scan).setup().get();
        // One second of looper time passes before the service is looked up, because the screen
        // asks for its service only after that delay, as the second test relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric records started services but does not run them. Here the recorded intent is
        // taken and the service is created and given one start command by hand.
        service = Robolectric.buildService(QsEyeService.class, shadowOf(page).getNextStartedService()).create().startCommand(0, 1);

        HardwareContainer ring = (HardwareContainer) page.findViewById(R.id.gnet_hardware_ctn);
        // The ring holds two child views once the camera has been added. The one tapped below is
        // at index 1.
        waitFor(() -> ring.getChildCount() == 2);
        assertEquals("4", camera.resolution());

        ring.getChildAt(1).performClick();
        // the phone broadcasts its use of the camera, which the camera hears
        camera.hear("USE|2", "127.0.0.1");
        waitFor(() -> page.isFinishing());
        // A result code of 10 with extras qseye_ip and qseye_sn carries the tapped camera's
        // address and serial back to the meeting.
        assertEquals(10, shadowOf(page).getResultCode());
        assertEquals("127.0.0.2", shadowOf(page).getResultIntent().getStringExtra("qseye_ip"));
        assertEquals("QE20260001", shadowOf(page).getResultIntent().getStringExtra("qseye_sn"));
    }

    /** Back before the scan has started: no scanning service is left running. */
    @Test
    public void backWithinTheFirstSecondStartsNoScan() {
        inMeeting.meeting.findViewById(R.id.id_hardware_popup_menu).findViewById(R.id.menu_item_2).performClick();
        Intent scan = shadowOf(inMeeting.meeting).getNextStartedActivityForResult().intent;
        // Services recorded before the scan screen exists are cleared, so the final check sees
        // only what the scan screen starts.
        shadowOf(inMeeting.app).clearStartedServices();
        // Only create and start are run, not setup's resume, so back is pressed before the
        // screen's one-second delay can elapse.
        ActivityController<QsEyeScanActivity> page = Robolectric.buildActivity(QsEyeScanActivity.class, scan).create().start();
        page.get().onBackPressed();
        page.stop().destroy();
        // Idling a full second after destroy would run any delayed start that was still pending. A
        // null service therefore means none was left queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(inMeeting.app).getNextStartedService());
    }
}
