/*
 * Wraps a NIM RecentContact in a mutable bean that adds a display nickname and avatar taken from
 * the NIM user cache. The static conver method copies the SDK fields, adjusts the unread count,
 * fills in the name and avatar, and then applies two flags read from the contact's extension map.
 * Equality and hashing use contactId alone, so in sets and maps two wrappers for the same contact
 * count as one, whatever their other fields hold.
 */
package cn.elnedor.bottle.model.bean;

import android.text.TextUtils;

import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.LogUtil;

import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.Map;
import java.util.Objects;

/**
 * Description:云信最新消息扩展,主要增加了用户昵称和头像(在IM好友没有保存的情况下)
 */
public class MyRecentContact {

  private String recentMessageId;
  private String contactId;
  private String content;
  private String fromAccount;

  /**
   * Name of the sender of the latest message, copied from the SDK; it is an empty string if
   * reading it threw.
   */
  private String fromNick;
  /**
   * Display name of the contact: the cached user name looked up by contactId, or fromNick when the
   * cache had none and the contact sent the latest message.
   */
  private String myNick;
  private String avatar;

  private int unreadCount;
  private long time;
  private long tag;
  private MsgAttachment attachment;

  private Map extension;// 最近联系人的扩展数据

  /**
   * The SDK object this bean was built from, kept so callers can still reach fields that are not
   * copied.
   */
  private RecentContact recentContact;

  private MsgTypeEnum msgType;
  private MsgStatusEnum msgStatus;
  private SessionTypeEnum sessionType;
  // 是否是开启了勿扰
  private int soundOff;// 0表示不是(初始值)，1表示是


  public String getContactId() {
    return contactId;
  }

  public void setContactId(String contactId) {
    this.contactId = contactId;
  }

  public String getFromAccount() {
    return fromAccount;
  }

  public void setFromAccount(String fromAccount) {
    this.fromAccount = fromAccount;
  }

  public String getFromNick() {
    return fromNick;
  }

  public void setFromNick(String fromNick) {
    this.fromNick = fromNick;
  }

  public String getAvatar() {
    return avatar;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public String getMyNick() {
    return myNick;
  }

  public void setMyNick(String myNick) {
    this.myNick = myNick;
  }

  public int getUnreadCount() {
    return unreadCount;
  }

  public void setUnreadCount(int unreadCount) {
    this.unreadCount = unreadCount;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public long getTag() {
    return tag;
  }

  public void setTag(long tag) {
    this.tag = tag;
  }

  public String getRecentMessageId() {
    return recentMessageId;
  }

  public void setRecentMessageId(String recentMessageId) {
    this.recentMessageId = recentMessageId;
  }

  public MsgTypeEnum getMsgType() {
    return msgType;
  }

  public void setMsgType(MsgTypeEnum msgType) {
    this.msgType = msgType;
  }

  public MsgStatusEnum getMsgStatus() {
    return msgStatus;
  }

  public void setMsgStatus(MsgStatusEnum msgStatus) {
    this.msgStatus = msgStatus;
  }

  public SessionTypeEnum getSessionType() {
    return sessionType;
  }

  public void setSessionType(SessionTypeEnum sessionType) {
    this.sessionType = sessionType;
  }

  public Map getExtension() {
    return extension;
  }

  public void setExtension(Map extension) {
    this.extension = extension;
  }

  public MsgAttachment getAttachment() {
    return attachment;
  }

  public void setAttachment(MsgAttachment attachment) {
    this.attachment = attachment;
  }

  public RecentContact getRecentContact() {
    return recentContact;
  }

  public void setRecentContact(RecentContact recentContact) {
    this.recentContact = recentContact;
  }

  public int getSoundOff() {
    return soundOff;
  }

  public void setSoundOff(int soundOff) {
    this.soundOff = soundOff;
  }

  /**
   * RecentContact 转换成Mycontact
   */
  public static MyRecentContact conver(RecentContact recentContact) {
    // A null input gives null, so callers must check the result before using it.
    if (recentContact == null) {
      return null;
    } else {
      MyRecentContact myContact = new MyRecentContact();

      myContact.setRecentContact(recentContact);
      myContact.setRecentMessageId(recentContact.getRecentMessageId());
      myContact.setContactId(recentContact.getContactId());

      myContact.setContent(recentContact.getContent());

      myContact.setFromAccount(recentContact.getFromAccount());
      // Reading fromNick is guarded; if it throws, the trace is printed and fromNick becomes an
      // empty string so conversion goes on.
      try {
        myContact.setFromNick(recentContact.getFromNick());
      } catch (Exception e) {
        e.printStackTrace();
        myContact.setFromNick("");
      }

      myContact.setAttachment(recentContact.getAttachment());

      myContact.setExtension(recentContact.getExtension());
      myContact.setMsgStatus(recentContact.getMsgStatus());
      myContact.setMsgType(recentContact.getMsgType());
      myContact.setSessionType(recentContact.getSessionType());
      myContact.setTag(recentContact.getTag());
      myContact.setTime(recentContact.getTime());

      // A status of unread with a count of 0 is shown as one unread message, for example count 0
      // with status unread gives 1.
      if (recentContact.getUnreadCount() == 0 && recentContact.getMsgStatus()
          .equals(MsgStatusEnum.unread)) {// 状态为未读但未读数为0时，按1条未读处理
        myContact.setUnreadCount(1);
      } else {
        myContact.setUnreadCount(recentContact.getUnreadCount());
      }
      L.d("-----------conver user-----------");
      // myNick is still null on a fresh object, so this lookup always runs; it is keyed by
      // contactId, not by the sender's account.
      if (TextUtils.isEmpty(myContact.getMyNick())) {
        UserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(recentContact.getContactId());
        if (userInfo != null) {
          myContact.setMyNick(userInfo.getName());
          myContact.setAvatar(userInfo.getAvatar());
        } else {
          L.e("account: " + recentContact.getContactId() + " is null!!");
        }
      }

      // Falls back to fromNick only when the cache gave no name and the contact sent the latest
      // message; if someone else sent it, fromNick would name the wrong person.
      if (myContact.getMyNick() == null && recentContact.getContactId()
          .equals(recentContact.getFromAccount())) {
        myContact.setMyNick(recentContact.getFromNick());
      }

      // A true isSoundOff entry (cast to Boolean) marks the contact as muted and clears the unread
      // count, overriding the value set above.
      if (recentContact.getExtension() != null && recentContact.getExtension()
          .containsKey("isSoundOff")) {
        Boolean soundOff = (Boolean) recentContact.getExtension().get("isSoundOff");
        if (soundOff != null && soundOff) {
          myContact.setSoundOff(1);
          myContact.setUnreadCount(0);
        }
      }

      // Runs after the mute step, so an unRead value of 1 brings the count back: muted with 5
      // unread becomes 0 here, then 1.
      if (recentContact.getExtension() != null && recentContact.getExtension()
          .containsKey("unRead")) {
        Integer unRead = (Integer) recentContact.getExtension().get("unRead");
        if (unRead != null) {
          LogUtil.d("unRead::" + unRead);
          if (unRead.equals(1) && myContact.getUnreadCount() == 0) {
            myContact.setUnreadCount(1);
          }
        }
      }

      return myContact;
    }
  }

  /**
   * Only contactId is compared, and two null ids count as equal.
   */
  @Override
  public boolean equals(Object obj) {

    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    MyRecentContact contact = (MyRecentContact) obj;
    return Objects.equals(contactId, contact.contactId);
  }

  @Override
  public int hashCode() {

    // Hashes the same single field that equals compares, so the two stay consistent.
    return Objects.hashCode(contactId);
  }


}
