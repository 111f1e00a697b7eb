// Stand-in for the IM file-package service (MobileFilePackageService.aspx under the root URL) on
// 127.0.0.1: os=SendFile registers the package a chat file was uploaded as (its <Package> XML) and
// answers "1"; os=SendPackageOperateRecord records a download or view and answers "1". Packages and
// records are kept in memory; the read operations of the file screens go to FilePackageReads. Installed on the IM HTTP stand-in: FilePackageStandIn.install(server::handle).
package com.gardevik.im.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class FilePackageStandIn {

    /** The <Package> XML of each file sent, in the order they came. */
    public static final List<String> PACKAGES = new CopyOnWriteArrayList<>();
    /** The parameters of each operation record (viewGuid, fileID, operateType …). */
    public static final List<Map<String, String>> RECORDS = new CopyOnWriteArrayList<>();

    private FilePackageStandIn() {
    }

    public static void install(BiConsumer<String, HttpHandler> handle) {
        handle.accept("/WebService/IM/FilePackage/MobileFilePackageService.aspx", FilePackageStandIn::serve);
    }

    private static void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = FileServiceStandIn.query(ex);
        String os = q.getOrDefault("os", "");
        String answer;
        if ("SendFile".equals(os) && q.get("xml") != null && q.get("xml").startsWith("<Package")) {
            PACKAGES.add(q.get("xml"));
            answer = "1";
        } else if ("SendPackageOperateRecord".equals(os) && q.get("viewGuid") != null) {
            RECORDS.add(q);
            answer = "1";
        } else {
            String read = FilePackageReads.answer(os, q, PACKAGES);
            answer = read == null ? "0" : read;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
