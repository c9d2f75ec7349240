/*
 * Shows dialogue as a typewriter. pages holds pairs of text followed by speaker name, and update
 * reveals one more character every other frame with a blip for each visible character. skip
 * completes the current page first, then moves to the next one, and render draws the box at yPos
 * with both labels on top.
 */
package com.obvavik.ld44.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.obvavik.ld44.Main;

public class Textbox {
    /**
     * Shared by every text box and loaded by the first construction.
     */
    private static Texture texture;
    private static BitmapFont nameFnt;
    private static Sound text;

    private int yPos;
    private String[] pages;
    private int currentPage;
    private int currentChar;
    private Label lblText, lblName;

    public Textbox(int yPos, String... pages) {
        if(texture == null) {
            texture = new Texture(Gdx.files.internal("textbox.png"));
            nameFnt = new BitmapFont(Gdx.files.internal("name.fnt"));
            text = Gdx.audio.newSound(Gdx.files.internal("effects/text.wav"));
        }

        this.pages = pages;
        currentChar = 0;
        currentPage = 0;

        // pages[1] is the first speaker name, so at least two entries are needed.
        lblName = new Label(pages[1], new Label.LabelStyle(nameFnt, Color.YELLOW));
        lblText = new Label("", new Label.LabelStyle(Main.Font, Color.WHITE));

        lblName.setAlignment(Align.topLeft);
        lblName.setOrigin(0, lblName.getPrefHeight());
        lblName.setPosition(32, texture.getHeight() - 40 - lblName.getPrefHeight() / 2 + yPos);

        lblText.setAlignment(Align.topLeft);
        lblText.setOrigin(0, lblName.getPrefHeight() * 2);
        lblText.setPosition(32, texture.getHeight() - 40 - lblName.getPrefHeight() / 2 + yPos);
        lblText.setWrap(true);
        lblText.setWidth(texture.getWidth() - 64);

        this.yPos = yPos;
    }

    public void update() {
        // skip every second frame
        if (Gdx.graphics.getFrameId() % 2 == 0) return;

        // The shown text lags the counter by one call, since the increment follows.
        lblText.setText(pages[currentPage * 2].substring(0, currentChar));
        lblName.setText(pages[currentPage * 2 + 1]);

        if (currentChar < (pages[currentPage * 2].length())) {
            if (pages[currentPage * 2].charAt(currentChar) != ' ' && pages[currentPage * 2].charAt(currentChar) != '\n') text.play();
            currentChar++;
        }
    }

    public boolean skip() {
        if (currentChar < pages[currentPage * 2].length()) {
            currentChar = pages[currentPage * 2].length();
        } else {
            currentPage++;
            currentChar = 0;
        }

        // Returns true once the page index passes the last pair, e.g. with 4 entries, after the
        // second page is skipped.
        return currentPage * 2 >= pages.length;
    }

    public void render(SpriteBatch batch) {
        batch.draw(texture, 0, yPos);
        lblName.draw(batch, 1);
        lblText.draw(batch, 1);
    }
}
