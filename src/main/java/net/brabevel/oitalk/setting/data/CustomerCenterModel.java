/*
 * Reads the language code of the current resource configuration's locale and tests whether it is
 * Japanese.
 */
package net.brabevel.oitalk.setting.data;

import android.content.Context;

public class CustomerCenterModel {

    /** 컨텍스트 */
    private Context context = null;



    /**
     * 생성자
     * @param context 컨텍스트
     */
    public CustomerCenterModel(Context context) {
        this.context = context;
    }



    /* 메모리 정리 */
    public void uninit() {

    }



    /* 추출한다. */
    public String getLan() {
        return context.getResources().getConfiguration().locale.getLanguage();
    }



    /* 일본어인지 재조사한다. */
    public boolean isLanJa() {
        // Exact string match on the language code returned by getLan.
        return getLan().equals("ja");
    }
}
