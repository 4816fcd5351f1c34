/*
 * Stand-in for the app's own backend (which can't be had here): the old generation's settings paths
 * (activity/setting/*): the version check and the package it points at, feedback, and the
 * recommended apps with their icons and packages. Multipart POST in, {"code":1,"msg":..,"data":..}
 * out.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class SettingPaths implements Paths {

    /** One recommended app. */
    public static final class App {
        public final int appId;
        public String appName;
        public String appDesc;
        public int sortNo;
        public boolean deleted;

        App(int appId, String appName, String appDesc) {
            this.appId = appId;
            this.appName = appName;
            this.appDesc = appDesc;
            this.sortNo = appId;
        }
    }

    /** One piece of feedback and who sent it (null: signed out). */
    public static final class Feedback {
        public final String text;
        public final User from;

        Feedback(String text, User from) {
            this.text = text;
            this.from = from;
        }
    }

    /** The app's newest version; the app sends its own ("3.2.1"). */
    public String latestVersion = "3.2.1";
    public final List<Feedback> feedback = new ArrayList<Feedback>();
    public final List<App> apps = new ArrayList<App>();
    /** The names of the packages served, in order. */
    public final List<String> downloads = new ArrayList<String>();

    public SettingPaths() {
        apps.add(new App(1, "安居记账", "记下每一笔房租与水电"));
        apps.add(new App(2, "安居搬家", "一键预约搬家服务"));
    }

    /** Adds an app to the list the server recommends. */
    public App addApp(String appName, String appDesc) {
        App a = new App(apps.size() + 1, appName, appDesc);
        apps.add(a);
        return a;
    }

    @Override
    public void register(StubServer s) {
        // current_version -> data.latest_version; data.downloadUrl when the one sent is older
        s.route("checkversion.htm", r -> {
            String current = r.param("current_version");
            if (current == null || !current.matches("\\d+(\\.\\d+)*")) {
                return Reply.oldFail("版本号不正确");
            }
            JSONObject d = new JSONObject(true);
            d.put("latest_version", latestVersion);
            d.put("downloadUrl", older(current, latestVersion)
                    ? r.base() + "/download/caltetix-" + latestVersion + ".apk" : null);
            return Reply.oldOk(d);
        });

        // feedback -> kept with its sender
        s.route("general/submitfeedback.htm", r -> {
            if (r.blank("feedback")) {
                return Reply.oldFail("请输入反馈意见");
            }
            feedback.add(new Feedback(r.param("feedback"), r.signedIn()));
            return Reply.oldOk(null);
        });

        // -> data[] {appId, appDesc, appName, isDeleted, downloadUrl, imgUrl, sortNo}
        s.route("general/synchotapplist.htm", r -> {
            JSONArray list = new JSONArray();
            for (App a : apps) {
                JSONObject o = new JSONObject(true);
                o.put("appId", a.appId);
                o.put("appDesc", a.appDesc);
                o.put("appName", a.appName);
                o.put("isDeleted", a.deleted ? 1 : 0);
                o.put("downloadUrl", r.base() + "/download/app" + a.appId + ".apk");
                o.put("imgUrl", r.base() + "/appicon/" + a.appId + ".png");
                o.put("sortNo", a.sortNo);
                list.add(o);
            }
            return Reply.oldOk(list);
        });

        // an app's icon: a 48x48 PNG of its own colour
        s.route("appicon/*", r -> {
            App a = app(r.path.substring(r.path.lastIndexOf('/') + 1), ".png");
            return a == null ? Reply.notFound() : new Reply(200, "image/png", icon(a.appId));
        });

        // the packages the answers above point at
        s.route("download/*", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            if (!name.equals("caltetix-" + latestVersion + ".apk") && app(name.replaceFirst("^app", ""), ".apk") == null) {
                return Reply.notFound();
            }
            downloads.add(name);
            return new Reply(200, "application/vnd.android.package-archive",
                    ("stand-in package " + name).getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The app whose id is this name without the suffix, or null. */
    private App app(String name, String suffix) {
        for (App a : apps) {
            if (name.equals(a.appId + suffix)) {
                return a;
            }
        }
        return null;
    }

    /** True when version a comes before version b, compared part by part as numbers. */
    static boolean older(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d < 0;
            }
        }
        return false;
    }

    private static byte[] icon(int id) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(id * 0.3f, 0.7f, 0.9f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
