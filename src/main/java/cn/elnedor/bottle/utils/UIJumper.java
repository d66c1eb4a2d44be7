/*
 * Builds and starts the intents that move the user between the app's screens. Most methods pack
 * arguments into a Bundle and wrap it in a PageSwitchBean with a fragment class name, a back-stack
 * flag and an animation. That bean goes under the "switch" extra of an Intent aimed at
 * ModuleActivity or SingleActivity, which hosts the named fragment. The openPage overloads chain
 * down to the five-argument form, so most screens share one launch path. Methods that need their
 * own transition or intent flags build the intent themselves and call overridePendingTransition
 * after startActivity. The two photo-crop helpers start a crop activity whose result comes back
 * through the caller's onActivityResult.
 */
package cn.elnedor.bottle.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.core.bean.PageSwitchBean;
import cn.elnedor.bottle.core.utils.PageSwitchAmin;
import cn.elnedor.bottle.model.bean.ActivityMatch;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.model.bean.Question;
import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.ModuleActivity;
import cn.elnedor.bottle.ui.SingleActivity;
import cn.elnedor.bottle.ui.find.FunMeetCategoryFragment;
import cn.elnedor.bottle.ui.find.FunMeetDetailFragment;
import cn.elnedor.bottle.ui.find.FunMeetHisFragment;
import cn.elnedor.bottle.ui.find.FunMeetListFragment;
import cn.elnedor.bottle.ui.find.RankFragment;
import cn.elnedor.bottle.ui.fragment.LoginFragment;
import cn.elnedor.bottle.ui.fragment.WebFragment;
import cn.elnedor.bottle.ui.luckpan.LuckPanSendFragment;
import cn.elnedor.bottle.ui.message.CallFragment;
import cn.elnedor.bottle.ui.message.ChatFragment;
import cn.elnedor.bottle.ui.message.ChatSessionFragment;
import cn.elnedor.bottle.ui.message.ImagesFragment;
import cn.elnedor.bottle.ui.message.ReportUser2Fragment;
import cn.elnedor.bottle.ui.message.ReportUserFragment;
import cn.elnedor.bottle.ui.persion.BindingFragment;
import cn.elnedor.bottle.ui.persion.EditFragment;
import cn.elnedor.bottle.ui.persion.InfoFragment;
import cn.elnedor.bottle.ui.persion.LoveInfoFragment;
import cn.elnedor.bottle.ui.persion.PerfectDataFragment;
import cn.elnedor.bottle.ui.persion.RecordsFragment;
import cn.elnedor.bottle.ui.persion.SettingFragment;
import cn.elnedor.bottle.ui.persion.UserChatSettingFragment;
import cn.elnedor.bottle.ui.persion.UserInfoFragment;
import cn.elnedor.bottle.ui.question.AskQuestionFragment;
import cn.elnedor.bottle.ui.question.HisQuestionFragment;
import cn.elnedor.bottle.ui.question.MyQuestionFragment;
import cn.elnedor.bottle.ui.question.QuestionDetailsFragment;
import cn.elnedor.bottle.ui.secretmsg.FriendApplyFragment;
import cn.elnedor.bottle.ui.secretmsg.SecretMsgFragment;
import cn.elnedor.bottle.ui.takephoto.PhotoInviteFragment;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds only static methods, and every call creates a new Bundle and Intent, so calls share no
 * state.
 */
public class UIJumper {


    /**
     * Private so the class is never instantiated; every entry point is static.
     */
    private UIJumper() {

    }



    /**
     * 首页
     *
     * @param context context
     */
    public static void go2Home(Context context) {
        // Starts MainActivity with no extras and no transition override, so any Context that can
        // start activities works here.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * 登录
     *
     * @param context
     */
    public static void go2Login(Activity context) {
        // Defaults isBack to true.
        go2Login(context, true);
    }

    /**
     * 登录
     *
     * @param context
     */
    public static void go2Login(Activity context, boolean isBack) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBack", isBack);
        // The bean asks for no back-stack entry and uses the b2b animation; its getAnim pair is
        // reused below for the window transition.
        PageSwitchBean pageSwitchBean = new PageSwitchBean(false, LoginFragment.class.getName(), bundle, PageSwitchAmin.b2b);
        Intent intent = new Intent(context, SingleActivity.class);
        intent.putExtra("switch", pageSwitchBean);
        context.startActivity(intent);
        // Must follow startActivity for the animations to apply to this switch; index 0 is passed
        // as the enter animation and index 1 as the exit animation.
        context.overridePendingTransition(pageSwitchBean.getAnim()[0], pageSwitchBean.getAnim()[1]);
    }

    /**
     * 完善资料
     *
     * @param context
     */
    public static void perfectData(Activity context) {
        // The bean records t2r, but the transition applied below uses the fixed in_from_top and
        // out_to_bottom resources, not the bean's animation pair.
        PageSwitchBean pageSwitchBean = new PageSwitchBean(true, PerfectDataFragment.class.getName(), new Bundle(), PageSwitchAmin.t2r);
        Intent intent = new Intent(context, ModuleActivity.class);
        intent.putExtra("switch", pageSwitchBean);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
    }


    /**
     * 绑定手机
     *
     * @param context
     */
    public static void bindingMobile(Activity context) {
        // Same launch as perfectData, but for BindingFragment: ModuleActivity, an empty Bundle and
        // the fixed top-to-bottom transition.
        PageSwitchBean pageSwitchBean = new PageSwitchBean(true, BindingFragment.class.getName(), new Bundle(), PageSwitchAmin.t2r);
        Intent intent = new Intent(context, ModuleActivity.class);
        intent.putExtra("switch", pageSwitchBean);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
    }

    /**
     * 查看用户信息
     *
     * @param context
     * @param userId
     */
    public static void showUserInfo(Activity context, String userId) {
        // userId goes in as a String here, unlike the long targetUid used by most other pages.
        final String f = UserInfoFragment.class.getName();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        openPage(context, f, bundle);
    }

    /**
     * 编辑个人资料
     *
     * @param context
     */
    public static void editUserInfo(Activity context, int type,
                                    ArrayList<Photo> photos, ArrayList<Photo> extraPhotos) {

        // Goes through openPage(Context, String, Bundle), which ends in ModuleActivity with the
        // back stack on and the slide animation.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        openPage(context, EditFragment.class.getName(), bundle);
    }

    /**
     * 编辑交友昵称
     *
     * @param context
     */
    public static void editFunNick(Activity context, String nickname) {

        Bundle bundle = new Bundle();
        // Uses a fixed type of 3 paired with the current nickname, whereas editUserInfo takes its
        // type from the caller; both open EditFragment.
        bundle.putInt("type", 3);
        bundle.putString("nickname", nickname);
        openPage(context, EditFragment.class.getName(), bundle);
    }

    public static void showSetting(Activity context) {
        // A null bundle is passed straight into the PageSwitchBean, so the fragment gets no
        // arguments from this call.
        openPage(context, SettingFragment.class.getName(), null);
    }

    /**
     * 记录分页
     *
     * @param activity
     * @param type
     */
    public static void showRecords(Activity activity, int type) {
        Bundle bundle = new Bundle();
        // type is forwarded unchanged, and RecordsFragment decides what it selects.
        bundle.putInt("type", type);
        openPage(activity, RecordsFragment.class.getName(), bundle);
    }


    public static void openPage(Context context, String fragment) {
        // Shortest entry into the openPage chain: null bundle, then showTitleBar true, then
        // addToBackStack true, ending in the five-argument overload.
        openPage(context, fragment, null);
    }


    /**
     * 查看我的问题
     *
     * @param context
     */
    public static void openMyQuestion(Activity context, boolean type) {
        final String f = MyQuestionFragment.class.getName();
        Bundle bundle = new Bundle();
        // The flag is stored as a boolean under "type", while other pages store an int under that
        // key, so it has to be read back with getBoolean.
        bundle.putBoolean("type", type);
        openPage(context, f, bundle);
    }



    /*********************************************************消息***********************************************************/


    public static void openChatRoom(Activity context, long targetUId, String nickname) {
        final String f = ChatSessionFragment.class.getName();
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUId);
        bundle.putString("nickname", nickname);
        // Opens in SingleActivity instead of ModuleActivity, with the slide transition applied
        // because the last argument is true.
        openSinglePage(context, f, bundle, true);
    }


    public static void openSecretMsg(Activity context, long targetUId, String nickname) {
        final String f = SecretMsgFragment.class.getName();
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUId);
        bundle.putString("nickname", nickname);
        // The trailing true selects the four-argument overload, so the page opens in
        // ModuleActivity on the back stack without an explicit transition override.
        openPage(context, f, bundle, true);
    }


    public static void openFriendApply(Activity context, long targetUId) {
        final String f = FriendApplyFragment.class.getName();
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUId);
        // Sends only the target id.
        openPage(context, f, bundle);
    }


    /*********************************************************个人信息***********************************************************/

    /**
     * 个人/公共信息
     *
     * @param activity
     * @param targetUid
     * @param isBack
     */
    public static void showInfo(Activity activity, long targetUid, boolean isBack) {
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUid);
        // isBack is passed through unchanged for InfoFragment to read.
        bundle.putBoolean("isBack", isBack);
        openPage(activity, InfoFragment.class.getName(), bundle);
    }


    public static void showUserChatSetting(Activity activity, long targetUid, boolean isBack) {
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUid);
        bundle.putBoolean("isBack", isBack);
        // Same argument layout as showInfo, aimed at UserChatSettingFragment.
        openPage(activity, UserChatSettingFragment.class.getName(), bundle);
    }


    /*********************************************************其他***********************************************************/


    /**
     * 打开webPage
     * @param activity
     * @param url
     * @param title
     */
    public static void openWeb(Activity activity,String url,String title) {

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        // Loads the URL inside the app's WebFragment; openBrowser below hands the URL to an
        // external app instead.
        openPage(activity, WebFragment.class.getName(), bundle);
    }



    public static void openBrowser(final Context context, final String url) {
        LogUtil.d("openurl20:" + url);

        Intent intent = new Intent();
        // This string equals Intent.ACTION_VIEW. Android picks an activity that handles the URI's
        // scheme, and startActivity throws ActivityNotFoundException if there is none.
        intent.setAction("android.intent.action.VIEW");
        // Uri.parse throws NullPointerException for a null url, before any activity is looked up.
        Uri Uri2 = Uri.parse(url);
        intent.setData(Uri2);
        LogUtil.d("openurl2:" + url);
        context.startActivity(intent);

    }



    public static void openPage(Context context, String fragment, Bundle bundle) {
        // Defaults showTitleBar to true and continues down the chain.
        openPage(context, fragment, bundle, true);
    }

    /**
     * 打开单页,页面切换动画
     *
     * @param addToBackStack
     * @param showTitleBar
     * @param context        上下文对象用于创建Intent和启动Activity
     * @param fragment       表示想要打开的目标UI,用于传递给目标UI所关联的Activity,
     *                       该类最终必须要继承扩展自Fragment
     * @param bundle         附加参数
     */
    public static void openPage(Context context, String fragment, Bundle bundle, boolean addToBackStack, boolean showTitleBar) {
        // No overridePendingTransition follows, because Context has no such method; the slide
        // animation is carried only inside the bean.
        PageSwitchBean bean = new PageSwitchBean(addToBackStack, fragment, bundle, PageSwitchAmin.slide);
        Intent intent = new Intent(context, ModuleActivity.class);
        intent.putExtra("switch", bean);
        context.startActivity(intent);
    }

    public static void openPage(Context context, String fragment, Bundle bundle, boolean showTitleBar) {
        // Always adds the page to the back stack.
        openPage(context, fragment, bundle, true, showTitleBar);
    }


    /**
     * 在SingleActivity中打开页面
     *
     * @param context
     * @param clz
     * @param bundle
     */
    public static void openSinglePage(Activity context, String clz, Bundle bundle, boolean isOverridePendingTransition) {
        // Always adds the page to the back stack with the slide animation; only the window
        // transition is optional.
        PageSwitchBean bean = new PageSwitchBean(true, clz, bundle, PageSwitchAmin.slide);
        Intent intent = new Intent(context, SingleActivity.class);
        intent.putExtra("switch", bean);
        context.startActivity(intent);
        if (isOverridePendingTransition) {
            // overridePendingTransition必须在startActivity或finish方法之后调用
            context.overridePendingTransition(bean.getAnim()[0], bean.getAnim()[1]);
        }
    }





    /**
     * 将图片裁剪为正方形并输出到指定路径
     *
     * @param activity
     */
    public static void startPhotoZoom(Activity activity, Uri uri, String path) {


        // AppUtils.fromFile turns the output path into the Uri that the crop library writes to.
        Uri uri2 = AppUtils.fromFile(new File(path));

        // The Crop builder forces a 1:1 crop and starts its crop activity for a result on the
        // given activity. The outcome arrives in that activity's onActivityResult under the
        // library's own request code.
        new Crop(uri).output(uri2).asSquare().start(activity);

    }

    public static void startPhotoZoom(Activity activity, int requestCode, Uri uri, String outputPath) throws Exception {

        // Uses the system camera crop action instead of the Crop library, so the result returns
        // under the caller's requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // uri的scheme如果为file,有可能导致跨越文件边界的问题的发生
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect values are sent as given; outputX and outputY then ask for a saved image of
        // 1080 by 1080 pixels.
        intent.putExtra("aspectX", 998);
        intent.putExtra("aspectY", 999);
        intent.putExtra("outputX", 1080);
        intent.putExtra("outputY", 1080);
        // With return-data false, the cropper writes the image to this Uri instead of putting a
        // bitmap in the result extras, which keeps large images out of the result Intent.
        intent.putExtra("output", AppUtils.fromFile(new File(outputPath)));//裁剪结果输出到outputPath
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);

        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("scale", true);
        // Passes the enum's name, "JPEG", as the requested output format.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());


        // If no app handles the crop action, startActivityForResult throws
        // ActivityNotFoundException, which the throws clause lets reach the caller.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startChatting(final Activity activity, String account) {
        Bundle bundle = new Bundle();
        // account must be a decimal number string; otherwise Long.parseLong throws
        // NumberFormatException before anything starts.
        bundle.putLong("targetUid", Long.parseLong(account));
        // The NIM UIKit P2P session customization is stored in the bundle as a Serializable for
        // ChatFragment.
        bundle.putSerializable("customization", NimUIKitImpl.getCommonP2PSessionCustomization());
        String f = ChatFragment.class.getName();

        PageSwitchBean bean = new PageSwitchBean(true, f, bundle, PageSwitchAmin.slide);
        Intent intent = new Intent();
        intent.putExtra("switch", bean);
        intent.setClass(activity, ModuleActivity.class);

        // With CLEAR_TOP plus SINGLE_TOP, an existing ModuleActivity in the task has the
        // activities above it closed. It then gets this intent through onNewIntent instead of
        // being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // Called after startActivity, as the transition override requires.
        activity.overridePendingTransition(bean.getAnim()[0], bean.getAnim()[1]);
    }



    public static void showImages(Activity context, String title, ArrayList<Photo> photos, int anchor, int type) {
        // Defaults to showing the title bar and hiding the delete option.
        showImages(context, title, photos, anchor, true, false, type);
    }

    public static void showImages(Activity context, String title, ArrayList<Photo> photos, int anchor, boolean showTitleBar, boolean showDelete, int type) {

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", title);
        bundle.putInt("anchor", anchor);
        // The photo list travels as a Serializable ArrayList, while anchor and type are passed
        // through unchanged.
        bundle.putSerializable("list", photos);
        bundle.putBoolean("showDelete", showDelete);
        bundle.putBoolean("showTitleBar", showTitleBar);
        openPage(context, ImagesFragment.class.getName(), bundle, showTitleBar, true);
    }



    public static void showImagesFromBottle(Activity context, String title, ArrayList<Photo> photos, int anchor, boolean showTitleBar, boolean showDelete, int type) {

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // fromType 2 is the only key this method adds beyond the bundle that showImages builds.
        bundle.putInt("fromType", 2);

        bundle.putString("title", title);
        bundle.putInt("anchor", anchor);
        bundle.putSerializable("list", photos);
        bundle.putBoolean("showDelete", showDelete);
        bundle.putBoolean("showTitleBar", showTitleBar);
        openPage(context, ImagesFragment.class.getName(), bundle, showTitleBar, true);
    }




    /**
     * 举报
     * @param context
     * @param targetUId
     */
    public static void report(Activity context, long targetUId) {
        final String f = ReportUserFragment.class.getName();
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUId);
        // Opens ReportUserFragment with only the target id; report2 below also sends a type and
        // replaces the current screen.
        openPage(context, f, bundle);
    }


    /**
     * 举报
     * @param activity
     * @param targetUId
     */
    public static void report2(Activity activity, long targetUId, int type) {
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUId);
        bundle.putInt("type", type);
        PageSwitchBean bean = new PageSwitchBean(true, ReportUser2Fragment.class.getName(), bundle, PageSwitchAmin.slide);
        Intent intent = new Intent(activity, ModuleActivity.class);
        intent.putExtra("switch", bean);
        activity.startActivity(intent);
        // The calling activity finishes right after the launch, so pressing back on the report
        // page does not return to it.
        activity.finish();
        // Placed after both startActivity and finish so the transition applies to this switch.
        activity.overridePendingTransition(bean.getAnim()[0], bean.getAnim()[1]);
    }

    /**
     * 排行
     * @param activity
     * @param bean
     */
    public static void showUserRank(Activity activity, ActivityMatch  bean, boolean showTitleBar) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", bean);
        // Uses the four-argument openPage, so showTitleBar is forwarded down the chain and the
        // back-stack flag stays true.
        openPage(activity, RankFragment.class.getName(), bundle,showTitleBar);

    }



    /**
     * Love
     * @param context
     * @param targetUid
     */
    public static void showLove(Context context, long targetUid,String nickname) {
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUid);
        bundle.putString("nickname", nickname);
        // Accepts any Context, because this path only needs startActivity.
        openPage(context, LoveInfoFragment.class.getName(), bundle);
    }



    /**
     * 他的问题
     *
     * @param context
     * @param targetUid
     * @param nickname
     */
    public static void showQuestion(Activity context, long targetUid,String nickname,Integer type) {

        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUid);
        // putInt auto-unboxes type, so a null Integer throws NullPointerException here.
        bundle.putInt("fromType", type);
        bundle.putString("nickname", nickname);
        openPage(context, HisQuestionFragment.class.getName(), bundle);
    }

    public static void showQuestion(Activity context, long targetUid,String nickname) {
        // Defaults fromType to 1.
        showQuestion(context,targetUid,nickname,1);

    }




    /**
     * 问他更多
     * @param context
     * @param targetUid
     */
    public static void askQuestion(Activity context, long targetUid,String nickname,Integer fromType) {
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUid);
        bundle.putString("nickname", nickname);
        // As in showQuestion, a null fromType fails when it is unboxed.
        bundle.putInt("fromType", fromType);
        openPage(context, AskQuestionFragment.class.getName(), bundle);
    }

    /**
     * 问题详情
     * @param context
     * @param question
     * @param askme
     */
    public static void go2Question(Activity context, Question question,boolean askme) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("askme",askme);
        // question must be non-null; its type, status and id are copied so the detail page opens
        // with them already set.
        bundle.putInt("type", question.getType());
        bundle.putInt("status", question.getStatus());
        bundle.putLong("questionId", question.getId());
        openPage(context, QuestionDetailsFragment.class.getName(), bundle);
    }


    /**
     * 问题详情
     * @param context
     * @param quetionId
     * @param askme
     */
    public static void go2Question(Activity context, long quetionId,boolean askme) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("askme",askme);
        // Sends only the id and askme; Bundle.getInt returns 0 for the absent type and status
        // keys.
        bundle.putLong("questionId", quetionId);
        openPage(context, QuestionDetailsFragment.class.getName(), bundle);

    }



    /**
     * 语音通话
     * @param context
     * @param targetUid
     * @param targetUid2
     */
    public static void call(Activity context, Long targetUid, String targetUid2) {
        Bundle bundle = new Bundle();
        // targetUid is a boxed Long, so a null value throws NullPointerException on unboxing; the
        // second id travels as a String under "data".
        bundle.putLong("targetUid", targetUid);
        bundle.putString("data", targetUid2);
        String f =CallFragment.class.getName();
        // Kept off the back stack and opened in SingleActivity with the slide transition.
        PageSwitchBean bean = new PageSwitchBean(false, f, bundle, PageSwitchAmin.slide);
        Intent intent = new Intent(context, SingleActivity.class);
        intent.putExtra("switch", bean);
        context.startActivity(intent);
        context.overridePendingTransition(bean.getAnim()[0], bean.getAnim()[1]);
    }


    public static void OpenFunByType(Activity context, int type, long articleCategoryId, String title, String subtitle) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putLong("articleCategoryId", articleCategoryId);
        bundle.putString("title", title);
        bundle.putString("subtitle", subtitle);
        // Sets addToBackStack to true explicitly; the category id, title and subtitle go to
        // FunMeetListFragment.
        openPage(context, FunMeetListFragment.class.getName(), bundle, true, true);
    }

    /**
     * 打开交友用户资料
     * @param context
     * @param targetUid
     */
    public static void OpenFunByUID(Activity context, long targetUid) {
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUid);
        // Five-argument form with the back stack on.
        openPage(context, FunMeetHisFragment.class.getName(), bundle, true, true);
    }




    public static void OpenFunByID(Activity context, long id, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putLong("articleId", id);
        // Uses the default chain, so the detail page goes on the back stack with the title-bar
        // flag true.
        openPage(context, FunMeetDetailFragment.class.getName(), bundle);
    }



    /**
     * 展现美文分类界面
     * @param activity
     * @param type
     */
    public static void OpenFunTypeByID(Activity activity, int type, boolean showBck) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // isBack stores the inverse of showBck: passing showBck true gives isBack false.
        bundle.putBoolean("isBack", !showBck);
        // Unlike the other pages, this one passes addToBackStack false.
        openPage(activity, FunMeetCategoryFragment.class.getName(), bundle,false, true);
    }


    public static void OpenTakePhotoFromBottle(Activity activity, long bottleId) {
        Bundle bundle = new Bundle();
        // Three methods open PhotoInviteFragment and differ only in the key they set: bottleId, id
        // or targetUid.
        bundle.putLong("bottleId", bottleId);
        openPage(activity, PhotoInviteFragment.class.getName(), bundle);
    }


    public static void OpenTakePhoto(Activity activity,long id) {
        Bundle bundle = new Bundle();
        // Sends the id under the plain "id" key.
        bundle.putLong("id", id);
        openPage(activity, PhotoInviteFragment.class.getName(), bundle);
    }


    /**
     * 授权闪照
     * @param activity
     * @param targetUId
     */
    public static void OpenFlashPhoto(Activity activity, long targetUId) {
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUId);
        // Same target fragment, keyed by targetUid this time.
        openPage(activity, PhotoInviteFragment.class.getName(), bundle);
    }



    public static void OpenLuckPanSendPage(Activity activity,long targetUId) {
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUId);
        // Opens LuckPanSendFragment through the default chain with only the target id.
        openPage(activity, LuckPanSendFragment.class.getName(), bundle);
    }

}
