// Stand-in for the app's backend (part of the stand-in server): the files it serves, made on
// request — pictures, the update APK, HLS playlists and segments, course attachments, web pages.
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Builds the bodies the server returns for non-API paths, new on every call with nothing cached.
 * html wraps a title and body into a page. picture draws a PNG or JPEG whose hue comes from the
 * name's hash: 720x1280 for names starting with "splash", 320x180 for all others. attach gives
 * such a picture for jpg or png attachments, and 20 lines of UTF-8 text for any other format. apk
 * zips a manifest with a zero-filled 4096-byte classes.dex. playlist lists SEGMENTS entries of 10
 * s each, and segment is always the same 64 packets of 188 bytes.
 */
class Files {

    /** Segments of every lesson video, of 10 s each. */
    static final int SEGMENTS = 3;

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    static String agreement() {
        return html("翼学堂用户协议", "<p>一、欢迎您使用翼学堂。注册即表示您同意本协议。</p>"
                + "<p>二、您应妥善保管账号和密码，因保管不善造成的损失由您自行承担。</p>"
                + "<p>三、课程内容仅供个人学习使用，未经许可不得转载或用于商业用途。</p>"
                + "<p>四、付费课程一经报名，开课后不予退款。</p>");
    }

    static String sizeText(long bytes) {
        return bytes < 1024 ? bytes + "B" : String.format(Locale.ROOT, "%.1fKB", bytes / 1024.0);
    }

    /** A picture for the name: a colour of its own with a few bands. */
    static byte[] picture(String name, String format) {
        boolean splash = name.startsWith("splash");
        int w = splash ? 720 : 320;
        int h = splash ? 1280 : 180;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.9f);
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.darker());
        for (int i = 0; i < 4; i++) {
            g.fillRect(0, h * (2 * i + 1) / 8, w, h / 16);
        }
        g.setColor(Color.WHITE);
        g.fillOval(w / 2 - h / 6, h / 2 - h / 6, h / 3, h / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static byte[] attach(Model.Attach a) {
        if ("jpg".equalsIgnoreCase(a.fileFormat) || "png".equalsIgnoreCase(a.fileFormat)) {
            return picture(a.attachName, "jpg".equalsIgnoreCase(a.fileFormat) ? "jpeg" : "png");
        }
        StringBuilder text = new StringBuilder(a.attachName).append("\n\n");
        for (int i = 1; i <= 20; i++) {
            text.append("第").append(i).append("节 ").append(a.attachName).append(" 要点整理与练习。\n");
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** An installable-looking package: a zip holding a manifest and a classes file. */
    static byte[] apk(String versionName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.teldeto.tianyi\" android:versionName=\"" + versionName + "\"/>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[4096]);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The playlist of a lesson at hls/&lt;planId&gt;_&lt;definition&gt;.m3u8. Its segment lines are relative
     * to the HLS base, which is also the playlist's own folder.
     */
    static String playlist(int planId, String definition) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < SEGMENTS; i++) {
            m3u8.append("#EXTINF:10.0,\n").append(planId).append('/').append(definition).append('_').append(i).append(".ts\n");
        }
        return m3u8.append("#EXT-X-ENDLIST\n").toString();
    }

    /** An MPEG-TS segment of null packets. */
    static byte[] segment() {
        byte[] ts = new byte[188 * 64];
        for (int i = 0; i < ts.length; i += 188) {
            ts[i] = 0x47;
            ts[i + 1] = 0x1f;
            ts[i + 2] = (byte) 0xff;
            ts[i + 3] = 0x10;
        }
        return ts;
    }
}
