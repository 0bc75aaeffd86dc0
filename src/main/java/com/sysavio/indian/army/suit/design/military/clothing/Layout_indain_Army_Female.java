/*
 * Reuses the whole MainActivity flow, photo load and frame save, and only swaps the suit drawable
 * through the getSuitResource hook.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

/**
 * Frames screen for the female suit; the same screen as MainActivity with its own suit.
 */
public class Layout_indain_Army_Female extends MainActivity {

    @Override
    protected int getSuitResource() {
        return R.drawable.suit_female;
    }
}
