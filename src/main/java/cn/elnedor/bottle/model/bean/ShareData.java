/*
 * Holds the data for the invite screen: how many friends joined or earned income, reward lines, a
 * QR code link and a title, stored with userId as the key. getNotes builds and caches one display
 * string from the reward lines.
 */
package cn.elnedor.bottle.model.bean;

import android.text.TextUtils;

import com.shizhefei.db.annotations.Id;

import java.util.List;

/**
 * Description:邀请界面显示数据获取接口返回
 */
public class ShareData {
    /**
     * Marks userId as the primary key for the shizhefei db library, so each user has one stored
     * row.
     */
    @Id
    private long userId;//设置主键
    private int invitedCount;// 已有多少好友加入

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    private String notes;// 拼接awardNotes获取
    private List<String> awardNotes;// 可以获得多少奖励
    private int invitedInCome;// 已获得收益的好友个数
    private String invitedNote;//已有n好友获取过收益
    private String qrCodeUrl;// app二维码
    private String title;// 邀请界面title

    public List<String> getAwardNotes() {
        return awardNotes;
    }

    public void setAwardNotes(List<String> awardNotes) {
        this.awardNotes = awardNotes;
    }

    public int getInvitedCount() {
        return invitedCount;
    }

    public void setInvitedCount(int invitedCount) {
        this.invitedCount = invitedCount;
    }

    public int getInvitedInCome() {
        return invitedInCome;
    }

    public void setInvitedInCome(int invitedInCome) {
        this.invitedInCome = invitedInCome;
    }

    public String getInvitedNote() {
        return invitedNote;
    }

    public void setInvitedNote(String invitedNote) {
        this.invitedNote = invitedNote;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Builds the string only while notes is null or empty, joining awardNotes with "<br />" and
     * storing the result. For example ["A","B","C"] gives "A<br />B<br />C", and null awardNotes
     * gives "". Because the result is cached, later changes to awardNotes do not show until notes
     * is set back to empty.
     */
    public String getNotes() {
        if (TextUtils.isEmpty(notes)) {
            notes = "";
            if (awardNotes != null) {
                for (int i = 0; i < awardNotes.size(); i++) {
                    notes = notes + awardNotes.get(i);
                    if (i < awardNotes.size() - 1)
                        notes = notes + "<br />";
                }
            }
        }
        return notes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
