/*
 * Runs the game loop. create sets up the shared static resources, physics world and camera, then
 * opens the menu. Each render frame handles the F1 and F2 keys and advances time, input and any
 * running transition. It then draws the current state with two batches. When a state flags itself
 * disposeable, update replaces it along a fixed chain: menu, prologue picture, alternating game
 * and devil shop rounds, boss fight, end cutscene, then back to the prologue or the menu.
 */
package com.obvavik.ld44;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.obvavik.ld44.input.InputHandler;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.physics.Physics;
import com.obvavik.ld44.res.Sounds;
import com.obvavik.ld44.res.UIMap;
import com.obvavik.ld44.states.Bossfight;
import com.obvavik.ld44.states.DevilShop;
import com.obvavik.ld44.states.Endcutscene;
import com.obvavik.ld44.states.Game;
import com.obvavik.ld44.states.Menu;
import com.obvavik.ld44.states.ProloguePicture;
import com.obvavik.ld44.states.State;
import com.obvavik.ld44.transitions.TransitionHandler;

import java.util.Random;

public class Main extends ApplicationAdapter{

	//Resources
	public static BitmapFont Font;
	/**
	 * Batch draws the world and gets no projection here; UIBatch uses the fixed 854x480 camera set
	 * up in create.
	 */
	public static SpriteBatch Batch,UIBatch;
	public static OrthographicCamera Camera;

	//Random
	public static Random Rnd;

	//Width and Height of the Window
	public static int Width,Heigth;
	//1 game-unit = 100 pixel
	public static final float MPP = 1/100.0f;

	//Who runs the game
	public static Device Device;
	//Elapsed time since the game started
	public static float ElapsedTime;

	//Debug renderer for the physics bodies
	private Box2DDebugRenderer debugRenderer;

	private boolean debug;
	private boolean isFullscreen;

	@Override
	public void create () {
		Gdx.graphics.setVSync(true);
		UIMap.init();
		Sounds.init();
		Batch=new SpriteBatch();
		UIBatch=new SpriteBatch();
		// The window size is computed before windowed mode is applied, and the F1 toggle reuses it
		// when leaving fullscreen.
		calculateWindowSize();
		Gdx.graphics.setWindowedMode(Width,Heigth);
		isFullscreen=false;
		debug=false;
		//Initialisiere Elemente
		Font=new BitmapFont(Gdx.files.internal("font.fnt"));
		Rnd=new Random();
		Camera=new OrthographicCamera(854,480);
		// Shifting by half the viewport puts the world origin at the bottom-left, so the view
		// spans 0 to 854 by 0 to 480.
		Camera.translate(Camera.viewportWidth/2,Camera.viewportHeight/2);
		Camera.update();
		UIBatch.setProjectionMatrix(Camera.combined);
		Physics.init();
		Physics.setContactListener();
		debugRenderer=new Box2DDebugRenderer();
		State.setCurrent(new Menu());
	}

	private void update(){
		ElapsedTime+=Gdx.graphics.getDeltaTime();
		if(Gdx.input.isKeyJustPressed(Input.Keys.F1)){
			if(isFullscreen){
				Gdx.graphics.setWindowedMode(Width,Heigth);
			}else{
				Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
			}
			isFullscreen^=true;
		}
		Camera.update();
		InputHandler.update();

		// While a transition runs, the current state is neither updated nor replaced.
		if(TransitionHandler.inTransition()){
			TransitionHandler.update(Gdx.graphics.getDeltaTime());
		}else{
			//If the current state is still active update it, otherwise switch state
			if(!State.getCurrentState().disposeable){
				State.getCurrentState().update(Gdx.graphics.getDeltaTime());
			}else{
				if(State.getCurrentState() instanceof Menu){
					State.setCurrent(new ProloguePicture());
				}else if(State.getCurrentState() instanceof ProloguePicture){
					// afterEnd sends the prologue to the menu instead of a new game, and it is
					// cleared so the next prologue starts a game again.
					if(ProloguePicture.afterEnd){
						State.setCurrent(new Menu());
					}else{
						State.setCurrent(new Game());
					}
					ProloguePicture.afterEnd=false;
				}else if(State.getCurrentState() instanceof Game){
					State.setCurrent(new DevilShop());
				}else if(State.getCurrentState() instanceof DevilShop){
					// Every shop leads to another game unless currentLevel is exactly 4, which
					// leads to the boss fight instead.
					if(Game.currentLevel!=4){
						State.setCurrent(new Game());
					}else{
						State.setCurrent(new Bossfight());
					}
				}else if(State.getCurrentState() instanceof Bossfight){
					State.setCurrent(new Endcutscene());
				}else if(State.getCurrentState() instanceof Endcutscene){
					int upgrades=0;
					if(Player.hasUpgrade(Player.Upgrades.Strength)) ++upgrades;
					if(Player.hasUpgrade(Player.Upgrades.Agility)) ++upgrades;
					if(Player.hasUpgrade(Player.Upgrades.Wisdom)) ++upgrades;
					// Only exactly two of the three upgrades restart the cycle; zero, one or all
					// three return to the menu.
					if(upgrades==2){
						//Begin new cycle with the prologue picture
						State.setCurrent(new ProloguePicture());
					}else{
						//Back to the menu
						State.setCurrent(new Menu());
					}
				}
			}
		}
	}
	@Override
	public void render () {
		Gdx.gl.glClearColor(0,0,0,1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if(Gdx.input.isKeyJustPressed(Input.Keys.F2)){
			debug^=true;
		}
		// State changes happen inside update, so render and renderUI below draw the state chosen
		// in this frame.
		update();
		State.getCurrentState().render(Batch);
		State.getCurrentState().renderUI(UIBatch);
		if(debug){
			// The camera matrix is scaled by 100 on x and y, the inverse of MPP, so a body at
			// physics position (2,1) is drawn at (200,100).
			debugRenderer.render(Physics.getWorld(),Camera.combined.cpy().scl(100,100,0));
		}
	}

	/**
	 * Picks the largest 16:9 preset strictly smaller than the display in both dimensions, so a
	 * 1920x1080 display gets 1600x900. At 1024x576 or below, the window keeps the size it opened
	 * with.
	 */
	public static void calculateWindowSize(){
		int width=Gdx.graphics.getDisplayMode().width;
		int heigth=Gdx.graphics.getDisplayMode().height;
		if(width>4096&&heigth>2160){
			Width=4096;
			Heigth=2160;
		}else if(width>2560&&heigth>1440){
			Width=2560;
			Heigth=1440;
		}else if(width>1920&&heigth>1080){
			Width=1920;
			Heigth=1080;
		}else if(width>1600&&heigth>900){
			Width=1600;
			Heigth=900;
		}else if(width>1280&&heigth>720){
			Width=1280;
			Heigth=720;
		}else if(width>1024&&heigth>576){
			Width=1024;
			Heigth=576;
		}else{
			Width=Gdx.graphics.getWidth();
			Heigth=Gdx.graphics.getHeight();
		}
	}
	@Override
	public void dispose () {
		//Dispose the sprite batches, the font and the debug renderer
		Batch.dispose();
		UIBatch.dispose();
		Font.dispose();
		debugRenderer.dispose();
	}

	public enum Device {
		Android,Desktop
	}
}
