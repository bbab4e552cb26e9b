/*
 * A debug menu for testing sign-in and progress. render rebuilds every button label each frame
 * from CloudSync, PlayerSettings and Currency. handleTouch hit-tests the same SpriteNodes and
 * either starts a sign-in or sign-out, or raises a stored progress or coin value. The screen keeps
 * no state of its own besides the nodes, so whatever a touch changes shows up on the next render.
 * Each button is tested separately, so one touch runs the action of every button that contains the
 * point.
 */
package app.screens;

import app.collections.PreferencesStore;
import device.DeviceUtils;
import app.platform.CloudSync;
import app.sync.SignOutCallback;
import com.taltavik.platform.GameGDX;
import app.sync.LoginCallback;
import app.economy.Currency;
import app.economy.PlayerSettings;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteNode;
import com.taltavik.platform.Bitmap;

import java.util.HashMap;

/**
 * In game menu to test server login and progress
 */
public class MainMenuScreen {

    /**
     * Created once in the constructor. render overwrites the text of most of them every frame, so
     * any text set elsewhere lasts only until the next draw.
     */
    public SpriteNode googleLoginButton, fbLoginButton, restaurantProgressButton, levelProgressButton, addCoinsButton, deleteButton;

    public MainMenuScreen() {

        googleLoginButton = SpriteNode.createText(1, "GOOGLE LOG IN", 600, 200, 200, 100);
        fbLoginButton = SpriteNode.createText(1, "FB LOG IN", 900, 250, 200, 100);

        restaurantProgressButton = SpriteNode.createText(1, "Progress Restaurant", 400, 400, 350, 100);
        levelProgressButton = SpriteNode.createText(1, "Progress Level", 900, 400, 300, 100);
        addCoinsButton = SpriteNode.createText(1, "Add Coins", 150, 500, 300, 100);

        deleteButton = SpriteNode.createText(1, "delete", 1000, 125, 120, 50);
    }

    public void render(PolygonSpriteBatch ps) {
        // The app name is centred horizontally at 5% of the screen height.
        Bitmap.drawTextCenteredScaled(ps, GameGDX.instance.platformHandler.getAppName(), GameManager.screenWidth / 2, GameManager.screenHeight * 0.05f, Vector32.ZERO, 1.0f);

        String s = CloudSync.getFacebookAccount();
        // A null account, or the value "---" in any letter case, counts as signed out. The label
        // then offers sign-in; otherwise it offers sign-out and shows the account.
        if (s == null || s.equalsIgnoreCase("---")) {
            fbLoginButton.text = "FB LOG IN";
            fbLoginButton.drawWithDebug(ps);
        } else {
            fbLoginButton.text = "LOG OUT: " + s;
            fbLoginButton.drawWithDebug(ps);
        }

        String g = CloudSync.getGoogleAccount();
        if (g == null || g.equalsIgnoreCase("---")) {
            googleLoginButton.text = "GOOGLE LOG IN";
            googleLoginButton.drawWithDebug(ps);
        } else {
            googleLoginButton.text = "GOOGLE LOG OUT: " + g;
            googleLoginButton.drawWithDebug(ps);
        }

        // The restaurant index is read first because the win count on the next button is looked up
        // for that index. Raising the restaurant therefore changes both labels.
        int currentMetaRestaurant = PlayerSettings.getCurrentMetaRestaurant();
        restaurantProgressButton.text = "Progress Restaurant. current: " + currentMetaRestaurant;
        restaurantProgressButton.drawWithDebug(ps);

        int noOfWins = PlayerSettings.getMetaWins(currentMetaRestaurant);
        levelProgressButton.text = "Progress Level. current: " + noOfWins;
        levelProgressButton.drawWithDebug(ps);

        // The balance of currency 1 is truncated to an int for display, so 250.7 shows as 250.
        addCoinsButton.text = "Add Coins, Current: " + (int) Currency.getBalance(1);
        addCoinsButton.drawWithDebug(ps);

        deleteButton.drawWithDebug(ps);

        // These debug lines sit at the left edge, at 80% and 83% of the screen height.
        Bitmap.drawTextRed(ps, "serverRes: " + CloudSync.serverResponse, 0, GameManager.screenHeight * 0.80f);
        Bitmap.drawTextRed(ps, "UUID: " + DeviceUtils.getUuid(), 0, GameManager.screenHeight * 0.83f);
    }

    public boolean handleTouch(int x, int y) {

        // The null check allows for a node that was never created. There is no early return, so
        // the later buttons are still tested.
        if (fbLoginButton != null && fbLoginButton.containsPoint(x, y)) {
            String s = CloudSync.getFacebookAccount();
            // This uses the same signed-in test as render, so the button does what its current
            // label says.
            if (s != null && !s.equalsIgnoreCase("---")) {
                // The callbacks ignore their results. The labels pick up the new state from
                // CloudSync on the next render.
                CloudSync.signOutFacebook(new SignOutCallback() {
                    @Override
                    public void onStarted(float loggedIn) {
                    }

                    @Override
                    public void onResult(boolean res) {
                    }
                });
            } else {
                CloudSync.signInFacebook(new LoginCallback() {
                    @Override
                    public void onStarted(float loggedIn) {
                    }

                    @Override
                    public void onResult(boolean res, boolean fbIsLinked) {
                    }

                    @Override
                    public void onAssets(HashMap leaderIndex, Texture masterImage) {
                    }
                });
            }
        }

        // The branches are written in the opposite order from the Facebook case, but the test is
        // the same: signed out starts sign-in, signed in starts sign-out.
        if (googleLoginButton != null && googleLoginButton.containsPoint(x, y)) {
            String g = CloudSync.getGoogleAccount();
            if (g == null || g.equalsIgnoreCase("---")) {
                CloudSync.signInGoogle(new LoginCallback() {
                    @Override
                    public void onStarted(float loggedIn) {
                    }

                    @Override
                    public void onResult(boolean res, boolean fbIsLinked) {
                    }

                    @Override
                    public void onAssets(HashMap leaderIndex, Texture masterImage) {
                    }
                });
            } else {
                CloudSync.signOutGoogle(new SignOutCallback() {
                    @Override
                    public void onStarted(float loggedIn) {
                    }

                    @Override
                    public void onResult(boolean res) {
                    }
                });
            }
        }

        if (restaurantProgressButton != null && restaurantProgressButton.containsPoint(x, y)) {
            int currentMetaRestaurant = PlayerSettings.getCurrentMetaRestaurant();
            // This code does not check an upper bound on the restaurant index.
            PlayerSettings.setCurrentMetaRestaurant(currentMetaRestaurant + 1);
        }

        if (levelProgressButton != null && levelProgressButton.containsPoint(x, y)) {
            int currentMetaRestaurant = PlayerSettings.getCurrentMetaRestaurant();
            int noOfWins = PlayerSettings.getMetaWins(currentMetaRestaurant);
            // The next win count is written straight to preferences as a string, not through
            // PlayerSettings. For example, restaurant 2 with 3 wins stores "4" under
            // "metaRestaurant2noOfWins". The label reflects it only if getMetaWins reads that key.
            PreferencesStore.putString("metaRestaurant" + currentMetaRestaurant + "noOfWins", (noOfWins + 1) + "");

        }

        if (addCoinsButton != null && addCoinsButton.containsPoint(x, y)) {
            // Each tap adds 100 to currency 1.
            Currency.addAmount(100f, 1);
        }

        if (deleteButton != null) {
            deleteButton.containsPoint(x, y);
        }
        // Every touch returns false, whichever button was hit.
        return false;
    }


}
