package com.obvavik.ld44;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's GPU: libGDX asks EGL whether OpenGL ES 2.0 is there, and Robolectric
 * cannot run EGL's natives, so this shadow answers that it is.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
