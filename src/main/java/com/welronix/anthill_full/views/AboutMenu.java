/*
 * Builds a scrolling About page and answers its buttons with dialog text. The constructor calls
 * setupMenu once. setupMenu reads every position from the "app.About" layout dictionary, the same
 * one AboutScene uses for its menu view. It adds a version label, five cropped stick sprites, two
 * heading sprites and sixteen tagged buttons, and registers this menu as the listener of each
 * button. buttonClicked picks text by the clicked button's tag and shows it in a one-option
 * dialog. For the dead-ant button it fills a template with kill counts from Achievements and adds
 * a remark chosen by the total's order of magnitude.
 */
package com.welronix.anthill_full.views;

import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.utility.Achievements;
import com.welronix.anthill_full.utility.Util;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.StringUtil;

public class AboutMenu extends Menu implements Button.Listener
{
    /**
     * Tags 1 to 16 go into each button's tag field and are matched in buttonClicked, so each value
     * must stay distinct or two buttons would show the same text.
     */
    private static final int SPIDER_BUTTON=1;
    private static final int STORM_BUTTON=2;
    private static final int FAN_BUTTON=3;
    private static final int FREEZE_BUTTON=4;
    private static final int FLAMETHROWER_BUTTON=5;
    private static final int MAGNET_BUTTON=6;
    private static final int LASER_BUTTON=7;
    private static final int FIRECRACKER_BUTTON=8;
    private static final int MINE_BUTTON=9;
    private static final int MAG_BUTTON=10;
    private static final int ROCK_BUTTON=11;
    private static final int FOOD_BUTTON=12;
    private static final int HILL_BUTTON=13;
    private static final int PATH_BUTTON=14;
    private static final int RACE_BUTTON=15;
    private static final int DEAD_ANT_BUTTON=16;
    /**
     * One reference per button, each assigned once in setupMenu.
     */
    private Button spiderButton;
    private Button stormButton;
    private Button fanButton;
    private Button freezeButton;
    private Button flamethrowerButton;
    private Button magnetButton;
    private Button laserButton;
    private Button firecrackerButton;
    private Button mineButton;
    private Button magButton;
    private Button rockButton;
    private Button foodButton;
    private Button hillButton;
    private Button pathButton;
    private Button raceButton;
    private Button deadAntButton;

    /**
     * Creates a new AboutMenu
     */
    public AboutMenu(MenuView menuView)
    {
        // setupMenu runs only after the Menu superclass has been given the menu view, so every
        // addMenuItem call works on an initialised menu.
        super(menuView, null);
        setupMenu();
    }

    private void setupMenu()
    {
        // Every position below is looked up by key in this dictionary, so renaming a key here
        // means renaming it in the layout data as well.
        LayoutDictionary layout = Layout.getDefaultProperties().getChildDictionary("app.About", false);
        // "(Dev Build)" is passed as the default for the build string, and the label reads
        // "Version ", the app's version name, a space, then that string.
        String buildNumber = Layout.getBuild().getString("buildversion", "(Dev Build)");

        Label versionLabel = new Label("Version " + AnthillApp.getAnthillApp().getVersionName() + " " + buildNumber);
        versionLabel.setFontColor(new RGBAColor(0, 0.26f, 0.13f, 1));
        // The label is sized to its text before it is added and placed at the "versionPos" point.
        versionLabel.sizeToFit();
        addMenuItem(versionLabel);
        versionLabel.setPosition(layout.getPoint("versionPos"));

        Sprite scrollStick1 = new Sprite("hud_stick.png");
        Point pt = layout.getPoint("scrollStickPos1");
        // The two horizontal crop values come from the layout x and the screen width. With x = 20,
        // a 480-wide stick and a 320-wide screen they are -20 and 180. The sprite is then placed
        // at x 0, so the layout point supplies the y directly.
        scrollStick1.setCrop(-pt.getX(), scrollStick1.getWidth() - Director.screenSize.width + pt.getX(), 0, 0);
        addMenuItem(scrollStick1);
        scrollStick1.setPosition(0, pt.getY());

        Sprite scrollStick2 = new Sprite("hud_stick.png");
        // pt is reloaded before each stick, because both the crop and the y position read it; the
        // remaining sticks repeat the same steps with their own keys.
        pt = layout.getPoint("scrollStickPos2");
        scrollStick2.setCrop(-pt.getX(), scrollStick2.getWidth() - Director.screenSize.width + pt.getX(), 0, 0);
        addMenuItem(scrollStick2);
        scrollStick2.setPosition(0, pt.getY());

        Sprite scrollStick3 = new Sprite("hud_stick.png");
        pt = layout.getPoint("scrollStickPos3");
        scrollStick3.setCrop(-pt.getX(), scrollStick3.getWidth() - Director.screenSize.width + pt.getX(), 0, 0);
        addMenuItem(scrollStick3);
        scrollStick3.setPosition(0, pt.getY());

        Sprite scrollStick4 = new Sprite("hud_stick.png");
        pt = layout.getPoint("scrollStickPos4");
        scrollStick4.setCrop(-pt.getX(), scrollStick4.getWidth() - Director.screenSize.width + pt.getX(), 0, 0);
        addMenuItem(scrollStick4);
        scrollStick4.setPosition(0, pt.getY());

        Sprite scrollStick5 = new Sprite("hud_stick.png");
        pt = layout.getPoint("scrollStickPos5");
        scrollStick5.setCrop(-pt.getX(), scrollStick5.getWidth() - Director.screenSize.width + pt.getX(), 0, 0);
        addMenuItem(scrollStick5);
        scrollStick5.setPosition(0, pt.getY());

        // The tool and statistics heading images are added and then positioned from their own
        // layout points, like every other item here.
        Sprite tools = new Sprite("tools.png");
        addMenuItem(tools);
        tools.setPosition(layout.getPoint("toolLabelPos"));

        Sprite statistics = new Sprite("statistics.png");
        addMenuItem(statistics);
        statistics.setPosition(layout.getPoint("statsLabelPos"));

        // Every button is built in the same steps. The second constructor argument names its
        // "ui.Button.about..." style, it gets a tag from the constants above, and it gets this
        // menu as listener so clicks reach buttonClicked. It is then added and positioned from the
        // layout.
        spiderButton = new Button(null, "ui.Button.aboutSpider");
        spiderButton.tag = SPIDER_BUTTON;
        spiderButton.addListener(this);
        addMenuItem(spiderButton);
        spiderButton.setPosition(layout.getPoint("spiderButtonPos"));

        stormButton = new Button(null, "ui.Button.aboutStorm");
        stormButton.tag = STORM_BUTTON;
        stormButton.addListener(this);
        addMenuItem(stormButton);
        stormButton.setPosition(layout.getPoint("stormButtonPos"));
        
        fanButton = new Button(null, "ui.Button.aboutFan");
        fanButton.tag = FAN_BUTTON;
        fanButton.addListener(this);
        addMenuItem(fanButton);
        fanButton.setPosition(layout.getPoint("fanButtonPos"));
        
        freezeButton = new Button(null, "ui.Button.aboutFreeze");
        freezeButton.tag = FREEZE_BUTTON;
        freezeButton.addListener(this);
        addMenuItem(freezeButton);
        freezeButton.setPosition(layout.getPoint("freezeButtonPos"));
        
        flamethrowerButton = new Button(null, "ui.Button.aboutFlamethrower");
        flamethrowerButton.tag = FLAMETHROWER_BUTTON;
        flamethrowerButton.addListener(this);
        addMenuItem(flamethrowerButton);
        flamethrowerButton.setPosition(layout.getPoint("flamethrowerButtonPos"));


        magnetButton = new Button(null, "ui.Button.aboutMagnet");
        magnetButton.tag = MAGNET_BUTTON;
        magnetButton.addListener(this);
        addMenuItem(magnetButton);
        magnetButton.setPosition(layout.getPoint("magnetButtonPos"));

        laserButton = new Button(null, "ui.Button.aboutLaser");
        laserButton.tag = LASER_BUTTON;
        laserButton.addListener(this);
        addMenuItem(laserButton);
        laserButton.setPosition(layout.getPoint("laserButtonPos"));

        firecrackerButton = new Button(null, "ui.Button.aboutFirecracker");
        firecrackerButton.tag = FIRECRACKER_BUTTON;
        firecrackerButton.addListener(this);
        addMenuItem(firecrackerButton);
        firecrackerButton.setPosition(layout.getPoint("firecrackerButtonPos"));

        
        mineButton = new Button(null, "ui.Button.aboutMine");
        mineButton.tag = MINE_BUTTON;
        mineButton.addListener(this);
        addMenuItem(mineButton);
        mineButton.setPosition(layout.getPoint("mineButtonPos"));
        
        magButton = new Button(null, "ui.Button.aboutMag");
        magButton.tag = MAG_BUTTON;
        magButton.addListener(this);
        addMenuItem(magButton);
        magButton.setPosition(layout.getPoint("magButtonPos"));
        
        rockButton = new Button(null, "ui.Button.aboutRock");
        rockButton.tag = ROCK_BUTTON;
        rockButton.addListener(this);
        addMenuItem(rockButton);
        rockButton.setPosition(layout.getPoint("rockButtonPos"));
         
        foodButton = new Button(null, "ui.Button.aboutFood");
        foodButton.tag = FOOD_BUTTON;
        foodButton.addListener(this);
        addMenuItem(foodButton);
        foodButton.setPosition(layout.getPoint("foodButtonPos"));
        
        hillButton = new Button(null, "ui.Button.aboutHill");
        hillButton.tag = HILL_BUTTON;
        hillButton.addListener(this);
        addMenuItem(hillButton);
        hillButton.setPosition(layout.getPoint("hillButtonPos"));
        
        pathButton = new Button(null, "ui.Button.aboutPath");
        pathButton.tag = PATH_BUTTON;
        pathButton.addListener(this);
        addMenuItem(pathButton);
        pathButton.setPosition(layout.getPoint("pathButtonPos"));
        
        raceButton = new Button(null, "ui.Button.aboutRace");
        raceButton.tag = RACE_BUTTON;
        raceButton.addListener(this);
        addMenuItem(raceButton);
        raceButton.setPosition(layout.getPoint("raceButtonPos"));

        deadAntButton = new Button(null, "ui.Button.aboutDeadAnts");
        deadAntButton.tag = DEAD_ANT_BUTTON;
        deadAntButton.addListener(this);
        addMenuItem(deadAntButton);
        // The layout key is "deadAntsButtonPos", plural, unlike the field name; it must match the
        // layout data exactly as written.
        deadAntButton.setPosition(layout.getPoint("deadAntsButtonPos"));
    }

    /**
     * @see com.welronix.ui.control.Button$Listener#buttonClicked(com.welronix.ui.control.Button)
     */
    public void buttonClicked(Button b) 
    {
        // Text starts empty and most cases append to it, so a tag not listed below falls through
        // the switch and the dialog shows empty text.
        String text = "";
        
        switch (b.tag) {
        case SPIDER_BUTTON:
            text += "     Spider Ant, Spider Ant "
                  + "Doesn't do things spiders can't "
                  + "Drops a thread down onto ants "
                  + "Eats 'em up like Gus Whitlow. "
                  + "Look Out! Here comes a spider ant. ";
            break;
            
        case STORM_BUTTON:
            text += "Just how bad is it?  Some call DHMO the "
                  + "invisible killer.  It is a major component "
                  + "of acid rain.  Inhaling DHMO can be deadly.  "
                  + "It is found in lakes and rivers all across "
                  + "the country, yet no process exists that can "
                  + "clean DHMO from the water.";
            break;
            
        case FAN_BUTTON:
            text += "The ants are my friends."
                  + "  They're blowin' in the wind."
                  + "  The ants are a-blowin' in the wind.";
            break;
            
        case FREEZE_BUTTON:

            // The array is rebuilt on every freeze click, and one line is picked per click.
            String frozenBuff[] = {
                    "Cool Party.",
                    "Let's kick some ice.",
                    "What killed the dinosaurs?  The ice age!",
                    "No matter what anyone tells you, it really is the size of your gun that counts.",
                    "Allow me to break the ice.",
                    "The Ice Man Cometh",
                    "Tonight's forecast... a freeze is coming",
                    "Let's put them on ice",
                    "Stay cool, buddy"
               };
            
            // Util.rnd is asked for an index between 0 and length-1, here 0 to 8 for the nine
            // lines, so adding a line to the array needs no other change.
            text += frozenBuff[Util.rnd(0, frozenBuff.length-1)];
            break;
            
        case FLAMETHROWER_BUTTON:
            text += "I'm not making any accusations, but "
                  + "those flamethrower burgers sure are crunchy.";
            break;
            
        case MAGNET_BUTTON:
        	text += "Wooly Willy's got nothing on this " +
        		"live, squirming version!";
            break;
        case LASER_BUTTON:
        	text += "Lasering* Ants Stimulates Effervescent Recreation." +
        		"\n\n* - Lasering is, in fact, a word.";
        	break;
        case FIRECRACKER_BUTTON:
        	text += "Welcome to Antville, here's your Firecracker!  "
        		 + "Don't use it all up at once.  Or do.  You've got "
        		 + "plenty.";
        	break;
        case MINE_BUTTON:
        	text += "T'was brillig, and the slithy toves did gyre "
        		 + "and gimble in the wabe, all totally blown up "
        		 + "were the ants, and the momewraths outgrabe.";
        	break;
        case MAG_BUTTON:
        	text += "The magnifying glass, originally designed to be a "
        		 + "tool for viewing objects up close, now sells over 30 "
        		 + "billion a day for tiny insect mutilation purposes.  "
        		 + "Look it up.";
        	break;
        case ROCK_BUTTON:
        	text += "Turn your hill party into a PAR-TAY with famous "
        		 + "heavy metal rock impersonators such as Micalica, The "
        		 + "Rolling Quartz, and the whole Lanthanoid series!";
        	break;
        case FOOD_BUTTON:
        	text += "What would a picnic be without ants to ruin it?  "
        		 + "Not that you'd eat nothing but strawberries at a "
        		 + "picnic, but do you really expect any self-respecting "
        		 + "ant to get into the Cool Hwip?";
        	break;
        case HILL_BUTTON:
        	text += "They all look like ants from up here!  You can choose "
        		 + "to build a shiny new red ant or black ant hill, but be "
        		 + "careful: the two warring factions don't always get along. "
        		 + " Also, the hills... they're not actually all that shiny. "
        		 + " At all.";
        	break;
        	
        case PATH_BUTTON:
        	text += "The ants go marching, but a bad sense of direction "
        		 + "means you'll have to draw their path.  They're counting "
        		 + "on you not to LEAD THEM INTO A TRAP, if you get my drift.";
        	break;
        case RACE_BUTTON:
        	text += "Race two teams of ants to the death... or to being "
        		 + "really full.  But who's going to have an eating contest "
        		 + "when you can have a FLAMETHROWER BATTLE!?!";
        	break;
        	
        case DEAD_ANT_BUTTON:
        	// Both counts are read once per click, so the dialog shows a snapshot taken when the
        	// button was pressed.
        	int totalAntsKilled = Achievements.totalAntsKilled();
        	int sessionAntsKilled = Achievements.sessionAntsKilled();
        	String summary;
        	// Math.max keeps the argument at least 1, so a zero or negative total lands in case 0
        	// instead of reaching the logarithm.
        	int antCount = Math.max(1, totalAntsKilled);
        	// Treating log10 as a base-10 logarithm, the int cast drops the fraction, so each case
        	// covers one power of ten. 250 gives 2.39 and case 2, 1000 gives case 3, and totals of
        	// a billion or more reach default.
        	switch((int)MathUtilities.log10(antCount)) {
        	case 0: summary = "Have you played this game before?"; break;
        	case 1: summary = "My grandma could do better!"; break;
        	case 2: summary = "Bah! Novice work."; break;
        	case 3: summary = "A good start."; break;
        	case 4: summary = "Things are starting to heat up"; break;
        	case 5: summary = "Pretty Impressive"; break;
        	case 6: summary = "Do you have something against ants?"; break;
        	case 7: summary = "So, how does it feel to know that you've personally "
        		  + "rid the Earth of .000001% of all ants?"; break;
        	case 8: summary = "Your mother would not be proud.  Your father, on the "
        		  + "other hand, would totally be all over that."; break;
        	default: summary = "You'd better stop now, or the ant counter will overflow "
        		  + "and you will only have killed negative two billion ants.";
        	}
        	// Plain assignment replaces the empty starting text; %a, %b and %c are placeholders
        	// filled in below.
        	text = "Do you have any idea how many ants you've killed?  I do.  %a overall, and %b just now.  %c";

        	// %c is replaced last, so the "%" inside the case 7 remark is never scanned by the %a
        	// or %b replacements. For example, 250 total and 12 this session gives "...250
        	// overall, and 12 just now.  Bah! Novice work."
        	text = StringUtil.replace(text, "%a", String.valueOf(totalAntsKilled));
        	text = StringUtil.replace(text, "%b", String.valueOf(sessionAntsKilled));
        	text = StringUtil.replace(text, "%c", summary);
        	
        	break;
        }
        
        // Every branch ends here: the text is shown with a single "OK" option and a null listener,
        // so closing the dialog calls nothing back in this class. AboutScene passes the same two
        // floats to DialogView.alert.
        DialogView.ask(null, text, new String[] {"OK"}, 1f, 0.85f);
    }

}
