/*
 * Stand-in of the app's backend (its real API cannot be had): the "face analysis".
 * There is no face detection here. The face rectangle is plain geometry computed from the decoded
 * image size, the feature points are a fixed layout placed inside that rectangle, and scores,
 * texts and the wu xing pair are derived from pixel statistics of the image, so the same photo
 * always gives the same report.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class FaceAnalysis {

    /** Feature types in the order the analysis reveals them (the app's FaceFeatureEnum types). */
    static final String[] TYPES = {"HEAD_TOP", "HEAD_MIDDLE", "HEAD_BOTTOM", "EYEBROW", "EYE", "NOSE", "MOUSE",
            "WU_XING", "BUSINESS_DETAIL", "EMOTIONAL_DETAIL"};

    /** Centre of each feature, relative to the face rectangle (x, y in 0..1), same order as TYPES. */
    private static final double[][] CENTERS = {{0.5, 0.12}, {0.5, 0.47}, {0.5, 0.82}, {0.29, 0.30}, {0.30, 0.42},
            {0.5, 0.58}, {0.5, 0.80}, {0.5, 0.5}, {0.5, 0.2}, {0.5, 0.42}};

    private static final String ELEMENTS = "金木水火土";

    /** One analysed feature, before the backend gives it an id, a status and prices. */
    static final class Result {
        String type;
        int score;
        String summary;
        String description;
        String points;
        int cx;
        int cy;
    }

    /** A decoded upload: the pixels and the image format name (png, jpeg ...). */
    static final class Photo {
        final BufferedImage image;
        final String format;
        final byte[] bytes;

        Photo(BufferedImage image, String format, byte[] bytes) {
            this.image = image;
            this.format = format;
            this.bytes = bytes;
        }
    }

    private FaceAnalysis() {
    }

    /** Base64 text to an image; null when it is none. */
    static Photo decode(String base64) {
        if (base64 == null || base64.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(base64.trim());
            ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
            if (in == null) {
                return null;
            }
            java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            String format = reader.getFormatName().toLowerCase(Locale.ROOT);
            reader.setInput(in);
            BufferedImage image = reader.read(0);
            reader.dispose();
            return new Photo(image, format, bytes);
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    /**
     * The photo checks behind the business codes 00011-00014 (no face, several faces, head tilted,
     * eyes). Pixel stand-ins: an undecodable, too small, too dark or too bright picture shows no
     * face; a wide picture is taken for a group photo; a face box much brighter on one side for a
     * tilted head; a dark eye band for closed eyes or sunglasses.
     */
    static void check(Photo photo, JsonObject rules) {
        if (photo == null) {
            throw ApiError.of("00011", "照片无法识别，未检测到人脸，请上传 JPG 或 PNG 格式的正脸照片");
        }
        BufferedImage img = photo.image;
        int w = img.getWidth(), h = img.getHeight();
        int minSide = rules.get("minSide").getAsInt();
        if (Math.min(w, h) < minSide) {
            throw ApiError.of("00011", "照片尺寸过小（短边不足 " + minSide + " 像素），未检测到人脸");
        }
        double light = stats(img, 0, 0, w, h)[0];
        if (light < rules.get("minBrightness").getAsDouble() || light > rules.get("maxBrightness").getAsDouble()) {
            throw ApiError.of("00011", "照片过暗或过亮，未检测到人脸，请在光线均匀处拍摄");
        }
        if ((double) Math.max(w, h) / Math.min(w, h) > rules.get("maxAspect").getAsDouble()) {
            throw ApiError.of("00012", "照片像是多人合照，请上传单人照片");
        }
        int[] r = faceRect(w, h);
        double left = stats(img, r[0], r[1], r[0] + r[2] / 2, r[1] + r[3])[0];
        double right = stats(img, r[0] + r[2] / 2, r[1], r[0] + r[2], r[1] + r[3])[0];
        if (Math.abs(left - right) > rules.get("maxSideDifference").getAsDouble()) {
            throw ApiError.of("00013", "面部左右明暗差异过大，头部可能倾斜，请上传无倾斜的正脸照片");
        }
        double face = stats(img, r[0], r[1], r[0] + r[2], r[1] + r[3])[0];
        double eyes = stats(img, r[0] + r[2] / 5, r[1] + r[3] * 38 / 100, r[0] + r[2] * 4 / 5, r[1] + r[3] * 46 / 100)[0];
        if (eyes < face * rules.get("minEyeRatio").getAsDouble()) {
            throw ApiError.of("00014", "眼部过暗，请睁眼且不要佩戴墨镜");
        }
    }

    /** [x, y, width, height]: a centred box 0.6 x 0.75 of the shorter side, not a detected face. */
    static int[] faceRect(int width, int height) {
        int side = Math.min(width, height);
        int w = (int) Math.round(side * 0.6);
        int h = (int) Math.round(side * 0.75);
        return new int[]{(width - w) / 2, (height - h) / 2, w, h};
    }

    /** Mean luminance, its standard deviation and the mean red, green and blue of a box. */
    static double[] stats(BufferedImage img, int x0, int y0, int x1, int y1) {
        x0 = clamp(x0, 0, img.getWidth() - 1);
        y0 = clamp(y0, 0, img.getHeight() - 1);
        x1 = clamp(x1, x0 + 1, img.getWidth());
        y1 = clamp(y1, y0 + 1, img.getHeight());
        int step = Math.max(1, Math.max(x1 - x0, y1 - y0) / 96);
        double n = 0, sum = 0, sq = 0, r = 0, g = 0, b = 0;
        for (int y = y0; y < y1; y += step) {
            for (int x = x0; x < x1; x += step) {
                int rgb = img.getRGB(x, y);
                int cr = (rgb >> 16) & 0xff, cg = (rgb >> 8) & 0xff, cb = rgb & 0xff;
                double l = 0.299 * cr + 0.587 * cg + 0.114 * cb;
                n++;
                sum += l;
                sq += l * l;
                r += cr;
                g += cg;
                b += cb;
            }
        }
        double mean = sum / n;
        return new double[]{mean, Math.sqrt(Math.max(0, sq / n - mean * mean)), r / n, g / n, b / n};
    }

    /**
     * Analyses the photo inside rect. texts is the settings' featureTexts (type -> [{summary,
     * description}]), wuXingTexts maps each element to a text.
     */
    static List<Result> analyse(BufferedImage img, int[] rect, JsonObject texts, JsonObject wuXingTexts) {
        List<Result> list = new ArrayList<>();
        int[] scores = new int[TYPES.length];
        for (int i = 0; i < TYPES.length; i++) {
            Result f = new Result();
            f.type = TYPES[i];
            f.cx = px(rect, 0, CENTERS[i][0]);
            f.cy = px(rect, 1, CENTERS[i][1]);
            f.points = points(f.type, rect);
            double[] s = stats(img, f.cx - rect[2] * 3 / 20, f.cy - rect[3] / 12, f.cx + rect[2] * 3 / 20, f.cy + rect[3] / 12);
            // 60..99 from the local contrast
            f.score = 60 + (int) Math.round(39 * Math.min(1.0, s[1] / 64.0));
            int pick = (int) Math.round(s[0] * 7 + s[1] * 13);
            if ("WU_XING".equals(f.type)) {
                wuXing(f, stats(img, rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]), wuXingTexts);
            } else if ("BUSINESS_DETAIL".equals(f.type)) {
                f.score = (scores[0] + scores[5]) / 2; // forehead and nose
                text(f, texts, f.score + pick);
            } else if ("EMOTIONAL_DETAIL".equals(f.type)) {
                f.score = (scores[4] + scores[6]) / 2; // eyes and mouth
                text(f, texts, f.score + pick);
            } else {
                text(f, texts, pick);
            }
            scores[i] = f.score;
            list.add(f);
        }
        return list;
    }

    /** Average score of the seven face parts. */
    static int reportScore(List<Result> features) {
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += features.get(i).score;
        }
        return sum / 7;
    }

    /** The two strongest of the five elements: 金 brightness, 木 green, 水 blue, 火 red, 土 darkness. */
    private static void wuXing(Result f, double[] s, JsonObject wuXingTexts) {
        double[] v = {s[0], s[3], s[4], s[2], 255 - s[0]};
        int first = 0;
        for (int i = 1; i < 5; i++) {
            if (v[i] > v[first]) {
                first = i;
            }
        }
        int second = first == 0 ? 1 : 0;
        for (int i = 0; i < 5; i++) {
            if (i != first && v[i] > v[second]) {
                second = i;
            }
        }
        String a = ELEMENTS.substring(first, first + 1), b = ELEMENTS.substring(second, second + 1);
        f.summary = a + b;
        f.score = (int) Math.round(100 * v[first] / Math.max(1e-6, v[first] + v[second]));
        // one paragraph, as the report screen shows it after its indent
        f.description = wuXingTexts.get(a).getAsString() + wuXingTexts.get(b).getAsString();
    }

    private static void text(Result f, JsonObject texts, int pick) {
        JsonArray pool = texts.getAsJsonArray(f.type);
        JsonObject t = pool.get(Math.abs(pick) % pool.size()).getAsJsonObject();
        f.summary = t.get("summary").getAsString();
        f.description = t.get("description").getAsString();
    }

    /** Point layout of a feature as JSON [{x, y}...]: two eyebrows of 12, two eyes of 16, 6 nose points, a mouth of 20. */
    private static String points(String type, int[] rect) {
        JsonArray a = new JsonArray();
        if ("EYEBROW".equals(type)) {
            ellipse(a, rect, 0.29, 0.30, 0.13, 0.035, 12);
            ellipse(a, rect, 0.71, 0.30, 0.13, 0.035, 12);
        } else if ("EYE".equals(type)) {
            ellipse(a, rect, 0.30, 0.42, 0.10, 0.04, 16);
            ellipse(a, rect, 0.70, 0.42, 0.10, 0.04, 16);
        } else if ("NOSE".equals(type)) {
            double[][] nose = {{0.5, 0.42}, {0.5, 0.52}, {0.5, 0.60}, {0.5, 0.66}, {0.42, 0.64}, {0.58, 0.64}};
            for (double[] p : nose) {
                point(a, px(rect, 0, p[0]), px(rect, 1, p[1]));
            }
        } else if ("MOUSE".equals(type)) {
            ellipse(a, rect, 0.5, 0.80, 0.15, 0.05, 20);
        }
        return a.toString();
    }

    private static void ellipse(JsonArray a, int[] rect, double cx, double cy, double rx, double ry, int n) {
        for (int i = 0; i < n; i++) {
            double t = 2 * Math.PI * i / n;
            point(a, px(rect, 0, cx + rx * Math.cos(t)), px(rect, 1, cy + ry * Math.sin(t)));
        }
    }

    private static void point(JsonArray a, int x, int y) {
        JsonObject p = new JsonObject();
        p.addProperty("x", x);
        p.addProperty("y", y);
        a.add(p);
    }

    /** Relative position to image pixels along axis 0 (x) or 1 (y). */
    private static int px(int[] rect, int axis, double rel) {
        return rect[axis] + (int) Math.round(rel * rect[axis + 2]);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
