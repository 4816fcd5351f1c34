/*
 * Stand-in for the app's own backend (which can't be had here): one answer, in the envelope each
 * generation reads. New: {"code":0,"data":{..}}, failures with the app's RequestResultEnum codes.
 * Old: {"code":1,"msg":..,"data":..}, -1 = not signed in, other codes = failure with msg.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Reply {

    public static final String JSON_TYPE = "application/json;charset=UTF-8";

    private final int status;
    private final String type;
    private final byte[] body;
    private final List<String> setCookies = new ArrayList<String>();

    public Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    private static Reply json(JSONObject o) {
        // nulls are written, so the old client's org.json finds every key it asks for
        return new Reply(200, JSON_TYPE,
                JSON.toJSONString(o, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
    }

    /** New generation success; data may be null (sent as {}). */
    public static Reply ok(JSONObject data) {
        JSONObject o = new JSONObject(true);
        o.put("code", Codes.SUCCESS);
        o.put("data", data == null ? new JSONObject() : data);
        return json(o);
    }

    /** New generation success with one named field in data. */
    public static Reply ok(String name, Object value) {
        JSONObject d = new JSONObject(true);
        d.put(name, value);
        return ok(d);
    }

    /** New generation failure with one of the app's result codes. */
    public static Reply fail(int code) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("data", new JSONObject());
        return json(o);
    }

    /** Old generation success; data is an object, an array, a string or null. */
    public static Reply oldOk(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", 1);
        o.put("msg", "成功");
        o.put("data", data);
        return json(o);
    }

    /** Old generation success with extra top-level fields (e.g. resultMsg). */
    public static Reply oldOk(Object data, String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put("code", 1);
        o.put("msg", "成功");
        o.put("data", data);
        o.put(key, value);
        return json(o);
    }

    /** Old generation failure: the client shows msg. */
    public static Reply oldFail(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", 0);
        o.put("msg", msg);
        o.put("data", null);
        return json(o);
    }

    /** Old generation: no valid wap cookie. */
    public static Reply oldNotSignedIn() {
        JSONObject o = new JSONObject(true);
        o.put("code", -1);
        o.put("msg", "请先登录再操作");
        o.put("data", null);
        return json(o);
    }

    public static Reply notFound() {
        return new Reply(404, "text/plain;charset=UTF-8", "not served".getBytes(StandardCharsets.UTF_8));
    }

    public static Reply error(Exception e) {
        return new Reply(500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }

    /** Adds a Set-Cookie header (old generation: wap, PYCKET_ID). */
    public Reply cookie(String name, String value) {
        setCookies.add(name + "=" + value + "; Path=/");
        return this;
    }

    void send(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        for (String c : setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", c);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        StubServer.write(ex.getResponseBody(), body);
    }
}
