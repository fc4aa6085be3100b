/*
 * Models one ad entry parsed from a JSON object string, keeping the raw text so it can be stored
 * and parsed again later. Missing keys fall back to defaults: empty strings, 0, a position flag of
 * 2 and a user flag of 1. A parse failure is swallowed, leaving the remaining fields at their
 * initial values. Two local markers, viewed and done, are not read from the JSON.
 */
package com.ds.spotad;

import java.io.Serializable;

import org.json.JSONObject;

public final class AdItem implements Serializable{
    private String content;
    private String pkg;
    private String iconUrl;
    private String title;
    private String fileSize;

    private String fileUrl;
    private String imgUrl;
    private int viewCount = 0;

    private int adCodeId = 0;
    private int adType = 0;

    /**
     * The field starts at 0, but the JSON default is 1, so an unparsable string yields 0 while
     * valid JSON lacking "userflag" yields 1.
     */
    private int userFlag = 0;
    private int downFlag = 0;
    private int positionFlag = 2;
    private String rawJson; // item原生json

    private boolean done = false;
    private String clickUrl;
    private String token="";
    public AdItem() {
    }

    public AdItem(String json) {
        try {
            // Assigned before parsing, so even invalid text is kept; in that case content, pkg and
            // the other strings stay null rather than empty.
            this.rawJson = json;
            JSONObject s = new JSONObject(json);
            this.content = s.optString("content", "");
            this.pkg = s.optString("pkg", "");
            this.iconUrl = s.optString("iconurl", "");
            this.title = s.optString("title", "");
            this.fileSize = s.optString("filesize", "");
            this.fileUrl = s.optString("fileurl", "");
            this.imgUrl = s.optString("imgurl", "");
            this.positionFlag = s.optInt("positionflag", 2);
            this.downFlag = s.optInt("downflag", 0);
            this.userFlag = s.optInt("userflag", 1);

            this.adType = s.optInt("adtype", 0);
            this.adCodeId = s.optInt("adcodeid", 0);
            this.clickUrl = s.optString("clickurl", "");
                    this.token=s.optString("token","");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getFileSize() {
        return this.fileSize;
    }

    public final String getFileUrl() {
        return this.fileUrl;
    }

    public final String getPkg() {
        return this.pkg;
    }

    public final String getContent() {
        return this.content;
    }

    /**
     * Sets the count to 1 instead of incrementing it, so repeated calls leave it at 1.
     */
    public final void markViewed() {
        this.viewCount = 1;
    }

    public final boolean isDone() {
        return this.done;
    }

    /**
     * The flag only goes from false to true; nothing in this class resets it.
     */
    public final void markDone() {
        this.done = true;
    }

    public final int getAdType() {
        return adType;
    }

    public final int getUserFlag() {
        return userFlag;
    }

    public final int getDownFlag() {
        return downFlag;
    }

    public final int getPositionFlag() {
        return positionFlag;
    }

    public final String getClickUrl() {
        return clickUrl;
    }

    public final String getToken() {
        return token;
    }

    public final String getImgUrl() {
        return imgUrl;
    }
    public final String getRawJson(){
        return rawJson;
    }

    public final String getIconUrl(){
        return iconUrl;
    }
}
