/*
 * Names and version for the gift database; raising VERSION makes DBHelper drop and recreate the
 * table.
 */
package com.netease.nim.uikit.bottle.db;

public interface DBInfo {
    int VERSION = 2;
    String DB_NAME = "pwd_gift.db";
    String TABLE_NAME = "t_pwd_gift";

    String C_UUID = "uuid";
    String C_ISOPEN = "is_open";
    String C_GIFT_SEND_ID = "gift_send_id";
    String C_SAVE_USER_ID = "save_user_id";
}
