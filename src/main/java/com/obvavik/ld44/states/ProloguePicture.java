/*
 * Shows a still picture with a single textbox, and the static afterEnd flag chooses which message
 * init puts in it. Each touch or key press goes to the textbox first. Once box.skip() returns true
 * the box is dropped, and the next input sets disposeable. update advances the textbox every frame
 * while it exists.
 */
package com.obvavik.ld44.states;

import static com.obvavik.ld44.Main.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.Textbox;

public class ProloguePicture extends State {
	
	/**
	 * Only read in init, so it must be set before the state is initialised to pick the message.
	 */
	public static boolean afterEnd;
	private static Texture bg;
	private static Textbox box;
	
	@Override
	public void init() {
		Game.currentLevel = 0;
		Player.clearUpgrades();
		
		//Move camera back to the center of the viewport
		Camera.translate(Camera.position.cpy().scl(-1));
		Camera.translate(Camera.viewportWidth/2, Camera.viewportHeight/2);
		
		//Init Text stuff
		if(bg == null) bg = new Texture(Gdx.files.internal("prologue.png"));
		// The box's vertical position is the viewport height minus 180, so it follows the viewport
		// size.
		if(afterEnd) box = new Textbox((int)Camera.viewportHeight-180, new String[] {
				"I'm really sorry but I want a divorce. You're just to different than before I got kidnapped. Goodbye!",
				"Wife"
		});
		else box = new Textbox((int)Camera.viewportHeight-180, new String[] {
				"HAHA! I kidnapped your wife. If you call the police, you will be killed. Come on and try to get her back if you want.",
				"???"
		});
	}

	@Override
	public void dispose() {}

	@Override
	public void render(SpriteBatch batch) {}

	@Override
	public void renderUI(SpriteBatch batch) {
		batch.begin();
		batch.draw(bg, 0, 0);
		// The null check is needed because input handling clears box once it has been skipped.
		if(box != null) box.render(batch);
		batch.end();
	}

	@Override
	public void TouchEvent(Vector2 point, Vector2 deviation) {
		// Input takes two steps: while a box exists it is asked to skip, and the state only ends
		// on input after the box is gone.
		if(box != null) {
			if(box.skip()) box = null;
		} else disposeable = true;
	}

	@Override
	public void DragEvent(Vector2 point, Vector2 prev, Vector2 first) {}

	@Override
	public void DragEventEnd(Vector2 first) {}

	@Override
	public void update(float delta) {
		if(box != null) box.update();
		
		if(Gdx.input.isKeyJustPressed(Keys.ANY_KEY)) {
			if(box != null) {
				if(box.skip()) box = null;
			} else disposeable = true;
		}
	}
	
	
}
