/*
 * Starts the game on desktop: sets Main's device to Desktop, then opens Main in an LWJGL3 window
 * with default settings.
 */
package com.obvavik.ld44;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {
	public static void main(String[] args) {
		Main.Device = Main.Device.Desktop;
		new Lwjgl3Application(new Main(), new Lwjgl3ApplicationConfiguration());
	}
}
