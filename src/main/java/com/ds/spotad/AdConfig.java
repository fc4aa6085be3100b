/*
 * Keeps one shared ad configuration: seven endpoint strings decoded once when the class loads,
 * plus a spot count and four boolean flags that are mirrored into stored preferences. Each setter
 * updates its field and then persists it. Each boolean getter re-reads the stored value, so the
 * field only caches the last read or write. The spot count is read from storage only while the
 * cached value is still 3.
 */
package com.ds.spotad;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.Serializable;

public final class AdConfig implements Serializable {
    /**
     * These stay empty strings until the static block below assigns them.
     */
    static String secondEndpoint = "";
    static String firstEndpoint = "";
    static String thirdEndpoint = "";
    static String fourthEndpoint = "";
    static String fifthEndpoint = "";
    static String sixthEndpoint = "";
    static String seventhEndpoint = "";
    private int spotNum = 3; // 取值范围 1~3，默认 3

    private boolean closeType = false;

    private boolean listType = false;
    private boolean hideType = false;
    private boolean dlType = false;

    public AdConfig() {
    }

    /**
     * Created lazily on the first getInstance call; the public constructor still allows separate
     * instances, which start from the field defaults.
     */
    private static AdConfig instance = null;

    public static AdConfig getInstance() {
        if (instance == null)
            instance = new AdConfig();
        return instance;
    }

    static {
        // Assignments run in order, so if one decode throws IOException, that field and every
        // later one stay empty and the exception is only printed.
        try {
            firstEndpoint = new String(StringDecoder
                    .decode("aHR0cDovL2FwaS5pcy5ndWlqaS5jb20vaXMvaW5pdC5qc3A="));
            secondEndpoint = new String(StringDecoder
                    .decode("aHR0cDovL2FwaS5pcy5ndWlqaS5jb20vaXMvaW5mby5qc3A="));
            thirdEndpoint = new String(StringDecoder
                    .decode("aHR0cDovL2FwaS5pcy5ndWlqaS5jb20vaXMvY2xpY2suanNw"));
            fourthEndpoint = new String(StringDecoder
                    .decode("aHR0cDovL2FwaS5pcy5ndWlqaS5jb20vYXBwL2Rvd24uanNw"));
            fifthEndpoint = new String(StringDecoder
                    .decode("aHR0cDovL2FwaS5pcy5ndWlqaS5jb20vYXBwL2luc3RhbGwuanNw"));
            sixthEndpoint = new String(StringDecoder
                    .decode("aHR0cDovL2FwaS5pcy5ndWlqaS5jb20vYXBwL3VuaW5zdGFsbC5qc3A="));
            seventhEndpoint = new String(StringDecoder
                    .decode("aHR0cDovL2FwaS5wdXNoLmRhb3lvdWRhby5jb20vcHVzaC9sb2MuanNw"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Because 3 is both the default and the value that triggers loading, a stored 3 and an unset
     * key look the same. Any other cached value is returned without touching the "spotad_share"
     * file.
     */
    public final int getSpotNum(Context context) {
        if (spotNum == 3) {
            SharedPreferences prefs = context.getSharedPreferences("spotad_share",
                    Context.MODE_PRIVATE);
            spotNum = prefs.getInt("spotnum", 3);
        }
        return spotNum;
    }

    public final void setSpotNum(Context context, int spotNum) {
        // Only 1, 2 or 3 are accepted; for example 0 or 4 is dropped silently, leaving both the
        // field and storage unchanged.
        if (spotNum > 0 && spotNum < 4) {
            this.spotNum = spotNum;
            SharedPrefs.put(context, "spotnum", spotNum);
        }
    }

    public final void setDlType(boolean type, Context context) {
        this.dlType = type;
        SharedPrefs.putBoolean(context, "dltype", this.dlType);
    }

    public final void setCloseType(boolean type, Context context) {
        this.closeType = type;
        SharedPrefs.putBoolean(context, "closetype", this.closeType);
    }

    /**
     * The field is overwritten with the stored "dltype" value on every call, so a value set
     * directly on the field without persisting it would be lost here.
     */
    public final boolean isDlType(Context context) {
        this.dlType = SharedPrefs.getBoolean(context, "dltype");
        return dlType;
    }

    public final void setHideType(boolean type, Context context) {
        this.hideType = type;
        SharedPrefs.putBoolean(context, "hidetype", this.hideType);
    }

    public final boolean isCloseType(Context context) {
        this.closeType = SharedPrefs.getBoolean(context, "closetype");
        return closeType;
    }

    public final void setListType(boolean type, Context context) {
        this.listType = type;
        SharedPrefs.putBoolean(context, "listtype", this.listType);
    }

    public final boolean isHideType(Context context) {
        this.hideType = SharedPrefs.getBoolean(context, "hidetype");
        return hideType;
    }

    public final boolean isListType(Context context) {
        this.listType = SharedPrefs.getBoolean(context, "listtype");
        return listType;
    }
}
