/*
 * Names the five stages a game can be in, from START to RETRY.
 */
package com.solsalin.modernterminal.client.gamecenter.games.util;

public enum GameStage {
    START,
    PLAYING,
    DIED,
    WON,
    RETRY;
}
