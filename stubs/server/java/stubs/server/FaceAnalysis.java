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
        BufferedImage image = photo.image;
        int width = image.getWidth(), height = image.getHeight();
        int minSide = rules.get("minSide").getAsInt();
        if (Math.min(width, height) < minSide) {
            throw ApiError.of("00011", "照片尺寸过小（短边不足 " + minSide + " 像素），未检测到人脸");
        }
        double light = stats(image, 0, 0, width, height)[0];
        if (light < rules.get("minBrightness").getAsDouble() || light > rules.get("maxBrightness").getAsDouble()) {
            throw ApiError.of("00011", "照片过暗或过亮，未检测到人脸，请在光线均匀处拍摄");
        }
        if ((double) Math.max(width, height) / Math.min(width, height) > rules.get("maxAspect").getAsDouble()) {
            throw ApiError.of("00012", "照片像是多人合照，请上传单人照片");
        }
        int[] rect = faceRect(width, height);
        double left = stats(image, rect[0], rect[1], rect[0] + rect[2] / 2, rect[1] + rect[3])[0];
        double right = stats(image, rect[0] + rect[2] / 2, rect[1], rect[0] + rect[2], rect[1] + rect[3])[0];
        if (Math.abs(left - right) > rules.get("maxSideDifference").getAsDouble()) {
            throw ApiError.of("00013", "面部左右明暗差异过大，头部可能倾斜，请上传无倾斜的正脸照片");
        }
        double face = stats(image, rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3])[0];
        double eyes = stats(image, rect[0] + rect[2] / 5, rect[1] + rect[3] * 38 / 100, rect[0] + rect[2] * 4 / 5, rect[1] + rect[3] * 46 / 100)[0];
        if (eyes < face * rules.get("minEyeRatio").getAsDouble()) {
            throw ApiError.of("00014", "眼部过暗，请睁眼且不要佩戴墨镜");
        }
    }

    /** [x, y, width, height]: a centred box 0.6 x 0.75 of the shorter side, not a detected face. */
    static int[] faceRect(int width, int height) {
        int side = Math.min(width, height);
        int boxWidth = (int) Math.round(side * 0.6);
        int boxHeight = (int) Math.round(side * 0.75);
        return new int[]{(width - boxWidth) / 2, (height - boxHeight) / 2, boxWidth, boxHeight};
    }

    /** Mean luminance, its standard deviation and the mean red, green and blue of a box. */
    static double[] stats(BufferedImage image, int x0, int y0, int x1, int y1) {
        x0 = clamp(x0, 0, image.getWidth() - 1);
        y0 = clamp(y0, 0, image.getHeight() - 1);
        x1 = clamp(x1, x0 + 1, image.getWidth());
        y1 = clamp(y1, y0 + 1, image.getHeight());
        int step = Math.max(1, Math.max(x1 - x0, y1 - y0) / 96);
        double count = 0, sum = 0, squares = 0, red = 0, green = 0, blue = 0;
        for (int y = y0; y < y1; y += step) {
            for (int x = x0; x < x1; x += step) {
                int rgb = image.getRGB(x, y);
                int pixelRed = (rgb >> 16) & 0xff, pixelGreen = (rgb >> 8) & 0xff, pixelBlue = rgb & 0xff;
                double luminance = 0.299 * pixelRed + 0.587 * pixelGreen + 0.114 * pixelBlue;
                count++;
                sum += luminance;
                squares += luminance * luminance;
                red += pixelRed;
                green += pixelGreen;
                blue += pixelBlue;
            }
        }
        double mean = sum / count;
        return new double[]{mean, Math.sqrt(Math.max(0, squares / count - mean * mean)), red / count, green / count, blue / count};
    }

    /**
     * Analyses the photo inside rect. texts is the settings' featureTexts (type -> [{summary,
     * description}]), wuXingTexts maps each element to a text.
     */
    static List<Result> analyse(BufferedImage image, int[] rect, JsonObject texts, JsonObject wuXingTexts) {
        List<Result> list = new ArrayList<>();
        int[] scores = new int[TYPES.length];
        for (int i = 0; i < TYPES.length; i++) {
            Result result = new Result();
            result.type = TYPES[i];
            result.cx = pixel(rect, 0, CENTERS[i][0]);
            result.cy = pixel(rect, 1, CENTERS[i][1]);
            result.points = points(result.type, rect);
            double[] partStats = stats(image, result.cx - rect[2] * 3 / 20, result.cy - rect[3] / 12, result.cx + rect[2] * 3 / 20, result.cy + rect[3] / 12);
            // 60..99 from the local contrast
            result.score = 60 + (int) Math.round(39 * Math.min(1.0, partStats[1] / 64.0));
            int pick = (int) Math.round(partStats[0] * 7 + partStats[1] * 13);
            if ("WU_XING".equals(result.type)) {
                wuXing(result, stats(image, rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]), wuXingTexts);
            } else if ("BUSINESS_DETAIL".equals(result.type)) {
                result.score = (scores[0] + scores[5]) / 2; // forehead and nose
                text(result, texts, result.score + pick);
            } else if ("EMOTIONAL_DETAIL".equals(result.type)) {
                result.score = (scores[4] + scores[6]) / 2; // eyes and mouth
                text(result, texts, result.score + pick);
            } else {
                text(result, texts, pick);
            }
            scores[i] = result.score;
            list.add(result);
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
    private static void wuXing(Result result, double[] stats, JsonObject wuXingTexts) {
        double[] strengths = {stats[0], stats[3], stats[4], stats[2], 255 - stats[0]};
        int first = 0;
        for (int i = 1; i < 5; i++) {
            if (strengths[i] > strengths[first]) {
                first = i;
            }
        }
        int second = first == 0 ? 1 : 0;
        for (int i = 0; i < 5; i++) {
            if (i != first && strengths[i] > strengths[second]) {
                second = i;
            }
        }
        String firstElement = ELEMENTS.substring(first, first + 1), secondElement = ELEMENTS.substring(second, second + 1);
        result.summary = firstElement + secondElement;
        result.score = (int) Math.round(100 * strengths[first] / Math.max(1e-6, strengths[first] + strengths[second]));
        // one paragraph, as the report screen shows it after its indent
        result.description = wuXingTexts.get(firstElement).getAsString() + wuXingTexts.get(secondElement).getAsString();
    }

    private static void text(Result result, JsonObject texts, int pick) {
        JsonArray pool = texts.getAsJsonArray(result.type);
        JsonObject text = pool.get(Math.abs(pick) % pool.size()).getAsJsonObject();
        result.summary = text.get("summary").getAsString();
        result.description = text.get("description").getAsString();
    }

    /** Point layout of a feature as JSON [{x, y}...]: two eyebrows of 12, two eyes of 16, 6 nose points, a mouth of 20. */
    private static String points(String type, int[] rect) {
        JsonArray points = new JsonArray();
        if ("EYEBROW".equals(type)) {
            ellipse(points, rect, 0.29, 0.30, 0.13, 0.035, 12);
            ellipse(points, rect, 0.71, 0.30, 0.13, 0.035, 12);
        } else if ("EYE".equals(type)) {
            ellipse(points, rect, 0.30, 0.42, 0.10, 0.04, 16);
            ellipse(points, rect, 0.70, 0.42, 0.10, 0.04, 16);
        } else if ("NOSE".equals(type)) {
            double[][] nose = {{0.5, 0.42}, {0.5, 0.52}, {0.5, 0.60}, {0.5, 0.66}, {0.42, 0.64}, {0.58, 0.64}};
            for (double[] position : nose) {
                point(points, pixel(rect, 0, position[0]), pixel(rect, 1, position[1]));
            }
        } else if ("MOUSE".equals(type)) {
            ellipse(points, rect, 0.5, 0.80, 0.15, 0.05, 20);
        }
        return points.toString();
    }

    private static void ellipse(JsonArray points, int[] rect, double centerX, double centerY, double radiusX, double radiusY, int count) {
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            point(points, pixel(rect, 0, centerX + radiusX * Math.cos(angle)), pixel(rect, 1, centerY + radiusY * Math.sin(angle)));
        }
    }

    private static void point(JsonArray points, int x, int y) {
        JsonObject point = new JsonObject();
        point.addProperty("x", x);
        point.addProperty("y", y);
        points.add(point);
    }

    /** Relative position to image pixels along axis 0 (x) or 1 (y). */
    private static int pixel(int[] rect, int axis, double relative) {
        return rect[axis] + (int) Math.round(relative * rect[axis + 2]);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
