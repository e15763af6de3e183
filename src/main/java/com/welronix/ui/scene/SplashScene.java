/*
 * Shows a white splash scene with a logo centred in it and three wave sprites next to the logo,
 * all placed from the layout dictionary for the scene's style. Each wave starts invisible and runs
 * its own fade-in, hold and fade-out sequence. The starts are staggered so the right wave goes
 * first, then the middle, then the left. The callback given to the constructor is the last step of
 * the left wave's sequence, so it fires once all three waves have played. Placement is redone by
 * layout, but the animation is built only once, in the constructor.
 */
package com.welronix.ui.scene;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Scene;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.ImageRect;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;

public class SplashScene extends Scene
{
    /**
     * With these values each wave's sequence lasts 1.5 from the start of its fade-in. The right
     * wave ends at 1.5, the middle at 1.75 and the left at 2.0, which is when onComplete runs.
     */
    private static final float WAVE_FADE_IN_TIME = 0.5f;
    private static final float WAVE_ON_TIME = 0.5f;
    private static final float WAVE_FADE_OUT_TIME = 0.5f;
    private static final float INTERWAVE_DELAY = 0.25f;
    
    private static final String splashStyle = "ui.SplashScene"; //$NON-NLS-1$

    /**
     * Runs once, as the final action of the left wave's sequence.
     */
    private Runnable onComplete;
    private Sprite logo, leftWave, middleWave, rightWave;
    
    public SplashScene( Runnable onComplete )
    {
        super( splashStyle );
        this.onComplete = onComplete;
        
        setBackgroundColor(RGBAColor.getWhiteColor());

        logo = new Sprite();
        leftWave = new Sprite();
        // Waves start at opacity 0, so their first fade-in goes from invisible to fully opaque;
        // the logo keeps its default opacity.
        leftWave.setOpacity( 0 );
        middleWave = new Sprite();
        middleWave.setOpacity( 0 );
        rightWave = new Sprite();
        rightWave.setOpacity( 0 );

        addChild( logo );
        addChild( leftWave );
        addChild( middleWave );
        addChild( rightWave );
        setupNode();
        setupWaveAnimation();
    }

    private void setupNode()
    {
        LayoutDictionary splashProperties = Layout.getDefaultProperties().getChildDictionary( style, false );
        // When the dictionary is missing, the method returns after the warning and the sprites
        // keep no image and no position.
        if ( splashProperties == null )
        {
            System.err.println( "The key \"" + splashStyle + "\" is missing from the default layout properties dictionary. " +  //$NON-NLS-1$//$NON-NLS-2$
            "This is most likely due to a layout file not being included." ); //$NON-NLS-1$
            return;
        }

        ImageRect logoImageRect = splashProperties.getImageRect( "logo" ); //$NON-NLS-1$
        logo.setImageRect(logoImageRect);
        // Centres the logo using the size from the image rect set just before. For a 320-wide
        // scene and a 100-wide logo, x is (320-100)/2 = 110.
        logo.setPosition( (getWidth()-logo.getWidth())/2, (getHeight()-logo.getHeight())/2 );

        ImageRect waveRect = splashProperties.getImageRect( "leftWave" ); //$NON-NLS-1$
        Point leftWavePosition = splashProperties.getPoint( "leftWavePosition" ); //$NON-NLS-1$
        // The stored position is relative to the logo, so it is shifted by the logo's position
        // after centring.
        leftWavePosition.offset( logo.getPosition() );
        leftWave.setPosition(leftWavePosition);
        leftWave.setImageRect(waveRect);

        // the three waves sit side by side in the image, each one right of the previous
        middleWave.setPosition(new Point.Int( leftWave.getX()+leftWave.getWidth(), leftWave.getY() ));
        // The same waveRect object is shifted in place here and again below, after leftWave and
        // then middleWave have been handed it.
        waveRect.rect.setX( waveRect.rect.rightEdge() );
        middleWave.setImageRect(waveRect);

        // rightWave is placed from middleWave's position and width, so middleWave must be
        // positioned and given its image first.
        rightWave.setPosition(new Point.Int( middleWave.getX()+middleWave.getWidth(), middleWave.getY() ));
        waveRect.rect.setX( waveRect.rect.rightEdge() );
        rightWave.setImageRect(waveRect);
    }

    private void setupWaveAnimation()
    {
        // The right wave's sequence has no leading wait, so it starts at once.
        FadeToAction fadeInRight = new FadeToAction( WAVE_FADE_IN_TIME, rightWave, 1.0f );
        WaitAction rightStayOn = new WaitAction( WAVE_ON_TIME );
        FadeToAction fadeOutRight = new FadeToAction( WAVE_FADE_OUT_TIME, rightWave, 0.0f );
        SequenceAction rightSequence = new SequenceAction( fadeInRight, rightStayOn, fadeOutRight );
        rightWave.addAction( rightSequence );

        WaitAction startMiddle = new WaitAction( INTERWAVE_DELAY );
        FadeToAction fadeInMiddle = new FadeToAction( WAVE_FADE_IN_TIME, middleWave, 1.0f );
        WaitAction middleStayOn = new WaitAction( WAVE_ON_TIME );
        FadeToAction fadeOutMiddle = new FadeToAction( WAVE_FADE_OUT_TIME, middleWave, 0.0f );
        SequenceAction middleSequence = new SequenceAction( startMiddle, fadeInMiddle, middleStayOn, fadeOutMiddle );
        middleWave.addAction( middleSequence );

        // The left wave waits twice the inter-wave delay, 0.5, so its fade-out ends at 0.5 + 1.5 =
        // 2.0, the latest of the three. That is why the completion call sits at the end of this
        // sequence.
        WaitAction startLeft = new WaitAction( INTERWAVE_DELAY*2f );
        FadeToAction fadeInLeft = new FadeToAction( WAVE_FADE_IN_TIME, leftWave, 1.0f );
        WaitAction leftStayOn = new WaitAction( WAVE_ON_TIME );
        FadeToAction fadeOutLeft = new FadeToAction( WAVE_FADE_OUT_TIME, leftWave, 0.0f );
        CallFunctionAction complete = new CallFunctionAction( onComplete );
        SequenceAction leftSequence = new SequenceAction( startLeft, fadeInLeft, leftStayOn, fadeOutLeft, complete );
        leftWave.addAction( leftSequence );

    }
    
    protected void layout()
    {
        super.layout();
        // Re-places the logo and waves after the base layout, so their positions follow the
        // scene's current width and height; the wave actions are not rebuilt.
        setupNode();
    }
}
