/*
 * Drives a full-screen game canvas that paints each frame in back-to-front passes: a background
 * fill or icon, the game or midlet screen, a dialog box with title lines, and a bottom soft key
 * bar. A dialog is set up in order: setBoxLayout stores the geometry and flags, then showMessage
 * or showOptions stores the text, and recalcLayout works out the header height and how many lines
 * fit. moveCursor updates selectedItemIndex and scrollOffset, and drawDialog reads them on the
 * next paint. Key codes become masks through KeyMapper. hideNotify raises the static paused flag,
 * and only '*' in keyPressed clears it.
 */
package unnamed;

import com.alcatelonetouchx.CanvasPlus;
import com.sorrent.game.GameMIDletIce2;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas: paints the background layers, the dialog box with its title
 * lines and the soft key bar, and forwards key input to {@link KeyMapper}.
 */
public final class GameDialogCanvas extends CanvasPlus {

    // original canvas height before full screen
    private int baseHeight;

    /**
     * State values read by paintLayer: 1, 3 and the literal 4 get a solid backgroundColor fill,
     * while any other value, including the 0 set by clearMessage, gets fillColor plus the icon.
     */
    private final static int STATE_IDLE   = 1;
    private final static int STATE_MENU   = 3;

    // current state
    private int                  state         = 0;
    // custom full screen
    public int                   screenHeight;
    // custom full screen
    public int                   screenWidth;
    // bg fill color
    public int                   backgroundColor = 0;
    // canvas need to repaint
    public boolean               visibleRepaint;
    // soft key bar slide counter
    public int                   softKeyCounter = 0;
    // font normal
    public int                   font          = -1;
    // font highlighted
    public int                   highlightFont = -1;
    // paused flag
    public static boolean        paused        = false;
    // timed text lines
    private String[]             dialogText    = null;
    // time left before the timed text is dropped
    private int                  textTimeLeft;
    // background needs a repaint
    private boolean              viewdirty;
    // background icon id
    private int                  iconId;
    // the two title lines of the dialog
    private String[ /* 2 */]     titleLines;
    // background icon image
    private Image                iconImage;
    // background icon position
    private int                  iconX;
    // background icon position
    private int                  iconY;
    // background icon anchor
    private int                  iconAnchor;
    // bg fill color
    public int                   fillColor     = 0xFF000000;
    // wrapped text lines
    private String[]             tLines;
    // right aligned text per line
    private String[]             rightLines;
    // per line, its line number minus its item number
    private int[]                lineItemOffsets = new int[15];
    // number of items split into two lines
    private int                  twoLineItemCount;
    // selected item index
    private int                  selectedItemIndex;
    // cursor offset from the top visible line
    private int                  scrollOffset;
    // inner dialog width
    private int                  itemInnerWidth;
    // inner dialog height
    private int                  itemInnerHeight;
    // total item lines to be shown
    private int                  visibleItemCount;
    // header height + small padding
    private int                  headerHeight;
    // dialog outer top-left x corner
    public int                   boxX;
    // dialog outer width
    public int                   boxWidth;
    // dialog outer top-left y corner
    public int                   boxY;
    // dialog outer height
    public int                   boxHeight;
    // dialog logical padding
    public int                   padding;
    // dialog layout flags
    public int                   flags;
    // image drawn above the title lines
    public Image                 headerImage   = null;

    // the soft keys bar text font
    public int                   commandFont;

    // screen layout: top area, bottom area and content area
    public int                   layoutTop;
    public int                   layoutTopHeight;
    public int                   layoutBottomHeight;
    public int                   layoutContentY;
    public int                   layoutContentHeight;
    public int                   layoutContentX;
    public int                   layoutContentWidth;
    // animation timer
    public long                  animTime;
    /**
     * Owning midlet, used for screen painting, sound, screen switching and the timing fields reset
     * on hide and show.
     */
    public GameMIDletIce2        midlet;

    static {
        new Command( "", Command.ITEM, 1000 );
    }

    /**
     * Splits the screen into a 32-pixel top band at 0, no bottom band and the content area below
     * it. For example, screenHeight 320 gives content y 32 and height 288. screenWidth and
     * screenHeight must already be set, as the constructor does before calling this.
     */
    public final void initLayout(){

        layoutTopHeight = 32;
        layoutTop = 0;
        layoutContentY = layoutTop + layoutTopHeight;
        layoutBottomHeight = 0;
        layoutContentHeight = screenHeight - layoutBottomHeight - layoutContentY;
        layoutContentX = 0;
        layoutContentWidth = screenWidth;
    }

    /**
     * Zeroes animTime, so scrollText restarts the scroll from 0. It also disables the stage,
     * re-inits the effect system with 4 and sets the two Limits values to Integer.MAX_VALUE and
     * Integer.MIN_VALUE + 1.
     */
    public final void resetAnimation(){

        animTime = 0L;
        Stage.setEnabled( false );
        Stage.setLimits( Integer.MAX_VALUE, Integer.MAX_VALUE );
        EffectSystem.init( 4 );
        Stage.setPosition( -1, 0 );
        Limits.values[0] = Integer.MAX_VALUE;
        Limits.values[1] = -2147483647;
    }

    public final void updateEffects(){

        EffectSystem.tick();
    }

    public GameDialogCanvas( GameMIDletIce2 midlet ){

        iconId = -1;
        selectedItemIndex = 0;
        iconImage = null;
        titleLines = new String[2];
        // This must run before setFullScreenMode, because the overridden getHeight adds 64 to this
        // stored value, e.g. 256 becomes 320.
        baseHeight = super.getHeight();
        super.setFullScreenMode( true );
        this.midlet = midlet;
        screenWidth = super.getWidth();
        // This calls the overridden getHeight, so screenHeight is baseHeight + 64 rather than the
        // height the platform reports after the switch.
        screenHeight = getHeight();
        initLayout();
    }

    /**
     * When fontsLoaded is false, creates the normal and highlighted fonts. When it is true, the
     * current ids are kept, which start as -1. In both cases commandFont follows font.
     */
    public final void setupFont( boolean fontsLoaded ){

        if( !fontsLoaded ){
            font = TextRenderer.createFont( 0, 0, 8, -1, 0xFF000000 ); // normal font
            highlightFont = TextRenderer.createFont( 0, 0, 8, 0xFFFFFF00, 0xFF000000 ); // highlighted font
            TextRenderer.getFontHeight( font );
        }
        commandFont = font; // soft keys bar text uses the normal font
    }

    public final int getHeight(){

        return baseHeight + 64;
    }

    public final void showMenu(){

        setState( STATE_MENU );
    }

    /**
     * Every state change resets backgroundColor to 0 and raises visibleRepaint, so layer 0 refills
     * the screen once for states 1, 3 and 4.
     */
    public final void setState( int s ){

        backgroundColor = 0;
        visibleRepaint = true;
        this.state = s;
    }

    /**
     * Drops the timed text and moves to state 0, which switches layer 0 to the fillColor and icon
     * background.
     */
    public final void clearMessage(){

        dialogText = null;
        textTimeLeft = 0;
        setState( 0 );
    }

    /**
     * The countdown runs only in the menu state while the engine is unfinished and text is
     * present. The negative check comes before the subtraction, so the text is dropped one call
     * after the time goes below zero. For example, 100 left with steps of 60 gives 40, then -20,
     * and the text is dropped on the third call.
     */
    public final void scrollText( int elapsed ){

        if( elapsed > -1 && state == STATE_MENU && !GameEngine.isFinished() && dialogText != null ){
            if( textTimeLeft < 0 ){

                dialogText = null;
            }
            textTimeLeft -= elapsed;
        }
        // advance the animation timer
        if( GameEngine.state == -1 ){
            // The scroll advances only while GameEngine.state is -1.
            animTime += elapsed;
            // Multiplication binds before the shift, so this is (animTime * 16 << 10) / 2000. For
            // example, animTime 1000 gives 16384000 / 2000 = 8192.
            Stage.setScroll( (int) ( ( animTime * 16L << 10 ) / 2000L ), 0 );
            Globals.midlet.wakeUp();
        }
    }

    public final void paint( Graphics g ){

        try{

            // Both normal exits below call TextRenderer.end, so every drawString in the frame runs
            // between begin and end.
            TextRenderer.begin( g );
            TextRenderer.setFont( font );
            // pause screen
            if( paused ){
                // paint black background
                g.setColor( 0x000000 );
                // The pause screen uses the platform width but the overridden height. It fills
                // black and draws text 0x6f at the center point.
                int width = super.getWidth();
                int height = getHeight();
                g.setClip( 0, 0, width, height );
                g.fillRect( 0, 0, width, height );
                TextRenderer.drawString( TextTable.get( 0x6f ), width >> 1, height >> 1, 33 );
                TextRenderer.end();
                return;
            }
            // The passes run in order: background, then content, then dialog. paintLayer has cases
            // only for layers 0 to 2.
            for( int layer = 0; layer < 4; layer++ )
                paintLayer( g, layer );
            g.setClip( 0, 0, screenWidth, screenHeight );
            // draw the soft key bar
            paintSoftKeys( g );
            TextRenderer.end();
        }catch( Throwable t ){
            // Any Throwable is printed and the frame ends here, so nothing is thrown out of paint.
            t.printStackTrace();
            return;
        }
    }

    public final void paintLayer( Graphics g, int layer ){

        int fontHeight = TextRenderer.getFontHeight( font );
        switch( layer ){
            case 0: // the background
                switch( state ){
                    case STATE_IDLE:
                    case STATE_MENU:
                    case 4:
                        // The solid fill is drawn once per raised visibleRepaint flag, which
                        // setState, activate and requestRedraw set. While the engine state is not
                        // -1, GameEngine.redrawFrames is also set to 15.
                        if( visibleRepaint ){
                            if( GameEngine.state != -1 ){
                                GameEngine.redrawFrames = 15;
                            }
                            visibleRepaint = false;
                            g.setColor( backgroundColor );
                            g.setClip( 0, 0, screenWidth, screenHeight );
                            g.fillRect( 0, 0, screenWidth, screenHeight );
                        }
                        break;
                    default:
                        // Flag 0x80, a running engine, no pending requestRedraw and a loaded icon
                        // together skip the fill, leaving the previous pixels. In every other case
                        // fillColor is painted on every frame.
                        if( ( flags & 0x80 ) != 0 && GameEngine.state != -1 && !viewdirty && iconImage != null ){
                            break;
                        }
                        // Saves the current color and restores it after the fill, so fillColor
                        // does not leak into later drawing.
                        int color = g.getColor();
                        g.setColor( fillColor );
                        g.fillRect( 0, 0, screenWidth, screenHeight );
                        g.setColor( color );
                        viewdirty = false;
                        if( iconImage != null ){
                            g.setClip( 0, 0, screenWidth, screenHeight );
                            // Icon id 4 is painted by midlet.paintSplash instead of at iconX and
                            // iconY, but iconImage must still be loaded to reach this branch.
                            if( iconId == 4 ){
                                midlet.paintSplash( g );

                            }else
                                g.drawImage( iconImage, iconX, iconY, iconAnchor );
                        }
                        break;
                }
                break;
            case 1: // the game or screen content
                switch( state ){
                    case STATE_MENU:
                    case 4:
                        // Menu and state 4 show the engine frame when the engine state is not -1,
                        // and the midlet screen otherwise. All other states always show the midlet
                        // screen.
                        if( GameEngine.state != -1 )
                            GameEngine.paint( g );
                        else
                            midlet.paintScreen( g );
                        g.setClip( 0, 0, screenWidth, screenHeight );
                        break;
                    default:
                        midlet.paintScreen( g );
                        break;
                }
                break;
            case 2: // the dialog and its title lines
                if( dialogVisible ){
                    drawDialog( g );
                }
                // Titles are drawn whenever titleLines[0] is set, even when dialogVisible is
                // false. The base y is the bottom of the header minus one font line, with the same
                // vertical flag shifts as drawDialog (the sum is taken before >> 1).
                int titleY = boxY + this.headerHeight - fontHeight;
                switch( flags & 0xc ){
                    case 4:
                        titleY -= itemInnerHeight + this.headerHeight;
                        break;
                    case 8:
                        titleY -= itemInnerHeight + this.headerHeight >> 1;
                        break;
                    default:
                        break;
                }
                int titleX = boxX;
                // For alignment values 0 to 2 this lands on the box's horizontal center. With 0
                // the box starts at boxX, with 1 it ends there, and with 2 it is centered on boxX
                // (see drawDialog).
                switch( flags & 3 ){
                    case 0:
                        titleX += boxWidth >> 1;
                        break;
                    case 1:
                        titleX -= boxWidth >> 1;
                        break;
                    default:
                        break;
                }

                // With a footer, titleLines[1] takes the lower slot and titleLines[0] sits one
                // line above it. For example, boxY 40, font 10 and padding 4 give header 24, the
                // footer at 54 and the title at 44.
                if( titleLines[0] != null ){
                    TextRenderer.setFont( font );
                    if( titleLines[1] != null ){
                        TextRenderer.drawString( titleLines[1], titleX, titleY, 17 );
                        titleY = titleY - fontHeight;
                    }
                    TextRenderer.drawString( titleLines[0], titleX, titleY, 17 );
                }
                break;
        }
    }

    public final void hideNotify(){

        midlet.lastPaintTime = -1;
        midlet.lastUpdateTime = -1;
        midlet.hidden = true;
        if( midlet.screen != 25 ){
            // pause the game
            if( !GameMIDletIce2.skipPause && !paused ){
                // The title screen, or an engine not in state 1, marks a resume as pending so that
                // leaving the pause screen restarts the current sound.
                if( GameMIDletIce2.SCREEN_TITLE == midlet.screen ){
                    midlet.resumePending = true;
                }
                if( GameEngine.state != 1 ){
                    GameEngine.pause();
                    midlet.resumePending = true;
                }
                Thread.yield();
                paused = true;
            }
            // Screen 23, and screen 34 when the engine state is 0, switch straight to the engine's
            // resume screen and clear paused again, so the pause screen is not shown for them.
            if( midlet.screen == 23 || ( midlet.screen == 34 && GameEngine.state == 0 ) ){
                midlet.setScreen( GameEngine.getResumeScreen() );
                paused = false;
            }
            midlet.onHide();
        }
    }

    /**
     * Sets the same two timing fields to -1 as hideNotify does. keyPressed also calls this when
     * leaving the pause screen.
     */
    public final void showNotify(){

        midlet.lastPaintTime = -1;
        midlet.lastUpdateTime = -1;
    }

    /**
     * Draws one frame of a vertical image strip, clipped to the frame rectangle
     * and the current clip.
     */
    public final static void drawImageFrame( Graphics g, Image image, int frame, int frameWidth, int frameHeight, int X,
                                              int Y, int anchor, boolean isleft, boolean isUp ){

        int frameX = X;
        int frameY = Y;
        // RIGHT and HCENTER move left by the full or half frame width, BOTTOM and VCENTER move up
        // by the full or half height.
        if( ( anchor & Graphics.RIGHT ) != 0 ){
            frameX -= frameWidth;
        }
        if( ( anchor & Graphics.HCENTER ) != 0 ){
            frameX -= frameWidth / 2;
        }
        if( ( anchor & Graphics.BOTTOM ) != 0 ){
            frameY -= frameHeight;
        }
        if( ( anchor & Graphics.VCENTER ) != 0 ){
            frameY -= frameHeight / 2;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipRight = clipX + g.getClipWidth();
        int clipBottom = clipY + g.getClipHeight();
        // intersect the frame rectangle with the current clip
        int left = frameX;
        int top = frameY;
        int right = left + frameWidth;
        int bottom = top + frameHeight;
        if( left < clipX )
            left = clipX;
        if( top < clipY )
            top = clipY;
        if( right > clipRight )
            right = clipRight;
        if( bottom > clipBottom )
            bottom = clipBottom;
        g.setClip( left, top, right - left, bottom - top );
        // Shifting the strip up by frame * frameHeight brings frame n into the clipped rectangle,
        // e.g. frame 1 of 8-pixel frames is drawn 8 pixels above frameY. Anchor 20 is TOP|LEFT
        // because the requested anchor was already applied above.
        g.drawImage( image, frameX, frameY - frameHeight * frame, 20 );
        // Restores the caller's clip rectangle as it was on entry.
        g.setClip( clipX, clipY, clipRight - clipX, clipBottom - clipY );
    }

    /**
     * Drops only the timed text. tLines, titles and dialogVisible are unchanged.
     */
    public final void clearLines(){

        dialogText = null;
    }

    public final void keyPressed( int keyCode ){

        // '*' leaves the pause screen
        if( paused && KEY_STAR == keyCode ){
            // Leaving pause resumes a running engine. If hideNotify marked a resume as pending,
            // idleTime is reset and the current sound restarts, but only when soundState is 0, 1
            // or 2 and currentSound is not negative.
            paused = false;
            midlet.hidden = false;
            if( GameEngine.state != -1 ){
                GameEngine.resume();
            }
            if( midlet.resumePending ){
                midlet.resumePending = false;
                midlet.idleTime = 0;
                if( ( midlet.soundState == 0 || midlet.soundState == 1 || midlet.soundState == 2 )
                    && midlet.currentSound > -1 ){
                    midlet.playSound( midlet.currentSound, 0 );
                }
            }
            midlet.wakeUp();
            showNotify();
            super.repaint();
            // There is no return after this, so '*' also reaches KeyMapper below.
            GameMIDletIce2.skipPause = false;
        }
        // debug keys '#' and '0'
        if( GameMIDletIce2.debugMode ){
            // '#' forces engine state 3 and returns before KeyMapper sees the key. '0' toggles
            // debugFlag, loads level 0 and then the current level, adds 8 to progress, and still
            // passes the key on.
            if( keyCode == KEY_POUND ){
                GameEngine.state = 3;
                return;
            }
            if( keyCode == KEY_NUM0 ){
                GameEngine.debugFlag = !GameEngine.debugFlag;
                GameEngine.loadLevel( 0 );
                GameEngine.loadLevel( GameEngine.level );
                GameEngine.progress += 8;
                GameEngine.setProgress( GameEngine.progress );
            }
        }
        // Codes with no mask map to -1, and pressKeys ignores them because it accepts only
        // positive masks.
        KeyMapper.pressKeys( KeyMapper.keyCodeToMask( keyCode ) );
    }

    public final void keyReleased( int keyCode ){

        // Only direction and fire groups clear the latch. pressedKeys keeps its bits until
        // KeyMapper.flushKeys.
        KeyMapper.releaseKeys( KeyMapper.keyCodeToMask( keyCode ) );
    }

    /**
     * Makes this canvas current, forces a solid refill in the idle state and switches the midlet
     * to the title screen.
     */
    public final void activate(){

        Display.getDisplay( midlet ).setCurrent( this );
        visibleRepaint = true;
        setState( STATE_IDLE );
        midlet.setScreen( GameMIDletIce2.SCREEN_TITLE );
    }

    /**
     * viewdirty gets layer 0 past its 0x80 skip for one frame. visibleRepaint forces the solid
     * fill in states 1, 3 and 4.
     */
    public final void requestRedraw(){

        viewdirty = true;
        visibleRepaint = true;
    }

    /**
     * Anchor 3 is HCENTER|VCENTER, so the icon is centered on the screen.
     */
    public final void showCentered( int id ){

        setIcon( id, screenWidth >> 1, screenHeight >> 1, 3 );
    }

    /**
     * The cached image is kept only while the id is unchanged. A negative id leaves iconImage
     * null, which hides the icon and turns off the 0x80 skip in layer 0.
     */
    public final void setIcon( int id, int X, int Y, int anchor ){

        iconX = X;
        iconY = Y;
        iconAnchor = anchor;
        // load image
        if( id != iconId ){
            iconImage = null;
        }
        iconId = id;
        if( iconImage == null && iconId >= 0 )
            iconImage = ImageCache.get( iconId, 0 );
    }

    /**
     * Clears the titles along with the lines, so callers set titles after this call. It also
     * re-runs SoftKeys.apply with its current order and mode.
     */
    public final void resetDialog(){

        requestRedraw();
        dialogVisible = false;
        tLines = null;
        rightLines = null;
        SoftKeys.apply( SoftKeys.order, SoftKeys.mode );
        // clear text
        titleLines[1] = null;
        titleLines[0] = null;
    }

    public final boolean isAwaitingInput(){

        // True only while the dialog is visible and showingMessage is false; only then is the
        // selected item highlighted and the cursor treated as an item index.
        if( !dialogVisible || showingMessage )
            return false;
        return true;
    }

    public final void showMessage( String textHeader, String textFooter, String helpText, int helpTime ){

        resetDialog();
        titleLines[0] = textHeader;
        titleLines[1] = textFooter;
        // The wrap width is the box width minus padding on both sides, minus 5 more when the 0x40
        // scrollbar flag is set. For example, width 200, padding 6 and a scrollbar give 183.
        int lineMaxWidth = boxWidth - 2 * padding;
        if( ( flags & 0x40 ) != 0 ){
            // scrollbar width
            lineMaxWidth -= 5;
        }
        tLines = TextRenderer.wrap( font, helpText, lineMaxWidth );

        // This must be set before recalcLayout, which splits lines at newlines only for options.
        // The message text is already wrapped.
        showingMessage = true;
        recalcLayout();
        dialogVisible = true;
        // serviceRepaints waits for the pending repaint, so the message is on screen when this
        // method returns.
        super.repaint();
        super.serviceRepaints();
    }

    /**
     * When asMessage is false, lines are split at their first newline into two-line items.
     */
    public final void showOptions( String textHeader, String textFooter, String[] lines, String[] rightlines,
                                   boolean asMessage, int selected ){

        resetDialog();
        titleLines[0] = textHeader;
        titleLines[1] = textFooter;
        tLines = lines;
        rightLines = rightlines;
        showingMessage = asMessage;
        recalcLayout();
        dialogVisible = true;
        selected -= lineItemOffsets[selected];
        // This is the key moveCursor treats as next in each mode. 8 is in the down group used when
        // flag 0x200 is clear, and 4 is in the right group used when it is set.
        long nextKey = 4L;
        if( ( flags & 0x200 ) == 0 ){
            nextKey = 8L;
        }
        for( ; selected > 0; selected-- ){
            moveCursor( nextKey ); // step down to the selected item
        }

    }

    /**
     * Covers the screen minus the margin on each side, with the frame flag 0x80 and alignment bits
     * 0. For example, a 240x320 screen with margin 10 gives a box at 10,10 sized 220x300.
     */
    public final void showBox( int margin, int padding, boolean scrollbar, int scrollFrameColor, int first, int last ){

        int boxFlags = 0x80;
        if( scrollbar ){
            boxFlags |= 0x40; // show the scrollbar
        }

        setBoxLayout( margin, margin, screenWidth - 2 * margin, screenHeight - 2 * margin, padding, boxFlags,
                      scrollFrameColor, first, last, null );
    }

    /**
     * Flag bits: 0-1 horizontal and 2-3 vertical alignment relative to boxX and boxY, 0x40
     * scrollbar, 0x80 frame and background skip, 0x100 image 4 at the top, and 0x200 two visible
     * lines with left and right cursor keys.
     */
    public final void setBoxLayout( int boxX, int boxY, int boxWidth, int boxHeight, int padding, int flags,
                                    int headerId, int firstItem, int lastItem, Image headerImage ){

        this.boxX = boxX;
        this.boxY = boxY;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.padding = padding;
        this.flags = flags;
        this.firstItem = firstItem;
        this.lastItem = lastItem;
        this.headerImage = headerImage;
        recalcLayout();
    }

    /**
     * Resets the cursor to the top. The header adds the image height, one font line plus padding
     * for a title and one more line for a footer. Visible lines are capped to what fits. For
     * example, box 200, header 24, padding 4 and font 10 allow (176 - 8) / 10 = 16 lines.
     */
    private void recalcLayout(){

        selectedItemIndex = 0;
        scrollOffset = 0;
        int fontHeight = TextRenderer.getFontHeight( font );
        this.twoLineItemCount = 0;
        headerHeight = 0;
        // header image
        if( headerImage != null ){
            headerHeight += headerImage.getHeight();
        }
        if( titleLines[0] != null ){
            headerHeight = headerHeight + fontHeight + padding;
            if( titleLines[1] != null ){
                headerHeight = headerHeight + fontHeight;
            }
        }
        itemInnerWidth = boxWidth;
        itemInnerHeight = boxHeight - headerHeight;
        if( tLines != null ){
            if( !showingMessage )
                wrapLines( tLines );
            // When tLines is null, visibleItemCount keeps its previous value.
            visibleItemCount = tLines.length;
        }
        if( ( flags & 0x200 ) == 512 ){
            visibleItemCount = 2;
        }else{
            visibleItemCount = Math.min( visibleItemCount, ( itemInnerHeight - 2 * padding ) / fontHeight );
        }
        // Shrinks the inner height to exactly the shown lines plus padding, so the boxHeight
        // passed in is only an upper limit. For example, 5 lines give 5 * 10 + 8 = 58.
        itemInnerHeight = ( visibleItemCount * fontHeight ) + ( 2 * padding );
        requestRedraw();
    }

    public final void wrapLines( String[] entries ){

        Vector lines = new Vector();
        int itemIndex = 0;
        int lineNumber = 0;
        this.twoLineItemCount = 0;
        for( int i = 0; i < entries.length; i++ ){
            // Each entry is split only at its first newline, with no width check. A second newline
            // stays inside the second line.
            int newLineIndex = entries[i].indexOf( "\n" );
            if( newLineIndex != -1 ){
                // add 2 lines
                lines.addElement( entries[i].substring( 0, newLineIndex ) );
                // For each line the table holds its line number minus its item number, e.g. A, B1,
                // B2, C give 0, 0, 1, 1, so line - lineItemOffsets[line] is the item index. It
                // holds 15 lines.
                lineItemOffsets[itemIndex++] = lineNumber++;
                lines.addElement( entries[i].substring( newLineIndex + 1, entries[i].length() ) );
                lineItemOffsets[itemIndex++] = lineNumber;
                // Counts two-line items, so tLines.length - twoLineItemCount is the item count.
                this.twoLineItemCount++;

            }else{
                // single line
                lineItemOffsets[itemIndex++] = lineNumber;
                lines.addElement( entries[i] );
            }
        }
        // Replaces tLines with the split copy, so the array passed to showOptions is no longer
        // referenced here.
        tLines = new String[lines.size()];
        for( int i = 0; i < lines.size(); i++ ){
            tLines[i] = (String) lines.elementAt( i );
        }
    }

    public final int getCursorIndex(){

        // Adds the table entry at the item index to that index. For example, with A, B1, B2, C and
        // item 2, this gives 2 + 1 = 3. It returns 0 when the index is beyond the table.
        if( selectedItemIndex < lineItemOffsets.length )
            return selectedItemIndex + lineItemOffsets[selectedItemIndex];
        return 0;
    }

    /**
     * Without flag 0x200, up and down move the cursor and left and right go to midlet.handleKey as
     * 2 and 4. With it, left and right move the cursor and up and down do nothing. Fire always
     * sends 2097152, the same value keyCodeToMask gives the first soft key. Only the first
     * matching group counts.
     */
    public final void moveCursor( long keyMask ){

        boolean toPrevious = false;
        boolean toNext = false;
        boolean asMenu = ( flags & 0x200 ) == 0;
        if( ( keyMask & KeyMapper.actionMasks[2] ) != 0 ){
            if( asMenu ){
                midlet.handleKey( 2L );
            }else
                toPrevious = true;
        }else if( ( keyMask & KeyMapper.actionMasks[0] ) != 0 ){
            if( asMenu ){
                toPrevious = true;
            }
        }else if( ( keyMask & KeyMapper.actionMasks[3] ) != 0 ){
            if( asMenu ){
                midlet.handleKey( 4L );
            }else
                toNext = true;
        }else if( ( keyMask & KeyMapper.actionMasks[1] ) != 0 ){
            if( asMenu ){
                toNext = true;
            }
        }else if( ( keyMask & KeyMapper.actionMasks[4] ) != 0 ){
            midlet.handleKey( 2097152L );
        }
        // recalculate indexes
        if( toPrevious && selectedItemIndex > 0 ){
            selectedItemIndex--;
            // scrollOffset changes only when showingMessage is false; otherwise the index itself
            // is the top visible line.
            if( !showingMessage && scrollOffset > 0 ){
                scrollOffset--;
            }
        }
        if( toNext ){
            // With showingMessage the top line stops once the last page shows, e.g. 10 lines with
            // 4 visible stop at 6.
            int lastItemIndex = tLines.length - 1 - twoLineItemCount;
            if( showingMessage ){
                lastItemIndex -= ( visibleItemCount - 1 );
            }
            if( selectedItemIndex < lastItemIndex ){
                selectedItemIndex++;
                // For options, the cursor row within the window grows up to the last visible row
                // minus twoLineItemCount. Steps after that scroll the list instead. For example, 4
                // visible lines with none split stop at offset 3.
                if( !showingMessage && scrollOffset < visibleItemCount - 1 - twoLineItemCount ){
                    scrollOffset++;
                }
            }
        }
    }

    public final static void drawFrame( Graphics g, int X, int Y, int width, int height ){

        // The tile step comes from frameData[4] and [5]. For example, X 10, width 100 and tile 8
        // give x2 18 and x3 102, with top tiles from 18 to 98.
        int corner_w = SpriteSheet.frameData[4];
        int corner_h = SpriteSheet.frameData[5];
        int x2 = X + corner_w;
        int x3 = X + width - corner_w;
        int y2 = Y + corner_h;
        int y3 = Y + height - corner_h;
        // Each corner is drawn after the edge tiles that run toward it, so the corner lies on top
        // where the last tile passes x3 or y3.
        SpriteSheet.draw( g, SpriteSheet.frameData, 0, X, Y );
        for( int a = x2; a < x3; a += corner_w )
            SpriteSheet.draw( g, SpriteSheet.frameData, 1, a, Y );
        for( int a = y2; a < y3; a += corner_h )
            SpriteSheet.draw( g, SpriteSheet.frameData, 3, X, a );
        SpriteSheet.draw( g, SpriteSheet.frameData, 2, x3, Y );
        SpriteSheet.draw( g, SpriteSheet.frameData, 5, X, y3 );
        for( int a = x2; a < x3; a += corner_w )
            SpriteSheet.draw( g, SpriteSheet.frameData, 6, a, y3 );
        for( int b = y2; b < y3; b += corner_h )
            SpriteSheet.draw( g, SpriteSheet.frameData, 4, x3, b );
        SpriteSheet.draw( g, SpriteSheet.frameData, 7, x3, y3 );
        g.setColor( 0xFFA2B8F7 );
        g.fillRect( x2, y2, x3 - x2, y3 - y2 );
    }

    private void drawDialog( Graphics g ){

        boolean showScrollbar = ( flags & 64 ) != 0;
        boolean hasFrame = ( flags & 128 ) != 0;
        TextRenderer.setFont( font );
        int fontH = TextRenderer.getFontHeight( font );
        int draw_x = boxX;
        int draw_y = boxY;
        // The box origin moves by the alignment bits: 1 ends the box at boxX, 2 centers it on
        // boxX, 4 ends it at boxY and 8 centers it on boxY.
        switch( flags & 3 ){ // horizontal alignment
            case 1:
                draw_x -= itemInnerWidth;
                break;
            case 2:
                draw_x -= itemInnerWidth >> 1;
                break;
        }
        switch( flags & 12 ){ // vertical alignment
            case 4:
                draw_y -= itemInnerHeight + headerHeight;
                break;
            case 8:
                draw_y -= itemInnerHeight + headerHeight >> 1;
                break;
            default:
                break;
        }
        if( ( flags & 0x100 ) != 0 ){
            // Flag 0x100 draws image 4 centered at one thirty-second of the screen height, e.g. y
            // 10 on a 320 screen.
            g.drawImage( ImageCache.get( 4, 0 ), screenWidth >> 1, screenHeight >> 5, 17 );
        }
        // The clip covers the header and lines. It stays in place unless the scroll arrows widen
        // it below.
        g.setClip( draw_x, draw_y, itemInnerWidth, itemInnerHeight + headerHeight );
        // item list frame ( background )
        if( hasFrame ){
            drawFrame( g, draw_x, draw_y, itemInnerWidth, itemInnerHeight + headerHeight );
        }
        // header image
        if( headerImage != null )
            g.drawImage( headerImage, draw_x + ( itemInnerWidth >> 1 ), draw_y + padding, 17 );
        // draw dialog items
        int lastIndex, itemIndex = selectedItemIndex - scrollOffset;
        if( isAwaitingInput() ){
            itemIndex += lineItemOffsets[selectedItemIndex];
        }
        lastIndex = itemIndex + visibleItemCount;
        // Lines are placed from boxX, not draw_x. With alignment 2 the box is centered on boxX, so
        // boxX serves as the line center. With 1 the box ends at boxX, so it serves as the right
        // edge.
        int left_x = boxX;
        int right_x = screenWidth - left_x - 2;
        int lineAnchor = 0x10;
        switch( flags & 3 ){
            case 0:
                lineAnchor = 0x14;
                left_x += padding; // left margin
                break;
            case 1:
                lineAnchor = 24;
                left_x -= padding; // right margin
                break;
            case 2:
                lineAnchor = 17;
                if( showScrollbar )
                    left_x -= 2;
                break;
            default:
                break;
        }
        int item_y = draw_y + headerHeight + padding;
        for( int line = itemIndex; line < lastIndex; line++, item_y += fontH ){
            if( isAwaitingInput() && ( line - lineItemOffsets[line] == selectedItemIndex ) ){
                TextRenderer.setFont( highlightFont ); // is highlighted
                // The selection marker is drawn only when firstItem equals lastItem, and both come
                // from setBoxLayout.
                if( firstItem == lastItem ){
                    // first line of the selected item
                    if( line == 0 || ( lineItemOffsets[line] == lineItemOffsets[line - 1] ) ){
                        int totalLines = 1;
                        // get total lines for the same item
                        while( line + totalLines < lastIndex
                               && lineItemOffsets[line + totalLines - 1] < lineItemOffsets[line + totalLines] ){
                            totalLines++;
                        }
                        // draw the marker of the selected item
                        g.drawImage( ImageCache.get( 136, 0 ), draw_x + 10, item_y + ( fontH * totalLines >> 1 ),
                                     0x06 );
                    }
                }
            }else
                TextRenderer.setFont( font ); // unhighlighted
            TextRenderer.drawString( tLines[line], left_x, item_y, lineAnchor );
            // rightLines is indexed by line, so it needs an entry for every line drawn.
            if( rightLines != null )
                TextRenderer.drawString( rightLines[line], right_x, item_y, 24 );
        }
        // draw scroll arrows
        boolean upScroll = itemIndex > 0;
        boolean downScroll = lastIndex < tLines.length;
        if( upScroll || downScroll ){
            g.setClip( 0, 0, screenWidth, screenHeight );
            int arrow_x = boxX;
            int arrow_y = draw_y;
            // up and down arrows that tell that you can scroll this list
            Image img = ImageCache.get( 5, 0 );
            int img_w = img.getWidth();
            // The arrow image holds two stacked frames: frame 0 is drawn for the top and frame 1
            // for the bottom.
            int img_h = img.getHeight() / 2; // one arrow frame
            if( upScroll ){
                drawImageFrame( g, img, 0, img_w, img_h, arrow_x, arrow_y, 33, false, false );
            }
            if( downScroll ){
                drawImageFrame( g, img, 1, img_w, img_h, arrow_x, arrow_y + ( itemInnerHeight + headerHeight ), 17,
                                 false, false );
            }
        }
        // draw a scrollbar
        if( tLines.length > visibleItemCount && showScrollbar ){
            int bar_x = draw_x + itemInnerWidth - 5;
            int barTop_y = draw_y + headerHeight + 5;
            int barW = 2;
            int barH = itemInnerHeight - ( 2 * 5 );
            int scrollerY = itemIndex * barH / tLines.length;
            int scrollerH = visibleItemCount * barH / tLines.length;
            g.setColor( 0 ); // black track
            g.fillRect( bar_x, barTop_y, barW, barH );
            g.setColor( 0xFFFFFF ); // white scroller
            g.fillRect( bar_x, barTop_y + scrollerY, barW, scrollerH );
        }
    }

    /**
     * Overrides the platform method without calling it, so commands are never registered with the
     * display. It only repaints the bar strip (one command-font line plus 3 pixels above and
     * below), and the labels come from SoftKeys.
     */
    public final void addCommand( Command command ){

        if( command != null ){
            // repaint the soft key bar
            int commandH = TextRenderer.getFontHeight( commandFont );
            super.repaint( 0, screenHeight - commandH - ( 2 * 3 ), screenWidth, commandH + ( 2 * 3 ) );
        }
    }

    public final void removeCommand( Command c ){

        // Repaints the same bar strip as addCommand, even for a null command.
        super.repaint( 0, screenHeight - TextRenderer.getFontHeight( commandFont ) - ( 2 * 3 ),
                       screenWidth, TextRenderer.getFontHeight( commandFont ) + ( 2 * 3 ) );
    }

    public final void paintSoftKeys( Graphics g ){

        int commandH = TextRenderer.getFontHeight( commandFont );
        int commandY = screenHeight - commandH - ( 2 * 3 );
        int rightTxtLength = 0;
        int leftTxtLength = 0;
        String leftSoftKeyText = null, rightSoftKeyText = null;

        // get the current commands
        Command left = SoftKeys.getFirstCommand();
        Command right = SoftKeys.getSecondCommand();

        // SoftKeys.order 0 puts the first command on the left, and any other order swaps the
        // sides. A missing or empty label leaves that side blank.
        if( left != null && left.getLabel().length() > 0 ){
            if( 0 == SoftKeys.order ){
                leftSoftKeyText = left.getLabel().toUpperCase();
            }else{
                rightSoftKeyText = left.getLabel().toUpperCase();
            }
        }
        if( right != null && right.getLabel().length() > 0 ){
            if( 0 == SoftKeys.order ){
                rightSoftKeyText = right.getLabel().toUpperCase();
            }else{
                leftSoftKeyText = right.getLabel().toUpperCase();
            }
        }

        // While the engine runs, unfinished and not in state 1, each paint counts softKeyCounter up;
        // after 45 the bar moves down one pixel per paint and, once below the screen, painting and
        // counting stop, e.g. a bar at 220 on a 240 screen goes at count 66.
        if( GameEngine.state != -1 && GameEngine.state != 1 && !GameEngine.isFinished() ){
            if( softKeyCounter > 45 ){
                // slide the bar out
                commandY += ( softKeyCounter - 45 );
                if( commandY > screenHeight ){

                    return;
                }
                softKeyCounter++;
            }else{
                softKeyCounter++;
            }
        }

        // The clip is left on the bar strip after this method returns.
        g.setClip( 0, commandY, screenWidth, commandH + ( 2 * 3 ) );
        // When the keys are hidden, the slide counter has already advanced but nothing is drawn.
        if( GameEngine.softKeysHidden ){
            return;
        }
        // draw the soft key buttons
        if( leftSoftKeyText != null ){
            // The button width is the label width plus 3 pixels on each side, e.g. a 30-pixel
            // label gives a 36-pixel button at the screen edge.
            leftTxtLength = TextRenderer.stringWidth( commandFont, leftSoftKeyText ) + ( 2 * 3 );
            g.setColor( 0xFF065E7B );
            g.fillRect( 0, commandY, leftTxtLength, commandH + ( 2 * 3 ) );
            TextRenderer.setFont( commandFont );
            TextRenderer.drawString( leftSoftKeyText, 3, commandY + 3, 20 );
        }
        if( rightSoftKeyText != null ){
            rightTxtLength = TextRenderer.stringWidth( commandFont, rightSoftKeyText ) + ( 2 * 3 );
            g.setColor( 0xFF065E7B );
            g.fillRect( screenWidth - rightTxtLength, commandY, rightTxtLength,
                        commandH + ( 2 * 3 ) );
            TextRenderer.setFont( commandFont );
            TextRenderer.drawString( rightSoftKeyText, screenWidth - 3, commandY + 3, 24 );
        }
    }

    /**
     * firstItem and lastItem are set only by setBoxLayout. Equal values turn on the selection
     * marker in drawDialog.
     */
    private int               firstItem;

    private int               lastItem;

    /**
     * Set by showMessage and showOptions, and cleared by resetDialog. Layer 2 draws the box only
     * while this is true.
     */
    public boolean            dialogVisible;

    // a message is shown instead of selectable options
    private boolean           showingMessage;
}
