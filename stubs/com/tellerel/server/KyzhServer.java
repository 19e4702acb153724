/*
 * Stand-in for the platform's account, payment and role server (a sign-in and billing service, not
 * rebuilt here): a small HTTP server on 127.0.0.1 that the tests and the example start, pointing
 * UserSession.baseUrl at it. It keeps in memory the accounts added to it, the tokens it issues, the
 * orders, the roles and one notice. Orders are answered unpaid unless a test's own call sets paid.
 */
package com.tellerel.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.core.impl.url.WebUrls;

public class KyzhServer {
    /** set only by a test's own call: orders are then answered paid */
    public volatile boolean paid;
    public volatile String noticeTitle = "";
    public volatile String noticeContent = "";
    public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> roles = new CopyOnWriteArrayList<>();

    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** issued token -> account name */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public KyzhServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public KyzhServer addAccount(String name, String password) {
        passwords.put(name, password);
        return this;
    }

    /** starts the server and returns its base URL */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        String user = tokens.get(form.getOrDefault("token", ""));
        Map<String, Object> data = new HashMap<>();
        String error = null;
        if (path.equals(WebUrls.loginPath)) {
            String name = form.get("user_name");
            if (name != null && passwords.containsKey(name) && passwords.get(name).equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, name);
                putUser(data, token, name);
            } else {
                error = "账号或密码错误";
            }
        } else if (path.equals(WebUrls.tokenLoginPath)) {
            if (user != null) {
                putUser(data, form.get("token"), user);
            } else {
                error = "登录已失效";
            }
        } else if (path.equals(WebUrls.payPath) || path.equals(WebUrls.rolePath)) {
            if (user == null) {
                error = "请先登录";
            } else if (path.equals(WebUrls.payPath)) {
                form.put("order_id", "KY" + (orders.size() + 1));
                orders.add(form);
                data.put("order_id", form.get("order_id"));
                data.put("status", paid ? "paid" : "unpaid");
            } else {
                roles.add(form);
            }
        } else if (path.equals(WebUrls.noticePath)) {
            data.put("title", noticeTitle);
            data.put("content", noticeContent);
        } else {
            error = "未知接口";
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", error == null ? 0 : 1);
        answer.put("msg", error == null ? "" : error);
        answer.put("data", data);
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private void putUser(Map<String, Object> data, String token, String name) {
        String uid = String.valueOf(10000 + Math.abs(name.hashCode() % 10000));
        data.put("token", token);
        data.put("uid", uid);
        data.put("user_name", name);
        data.put("member_id", "m" + uid);
        data.put("small_num", uid + "01");
        data.put("user_name_h", name.charAt(0) + "***");
        data.put("idcard_verify", "0");
    }
}
