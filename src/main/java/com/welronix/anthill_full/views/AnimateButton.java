/*
 * A button whose normal background steps through numbered frames, playing forward after showUp and
 * backward after goAway. setAnimation builds the frame names and resets to the first frame, and
 * showUp and goAway only set the showUp flag. needsUpdates returns true, and update moves idx one
 * frame toward the end or the start once more than 50 ms have passed. When idx is back at 0 after
 * goAway, the button hides itself.
 */
package com.welronix.anthill_full.views;

import com.welronix.system.ImageManager;
import com.welronix.ui.control.Button;
import com.welronix.util.ImageRect;
import com.welronix.util.Size;
import com.welronix.util.StringUtil;

import java.util.Vector;

public class AnimateButton extends Button
{
    /**
     * Frame file names filled by setAnimation; update reads its size, so setAnimation must run
     * before the button is updated.
     */
    private Vector images;
    private int idx;
    private long lastFrame;
    private String selectedImage;
    private boolean showUp = false;
    
    public AnimateButton()
    {
        super();
        lastFrame = System.currentTimeMillis();
    }
    
    /**
     * State 0 shows the current frame and state 4 the selected image; any other state, or a button
     * with no animation set, gets null.
     */
    public ImageRect getBackgroundForState(int state)
    {
        if (images!=null)
        {
            if (state==0)
            {            
                return new ImageRect((String)images.elementAt(idx));
            }
            else if (state==4)
            {
                return new ImageRect(selectedImage);
            }
        }
        return null;
    }
    
    public void goAway()
    {
        showUp = false;
    }
    
    protected boolean needsUpdates()
    {
        return true;
    }

    public void setAnimation(String file, int numFrames)
    {
        idx = 0;
        images = new Vector();
        for (int n=0; n<numFrames; n++)
        {
            // Each "%@" becomes the 1-based frame number: "a_%@.png" with 3 frames gives a_1.png,
            // a_2.png and a_3.png, and "a_selected.png" below.
            images.addElement(StringUtil.replace(file, "%@", String.valueOf(n+1)));
        }
        
        selectedImage = StringUtil.replace(file, "%@", "selected");
        stateChanged(0);
    }
    
    public void showUp()
    {
        showUp = true;
        setVisible(true);
        refreshState();
        sizeToFit();
    }
    
    /**
     * Sizes to the selected image rather than the current frame, so the size stays the same while
     * frames change.
     */
    public void sizeToFit()
    {
        if(selectedImage != null)
            setSize(new Size.Int(ImageManager.getImage(selectedImage).getWidth(), ImageManager.getImage(selectedImage).getHeight()));
    }

    public void update(float time)
    {
        super.update(time);
        // lastFrame is reset on every elapsed interval, even when idx does not move, so frames
        // step at most about 20 times a second.
        if (System.currentTimeMillis()-lastFrame>50)
        {
            lastFrame = System.currentTimeMillis();
            if (showUp)
            {
                if (idx<(images.size()-1))
                {
                    idx++;
                    refreshState();
                    sizeToFit();
                }
            }
            else
            {
                if (idx>0)
                {
                    idx--;    
                    refreshState();
                    sizeToFit();
                }
                else if(isVisible())
                {
                    setVisible(false);
                }
            }
        }
    }
}
