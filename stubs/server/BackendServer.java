// Stand-in for the app's backend (m.rental.example, api.vehicles.example, m.vehicle.example,
// m.activity-server.example). The app reaches it as its HTTP proxy; it answers /api/<Name>.aspx by
// path whatever the host, keeps its state in memory (seeded from stubs/server/seed.txt) and serves
// uploaded files and generated activity images. Run alone: java stubs/server/BackendServer.java 18080
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<Integer, BackendServer>();
    private static final double NEARBY_RADIUS = 2000;
    private static final double INSURANCE_FEE = 1.0;
    private static final double LOW_BATTERY = 20;

    private final int port;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Random random = new Random();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final Map<String, School> schools = new LinkedHashMap<String, School>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Vehicle> vehicles = new LinkedHashMap<String, Vehicle>();
    private final List<Order> orders = new ArrayList<Order>();
    private final List<Entry> consumes = new ArrayList<Entry>();
    private final List<Entry> messages = new ArrayList<Entry>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Double> coupons = new HashMap<String, Double>();
    private final Set<String> usedCoupons = new HashSet<String>();
    private final Map<String, String> configs = new HashMap<String, String>();
    private final Map<String, String[]> activityTypes = new LinkedHashMap<String, String[]>();
    private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> advices = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> maintainLogs = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> recharges = new ArrayList<Map<String, Object>>();
    private int nextId = 1000;
    private long nextEntry;

    static class School {
        String id, name;
        double lat, lng, radius;
    }

    static class User {
        String id, phone, password, name, schoolId, schoolName, stuNo, major, classes, schoolDate, qq, wx, address;
        String face = "", photos = "", parent = "", registrationId = "", longRentDate = "";
        int type, authenStatus, longRentStatus;
        boolean authen;
        double balance;
    }

    static class Vehicle {
        String id, deviceNo, typeName, lockPassword, batteryPassword, bluetoothPassword, schoolId, managerId, batteryTime;
        int typeId, battery, condition, status;
        boolean bicycle, bluetoothLock, powerOn;
        double tenPrice, price, lat, lng, phoneLat, phoneLng;
    }

    static class Order {
        String id, userId, vehicleId;
        long start, end;
        boolean insurance;
        double amount, startLat, startLng, endLat, endLng;
    }

    static class Entry {
        long seq;
        String userId, text, amount, date;
        int type;
    }

    static class Activity {
        String id, typeId, title, introduction, description;
        String[] photos;
    }

    public static synchronized BackendServer start(int port) {
        BackendServer server = RUNNING.get(port);
        if (server == null) {
            server = new BackendServer(port);
            RUNNING.put(port, server);
        }
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + port + " (use it as the HTTP proxy)");
        Thread.currentThread().join();
    }

    private BackendServer(int port) {
        this.port = port;
        try {
            seed(Files.readAllLines(Paths.get("stubs/server/seed.txt"), StandardCharsets.UTF_8));
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-" + port);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {
        synchronized (BackendServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- read access for tests ----

    public synchronized String lastSmsCode(String phone) {
        return codes.get(phone);
    }

    public synchronized Map<String, Object> user(String phone) {
        User u = byPhone(phone);
        if (u == null) {
            return null;
        }
        Map<String, Object> m = userJson(u);
        m.put("Balance", u.balance);
        m.put("UserType", u.type);
        m.put("UserPhoto", u.photos);
        m.put("Parent", u.parent);
        return m;
    }

    public synchronized Map<String, Object> vehicle(String deviceNo) {
        for (Vehicle v : vehicles.values()) {
            if (v.deviceNo.equals(deviceNo)) {
                Map<String, Object> m = vehicleJson(v);
                m.putAll(secrets(v));
                m.put("IsPowerOn", v.powerOn);
                m.put("BatteryTime", v.batteryTime);
                return m;
            }
        }
        return null;
    }

    public synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<Map<String, Object>>(feedbacks);
    }

    public synchronized List<Map<String, Object>> advices() {
        return new ArrayList<Map<String, Object>>(advices);
    }

    public synchronized List<Map<String, Object>> maintainLogs() {
        return new ArrayList<Map<String, Object>>(maintainLogs);
    }

    public synchronized List<Map<String, Object>> recharges() {
        return new ArrayList<Map<String, Object>>(recharges);
    }

    // ---- seed ----

    private void seed(List<String> lines) {
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "school": {
                    School s = new School();
                    s.id = f[1];
                    s.name = f[2];
                    s.lat = Double.parseDouble(f[3]);
                    s.lng = Double.parseDouble(f[4]);
                    s.radius = Double.parseDouble(f[5]);
                    schools.put(s.id, s);
                    break;
                }
                case "user": {
                    User u = new User();
                    u.id = f[1];
                    u.phone = f[2];
                    u.password = f[3];
                    u.type = Integer.parseInt(f[4]);
                    u.name = f[5];
                    u.schoolId = f[6];
                    u.schoolName = schools.get(f[6]).name;
                    u.balance = Double.parseDouble(f[7]);
                    u.authen = Boolean.parseBoolean(f[8]);
                    u.authenStatus = Integer.parseInt(f[9]);
                    u.longRentStatus = Integer.parseInt(f[10]);
                    u.stuNo = f[11];
                    u.major = f[12];
                    u.classes = f[13];
                    u.schoolDate = f[14];
                    u.qq = f[15];
                    u.wx = f[16];
                    u.address = f[17];
                    users.put(u.id, u);
                    break;
                }
                case "vehicle": {
                    Vehicle v = new Vehicle();
                    v.id = f[1];
                    v.deviceNo = f[2];
                    v.typeId = Integer.parseInt(f[3]);
                    v.typeName = f[4];
                    v.bicycle = Boolean.parseBoolean(f[5]);
                    v.battery = Integer.parseInt(f[6]);
                    v.condition = Integer.parseInt(f[7]);
                    v.status = Integer.parseInt(f[8]);
                    v.tenPrice = Double.parseDouble(f[9]);
                    v.price = Double.parseDouble(f[10]);
                    v.lockPassword = f[11];
                    v.batteryPassword = f[12];
                    v.bluetoothLock = Boolean.parseBoolean(f[13]);
                    v.bluetoothPassword = f[14];
                    v.lat = v.phoneLat = Double.parseDouble(f[15]);
                    v.lng = v.phoneLng = Double.parseDouble(f[16]);
                    v.schoolId = f[17];
                    v.managerId = f[18];
                    v.batteryTime = f[19];
                    if (f.length > 21) {
                        v.phoneLat = Double.parseDouble(f[20]);
                        v.phoneLng = Double.parseDouble(f[21]);
                    }
                    vehicles.put(v.id, v);
                    break;
                }
                case "order": {
                    Order o = new Order();
                    o.id = f[1];
                    o.userId = f[2];
                    o.vehicleId = f[3];
                    o.start = parseDate(f[4]);
                    o.end = parseDate(f[5]);
                    o.amount = Double.parseDouble(f[6]);
                    o.startLat = Double.parseDouble(f[7]);
                    o.startLng = Double.parseDouble(f[8]);
                    o.endLat = Double.parseDouble(f[9]);
                    o.endLng = Double.parseDouble(f[10]);
                    orders.add(o);
                    break;
                }
                case "consume":
                    consumes.add(entry(f[1], Integer.parseInt(f[2]), f[3], f[4], f[5]));
                    break;
                case "message":
                    messages.add(entry(f[1], Integer.parseInt(f[2]), "", f[3], f[4]));
                    break;
                case "coupon":
                    coupons.put(f[1], Double.parseDouble(f[2]));
                    break;
                case "config":
                    configs.put(f[1], f[2]);
                    break;
                case "activitytype":
                    activityTypes.put(f[1], new String[]{f[2], f[3]});
                    break;
                case "activity": {
                    Activity a = new Activity();
                    a.id = f[1];
                    a.typeId = f[2];
                    a.title = f[3];
                    a.introduction = f[4];
                    a.photos = f[5].split(",");
                    a.description = f[6];
                    activities.put(a.id, a);
                    break;
                }
                default:
                    throw new IllegalArgumentException("seed line of unknown kind: " + line);
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/api/") && path.endsWith(".aspx")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                Map<String, Object> answer;
                synchronized (this) {
                    answer = api(path.substring(5, path.length() - 5), q,
                            ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
                if (answer != null) {
                    send(ex, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (path.startsWith("/upload/")) {
                byte[] data;
                synchronized (this) {
                    data = uploads.get(path);
                }
                if (data != null) {
                    send(ex, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
                    return;
                }
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                byte[] png = image(path.substring(8, path.length() - 4));
                if (png != null) {
                    send(ex, "image/png", png);
                    return;
                }
            } else if (path.startsWith("/page/") && path.endsWith(".html")) {
                String text;
                synchronized (this) {
                    text = configs.get(path.substring(6, path.length() - 5));
                }
                if (text != null) {
                    send(ex, "text/html; charset=utf-8", ("<html><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (path.startsWith("/activity/") && path.endsWith(".html")) {
                Activity a;
                synchronized (this) {
                    a = activities.get(path.substring(10, path.length() - 5));
                }
                if (a != null) {
                    send(ex, "text/html; charset=utf-8", ("<html><body><h3>" + a.title + "</h3>" + a.description
                            + "</body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            ex.sendResponseHeaders(404, -1);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        ex.getResponseBody().write(data);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // A repeated key keeps only its first value here, whereas ASP.NET's QueryString
                // joins repeated values with commas; keys are also not percent-decoded here,
                // unlike ASP.NET.
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                // Keys match case-insensitively, as ASP.NET's query string does.
                q.putIfAbsent(key.toLowerCase(), value);
            }
        }
        return q;
    }

    private static String p(Map<String, String> q, String key) {
        String v = q.get(key.toLowerCase());
        return v == null || "null".equals(v) ? "" : v.trim();
    }

    private static double num(Map<String, String> q, String key) {
        try {
            return Double.parseDouble(p(q, key));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private Map<String, Object> api(String name, Map<String, String> q, String contentType, byte[] body) {
        switch (name) {
            case "GetCode":
                if (p(q, "mobile").isEmpty()) {
                    return fail("请输入手机号");
                }
                if (byPhone(p(q, "mobile")) != null) {
                    return fail("该手机号已注册");
                }
                sendCode(p(q, "mobile"));
                return ok();
            case "Register":
                return register(q);
            case "Login":
                return login(q);
            case "GetUser": {
                User u = users.get(p(q, "id"));
                return u == null ? fail("用户不存在") : ok(userJson(u));
            }
            case "UpdateUser":
                return updateUser(q);
            case "UpdatePassword1": {
                if (byPhone(p(q, "Phone")) == null) {
                    return fail("该手机号未注册");
                }
                sendCode(p(q, "Phone"));
                return ok();
            }
            case "UpdatePassword": {
                User u = byPhone(p(q, "Phone"));
                if (u == null) {
                    return fail("该手机号未注册");
                }
                if (!useCode(u.phone, p(q, "Code"))) {
                    return fail("验证码错误");
                }
                if (p(q, "Password").isEmpty()) {
                    return fail("请输入新密码");
                }
                u.password = p(q, "Password");
                return ok();
            }
            case "UpdatePhone1": {
                User u = users.get(p(q, "Id"));
                if (u == null || !u.password.equals(p(q, "Password"))) {
                    return fail("密码错误");
                }
                if (p(q, "Phone").isEmpty() || byPhone(p(q, "Phone")) != null) {
                    return fail("该手机号已被使用");
                }
                sendCode(p(q, "Phone"));
                return ok();
            }
            case "UpdatePhone": {
                User u = users.get(p(q, "Id"));
                if (u == null) {
                    return fail("用户不存在");
                }
                if (byPhone(p(q, "Phone")) != null) {
                    return fail("该手机号已被使用");
                }
                if (!useCode(p(q, "Phone"), p(q, "Code"))) {
                    return fail("验证码错误");
                }
                u.phone = p(q, "Phone");
                return ok();
            }
            case "UpdateFace": {
                User u = users.get(p(q, "Id"));
                if (u == null) {
                    return fail("用户不存在");
                }
                u.face = p(q, "Face");
                return ok();
            }
            case "AddUserPhoto": {
                User u = users.get(p(q, "Id"));
                if (u == null) {
                    return fail("用户不存在");
                }
                if (p(q, "UserPhoto").replace(",", "").isEmpty()) {
                    return fail("请上传认证照片");
                }
                u.photos = p(q, "UserPhoto");
                u.authenStatus = 1;
                return ok();
            }
            case "UpdateUserLongRent": {
                User u = users.get(p(q, "Id"));
                if (u == null) {
                    return fail("用户不存在");
                }
                if (u.longRentStatus == 1 || u.longRentStatus == 2) {
                    return fail("已提交过长租申请");
                }
                u.longRentStatus = 1;
                return ok();
            }
            case "GetSchool": {
                List<Object> rows = new ArrayList<Object>();
                for (School s : schools.values()) {
                    rows.add(map("Id", s.id, "Name", s.name));
                }
                return ok("rows", rows);
            }
            case "GetConsumeLog":
                return entries(consumes, q, true);
            case "GetMessage":
                return entries(messages, q, false);
            case "GetNearbyBike":
                return nearby(q);
            case "GetBikeById": {
                Vehicle v = vehicles.get(p(q, "id"));
                if (v == null) {
                    return fail("车辆不存在");
                }
                Map<String, Object> m = vehicleJson(v);
                if (!Double.isNaN(num(q, "Latitude"))) {
                    m.put("Distance", distance(num(q, "Latitude"), num(q, "Longitude"), v.lat, v.lng));
                }
                return ok(m);
            }
            case "GetBikeByDeviceNo":
                return byDeviceNo(q);
            case "GetBikeByManager": {
                Vehicle v = vehicles.get(p(q, "id"));
                if (v == null) {
                    return fail("车辆不存在");
                }
                Map<String, Object> m = vehicleJson(v);
                m.putAll(secrets(v));
                m.put("BatteryTime", v.batteryTime);
                double[] phone = baiduToGps(v.phoneLat, v.phoneLng);
                m.put("PhoneLatitude", phone[0]);
                m.put("PhoneLongitude", phone[1]);
                return ok(m);
            }
            case "GetBikeListByManagerId":
            case "GetBikeListByManagerSearch":
                return managerList(q, name.endsWith("Search"));
            case "PowerOn": {
                Vehicle v = vehicles.get(p(q, "BikeId"));
                if (v == null) {
                    return fail("车辆不存在");
                }
                if (v.bicycle) {
                    return fail("该车辆没有电源");
                }
                if (v.status != 1) {
                    return fail("车辆未在租用中");
                }
                v.powerOn = Boolean.parseBoolean(p(q, "IsPowerOn"));
                return ok();
            }
            case "AddMaintainLog":
                return maintain(q);
            case "AddOrder":
                return addOrder(q);
            case "TrackBike":
                return track(q);
            case "OutsideSchool": {
                Vehicle v = vehicles.get(p(q, "BikeID"));
                if (v == null) {
                    return fail("车辆不存在");
                }
                double[] at = gpsToBaidu(num(q, "PhoneLatitude"), num(q, "PhoneLongitude"));
                return ok("Outside", outside(v, at[0], at[1]));
            }
            case "ReturnBike":
                return returnBike(q);
            case "GetOrderByBikeId": {
                if (!vehicles.containsKey(p(q, "id"))) {
                    return fail("车辆不存在");
                }
                List<Object> rows = new ArrayList<Object>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (orders.get(i).vehicleId.equals(p(q, "id"))) {
                        rows.add(orderJson(orders.get(i)));
                    }
                }
                return ok("rows", rows);
            }
            case "GetOrderDetail":
                for (Order o : orders) {
                    if (o.id.equals(p(q, "id"))) {
                        return ok(orderJson(o));
                    }
                }
                return fail("订单不存在");
            case "AddAccountByCoupon":
                return coupon(q);
            case "AddCouponOrder":
                return couponOrder(q);
            case "TransAccount":
                return transfer(q);
            case "GetConfig": {
                String text = configs.get(p(q, "Key"));
                if (text == null) {
                    return fail("没有该配置");
                }
                return ok("ConfigValue", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
            }
            case "AddFeedback": {
                if (!vehicles.containsKey(p(q, "id"))) {
                    return fail("车辆不存在");
                }
                feedbacks.add(map("VehicleId", p(q, "id"), "UserId", p(q, "UserId"),
                        "NoElectric", Boolean.parseBoolean(p(q, "NoElectric")), "BikeWrong", Boolean.parseBoolean(p(q, "BikeWrong")),
                        "LockWrong", Boolean.parseBoolean(p(q, "LockWrong")), "Others", p(q, "Others"), "CreatedDate", now()));
                return ok();
            }
            case "AddAdvice":
                if (p(q, "Content").isEmpty()) {
                    return fail("请输入内容");
                }
                advices.add(map("UserId", p(q, "UserId"), "Content", p(q, "Content"), "CreatedDate", now()));
                return ok();
            case "UploadPhoto":
                return upload(contentType, body);
            case "GetAcitityType": {
                List<Object> rows = new ArrayList<Object>();
                for (Map.Entry<String, String[]> t : activityTypes.entrySet()) {
                    rows.add(map("Id", t.getKey(), "Name", t.getValue()[0], "ImageUrl", "../images/type/" + t.getKey() + ".png"));
                }
                return ok("rows", rows);
            }
            case "GetActivityList":
                return activityList(p(q, "typeid"), "", q, true);
            case "GetActivityBySearch":
                return activityList(p(q, "Id"), p(q, "content"), q, false);
            case "GetActivity": {
                Activity a = activities.get(p(q, "Id"));
                if (a == null) {
                    return fail("活动不存在");
                }
                List<Object> photos = new ArrayList<Object>();
                for (int i = 0; i < a.photos.length; i++) {
                    photos.add(map("Id", a.id + "-" + (i + 1), "ImageUrl", photoUrl(a, i)));
                }
                Map<String, Object> m = activityJson(a);
                m.put("Description", Base64.getEncoder().encodeToString(a.description.getBytes(StandardCharsets.UTF_8)));
                m.put("ActivityPhoto", photos);
                return ok(m);
            }
            default:
                return null;
        }
    }

    // ---- accounts ----

    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> register(Map<String, String> q) {
        String phone = p(q, "username");
        if (phone.isEmpty() || p(q, "password").isEmpty()) {
            return fail("请输入手机号和密码");
        }
        if (byPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        if (p(q, "schoolname").isEmpty()) {
            return fail("请输入学校名称");
        }
        if (!p(q, "parent").isEmpty() && byPhone(p(q, "parent")) == null) {
            return fail("推荐人手机号未注册");
        }
        if (!useCode(phone, p(q, "code"))) {
            return fail("验证码错误");
        }
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.phone = phone;
        u.password = p(q, "password");
        u.name = u.stuNo = u.major = u.classes = u.schoolDate = u.qq = u.wx = u.address = "";
        u.schoolName = p(q, "schoolname");
        u.schoolId = "";
        for (School s : schools.values()) {
            if (s.name.equals(u.schoolName)) {
                u.schoolId = s.id;
            }
        }
        u.parent = p(q, "parent");
        u.registrationId = p(q, "RegistrationID");
        users.put(u.id, u);
        return ok();
    }

    private Map<String, Object> login(Map<String, String> q) {
        User u = byPhone(p(q, "username"));
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!u.password.equals(p(q, "password"))) {
            return fail("密码错误");
        }
        if (!p(q, "RegistrationID").isEmpty()) {
            u.registrationId = p(q, "RegistrationID");
        }
        return ok("Id", u.id, "TrueName", u.name, "UserName", u.phone, "UserType", u.type,
                "IsAuthen", u.authen, "AuthenStatus", u.authenStatus);
    }

    private Map<String, Object> updateUser(Map<String, String> q) {
        User u = users.get(p(q, "Id"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (!p(q, "SchoolId").isEmpty()) {
            School s = schools.get(p(q, "SchoolId"));
            if (s == null) {
                return fail("学校不存在");
            }
            u.schoolId = s.id;
            u.schoolName = s.name;
        }
        u.name = p(q, "TrueName");
        u.schoolDate = p(q, "SchoolDate");
        u.major = p(q, "Major");
        u.classes = p(q, "Classes");
        u.stuNo = p(q, "StuNo");
        u.qq = p(q, "QQ");
        u.wx = p(q, "WX");
        u.address = p(q, "UserAddress");
        return ok();
    }

    private Map<String, Object> userJson(User u) {
        return map("Id", u.id, "UserName", u.phone, "TrueName", u.name, "Face", u.face,
                "SchoolId", u.schoolId, "SchoolName", u.schoolName, "SchoolDate", u.schoolDate, "Major", u.major,
                "Classes", u.classes, "StuNo", u.stuNo, "QQ", u.qq, "WX", u.wx, "UserAddress", u.address,
                "IsAuthen", u.authen, "AuthenStatus", u.authenStatus, "IsLongRent", u.longRentStatus == 2,
                "LongRentStatus", u.longRentStatus, "LongRentDate", u.longRentDate);
    }

    private Entry entry(String userId, int type, String amount, String text, String date) {
        Entry e = new Entry();
        e.seq = nextEntry++;
        e.userId = userId;
        e.type = type;
        e.amount = amount;
        e.text = text;
        e.date = date;
        return e;
    }

    private Map<String, Object> entries(List<Entry> all, Map<String, String> q, boolean consume) {
        if (!users.containsKey(p(q, "id"))) {
            return fail("用户不存在");
        }
        List<Entry> mine = new ArrayList<Entry>();
        for (Entry e : all) {
            if (e.userId.equals(p(q, "id"))) {
                mine.add(e);
            }
        }
        mine.sort(Comparator.comparing((Entry e) -> e.date).thenComparingLong(e -> e.seq).reversed());
        List<Object> rows = new ArrayList<Object>();
        for (Entry e : page(mine, q)) {
            rows.add(consume ? map("Type", e.type, "Amount", e.amount, "Description", e.text, "CreatedDate", e.date)
                    : map("Type", e.type, "Message", e.text, "CreatedDate", e.date));
        }
        return ok("rows", rows, "total", mine.size());
    }

    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int size = Double.isNaN(num(q, "pagesize")) ? 10 : Math.max(1, (int) num(q, "pagesize"));
        int index = Double.isNaN(num(q, "pageindex")) ? 1 : Math.max(1, (int) num(q, "pageindex"));
        int from = Math.min(all.size(), (index - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    // ---- vehicles ----

    private Map<String, Object> vehicleJson(Vehicle v) {
        double[] at = baiduToGps(v.lat, v.lng);
        return map("Id", v.id, "DeviceNo", v.deviceNo, "TypeId", v.typeId, "TypeName", v.typeName,
                "IsBicycle", v.bicycle, "CurrentBattery", v.battery, "RunDistance", runDistance(v),
                "Condition", v.condition, "Status", v.status, "TenPrice", v.tenPrice, "Price", v.price,
                "IsBluetoothLock", v.bluetoothLock, "Latitude", at[0], "Longitude", at[1], "Distance", 0);
    }

    private static Map<String, Object> secrets(Vehicle v) {
        return map("LockPassword", v.lockPassword, "BatteryPassword", v.batteryPassword,
                "BluetoothPassword", v.bluetoothPassword);
    }

    private static int runDistance(Vehicle v) {
        return v.bicycle ? 0 : v.battery * 400;
    }

    private Map<String, Object> nearby(Map<String, String> q) {
        double[] at = gpsToBaidu(num(q, "Latitude"), num(q, "Longitude"));
        if (Double.isNaN(at[0])) {
            return fail("缺少位置");
        }
        List<Object> rows = new ArrayList<Object>();
        for (Vehicle v : vehicles.values()) {
            double d = distance(at[0], at[1], v.lat, v.lng);
            if (v.status == 0 && d <= NEARBY_RADIUS) {
                Map<String, Object> m = vehicleJson(v);
                m.put("Distance", d);
                rows.add(m);
            }
        }
        return ok("rows", rows);
    }

    private Map<String, Object> byDeviceNo(Map<String, String> q) {
        for (Vehicle v : vehicles.values()) {
            if (v.deviceNo.equals(p(q, "DeviceNo"))) {
                Map<String, Object> m = vehicleJson(v);
                m.put("BluetoothPassword", v.bluetoothPassword);
                Order open = openOrder(p(q, "UserId"));
                m.put("OrderId", open == null ? -1 : Integer.parseInt(open.id));
                return ok(m);
            }
        }
        return fail("车辆不存在");
    }

    private Map<String, Object> managerList(Map<String, String> q, boolean search) {
        User manager = users.get(p(q, "id"));
        if (manager == null || manager.type != 1) {
            return fail("没有管理权限");
        }
        boolean all = Boolean.parseBoolean(p(q, "IsAll"));
        List<Object> rows = new ArrayList<Object>();
        for (Vehicle v : vehicles.values()) {
            if (!v.managerId.equals(manager.id)) {
                continue;
            }
            boolean lowBattery = v.status == 4 || (!v.bicycle && v.battery < LOW_BATTERY);
            if (search && !(all
                    || (Boolean.parseBoolean(p(q, "IsNormal")) && (v.status == 0 || v.status == 1))
                    || (Boolean.parseBoolean(p(q, "IsBattery")) && lowBattery)
                    || (Boolean.parseBoolean(p(q, "IsWrong")) && (v.status == 3 || v.status == 5))
                    || (Boolean.parseBoolean(p(q, "IsMaintain")) && v.status == 2))) {
                continue;
            }
            Map<String, Object> m = vehicleJson(v);
            m.put("BatteryTime", v.batteryTime);
            String orderTime = "";
            for (Order o : orders) {
                if (o.vehicleId.equals(v.id)) {
                    orderTime = date(o.start);
                }
            }
            m.put("orderTime", orderTime);
            if (!Double.isNaN(num(q, "Latitude"))) {
                m.put("Distance", distance(num(q, "Latitude"), num(q, "Longitude"), v.lat, v.lng));
            }
            rows.add(m);
        }
        return ok("rows", rows);
    }

    private Map<String, Object> maintain(Map<String, String> q) {
        Vehicle v = vehicles.get(p(q, "Id"));
        User manager = users.get(p(q, "UserId"));
        if (v == null) {
            return fail("车辆不存在");
        }
        if (manager == null || manager.type != 1) {
            return fail("没有管理权限");
        }
        if (v.status == 1) {
            return fail("车辆租用中，不能维护");
        }
        int type = (int) num(q, "Type");
        if (type == 0) {
            v.battery = 100;
            v.batteryTime = now();
            if (v.status == 4) {
                v.status = 0;
            }
        } else if (type == 1) {
            v.status = 2;
        } else if (type == 2) {
            v.status = 0;
            v.condition = 5;
        }
        if (!p(q, "LockPassword").isEmpty()) {
            v.lockPassword = p(q, "LockPassword");
        }
        if (!p(q, "BatteryPassword").isEmpty()) {
            v.batteryPassword = p(q, "BatteryPassword");
        }
        maintainLogs.add(map("VehicleId", v.id, "UserId", manager.id, "Type", type, "LockPassword", p(q, "LockPassword"),
                "BatteryPassword", p(q, "BatteryPassword"), "Remark", p(q, "Remark"), "CreatedDate", now()));
        return ok();
    }

    // ---- orders ----

    private Order openOrder(String userId) {
        for (Order o : orders) {
            if (o.userId.equals(userId) && o.end == 0) {
                return o;
            }
        }
        return null;
    }

    private Map<String, Object> addOrder(Map<String, String> q) {
        Vehicle v = vehicles.get(p(q, "id"));
        User u = users.get(p(q, "UserId"));
        if (v == null) {
            return fail("车辆不存在");
        }
        if (u == null) {
            return fail("请先登录");
        }
        if (openOrder(u.id) != null) {
            return fail("您已有租用中的车辆，请先还车");
        }
        if (v.status != 0) {
            return fail("该车辆暂不可租用");
        }
        if (u.balance <= 0) {
            return fail("余额不足，请先充值");
        }
        Order o = new Order();
        o.id = String.valueOf(nextId++);
        o.userId = u.id;
        o.vehicleId = v.id;
        o.start = new Date().getTime();
        o.insurance = Boolean.parseBoolean(p(q, "Insurance"));
        o.startLat = v.lat;
        o.startLng = v.lng;
        orders.add(o);
        v.status = 1;
        v.powerOn = !v.bicycle;
        return ok("OrderId", o.id, "DeviceNo", v.deviceNo, "LockPassword", v.lockPassword, "RunDistance", runDistance(v),
                "IsBluetoothLock", v.bluetoothLock, "BluetoothPassword", v.bluetoothPassword);
    }

    private Map<String, Object> track(Map<String, String> q) {
        Order o = openOrder(p(q, "UserId"));
        if (o == null) {
            return fail("您没有租用中的车辆");
        }
        Vehicle v = vehicles.get(o.vehicleId);
        User manager = users.get(v.managerId);
        Map<String, Object> m = vehicleJson(v);
        m.putAll(secrets(v));
        m.put("BeforePrice", v.price);
        m.put("IsPowerOn", v.powerOn);
        m.put("ManagerPhone", manager == null ? "" : manager.phone);
        return ok(m);
    }

    private boolean outside(Vehicle v, double lat, double lng) {
        School s = schools.get(v.schoolId);
        return s == null || distance(lat, lng, s.lat, s.lng) > s.radius;
    }

    private Map<String, Object> returnBike(Map<String, String> q) {
        Order o = openOrder(p(q, "UserId"));
        if (o == null || !o.vehicleId.equals(p(q, "BikeId"))) {
            return fail("没有该车辆的租用订单");
        }
        double[] at = gpsToBaidu(num(q, "PhoneLatitude"), num(q, "PhoneLongitude"));
        if (Double.isNaN(at[0])) {
            return fail("缺少位置");
        }
        Vehicle v = vehicles.get(o.vehicleId);
        User u = users.get(o.userId);
        o.end = new Date().getTime();
        int minutes = minutes(o);
        o.amount = Math.min(minutes, 10) * v.tenPrice + Math.max(0, minutes - 10) * v.price
                + (o.insurance ? INSURANCE_FEE : 0);
        o.endLat = v.lat = v.phoneLat = at[0];
        o.endLng = v.lng = v.phoneLng = at[1];
        u.balance -= o.amount;
        consumes.add(entry(u.id, 0, money(o.amount), "车辆" + v.deviceNo + " 骑行" + minutes + "分钟"
                + (o.insurance ? "（含保险）" : ""), date(o.end)));
        v.lockPassword = String.format("%04d", random.nextInt(10000));
        v.powerOn = false;
        if (!v.bicycle) {
            v.battery = Math.max(0, v.battery - (minutes + 1) / 2);
        }
        v.status = outside(v, v.lat, v.lng) ? 5 : (!v.bicycle && v.battery < LOW_BATTERY) ? 4 : 0;
        return ok("LockPassword", v.lockPassword, "Amount", money(o.amount));
    }

    private static int minutes(Order o) {
        return (int) Math.max(1, Math.ceil((o.end - o.start) / 60000.0));
    }

    private Map<String, Object> orderJson(Order o) {
        User u = users.get(o.userId);
        Vehicle v = vehicles.get(o.vehicleId);
        double[] start = baiduToGps(o.startLat, o.startLng);
        double[] end = o.end == 0 ? baiduToGps(v.lat, v.lng) : baiduToGps(o.endLat, o.endLng);
        return map("Id", o.id, "TrueName", u.name, "UserName", u.phone, "StartDate", date(o.start),
                "EndDate", o.end == 0 ? "" : date(o.end),
                "TotalTime", o.end == 0 ? "租用中" : minutes(o) + "分钟",
                "DeviceNo", v.deviceNo, "TypeId", v.typeId, "TypeName", v.typeName, "Amount", money(o.amount),
                "StartLatitude", start[0], "StartLongitude", start[1], "EndLatitude", end[0], "EndLongitude", end[1]);
    }

    // ---- money ----

    private Map<String, Object> coupon(Map<String, String> q) {
        User target = byPhone(p(q, "Phone"));
        Double value = coupons.get(p(q, "Password"));
        if (target == null) {
            return fail("该手机号未注册");
        }
        if (value == null) {
            return fail("服务码无效");
        }
        if (!usedCoupons.add(p(q, "Password"))) {
            return fail("服务码已使用");
        }
        target.balance += value;
        consumes.add(entry(target.id, 3, money(value), "服务码充值", now()));
        return ok();
    }

    private Map<String, Object> couponOrder(Map<String, String> q) {
        User target = byPhone(p(q, "Phone"));
        double amount = num(q, "Amount");
        if (target == null) {
            return fail("该手机号未注册");
        }
        if (!(amount > 0)) {
            return fail("充值金额错误");
        }
        String id = "R" + (nextId++);
        recharges.add(map("OrderId", id, "UserId", p(q, "UserId"), "Phone", target.phone, "Amount", amount,
                "Paid", false, "CreatedDate", now()));
        return ok("OrderId", id);
    }

    private Map<String, Object> transfer(Map<String, String> q) {
        User from = users.get(p(q, "UserId"));
        User to = byPhone(p(q, "Phone"));
        double amount = num(q, "Amount");
        if (from == null) {
            return fail("请先登录");
        }
        if (to == null) {
            return fail("对方手机号未注册");
        }
        if (to == from) {
            return fail("不能转账给自己");
        }
        if (!(amount > 0)) {
            return fail("转账金额错误");
        }
        if (from.balance < amount) {
            return fail("余额不足");
        }
        from.balance -= amount;
        to.balance += amount;
        consumes.add(entry(from.id, 5, money(amount), "转给" + to.phone, now()));
        consumes.add(entry(to.id, 5, money(amount), "来自" + from.phone, now()));
        return ok();
    }

    // ---- other ----

    private Map<String, Object> upload(String contentType, byte[] body) {
        byte[] data = body;
        String name = "photo.jpg";
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b >= 0) {
            byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            int partEnd = headEnd < 0 ? -1 : indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1))
                    .getBytes(StandardCharsets.ISO_8859_1), headEnd);
            if (partEnd < 0) {
                return fail("上传内容不完整");
            }
            String head = new String(body, 0, headEnd, StandardCharsets.UTF_8);
            int f = head.indexOf("filename=\"");
            if (f >= 0) {
                name = head.substring(f + 10, head.indexOf('"', f + 10));
            }
            data = Arrays.copyOfRange(body, headEnd + 4, partEnd);
        }
        if (data.length == 0) {
            return fail("文件为空");
        }
        String path = "/upload/" + (nextId++) + (name.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        uploads.put(path, data);
        return ok("Photo", path);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String photoUrl(Activity a, int index) {
        return "../images/activity/" + a.id + "-" + (index + 1) + ".png";
    }

    private Map<String, Object> activityJson(Activity a) {
        return map("Id", a.id, "TypeId", a.typeId, "Title", a.title, "Introduction", a.introduction,
                "ImageUrl", photoUrl(a, 0), "Url", "http://m.activity-server.example/activity/" + a.id + ".html");
    }

    private Map<String, Object> activityList(String typeId, String keyword, Map<String, String> q, boolean paged) {
        if (paged && !activityTypes.containsKey(typeId)) {
            return fail("活动类型不存在");
        }
        List<Activity> found = new ArrayList<Activity>();
        for (Activity a : activities.values()) {
            if ((typeId.isEmpty() || "0".equals(typeId) || a.typeId.equals(typeId)) && (a.title.contains(keyword)
                    || a.introduction.contains(keyword) || a.description.contains(keyword))) {
                found.add(a);
            }
        }
        Collections.reverse(found);
        List<Object> rows = new ArrayList<Object>();
        for (Activity a : paged ? page(found, q) : found) {
            rows.add(activityJson(a));
        }
        return ok("rows", rows, "total", found.size());
    }

    private byte[] image(String name) {
        Color color;
        boolean photo = name.startsWith("activity/");
        synchronized (this) {
            if (name.startsWith("type/") && activityTypes.containsKey(name.substring(5))) {
                color = Color.decode(activityTypes.get(name.substring(5))[1]);
            } else if (photo && name.indexOf('-') > 0) {
                Activity a = activities.get(name.substring(9, name.indexOf('-')));
                int index;
                try {
                    index = Integer.parseInt(name.substring(name.indexOf('-') + 1)) - 1;
                } catch (NumberFormatException e) {
                    return null;
                }
                if (a == null || index < 0 || index >= a.photos.length) {
                    return null;
                }
                color = Color.decode(a.photos[index]);
            } else {
                return null;
            }
        }
        int w = photo ? 480 : 96, h = photo ? 270 : 96;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(photo ? color : Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(photo ? color.brighter() : color);
        g.fillOval(w / 2 - h * 3 / 8, h / 8, h * 3 / 4, h * 3 / 4);
        if (photo) {
            g.setColor(color.darker());
            g.fillRect(0, h * 3 / 4, w, h / 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("success", true);
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> ok(Map<String, Object> fields) {
        Map<String, Object> m = ok();
        m.putAll(fields);
        return m;
    }

    private static Map<String, Object> fail(String msg) {
        return map("success", false, "msg", msg);
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    private String now() {
        return dateFormat.format(new Date());
    }

    private String date(long millis) {
        return dateFormat.format(new Date(millis));
    }

    private long parseDate(String text) {
        try {
            return dateFormat.parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    static String json(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof Collection) {
            sb.append('[');
            for (Object item : (Collection<?>) v) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                // Escaped: Volley finds the charset only under "Content-Type", which this server sends as "Content-type".
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // The app reads the positions it is sent as GPS too: the inverse, by a few fixed-point steps.
    static double[] baiduToGps(double lat, double lng) {
        double[] gps = {lat, lng};
        for (int i = 0; i < 4; i++) {
            double[] back = gpsToBaidu(gps[0], gps[1]);
            gps[0] += lat - back[0];
            gps[1] += lng - back[1];
        }
        return gps;
    }

    // The app sends GPS (WGS-84) points for these calls; positions here are Baidu bd09ll, reached by
    // the published WGS-84 -> GCJ-02 -> BD-09 offset formulas.
    static double[] gpsToBaidu(double lat, double lng) {
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - 0.00669342162296594323 * Math.sin(radLat) * Math.sin(radLat);
        double gLat = lat + dLat * 180.0 / (6378245.0 * (1 - 0.00669342162296594323) / (magic * Math.sqrt(magic)) * Math.PI);
        double gLng = lng + dLng * 180.0 / (6378245.0 / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * xPi);
        double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
