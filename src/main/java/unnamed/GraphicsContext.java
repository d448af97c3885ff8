/*
 * Plays several unrelated roles, and each constructor fills only the fields its role reads. Built
 * around a MIDP Graphics, it is the drawing target: shapes go straight to Graphics, and text goes
 * through the base FontRenderer, which calls back into this object. Built around a Font, it is
 * itself a FontRenderer that measures with that font and draws into another context's Graphics
 * after applying its own color and font. Other constructors make it a byte writer that signals a
 * lock, a command forwarder, a route-selecting Runnable or a widget text holder, and the methods
 * of any other role then find their fields unset.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsContext implements StreamHandler, CommandListener, Runnable, FontRenderer, Sizeable {

    public GraphicsContext(int wPos, byte buffer[],
                           boolean condition, boolean visible) {
        this(wPos, buffer, condition, visible, null);
    }

    public GraphicsContext(int wPos, byte buffer[],
                           boolean condition, boolean visible,
                           Object signal) {
        // The first argument serves as colorValue and is also what getRequestType returns;
        // condition and visible are read back by isVisible and isEnabled.
        colorValue = wPos;
        data = buffer;
        ready = condition;
        useColor = visible;
        lock = signal;
    }

    public GraphicsContext(boolean form) {
    }

    public GraphicsContext() {
        this(false);
    }

    public GraphicsContext(Font cHeight, boolean face) {
        // useColor ends equal to face; when it is false, applyState sets only the font, so text
        // keeps whatever color the target Graphics already has.
        useColor = true;
        font = cHeight;
        useColor = face;
    }

    public GraphicsContext(Font cHeight, int face) {
        useColor = true;
        font = cHeight;
        colorValue = face;
    }

    /**
     * colorValue keeps its default of 0, and because useColor is true, applyState sets that color
     * on every draw.
     */
    public GraphicsContext(Font cHeight) {
        useColor = true;
        font = cHeight;
    }

    public GraphicsContext(RouteController list, Route function) {
        cmdList = list;
        cmd = function;
    }

    public GraphicsContext(AppCommandListener commandlistener) {
        commandTarget = commandlistener;
    }

    public GraphicsContext(Widget widget) {
        parent = widget;
    }

    public GraphicsContext(Graphics g) {
        graphics = g;
        // Text drawn through this context uses a renderer built from the font g has at
        // construction time.
        base = PathShape.wrap(new GraphicsContext(g.getFont()));
    }

    public GraphicsContext(Widget parent, String text, FontRenderer font) {
        this(parent);
        this.text = text;
        base = font;
    }

    public void setColorValue(int c) {
        colorValue = c;
    }

    public int getColor() {
        return colorValue;
    }

    public void drawTriangleOutline(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.drawLine(x1, y1, x2, y2);
        graphics.drawLine(x1, y1, x3, y3);
        graphics.drawLine(x3, y3, x2, y2);
    }

    public void setRenderer(FontRenderer renderer) {
        base = renderer;
    }

    public void copyTextTo(GraphicsContext dest, int x, int y) {
        // Overwrites dest's renderer and leaves it in place after the call, so later text drawn on
        // dest also uses this holder's renderer.
        dest.base = base;
        dest.drawString(text, x, y);
    }

    public void drawString(String text, int x, int y) {
        // This is the canvas side of text drawing: the renderer receives this context and draws
        // into its Graphics.
        base.drawString(this, text, x, y);
    }

    public void drawText(String text, int offset, int offsetEnd, int x, int y) {
        base.drawSubstring(this, text, offset, offsetEnd, x, y);
    }

    public void drawString(GraphicsContext g, String s, int i, int j) {
        // This is the renderer side: it draws into the target context's Graphics, not this one's,
        // after setting this renderer's color and font there; anchor 20 is TOP|LEFT.
        Graphics graphics = graphicsOf(g);
        applyState(graphics);
        graphics.drawString(s, i, j, 20);
    }

    public void drawSubstring(GraphicsContext g, String s, int i, int j, int k, int l) {
        Graphics graphics = graphicsOf(g);
        applyState(graphics);
        graphics.drawSubstring(s, i, j, k, l, 20);
    }

    public int getBaseline() {
        return font.getBaselinePosition();
    }

    public int substringWidth(String str, int offset, int len) {
        return font.substringWidth(str, offset, len);
    }

    public int getTextWidth() {
        return base.stringWidth(text);
    }

    public void setColor(int col) {
        graphics.setColor(col);
    }

    public void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    public void translate(int dx, int dy) {
        graphics.translate(dx, dy);
    }

    private static Graphics graphicsOf(GraphicsContext g) {
        return g.graphics;
    }

    public int getClipHeight() {
        return graphics.getClipHeight();
    }

    public int getClipWidth() {
        return graphics.getClipWidth();
    }

    public int getClipX() {
        return graphics.getClipX();
    }

    public int getClipY() {
        return graphics.getClipY();
    }

    public void clipRect(int x, int y, int w, int h) {
        // Intersects the current clip with the rectangle and clamps empty sizes to 0; for example,
        // clip 0,0,100,50 and rect 80,40,50,30 give 80,40,20,10, and a rect at x=200 gives width
        // 0.
        int minX = getClipX();
        int minY = getClipY();
        int maxX = minX + getClipWidth();
        int maxY = minY + getClipHeight();
        int left = Math.max(minX, x);
        int top = Math.max(minY, y);
        int width = Math.min(maxX, x + w) - left;
        int height = Math.min(maxY, y + h) - top;
        graphics.clipRect(left, top, Math.max(width, 0), Math.max(height, 0));
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        graphics.drawRoundRect(x, y, w, h, arcW, arcH);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        graphics.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public int stringWidth(String str) {
        return font.stringWidth(str);
    }

    public int charWidth(char ch) {
        return font.charWidth(ch);
    }

    public int getFontHeight() {
        return font.getHeight();
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawImage(ImageData img, int x, int y) {
        Image image = img.image;
        // An ImageData whose image is null draws nothing.
        if (image != null) {
            graphics.drawImage(image, x, y, 20);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Commands that ViewParams.commandOf maps to null are ignored; all others go to
        // commandTarget together with the displayable.
        if (ViewParams.commandOf(command) != null) {
            commandTarget.onCommand(ViewParams.commandOf(command), displayable);
        }
    }

    public void writeTo(DataOutput dataoutput) {
        try {
            // The whole buffer is written first, then writeState is set and waiters on lock are
            // woken; if the write throws, neither step happens and the error leaves through
            // sneakyThrow.
            dataoutput.write(data);
            writeState = true;
            if (lock != null) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public boolean readFrom(DataInput datainput) {
        // Reads nothing from the input; it only flags readState, wakes any waiters on lock and
        // reports success.
        readState = true;
        if (lock != null) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        return true;
    }

    public void run() {
        // The steps run in this order: select, push onto history, activate with false, then focus
        // the route whose index equals the size of state after activate.
        cmdList.select(cmd);
        cmdList.history.push(cmd);
        cmdList.activate(cmd, false);
        cmdList.focus(cmdList.routeAt(cmdList.state.size()));
    }

    private void applyState(Graphics g) {
        // Color is applied only when useColor is set, while the font is set on every call.
        if (useColor) {
            g.setColor(colorValue);
        }
        g.setFont(font);
    }

    public int getPaintColor() {
        return graphics.getColor();
    }

    public FontRenderer getRenderer() {
        return base;
    }

    public boolean isEnabled() {
        return useColor;
    }

    public boolean isVisible() {
        return ready;
    }

    public boolean drawSprite(ImageData img,
                              int i, int j, int k, int l,
                              int i1, int j1, int k1, int l1) {
        return MathUtil.drawRegion(img, this, i, j, k, l, i1, j1, k1, l1);
    }

    public boolean setColorChecked(int col) {
        // Always returns false after setting the color.
        setColor(col);
        return false;
    }

    /**
     * Sizes 1, 2 and 3 map to SMALL, MEDIUM and LARGE; any other value goes to Font.getFont
     * unchanged. When colored is false, the renderer leaves the target's color alone. The result
     * is wrapped in an EffectRenderer only when effect is set.
     * The icons in text are drawn by GlyphText around it.
     */
    public FontRenderer createRenderer(int size, boolean bold, boolean underlined, int color, boolean colored) {
        // Style 1 is Font.STYLE_BOLD and face 0 below is Font.FACE_SYSTEM; for example, size 2
        // with bold and underlined gives getFont(0, 5, SIZE_MEDIUM).
        int style = bold ? 1 : 0;
        if (underlined) {
            style |= Font.STYLE_UNDERLINED;
        }
        switch (size) {
            case 2:
                size = Font.SIZE_MEDIUM;
                break;

            case 3:
                size = Font.SIZE_LARGE;
                break;

            case 1:
                size = Font.SIZE_SMALL;
                break;
        }
        Font f = Font.getFont(0, style, size);
        FontRenderer g;
        if (colored) {
            g = new GraphicsContext(f, color);
        } else {
            g = new GraphicsContext(f, false);
        }
        // effect is read from this instance at call time, so it has to be assigned before creating
        // any renderer that should carry it.
        if (effect != null) {
            g = new EffectRenderer(g, effect);
        }
        return new GlyphText(PathShape.wrap(g));
    }

    public int getRequestType() {
        return colorValue;
    }

    // rethrows write errors without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type where this is called, so a checked exception passes
        // out with no throws clause; the method never returns normally.
        throw (T) thrown;
    }

    private RouteController cmdList;
    private Route cmd;
    /**
     * Null unless the context was built from a Graphics; every drawing and clip method
     * dereferences it.
     */
    public Graphics graphics;
    /**
     * Set only by the Font constructors; the measuring methods and applyState read it.
     */
    private Font font;
    /**
     * The renderer that drawString and drawText delegate to, also read by getTextWidth and
     * copyTextTo.
     */
    private FontRenderer base;
    public Widget parent;
    private String text;
    private boolean ready;
    private boolean useColor;
    private int colorValue;
    private AppCommandListener commandTarget;
    private byte data[];
    public boolean writeState;
    /**
     * Notified after writeTo and readFrom; when null, no notification is sent.
     */
    private Object lock;
    public boolean readState;
    /**
     * An optional effect that createRenderer wraps around each new renderer; it is public, so
     * callers set it directly.
     */
    public FontEffect effect;
}
