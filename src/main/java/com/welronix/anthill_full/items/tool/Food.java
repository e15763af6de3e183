/*
 * A Rock that ants treat as a destination: it announces itself on creation, steps through smaller
 * images as it is eaten and is removed after FOOD_HP bites. The static foodType picks strawberry
 * or watermelon for food made afterwards. Each instance copies it into type when built, so
 * changing it later leaves existing food alone. letGo drops the food with a bounce and two impact
 * sounds, and shake runs a scale action and then removes it.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteRotationAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.util.Point;

import java.util.Vector;

public class Food extends Rock {


    private static final String[] strawberryArray = {   "straw1.png",
                                                        "straw2.png",
                                                        "straw3.png",
                                                        "straw4.png",
                                                        "straw5.png",
                                                        "straw6.png"};

    private static final String[] watermelonArray = {   "watermelon1.png",
                                                        "watermelon2.png",
                                                        "watermelon3.png",
                                                        "watermelon4.png",
                                                        "watermelon5.png",
                                                        "watermelon6.png",
                                                        "watermelon7.png"};

    public static final int AnthillFoodStrawberry = 0;
    public static final int AnthillFoodWatermelon = 1;

    /**
     * Shared choice for all Food made from now on; setFoodType changes it.
     */
    private static int foodType = AnthillFoodStrawberry;


    public static final int FOOD_HP = 42;

    /**
     * Field initializers run before the constructor body, so type is fixed before the image and
     * foodArray are chosen below.
     */
    private int type = foodType;
    private int HP;
    private String[] foodArray;

    public Food(Point where, Anthill parent) {
    	if (type == AnthillFoodStrawberry)
    		setImageName(strawberryArray[0]);
    	else
    		setImageName(watermelonArray[0]);
        setAnchorPoint(.5f, .5f);
        setPosition(where);
        anthill = parent;
        atRest = false;
        HP = FOOD_HP;
        dy = 0f;
        foodArray = ( type == AnthillFoodStrawberry ? strawberryArray : watermelonArray );
        // Announced only once, at creation.
        anthill.broadcastNewDestination(this);
        sizeToFit();
        zPosition = 10;
    }

    public static void doPreloadImages() {
    }

    public static int foodType() {
        return foodType;
    }

    public static Food makeFoodAt(Point where, Anthill parent) {
        Food f = new Food(where, parent);
        f.enabled = true;
        parent.addItem(f);

        return f;
    }

    public static void setFoodType(int type) {
        foodType = type;
    }

    public void eat() {
        HP--;
        if (HP == 0)
            remove();
        else {
        	// bites per image stage
        	int stages = (type == AnthillFoodStrawberry ? (FOOD_HP/6) : (FOOD_HP/7) );
            // Comparing the stage before and after the bite detects crossing a boundary. For a
            // strawberry, stages is 7, so the bite that takes HP from 36 to 35 moves from stage 0
            // to 1 and shows the second image. The highest stage, reached at HP 1, is 41/7 = 5 for
            // a strawberry or 41/6 = 6 for a watermelon, the last index of each array.
            if ((FOOD_HP-(HP+1))/stages != (FOOD_HP - HP)/stages) {
                setImageName(foodArray[((FOOD_HP - HP)/stages)] );
                anthill.playSound(Anthill.AnthillSoundEating);
            }
        }
    }

    public void hitGround() {
        anthill.playSound(Anthill.AnthillSoundSoftImpact);
    }
    
    public boolean isDestination() {
        return true;
    }

    public Rock letGo() {
        Vector actions = new Vector();
        // The impact sounds at 0.25 and 0.6 run in their own sequence alongside the moves below.
        actions.addElement(new WaitAction(.25f));
        actions.addElement(new CallFunctionAction(new Runnable() { public void run() { hitGround();}} ));
        actions.addElement(new WaitAction(.35f));
        actions.addElement(new CallFunctionAction(new Runnable() { public void run() { hitGround();}} ));
        addAction(new SequenceAction(actions));
        
        actions = new Vector();
        // The moves go down 15, then 5 more, up 10, then down 20, ending 30 below the start, over
        // 0.75 in total.
        Point p = cachedPosition;
        p.offset(0,15);
        actions.addElement(new MoveAction(.2475f, this, p));
        p.offset(0,5);
        actions.addElement(new MoveAction(.1275f, this, p));
        p.offset(0,-10);
        actions.addElement(new MoveAction(.1275f, this, p));
        p.offset(0,20);
        actions.addElement(new MoveAction(.2475f, this, p));
        addAction(new SequenceAction(actions));
        atRest = true;
        // A watermelon calls squashNearby on landing; a strawberry instead turns a quarter turn
        // over 0.5.
        if( type == AnthillFoodWatermelon ) squashNearby();
        else addAction(new SpriteRotationAction(.5f, this, (float)(Math.PI/2), null));
        return this;
    }

    public void initSettings() {
    }

    public void shake() {
        // Clearing atRest first marks the food as no longer resting while it scales away.
        atRest = false;
        Vector actions = new Vector();
        actions.addElement(new ScaleAction(this, .5f, getScaleX(), 1f));
        actions.addElement(new CallFunctionAction(new Runnable(){public void run() {remove();}}));
        addAction(new SequenceAction(actions));
    }


}
