/*
 * Plays the game's ending: the scene fades in, the player walks in from the left to a caged wife
 * while the cage fades out, and a dialogue is chosen from how many of three upgrades the player
 * holds. Once the dialogue is finished, she either kisses the player and walks off with him (zero
 * to two upgrades) or runs away (all three), and the scene fades to black. The field alpha is both
 * the brightness tint and the marker that update uses to pick its phase, while run switches render
 * from the idle pose to the exit animation. init must run before update and render, and dispose
 * frees the floor body it created.
 */
package com.obvavik.ld44.states;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.Textbox;
import com.obvavik.ld44.physics.Filters;
import com.obvavik.ld44.physics.Physics;
import com.obvavik.ld44.transitions.TransitionHandler;

public class Endcutscene extends State {
	
	/**
	 * Static, so the textures and frames are loaded once and shared by every instance, with bg
	 * serving as the loaded flag.
	 */
	private static Texture bg, wifeidle, wiferun, wifekiss, wifewalk, cage;
	private Body floor;
	private Player player;
	/**
	 * alpha is 0 before the intro, 1 once the fade-in ends and 0.99 after the dialogue, so each
	 * value selects a different branch in update.
	 */
	private float alpha, cageAlpha;
	/**
	 * Horizontal world position of the wife; the idle and kiss frames centre on it, while the run
	 * frames use it as their left edge.
	 */
	private float wifePos;
	private float kissAnimTimer, runAnimTimer, walkAnimTimer;
	private static TextureRegion[] idleAnim, kissAnim, walkAnim, runAnim;
	private boolean run;
	
	public Endcutscene() {}
	public Endcutscene(Main main) {
		super(main);
	}

	// Number of upgrades (Strength, Agility, Wisdom) the player has collected
	private static int upgradeCount() {
		int count = 0;
		if(Player.hasUpgrade(Player.Upgrades.Strength))
			count++;
		if(Player.hasUpgrade(Player.Upgrades.Agility))
			count++;
		if(Player.hasUpgrade(Player.Upgrades.Wisdom))
			count++;
		return count;
	}

	@Override
	public void init() {
		if(bg == null) {
			bg = new Texture(Gdx.files.internal("end/endroom.png"));
			wifeidle = new Texture(Gdx.files.internal("end/wifeidle.png"));
			wiferun = new Texture(Gdx.files.internal("end/wiferun.png"));
			wifekiss = new Texture(Gdx.files.internal("end/wifekiss.png"));
			wifewalk = new Texture(Gdx.files.internal("end/wifewalk.png"));
			cage = new Texture(Gdx.files.internal("end/cage.png"));
			idleAnim = new TextureRegion[3];
			kissAnim = new TextureRegion[5];
			walkAnim = new TextureRegion[4];
			runAnim = new TextureRegion[4];
			// Each sheet is a single row of 32x64 frames, so frame i starts at x = i*32; kiss
			// frame 4 starts at x = 128.
			for(int i = 0; i < idleAnim.length; i++)
				idleAnim[i] = new TextureRegion(wifeidle, i * 32, 0, 32, 64);
			for(int i = 0; i < kissAnim.length; i++)
				kissAnim[i] = new TextureRegion(wifekiss, i * 32, 0, 32, 64);
			for(int i = 0; i < walkAnim.length; i++)
				walkAnim[i] = new TextureRegion(wifewalk, i * 32, 0, 32, 64);
			for(int i = 0; i < runAnim.length; i++)
				runAnim[i] = new TextureRegion(wiferun, i * 32, 0, 32, 64);
		}
		
		// alpha 0 together with a player at x = -50 is what makes update enter the intro branch.
		alpha = 0;
		player = new Player(new Vector2(-50, 30));
		
		// Moving by the negated position puts the camera at the origin, and the half-viewport
		// shift then places world (0,0) at the bottom-left of the view, where bg is drawn.
		Main.Camera.translate(Main.Camera.position.cpy().scl(-1));
		Main.Camera.translate(Main.Camera.viewportWidth / 2, Main.Camera.viewportHeight / 2);
		
		BodyDef bdef = new BodyDef();
		bdef.type = BodyDef.BodyType.StaticBody;
		PolygonShape box = new PolygonShape();
		FixtureDef fdef = new FixtureDef();
		fdef.filter.categoryBits = Filters.Floor;
		// Half-width reaches 10000 pixels past each side of the view, converted to metres by MPP;
		// centring the box at y 0.15 puts its top at 0.3 m.
		box.setAsBox((Main.Camera.viewportWidth / 2 + 10000) * Main.MPP, 0.14999999f);
		fdef.shape = box;
		floor = Physics.getWorld().createBody(bdef);
		floor.createFixture(fdef).setUserData(0f);
		floor.setTransform(Main.Camera.viewportWidth / 2 * Main.MPP, 0.14999999f, 0);
		// Box2D copies the shape into the fixture, so it can be freed here.
		box.dispose();
		
		wifePos = Main.Camera.viewportWidth / 2;
		
		open = null;
		run = false;
		cageAlpha = 1;
	}

	@Override
	public void render(SpriteBatch sb) {
		// Tinting every draw by alpha gives the fade; at alpha 1 the sprites are drawn untinted.
		sb.setColor(alpha, alpha, alpha, 1);
		sb.setProjectionMatrix(Main.Camera.combined);
		sb.begin();
		
		sb.draw(bg, 0, 0);
		
		if(run) switch(upgradeCount()) {
		case 0:
			// The kiss frame is timer / 1.5 * 5, so 0.9 s picks frame 3, and the timer < 1.5 guard
			// keeps the index at 4 or below. After that, she walks 16 px right of the player,
			// changing frame every 20 frames.
			if(kissAnimTimer < 1.5f)
				sb.draw(kissAnim[(int) Math.floor(kissAnimTimer / 1.5f * kissAnim.length)], wifePos - idleAnim[0].getRegionWidth() / 2, 30);
			else if(Gdx.graphics.getFrameId() % 80 < 20)
				sb.draw(walkAnim[0], player.getPosition().x + 16, 30);
			else if(Gdx.graphics.getFrameId() % 80 >= 20 && Gdx.graphics.getFrameId() % 80 < 40) 
				sb.draw(walkAnim[1], player.getPosition().x + 16, 30);
			else if(Gdx.graphics.getFrameId() % 80 >= 40 && Gdx.graphics.getFrameId() % 80 < 60) 
				sb.draw(walkAnim[2], player.getPosition().x + 16, 30);
			else if(Gdx.graphics.getFrameId() % 80 >= 60)
				sb.draw(walkAnim[3], player.getPosition().x + 16, 30);
			break;
		case 1:
			if(kissAnimTimer < 1.5f)
				sb.draw(kissAnim[(int) Math.floor(kissAnimTimer / 1.5f * kissAnim.length)], wifePos - idleAnim[0].getRegionWidth() / 2, 30);
			else if(Gdx.graphics.getFrameId() % 80 < 20)
				sb.draw(walkAnim[0], player.getPosition().x + 16, 30);
			else if(Gdx.graphics.getFrameId() % 80 >= 20 && Gdx.graphics.getFrameId() % 80 < 40) 
				sb.draw(walkAnim[1], player.getPosition().x + 16, 30);
			else if(Gdx.graphics.getFrameId() % 80 >= 40 && Gdx.graphics.getFrameId() % 80 < 60) 
				sb.draw(walkAnim[2], player.getPosition().x + 16, 30);
			else if(Gdx.graphics.getFrameId() % 80 >= 60)
				sb.draw(walkAnim[3], player.getPosition().x + 16, 30);
			break;
		case 2:
			if(kissAnimTimer < 1.5f)
				sb.draw(kissAnim[(int) Math.floor(kissAnimTimer / 1.5f * kissAnim.length)], wifePos - idleAnim[0].getRegionWidth() / 2, 30);
			else if(Gdx.graphics.getFrameId() % 80 < 20)
				sb.draw(walkAnim[0], player.getPosition().x + 16, 30);
			else if(Gdx.graphics.getFrameId() % 80 >= 20 && Gdx.graphics.getFrameId() % 80 < 40) 
				sb.draw(walkAnim[1], player.getPosition().x + 16, 30);
			else if(Gdx.graphics.getFrameId() % 80 >= 40 && Gdx.graphics.getFrameId() % 80 < 60) 
				sb.draw(walkAnim[2], player.getPosition().x + 16, 30);
			else if(Gdx.graphics.getFrameId() % 80 >= 60)
				sb.draw(walkAnim[3], player.getPosition().x + 16, 30);
			break;
		case 3:
			// The run cycle advances one frame every 10 rendered frames, so the full cycle takes
			// 40.
			if(Gdx.graphics.getFrameId() % 40 < 10)
				sb.draw(runAnim[0], wifePos, 30);
			else if(Gdx.graphics.getFrameId() % 40 >= 10 && Gdx.graphics.getFrameId() % 40 < 20) 
				sb.draw(runAnim[1], wifePos, 30);
			else if(Gdx.graphics.getFrameId() % 40 >= 20 && Gdx.graphics.getFrameId() % 40 < 30) 
				sb.draw(runAnim[2], wifePos, 30);
			else if(Gdx.graphics.getFrameId() % 40 >= 30)
				sb.draw(runAnim[3], wifePos, 30);
			break;
		}
		else {
			if(Gdx.graphics.getFrameId() % 60 < 20)
				sb.draw(idleAnim[0], wifePos - idleAnim[0].getRegionWidth() / 2, 30);
			else if(Gdx.graphics.getFrameId() % 60 >= 20 && Gdx.graphics.getFrameId() % 60 < 40) 
				sb.draw(idleAnim[1], wifePos - idleAnim[0].getRegionWidth() / 2, 30);
			else if(Gdx.graphics.getFrameId() % 60 >= 40)
				sb.draw(idleAnim[2], wifePos - idleAnim[0].getRegionWidth() / 2, 30);
			
			// Only the cage uses cageAlpha, which update lowers while the player walks in.
			sb.setColor(alpha, alpha, alpha, cageAlpha);
			sb.draw(cage, Main.Camera.viewportWidth / 2 - cage.getWidth() / 2, 30);
			sb.setColor(alpha, alpha, alpha, 1);
		}
		
		player.render(sb, alpha);
		
		sb.end();
		// Resets the tint so that later users of this batch are not darkened.
		sb.setColor(1, 1, 1, 1);
	}
	
	private Textbox open;
	
	/**
	 * Draws the open textbox in its own begin/end pair; no projection matrix is set here.
	 */
	public void renderUI(SpriteBatch sb) {
		if(open != null) {
			sb.begin();
			open.render(sb);
			sb.end();
		}
	}
	
	private void handleInput(float dt) {
		if(Main.Device == Main.Device.Android) {
			if(open != null && Gdx.input.justTouched()) {
				if(open.skip()) open = null;
			}
			
		} else {
			if(open != null && Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY)) {
				if(open.skip()) open = null;
			}
			
		}
	}

	@Override
	public void update(float dt) {
		// Intro: alpha rises by 0.25 per second, taking 4 s to reach 1. The player starts walking
		// only past 0.5, and physics runs at quarter speed.
		if(alpha == 0 && player.getPosition().x < 0) { // introduction
			TransitionHandler.setTransition(ds -> {
				alpha = Math.min(1, alpha + ds * 0.25f);
				if(alpha > 0.5f) 
					player.move(false);
				Physics.update(ds * 0.25f);
				player.update(ds * 0.25f);
				return alpha == 1;
			}, () -> true);
		} else if(alpha == 1 && open == null) {
			// Walks the player until he is within 32 px of the screen centre, fading the cage at 1
			// per second.
			TransitionHandler.setTransition(ds -> {
				player.move(false);
				Physics.update(ds * 0.25f);
				player.update(ds * 0.25f);
				cageAlpha = Math.max(0, cageAlpha - ds);
				return player.getPosition().x >= Main.Camera.viewportWidth / 2 - 32;
			}, () -> {
				// The dialogue depends on the upgrade count; the arrays alternate line and
				// speaker.
				switch(upgradeCount()) {
				case 0:
					open = new Textbox((int) Main.Camera.viewportHeight - 180, 
							new String[] {"You saved me!", "Wife",});
					break;
				case 1:
					open = new Textbox((int) Main.Camera.viewportHeight - 180, 
							new String[] {"What happened to you?!", "Wife", "Don't worry. Maybe it will go away with time.", "Wife"});
					break;
				case 2:
					open = new Textbox((int) Main.Camera.viewportHeight - 180, 
							new String[] {"Olaf? Is this you? What happened?", "Wife", "Don't worry. Maybe it will go away with time.", "Wife"});
					break;
				case 3:
					open = new Textbox((int) Main.Camera.viewportHeight - 180,
							new String[] {"AAAAAAAAAAAAAAAAAA!!!!! A monster!", "Wife",});
					break;
				}
				return true;
			});
		} else {
			open.update();
			if(open != null) {
				if(Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY) || Gdx.input.justTouched()) {
					// A finished dialogue sets alpha to 0.99, so neither earlier branch matches
					// again. It also turns on run, and the exit transition starts in this same
					// call.
					if(open.skip()) {
						alpha = 0.99f;
						run = true;
						open = null;
					}
					else
						return;
				}
				else
					return;
			}
				
			TransitionHandler.setTransition(ds -> {
				
				// With zero to two upgrades, the player stays still until the 1.5 s kiss ends and
				// then walks right. With three, the wife moves left at 300 px per second.
				switch(upgradeCount()) {
				case 0:
					if(kissAnimTimer >= 1.5f) {
						player.move(true);
						Physics.update(ds * 0.25f);
					}
					break;
				case 1:
					if(kissAnimTimer >= 1.5f) {
						player.move(true);
						Physics.update(ds * 0.25f);
					}
					break;
				case 2:
					if(kissAnimTimer >= 1.5f) {
						player.move(true);
						Physics.update(ds * 0.25f);
					}
					break;
				case 3:
					wifePos -= 300 * ds;
					break;
				}
				kissAnimTimer += ds;
				
				player.update(ds * 0.25f);
				// The fade starts once the kiss time has passed: from 0.99 at 0.25 per second it
				// reaches 0 in about 3.96 s.
				if(kissAnimTimer >= 1.5f)
					alpha -= ds * 0.25f;
				return alpha <= 0;
			}, () -> {
				// Sets the inherited disposeable flag once the fade-out has reached zero.
				disposeable = true;
				return true;
			});
		}
	}
	
	/**
	 * Removes the floor from the shared physics world and disposes the player.
	 * ProloguePicture.afterEnd is set only when exactly two upgrades were held.
	 */
	public void dispose() {
		Physics.getWorld().destroyBody(floor);
		player.dispose();
		if(upgradeCount() == 2)
			ProloguePicture.afterEnd = true;
	}
	
	/**
	 * Touch and drag events are ignored in this scene.
	 */
	public void HoldEvent(Vector2 point, Vector2 first) {}
	public void DragEvent(Vector2 point, Vector2 prev, Vector2 first) {}
	public void DragEventEnd(Vector2 first) {}
	public void TouchEvent(Vector2 point, Vector2 deviation) {}

}
