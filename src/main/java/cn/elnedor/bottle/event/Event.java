/*
 * Defines EventBus payloads as public nested classes with public mutable fields, plus static
 * helpers that each build one payload, fill it and post it on the default bus. Subscribers are
 * matched by the payload's class, so the class a helper builds decides who hears it. Several
 * classes, such as LoginEvent, LogoutEvent, OnWxLoginEvent, InstallEvent and ExitEvent, have no
 * helper here and must be built and posted directly. UpdateEvent is the generic channel: an int
 * type plus any object, posted through notify.
 */
package cn.elnedor.bottle.event;

import cn.elnedor.bottle.model.bean.Article;
import cn.elnedor.bottle.model.bean.ArticleCategory;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.model.bean.Wallet;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class Event {
    /**
     * Has no helper in this class, so whoever posts it must set user.
     */
    public static class LoginEvent {
        public User user;
    }

    public static class LogoutEvent {
    }

    public static class LoginChatRoomEvent {
    }

    public static class AttentionEvent {
    }

    public static class UpdateWalletEvent {
        public Wallet wallet;
    }

    /**
     * Filled by sendUpdatePhotosEvent, which stores the caller's lists by reference, so sender and
     * subscribers share the same ArrayList objects.
     */
    public static class UpdatePhotosEvent {
        public ArrayList<Photo> p1;
        public ArrayList<Photo> p2;
        public boolean refresh;
    }

    /**
     * Posted by the static method of the same name further down; the meaning of anim and type is
     * not fixed in this class.
     */
    public static class ThrowBottleEvent {
        public int anim;
        public int type;
        public String msg;
    }

    public static class RemoveBackEvent {
    }

    public static class OnWxLoginEvent {
        public String code;
    }

    /**
     * sendUpdateInfoEvent sets only user, so target stays null for events posted through that
     * helper.
     */
    public static class UpdateInfoEvent {
        public User user;

        public Class<?> target;
    }

    /**
     * Carries the Class handed to notifyFinish.
     */
    public static class FinishEvent{
        public Class<?> clazz;
    }

    /**
     * Posted by notifyUnReadMsgCount; it is a different class from UpdateUnReadMsgCountEvent, so
     * subscribers to one never receive the other.
     */
    public static class UpdateUnreadMsgEvent {
        public int unReadCount;
    }

    public static class MessageScrollToUnreadEvent {
    }

    public static class DelMsgsEvent {
        public long userId;
    }

    /**
     * Posted by rejectAnswer, which copies refuse as given, so this event can arrive with refuse
     * false.
     */
    public static class OnRefreshAnswerEvent {
        public long questionId;
        public boolean refuse;
    }

    public static class OnAskEvent {

    }

    public static class OnCallChangeEvent {
        public boolean isOpen;
    }

    public static class OnAvatarUpdateEvent {
        public String imgUrl;
    }

    public static class OnFunNameChangeEvent {
        public String nickName;
    }

    /**
     * Posted only by notifySecretMsgUnReadCount.
     */
    public static class UpdateUnReadMsgCountEvent{
        public int unReadCount;
    }

    public static class OnUpdateArticleCategoryEvent{
        public ArticleCategory category;
    }

    public static class OnDelArticleEvent{
        public long articleId;
    }

    public static class OnDelImgEvent{
        public int position;
    }

    public static class OneClickReLoginEvent {
    }

    public static class OnUpdatePayArticleEvent{
        public Article article;
    }

    /**
     * Posted by notifyPayPhoto, while notifyUploadPhoto posts OnUpdatePhotoEvent and
     * notifyUnlockBottlePhoto posts OnUnlockBottlePhotoEvent, although all three carry a single
     * Photo.
     */
    public static class OnUpdatePayPhotoEvent{
        public Photo photo;
    }

    public static class OnUnlockBottlePhotoEvent{
        public Photo photo;
    }

    public static final int UPDATE_PHONE = 100;

    public static class OnUpdatePhotoEvent{
        public Photo photo;
    }

    public static class OnUpdateFlashImgSeeEvent{

    }
    public static class OnUpdateLuckPanFinishEvent{

    }

    public static class OnPhotoInviteBottleSend{

    }

    /**消息*/
    public static class UpdateEvent {
        public int type;
        public Object object;

        /**
         * The constructor is package-private, so code outside this package can create an
         * UpdateEvent only through notify.
         */
        UpdateEvent(int type, Object object) {
            this.type = type;
            this.object = object;
        }
    }

    public static class OnTeenagerChangeEvent{
        public int status;
    }

    /**
     * Unlike the other payloads here, type must be given at construction, because no no-argument
     * constructor is declared.
     */
    public static class InstallEvent {
        public int type;

        public InstallEvent(int type) {
            this.type = type;
        }
    }

    public static class ExitEvent {
    }

    public static void sendTeenagerChangeEvent(int status){
        OnTeenagerChangeEvent event = new OnTeenagerChangeEvent();
        event.status = status;
        // post dispatches to every subscriber registered for this payload class on the
        // process-wide default bus, with delivery thread set by each subscriber's ThreadMode.
        EventBus.getDefault().post(event);
    }
    public static void sendUpdateInfoEvent(User user) {
        UpdateInfoEvent event = new UpdateInfoEvent();
        event.user = user;
        EventBus.getDefault().post(event);
    }

    public static void sendUpdateWalletEvent(Wallet wallet) {
        UpdateWalletEvent event = new UpdateWalletEvent();
        event.wallet = wallet;
        EventBus.getDefault().post(event);
    }

    /**
     * refresh is passed through untouched; the two lists may be null, since nothing here checks
     * them.
     */
    public static void sendUpdatePhotosEvent(ArrayList<Photo> photos, ArrayList<Photo> otherPhotos, boolean refresh) {
        UpdatePhotosEvent event = new UpdatePhotosEvent();
        event.p1 = photos;
        event.p2 = otherPhotos;
        event.refresh = refresh;
        EventBus.getDefault().post(event);
    }

    /**
     * A method may share its nested class's name because Java keeps method and type names in
     * separate namespaces.
     */
    public static void ThrowBottleEvent(int anim, int type, String msg) {
        ThrowBottleEvent event = new ThrowBottleEvent();
        event.anim = anim;
        event.type = type;
        event.msg = msg;
        EventBus.getDefault().post(event);
    }

    /**finish某个activity*/
    public static void notifyFinish(Class<?> clazz){
        FinishEvent finishEvent = new FinishEvent();
        finishEvent.clazz = clazz;
        EventBus.getDefault().post(finishEvent);
    }

    public static void notifyUnReadMsgCount(int unReadCount) {
        UpdateUnreadMsgEvent event = new UpdateUnreadMsgEvent();
        event.unReadCount = unReadCount;
        EventBus.getDefault().post(event);
    }

    /**
     * Posts a fresh field-less instance, so subscribers react to the event type alone;
     * notifyAskSuccess and notifyOneClickReLoginEvent work the same way.
     */
    public static void notifyMessageScrollToUnreadEvent() {
        MessageScrollToUnreadEvent event = new MessageScrollToUnreadEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * Fills DelMsgsEvent with the given userId.
     */
    public static void postDelBottleEvent(long userId) {
        DelMsgsEvent delMsgsEvent = new DelMsgsEvent();
        delMsgsEvent.userId = userId;
        EventBus.getDefault().post(delMsgsEvent);
    }

    public static void rejectAnswer(long questionId, boolean refuse) {
        OnRefreshAnswerEvent event = new OnRefreshAnswerEvent();
        event.questionId = questionId;
        event.refuse = refuse;
        EventBus.getDefault().post(event);
    }

    public static void notifyAskSuccess(){
        OnAskEvent onAskEvent = new OnAskEvent();
        EventBus.getDefault().post(onAskEvent);
    }

    public static void notifyCallChange(boolean isOpen){
        OnCallChangeEvent event = new OnCallChangeEvent();
        event.isOpen = isOpen;
        EventBus.getDefault().post(event);
    }

    public static void notifyAvatarUpdate(String imgUrl){
        OnAvatarUpdateEvent event = new OnAvatarUpdateEvent();
        event.imgUrl = imgUrl;
        EventBus.getDefault().post(event);
    }

    public static void notifyFunNameChange(String nickName){
        OnFunNameChangeEvent event = new OnFunNameChangeEvent();
        event.nickName = nickName;
        EventBus.getDefault().post(event);
    }

    public static void notifySecretMsgUnReadCount(int unReadCount){
        UpdateUnReadMsgCountEvent event = new UpdateUnReadMsgCountEvent();
        event.unReadCount = unReadCount;
        EventBus.getDefault().post(event);
    }

    public static void notifyArticleCategoryChange(ArticleCategory category){
        OnUpdateArticleCategoryEvent event = new OnUpdateArticleCategoryEvent();
        event.category = category;
        EventBus.getDefault().post(event);
    }

    public static void notifyDelArticle(long articleId){
        OnDelArticleEvent event = new OnDelArticleEvent();
        event.articleId = articleId;
        EventBus.getDefault().post(event);
    }

    /**
     * position is posted as given, with no range check.
     */
    public static void notifyDelImg(int position) {
        OnDelImgEvent event = new OnDelImgEvent();
        event.position = position;
        EventBus.getDefault().post(event);
    }

    public static void notifyOneClickReLoginEvent(){
        OneClickReLoginEvent event = new OneClickReLoginEvent();
        EventBus.getDefault().post(event);
    }

    public static void notifyPayArticle(Article article){
        OnUpdatePayArticleEvent event = new OnUpdatePayArticleEvent();
        event.article = article;
        EventBus.getDefault().post(event);
    }

    public static void notifyPayPhoto(Photo photo){
        OnUpdatePayPhotoEvent event = new OnUpdatePayPhotoEvent();
        event.photo = photo;
        EventBus.getDefault().post(event);
    }

    public static void notifyUnlockBottlePhoto(Photo photo){
        OnUnlockBottlePhotoEvent event = new OnUnlockBottlePhotoEvent();
        event.photo = photo;
        EventBus.getDefault().post(event);
    }

    public static void notifyUploadPhoto(Photo photo) {
        OnUpdatePhotoEvent event = new OnUpdatePhotoEvent();
        event.photo = photo;
        EventBus.getDefault().post(event);
    }

    public static <T> void notify(int type) {
        // Posts with a null object, so UpdateEvent subscribers must handle object being null.
        notify(type, null);
    }

    /**
     * Post event.
     *
     * @param type   the type
     * @param object the object
     * @param <T>    the type parameter
     */
    public static <T> void notify(int type, T object) {
        // object is stored as Object, so subscribers must cast it back themselves, choosing the
        // cast from type.
        UpdateEvent message = new UpdateEvent(type, object);
        EventBus.getDefault().post(message);
    }
}
