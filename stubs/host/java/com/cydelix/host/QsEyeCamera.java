/*
 * Stand-in for a QsEye camera, a device on the phone's Wi-Fi (a plain stand-in: no video). It speaks
 * the protocol QsEyeService expects: every second it sends its info ("1|SN|MODEL|FW|occupier", which
 * a camera gives in answer to the phone's "CAM") and its heartbeat ("5|SN|MODEL|occupier") to the
 * phones' port on the network's broadcast address, and its settings page answers the phone's
 * stream-resolution request. The occupier is "N" while the camera is free, else the last number of
 * the phone's address. On one machine the phone keeps the camera port (5555) to itself, so the
 * phone's "USE"/"RELEASE" datagrams cannot reach the stand-in over UDP: the host hands them on
 * with hear().
 */
package com.cydelix.host;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class QsEyeCamera implements Closeable {
    private static final int PHONE_PORT = 5555;

    private final String serial;
    private final String model;
    private final String firmware;
    private final InetAddress address;
    private final InetAddress broadcast;
    private final DatagramSocket socket;
    private final HttpServer settings;
    private final ScheduledExecutorService beat = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "qseye-camera");
        t.setDaemon(true);
        return t;
    });
    private volatile String occupier = "N";
    private volatile String resolution = "";

    /** A camera at address (its settings page on port 80) on the network whose broadcast address is given. */
    public QsEyeCamera(String address, String broadcast, String serial, String model, String firmware) throws IOException {
        this.address = InetAddress.getByName(address);
        this.broadcast = InetAddress.getByName(broadcast);
        this.serial = serial;
        this.model = model;
        this.firmware = firmware;
        socket = new DatagramSocket(new InetSocketAddress(this.address, 0));
        socket.setBroadcast(true);
        settings = HttpServer.create(new InetSocketAddress(this.address, 80), 0);
        settings.createContext("/setting/cgi-bin/fd_control_client", ex -> {
            String query = ex.getRequestURI().getQuery();
            boolean ok = query != null && query.contains("func=fd_set_stream_resolution");
            if (ok) {
                resolution = query.replaceAll(".*data=([^&]*).*", "$1");
            }
            byte[] body = (ok ? "0" : "unknown function").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ok ? 200 : 400, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        settings.start();
        beat.scheduleAtFixedRate(this::announce, 0, 1, TimeUnit.SECONDS);
    }

    private void announce() {
        send("1|" + serial + "|" + model + "|" + firmware + "|" + occupier);
        send("5|" + serial + "|" + model + "|" + occupier);
    }

    private void send(String message) {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, broadcast, PHONE_PORT));
        } catch (IOException e) {
            // the network is gone: the phone misses this heartbeat, as it would a lost datagram
        }
    }

    /** A phone's datagram to the cameras: "USE|n" or "RELEASE|n", where n is the last number of a camera's address. */
    public void hear(String datagram, String phoneAddress) {
        String[] parts = datagram.split("\\|");
        String mine = address.getHostAddress().substring(address.getHostAddress().lastIndexOf('.') + 1);
        if (parts.length < 2 || !parts[1].equals(mine)) {
            return;
        }
        if ("USE".equals(parts[0])) {
            occupier = phoneAddress.substring(phoneAddress.lastIndexOf('.') + 1);
        } else if ("RELEASE".equals(parts[0])) {
            occupier = "N";
        }
        announce();
    }

    /** The stream resolution the phone last set ("4" is 1280x720), or "". */
    public String resolution() {
        return resolution;
    }

    @Override
    public void close() {
        beat.shutdownNow();
        settings.stop(0);
        socket.close();
    }
}
