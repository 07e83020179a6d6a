/*
 * Three levels, each tested against a game stage by isFor.
 */
package com.solsalin.modernterminal.client.gamecenter.games.util;

public enum ParticleLevel {
    RUNNING_GAME,
    GAME,
    OVERLAY;

    public boolean isFor(GameStage stage){
        // GAME matches every stage, RUNNING_GAME only PLAYING, OVERLAY only DIED, and any level
        // matches WON.
        return (this == ParticleLevel.RUNNING_GAME && stage == GameStage.PLAYING)
                || (this == ParticleLevel.GAME) || (this == ParticleLevel.OVERLAY && stage == GameStage.DIED)
                || (stage == GameStage.WON);
    }
}
