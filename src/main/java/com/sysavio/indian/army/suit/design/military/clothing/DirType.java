/*
 * Selects which subfolder FileUtils.getDirectory resolves for new files.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

public enum DirType {
    TEXT, CAMERA, GALLERY
}
