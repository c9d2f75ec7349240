/*
 * Cuts UI sprites out of one atlas texture and draws the on-screen touch controls when running on
 * Android. init has to run before drawAndroidUI, which reads the regions, the camera viewport and
 * the player's upgrades. The buttons are placed from the region sizes times two, to match the
 * 96-pixel draw size.
 */
package com.obvavik.ld44.res;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.transitions.TransitionHandler;

public class UIMap {
    private static Texture uimap;
    public static TextureRegion enter, heart, stoneHeart, left, right, jump, dash, shoot, wisdom, devilHealthBarFrame, devilHealthBar;

    public static void init(){
        uimap=new Texture(Gdx.files.internal("uimap.png"));

        // Arguments are x, y, width and height in pixels within uimap.png; most buttons are
        // 48-pixel squares.
        enter=new TextureRegion(uimap,0,0,48,48);
        heart=new TextureRegion(uimap,48,0,32,32);
        stoneHeart=new TextureRegion(uimap,48,144,32,32);
        left=new TextureRegion(uimap,48,48,48,48);
        right=new TextureRegion(uimap,0,48,48,48);
        jump=new TextureRegion(uimap,0,96,48,48);
        dash=new TextureRegion(uimap,48,96,48,48);
        shoot=new TextureRegion(uimap,0,144,48,48);
        wisdom=new TextureRegion(uimap,96,48,48,48);
        devilHealthBarFrame=new TextureRegion(uimap,96,0,700,50);
        devilHealthBar=new TextureRegion(uimap,80,0,1,13);
    }

    public static void drawAndroidUI(SpriteBatch batch){
        // The controls are hidden while a screen transition is running.
        if(Main.Device==Main.Device.Android && !TransitionHandler.inTransition()) {

            batch.draw(left, 10, 10, 96, 96);
            // The right button starts at 20 + 48 * 2 = 116. The left button spans 10 to 106, so
            // this leaves a 10-pixel gap.
            batch.draw(right, 20 + left.getRegionWidth() * 2, 10, 96, 96);

            // Jump sits 10 pixels from the right edge. Dash starts at width - 212, so it ends at
            // width - 116, which is 10 pixels left of jump.
            batch.draw(jump, Main.Camera.viewportWidth - 10 - jump.getRegionWidth()*2, 10, 96, 96);
            batch.draw(dash, Main.Camera.viewportWidth - 20 - jump.getRegionWidth()*4, 10, 96, 96);
            // Shoot is stacked above jump at y = 20 + 48 * 2 = 116.
            batch.draw(shoot, Main.Camera.viewportWidth - 10 - jump.getRegionWidth()*2, 20+jump.getRegionHeight()*2, 96, 96);
            // The wisdom button only appears once the player has the Wisdom upgrade.
            if (Player.hasUpgrade(Player.Upgrades.Wisdom))
                batch.draw(wisdom, Main.Camera.viewportWidth-20 - jump.getRegionWidth()*4, 20+jump.getRegionHeight()*2, 96, 96);
        }
    }
}
