package com.welronix.ui.control;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.ImageRect;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Vector;

public class DialogView extends View implements Button.Listener
{
    private static final int SCROLLING_THRESHOLD = 10;
    private static final int MULTILINE_MIN_LINES = 3;

    private String upArrowImageName;
    private String downArrowImageName;
    private Sprite upScrollArrow;
    private Sprite downScrollArrow;
    private String cursorImageName;
    private String fieldFullString;
    private String message;
    private int maxWidth;
    private int maxHeight;
    private Label inputText;
    private Label testText;
    private String responseString;
    private String[] buttonValues;
    private Label messageText;
    private Label fieldFullText;
    private String displayedInputText;
    private boolean useInputText;
    private int responseIndex;

    private int contentHeight;

    private Vector buttons;
    private Vector moveableChildren;
    private View moveableChildrenView;
    private TouchEvent.Touch mySingleTouch;

    private int buttonsPerRow;
    private int maxInputSize;
    private int[] rowWidths = null;

    private int contentScrollingOffset;

    private static final float FIELD_FULL_FADE_TIME = 0.5f;
    private static final float FIELD_FULL_WAIT_TIME = 1.0f;
    private static final float PASSWORD_WAIT_TIME = 1.0f;

    private boolean passwordProtection;

    private String nextInputText;
    private long lastPasswordTime;

    private DialogListener listener;

    private Sprite cursorSprite;

    private Rect backgroundRect;

    // The border offsets are spaces that's added between the outside of the dialog box and everything that's inside it
    private int leftBorderOffset;
    private int rightBorderOffset;
    private int topBorderOffset;
    private int bottomBorderOffset;

    // The textbox offsets are spaces just outside of the textbox itself
    private int leftTextBoxOffset;
    private int rightTextBoxOffset;
    private int topTextBoxOffset;
    private int bottomTextBoxOffset;
    private int buttonExtraWidth;
    private int buttonExtraHeight;
    private int backgroundSquareSize;

    private ImageRect backgroundImageRect;
    private ImageRect textBoxImageRect;
    private LayoutDictionary backgroundExpandDict;
    private LayoutDictionary textBoxExpandDict;

    private boolean useFullWidth;

    // Default fraction of the screen size the dialog may take up
    public static final float DEFAULT_WIDTH_PERCENT = 0.85f;
    public static final float DEFAULT_HEIGHT_PERCENT = 0.85f;

    private static final int DEFAULT_TOUCHSCREEN_HEIGHT = 130;
    private static final float MAX_TOUCHSCREEN_PERCENTAGE = 1.0f;
    private int maxHeightTouchScreenInput;
    private View focusedNode;

    // Whether or not the background image should be tiled. If false, then it'll be expand, as normal
    private boolean tileBackground;
    private boolean tileTextBox;

    public static interface DialogListener
    {
        public void dialogComplete(DialogView view);
    }

    public static DialogView inputText(DialogListener newListener, String message, String[] buttonValues, String initialText, int maxInputSize)
    {
        return inputText(newListener, message, buttonValues, initialText, maxInputSize, DEFAULT_WIDTH_PERCENT, DEFAULT_HEIGHT_PERCENT);
    }

    public static DialogView inputText(DialogListener newListener, String message, String[] buttonValues, String initialText, int maxInputSize, float maxWidthPercentage, float maxHeightPercentage)
    {
        DialogView view = new DialogView(newListener, message, buttonValues, true, initialText, maxInputSize, false, 1, false, maxWidthPercentage, maxHeightPercentage);
        Director.setDialog(view);
        return view;
    }

    public static DialogView inputTextFullWidth(DialogListener newListener, String message, String[] buttonValues, String initialText, int maxInputSize)
    {
        return inputTextFullWidth(newListener, message, buttonValues, initialText, maxInputSize, DEFAULT_WIDTH_PERCENT, DEFAULT_HEIGHT_PERCENT);
    }

    public static DialogView inputTextFullWidth(DialogListener newListener, String message, String[] buttonValues, String initialText, int maxInputSize, float maxWidthPercentage, float maxHeightPercentage)
    {
        DialogView view = new DialogView(newListener, message, buttonValues, true, initialText, maxInputSize, false, 1, true, maxWidthPercentage, maxHeightPercentage);
        Director.setDialog(view);
        return view;
    }

    public static DialogView multilineInputText(DialogListener newListener, String message, String[] buttonValues, String initialText, int maxInputSize)
    {
        return multilineInputText(newListener, message, buttonValues, initialText, maxInputSize, DEFAULT_WIDTH_PERCENT, DEFAULT_HEIGHT_PERCENT);
    }

    public static DialogView multilineInputText(DialogListener newListener, String message, String[] buttonValues, String initialText, int maxInputSize, float maxWidthPercentage, float maxHeightPercentage)
    {
        DialogView view = new DialogView(newListener, message, buttonValues, true, initialText, maxInputSize, false, MULTILINE_MIN_LINES, false, maxWidthPercentage, maxHeightPercentage);
        Director.setDialog(view);
        return view;
    }

    public static DialogView multilineInputTextFullWidth(DialogListener newListener, String message, String[] buttonValues, String initialText, int maxInputSize)
    {
        return multilineInputTextFullWidth(newListener, message, buttonValues, initialText, maxInputSize, DEFAULT_WIDTH_PERCENT, DEFAULT_HEIGHT_PERCENT);
    }

    public static DialogView multilineInputTextFullWidth(DialogListener newListener, String message, String[] buttonValues, String initialText, int maxInputSize, float maxWidthPercentage, float maxHeightPercentage)
    {
        DialogView view = new DialogView(newListener, message, buttonValues, true, initialText, maxInputSize, false, MULTILINE_MIN_LINES, true, maxWidthPercentage, maxHeightPercentage);
        Director.setDialog(view);
        return view;
    }

    public static DialogView passwordInputText(DialogListener newListener, String message, String[] buttonValues, String initialText, int maxInputSize)
    {
        return passwordInputText(newListener, message, buttonValues, initialText, maxInputSize, DEFAULT_WIDTH_PERCENT, DEFAULT_HEIGHT_PERCENT);
    }

    public static DialogView passwordInputText(DialogListener newListener, String message, String[] buttonValues, String initialText, int maxInputSize, float maxWidthPercentage, float maxHeightPercentage)
    {
        DialogView view = new DialogView(newListener, message, buttonValues, true, initialText, maxInputSize, true, 1, false, maxWidthPercentage, maxHeightPercentage);
        Director.setDialog(view);
        return view;
    }

    public static DialogView passwordInputTextFullWidth(DialogListener newListener, String message, String[] buttonValues, String initialText, int maxInputSize)
    {
        return passwordInputTextFullWidth(newListener, message, buttonValues, initialText, maxInputSize, DEFAULT_WIDTH_PERCENT, DEFAULT_HEIGHT_PERCENT);
    }

    public static DialogView passwordInputTextFullWidth(DialogListener newListener, String message, String[] buttonValues, String initialText, int maxInputSize, float maxWidthPercentage, float maxHeightPercentage)
    {
        DialogView view = new DialogView(newListener, message, buttonValues, true, initialText, maxInputSize, true, 1, true, maxWidthPercentage, maxHeightPercentage);
        Director.setDialog(view);
        return view;
    }

    public static DialogView alert(DialogListener newListener, String message, String buttonValue)
    {
        return alert(newListener, message, buttonValue, DEFAULT_WIDTH_PERCENT, DEFAULT_HEIGHT_PERCENT);
    }

    public static DialogView alert(DialogListener newListener, String message, String buttonValue, float maxWidthPercentage, float maxHeightPercentage)
    {
        DialogView view = new DialogView(newListener, message, new String[] {buttonValue}, false, "", 0, false, 1, false, maxWidthPercentage, maxHeightPercentage);
        Director.setDialog(view);
        return view;
    }

    public static DialogView ask(DialogListener newListener, String message, String[] buttonValues)
    {
        return ask(newListener, message, buttonValues, DEFAULT_WIDTH_PERCENT, DEFAULT_HEIGHT_PERCENT);
    }

    public static DialogView ask(DialogListener newListener, String message, String[] buttonValues, float maxWidthPercentage, float maxHeightPercentage)
    {
        DialogView view = new DialogView(newListener, message, buttonValues, false, "", 0, false, 1, false, maxWidthPercentage, maxHeightPercentage);
        Director.setDialog(view);
        return view;
    }

    private DialogView(DialogListener newListener, String message, String[] buttonValues, boolean useInputText, String initialValue, int maxInputSize, boolean passwordProtection, int minimumInputLines, boolean useFullWidth, float maxWidthPercentage, float maxHeightPercentage)
    {
        this.listener = newListener;
        this.useInputText = useInputText;
        this.maxInputSize = maxInputSize;
        this.message = message;
        this.passwordProtection = passwordProtection;
        this.minimumInputLines = minimumInputLines;
        this.useFullWidth = useFullWidth;
        this.buttonValues = buttonValues;
        this.maxWidthPercent = maxWidthPercentage;
        this.maxHeightPercent = maxHeightPercentage;
        this.startingText = initialValue;

        acceptingInput = true;

        this.setInteractionEnabled(true);
        layout();
        resetNodes();
    }

    @Override
    protected void layout()
    {
        super.layout();
        setupNode();
    }

    private void setupNode()
    {
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("ui.DialogView", true);

        cursorImageName = dict.getString("cursorImageName");
        upArrowImageName = dict.getString("upArrowImageName");
        downArrowImageName = dict.getString("downArrowImageName");
        fieldFullString = dict.getString("fieldFullString");
        buttonsPerRow = dict.getInt("buttonsPerRow");
        maxHeightTouchScreenInput = dict.getInt("maxHeightTouchScreenInput", DEFAULT_TOUCHSCREEN_HEIGHT);

        LayoutDictionary borderDict = dict.getDictionary("borderOffset");
        leftBorderOffset = borderDict.getInt("left");
        rightBorderOffset = borderDict.getInt("right");
        topBorderOffset = borderDict.getInt("top");
        bottomBorderOffset = borderDict.getInt("bottom");

        borderDict = dict.getDictionary("textBoxOffset");
        leftTextBoxOffset = borderDict.getInt("left");
        rightTextBoxOffset = borderDict.getInt("right");
        topTextBoxOffset = borderDict.getInt("top");
        bottomTextBoxOffset = borderDict.getInt("bottom");

        backgroundImageRect = dict.getImageRect("backgroundImageRect");
        textBoxImageRect = dict.getImageRect("textBoxImageRect");

        backgroundExpandDict = dict.getDictionary("backgroundExpandDict");
        textBoxExpandDict = dict.getDictionary("textBoxExpandDict");

        tileBackground = dict.getBoolean("tileBackground", false);
        tileTextBox = dict.getBoolean("tileTextBox", false);
    }

    public void showDialog()
    {
        if (useInputText)
        {
            setFocusedNode(inputText);
            Director.showKeyboard();
        }
        Director.setDialog(this);
    }

    private ExpandingImageView createTextBoxBackground(int newWidth, int newHeight, Point newPosition)
    {
        ExpandingImageView tempBgImage = new ExpandingImageView();
        tempBgImage.setImageRect(textBoxImageRect);
        tempBgImage.setSize(newWidth, newHeight);
        tempBgImage.setStaticEdgeInsets(textBoxExpandDict.getInsets("insets"));
        tempBgImage.setPosition(newPosition);

        if (useInputText)
        {
            tempBgImage.setInteractionEnabled(true);
        }
        return tempBgImage;
    }

    private Button createButton(String buttonText)
    {
        Button newButton = new Button(buttonText, "ui.Button.Dialog");
        newButton.addListener(this);
        return newButton;
    }

    private ExpandingImageView createBackground(int newWidth, int newHeight)
    {
        ExpandingImageView tempBgImage = new ExpandingImageView();
        tempBgImage.setImageRect(backgroundImageRect);
        tempBgImage.setStaticEdgeInsets(backgroundExpandDict.getInsets("insets"));
        Size size = new Size.Int(newWidth, newHeight);
        tempBgImage.setSize(size);
        tempBgImage.setPosition(AnchorAlignment.align(size, Director.screenSize, 34));
        return tempBgImage;
    }

    public View getFocusedNode()
    {
        return focusedNode;
    }

    public void setFocusedNode(View newNode)
    {
        // Without a physical keyboard, focusing the text field brings up the on-screen keyboard
        if (newNode == inputText && useInputText && !Director.hasPhysicalKeyboard())
        {
            Director.showKeyboard();
        }

        if (focusedNode == null || !focusedNode.equals(newNode))
        {
            if (focusedNode != null && focusedNode instanceof Control)
            {
                viewSetFocusedInternal(focusedNode, false);
            }
            if (newNode instanceof Control)
            {
                Control newControl = (Control)newNode;
                if (newControl != null)
                {
                    viewSetFocusedInternal(newControl, true);
                }
            }
            if (focusedNode == inputText && useInputText)
            {
                removeCursor();
            }
            if (newNode == inputText && useInputText)
            {
                addCursor();
            }
            focusedNode = newNode;
        }
    }

    private boolean numericTextOnly;
    private String startingText;
    private int minimumInputLines;
    private long lastInputTime;

    public void setNumericInputOnly()
    {
        numericTextOnly = true;
    }

    public static final char[][] dialKeys = {
            {'.', '1','@', ',', '?', '!', '\'', '-', '_', ';', ':', '/', '(', ')', '*', '#'},
            {'a', 'b', 'c', '2'},
            {'d', 'e', 'f', '3'},
            {'g', 'h', 'i', '4'},
            {'j', 'k', 'l', '5'},
            {'m', 'n', 'o', '6'},
            {'p', 'q', 'r', 's', '7'},
            {'t', 'u', 'v', '8'},
            {'w', 'x', 'y', 'z', '9'},
            {'0', ' '}};
    private static final int NON_QWERTY_WAIT_TIME = 1000;

    private void addCharacter(char addedChar, char altedChar)
    {
        if (!numericTextOnly || isNumericChar(addedChar))
        {
            altedChar = addedChar;
        } 
        else if (!Director.hasPhysicalKeyboard() || !isNumericChar(altedChar))
        {
            return;
        }

        if (responseString.length() < maxInputSize)
        {
            responseString = responseString.substring(0,cursorIndex) + altedChar + responseString.substring(cursorIndex);
            if (passwordProtection)
            {
                displayedInputText = nextInputText.substring(0,cursorIndex) + altedChar + nextInputText.substring(cursorIndex);
                setupPasswordFlush();
            }
            else
            {
                displayedInputText = responseString;
            }

            Size oldSize = inputText.getSize();
            inputText.setText(displayedInputText);
            reevaluateSize(oldSize);
            cursorIndex++;
            updateCursorPosition();
        }
        else
        {
            fieldIsFull();
        }
        lastCharAdded = altedChar;
        lastInputChar = altedChar;

        lastInputTime = System.currentTimeMillis();
    }

    private void deleteCharacter()
    {
        if ((responseString.length() > 0) && (cursorIndex > 0))
        {
            responseString = responseString.substring(0,cursorIndex-1) + responseString.substring(cursorIndex);
            if (passwordProtection)
            {
                StringBuffer buffer = new StringBuffer();
                for(int i=0; i < responseString.length(); i++)
                    buffer.append("*");
                displayedInputText = buffer.toString();
                nextInputText = buffer.toString();
                lastPasswordTime = 0;
            }
            else
            {
                displayedInputText = responseString;
            }

            // We need to make sure that we call reevaluateSize after this, or the new string won't show
            Size oldSize = inputText.getSize();
            inputText.setText(displayedInputText);
            reevaluateSize(oldSize);

            lastInputTime = 0;
            cursorIndex--;
            updateCursorPosition();
        }
    }

    private char lastCharAdded;

    private char getNonQwertySwap(char lastChar)
    {
        char lowerChar = Character.toLowerCase(lastChar);
        char swapChar = lastChar;
        for (int i = 0; i < nonQwertyFirstPress.length; i++)
        {
            if (lowerChar == nonQwertyFirstPress[i])
            {
                swapChar = lastChar == lowerChar ? nonQwertySecondPress[i] : Character.toUpperCase(nonQwertySecondPress[i]);
                break;
            }
            else if (lowerChar == nonQwertySecondPress[i])
            {
                swapChar = lastChar == lowerChar ? nonQwertyFirstPress[i] : Character.toUpperCase(nonQwertyFirstPress[i]);
                break;
            }
        }
        return swapChar;
    }

    private char getDialSwap(char lastChar)
    {
        char lowerChar = Character.toLowerCase(lastChar);
        for (int i = 0, n = dialKeys.length; i < n; i++)
        {
            char[] keys = dialKeys[i];
            for (int j = 0; j < keys.length; j++)
            {
                if (keys[j] == lowerChar)
                {
                    char swapChar = j < keys.length - 1 ? keys[j + 1] : keys[0];
                    return lastChar == lowerChar ? swapChar : Character.toUpperCase(swapChar);
                }
            }
        }
        return lastChar;
    }

    private boolean isNumericChar(char toCheck)
    {
        return toCheck == '0' || toCheck == '1' || toCheck == '2' || toCheck == '3' || toCheck == '4' ||
                toCheck == '5' || toCheck == '6' || toCheck == '7' || toCheck == '8' || toCheck == '9';
    }

    public static final char[] nonQwertyFirstPress = {'q', 'e', 't', 'u', 'o', 'a', 'd', 'g', 'j', 'l', 'z', 'c', 'b', 'm'};
    public static final char[] nonQwertySecondPress = {'w', 'r', 'y', 'i', 'p', 's', 'f', 'h', 'k', 'l', 'x', 'v', 'n', 'm'};

    private char lastInputChar;

    private void reevaluateSize(Size oldSize)
    {
        if (useInputText)
        {
            inputText.sizeToFit();
            Size newSize = inputText.getSize();
            if (oldSize.getWidth() < newSize.getWidth() || oldSize.getHeight() < newSize.getHeight())
            {
                // Now we just repeat the calculations from before
                int maxDialogWidth = maxWidth - leftBorderOffset - rightBorderOffset;
                int finalWidth = useFullWidth ? maxWidth : checkButtonWidthAndGetLongestRow();
                int totalButtonHeight = getTotalButtonHeight();
                finalWidth = getFinalWidthForDialogBox(backgroundSquareSize + totalButtonHeight + bottomBorderOffset, finalWidth, maxDialogWidth);
                testText.setTextWithResize(message, finalWidth - leftBorderOffset - rightBorderOffset);
                contentHeight = testText.getHeight() + totalButtonHeight + backgroundSquareSize + bottomBorderOffset;
                // This is here for multiline, which always takes up this much height
                testText.setTextWithResize(responseString, (int)(finalWidth * 0.8));
                int temp = testText.getHeight();
                if (temp < testText.getFont().getHeight() * minimumInputLines)
                {
                    temp = testText.getFont().getHeight() * minimumInputLines;
                }
                contentHeight += temp + topTextBoxOffset * 2 + bottomTextBoxOffset;

                // If it was at the completely scrolled down position, make sure it still is
                if (contentScrollingOffset > maxHeight - contentHeight)
                {
                    contentScrollingOffset = maxHeight - contentHeight;
                }
                setupNodes(finalWidth);
                setFocusedNode(inputText);
            }
        }
    }

    private void setupPasswordFlush()
    {
        if (passwordProtection)
        {
            StringBuffer buffer = new StringBuffer();
            for(int i=0; i < responseString.length(); i++)
                buffer.append("*");
            nextInputText = buffer.toString();
            final long currentFlushTime = lastPasswordTime = System.currentTimeMillis();
            addAction(new SequenceAction(new WaitAction(PASSWORD_WAIT_TIME), new CallFunctionAction(new Runnable() {
                @Override
                public void run()
                {
                    if (currentFlushTime == lastPasswordTime)
                    {
                        displayedInputText = nextInputText;
                        inputText.setText(displayedInputText);
                    }
                }
            })));
        }
    }

    private void positionButtons(int y, int xSpacing, int ySpacing)
    {
        y = y + ySpacing;
        if (buttons.size() == 0)
        {
            return;
        }
        int buttonIndex = 0;
        int buttonScreenWidth;

        int buttonsLeft = buttons.size();

        buttonScreenWidth = backgroundRect.getWidth() - xSpacing * 2;

        while (buttonsLeft > 0)
        {
            // The rowWidth is the spacing plus all the buttonWidths plus the spacing
            int rowWidth = rowWidths[buttonIndex / buttonsPerRow];
            int rowX = (buttonScreenWidth - rowWidth + xSpacing * 2) / 2;
            int initialButtonIndex = buttonIndex;
            while ((buttonIndex - initialButtonIndex < buttonsPerRow) && (buttonIndex < buttons.size()))
            {
                Button button = (Button)buttons.elementAt(buttonIndex);
                rowX = rowX + xSpacing;
                button.setPosition(rowX,y);

                rowX = rowX + button.getWidth();
                addMoveableChild(button);

                buttonIndex++;
            }
            buttonsLeft -= buttonsPerRow;
            y = y + ((Button)buttons.elementAt(initialButtonIndex)).getHeight() + ySpacing;
        }
    }

    private int getTotalButtonHeight()
    {
        int totalButtonHeight = 0;
        for (int i = 0; i < buttons.size(); i += buttonsPerRow)
        {
            Button button = (Button)buttons.elementAt(i);
            totalButtonHeight += button.getHeight() + buttonExtraHeight;
        }
        return totalButtonHeight;
    }

    private int checkButtonWidthAndGetLongestRow()
    {
        int buttonCount = buttons.size();
        int longestRowWidth;

        while (true) {
            longestRowWidth = 1;
            rowWidths = new int[(buttonCount + buttonsPerRow - 1)/buttonsPerRow];
            for (int i = 0; i < buttonCount; i += buttonsPerRow)
            {
                int currentRowWidth = 0;
                for (int j = i; j < buttonsPerRow + i && j < buttonCount; j++)
                {
                    Button button = (Button)buttons.elementAt(j);
                    currentRowWidth += button.getWidth() + buttonExtraWidth;
                }

                longestRowWidth = currentRowWidth + buttonExtraWidth > longestRowWidth ? currentRowWidth + buttonExtraWidth : longestRowWidth;
                rowWidths[i / buttonsPerRow] = currentRowWidth + buttonExtraWidth;
            }

            // We can stop if we're already at the safest possible width (a single button on each row).
            // However, if it's too long for the dialog view, then reduce the buttons per row and try again.
            if (buttonsPerRow > 1 && longestRowWidth >= maxWidth - leftBorderOffset - rightBorderOffset)
            {
                buttonsPerRow--;
            }
            else
            {
                break;
            }
        }

        if (longestRowWidth <= 1)
        {
            longestRowWidth = Director.screenSize.width / 10;
        }
        return longestRowWidth;
    }

    private ExpandingImageView textboxBackground;
    private float maxWidthPercent;
    private float maxHeightPercent;

    private int getFinalWidthForDialogBox(int contentBuffer, int minWidth, int maxDialogWidth)
    {
        int finalWidth = minWidth;

        while (true)
        {
            testText.setTextWithResize(message, finalWidth);
            int messageTextHeight = testText.getHeight();
            int estimatedDialogHeight = messageTextHeight + contentBuffer;

            if (useInputText)
            {
                testText.setTextWithResize(responseString, (int)(finalWidth * 0.8));
                int temp = testText.getHeight();
                if (temp < testText.getFont().getHeight() * minimumInputLines)
                {
                    temp = testText.getFont().getHeight() * minimumInputLines;
                }
                estimatedDialogHeight += temp + (topTextBoxOffset * 2) + bottomTextBoxOffset;
            }

            // Accept the width once the dialog fits under the max height and is no taller than 90% of its width
            if (estimatedDialogHeight <= maxHeight && !(estimatedDialogHeight > finalWidth * 0.9))
            {
                if (finalWidth >= maxDialogWidth)
                {
                    finalWidth = maxDialogWidth;
                }
                break;
            }
            if (finalWidth >= maxDialogWidth)
            {
                finalWidth = maxDialogWidth;
                break;
            }
            finalWidth += (int)(Director.screenSize.width * 0.2);
        }
        return finalWidth;
    }

    public String getResponseString()
    {
        return responseString;
    }

    public void resetNodes()
    {
        removeAllChildren();

        if (message == null)
            message = "";

        messageText = new Label(message, "ui.Label.Dialog");
        messageText.setAlignment(2);
        messageText.setWidth(10000);
        messageText.setWraps(true);
        inputText = new Label(message, "ui.Label.Dialog");
        if (useInputText)
        {
            inputText.setInteractionEnabled(true);
        }
        inputText.setWidth(10000);
        inputText.setWraps(true);
        fieldFullText = new Label(fieldFullString, "ui.Label.Dialog");
        fieldFullText.setAlignment(2);
        fieldFullText.setWidth(10000);
        fieldFullText.setWraps(true);
        testText = new Label(message, "ui.Label.Dialog");
        testText.setWidth(10000);
        testText.setWraps(true);

        if (buttonValues == null)
        {
            buttonValues = new String[0];
        }
        if (buttonsPerRow > buttonValues.length && buttonValues.length > 0)
        {
            buttonsPerRow = buttonValues.length;
        }

        if (startingText == null)
        {
            startingText = "";
        }
        responseIndex = -1;
        responseString = startingText;
        cursorIndex = responseString.length();

        if (maxWidthPercent <= 0 || maxWidthPercent > 1)
        {
            // This is an invalid input, so use the default.
            maxWidthPercent = DEFAULT_WIDTH_PERCENT;
        }
        

        if (maxHeightPercent <= 0 || maxHeightPercent > 1)
        {
            // This is an invalid input, so use the default.
            maxHeightPercent = DEFAULT_HEIGHT_PERCENT;
        }

        backgroundSquareSize = backgroundImageRect.rect.getWidth()/3;

        maxWidth = (int)(Director.screenSize.width * maxWidthPercent);
        maxHeight = (int)(Director.screenSize.height * maxHeightPercent);

        if (useInputText)
        {
            if (!Director.hasPhysicalKeyboard())
            {
                maxHeight = (int)(maxHeightTouchScreenInput * MAX_TOUCHSCREEN_PERCENTAGE);
            }
        }

        int maxDialogWidth = maxWidth - leftBorderOffset - rightBorderOffset;

        buttons = new Vector();
        for (int i = 0; i < buttonValues.length; i++)
        {
            Button newButton = createButton(buttonValues[i]);
            buttons.addElement(newButton);
        }

        if (buttons.size() > 0)
        {
            buttonExtraWidth = ((Button)buttons.elementAt(0)).getNormalImageRect().rect.getWidth()/3;
            buttonExtraHeight = ((Button)buttons.elementAt(0)).getNormalImageRect().rect.getHeight()/3;
        }

        int finalWidth = checkButtonWidthAndGetLongestRow();

        finalWidth = useFullWidth ? maxWidth : finalWidth;
        int totalButtonHeight = getTotalButtonHeight();

        finalWidth = getFinalWidthForDialogBox(backgroundSquareSize + totalButtonHeight + bottomBorderOffset, finalWidth, maxDialogWidth);
        testText.setTextWithResize(message, finalWidth - leftBorderOffset - rightBorderOffset);
        contentHeight = testText.getHeight() + totalButtonHeight + backgroundSquareSize + bottomBorderOffset;
        // This is here for multiline, which always takes up this much height
        if (useInputText)
        {
            testText.setTextWithResize(responseString, (int)(finalWidth * 0.8));
            int temp = testText.getHeight();
            if (temp < testText.getFont().getHeight() * minimumInputLines)
            {
                temp = testText.getFont().getHeight() * minimumInputLines;
            }
            contentHeight += temp + topTextBoxOffset * 2 + bottomTextBoxOffset;
        }

        displayedInputText = responseString;

        if (passwordProtection)
        {
            setupPasswordFlush();
        }

        setupNodes(finalWidth);

        if (Director.hasPhysicalKeyboard())
        {
            if (contentHeight > maxHeight)
            {
                // Only messageText works - it's the only place to scroll to
                setFocusedNode(messageText);
                if (useInputText)
                {
                    removeCursor();
                }
            }
            else
            {
                if (useInputText)
                {
                    setFocusedNode(inputText);
                }
                else if (!Director.isTouchScreen())
                {
                    setFocusedNode((Button)buttons.elementAt(0));
                }
            }
        }
        else if (useInputText)
        {
            setFocusedNode(inputText);
            Director.showKeyboard();
        }
    }

    private void setupNodes(int finalWidth)
    {
        removeAllChildren();
        if (moveableChildrenView != null)
        {
            moveableChildrenView.removeAllChildren();
            moveableChildrenView = null;
        }
        moveableChildren = null;

        // Clear the clip rects before laying everything out again
        messageText.setClipRect(null);
        inputText.setClipRect(null);

        int leftPointOfContent = (Director.screenSize.width - finalWidth) / 2;
        Rect contentRect = new Rect.Int(leftPointOfContent, 0, finalWidth, contentHeight);

        int adjustedClipWidth = maxWidth < contentRect.getWidth() ? maxWidth : contentRect.getWidth();
        int adjustedClipHeight = maxHeight < contentRect.getHeight() ? maxHeight : contentRect.getHeight();

        if (tileBackground)
        {
            adjustedClipWidth = ((adjustedClipWidth/backgroundSquareSize) + 1) * backgroundSquareSize;
            adjustedClipHeight = ((adjustedClipHeight/backgroundSquareSize) + 1) * backgroundSquareSize;
        }

        ExpandingImageView bgImage = createBackground(adjustedClipWidth, adjustedClipHeight);
        bgImage.setFillMode(tileBackground ? 1 : 0);
        addChild(bgImage);

        if (!Director.hasPhysicalKeyboard() && useInputText)
        {
            int keyboardAdjustValue = (int)((maxHeightTouchScreenInput - bgImage.getHeight()) / 2);
            keyboardAdjustValue = keyboardAdjustValue < 0 ? 0 : keyboardAdjustValue;
            bgImage.setY(keyboardAdjustValue);
        }

        setRect(bgImage.getRect());
        bgImage.setPosition(0, 0);
        int currentY = backgroundSquareSize;

        messageText.setTextWithResize(message, finalWidth - leftBorderOffset - rightBorderOffset);
        messageText.setPosition(leftBorderOffset, currentY);

        currentY = currentY + messageText.getHeight();
        addMoveableChild(messageText);

        if (useInputText)
        {
            currentY += topTextBoxOffset * 2;
            inputText.setTextWithResize(displayedInputText, (int)(finalWidth * 0.8));
            inputText.setPosition((Director.screenSize.width - (int)(finalWidth * 0.8)) / 2 - getX(), currentY);

            int temp = inputText.getHeight();
            if (temp < inputText.getFont().getHeight() * minimumInputLines)
            {
                temp = inputText.getFont().getHeight() * minimumInputLines;
            }

            int adjustedTextBoxWidth = (int)(finalWidth * 0.8) + leftTextBoxOffset + rightTextBoxOffset;
            int adjustedTextBoxHeight = topTextBoxOffset + temp + bottomTextBoxOffset;

            int textBoxSquareSize = textBoxImageRect.rect.getWidth()/3;
            adjustedTextBoxWidth = ((adjustedTextBoxWidth / textBoxSquareSize) + 1) * textBoxSquareSize;
            adjustedTextBoxHeight = ((adjustedTextBoxHeight / textBoxSquareSize) + 1) * textBoxSquareSize;

            int adjustedTextBoxX = inputText.getX() - leftTextBoxOffset;
            int adjustedTextBoxY = currentY - ((adjustedTextBoxHeight - temp) / 2);
            textboxBackground = createTextBoxBackground(adjustedTextBoxWidth, adjustedTextBoxHeight, new Point.Int(adjustedTextBoxX, adjustedTextBoxY));
            textboxBackground.setFillMode(tileTextBox ? 1 : 0);
            currentY += temp + bottomTextBoxOffset;

            addMoveableChild(textboxBackground);
            addMoveableChild(inputText);

            if (cursorSprite == null)
            {
                cursorSprite = new Sprite(cursorImageName);
            }
            addMoveableChild(cursorSprite);
            updateCursorPosition();
        }

        fieldFullText.setTextWithResize(fieldFullString, finalWidth - leftBorderOffset - rightBorderOffset);
        fieldFullText.setPosition(leftBorderOffset, topBorderOffset + ((getRect().getHeight() - topBorderOffset - bottomBorderOffset) / 2) - (fieldFullText.getHeight() / 2));
        fieldFullText.setOpacity(0.0f);
        addChild(fieldFullText);

        backgroundRect = new Rect.Int(bgImage.getRect());

        positionButtons(currentY, buttonExtraWidth, buttonExtraHeight);

        if (upScrollArrow == null)
        {
            upScrollArrow = new Sprite(upArrowImageName);
        }
        upScrollArrow.setPosition(getWidth() - rightBorderOffset - upScrollArrow.getWidth(), topBorderOffset);
        if (downScrollArrow == null)
        {
            downScrollArrow = new Sprite(downArrowImageName);
        }
        downScrollArrow.setPosition(getWidth() - rightBorderOffset - downScrollArrow.getWidth(), getHeight() - bottomBorderOffset - downScrollArrow.getHeight());
        upScrollArrow.setVisible(false);
        downScrollArrow.setVisible(false);
        addChild(upScrollArrow);
        addChild(downScrollArrow);

        doScroll(contentScrollingOffset);
    }

    private boolean acceptingInput;

    public String getMessage()
    {
        return message;
    }

    private void fieldIsFull()
    {
        acceptingInput = false;
        fieldFullText.addAction(
                new SequenceAction(
                        new FadeToAction(FIELD_FULL_FADE_TIME, fieldFullText, 1.0f),
                        new WaitAction(FIELD_FULL_WAIT_TIME),
                        new FadeToAction(FIELD_FULL_FADE_TIME, fieldFullText, 0.0f)));

        fadeOutInAnimation(messageText);
        fadeOutInAnimation(inputText);
        fadeOutInAnimation(textboxBackground);
        fadeOutInAnimation(cursorSprite);
        if (contentHeight > maxHeight)
        {
            boolean upScrollVisible = (contentScrollingOffset >= 0 ? false : true);
            boolean downScrollVisible = (contentScrollingOffset <= maxHeight - contentHeight ? false : true);
            if (upScrollVisible)
            {
                fadeOutInAnimation(upScrollArrow);
            }
            if (downScrollVisible)
            {
                fadeOutInAnimation(downScrollArrow);
            }
        }
        for (int i = 0; i < buttons.size(); i++)
        {
            fadeOutInAnimation(((Button)buttons.elementAt(i)));
        }
        addAction(new SequenceAction(new WaitAction(2.0f),
                new CallFunctionAction(new Runnable() {
                    @Override
                    public void run() {
                        acceptingInput = true;
                    }})));
    }

    public void fadeOutInAnimation(View animationObject)
    {
        animationObject.addAction(
                new SequenceAction(
                        new FadeToAction(FIELD_FULL_FADE_TIME, animationObject, 0),
                        new WaitAction(FIELD_FULL_WAIT_TIME),
                        new FadeToAction(FIELD_FULL_FADE_TIME, animationObject, 1.0f)));
    }

    public void dialogComplete()
    {
        Director.hideKeyboard();
        Director.hideDialog();
        if (listener != null)
        {
            listener.dialogComplete(this);
        }
    }

    public void setAlignmentForInputText(int alignmentType)
    {
        inputText.setAlignment(alignmentType);
    }

    public void setAlignmentForMessageText(int alignmentType)
    {
        messageText.setAlignment(alignmentType);
    }

    public int getResponseIndex()
    {
        return responseIndex;
    }

    private boolean modal = true;

    public boolean isModal()
    {
        return modal;
    }

    public void setModal(boolean modal)
    {
        this.modal = modal;
    }

    @Override
    public void buttonClicked(Button button)
    {
        if (acceptingInput)
        {
            for(int i=0; i < buttons.size(); i++)
            {
                if(button.equals(buttons.elementAt(i)))
                {
                    responseIndex = i;
                    break;
                }
            }
            dialogComplete();
        }
    }

    @Override
    public View hitTest(float x, float y)
    {
        // Search children from the top down, skipping the container of the moveable children itself
        for(int i=getChildrenNodes().size()-1; i >= 0; i--)
        {
            View nodeHit = ((View)getChildrenNodes().elementAt(i)).hitTest(x, y);
            if (nodeHit != null && nodeHit != moveableChildrenView)
                return nodeHit;
        }
        return null;
    }

    @Override
    public boolean escapePressed(KeyEvent event)
    {
        if (acceptingInput)
        {
            responseIndex = -1;
            dialogComplete();
        }
        return true;
    }

    @Override
    public Node getParentNode()
    {
        return Director.getTopScene();
    }

    @Override
    public boolean keyEvent(KeyEvent event)
    {
        switch (event.getCharacter())
        {
            case '\u0004':
            case '\n':
            case '\u0095':
                return super.keyEvent(event);
            default:
                return pressedKey(event.getCharacter(), event.getAltedChar());
        }
    }

    public boolean pressedKey(char qwertyChar, char altedChar)
    {
        if (acceptingInput && useInputText && getFocusedNode() == inputText)
        {
            if (qwertyChar == '\u007f' || 
                    qwertyChar == '\u007f')
            {
                deleteCharacter();
            }
            else
            {
                if  (!Director.isQwerty() && qwertyChar == lastInputChar
                        && (System.currentTimeMillis() - lastInputTime) <= NON_QWERTY_WAIT_TIME)
                {
                    switchLastCharacterForDialKeypad(altedChar);
                    lastInputChar = qwertyChar;
                }
                else
                {
                    addCharacter(qwertyChar, altedChar);
                }
            }
        }
        return true;
    }

    private void switchLastCharacter(char altedChar)
    {
        deleteCharacter();
        lastCharAdded = getNonQwertySwap(lastCharAdded);
        addCharacter(lastCharAdded, altedChar);
        lastInputTime = System.currentTimeMillis();
    }

    private void switchLastCharacterForDialKeypad(char altedChar)
    {
        deleteCharacter();
        lastCharAdded = getDialSwap(lastCharAdded);
        addCharacter(lastCharAdded, altedChar);
        lastInputTime = System.currentTimeMillis();
    }

    @Override
    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event)
    {
        totalScrolled = 0;
        Point touchPoint = touch.getLocation();
        if (acceptingInput)
        {
            if (contentHeight > maxHeight)
            {
                lastScrollingPoint = new Point.Int(touchPoint);
                scrolling = true;
            }

            int xTransformedByDVPos = getX();
            int yTransformedByDVPos = getY();

            xTransformedByDVPos = touchPoint.getX() - xTransformedByDVPos;
            yTransformedByDVPos = touchPoint.getY() - yTransformedByDVPos;

            View nodeHit = hitTest(xTransformedByDVPos, yTransformedByDVPos);
            
            // Makes sure that if you touch the textbox, you're also putting in the cursor
            if (useInputText && nodeHit != null && (nodeHit.equals(inputText) || nodeHit.equals(textboxBackground)))
            {
                setCursorIndexFromPoint(new Point.Int(xTransformedByDVPos - inputText.getX(), yTransformedByDVPos - inputText.getY()));
                setFocusedNode(inputText);
            }
            else if (!Director.isTouchScreen() || (nodeHit == null || !nodeHit.equals(messageText)))
            {
                setFocusedNode(nodeHit);
            }
        }

        return true;
    }

    private Point lastScrollingPoint;
    private boolean scrolling;
    private int totalScrolled;

    public void doScroll(int scrollDelta)
    {
        if (contentHeight > maxHeight)
        {
            for (int i = 0; i < moveableChildren.size(); i++)
            {
                View view = (View)moveableChildren.elementAt(i);
                view.setY(view.getY() + scrollDelta);
            }
            updateScrollArrowVisibility(contentScrollingOffset >= 0 ? false : true, contentScrollingOffset <= maxHeight - contentHeight ? false : true);
        }
    }

    @Override
    public boolean touchMove(TouchEvent.Touch touch, TouchEvent event)
    {
        Point touchPoint = touch.getLocation();
        if (acceptingInput)
        {
            if (contentHeight > maxHeight)
            {
                // Scroll
                if (scrolling)
                {
                    int oldScrollingOffset = contentScrollingOffset;
                    contentScrollingOffset = contentScrollingOffset + touchPoint.getY() - lastScrollingPoint.getY();
                    if (Math.abs(totalScrolled) < SCROLLING_THRESHOLD)
                    {
                        totalScrolled += touchPoint.getY() - lastScrollingPoint.getY();
                    }
                    if (contentScrollingOffset > 0)
                    {
                        contentScrollingOffset = 0;
                    }
                    if (contentScrollingOffset < maxHeight - contentHeight)
                    {
                        contentScrollingOffset = maxHeight - contentHeight;
                    }

                    if (contentScrollingOffset != oldScrollingOffset)
                    {
                        doScroll(contentScrollingOffset - oldScrollingOffset);
                    }
                }

                lastScrollingPoint = new Point.Int(touchPoint);
                scrolling = true;
            }

            int xTransformedByDVPos;
            int yTransformedByDVPos;

            if (getFocusedNode() != null)
            {
                if (useInputText && getFocusedNode().equals(inputText))
                {
                    setCursorIndexFromPoint(new Point.Int(touchPoint.getX() - getX() - inputText.getX(), touchPoint.getY() - getY() - inputText.getY()));
                }
                else
                {
                    // If the focused node is anything but inputText, drop the focus once the touch has moved far enough
                    if((Math.abs(totalScrolled) >= SCROLLING_THRESHOLD) && (!Director.usingClicks()))
                    {
                        setFocusedNode(null);
                    }
                }
            }
            else
            {
                xTransformedByDVPos = getX();
                yTransformedByDVPos = getY();

                xTransformedByDVPos = touchPoint.getX() - xTransformedByDVPos;
                yTransformedByDVPos = touchPoint.getY() - yTransformedByDVPos;

                View nodeHit = hitTest(xTransformedByDVPos, yTransformedByDVPos);
                if((Math.abs(totalScrolled) >= SCROLLING_THRESHOLD) && (!Director.usingClicks()))
                {
                    nodeHit = null;
                }

                // Makes sure that if you touch the textbox, you're also putting in the cursor
                if (useInputText && nodeHit != null && (nodeHit.equals(inputText) || nodeHit.equals(textboxBackground)))
                {
                    setCursorIndexFromPoint(new Point.Int(xTransformedByDVPos - inputText.getX(), yTransformedByDVPos - inputText.getY()));
                    setFocusedNode(inputText);
                }
                else if (!Director.isTouchScreen() || (nodeHit == null || !nodeHit.equals(messageText)))
                {
                    setFocusedNode(nodeHit);
                }
            }
        }
        return true;
    }

    @Override
    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event)
    {
        if (!Director.usingClicks() && getFocusedNode() != null)
        {
            if (Math.abs(totalScrolled) < SCROLLING_THRESHOLD)
            {
                getFocusedNode().touchUp(touch, event);
            }
        }

        if (acceptingInput)
        {
            if (getFocusedNode() != null)
            {
                if (focusedNode instanceof Control)
                {
                    ((Control)focusedNode).setSelected(false);
                }
            }
            if (scrolling)
            {
                scrolling = false;
            }
            if (!useInputText || getFocusedNode() == null || !getFocusedNode().equals(inputText))
            {
                setFocusedNode(null);
            }
        }
        return true;
    }

    @Override
    public boolean touchClick(TouchEvent event)
    {
        if (!Director.usingClicks())
        {
            return false;
        }
        if (acceptingInput)
        {
            if (getFocusedNode() != null)
            {
                return getFocusedNode().touchClick(event);
            }
            else
            {
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event)
    {
        if (touches.length > 0 && touches[0] == mySingleTouch ||
                touches.length == 1 && event.getType() == TouchEvent.DOWN)
        {
            switch (event.getType())
            {
                case TouchEvent.DOWN:
                    mySingleTouch = touches[0];
                    return touchDown(mySingleTouch, event);
                case TouchEvent.MOVE:
                    return touchMove(mySingleTouch, event);
                case TouchEvent.UP:
                {
                    boolean result = touchUp(mySingleTouch, event);
                    mySingleTouch = null;
                    return result;
                }
                case TouchEvent.CANCEL:
                {
                    boolean result = touchCancel(mySingleTouch, event);
                    mySingleTouch = null;
                    return result;
                }
            }
        }
        return false;
    }

    private void updateScrollArrowVisibility(boolean bUp, boolean bDown)
    {
        upScrollArrow.setVisible(bUp);
        downScrollArrow.setVisible(bDown);
    }

    @Override
    public boolean trackballMove(TrackballEvent event)
    {
        // Touchscreen doesn't do trackball
        if (Director.isTouchScreen())
        {
            return false;
        }

        int yMoved = event.getDY();
        int xMoved = event.getDX();

        if (acceptingInput)
        {
            if (contentHeight > maxHeight && getFocusedNode() != null && getFocusedNode() == messageText)
            {
                // While the message text is focused, the trackball scrolls the content by whole lines
                int fontHeight = messageText.getFont().getHeight();
                int oldScrollingOffset = contentScrollingOffset;
                contentScrollingOffset = contentScrollingOffset - fontHeight * yMoved;
                if (contentScrollingOffset > 0)
                {
                    contentScrollingOffset = 0;
                }
                if (contentScrollingOffset < maxHeight - contentHeight)
                {
                    contentScrollingOffset = maxHeight - contentHeight;
                }

                if (contentScrollingOffset != oldScrollingOffset)
                {
                    doScroll(contentScrollingOffset - oldScrollingOffset);
                }

                if (contentScrollingOffset == maxHeight - contentHeight)
                {
                    if (yMoved > 0)
                    {
                        if (useInputText)
                        {
                            cursorIndex = responseString.length();
                            updateCursorPosition();
                            setFocusedNode(inputText);
                        }
                        else
                        {
                            setFocusedNode((Button)buttons.elementAt(0));
                        }
                    }
                }
                return true;
            }

            if (useInputText && getFocusedNode() != null && getFocusedNode().equals(inputText))
            {
                if (xMoved > 0)
                {
                    cursorIndex++;
                }
                else if (xMoved < 0)
                {
                    cursorIndex--;
                }
                else if (yMoved > 0)
                {
                    setFocusedNode((Button)buttons.elementAt(0));
                }
                else if (yMoved < 0)
                {
                    if (contentHeight > maxHeight)
                    {
                        setFocusedNode(messageText);
                    }
                }
                if (cursorIndex < 0)
                {
                    cursorIndex = 0;
                }
                if (cursorIndex > responseString.length())
                {
                    cursorIndex = responseString.length();
                }
                updateCursorPosition();
            }
            else
            {
                View theFocusedNode = getFocusedNode(); 
                int currentIndex = theFocusedNode != null ? buttons.indexOf(theFocusedNode) : -1;

                // Handle it not being a button (scroll view)
                if (currentIndex == -1)
                {
                    // Make it a button just to be safe
                    if (buttons != null && buttons.size() > 0)
                    {
                        setFocusedNode((Button)buttons.elementAt(0));
                    }
                    return true;
                }

                int rowPosition = currentIndex % buttonsPerRow;
                int allPreviousRows = currentIndex / buttonsPerRow;
                int newIndex = currentIndex;
                if (xMoved > 0)
                {
                    if (rowPosition < buttonsPerRow - 1)
                    {
                        newIndex = currentIndex + 1;
                    }
                }
                else if (xMoved < 0)
                {
                    if (rowPosition > 0)
                    {
                        newIndex = currentIndex - 1;
                    }
                }
                else if (yMoved < 0)
                {
                    if (allPreviousRows > 0)
                    {
                        newIndex = currentIndex - buttonsPerRow;
                    }
                    else
                    {
                        // Already on the top row of buttons, so move up to the text field or the message
                        if (useInputText)
                        {
                            cursorIndex = responseString.length();
                            updateCursorPosition();
                            setFocusedNode(inputText);
                            // Cursor isn't active unless inputText is the currently focused node
                            return true;
                        }
                        else if (contentHeight > maxHeight)
                        {
                            setFocusedNode(messageText);
                        }
                    }
                }
                else if (yMoved > 0)
                {
                    if (allPreviousRows < (buttons.size() - 1) / buttonsPerRow)
                    {
                        newIndex = currentIndex + buttonsPerRow;
                    }
                }
                if (newIndex >= buttons.size())
                {
                    newIndex = buttons.size() - 1;
                }
                if (newIndex != currentIndex)
                {
                    setFocusedNode((View)buttons.elementAt(newIndex));
                }
            }
        }
        return true;
    }

    @Override
    public boolean trackballClick(TrackballEvent event)
    {
        // Touchscreen doesn't do trackball
        if (Director.isTouchScreen())
        {
            return false;
        }

        if (acceptingInput)
        {
            return getFocusedNode().trackballClick(event);
        }
        else
        {
            return true;
        }
    }

    /*
     * Begin cursor code
     */
    private int cursorIndex;
    private void addCursor()
    {
        cursorSprite.setOpacity(1.0f);
    }

    private void removeCursor()
    {
        cursorSprite.setOpacity(0.0f);
    }

    private void setCursorIndexFromPoint(Point cursorPoint)
    {
        cursorIndex = inputText.getIndexForPoint(cursorPoint);
        updateCursorPosition();
    }

    private void updateCursorPosition()
    {
        Point cursorPosition = inputText.getPositionForIndex(cursorIndex);
        cursorPosition.offset(inputText.getX(), inputText.getY());
        cursorSprite.setPosition(cursorPosition);
        ConcreteFont cursorFont = inputText.getFont();
        if (cursorSprite.getHeight() < cursorFont.getHeight())
        {
            cursorSprite.setPosition(cursorSprite.getX(), cursorSprite.getY() + (cursorFont.getHeight() - cursorSprite.getHeight()) / 2);
        }
    }

    /*
     * End cursor code
     */

    /*
     * Begin moveable children code
     */
    private void addMoveableChild(View moveableChild)
    {
        if (moveableChildren == null)
        {
            moveableChildren = new Vector();
        }
        if (moveableChildrenView == null)
        {
            moveableChildrenView = new View(new Rect.Int(0, 0, getWidth(), getHeight()));
            moveableChildrenView.setInteractionEnabled(true);
            addChild(moveableChildrenView);
            moveableChildrenView.setClippingEnabled(true);

            moveableChildrenView.setClipRect(new Rect.Int(leftBorderOffset, topBorderOffset,
                    getRect().getWidth() - leftBorderOffset - rightBorderOffset,
                    getRect().getHeight() - topBorderOffset - bottomBorderOffset));
        }
        moveableChildren.addElement(moveableChild);
        moveableChildrenView.addChild(moveableChild);
    }

    /*
     * End moveable children code
     */
}
