/*
 * Stand-in for the device's GPU as EGL reports it: the platform's EGLContext reaches native EGL,
 * which can't run here (Robolectric has none). getEGL answers the queries the app makes
 * (ImageUtil.getMaximumTextureSize): one config whose largest pbuffer is 4096 pixels wide.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglGetConfigs":
                        ((int[]) args[3])[0] = 1;
                        return true;
                    case "eglGetConfigAttrib":
                        ((int[]) args[3])[0] = (Integer) args[2] == EGL10.EGL_MAX_PBUFFER_WIDTH ? 4096 : 0;
                        return true;
                    default:
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
