/*
 * Stand-in for the app's own backend (which can't be had here): image upload for both generations
 * and the static image host the answers point at. New: luna/%s/uploadImage (multipart: the file,
 * ownerId, imageCategory) -> data.imageResult {uuid, imgUrl}. Old: uploader/uploadimg.htm (file,
 * owner, category) -> data {staticDomain, filePath, fileName, fileId} and resultMsg.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImagePaths implements Paths {

    /** ImgCategoryEnum.PersonalPhoto: the new generation's head photo, set by its upload alone. */
    static final int PERSONAL_PHOTO = 64;

    private static final Pattern IMG = Pattern.compile(".*/img/(\\d+)/.*");

    @Override
    public void register(StubServer s) {
        s.route("luna/{id}/uploadImage", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            Store.Image im = store(r);
            if (im == null) {
                return Reply.fail(Codes.UPLOAD_FAILED);
            }
            String url = url(r, im);
            if (im.category == PERSONAL_PHOTO && (im.ownerId == null || im.ownerId.equals(u.idStr()))) {
                u.photo = url;
            }
            JSONObject d = new JSONObject(true);
            d.put("uuid", im.uuid);
            d.put("imgUrl", url);
            return Reply.ok("imageResult", d);
        });

        s.route("uploader/uploadimg.htm", r -> {
            if (r.signedIn() == null) {
                return Reply.oldNotSignedIn();
            }
            Store.Image im = store(r);
            if (im == null) {
                return Reply.oldFail("图片上传失败，请重试");
            }
            JSONObject d = new JSONObject(true);
            d.put("staticDomain", r.base());
            d.put("filePath", im.dir());
            d.put("fileName", im.fileName);
            d.put("fileId", im.id);
            return Reply.oldOk(d, "resultMsg", "上传成功");
        });

        // the stored bytes, under any name below /img/<id>/ (old clients add "n_")
        s.route("img/*", r -> {
            Matcher m = IMG.matcher(r.path);
            Store.Image im = m.matches() ? r.store.images.get(Integer.valueOf(m.group(1))) : null;
            if (im == null || im.deleted) {
                return Reply.notFound();
            }
            String type = im.contentType == null || im.contentType.startsWith("application/octet")
                    ? "image/jpeg" : im.contentType;
            return new Reply(200, type, im.data);
        });
    }

    /** Keeps the request's file part; null when there is none. */
    private static Store.Image store(Request r) {
        Multipart.Part file = r.file("file");
        if (file == null || file.data.length == 0) {
            return null;
        }
        int category = r.intParam("imageCategory", r.intParam("category", 0));
        return r.store.addImage(r.param("ownerId", "owner"), category, file);
    }

    static String url(Request r, Store.Image im) {
        return r.base() + im.dir() + im.fileName;
    }
}
