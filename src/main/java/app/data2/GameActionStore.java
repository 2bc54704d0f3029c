/*
 * Queues game user actions in the GameUserAction table with synchronised set to 0, scoped to the
 * app's pid. queryUnsynced returns the pending rows for sending, and markSynchronised then flags
 * the sent _id values as done.
 */
package app.data2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.util.AndroidUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;

import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class GameActionStore extends LiveBaseModel{
    public static void insertAction(String actionType, Map<String,Object> ref){
        ContentValues values=new ContentValues();
        values.put("synchronised",0);
        values.put("action_type",actionType);
        // A null ref leaves the column out of the insert.
        if(ref!=null)
            values.put("ref", AndroidUtils.mapToJson(ref).toString());
        values.put("pid",getPid());

        getDatabase3().insert("GameUserAction",null,values);
    }

    public static Cursor queryUnsynced(){
        SQLiteDatabase db=getDatabase3();

        // The caller owns the returned cursor and must close it.
        return db.query("GameUserAction",new String[]{"_id",
                "action_type","ref","timestamp"},"pid = ? AND synchronised=0",new String[]{getPid()},null,null,null);
    }

    private static String getPid() {
        String pid = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getPid();

        return TextUtils.isEmpty(pid) ? "" : pid;
    }

    public static void markSynchronised(List<Integer> idList) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        // The ids are joined straight into the SQL. For example, [3, 7] gives "_id IN (3,7)". The
        // pid condition keeps other apps' rows untouched.
        getDatabase3().update("GameUserAction", values, "_id IN ("+TextUtils.join(",",idList)+") AND pid = ?", new String[]{getPid()});
    }
}
