/*
 * Six game inputs: four directions plus two action buttons, told apart by isActionButton.
 */
package com.solsalin.modernterminal.client.gamecenter.games.controls;

public enum Button {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    BUTTON1,
    BUTTON2;

    public boolean isActionButton(){
        return  this == BUTTON1 || this == BUTTON2;
    }
}
