/*
 * Stand-in of the app's backend (its real API cannot be had): state and rules. Everything lives in
 * memory; each answer is computed from the request and what is held. Operator content, fees and
 * prices come from the settings file.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Backend {

    // report statuses, as FaceReportStatusEnum names them
    static final String WAIT_UPLOAD_PHOTO = "WAIT_UPLOAD_PHOTO";
    static final String WAIT_ANALYZE = "WAIT_ANALYZE";
    static final String ANALYZE_PROCESSING = "ANALYZE_PROCESSING";
    static final String DONE = "DONE";
    // feature statuses (FaceFeatureStatusEnum.ACTIVE; the app compares LOCKED and WAIT_PAY as text)
    static final String ACTIVE = "ACTIVE";
    static final String LOCKED = "LOCKED";
    // order statuses, as OrderListAdapter / PayActivity read them
    static final String WAIT_PAY = "WAIT_PAY";
    static final String SUCCESS = "SUCCESS";
    // order categories
    static final String NEW_REPORT = "NEW_REPORT";
    static final String INTO_DETAIL = "INTO_DETAIL";
    static final String FEATURE = "FEATURE";
    static final String FORECAST = "FORECAST";
    static final String GOOGLE = "GOOGLE";

    static final class Customer {
        int id;
        String uuid;
        String name;
        String headIcon; // file name under /files/
    }

    static final class Feature {
        int id;
        Report report;
        String status;
        FaceAnalysis.Result result;
    }

    static final class Report {
        int id;
        Customer owner;
        String status = WAIT_UPLOAD_PHOTO;
        long createTime;
        String ownerName;
        String photo; // file name under /files/
        java.awt.image.BufferedImage image;
        int[] rect;
        List<Feature> features; // the whole analysis, set by process
        int revealed; // how many of them processing has handed out
        int score;
        String summary;
        String description;
        boolean intoDetailPaid;
        double intoDetailCharged;
        double charged; // paid towards unlocking (FEATURE and FORECAST orders)
    }

    static final class Order {
        int id;
        String paymentCode;
        Customer customer;
        String category;
        Report report;
        Feature feature;
        double amount;
        String status = WAIT_PAY;
        String googleProductId;
        String payMethod;
        String tradeInfo;
        long createTime;
        long payTime;
        boolean used; // a paid NEW_REPORT order spent on a report
    }

    static final class StoredFile {
        final byte[] bytes;
        final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final JsonObject settings;
    private final Map<String, Customer> customers = new HashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private int nextCustomerId = 1;
    private int nextReportId = 1;
    private int nextFeatureId = 1;
    private int nextOrderId = 1;
    private int nextFileId = 1;

    Backend(JsonObject settings) {
        this.settings = settings;
    }

    /** A stored upload, or else one of the operator's files in stub.files (default stubs/server/files). */
    synchronized StoredFile file(String name) throws IOException {
        File own = new File(System.getProperty("stub.files", "stubs/server/files"), name);
        if (!files.containsKey(name) && own.isFile() && name.matches("[\\w.-]+")) {
            return new StoredFile(Files.readAllBytes(own.toPath()), "image/png");
        }
        return files.get(name);
    }

    /** Operator content names the server's own files as /files/NAME: they are answered as URLs on this server. */
    private static JsonElement resolve(StubServer.Req r, JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(r.base + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(resolve(r, x));
            }
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                o.add(x.getKey(), resolve(r, x.getValue()));
            }
            return o;
        }
        return e;
    }

    // ---------------------------------------------------------------- operator content

    synchronized Object marquee(StubServer.Req r) {
        JsonArray list = new JsonArray();
        // the newest named reports first, then the operator's entries
        for (int i = reports.size() - 1; i >= 0 && list.size() < 20; i--) {
            Report report = reports.get(i);
            if (report.ownerName != null) {
                JsonObject o = new JsonObject();
                o.addProperty("name", report.ownerName);
                o.addProperty("content", report.summary);
                o.addProperty("imageUrl", url(r, report.photo));
                list.add(o);
            }
        }
        list.addAll(resolve(r, settings.getAsJsonArray("marquee")).getAsJsonArray());
        return list;
    }

    Object setting(StubServer.Req r, String key) {
        return resolve(r, settings.get(key));
    }

    Object appVersion(StubServer.Req r) {
        JsonElement version = settings.getAsJsonObject("appVersions").get(r.q("packageName"));
        return version == null ? null : resolve(r, version);
    }

    // ---------------------------------------------------------------- customers

    /** Signs a uuid in when signature is the MD5 (hex) of tokenSalt + uuid; the first sign-in creates the customer. */
    synchronized Object profile(StubServer.Req r) {
        String uuid = r.q("uuid");
        String expected = md5(settings.get("tokenSalt").getAsString() + uuid);
        if (!expected.equalsIgnoreCase(r.q("signature"))) {
            throw new ApiError(401, "00001", "签名校验失败，请重新登录");
        }
        Customer c = customers.get(uuid);
        if (c == null) {
            c = new Customer();
            c.id = nextCustomerId++;
            c.uuid = uuid;
            customers.put(uuid, c);
        }
        return customerJson(r, c);
    }

    synchronized Object customer(StubServer.Req r) {
        return customerJson(r, who(r));
    }

    synchronized Object modifyName(StubServer.Req r) {
        Customer c = who(r);
        String name = r.q("customerName").trim();
        if (name.isEmpty()) {
            throw ApiError.of("00003", "昵称不能为空");
        }
        c.name = name;
        return true;
    }

    /** Stores the Base64 head icon and answers the URL it is served at. */
    synchronized Object modifyHeadIcon(StubServer.Req r) {
        Customer c = customerOf(r.b("uuid"), r.bOpt("customerId"));
        FaceAnalysis.Photo photo = FaceAnalysis.decode(r.b("headIconBase64"));
        if (photo == null) {
            throw ApiError.of("00003", "头像不是可识别的图片");
        }
        c.headIcon = store("avatar-" + c.id, photo);
        return url(r, c.headIcon);
    }

    // ---------------------------------------------------------------- reports

    synchronized Object createForecastFee(StubServer.Req r) {
        Customer c = who(r);
        return credit(c) != null ? 0f : (float) fee("createForecastFee");
    }

    /** Creates a report; while the create fee is non-zero it spends one paid NEW_REPORT order. */
    synchronized Object createReport(StubServer.Req r) {
        Customer c = who(r);
        if (fee("createForecastFee") > 0) {
            Order paid = credit(c);
            if (paid == null) {
                throw ApiError.of("00004", "请先支付创建报告的费用");
            }
            paid.used = true;
        }
        Report report = new Report();
        report.id = nextReportId++;
        report.owner = c;
        report.createTime = System.currentTimeMillis();
        reports.add(report);
        return forecastJson(r, report);
    }

    /** The face rectangle of a photo, as [x, y, width, height]. */
    Object faceRect(StubServer.Req r) {
        FaceAnalysis.Photo photo = FaceAnalysis.decode(r.b("photoBase64"));
        FaceAnalysis.check(photo, settings.getAsJsonObject("photoRules"));
        int[] rect = FaceAnalysis.faceRect(photo.image.getWidth(), photo.image.getHeight());
        JsonArray a = new JsonArray();
        for (int v : rect) {
            a.add((double) v);
        }
        return a;
    }

    synchronized Object uploadPhoto(StubServer.Req r) {
        Report report = report(who(r.b("uuid")), r.bInt("forecastId"));
        if (!WAIT_UPLOAD_PHOTO.equals(report.status) && !WAIT_ANALYZE.equals(report.status)) {
            throw ApiError.of("00003", "报告已在分析，不能再更换照片");
        }
        FaceAnalysis.Photo photo = FaceAnalysis.decode(r.b("photoBase64"));
        FaceAnalysis.check(photo, settings.getAsJsonObject("photoRules"));
        report.photo = store("forecast-" + report.id, photo);
        report.image = photo.image;
        report.rect = FaceAnalysis.faceRect(photo.image.getWidth(), photo.image.getHeight());
        report.status = WAIT_ANALYZE;
        JsonObject o = new JsonObject();
        JsonArray rect = new JsonArray();
        for (int v : report.rect) {
            rect.add(v);
        }
        o.add("face_rect", rect);
        return o;
    }

    /** Starts the analysis of an uploaded photo. */
    synchronized Object process(StubServer.Req r) {
        Report report = report(who(r), r.qInt("forecastId"));
        if (WAIT_UPLOAD_PHOTO.equals(report.status)) {
            throw ApiError.of("00003", "请先上传照片");
        }
        if (WAIT_ANALYZE.equals(report.status)) {
            List<FaceAnalysis.Result> results = FaceAnalysis.analyse(report.image, report.rect,
                    settings.getAsJsonObject("featureTexts"), settings.getAsJsonObject("wuXingTexts"));
            JsonArray locked = settings.getAsJsonArray("lockedFeatures");
            report.features = new ArrayList<>();
            for (FaceAnalysis.Result res : results) {
                Feature f = new Feature();
                f.id = nextFeatureId++;
                f.report = report;
                f.status = contains(locked, res.type) ? LOCKED : ACTIVE;
                f.result = res;
                report.features.add(f);
            }
            report.score = FaceAnalysis.reportScore(results);
            JsonArray pool = settings.getAsJsonArray("reportTexts");
            JsonObject text = pool.get(report.score % pool.size()).getAsJsonObject();
            report.summary = text.get("summary").getAsString();
            report.description = text.get("description").getAsString();
            report.revealed = 0;
            report.status = ANALYZE_PROCESSING;
        }
        return true;
    }

    /** Each call hands out featuresPerPoll more features of the running analysis. */
    synchronized Object processing(StubServer.Req r) {
        Report report = report(who(r), r.qInt("forecastId"));
        if (report.features == null) {
            throw ApiError.of("00003", "报告尚未开始分析");
        }
        report.revealed = Math.min(report.features.size(), report.revealed + settings.get("featuresPerPoll").getAsInt());
        JsonArray a = new JsonArray();
        for (Feature f : report.features.subList(0, report.revealed)) {
            a.add(featureJson(f, false));
        }
        return a;
    }

    /** Names the report's owner, which finishes the analysis and makes the report DONE. */
    synchronized Object updateOwner(StubServer.Req r) {
        Report report = report(who(r), r.qInt("forecastId"));
        String name = r.q("name").trim();
        if (name.isEmpty()) {
            throw ApiError.of("00003", "请输入姓名");
        }
        if (report.features == null) {
            throw ApiError.of("00003", "报告尚未分析完成");
        }
        report.revealed = report.features.size();
        report.ownerName = name;
        report.status = DONE;
        return true;
    }

    synchronized Object briefInfo(StubServer.Req r) {
        return reportJson(r, report(who(r), r.qInt("forecastId")), false);
    }

    synchronized Object detail(StubServer.Req r) {
        return paidDetail(r, report(who(r), r.qInt("forecastId")));
    }

    synchronized Object earliest(StubServer.Req r) {
        Report first = earliestOf(who(r));
        if (first == null) {
            throw ApiError.of("00029", "您还没有面相报告");
        }
        return paidDetail(r, first);
    }

    synchronized Object earliestId(StubServer.Req r) {
        Report first = earliestOf(who(r));
        return first == null ? 0L : (long) first.id;
    }

    /** The feature of the given type in the customer's earliest analysed report, or null. */
    synchronized Object earliestFeature(StubServer.Req r, String type) {
        Customer c = who(r);
        for (Report report : reports) {
            Feature f = report.owner == c ? revealed(report, type) : null;
            if (f != null) {
                return featureJson(f, true);
            }
        }
        return null;
    }

    synchronized Object featureDetail(StubServer.Req r) {
        Report report = report(who(r), r.qInt("forecastId"));
        Feature f = revealed(report, r.q("featureType"));
        if (f == null) {
            throw ApiError.of("00003", "报告中没有该项内容");
        }
        if (!ACTIVE.equals(f.status)) {
            throw ApiError.of("00005", "该项内容尚未解锁");
        }
        return featureJson(f, true);
    }

    /** The customer's reports, newest first. */
    synchronized Object list(StubServer.Req r) {
        Customer c = who(r);
        JsonArray a = new JsonArray();
        for (int i = reports.size() - 1; i >= 0; i--) {
            Report report = reports.get(i);
            if (report.owner == c) {
                a.add(reportJson(r, report, null));
            }
        }
        return a;
    }

    /** The fee for opening a report's detail: the settings' intoDetailFee until its INTO_DETAIL order is paid. */
    synchronized Object intoDetailFee(StubServer.Req r) {
        Report report = report(who(r), r.qInt("forecastId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", report.id);
        o.addProperty("customerId", report.owner.id);
        o.addProperty("forecastId", report.id);
        o.addProperty("amount", report.intoDetailPaid ? 0.0 : fee("intoDetailFee"));
        o.addProperty("chargedAmount", report.intoDetailCharged);
        o.addProperty("discountAmount", fee("intoDetailDiscount"));
        o.addProperty("discountAmountValid", activityEnd(report));
        return o;
    }

    synchronized Object platformCount() {
        return (long) reports.size();
    }

    synchronized Object userCount(StubServer.Req r) {
        Customer c = who(r);
        long n = 0;
        for (Report report : reports) {
            if (report.owner == c) {
                n++;
            }
        }
        return n;
    }

    /** For a feature type: reports where it is unlocked (bought); for any other type all reports. */
    synchronized Object typeCount(StubServer.Req r) {
        String type = r.q("reportType");
        if (!contains(FaceAnalysis.TYPES, type)) {
            return (long) reports.size();
        }
        long n = 0;
        for (Report report : reports) {
            Feature f = revealed(report, type);
            if (f != null && ACTIVE.equals(f.status)) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- orders and payment

    synchronized Object createForecastFeeOrder(StubServer.Req r) {
        Customer c = who(r);
        if (fee("createForecastFee") <= 0 || credit(c) != null) {
            throw ApiError.of("00003", "无需支付创建报告的费用");
        }
        return orderJson(newOrder(c, NEW_REPORT, null, null, fee("createForecastFee")));
    }

    /** An order from CreateOrderBody: INTO_DETAIL, FEATURE (featureId) or FORECAST (all locked features). */
    synchronized Object createOrder(StubServer.Req r) {
        Customer c = who(r.b("uuid"));
        Report report = report(c, r.bInt("forecastId"));
        String category = r.b("orderCategory");
        boolean live = activityEnd(report) > System.currentTimeMillis();
        Order order;
        if (INTO_DETAIL.equals(category)) {
            if (report.intoDetailPaid || fee("intoDetailFee") <= 0) {
                throw ApiError.of("00003", "该报告无需支付");
            }
            double amount = fee("intoDetailFee") - report.intoDetailCharged - (live ? fee("intoDetailDiscount") : 0);
            order = newOrder(c, INTO_DETAIL, report, null, amount);
        } else if (FEATURE.equals(category)) {
            Feature f = null;
            for (Feature each : revealedOf(report)) {
                if (each.id == r.bInt("featureId")) {
                    f = each;
                }
            }
            if (f == null) {
                throw ApiError.of("00003", "报告中没有该项内容");
            }
            if (ACTIVE.equals(f.status)) {
                throw ApiError.of("00003", "该项内容已解锁");
            }
            order = newOrder(c, FEATURE, report, f, unlockAmount(f) - (live ? fee("featureDiscount") : 0));
            f.status = WAIT_PAY;
        } else if (FORECAST.equals(category)) {
            boolean anyLocked = false;
            for (Feature f : revealedOf(report)) {
                anyLocked |= !ACTIVE.equals(f.status);
            }
            if (!anyLocked) {
                throw ApiError.of("00003", "该报告已全部解锁");
            }
            double amount = fee("forecastUnlockAmount") - report.charged - (live ? fee("forecastDiscount") : 0);
            order = newOrder(c, FORECAST, report, null, amount);
        } else {
            throw ApiError.of("00003", "未知的订单类型 " + category);
        }
        return orderJson(order);
    }

    synchronized Object orderList(StubServer.Req r) {
        Customer c = who(r);
        JsonArray a = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.customer == c) {
                JsonObject j = new JsonObject();
                j.addProperty("paymentCode", o.paymentCode);
                j.addProperty("requestAmount", (float) o.amount);
                j.addProperty("status", o.status);
                j.addProperty("createTime", o.createTime);
                j.addProperty("tradeInfo", o.tradeInfo);
                j.addProperty("payMethod", o.payMethod);
                if (SUCCESS.equals(o.status)) {
                    j.addProperty("payTime", o.payTime);
                }
                a.add(j);
            }
        }
        return a;
    }

    /** An Alipay order string carrying the order's payment code; the Alipay side never confirms it here. */
    synchronized Object alipayOrder(StubServer.Req r) {
        Order o = payable(r);
        return "out_trade_no=" + o.paymentCode;
    }

    /** WeChat Pay parameters for the order, its sign left empty (nothing here checks one); WeChat never confirms it. */
    synchronized Object wxOrder(StubServer.Req r) {
        Order o = payable(r);
        JsonObject wx = settings.getAsJsonObject("wechat");
        JsonObject j = new JsonObject();
        j.addProperty("appid", wx.get("appId").getAsString());
        j.addProperty("noncestr", md5(UUID.randomUUID().toString()));
        j.addProperty("package", "Sign=WXPay");
        j.addProperty("partnerid", wx.get("partnerId").getAsString());
        j.addProperty("prepayid", "wx" + o.paymentCode);
        j.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        j.addProperty("sign", "");
        return j;
    }

    synchronized Object paid(StubServer.Req r) {
        return SUCCESS.equals(order(who(r), r.q("paymentCode")).status);
    }

    /** A Google Play purchase: pays the order once it is the customer's, unpaid, and of the bought product. */
    synchronized Object googleCall(StubServer.Req r) {
        Customer c = customerOf(r.b("uuid"), r.bOpt("customerId"));
        Order o = order(c, r.b("paymentCode"));
        if (!WAIT_PAY.equals(o.status)) {
            throw ApiError.of("00006", "订单不是待支付状态");
        }
        if (!o.googleProductId.equals(r.bOpt("productId"))) {
            throw ApiError.of("00006", "购买的商品与订单不符");
        }
        String purchaseToken = r.bOpt("purchaseToken");
        String googleOrderId = r.bOpt("orderId");
        if (purchaseToken == null || purchaseToken.isEmpty() || googleOrderId == null || googleOrderId.isEmpty()) {
            throw ApiError.of("00006", "缺少购买凭证");
        }
        o.status = SUCCESS;
        o.payMethod = GOOGLE;
        o.payTime = System.currentTimeMillis();
        if (INTO_DETAIL.equals(o.category)) {
            o.report.intoDetailPaid = true;
            o.report.intoDetailCharged += o.amount;
        } else if (FEATURE.equals(o.category)) {
            o.feature.status = ACTIVE;
            o.report.charged += o.amount;
        } else if (FORECAST.equals(o.category)) {
            for (Feature f : o.report.features) {
                f.status = ACTIVE;
            }
            o.report.charged += o.amount;
        }
        // a paid NEW_REPORT order is a credit spent by the next createReport
        return true;
    }

    // ---------------------------------------------------------------- helpers

    /** The customer of the request's uuid (and customerId, when one other than 0 is given). */
    private Customer who(StubServer.Req r) {
        return customerOf(r.q("uuid"), r.opt("customerId"));
    }

    private Customer who(String uuid) {
        return customerOf(uuid, null);
    }

    private Customer customerOf(String uuid, String customerId) {
        Customer c = uuid == null ? null : customers.get(uuid);
        if (c == null) {
            throw new ApiError(401, "00002", "请先登录");
        }
        if (customerId != null && !customerId.isEmpty() && !"0".equals(customerId)
                && Long.parseLong(customerId) != c.id) {
            throw new ApiError(401, "00002", "用户信息不匹配");
        }
        return c;
    }

    /** The customer's report with that id; a missing id (0) reads as their earliest report. */
    private Report report(Customer c, int id) {
        for (Report report : reports) {
            if ((report.id == id || id == 0) && report.owner == c) {
                return report;
            }
        }
        throw ApiError.of("00029", "未找到该报告，去添加一份吧");
    }

    private Report earliestOf(Customer c) {
        for (Report report : reports) {
            if (report.owner == c) {
                return report;
            }
        }
        return null;
    }

    private Object paidDetail(StubServer.Req r, Report report) {
        if (!report.intoDetailPaid && fee("intoDetailFee") > 0) {
            throw ApiError.of("00039", "请先支付查看报告详情的费用");
        }
        return reportJson(r, report, true);
    }

    private List<Feature> revealedOf(Report report) {
        return report.features == null ? new ArrayList<Feature>() : report.features.subList(0, report.revealed);
    }

    private Feature revealed(Report report, String type) {
        for (Feature f : revealedOf(report)) {
            if (f.result.type.equals(type)) {
                return f;
            }
        }
        return null;
    }

    /** A paid, not yet spent NEW_REPORT order of the customer. */
    private Order credit(Customer c) {
        for (Order o : orders) {
            if (o.customer == c && NEW_REPORT.equals(o.category) && SUCCESS.equals(o.status) && !o.used) {
                return o;
            }
        }
        return null;
    }

    private Order order(Customer c, String paymentCode) {
        for (Order o : orders) {
            if (o.paymentCode.equals(paymentCode) && o.customer == c) {
                return o;
            }
        }
        throw ApiError.of("00003", "订单不存在");
    }

    /** The request's unpaid order, with the chosen pay method recorded. */
    private Order payable(StubServer.Req r) {
        Order o = order(who(r), r.q("paymentCode"));
        String method = r.q("payMethod");
        if (!SUCCESS.equals(o.status) && contains(settings.getAsJsonArray("paymentModes"), method)) {
            o.payMethod = method;
            return o;
        }
        throw ApiError.of("00003", SUCCESS.equals(o.status) ? "订单已支付" : "不支持的支付方式 " + method);
    }

    private Order newOrder(Customer c, String category, Report report, Feature f, double amount) {
        amount = Math.round(amount * 100) / 100.0;
        if (amount <= 0) {
            throw ApiError.of("00003", "无需支付");
        }
        Order o = new Order();
        o.id = nextOrderId++;
        o.createTime = System.currentTimeMillis();
        o.paymentCode = "P" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(o.createTime))
                + String.format(Locale.ROOT, "%04d", o.id);
        o.customer = c;
        o.category = category;
        o.report = report;
        o.feature = f;
        o.amount = amount;
        JsonObject products = settings.getAsJsonObject("googleProductIds");
        o.googleProductId = products.get(f != null ? f.result.type : category).getAsString();
        JsonObject names = settings.getAsJsonObject("tradeNames");
        o.tradeInfo = names.get(f != null ? f.result.type : category).getAsString();
        orders.add(o);
        return o;
    }

    private double unlockAmount(Feature f) {
        JsonElement price = settings.getAsJsonObject("featureUnlockAmount").get(f.result.type);
        return price == null ? 0 : price.getAsDouble();
    }

    private long activityEnd(Report report) {
        return report.createTime + settings.get("discountMinutes").getAsLong() * 60000L;
    }

    private double fee(String key) {
        return settings.get(key).getAsDouble();
    }

    private String store(String prefix, FaceAnalysis.Photo photo) {
        String name = prefix + "-" + (nextFileId++) + "." + ("jpeg".equals(photo.format) ? "jpg" : photo.format);
        files.put(name, new StoredFile(photo.bytes, "image/" + photo.format));
        return name;
    }

    private static String url(StubServer.Req r, String file) {
        return file == null ? null : r.base + "/files/" + file;
    }

    // ---------------------------------------------------------------- JSON shapes (the app's entity field names)

    private JsonObject customerJson(StubServer.Req r, Customer c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("uuid", c.uuid);
        o.addProperty("name", c.name);
        o.addProperty("headIcon", url(r, c.headIcon));
        return o;
    }

    private JsonObject forecastJson(StubServer.Req r, Report report) {
        JsonObject o = new JsonObject();
        o.addProperty("id", report.id);
        o.addProperty("status", report.status);
        o.addProperty("faceRect", rectText(report));
        o.addProperty("faceUrl", url(r, report.photo));
        return o;
    }

    /** detail null: list entry; false: brief info (features without texts); true: the full detail. */
    private JsonObject reportJson(StubServer.Req r, Report report, Boolean detail) {
        JsonObject o = forecastJson(r, report);
        o.addProperty("ownerName", report.ownerName);
        o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(report.createTime)));
        if (report.features != null && !Boolean.FALSE.equals(detail)) {
            o.addProperty("score", report.score);
            o.addProperty("summary", report.summary);
        }
        if (detail != null) {
            JsonArray list = new JsonArray();
            for (Feature f : revealedOf(report)) {
                list.add(featureJson(f, detail));
            }
            o.add("featureList", list);
        }
        if (Boolean.TRUE.equals(detail)) {
            o.addProperty("description", report.description);
            o.addProperty("unlockAmount", fee("forecastUnlockAmount"));
            o.addProperty("chargedAmount", report.charged);
            o.addProperty("discountAmount", fee("forecastDiscount"));
            o.addProperty("activityEndTime", activityEnd(report));
        }
        return o;
    }

    /** Brief: type, status and geometry. Detail adds score, texts (the description only once unlocked) and prices. */
    private JsonObject featureJson(Feature f, boolean detail) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("forecastId", f.report.id);
        o.addProperty("type", f.result.type);
        o.addProperty("status", f.status);
        o.addProperty("points", f.result.points);
        JsonObject center = new JsonObject();
        center.addProperty("x", f.result.cx);
        center.addProperty("y", f.result.cy);
        o.add("centerPoint", center);
        if (detail) {
            o.addProperty("score", f.result.score);
            o.addProperty("summary", f.result.summary);
            o.addProperty("description", ACTIVE.equals(f.status) ? f.result.description : "");
            o.addProperty("unlockAmount", unlockAmount(f));
            o.addProperty("chargedAmount", 0.0);
            o.addProperty("discountAmount", fee("featureDiscount"));
            o.addProperty("activityEndTime", activityEnd(f.report));
        }
        return o;
    }

    private static JsonObject orderJson(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("paymentCode", o.paymentCode);
        j.addProperty("requestAmount", (float) o.amount);
        j.addProperty("status", o.status);
        j.addProperty("googleProductId", o.googleProductId);
        return j;
    }

    private static String rectText(Report report) {
        if (report.rect == null) {
            return null;
        }
        int[] a = report.rect;
        return "[" + a[0] + "," + a[1] + "," + a[2] + "," + a[3] + "]";
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String[] array, String value) {
        for (String s : array) {
            if (s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
