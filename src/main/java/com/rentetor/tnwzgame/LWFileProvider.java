/*
 * An empty FileProvider subclass, whose authority ImagePicker builds as the package name plus
 * .LWFileProvider.
 */
package com.rentetor.tnwzgame;

import android.support.v4.content.FileProvider;

public class LWFileProvider extends FileProvider {
}
