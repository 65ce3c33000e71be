/*
 * Holds an app version check result: the update level (none, recommended or mandatory), the latest
 * version string, and a Config whose call mode it exposes.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class Verify implements Serializable {
    public static final int UPDATE_TYPE_NONE = 0;
    public static final int UPDATE_TYPE_RECOMMEND = 1;
    public static final int UPDATE_TYPE_MUST = 2;


    public int up_type = UPDATE_TYPE_NONE;
    public String curr_ver;	//최신버전
    public Config config = new Config();


    public boolean isUpdate(){
        // True for any non-zero level, including values other than the two named ones.
        return up_type != UPDATE_TYPE_NONE;
    }

    public boolean isRecommendUpdate() {
        return up_type == UPDATE_TYPE_RECOMMEND;
    }

    public boolean isMustUpdate(){
        return up_type == UPDATE_TYPE_MUST;
    }

    public int getOiCallMode(){
        return config.oicall_mode;
    }
}
