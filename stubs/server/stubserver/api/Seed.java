/*
 * Registers handlers that read and change the in-memory Store shared through each Req, acting for
 * the calling user r.me. List endpoints filter, sort newest first, then page with a default of 20
 * per page. A missing or foreign moment or feedback thread raises ApiError 404. Coin spends check
 * the balance before deducting and return the new balance. A purchase token goes into
 * usedPurchases only after its product is granted, so a repeat call is refused unless it renews a
 * VIP plan for the same user.
 */
package stubserver.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import javax.imageio.ImageIO;

/**
 * For a tried run only (main's --seed): signs up a few users through the server's own sign_up
 * endpoint, each with a plain one-colour avatar. Password of each: "password1" (sent as its MD5
 * hex, as the app does).
 */
class Seed {

    static void run(String base) throws Exception {
        String[][] people = {
                {"ann@example.com", "Ann", "3", "19950312", "1,4"},
                {"bea@example.com", "Bea", "2", "19900721", "3"},
                {"cal@example.com", "Cal", "1", "19880105", "3,2"},
        };
        int[] colours = {0xC06080, 0x6080C0, 0x60A060};
        HttpClient http = HttpClient.newHttpClient();
        for (int i = 0; i < people.length; i++) {
            String[] p = people[i];
            String boundary = "seed" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String[][] fields = {{"email", p[0]}, {"nickname", p[1]}, {"pwd", md5("password1")},
                    {"gender", p[2]}, {"birthday", p[3]}, {"seeking", p[4]}, {"public", "0"},
                    {"photo", "avatar_file"}};
            for (String[] f : fields) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                        + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"avatar_file\"; "
                    + "filename=\"avatar.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(avatar(new Color(colours[i])));
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpRequest req = HttpRequest.newBuilder(URI.create(base + "sign_up"))
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
            JsonObject res = JsonParser.parseString(http.send(req, HttpResponse.BodyHandlers.ofString()).body())
                    .getAsJsonObject();
            System.out.println("seeded " + p[0] + " / password1 -> uid " + res.get("uid"));
        }
    }

    private static byte[] avatar(Color c) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
