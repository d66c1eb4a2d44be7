/*
 * Handles a user's photos and photo invitations: listing, uploading and removing photos, sending
 * photo gift invites and the photos that answer them, unlocking photos and loading flash images.
 * Ordinary calls put their fields into the signed map from getSignParam. The upload methods
 * instead split appid, sign, timestamp, token and ver into separate multipart string parts and
 * send every image as a part named filedata. The class is a lazily created singleton, so the
 * PageDM page counter that getMySelfPhotos reads is shared by every caller.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.model.bean.PhotoInviteDetail;
import cn.elnedor.bottle.model.bean.PwdGift;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.model.response.PhotoResponse;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PhotoDM extends PageDM {

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private PhotoDM() {
    }

    /**
     * The holder class is loaded, and INSTANCE created, on the first getInstance call; JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static PhotoDM INSTANCE = new PhotoDM();
    }

    public static PhotoDM getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Observable<HttpResponse<PhotoResponse>> getMyPhotos() {
        HashMap<String, String> signParam = getSignParam();
        return client.getApi().getMyPhotos(signParam);
    }

    // 删除照片
    public Observable<HttpResponse<PhotoResponse>> delMyPhotos(Map<String, String> body) {
        // The caller's map is changed in place, and signing values overwrite any body entry with
        // the same key, e.g. a token already in the body would be replaced.
        body.putAll(getSignParam());
        return client.getApi().removeImgs(body);
    }

    // 上传照片
    public Observable<HttpResponse<Photo>> uploadImgs(int privateState, File... file) {
        Map<String, String> signParam = getSignParam();
        RequestBody appid = client.prepareStringPart(signParam.get("appid"));
        RequestBody sign = client.prepareStringPart(signParam.get("sign"));
        RequestBody timestamp = client.prepareStringPart(signParam.get("timestamp"));
        RequestBody token = client.prepareStringPart(signParam.get("token"));
        RequestBody ver = client.prepareStringPart(signParam.get("ver"));

        // private_state is sent as its decimal string, e.g. 0 becomes "0".
        RequestBody private_state = client.prepareStringPart(String.valueOf(privateState));


        List<MultipartBody.Part> images = new ArrayList<>();
        // Every file becomes a part with the same name filedata; with no files the list is empty
        // and the request carries only the text parts.
        for (int i = 0; i < file.length; i++) {
            images.add(client.prepareFilePart("filedata", file[i]));
        }

        return client.getApi().uploadImgs(appid, sign, timestamp, token, ver, private_state, images);
    }

    // 通过用户id获取照片
    public Observable<HttpResponse<ArrayList<Photo>>> getImgsById(long uid) {
        Map<String, String> signParam = getSignParam();
        signParam.put("targetUid", String.valueOf(uid));
        return client.getApi().getImgs(signParam);
    }


    // 上传照片
    public Observable<HttpResponse<Photo>> uploadPic(File... file) {
        // Same multipart layout as uploadImgs, but without a private_state part.
        Map<String, String> signParam = getSignParam();
        RequestBody appid = client.prepareStringPart(signParam.get("appid"));
        RequestBody sign = client.prepareStringPart(signParam.get("sign"));
        RequestBody timestamp = client.prepareStringPart(signParam.get("timestamp"));
        RequestBody token = client.prepareStringPart(signParam.get("token"));
        RequestBody ver = client.prepareStringPart(signParam.get("ver"));


        List<MultipartBody.Part> images = new ArrayList<>();
        for (int i = 0; i < file.length; i++) {
            images.add(client.prepareFilePart("filedata", file[i]));
        }

        return client.getApi().uploadPic(appid, sign, timestamp, token, ver, images);
    }

    // 获取照片礼物列表
    public Observable<HttpResponse<List<PwdGift>>> getPhotoGiftList() {
        HashMap<String, String> signParam = getSignParam();
        return client.getApi().getPhotoGiftList(signParam);
    }

    // 发送约照片
    public Observable<HttpResponse<String>> sendInviteMsg(long toUid, long giftId) {
        Map<String, String> signParam = getSignParam();
        signParam.put("toUid", String.valueOf(toUid));
        signParam.put("giftId", String.valueOf(giftId));
        return client.getApi().sendInviteMsg(signParam);
    }

    //  约照片 详情
    public Observable<HttpResponse<PhotoInviteDetail>> getInviteDetail(long userPhotoInviteId, long bottleId) {
        Map<String, String> signParam = getSignParam();
        signParam.put("userPhotoInviteId", String.valueOf(userPhotoInviteId));
        signParam.put("bottleId", String.valueOf(bottleId));
        return client.getApi().getInviteDetail(signParam);
    }

    // 上传照片
    public Observable<HttpResponse<Photo>> uploadPhoto(File file, Integer privateState) {
        // A null privateState falls back to 1 before the part is built, so privateState.toString()
        // below never sees null.
        if (privateState == null) {
            privateState = 1;
        }

        Map<String, String> signParam = getSignParam();
        RequestBody appid = client.prepareStringPart(signParam.get("appid"));
        RequestBody sign = client.prepareStringPart(signParam.get("sign"));
        RequestBody timestamp = client.prepareStringPart(signParam.get("timestamp"));
        RequestBody token = client.prepareStringPart(signParam.get("token"));
        RequestBody ver = client.prepareStringPart(signParam.get("ver"));

        RequestBody private_state = client.prepareStringPart(privateState.toString());

        List<MultipartBody.Part> images = new ArrayList<>();
        // Only one file is accepted, but the endpoint takes a list, so it is wrapped in a
        // one-element list.
        images.add(client.prepareFilePart("filedata", file));

        return client.getApi().uploadPhoto(appid, sign, timestamp, token, ver, private_state, images);
    }


    // 发送约照片信息
    public Observable<HttpResponse<String>> sendPhotoMsg(long privatePhotoId, long userPhotoInviteId, long bottleId, long uid) {
        Map<String, String> signParam = getSignParam();
        // The parameter privatePhotoId travels under the key photoId, and uid under targetUid.
        signParam.put("photoId", String.valueOf(privatePhotoId));
        signParam.put("userPhotoInviteId", String.valueOf(userPhotoInviteId));
        signParam.put("bottleId", String.valueOf(bottleId));
        signParam.put("targetUid", String.valueOf(uid));
        return client.getApi().sendPhotoMsg(signParam);
    }

    // 我的照片列表
    public Observable<HttpResponse<ListResponse<Photo>>> getMySelfPhotos() {
        Map<String, String> signParam = getSignParam();
        // pageNumber comes from the shared singleton page counter, e.g. after setCurrentPage(2)
        // the next call asks for page 2; call resetPage first to reload from page 1.
        signParam.put("pageNumber", String.valueOf(getCurrentPage()));
        return client.getApi().getMySelfPhotos(signParam);
    }

    // 删除照片
    public Observable<HttpResponse<String>> removePhoto(long photoId) {
        Map<String, String> signParam = getSignParam();
        signParam.put("photoId", String.valueOf(photoId));
        return client.getApi().removePhoto(signParam);
    }


    // 解锁图片
    public Observable<HttpResponse<Photo>> unlockPhoto(long userPhotoId, long userPhotoInviteId) {
        Map<String, String> signParam = getSignParam();
        // Both ids are sent by key, so swapping the two long arguments at a call site would not be
        // caught here.
        signParam.put("userPhotoInviteId", String.valueOf(userPhotoInviteId));
        signParam.put("userPhotoId", String.valueOf(userPhotoId));
        return client.getApi().unlockPhoto(signParam);
    }

    public Observable<HttpResponse<List<Photo>>> listUserPhotosByInvite(long userPhotoInviteId) {
        Map<String, String> signParam = getSignParam();
        signParam.put("userPhotoInviteId", String.valueOf(userPhotoInviteId));
        return client.getApi().listUserPhotosByInvite(signParam);
    }

    // 闪图
    public Observable<HttpResponse<PhotoInviteDetail>> loadFlashImg(long userPhotoInviteId) {
        // Sends the invite id under the same key, userPhotoInviteId, that getInviteDetail and
        // unlockPhoto use.
        Map<String, String> signParam = getSignParam();
        signParam.put("userPhotoInviteId", String.valueOf(userPhotoInviteId));
        return client.getApi().getFlashImg(signParam);
    }

}
