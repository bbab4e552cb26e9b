/*
 * Label that draws itself: while StaminaTimer reports recharging it shows the map text plus the
 * recharge countdown, and otherwise a fixed fully-recharged message.
 */
package app.hud;

import app.economy.StaminaTimer;
import app.objects.TextEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;

public class RechargeBarText extends TextEntity {
    public RechargeBarText(MapObjectData mapObjectData) {
        super(mapObjectData);
        // Renames any "bar" in the map text to "block", once, at construction.
        text=text.replace("bar", "block");
    }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch,Vector32 cameraPos) {
        if( StaminaTimer.isRecharging() ){
            // x is offset by xRatio of the scaled width of the base text only, so the appended
            // countdown does not move where the text starts.
            font.drawStretched((text+" "+StaminaTimer.getRechargeText()), polygonSpriteBatch, position.x - (font.getWidth(text) * getScaleX() * xRatio)  - cameraPos.x, position.y - yRatio * font.getHeight() * getScaleY() - cameraPos.y,255,255,255,255,getScaleX(),getScaleY());
        }else{
            font.drawStretched("FULLY RECHARGED", polygonSpriteBatch, position.x -(font.getWidth(text) * getScaleX() * xRatio) - cameraPos.x, position.y - yRatio * font.getHeight() * getScaleY() - cameraPos.y,255,255,255,255,getScaleX(),getScaleY());
        }
    }


    @Override
    public void update() {
        if(hideUpdateAndPaint)return;
        super.update();
    }
}
