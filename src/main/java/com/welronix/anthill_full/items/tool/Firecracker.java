/*
 * A Mine that hovers as a sprite with a half-transparent shadow, then drops both children, burns a
 * fuse animation and blows up. Control runs from beginWaitingState to armMine, whose sequence
 * plays the fuse frames and then calls blowUp. blowUpAnimation plays the explosion frames, fades
 * out and removes the item. armMine and blowUpAnimation both rewind animations built by
 * setupAnimations, so it must run first; the constructor calls it. dropMine adds a short shadow
 * bounce on top of the Mine behaviour.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.utility.AntUtil;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteAnimation;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

import java.util.Vector;

public class Firecracker extends Mine {

    private static final String[] fuseImages = {"fuse_1.png","fuse_2.png","fuse_3.png","fuse_4.png","fuse_5.png","fuse_6.png","fuse_7.png","fuse_8.png","fuse_9.png","fuse_10.png","fuse_11.png","fuse_12.png","fuse_13.png","fuse_14.png","fuse_15.png","fuse_16.png","fuse_17.png","fuse_18.png"};

    private static final String[] crackerExplosionImages = {"f_explosion_1.png","f_explosion_2.png","f_explosion_3.png","f_explosion_4.png","f_explosion_5.png"};

    private static final String hoverImage = "firecracker.png";
    private static final String crackerShadowImage = "firecracker_shadow.png";

    private SpriteAnimation fuseAnim = null;
    private SpriteAnimation crackerExplosionAnim = null;

    private Sprite shadow;

    /**
     * state starts at 0, and armMine sets it to 1; the hover sprite sits 7 above the anchor and
     * the shadow 7 below.
     */
    public Firecracker(Point where, Anthill parent) {
        setAnchorPoint(.5f, .5f);
        setPosition(where);
        anthill = parent;
        state = 0;
        zPosition = 12;
        floatingMine = new Sprite(hoverImage);
        floatingMine.setPosition(-1, -7);
        
        shadow = new Sprite(crackerShadowImage);
        shadow.setPosition(-1,7);
        shadow.setOpacity(.5f);
        
        currentSoundId = -1;
        baseSpeed = 50;
        heatIndex = 0;
        magnetStrength = 0f;
        blowUpPitch = 2f;
        addChild(shadow);
        addChild(floatingMine);
        setupAnimations();
        // The item's size follows the hovering sprite, not the shadow.
        setSize(floatingMine.getSize());
    }

    public static void doPreloadImages() {
        if (!AnthillApp.getAnthillApp().demoMode) {
        }
    }
    
    public static Firecracker makeFirecrackerAt(Point where, Anthill parent) {
        Firecracker m = new Firecracker(where, parent);
        m.enabled = true;
        parent.addItem(m);

        return m;
    }

    public void armMine() {
        anthill.playSound(Anthill.AnthillSoundFuse);
        state = 1;
        // Shows the first fuse frame at once, so the item is not blank before the animation's
        // first step.
        setImageName(fuseImages[0]);
        fuseAnim.rewind();
        Vector actions = new Vector();
        actions.addElement(fuseAnim);
        // SequenceAction runs its entries in order, so blowUp only runs after the fuse frames
        // finish.
        actions.addElement(new CallFunctionAction(new Runnable(){ public void run() {blowUp();} }));
        addAction(new SequenceAction(actions));
    }

    public void beginWaitingState() {
        // Dropping zPosition from 12 to 5 and calling moveToLayer re-layers the waiting
        // firecracker; the hover sprite and shadow are removed because the item's own image now
        // shows the fuse.
        zPosition = 5;
        anthill.moveToLayer(this);
        removeChild(floatingMine);
        removeChild(shadow);
        armMine();
    }

    public void blowUpAnimation() {
        crackerExplosionAnim.rewind();
        setImageName(crackerExplosionImages[0]);
        Vector actions = new Vector();
        actions.addElement(crackerExplosionAnim);
        // After the explosion frames the item fades to opacity 0 over 2, then removes itself.
        actions.addElement(new FadeToAction(2f, this, 0f));
        actions.addElement(new CallFunctionAction(new Runnable() { public void run() { remove();}} ));
        addAction(new SequenceAction(actions));
    }

    public Mine dropMine() {
        super.dropMine();
        Vector actions = new Vector();
        // Starting from the shadow's (-1,7) set in the constructor, the offsets move p to (0,0),
        // down to (0,4) and back to (0,0), over durations of 0.2, 0.1 and 0.1.
        Point p = shadow.getPosition();
        p.offset(1,-7);
        actions.addElement(new MoveAction(.2f, shadow, p));
        p.offset(0,4);
        actions.addElement(new MoveAction(.1f, shadow, p));
        p.offset(0,-4);
        actions.addElement(new MoveAction(.1f, shadow, p));
        addAction(new SequenceAction(actions));
        currentSoundId = 10;

        return this;
    }

    /**
     * Left empty, so a magnet pull does not move the firecracker.
     */
    public void magnetPullFromPoint(Point p) { }

    public void setupAnimations() {
        fuseAnim = AntUtil.makeAnimation(this, .1f, fuseImages);
        crackerExplosionAnim = AntUtil.makeAnimation(this, .1f, crackerExplosionImages);
    }
}
