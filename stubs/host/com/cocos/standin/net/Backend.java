// Stand-in for the game's backend (www.app-backend.example): the invite picture, the ad error
// report, the avatar upload, and the files of one folder (the update download and stored avatars).
package com.cocos.standin.net;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class Backend extends Dispatcher {
    public static final String BASE_URL = "https://www.app-backend.example/";
    /** The bodies posted to /auth/setErrorLogs, in order. */
    public final List<String> errorLogs = new CopyOnWriteArrayList<>();
    private final AtomicInteger uploads = new AtomicInteger();
    private volatile Path folder;

    void serve(Path folder) throws Exception {
        this.folder = Files.createDirectories(folder).toAbsolutePath().normalize();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            String path = request.getRequestUrl().encodedPath();
            if (path.equals("/auth/generateQRCodeHandler.jpg")) {
                return invitePicture(request.getRequestUrl().queryParameter("token"));
            }
            if (path.equals("/auth/setErrorLogs") && request.getMethod().equals("POST")) {
                errorLogs.add(request.getBody().readUtf8());
                return json("{\"success\":true}");
            }
            if (path.equals("/api/updateAvatar") && request.getMethod().equals("POST")) {
                return avatar(request);
            }
            return file(request.getMethod(), request.getRequestUrl().pathSegments().get(0));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse invitePicture(String token) throws Exception {
        if (token == null || token.isEmpty()) {
            return new MockResponse().setResponseCode(400).setBody("token required");
        }
        BitMatrix matrix = new QRCodeWriter().encode(token, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(jpeg.toByteArray()));
    }

    private MockResponse avatar(RecordedRequest request) throws Exception {
        String authorization = String.valueOf(request.getHeader("Authorization"));
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        if (token.isEmpty()) {
            return json("{\"success\":false,\"url\":\"\"}");
        }
        String boundary = request.getHeader("Content-Type").replaceFirst(".*boundary=", "");
        try (MultipartReader reader = new MultipartReader(request.getBody(), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                if (String.valueOf(part.headers().get("Content-Disposition")).contains("name=\"avatar\"")) {
                    String name = "avatar-" + uploads.incrementAndGet() + ".jpg";
                    Files.write(folder.resolve(name), part.body().readByteArray());
                    return json("{\"success\":true,\"url\":\"" + BASE_URL + name + "\"}");
                }
            }
        }
        return new MockResponse().setResponseCode(400).setBody("no avatar part");
    }

    private MockResponse file(String method, String name) throws Exception {
        Path file = folder.resolve(name).normalize();
        if (name.isEmpty() || !file.getParent().equals(folder) || !Files.isRegularFile(file)) {
            return new MockResponse().setResponseCode(404);
        }
        if (method.equals("HEAD")) {
            return new MockResponse().setHeader("Content-Length", Files.size(file));
        }
        return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file)));
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}
