// Stand-in for the video editing SDK's clip rotation.
package com.ss.android.vesdk;

public enum ROTATE_DEGREE {
    ROTATE_NONE
}
