/*
 * Wraps one shared DBExecutor behind a lazily created singleton, and each data method hands
 * straight off to it. setup(context) must run before any data method: until then db is null and
 * every call throws NullPointerException.
 */
package cn.elnedor.bottle.db;

import android.content.Context;

import com.shizhefei.db.DBExecutor;

import java.util.List;

public final class AppDatabase {

    public static final String NAME = "Database";
    public static final int VERSION = 1;

    private DBExecutor db;

    public static AppDatabase getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static AppDatabase INSTANCE = new AppDatabase();
    }

    private AppDatabase() {

    }

    public static void setup(Context context){
        // Touching SingletonHolder here creates the instance if it does not exist yet, so setup
        // may run before or after getInstance.
        SingletonHolder.INSTANCE.db = DBExecutor.getInstance(context);
    }

    /**
     * 清空数据库某个表的信息
     */
    public void clearTableDatas(Class<?> clazz){
        db.deleteAll(clazz);
    }

    /**
     * 通过id查找实体
     * @param id 实体id
     */
    public <T> T find(Class<?> clazzType,
                      Object id) {
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) db.findById(clazzType, id);
    }

    /**
     * 更新或插入
     */
    public <T> void updateOrInsertById(T t) {
        db.updateOrInsertById(t);
    }

    /**
     * 保存列表
     *
     * @param list 列表
     */
    public <T> void save(List<T> list) {
        db.updateAllOrInsertById(list);
    }

    /**
     * 查询所有的列表
     */
    public <T> List<T> findAll(Class<T> clazz){
        return db.findAll(clazz);
    }
}
