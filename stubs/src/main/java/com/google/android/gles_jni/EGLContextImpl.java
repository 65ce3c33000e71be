/*
 * Stand-in for the platform's EGL context handle (part of the device-GPU stand-in, see
 * javax.microedition.khronos.egl.EGLContext): the platform's one builds a native GL binding, which
 * can't run here. EGL10's constants (EGL_NO_CONTEXT) are made of it; it carries no GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
