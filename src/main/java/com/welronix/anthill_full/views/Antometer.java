/*
 * Builds a sliding control panel for the anthill: a background tab image, a clickable tab that
 * opens or closes the panel, and controls for ant count, the red/black ratio and each colour's
 * aggressiveness. setup runs once from the constructor, reads every position from the layout
 * dictionary under app.Antometer and creates each control hidden; showButtons and hideButtons then
 * toggle them together. Button clicks and gauge moves reach clickedMenuButton and changedGauge
 * through two shared listeners, which switch on each control's integer tag and write results back
 * into the Anthill. All three vertical gauges hold the inverse of the model value, so a gauge at
 * 0.7 means 0.3 in the anthill.
 */
package com.welronix.anthill_full.views;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.utility.Achievements;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.Gauge;
import com.welronix.ui.control.VerticalGauge;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;

public class Antometer extends View {
	
	/**
	 * Button tags are dispatched by clickedMenuButton, and gauge tags reuse the same small numbers
	 * (RATIO_GAUGE equals TOTAL_ANTS_HELP). They do not clash because gauges report through a
	 * separate listener to changedGauge.
	 */
	private static final int TOTAL_ANTS_HELP = 1;
	private static final int RATIO_ANTS_HELP = 2;
	private static final int AGGRESSIVE_ANTS_HELP = 3;
	private static final int MORE_BLACK = 4;
	private static final int MORE_RED = 5;
	private static final int RED_AGGRESSIVE_GAUGE = 2;
	private static final int BLACK_AGGRESSIVE_GAUGE = 3;
	private static final int RATIO_GAUGE = 1;
	private static final int TOTAL_ANTS_PLUS = 6;
	private static final int TOTAL_ANTS_MINUS = 7;
	private static final int MORE_AGGRESSIVE = 8;
	private static final int MORE_CALM = 9;
	private Button minus;
	private Button plus;
	private Sprite antGauge;
	private VerticalGauge blackAggressiveGauge;
	private VerticalGauge redAggressiveGauge;
	private VerticalGauge ratioGauge;
	private Button moreBlack;
	private Button moreRed;
	private Button totalAntsHelp;
	private Button ratioAntsHelp;
	private Button aggressiveAntsHelp;
	private Button moreAgg;
	private Button moreCalm;
	private Anthill anthill;
	private Sprite tabImg;
	/**
	 * These are the needle's rotation limits. MAX is MIN minus 1.2711864, the full sweep applied
	 * in setup: 0.6355932 - 1.2711864 = -0.6355932.
	 */
	public static final float MAX_ANT_ROT = -0.6355932F;
	public static final float MIN_ANT_ROT = 0.6355932F;
	/**
	 * Shared by all nine buttons; it forwards the clicked button's tag to clickedMenuButton.
	 */
	private Button.Listener buttonListener = new Button.Listener() {
        
        public void buttonClicked( Button button ) {
            clickedMenuButton(button.tag, button);
        }
    };
    
    /**
     * Shared by the three vertical gauges; it forwards the gauge's tag to changedGauge.
     */
    private Gauge.Listener gaugeListener = new Gauge.Listener() {
        public void gaugeChanged( Gauge g ) {
			changedGauge(g.tag, g);
        }
    };
	
	/**
	 * The anthill must already hold its counts and aggressiveness, because setup reads them to
	 * place the needle and the gauges.
	 */
	public Antometer(Anthill anthill, Point pos) {
		this.anthill = anthill;
		setPosition(pos);
		setup();
	}
	/**
	 * Hides all thirteen controls, while the background sprite and the tab stay visible so the
	 * panel can still be opened.
	 */
	public void hideButtons() {
		totalAntsHelp.setVisible(false);
		ratioAntsHelp.setVisible(false);
		aggressiveAntsHelp.setVisible(false);
		antGauge.setVisible(false);
		moreBlack.setVisible(false);
		moreRed.setVisible(false);
		plus.setVisible(false);
		minus.setVisible(false);
		blackAggressiveGauge.setVisible(false);
		redAggressiveGauge.setVisible(false);
		ratioGauge.setVisible(false);
		moreCalm.setVisible(false);
		moreAgg.setVisible(false);
	}
	public void showButtons() {
		totalAntsHelp.setVisible(true);
		ratioAntsHelp.setVisible(true);
		aggressiveAntsHelp.setVisible(true);
		antGauge.setVisible(true);
		moreBlack.setVisible(true);
		moreRed.setVisible(true);
		plus.setVisible(true);
		minus.setVisible(true);
		blackAggressiveGauge.setVisible(true);
		redAggressiveGauge.setVisible(true);
		ratioGauge.setVisible(true);
		moreCalm.setVisible(true);
		moreAgg.setVisible(true);
	}
	
	private void setup() {
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.Antometer", false);
        
        Sprite a = new Sprite("antometer_tab.png");
        addChild(a);
        // Called while the background sprite is the only child.
        this.sizeToFit();
        
        // If no child handled the release, the tab compares the panel's (its parent's) position
        // with anthill.antometerLeftPos. When they are equal it asks the anthill to open,
        // otherwise to close. It returns true either way, so the release is always consumed.
        View tab = new View() {
            @Override
            public boolean touchUp( TouchEvent.Touch t, TouchEvent e ) {
                if (!super.touchUp( t, e )) {
                    if (((View)parent).getPosition().equals(anthill.antometerLeftPos))
                        anthill.openAntOMeter();
                    else
                        anthill.closeAntOMeter();
                }
                return true;
            }
        };
        tab.setRect(dict.getRect("tabRect"));
        tabImg = new Sprite("tab_arrow_right.png");
        // Centres the arrow in the tab; for example, a tab 40 wide with a 16-wide image puts x at
        // 20 - 8 = 12.
        tabImg.setPosition(tab.getWidth()/2-tabImg.getWidth()/2, tab.getHeight()/2-tabImg.getHeight()/2);
        tab.addChild(tabImg);
        addChild(tab);
        
		// Every control starts hidden until showButtons reveals it.
		totalAntsHelp = new Button(null,"ui.Button.question");
        totalAntsHelp.setPosition(dict.getPoint("totalAntHelpPos"));
		totalAntsHelp.setVisible(false);
		totalAntsHelp.addListener(buttonListener);
		totalAntsHelp.tag = TOTAL_ANTS_HELP;
		addChild(totalAntsHelp);

		ratioAntsHelp = new Button(null,"ui.Button.leftQuestion");
        ratioAntsHelp.setPosition(dict.getPoint("ratioHelpPos"));
		ratioAntsHelp.setVisible(false);
		ratioAntsHelp.addListener(buttonListener);
		ratioAntsHelp.tag = RATIO_ANTS_HELP;
		addChild(ratioAntsHelp);

		aggressiveAntsHelp = new Button(null,"ui.Button.rightQuestion");
        aggressiveAntsHelp.setPosition(dict.getPoint("aggressiveHelpPos"));
		aggressiveAntsHelp.setVisible(false);
		aggressiveAntsHelp.addListener(buttonListener);
		aggressiveAntsHelp.tag = AGGRESSIVE_ANTS_HELP;
		addChild(aggressiveAntsHelp);

		//ant gauge
		antGauge = new Sprite("ant_gauge.png");
		// Anchored at the left edge and mid-height, so the layout point marks the needle's left
		// end.
		antGauge.setAnchorPoint(0, .5f);
        antGauge.setPosition(dict.getPoint("antGaugePos"));
		// The starting rotation scales (maxAnts()-1)/(getMaxAnts()-1) across the sweep. A value of
		// 1 gives MIN_ANT_ROT, the full limit gives MAX_ANT_ROT, and halfway gives 0.
		antGauge.setVisible(false);
		// sweep from MIN_ANT_ROT towards MAX_ANT_ROT as the ant count grows
		setAntGaugeRot(MIN_ANT_ROT + -1.2711864F*(anthill.maxAnts()-1)/(Anthill.getMaxAnts()-1));
		addChild(antGauge);

		//ant ratio
		ratioGauge = new VerticalGauge(dict.getPoint("ratioPos"),1 - anthill.percentMaxRedAnts(),0,1,"ui.VerticalGauge.ratioGauge");
		ratioGauge.setVisible(false);
		ratioGauge.tag = RATIO_GAUGE;
		ratioGauge.setListener(gaugeListener);
		addChild(ratioGauge);
		moreBlack = new Button(null,"ui.Button.blackRatio");
        moreBlack.setPosition(dict.getPoint("moreBlackButtonPos"));
		moreBlack.setVisible(false);
		moreBlack.addListener(buttonListener);
		moreBlack.tag = MORE_BLACK;
		addChild(moreBlack);
		moreRed = new Button(null,"ui.Button.redRatio");
        moreRed.setPosition(dict.getPoint("moreRedButtonPos"));
		moreRed.setVisible(false);
		moreRed.addListener(buttonListener);
		moreRed.tag = MORE_RED;
		addChild(moreRed);

		//ant total
		plus = new Button(null,"ui.Button.plus") {
			@Override
			public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
                anthill.beginChangeAntCount(1);
				return true;
			}
			@Override
			public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
                anthill.endChangeAntCount();
				return super.touchUp(touch,event);
			}
		};
        plus.setPosition(dict.getPoint("plusPos"));
		plus.setVisible(false);
		plus.addListener(buttonListener);
		plus.tag = TOTAL_ANTS_PLUS;
		addChild(plus);
		// Mirrors plus with a -1 change.
		minus = new Button(null,"ui.Button.minus") {
			@Override
			public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
				anthill.beginChangeAntCount(-1);
				return true;
			}
			@Override
			public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
				anthill.endChangeAntCount();
				return super.touchUp(touch,event);
			}
		};
        minus.setPosition(dict.getPoint("minusPos"));
		minus.setVisible(false);
		minus.addListener(buttonListener);
		minus.tag = TOTAL_ANTS_MINUS;
		addChild(minus);
		
		//agressiveness buttons
		moreAgg = new Button(null,"ui.Button.moreAgg");
        moreAgg.setPosition(dict.getPoint("moreAggressivePos"));
		// Padding from the layout widens the tappable area around the button image.
		Insets i = dict.getInsets("moreAggressiveInsets");
		moreAgg.setClickAreaPadding(i.getTop(), i.getBottom(), i.getLeft(), i.getRight());
		moreAgg.setVisible(false);
		moreAgg.addListener(buttonListener);
		moreAgg.tag = MORE_AGGRESSIVE;
		addChild(moreAgg);
		
		moreCalm = new Button(null,"ui.Button.moreCalm");
        moreCalm.setPosition(dict.getPoint("moreCalmPos"));
		Insets i2 = dict.getInsets("moreAggressiveInsets");
		moreCalm.setClickAreaPadding(i2.getTop(), i2.getBottom(), i2.getLeft(), i2.getRight());
		moreCalm.setVisible(false);
		moreCalm.addListener(buttonListener);
		moreCalm.tag = MORE_CALM;
		addChild(moreCalm);
		
		//agressiveness sliders
		blackAggressiveGauge = new VerticalGauge(dict.getPoint("blackAggressiveSliderPos"),1 - anthill.blackAggressiveness,0,1,"ui.VerticalGauge.blackAggressiveGauge");
		blackAggressiveGauge.setVisible(false);
		blackAggressiveGauge.tag = BLACK_AGGRESSIVE_GAUGE;
		blackAggressiveGauge.setListener(gaugeListener);
		addChild(blackAggressiveGauge);
		redAggressiveGauge = new VerticalGauge(dict.getPoint("redAggressiveSliderPos"),1 - anthill.redAggressiveness,0,1,"ui.VerticalGauge.redAggressiveGauge");
		redAggressiveGauge.setVisible(false);
		redAggressiveGauge.tag = RED_AGGRESSIVE_GAUGE;
		redAggressiveGauge.setListener(gaugeListener);
		addChild(redAggressiveGauge);
	}
	
	/**
	 * Sets the needle directly, and callers compute the angle themselves as setup does.
	 */
	public void setAntGaugeRot(float r) {
        antGauge.setRotation(r);
	}
	/**
	 * Stores the inverse of the model ratio, and getAntRatio undoes it: 0.3 in becomes gauge 0.7,
	 * then 0.3 comes back out.
	 */
	public void setAntRatio(float p) {
		ratioGauge.setValue(1-p);
	}
	public float getAntRatio() {
		return (float)(1-ratioGauge.getValue());
	}
	/**
	 * These setters only move the gauges and do not write the anthill's aggressiveness fields.
	 */
	public void setBlackAgg(float d) {
		blackAggressiveGauge.setValue(1-d);
	}
	public void setRedAgg(float d) {
		redAggressiveGauge.setValue(1-d);
	}

	/**
	 * Plus and minus do their work in touchDown/touchUp, the help tags open dialogs, and the
	 * remaining tags step gauges by one notch (mode 1).
	 */
	protected void clickedMenuButton( int tag, Button b ) {
        switch(tag) {
            case TOTAL_ANTS_MINUS:
            case TOTAL_ANTS_PLUS:
                break;
            case TOTAL_ANTS_HELP:
                explainAntometer();
                break;
            case RATIO_ANTS_HELP:
                explainRatio();
                break;
            case AGGRESSIVE_ANTS_HELP:
                explainAggressiveness();
                break;
            case MORE_BLACK:
                setAntRatio(MORE_BLACK,1);
                break;
            case MORE_RED:
                setAntRatio(MORE_RED,1);
                break;
            case MORE_AGGRESSIVE:
                setAggressiveness(MORE_AGGRESSIVE,1);
                break;
            case MORE_CALM:
                setAggressiveness(MORE_CALM,1);
                break;
        }
	}
	/**
	 * Converts the gauge back to model space before storing, so gauge 0.8 sets aggressiveness 0.2.
	 * It then rechecks achievements with both colours' current values. The ratio gauge case only
	 * notifies the anthill.
	 */
	protected void changedGauge( int tag, Gauge g ) {
        switch(tag){
            case RATIO_GAUGE:
                anthill.changeAntRatio();
                break;
            case RED_AGGRESSIVE_GAUGE:
                anthill.redAggressiveness = (float)(1-g.getValue());
                Achievements.checkAggression(anthill.redAggressiveness, anthill.blackAggressiveness);
                break;
            case BLACK_AGGRESSIVE_GAUGE:
                anthill.blackAggressiveness = (float)(1-g.getValue());
                Achievements.checkAggression(anthill.redAggressiveness,anthill.blackAggressiveness);
                break;

	    }
	}

	/**
	 * Mode 2 or more jumps both gauges to one end. Otherwise it moves both by 0.1 and clamps them
	 * to 0..1. Because the values are inverted, MORE_AGGRESSIVE subtracts: gauge 0.95 becomes 0.85
	 * and aggressiveness rises from 0.05 to 0.15, while gauge 0.05 clamps to 0 and gives
	 * aggressiveness 1.
	 */
	private void setAggressiveness(int tag, int mode) {
		float black = 0, red = 0;
		if(mode >= 2) {
			if(tag == MORE_AGGRESSIVE) {
				red = 0;
				black = 0;
			} else {
				red = 1;
				black = 1;				
			}
		} else {
			float step;
			if(tag == MORE_AGGRESSIVE) {
				step = -.1f;
			} else {
				step = .1f;
			}
			black	= (float)blackAggressiveGauge.getValue() + step;
			red		= (float)redAggressiveGauge.getValue()   + step;
			
			if(black < 0) {
				black = 0;
			}
			if(black > 1) {
				black = 1;
			}
			if(red < 0) {
				red = 0;
			}
			if(red > 1) {
				red = 1;
			}
		}
		blackAggressiveGauge.setValue(black);
		redAggressiveGauge.setValue(red);
        // Reading the model values back from the gauges keeps the anthill equal to whatever the
        // gauges actually hold.
        anthill.blackAggressiveness = (float)(1 - blackAggressiveGauge.getValue());
        anthill.redAggressiveness = (float)(1 - redAggressiveGauge.getValue());
        
        Achievements.checkAggression(anthill.redAggressiveness, anthill.blackAggressiveness);
	}

	/**
	 * Uses the same scheme on the ratio gauge. MORE_RED lowers the gauge, which raises the red
	 * share: gauge 0.5 becomes 0.4, so getAntRatio gives 0.6. A gauge at 0.05 clamps to 0, and in
	 * mode 2 or more MORE_RED sets 0 and MORE_BLACK sets 1.
	 */
	private void setAntRatio(int tag, int mode) {
 		float red;
		if(mode >= 2) {
			if(tag == MORE_RED) {
				red = 0;
			} else {
				red = 1;
			}
		} else {
			float delta = (tag == MORE_RED) ? -.1f : .1f;
			red	= (float)ratioGauge.getValue() + delta;
			if(red < 0) {
				red = 0;
			}
			if(red > 1) {
				red = 1;
			}
		}
		ratioGauge.setValue(red);
		// The anthill is notified only after the gauge holds its new value.
		anthill.changeAntRatio();
	}

	/**
	 * Each help text appears as a modal alert with a single OK button and no parent view.
	 */
	private void explainAggressiveness() {
		DialogView.alert(null, "All-out war or a United Hills Peace Summit? These sliders use parasitic secretions to turn the most obliging of black ants into a raging bull ant, but can also place chemicals into the air processors to pacify even the most frenzied of red ants." ,"OK");
	}

	private void explainRatio() {
		DialogView.alert(null, "Like a game of checkers, there are red and black pieces.  Unlike a game of checkers, they don't jump, there are no kings,they can travel in any direction, they respawn after death, and this controls how many there are on each side.","OK");
	}

	private void explainAntometer() {
		DialogView.alert(null, "Are the ants running away from your evil machinations too quickly?" + 
                      "  Or are there simply too many to keep track of the love triangle between Alice, Bob, and Pierre?"+
                      "  Add or remove ants with this.","OK");
	}

	/**
	 * Only the arrow image is swapped; the panel's position is left unchanged.
	 */
	public void setTabLeft() {
        tabImg.setImageName("tab_arrow_left.png");
	}

	public void setTabRight() {
        tabImg.setImageName("tab_arrow_right.png");		
	}
}
