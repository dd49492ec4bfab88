/*
 * Reads and writes single string values in the private preferences file rmbNoteShared. saveShared
 * commits each write before returning, and readShared returns a one-entry map holding "" for a
 * missing key.
 */
package top.ixvelia.rmbnote;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class ShareHelper {
    //这个是操作Context的
    private Context mContext;

    /**
     * Leaves mContext null, so saveShared and readShared work only on an instance built with a
     * Context.
     */
    public ShareHelper() {
    }

    public ShareHelper(Context mContext) {
        this.mContext = mContext;
    }

    public void saveShared(String sharedKey, String sharedValue) {
        SharedPreferences sp = mContext.getSharedPreferences("rmbNoteShared",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(sharedKey, sharedValue);
        editor.commit();
    }

    public Map<String, String> readShared(String sharedKey) {
        Map<String, String> data = new HashMap<String, String>();
        SharedPreferences sp = mContext.getSharedPreferences("rmbNoteShared",
                Context.MODE_PRIVATE);
        data.put(sharedKey, sp.getString(sharedKey, ""));
        return data;
    }
}
