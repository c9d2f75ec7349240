/*
 * Runs the title screen. init resets the level counter and player upgrades, recenters the shared
 * camera and builds a large "PLAY" label. A touch or any key press sets the disposeable flag
 * inherited from State, and the key path also plays the select sound. renderUI draws the
 * background and the label, and render draws nothing.
 */
package com.obvavik.ld44.states;

import static com.obvavik.ld44.Main.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.res.Sounds;

public class Menu extends State {
	
	/**
	 * The texture is created once and reused on later visits to the menu, while the label is
	 * rebuilt in each init.
	 */
	private static Texture bg;
	private static Label play;
	
	@Override
	public void init() {
		//Load Textures
		if(bg == null) bg = new Texture(Gdx.files.internal("menu.png"));
		
		// Resetting here means leaving through the menu always starts a fresh run at level 0 with
		// no upgrades.
		Game.currentLevel = 0;
		Player.clearUpgrades();
		
		//Move camera back to the center of the viewport
		Camera.translate(Camera.position.cpy().scl(-1));
		// The previous translate moved the camera to the origin, so for an 800 by 600 viewport it
		// now sits at 400, 300.
		Camera.translate(Camera.viewportWidth/2, Camera.viewportHeight/2);
		
		//Init Text stuff
		play = new Label("PLAY", new LabelStyle(Main.Font, Color.GOLD));
		play.setOrigin(Align.center);
		play.setFontScale(2, 2);
		// The font scale is set first so the preferred width used for horizontal centring is the
		// scaled width.
		play.setPosition(Camera.viewportWidth/2-play.getPrefWidth()/2, Camera.viewportHeight/4);
	}
	
	@Override
	public void dispose() {}
	
	@Override
	public void TouchEvent(Vector2 point, Vector2 deviation) {
		disposeable = true;
	}
	
	@Override
	public void DragEvent(Vector2 point, Vector2 prev, Vector2 first) {}

	@Override
	public void DragEventEnd(Vector2 first) {}
	
	/**
	 * Every 30th frame the label's actor colour toggles: red at 1 (white) gives dark gray,
	 * anything else gives white.
	 */
	@Override
	public void update(float delta) {
		if(Gdx.input.isKeyJustPressed(Keys.ANY_KEY)) {
			Sounds.select.play();
			disposeable = true;
		}
		
		//Text
		if(Gdx.graphics.getFrameId() % 30 == 0) play.setColor(play.getColor().r == 1 ? Color.DARK_GRAY : Color.WHITE);
	}
	
	@Override
	public void render(SpriteBatch batch) {}
	
	@Override
	public void renderUI(SpriteBatch batch) {
		batch.begin();
		batch.draw(bg, 0, 0);
		play.draw(batch, 1f);
		batch.end();
	}
	
}
