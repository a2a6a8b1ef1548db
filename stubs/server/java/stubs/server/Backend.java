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
    private static JsonElement resolve(StubServer.Request request, JsonElement element) {
        if (element.isJsonPrimitive() && element.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(request.base + element.getAsString());
        }
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(resolve(request, item));
            }
            return array;
        }
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> item : element.getAsJsonObject().entrySet()) {
                object.add(item.getKey(), resolve(request, item.getValue()));
            }
            return object;
        }
        return element;
    }

    synchronized Object marquee(StubServer.Request request) {
        JsonArray list = new JsonArray();
        // the newest named reports first, then the operator's entries
        for (int i = reports.size() - 1; i >= 0 && list.size() < 20; i--) {
            Report report = reports.get(i);
            if (report.ownerName != null) {
                JsonObject entry = new JsonObject();
                entry.addProperty("name", report.ownerName);
                entry.addProperty("content", report.summary);
                entry.addProperty("imageUrl", url(request, report.photo));
                list.add(entry);
            }
        }
        list.addAll(resolve(request, settings.getAsJsonArray("marquee")).getAsJsonArray());
        return list;
    }

    Object setting(StubServer.Request request, String key) {
        return resolve(request, settings.get(key));
    }

    Object appVersion(StubServer.Request request) {
        JsonElement version = settings.getAsJsonObject("appVersions").get(request.queryParam("packageName"));
        return version == null ? null : resolve(request, version);
    }

    /** Signs a uuid in when signature is the MD5 (hex) of tokenSalt + uuid; the first sign-in creates the customer. */
    synchronized Object profile(StubServer.Request request) {
        String uuid = request.queryParam("uuid");
        String expected = md5(settings.get("tokenSalt").getAsString() + uuid);
        if (!expected.equalsIgnoreCase(request.queryParam("signature"))) {
            throw new ApiError(401, "00001", "签名校验失败，请重新登录");
        }
        Customer customer = customers.get(uuid);
        if (customer == null) {
            customer = new Customer();
            customer.id = nextCustomerId++;
            customer.uuid = uuid;
            customers.put(uuid, customer);
        }
        return customerJson(request, customer);
    }

    synchronized Object customer(StubServer.Request request) {
        return customerJson(request, customerOf(request));
    }

    synchronized Object modifyName(StubServer.Request request) {
        Customer customer = customerOf(request);
        String name = request.queryParam("customerName").trim();
        if (name.isEmpty()) {
            throw ApiError.of("00003", "昵称不能为空");
        }
        customer.name = name;
        return true;
    }

    /** Stores the Base64 head icon and answers the URL it is served at. */
    synchronized Object modifyHeadIcon(StubServer.Request request) {
        Customer customer = customerOf(request.bodyField("uuid"), request.optionalBodyField("customerId"));
        FaceAnalysis.Photo photo = FaceAnalysis.decode(request.bodyField("headIconBase64"));
        if (photo == null) {
            throw ApiError.of("00003", "头像不是可识别的图片");
        }
        customer.headIcon = store("avatar-" + customer.id, photo);
        return url(request, customer.headIcon);
    }

    synchronized Object createForecastFee(StubServer.Request request) {
        Customer customer = customerOf(request);
        return credit(customer) != null ? 0f : (float) fee("createForecastFee");
    }

    /** Creates a report; while the create fee is non-zero it spends one paid NEW_REPORT order. */
    synchronized Object createReport(StubServer.Request request) {
        Customer customer = customerOf(request);
        if (fee("createForecastFee") > 0) {
            Order paid = credit(customer);
            if (paid == null) {
                throw ApiError.of("00004", "请先支付创建报告的费用");
            }
            paid.used = true;
        }
        Report report = new Report();
        report.id = nextReportId++;
        report.owner = customer;
        report.createTime = System.currentTimeMillis();
        reports.add(report);
        return forecastJson(request, report);
    }

    /** The face rectangle of a photo, as [x, y, width, height]. */
    Object faceRect(StubServer.Request request) {
        FaceAnalysis.Photo photo = FaceAnalysis.decode(request.bodyField("photoBase64"));
        FaceAnalysis.check(photo, settings.getAsJsonObject("photoRules"));
        int[] rect = FaceAnalysis.faceRect(photo.image.getWidth(), photo.image.getHeight());
        JsonArray json = new JsonArray();
        for (int value : rect) {
            json.add((double) value);
        }
        return json;
    }

    synchronized Object uploadPhoto(StubServer.Request request) {
        Report report = report(customerOf(request.bodyField("uuid")), request.intBodyField("forecastId"));
        if (!WAIT_UPLOAD_PHOTO.equals(report.status) && !WAIT_ANALYZE.equals(report.status)) {
            throw ApiError.of("00003", "报告已在分析，不能再更换照片");
        }
        FaceAnalysis.Photo photo = FaceAnalysis.decode(request.bodyField("photoBase64"));
        FaceAnalysis.check(photo, settings.getAsJsonObject("photoRules"));
        report.photo = store("forecast-" + report.id, photo);
        report.image = photo.image;
        report.rect = FaceAnalysis.faceRect(photo.image.getWidth(), photo.image.getHeight());
        report.status = WAIT_ANALYZE;
        JsonObject json = new JsonObject();
        JsonArray rect = new JsonArray();
        for (int value : report.rect) {
            rect.add(value);
        }
        json.add("face_rect", rect);
        return json;
    }

    /** Starts the analysis of an uploaded photo. */
    synchronized Object process(StubServer.Request request) {
        Report report = report(customerOf(request), request.intQueryParam("forecastId"));
        if (WAIT_UPLOAD_PHOTO.equals(report.status)) {
            throw ApiError.of("00003", "请先上传照片");
        }
        if (WAIT_ANALYZE.equals(report.status)) {
            List<FaceAnalysis.Result> results = FaceAnalysis.analyse(report.image, report.rect,
                    settings.getAsJsonObject("featureTexts"), settings.getAsJsonObject("wuXingTexts"));
            JsonArray locked = settings.getAsJsonArray("lockedFeatures");
            report.features = new ArrayList<>();
            for (FaceAnalysis.Result result : results) {
                Feature feature = new Feature();
                feature.id = nextFeatureId++;
                feature.report = report;
                feature.status = contains(locked, result.type) ? LOCKED : ACTIVE;
                feature.result = result;
                report.features.add(feature);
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
    synchronized Object processing(StubServer.Request request) {
        Report report = report(customerOf(request), request.intQueryParam("forecastId"));
        if (report.features == null) {
            throw ApiError.of("00003", "报告尚未开始分析");
        }
        report.revealed = Math.min(report.features.size(), report.revealed + settings.get("featuresPerPoll").getAsInt());
        JsonArray list = new JsonArray();
        for (Feature feature : report.features.subList(0, report.revealed)) {
            list.add(featureJson(feature, false));
        }
        return list;
    }

    /** Names the report's owner, which finishes the analysis and makes the report DONE. */
    synchronized Object updateOwner(StubServer.Request request) {
        Report report = report(customerOf(request), request.intQueryParam("forecastId"));
        String name = request.queryParam("name").trim();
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

    synchronized Object briefInfo(StubServer.Request request) {
        return reportJson(request, report(customerOf(request), request.intQueryParam("forecastId")), false);
    }

    synchronized Object detail(StubServer.Request request) {
        return paidDetail(request, report(customerOf(request), request.intQueryParam("forecastId")));
    }

    synchronized Object earliest(StubServer.Request request) {
        Report first = earliestOf(customerOf(request));
        if (first == null) {
            throw ApiError.of("00029", "您还没有面相报告");
        }
        return paidDetail(request, first);
    }

    synchronized Object earliestId(StubServer.Request request) {
        Report first = earliestOf(customerOf(request));
        return first == null ? 0L : (long) first.id;
    }

    /** The feature of the given type in the customer's earliest analysed report, or null. */
    synchronized Object earliestFeature(StubServer.Request request, String type) {
        Customer customer = customerOf(request);
        for (Report report : reports) {
            Feature feature = report.owner == customer ? revealed(report, type) : null;
            if (feature != null) {
                return featureJson(feature, true);
            }
        }
        return null;
    }

    synchronized Object featureDetail(StubServer.Request request) {
        Report report = report(customerOf(request), request.intQueryParam("forecastId"));
        Feature feature = revealed(report, request.queryParam("featureType"));
        if (feature == null) {
            throw ApiError.of("00003", "报告中没有该项内容");
        }
        if (!ACTIVE.equals(feature.status)) {
            throw ApiError.of("00005", "该项内容尚未解锁");
        }
        return featureJson(feature, true);
    }

    /** The customer's reports, newest first. */
    synchronized Object list(StubServer.Request request) {
        Customer customer = customerOf(request);
        JsonArray list = new JsonArray();
        for (int i = reports.size() - 1; i >= 0; i--) {
            Report report = reports.get(i);
            if (report.owner == customer) {
                list.add(reportJson(request, report, null));
            }
        }
        return list;
    }

    /** The fee for opening a report's detail: the settings' intoDetailFee until its INTO_DETAIL order is paid. */
    synchronized Object intoDetailFee(StubServer.Request request) {
        Report report = report(customerOf(request), request.intQueryParam("forecastId"));
        JsonObject json = new JsonObject();
        json.addProperty("id", report.id);
        json.addProperty("customerId", report.owner.id);
        json.addProperty("forecastId", report.id);
        json.addProperty("amount", report.intoDetailPaid ? 0.0 : fee("intoDetailFee"));
        json.addProperty("chargedAmount", report.intoDetailCharged);
        json.addProperty("discountAmount", fee("intoDetailDiscount"));
        json.addProperty("discountAmountValid", activityEnd(report));
        return json;
    }

    synchronized Object platformCount() {
        return (long) reports.size();
    }

    synchronized Object userCount(StubServer.Request request) {
        Customer customer = customerOf(request);
        long count = 0;
        for (Report report : reports) {
            if (report.owner == customer) {
                count++;
            }
        }
        return count;
    }

    /** For a feature type: reports where it is unlocked (bought); for any other type all reports. */
    synchronized Object typeCount(StubServer.Request request) {
        String type = request.queryParam("reportType");
        if (!contains(FaceAnalysis.TYPES, type)) {
            return (long) reports.size();
        }
        long count = 0;
        for (Report report : reports) {
            Feature feature = revealed(report, type);
            if (feature != null && ACTIVE.equals(feature.status)) {
                count++;
            }
        }
        return count;
    }

    synchronized Object createForecastFeeOrder(StubServer.Request request) {
        Customer customer = customerOf(request);
        if (fee("createForecastFee") <= 0 || credit(customer) != null) {
            throw ApiError.of("00003", "无需支付创建报告的费用");
        }
        return orderJson(newOrder(customer, NEW_REPORT, null, null, fee("createForecastFee")));
    }

    /** An order from CreateOrderBody: INTO_DETAIL, FEATURE (featureId) or FORECAST (all locked features). */
    synchronized Object createOrder(StubServer.Request request) {
        Customer customer = customerOf(request.bodyField("uuid"));
        Report report = report(customer, request.intBodyField("forecastId"));
        String category = request.bodyField("orderCategory");
        boolean live = activityEnd(report) > System.currentTimeMillis();
        Order order;
        if (INTO_DETAIL.equals(category)) {
            if (report.intoDetailPaid || fee("intoDetailFee") <= 0) {
                throw ApiError.of("00003", "该报告无需支付");
            }
            double amount = fee("intoDetailFee") - report.intoDetailCharged - (live ? fee("intoDetailDiscount") : 0);
            order = newOrder(customer, INTO_DETAIL, report, null, amount);
        } else if (FEATURE.equals(category)) {
            Feature feature = null;
            for (Feature each : revealedOf(report)) {
                if (each.id == request.intBodyField("featureId")) {
                    feature = each;
                }
            }
            if (feature == null) {
                throw ApiError.of("00003", "报告中没有该项内容");
            }
            if (ACTIVE.equals(feature.status)) {
                throw ApiError.of("00003", "该项内容已解锁");
            }
            order = newOrder(customer, FEATURE, report, feature, unlockAmount(feature) - (live ? fee("featureDiscount") : 0));
            feature.status = WAIT_PAY;
        } else if (FORECAST.equals(category)) {
            boolean anyLocked = false;
            for (Feature feature : revealedOf(report)) {
                anyLocked |= !ACTIVE.equals(feature.status);
            }
            if (!anyLocked) {
                throw ApiError.of("00003", "该报告已全部解锁");
            }
            double amount = fee("forecastUnlockAmount") - report.charged - (live ? fee("forecastDiscount") : 0);
            order = newOrder(customer, FORECAST, report, null, amount);
        } else {
            throw ApiError.of("00003", "未知的订单类型 " + category);
        }
        return orderJson(order);
    }

    synchronized Object orderList(StubServer.Request request) {
        Customer customer = customerOf(request);
        JsonArray list = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.customer == customer) {
                JsonObject entry = new JsonObject();
                entry.addProperty("paymentCode", order.paymentCode);
                entry.addProperty("requestAmount", (float) order.amount);
                entry.addProperty("status", order.status);
                entry.addProperty("createTime", order.createTime);
                entry.addProperty("tradeInfo", order.tradeInfo);
                entry.addProperty("payMethod", order.payMethod);
                if (SUCCESS.equals(order.status)) {
                    entry.addProperty("payTime", order.payTime);
                }
                list.add(entry);
            }
        }
        return list;
    }

    /** An Alipay order string carrying the order's payment code; the Alipay side never confirms it here. */
    synchronized Object alipayOrder(StubServer.Request request) {
        Order order = payable(request);
        return "out_trade_no=" + order.paymentCode;
    }

    /** WeChat Pay parameters for the order, its sign left empty (nothing here checks one); WeChat never confirms it. */
    synchronized Object wxOrder(StubServer.Request request) {
        Order order = payable(request);
        JsonObject wechat = settings.getAsJsonObject("wechat");
        JsonObject json = new JsonObject();
        json.addProperty("appid", wechat.get("appId").getAsString());
        json.addProperty("noncestr", md5(UUID.randomUUID().toString()));
        json.addProperty("package", "Sign=WXPay");
        json.addProperty("partnerid", wechat.get("partnerId").getAsString());
        json.addProperty("prepayid", "wx" + order.paymentCode);
        json.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        json.addProperty("sign", "");
        return json;
    }

    synchronized Object paid(StubServer.Request request) {
        return SUCCESS.equals(order(customerOf(request), request.queryParam("paymentCode")).status);
    }

    /** A Google Play purchase: pays the order once it is the customer's, unpaid, and of the bought product. */
    synchronized Object googleCall(StubServer.Request request) {
        Customer customer = customerOf(request.bodyField("uuid"), request.optionalBodyField("customerId"));
        Order order = order(customer, request.bodyField("paymentCode"));
        if (!WAIT_PAY.equals(order.status)) {
            throw ApiError.of("00006", "订单不是待支付状态");
        }
        if (!order.googleProductId.equals(request.optionalBodyField("productId"))) {
            throw ApiError.of("00006", "购买的商品与订单不符");
        }
        String purchaseToken = request.optionalBodyField("purchaseToken");
        String googleOrderId = request.optionalBodyField("orderId");
        if (purchaseToken == null || purchaseToken.isEmpty() || googleOrderId == null || googleOrderId.isEmpty()) {
            throw ApiError.of("00006", "缺少购买凭证");
        }
        order.status = SUCCESS;
        order.payMethod = GOOGLE;
        order.payTime = System.currentTimeMillis();
        if (INTO_DETAIL.equals(order.category)) {
            order.report.intoDetailPaid = true;
            order.report.intoDetailCharged += order.amount;
        } else if (FEATURE.equals(order.category)) {
            order.feature.status = ACTIVE;
            order.report.charged += order.amount;
        } else if (FORECAST.equals(order.category)) {
            for (Feature feature : order.report.features) {
                feature.status = ACTIVE;
            }
            order.report.charged += order.amount;
        }
        // a paid NEW_REPORT order is a credit spent by the next createReport
        return true;
    }

    /** The customer of the request's uuid (and customerId, when one other than 0 is given). */
    private Customer customerOf(StubServer.Request request) {
        return customerOf(request.queryParam("uuid"), request.optionalQueryParam("customerId"));
    }

    private Customer customerOf(String uuid) {
        return customerOf(uuid, null);
    }

    private Customer customerOf(String uuid, String customerId) {
        Customer customer = uuid == null ? null : customers.get(uuid);
        if (customer == null) {
            throw new ApiError(401, "00002", "请先登录");
        }
        if (customerId != null && !customerId.isEmpty() && !"0".equals(customerId)
                && Long.parseLong(customerId) != customer.id) {
            throw new ApiError(401, "00002", "用户信息不匹配");
        }
        return customer;
    }

    /** The customer's report with that id; a missing id (0) reads as their earliest report. */
    private Report report(Customer customer, int id) {
        for (Report report : reports) {
            if ((report.id == id || id == 0) && report.owner == customer) {
                return report;
            }
        }
        throw ApiError.of("00029", "未找到该报告，去添加一份吧");
    }

    private Report earliestOf(Customer customer) {
        for (Report report : reports) {
            if (report.owner == customer) {
                return report;
            }
        }
        return null;
    }

    private Object paidDetail(StubServer.Request request, Report report) {
        if (!report.intoDetailPaid && fee("intoDetailFee") > 0) {
            throw ApiError.of("00039", "请先支付查看报告详情的费用");
        }
        return reportJson(request, report, true);
    }

    private List<Feature> revealedOf(Report report) {
        return report.features == null ? new ArrayList<Feature>() : report.features.subList(0, report.revealed);
    }

    private Feature revealed(Report report, String type) {
        for (Feature feature : revealedOf(report)) {
            if (feature.result.type.equals(type)) {
                return feature;
            }
        }
        return null;
    }

    /** A paid, not yet spent NEW_REPORT order of the customer. */
    private Order credit(Customer customer) {
        for (Order order : orders) {
            if (order.customer == customer && NEW_REPORT.equals(order.category) && SUCCESS.equals(order.status) && !order.used) {
                return order;
            }
        }
        return null;
    }

    private Order order(Customer customer, String paymentCode) {
        for (Order order : orders) {
            if (order.paymentCode.equals(paymentCode) && order.customer == customer) {
                return order;
            }
        }
        throw ApiError.of("00003", "订单不存在");
    }

    /** The request's unpaid order, with the chosen pay method recorded. */
    private Order payable(StubServer.Request request) {
        Order order = order(customerOf(request), request.queryParam("paymentCode"));
        String method = request.queryParam("payMethod");
        if (!SUCCESS.equals(order.status) && contains(settings.getAsJsonArray("paymentModes"), method)) {
            order.payMethod = method;
            return order;
        }
        throw ApiError.of("00003", SUCCESS.equals(order.status) ? "订单已支付" : "不支持的支付方式 " + method);
    }

    private Order newOrder(Customer customer, String category, Report report, Feature feature, double amount) {
        amount = Math.round(amount * 100) / 100.0;
        if (amount <= 0) {
            throw ApiError.of("00003", "无需支付");
        }
        Order order = new Order();
        order.id = nextOrderId++;
        order.createTime = System.currentTimeMillis();
        order.paymentCode = "P" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(order.createTime))
                + String.format(Locale.ROOT, "%04d", order.id);
        order.customer = customer;
        order.category = category;
        order.report = report;
        order.feature = feature;
        order.amount = amount;
        JsonObject products = settings.getAsJsonObject("googleProductIds");
        order.googleProductId = products.get(feature != null ? feature.result.type : category).getAsString();
        JsonObject names = settings.getAsJsonObject("tradeNames");
        order.tradeInfo = names.get(feature != null ? feature.result.type : category).getAsString();
        orders.add(order);
        return order;
    }

    private double unlockAmount(Feature feature) {
        JsonElement price = settings.getAsJsonObject("featureUnlockAmount").get(feature.result.type);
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

    private static String url(StubServer.Request request, String file) {
        return file == null ? null : request.base + "/files/" + file;
    }

    private JsonObject customerJson(StubServer.Request request, Customer customer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", customer.id);
        json.addProperty("uuid", customer.uuid);
        json.addProperty("name", customer.name);
        json.addProperty("headIcon", url(request, customer.headIcon));
        return json;
    }

    private JsonObject forecastJson(StubServer.Request request, Report report) {
        JsonObject json = new JsonObject();
        json.addProperty("id", report.id);
        json.addProperty("status", report.status);
        json.addProperty("faceRect", rectText(report));
        json.addProperty("faceUrl", url(request, report.photo));
        return json;
    }

    /** detail null: list entry; false: brief info (features without texts); true: the full detail. */
    private JsonObject reportJson(StubServer.Request request, Report report, Boolean detail) {
        JsonObject json = forecastJson(request, report);
        json.addProperty("ownerName", report.ownerName);
        json.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(report.createTime)));
        if (report.features != null && !Boolean.FALSE.equals(detail)) {
            json.addProperty("score", report.score);
            json.addProperty("summary", report.summary);
        }
        if (detail != null) {
            JsonArray list = new JsonArray();
            for (Feature feature : revealedOf(report)) {
                list.add(featureJson(feature, detail));
            }
            json.add("featureList", list);
        }
        if (Boolean.TRUE.equals(detail)) {
            json.addProperty("description", report.description);
            json.addProperty("unlockAmount", fee("forecastUnlockAmount"));
            json.addProperty("chargedAmount", report.charged);
            json.addProperty("discountAmount", fee("forecastDiscount"));
            json.addProperty("activityEndTime", activityEnd(report));
        }
        return json;
    }

    /** Brief: type, status and geometry. Detail adds score, texts (the description only once unlocked) and prices. */
    private JsonObject featureJson(Feature feature, boolean detail) {
        JsonObject json = new JsonObject();
        json.addProperty("id", feature.id);
        json.addProperty("forecastId", feature.report.id);
        json.addProperty("type", feature.result.type);
        json.addProperty("status", feature.status);
        json.addProperty("points", feature.result.points);
        JsonObject center = new JsonObject();
        center.addProperty("x", feature.result.cx);
        center.addProperty("y", feature.result.cy);
        json.add("centerPoint", center);
        if (detail) {
            json.addProperty("score", feature.result.score);
            json.addProperty("summary", feature.result.summary);
            json.addProperty("description", ACTIVE.equals(feature.status) ? feature.result.description : "");
            json.addProperty("unlockAmount", unlockAmount(feature));
            json.addProperty("chargedAmount", 0.0);
            json.addProperty("discountAmount", fee("featureDiscount"));
            json.addProperty("activityEndTime", activityEnd(feature.report));
        }
        return json;
    }

    private static JsonObject orderJson(Order order) {
        JsonObject json = new JsonObject();
        json.addProperty("paymentCode", order.paymentCode);
        json.addProperty("requestAmount", (float) order.amount);
        json.addProperty("status", order.status);
        json.addProperty("googleProductId", order.googleProductId);
        return json;
    }

    private static String rectText(Report report) {
        if (report.rect == null) {
            return null;
        }
        int[] rect = report.rect;
        return "[" + rect[0] + "," + rect[1] + "," + rect[2] + "," + rect[3] + "]";
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String[] array, String value) {
        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte part : digest) {
                hex.append(String.format("%02x", part & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
