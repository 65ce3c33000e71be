package net.brabevel.oitalk.keyboard;

import android.content.Context;
import android.view.View;

/**
 * 소프트키보드 검출 Utilty 클라스
 * @see SoftKeyboardState
 */
public class SoftKeyboardUtils {
    /**
     * Soft Keyboard High를 체크
     * @param context Context
     * @param root UI Root View
     * @return SoftKeyboardState
     */
    public static SoftKeyboardState checkKeyboardHeight(Context context, final View root){
        // Returns null for a null context or root. The state has no listener, so it only tracks
        // isOpened() and the stored height.
        if ((context == null) || (root == null)) return null;
        
        return new SoftKeyboardState(context, root,null);
    }

}
