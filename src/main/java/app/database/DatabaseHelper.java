package app.database;

import app.util.ContentUtils;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * DB工具类
 */
public class DatabaseHelper{

    public static DatabaseHelper instance = new DatabaseHelper();

    //SQLiteDatabase类的实质就是一个数据库。SQLiteDatabase是数据库的抽象表示
    public SQLiteDatabase db;
    public String dbPath;

    /**
     * Creates the user database folder if it is missing, then opens or creates dramelor.db inside it,
     * so the database is open as soon as the helper exists.
     */
    public DatabaseHelper(){
        File file = new File(ContentUtils.getUserDbDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        dbPath = file.getAbsolutePath() + "/dramelor.db";
        openDatabase();
    }

    /**
     * 重置实例
     */
    public static void reset(){
        // The next getInstance builds a new helper and opens the database again; the old handle is
        // closed, so DAOs made earlier must be created again.
        if (instance != null && instance.db != null) {
            instance.db.close();
        }
        instance = null;
    }

    /**
     * 单例模式
     */
    public static DatabaseHelper getInstance(){
        if (instance == null){
            instance = new DatabaseHelper();
        }
        return instance;
    }

    /**
     * 创建一个BaseDao对象
     * @param daoClass     （泛型）
     * @param modelClazz   （泛型）
     * @param <T>    泛型
     * @return       返回一个创建好的对象  （类型同 daoClass）
     */
    public synchronized <T extends BaseDao<M>, M> T createDao(Class<T> daoClass, Class<M> modelClazz) {
        // daoClass needs a public no-arg constructor; if it cannot be created, null is returned.
        BaseDao baseDao = null;
        try {
            baseDao = daoClass.newInstance();
            baseDao.open(modelClazz, db);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return (T) baseDao;
    }

    /**
     * SQLiteDatabase的openOrCreateDatabase函数
     */
    public final void openDatabase() {
        db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
    }

}
