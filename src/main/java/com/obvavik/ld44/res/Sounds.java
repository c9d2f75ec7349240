/*
 * Loads eight sound effects from internal WAV assets into public static fields, which other code
 * plays directly. The fields stay null until init is called, so init has to run once libGDX's
 * audio and file modules are ready and before any sound is played.
 */
package com.obvavik.ld44.res;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

public class Sounds {
    public static Sound gun, arrow, jump, magic, upgradeSound, roll, demon, select;

    public static void init(){
        arrow=Gdx.audio.newSound(Gdx.files.internal("effects/arrow.wav"));
        gun=Gdx.audio.newSound(Gdx.files.internal("effects/gun.wav"));
        magic=Gdx.audio.newSound(Gdx.files.internal("effects/magic_shot.wav"));
        jump=Gdx.audio.newSound(Gdx.files.internal("effects/jump.wav"));
        upgradeSound=Gdx.audio.newSound(Gdx.files.internal("effects/upgrade.wav"));
        roll=Gdx.audio.newSound(Gdx.files.internal("effects/roll.wav"));
        demon=Gdx.audio.newSound(Gdx.files.internal("effects/demon_death.wav"));
        select=Gdx.audio.newSound(Gdx.files.internal("effects/select.wav"));
    }
}
