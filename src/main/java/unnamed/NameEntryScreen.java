/*
 * Collects a name of up to six letters for the owning MainMenuCanvas, from phone-style number key
 * presses or from taps on touch rectangles laid out in QWERTY order. Both input paths only choose
 * an index into alphabet and set keyPending. Only tick appends a letter, into nameBuffer and name,
 * and it does so only when blinkCounter reaches 5, so tick must keep being called for letters to
 * land. paint shows the name, the pending letter and a blinking cursor. name, nameBuffer,
 * nameLength and keyPending are static, so every instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** 
 * The NameEntryScreen displays a screen that allows a user to 
 * enter a name.
 */
public final class NameEntryScreen 
{
    /** Reference to owner MainMenuCanvas */
    private MainMenuCanvas canvas;

    /**
     * Set by either input path when a letter is chosen but not yet added; tick appends it and
     * clears the flag, and backspace may clear it.
     */
    private static boolean keyPending = false;
    /**
     * True while repeated presses of one number key should step to that key's next letter instead
     * of restarting at its first; cleared on reaching the last letter and after each commit.
     */
    private boolean cycling = false;
    /**
     * Count of letters taken into the name; tick stops appending at 6, and paint hides the cursor
     * once it reaches 6.
     */
    public static byte nameLength = 0;
    /**
     * Index into alphabet of the chosen letter; -2 means nothing chosen, and -1 is only a brief
     * start value for key 2 before it is incremented to 0.
     */
    private int letterIndex = -2;
    private char[] alphabet = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
									     'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
										 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
										 'Y', 'Z'};
	/**
	 * Scratch slot for measureWidth's loop.
	 */
	private char currentChar;
    private Font font;

    /**
     * Text shown by paint; set from nameBuffer on each commit and cut to nameLength characters on
     * backspace.
     */
    public static String name = "";
    public static StringBuffer nameBuffer = new StringBuffer();

    /**
     * Runs 1 to 5 under tick and paces both letter commits and the cursor blink.
     */
    private int blinkCounter = 0;

    /** 
	 * A constructor for the NameEntryScreen that initializes
	 * the Font.  It also sets a reference to 
	 * its parent MainMenuCanvas.
	 * @param canvas A reference to the canvas that owns the 
	 * NameEntryScreen.
     */
    public NameEntryScreen(MainMenuCanvas canvas)
    {
        // Medium bold system font, read only by measureWidth; paint draws with its own large
        // monospace font.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                            Font.SIZE_MEDIUM);
	    
	    //set the canvas
        this.canvas = canvas;
    }

    /**
     * Update NameEntryScreen state, namely the blink counter of the 
     * cursor and entering letters to be part of the saved name
     */
    public final void tick() 
    {
        // Wrap before incrementing so the counter cycles 1, 2, 3, 4, 5, 1 and so on; a commit sets
        // it to 0 instead.
        if (blinkCounter == 5)
        {
            blinkCounter = 0;
        }

        ++blinkCounter;

        // A chosen letter is committed only when the counter reaches 5, leaving a window of up to
        // five ticks in which pressing the same key again steps to the next letter. For example,
        // two presses of key 2 in that window leave letterIndex at 1, so only 'B' is appended.
        if (keyPending && blinkCounter >= 5)
        {
            // Past six letters the pending letter is dropped, but the flag is still cleared below.
            if (nameLength < 6) 
            {
                // Append to the shared buffer and refresh name from it, so both hold the same
                // letters.
                name = nameBuffer.append(alphabet[letterIndex]).toString();
                ++nameLength;
            }
            
            blinkCounter = 0;
            keyPending = false;
            
            // Indexes 0 and 1 go back to -2, which key 2's "< -1" test treats as no selection;
            // higher indexes are kept, and the cleared cycling flag alone makes the next press
            // restart its group.
            if (letterIndex < 2)
            {
                letterIndex = -2; //reset the letter index
            }  
            cycling = false;
        }
        
        /* be nice on the CPU */
        Thread.yield();
    }

    /**
     * Handles direct keyboard input, namely number row to access letters
     * @param keyCode Key code of key that was pressed
     */
    public final void keyPressed(int keyCode)
    {
        // Only the count is reset here; name and nameBuffer keep their text.
        if ((keyCode == GameConfig.getSoftLeftKey() || keyCode == -21) && nameLength > 0)
        {
            nameLength = 0;
        }

        // Keys 2 to 9 each own a run of alphabet. A case restarts at its run's first letter unless
        // cycling is set and letterIndex is already inside the run. From -2, key 2 sets -1 and
        // increments it to 0 ('A'). A second press before a commit gives 1 ('B'), and a third
        // gives 2 ('C') and clears cycling, so a fourth press restarts at 0. Pressing a different
        // key before the commit replaces the pending letter instead of adding it.
        switch(keyCode)
        {
            case Canvas.KEY_NUM2: //A-C
                if (letterIndex >= 2) cycling = false;
                if (letterIndex < -1) cycling = false;
                if (!cycling)
                {
                    letterIndex = -1;
                    cycling = true;
                }
                if (cycling)
                {
                    letterIndex++;
                    if (letterIndex >= 2) cycling = false;
                    keyPending = true;
                }
                break;
            case Canvas.KEY_NUM3: //D-F
                if (letterIndex >= 5) cycling = false;
                if (letterIndex < 2) cycling = false;
                if (!cycling)
                {
                    letterIndex = 2;
                    cycling = true;
                }
                if (cycling)
                {
                    letterIndex++;
                    if (letterIndex >= 5) cycling = false;
                    keyPending = true;
                }
                break;
            case Canvas.KEY_NUM4: //G-I
                if (letterIndex >= 8) cycling = false;
                if (letterIndex < 5) cycling = false;
                if (!cycling)
                {
                    letterIndex = 5;
                    cycling = true;
                }
                if (cycling)
                {
                    letterIndex++;
                    if (letterIndex >= 8) cycling = false;
                    keyPending = true;
                }
                break;
            case Canvas.KEY_NUM5: //J-L
                if (letterIndex >= 11) cycling = false;
                if (letterIndex < 8) cycling = false;
                if (!cycling)
                {
                    letterIndex = 8;
                    cycling = true;
                }
                if (cycling)
                {
                    letterIndex++;
                    if (letterIndex >= 11) cycling = false;
                    keyPending = true;
                }
                break;
            case Canvas.KEY_NUM6: //M-O
                if (letterIndex >= 14) cycling = false;
                if (letterIndex < 11) cycling = false;
                if (!cycling)
                {
                    letterIndex = 11;
                    cycling = true;
                }
                if (cycling)
                {
                    letterIndex++;
                    if (letterIndex >= 14) cycling = false;
                    keyPending = true;
                }
                break;
            // This run and key 9's run hold four letters, indexes 15 to 18 and 22 to 25; the
            // others hold three.
            case Canvas.KEY_NUM7: //P-S
                if (letterIndex >= 18) cycling = false;
                if (letterIndex < 14) cycling = false;
                if (!cycling)
                {
                    letterIndex = 14;
                    cycling = true;
                }
                if (cycling)
                {
                    letterIndex++;
                    if (letterIndex >= 18) cycling = false;
                    keyPending = true;
                }
                break;
            case Canvas.KEY_NUM8: //T-V
                if (letterIndex >= 21) cycling = false;
                if (letterIndex < 18) cycling = false;
                if (!cycling)
                {
                    letterIndex = 18;
                    cycling = true;
                }
                if (cycling)
                {
                    letterIndex++;
                    if (letterIndex >= 21) cycling = false;
                    keyPending = true;
                }
                break;
            case Canvas.KEY_NUM9: //W-Z
                if (letterIndex >= 25) cycling = false;
                if (letterIndex < 21) cycling = false;
                if (!cycling)
                {
                    letterIndex = 21;
                    cycling = true;
                }
                if (cycling)
                {
                    letterIndex++;
                    if (letterIndex >= 25) cycling = false;
                    keyPending = true;
                }
                break;
        }
        
        // Redraw so the pending letter shows at once; pointerPressed makes no such call.
        canvas.requestRedraw();
    }
    
    /**
     * Sums the font-field widths of name's characters, for as many positions as s has; paint
     * always passes name itself. Returns 0 for null.
     */
    private int measureWidth(String s) 
    {
        int width = 0;
        if (s == null) return width;
        
        for (int i = 0; i < s.length(); i++) 
        {
            currentChar = name.charAt(i);
            width += font.charWidth(currentChar);            
        }
        return width;
    }

    /**
     * Paints the NameEntryScreen
     * @param x X coordinate of this screen
     * @param y Y coordinate of this screen
     * @param g The Graphics context used for drawing the screen
     */
    public final void paint(int x, int y, Graphics g)
    {
        //draw banner
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(0x00ff00);
        // The banner is centred on the canvas width, while the name and cursor below use fixed x
        // offsets.
        g.drawString("Enter your name", MainMenuCanvas.screenWidth/2, 90, 
                     Graphics.TOP|Graphics.HCENTER);
        
        g.setColor(0xffffff);
        // Centres the name on x = 115: its left edge is 115 - w/2, where w is its measured width.
        // With w = 40 the name runs from 95 to 135, and the cursor below sits at 145, 10 pixels
        // past its end.
        g.drawString(name, 95 - (measureWidth(name) >> 1) + 20, 120,
                     Graphics.TOP|Graphics.LEFT); 
                    
        // The cursor and pending letter are drawn only while fewer than six letters are held.
        if (nameLength <= 5)
        {
            g.setColor(0xffffff);
            // The pending letter is drawn where the cursor goes; letterIndex >= 0 keeps the -2 and
            // -1 markers out of the array lookup.
            if (keyPending && letterIndex >= 0)
            {
                g.drawChar(alphabet[letterIndex],
                           95 + (measureWidth(name) >> 1) + 30, 120,
                           Graphics.TOP|Graphics.LEFT);
            }

            g.setColor(0xffffff);
            // Shown while the counter is 0, 1 or 2 and hidden at 3 to 5, so the underscore blinks
            // at tick's pace.
            if (blinkCounter < 3) 
            {
                g.drawString("_", 95 + (measureWidth(name) >> 1) + 30, 120,
                             Graphics.TOP|Graphics.LEFT);
            }

            if (blinkCounter > 5)
            {
                blinkCounter = 0;
            }
        }
    }

    /**
     * Handles the NameEntryScreen responding to touch screen 
     * press actions, namely typing letters of the 
     * name to be saved
     * @param x X location of user pointer 
     * @param y Y location of user pointer 
     */
    public final void pointerPressed(int x, int y) 
    {
        // Row one spans y 170 to 199, row two 210 to 247 and row three 248 to 277, with a
        // backspace area below. A hit sets letterIndex directly and marks it pending, and tick
        // commits it as it does for key presses; cycling is left untouched.
        if ( (x >= 4 && x < 30) && (y >= 170 && y < 200) ) 
        {
            letterIndex = 16; // Q
            keyPending = true;
            // Setting x to -1 after a hit makes every later rectangle test fail, since all of them
            // start at x >= 4, so one tap selects at most one key.
            x = -1;
            y = -1;
        }
        if ( (x >= 30 && x < 60) && (y >= 170 && y < 200) ) 
        {
            letterIndex = 22; // W
            keyPending = true;
            // Only x is reset here, which already rules out every later test.
            x = -1;
        }
        if ( (x >= 60 && x < 86) && (y >= 170 && y < 200) ) 
        {
            letterIndex = 4;  // E
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 86 && x < 103) && (y >= 170 && y < 200) ) 
        {
            letterIndex = 17; //R
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 103 && x < 121) && (y >= 170 && y < 200) ) 
        {
            letterIndex = 19; // T
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 121 && x < 143) && (y >= 170 && y < 200) ) 
        {
            letterIndex = 24; // Y
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 143 && x < 169) && (y >= 170 && y < 200) ) 
        {
            letterIndex = 20; // U
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 169 && x < 184) && (y >= 170 && y < 200) ) 
        {
            letterIndex = 8; // I
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 184 && x < 207) && (y >= 170 && y < 200) ) 
        {
            letterIndex = 14; // O
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 207 && x < 235) && (y >= 170 && y < 200) ) 
        {
            letterIndex = 15; // P
            keyPending = true;
            x = -1;
            y = -1;
        }
        // Row 2
        if ( (x >= 22 && x < 48) && (y >= 210 && y < 248) ) 
        {
            letterIndex = 0; // A
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 48 && x < 72) && (y >= 210 && y < 248) ) 
        {
            letterIndex = 18; // S
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 72 && x < 96) && (y >= 210 && y < 248) ) 
        {
            letterIndex = 3; // D
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 96 && x < 112) && (y >= 210 && y < 248) ) 
        {
            letterIndex = 5; // F
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 112 && x < 137) && (y >= 210 && y < 248) ) 
        {
            letterIndex = 6; // G
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 137 && x < 163) && (y >= 210 && y < 248) ) 
        {
            letterIndex = 7; // H
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 163 && x < 178) && (y >= 210 && y < 248) ) 
        {
            letterIndex = 9; // J
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 178 && x < 200) && (y >= 210 && y < 248) ) 
        {
            letterIndex = 10; // K
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 200 && x < 220) && (y >= 210 && y < 248) ) 
        {
            letterIndex = 11; // L
            keyPending = true;
            x = -1;
            y = -1;
        }
        // Row 3
        if ( (x >= 31 && x < 54) && (y >= 248 && y < 278) ) 
        {
            letterIndex = 25; // Z
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 54 && x < 77) && (y >= 248 && y < 278) ) 
        {
            letterIndex = 23; // X
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 77 && x < 100) && (y >= 248 && y < 278) ) 
        {
            letterIndex = 2; // C
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 100 && x < 124) && (y >= 248 && y < 278) ) 
        {
            letterIndex = 21; // V
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 124 && x < 148) && (y >= 248 && y < 278) ) 
        {
            letterIndex = 1; // B
            keyPending = true;
            x = -1;
            y = -1;
        }
        if ( (x >= 148 && x < 174) && (y >= 248 && y < 278) ) 
        {
            letterIndex = 13; // N
            keyPending = true;
            x = -1;
            y = -1;
        }
        // This rectangle includes its right edge, x = 208.
        if ( (x >= 174 && x <= 208) && (y >= 248 && y < 278) ) 
        {
            letterIndex = 12; // M
            keyPending = true;
            x = -1;
            y = -1;
        }
        // Backspace
        if ( (x >= 75 && x <= 165) && (y >= 282 && y < 328) ) 
        {
            // Backspace leaves a pending letter from C on set, so it is still appended on a later
            // tick; a pending A or B is dropped with the index reset.
            if (nameLength > 0) 
            {
                nameLength--;
            }
            
            if (letterIndex < 2) 
            {
                letterIndex = -2; // Reset the letter index
                keyPending = false;
            } 
            
            // Restarting the blink makes the cursor show, and a still-pending letter waits for the
            // counter to climb back to 5.
            blinkCounter = 0;
            // Trims name to the new count and drops the last buffered character, so the next
            // commit rebuilds name from the shortened buffer.
            name = name.substring(0, nameLength);
            if (nameBuffer.length() >= 1) 
            {
                nameBuffer.deleteCharAt(nameBuffer.length()-1);
            }
        }
    }
}
