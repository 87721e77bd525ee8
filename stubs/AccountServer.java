// Stand-in for the SDK's account and payment server, which can't be had here: accounts, tokens, orders and
// roles live in memory and each answer is made from what is sent. It is a billing stand-in too: no order is ever
// marked paid here (the payment app's answer reaches the app through paytendWXEntryActivity). It has no SMS: the
// code for a phone number is printed on this console. Run: java stubs/AccountServer.java [port] [buoy]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {
    static final SecureRandom random = new SecureRandom();
    static final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    static final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    static final Map<String, String> config = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
        config.put("buoy", args.length > 1 ? args[1] : "1");
        config.put("weixin", "{\"payment\":\"weixin_new\"}");
        newAccount("demo", "123456", "", "0");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AccountServer::handle);
        server.start();
        System.out.println("AccountServer listening on 127.0.0.1:" + port + ", account demo / 123456");
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = form(query == null ? body : query + "&" + body);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String owner = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        System.out.println(ex.getRequestMethod() + " " + path + " " + p + (owner != null ? " token of " + owner : ""));
        System.out.flush();
        try {
            route(ex, path, p, owner);
        } catch (RuntimeException e) {
            send(ex, 500, error(e.toString()));
        }
    }

    static void route(HttpExchange ex, String path, Map<String, String> p, String owner) throws IOException {
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        switch (path) {
            case "/oauth2/authorize": {
                Map<String, String> a = accounts.get(p.getOrDefault("account", ""));
                if (a == null || !a.get("password").equals(p.get("password"))) {
                    send(ex, 401, error("账号或密码错误"));
                    return;
                }
                String token = hex(16);
                tokens.put(token, a.get("username"));
                send(ex, 200, json("authorization_code", hex(8), "token", token, "id", a.get("id")));
                return;
            }
            case "/users":
                if (p.getOrDefault("account", "").length() < 4 || p.getOrDefault("password", "").length() < 6) {
                    send(ex, 400, error("账号至少4位，密码至少6位"));
                } else if (accounts.containsKey(p.get("account"))) {
                    send(ex, 400, error("该账号已被注册"));
                } else {
                    Map<String, String> a = newAccount(p.get("account"), p.get("password"), "", "0");
                    send(ex, 200, json("id", a.get("id"), "username", a.get("username")));
                }
                return;
            case "/users/quick": {
                String name;
                do {
                    name = "xmw" + (100000 + random.nextInt(900000));
                } while (accounts.containsKey(name));
                Map<String, String> a = newAccount(name, hex(4), "", "1");
                send(ex, 200, json("id", a.get("id"), "username", name, "password", a.get("password")));
                return;
            }
            case "/verify_codes": {
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("1\\d{10}")) {
                    send(ex, 400, error("手机号格式错误"));
                    return;
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                smsCodes.put(mobile, code);
                System.out.println("SMS code for " + mobile + ": " + code);
                send(ex, 200, "{}");
                return;
            }
            case "/users/mobile": {
                String mobile = p.getOrDefault("mobile", "");
                if (!p.getOrDefault("code", "").equals(smsCodes.get(mobile))) {
                    send(ex, 400, error("验证码错误"));
                } else if (accounts.containsKey(mobile)) {
                    send(ex, 400, error("该手机号已注册"));
                } else {
                    smsCodes.remove(mobile);
                    Map<String, String> a = newAccount(mobile, hex(4), mobile, "0");
                    send(ex, 200, json("id", a.get("id"), "username", mobile, "password", a.get("password")));
                }
                return;
            }
            case "/admin/config": // the tests' and the README's own call
                config.putAll(p);
                send(ex, 200, "{}");
                return;
            case "/agreement/user":
            case "/agreement/privacy":
            case "/usercenter":
                send(ex, 200, "<html><body><h3>" + path + "</h3><a href=\"" + host + "/agreement/user\">用户协议</a></body></html>");
                return;
            default:
                if (path.startsWith("/pay/") && orders.containsKey(path.substring(5))) {
                    payPage(ex, orders.get(path.substring(5)));
                    return;
                }
        }
        if (owner == null) {
            send(ex, 401, error("未登录"));
            return;
        }
        switch (path) {
            case "/devices":
                send(ex, 200, "{}");
                return;
            case "/config":
                send(ex, 200, "{\"real_name_auth\":\"0\",\"force_real_name_auth\":\"0\",\"has_set_pay_password\":\"0\","
                        + "\"required_pay_password\":\"0\",\"small_amount\":\"100\","
                        + (config.get("weixin").isEmpty() ? "" : "\"weixin\":" + config.get("weixin") + ",")
                        + "\"buoy\":\"" + config.get("buoy") + "\",\"changeuser\":\"1\",\"deny_xmbpay\":\"0\"}");
                return;
            case "/users/home": {
                Map<String, String> a = accounts.get(owner);
                String mobile = a.get("mobile");
                send(ex, 200, json("id", a.get("id"), "nickname", owner, "avatar", "", "coin", "0", "mobile", mobile,
                        "is_guest", a.get("guest"), "is_valid_mobile", mobile.isEmpty() ? "0" : "1"));
                return;
            }
            case "/purchases": {
                double amount;
                try {
                    amount = Double.parseDouble(p.getOrDefault("amount", ""));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0) {
                    send(ex, 400, error("金额错误"));
                    return;
                }
                String id = String.valueOf(orders.size() + 1);
                Map<String, String> order = new LinkedHashMap<>(p);
                order.put("order_id", id);
                order.put("owner", owner);
                order.put("status", "unpaid");
                orders.put(id, order);
                send(ex, 200, json("order_id", id, "url", host + "/pay/" + id));
                return;
            }
            case "/roles":
                roles.put(owner + "/" + p.get("serverid") + "/" + p.get("accountid"), p);
                send(ex, 200, "{}");
                return;
            default:
                send(ex, 404, error("not found: " + path));
        }
    }

    static void payPage(HttpExchange ex, Map<String, String> order) throws IOException {
        String id = order.get("order_id");
        send(ex, 200, "<html><body><h3>订单 " + id + "</h3><p>" + order.get("app_subject") + " ￥" + order.get("amount")
                + " (" + order.get("status") + ")</p><a href=\"weixin://wap/pay?order_id=" + id + "\">微信支付</a> "
                + "<a href=\"alipays://platformapi/startapp?order_id=" + id + "\">支付宝支付</a></body></html>");
    }

    static Map<String, String> newAccount(String name, String password, String mobile, String guest) {
        Map<String, String> a = new ConcurrentHashMap<>();
        a.put("id", String.valueOf(10000 + accounts.size()));
        a.put("username", name);
        a.put("password", password);
        a.put("mobile", mobile);
        a.put("guest", guest);
        accounts.put(name, a);
        return a;
    }

    static Map<String, String> form(String text) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    static String json(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":\"")
                    .append(kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }

    static String error(String description) {
        return json("error", "invalid_request", "error_description", description);
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static void send(HttpExchange ex, int status, String text) throws IOException {
        System.out.println("  -> " + status + " " + (text.startsWith("<") ? "page" : text));
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/html; charset=utf-8" : "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
