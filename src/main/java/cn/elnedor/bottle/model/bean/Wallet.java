/*
 * Holds a user's wallet as plain fields: separate money, wish-coin and diamond balances, VIP
 * status and end date, red packets left and an ID card photo link, stored with userId as the key.
 */
package cn.elnedor.bottle.model.bean;

import com.shizhefei.db.annotations.Id;

/**
 * Description:钱包数据类
 */
public class Wallet {
  /**
   * Primary key for the shizhefei db library, giving one stored wallet per user.
   */
  @Id
  private long userId;//设置主键
  /**
   * Each balance is held as a whole-number long; no rules link the three balances here.
   */
  private long leftMoney;// 货币
  private long leftBean;// 心愿币
  private long leftDiamond;// 钻石
  private int vip;// VIP

  public long getUserId() {
    return userId;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  /**
   * Kept as the raw string it arrives as; nothing here parses it.
   */
  private String vipEndDate;// VIP结束日期
  private int redpackNum;//红包剩余数
  private String idCardUrl;// 用户身份证照片

  public long getLeftMoney() {
    return leftMoney;
  }

  public void setLeftMoney(long leftMoney) {
    this.leftMoney = leftMoney;
  }

  public long getLeftBean() {
    return leftBean;
  }

  public void setLeftBean(long leftBean) {
    this.leftBean = leftBean;
  }

  public long getLeftDiamond() {
    return leftDiamond;
  }

  public void setLeftDiamond(long leftDiamond) {
    this.leftDiamond = leftDiamond;
  }

  public int getVip() {
    return vip;
  }

  public void setVip(int vip) {
    this.vip = vip;
  }

  public String getVipEndDate() {
    return vipEndDate;
  }

  public void setVipEndDate(String vipEndDate) {
    this.vipEndDate = vipEndDate;
  }

  public int getRedpackNum() {
    return redpackNum;
  }

  public void setRedpackNum(int redpackNum) {
    this.redpackNum = redpackNum;
  }

  public String getIdCardUrl() {
    return idCardUrl;
  }

  public void setIdCardUrl(String idCardUrl) {
    this.idCardUrl = idCardUrl;
  }
}
