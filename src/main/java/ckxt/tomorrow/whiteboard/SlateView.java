/*
 * Custom View that hosts the whiteboard as a list of two canvases, a SelectableCanvas at index 0
 * and a StepCanvas at index 1, built by reset on the first onSizeChanged. Touch events go to the
 * current canvas together with this view, and the ISlate callbacks drawSpot, finishPaintDraw and
 * finishDraw feed per-pointer Spots to the current painter and close strokes. Painters are created
 * by reflection from a chosen class, each seeded with a PaintConfig cached per class in a map,
 * where PressureStrokePainter shares SpeedStrokePainter's entry. onDraw paints the background
 * color, a fitted background bitmap, then each canvas in list order.
 */
package ckxt.tomorrow.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import ckxt.tomorrow.whiteboard.Canvas.CanvasBase;
import ckxt.tomorrow.whiteboard.Canvas.SelectableCanvas;
import ckxt.tomorrow.whiteboard.Canvas.StepCanvas;
import ckxt.tomorrow.whiteboard.Painter.ConfigPainter;
import ckxt.tomorrow.whiteboard.Painter.EraseStrokePainter;
import ckxt.tomorrow.whiteboard.Painter.MatrixPainter;
import ckxt.tomorrow.whiteboard.Painter.PainterBase;
import ckxt.tomorrow.whiteboard.Painter.PressureCooker;
import ckxt.tomorrow.whiteboard.Painter.PressureStrokePainter;
import ckxt.tomorrow.whiteboard.Painter.SpeedStrokePainter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SlateView extends View implements ISlate {
    public interface PaintConfigChangedListener {
        void onChanged(PaintConfig newConfig);
    }

    public interface InitListener {
        void onInit();
    }

    // -- constants -----------------------------------------------------------
    private static final int MAX_POINTERS = 10;

    // -- data members --------------------------------------------------------
    private CanvasBase mCurrentCanvas = null;
    /**
     * The painter receiving spots; it is replaced by a fresh instance of mCurrentPainterClass on
     * each painter change and after each finished stroke of a ConfigPainter.
     */
    private PainterBase mCurrentPainter = null;
    private Class<? extends PainterBase> mCurrentPainterClass = null;

    private ArrayList<CanvasBase> mCanvasList = new ArrayList<CanvasBase>();
    /**
     * One slot per pointer index, up to MAX_POINTERS; a slot stays null until that pointer draws
     * and is cleared when its stroke finishes. An index of 10 or more throws.
     */
    private Spot[] mSpots = new Spot[MAX_POINTERS];

    private int mWidth;
    private int mHeight;

    private PressureCooker mPressureCooker = null;

    /**
     * Config per painter class, filled lazily in onPainterChanged and overwritten with a copy
     * after each finished stroke.
     */
    private Map<Class<? extends PainterBase>, PaintConfig> mPaintConfigMap = new HashMap<Class<? extends PainterBase>, PaintConfig>();

    /**
     * A value of 0 means redraw applies no background fill.
     */
    private int mBackgroundColor;
    private Bitmap mBackgroundBitmap;

    private InitListener mInitListener = null;

    public PaintConfigChangedListener mPaintConfigChangedListener = null;

    public SlateView(Context context) {
        super(context);
        this.init();
    }

    public SlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public SlateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init() {
        this.mPressureCooker = new PressureCooker(this.getContext());
    }

    /**
     * Leaves the canvas list empty, so a later size change would build a new pair through init.
     */
    public void onDestroy() {
        this.mCurrentCanvas = null;
        for(CanvasBase tmp : mCanvasList) {
            tmp.onDestroy();
        }
        mCanvasList.clear();
    }

    public void setPaintConfigChangedListener(PaintConfigChangedListener listener) {
        this.mPaintConfigChangedListener = listener;
    }

    /**
     * Persists the config through the current painter when it is a ConfigPainter, then notifies
     * the listener.
     */
    private void onConfigChanged(PaintConfig newConfig) {
        if(this.mCurrentPainter instanceof ConfigPainter) {
            ((ConfigPainter) this.mCurrentPainter).saveConfig(this, newConfig);
        }
        if(null != this.mPaintConfigChangedListener) {
            this.mPaintConfigChangedListener.onChanged(newConfig);
        }
    }

    public Class<? extends PainterBase> getCurrentPainterClass() {
        return this.mCurrentPainterClass;
    }

    public void setCurrentPainterClass(Class<? extends PainterBase> currentPainterClass) {
        this.mCurrentPainterClass = currentPainterClass;
        this.onPainterChanged();
    }

    public PainterBase getCurrentPainter() { return this.mCurrentPainter; }

    public void setCurrentPainter(PainterBase currentPainter) {
        this.mCurrentPainter = currentPainter;
    }

    public ArrayList<CanvasBase> getCanvasList() { return this.mCanvasList; }

    /**
     * Canvas order is a contract: index 0 is the SelectableCanvas and index 1 the StepCanvas used
     * by clear, setStepMode and SlateLocalizeHelper. Ends in step mode with a SpeedStrokePainter.
     */
    public void reset() {
        this.mCurrentCanvas = null;
        for(CanvasBase tmp : mCanvasList) {
            tmp.onDestroy();
        }
        this.mCanvasList.clear();
        this.mCanvasList.add(new SelectableCanvas(this.mWidth, this.mHeight));
        this.mCanvasList.add(new StepCanvas(this.mWidth, this.mHeight));
        this.setStepMode(SpeedStrokePainter.class);
    }

    public void setInitListener(InitListener listener) {
        this.mInitListener = listener;
    }

    /**
     * Runs only while the list is empty, so later size changes keep the first width and height;
     * the init listener fires once the canvases exist.
     */
    private void init(int w, int h) {
        if(0 == this.mCanvasList.size()) {
            this.mWidth = w;
            this.mHeight = h;
            this.reset();
            if(null != this.mInitListener) {
                this.mInitListener.onInit();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.init(w, h);
    }

    public void setBackground(int color) {
        this.mBackgroundColor = color;
        this.postInvalidate();
    }

    public void setBackground(Bitmap bitmap) {
        this.mBackgroundBitmap = bitmap;
        this.postInvalidate();
    }

    /**
     * A background bitmap larger than the view in either dimension is scaled down to fit while
     * keeping its aspect ratio, and every bitmap is centered. Example: view 800x600, bitmap
     * 1600x900; 1600*600 = 960000 exceeds 800*900 = 720000, so width binds, the height becomes
     * 900*800/1600 = 450 and the destination is (0, 75, 800, 525).
     */
    private void redraw(Canvas canvas) {
        if(0 != this.mBackgroundColor) {
            canvas.drawColor(this.mBackgroundColor);
        }
        if(null != this.mBackgroundBitmap) {
            int containerWidth = this.mWidth;
            int containerHeight = this.mHeight;
            int bitmapWidth = this.mBackgroundBitmap.getWidth();
            int bitmapHeight = this.mBackgroundBitmap.getHeight();
            Rect rectSrc = new Rect(0, 0, bitmapWidth, bitmapHeight);
            if(bitmapWidth > containerWidth || bitmapHeight > containerHeight) {
                // Aspect ratios are compared by cross-multiplying, and multiplying before dividing
                // keeps integer precision.
                if(bitmapWidth * containerHeight > containerWidth * bitmapHeight) {
                    bitmapHeight *= containerWidth;
                    bitmapHeight /= bitmapWidth;
                    bitmapWidth = containerWidth;
                } else {
                    bitmapWidth *= containerHeight;
                    bitmapWidth /= bitmapHeight;
                    bitmapHeight = containerHeight;
                }
            }
            Rect rectDst = new Rect((containerWidth - bitmapWidth) / 2, (containerHeight - bitmapHeight) / 2, (containerWidth + bitmapWidth) / 2, (containerHeight + bitmapHeight) / 2);
            canvas.drawBitmap(this.mBackgroundBitmap, rectSrc, rectDst, null);
        }
        for(CanvasBase tmp : this.mCanvasList) {
            tmp.drawToCanvas(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.redraw(canvas);
    }

    /**
     * Maps the masked action to a name and logs any other action as Undefined.
     */
    private void showActionLog(int action, int pointerCount, int historySize) {
        String actionName = "Undefined";
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            {
                actionName = "ACTION_DOWN";
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                actionName = "ACTION_UP";
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                actionName = "ACTION_MOVE";
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                actionName = "ACTION_POINTER_DOWN";
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            {
                actionName = "ACTION_POINTER_UP";
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                actionName = "ACTION_CANCEL";
                break;
            }
        }
        Log.d("action", actionName + " P:" + String.valueOf(pointerCount) + " N:" + String.valueOf(historySize));
    }

    /**
     * Handles one pointer sample: starts a step on a StepCanvas, stores the sample in the
     * pointer's slot, then passes the whole slot array, null entries included, to the painter and
     * invalidates.
     */
    @Override
    public void drawSpot(int index, float x, float y, float size, float pressure, int toolType) {
        if(this.mCurrentCanvas instanceof StepCanvas) {
            StepCanvas stepCanvas = (StepCanvas)this.mCurrentCanvas;
            stepCanvas.startStep();
        }
        // Stylus pressure is used as reported; pressure from any other tool type goes through the
        // PressureCooker adjustment.
        if(toolType != MotionEvent.TOOL_TYPE_STYLUS) {
            pressure = this.mPressureCooker.getAdjustedPressure(pressure);
        }
        // An existing Spot is updated in place, so the painter sees the same object for a pointer
        // across moves.
        if(null == this.mSpots[index]) {
            this.mSpots[index] = new Spot(x, y, size, pressure, toolType);
        } else {
            this.mSpots[index].update(x, y, size, pressure, toolType);
        }
        if(null != this.mCurrentPainter) {
            this.mCurrentPainter.update(this.mSpots);
            this.invalidate();
        }
    }

    /**
     * The slot is cleared only when a painter exists; without one, the pointer's last Spot stays
     * in the array.
     */
    @Override
    public void finishPaintDraw(int index) {
        if(null != this.mCurrentPainter) {
            this.mCurrentPainter.finish(index);
            this.mSpots[index] = null;
        }
    }

    /**
     * Commits the stroke to the StepCanvas, then for a ConfigPainter caches a copy of its config
     * and calls onPainterChanged, so the next stroke gets a fresh painter instance seeded from
     * that copy.
     */
    @Override
    public void finishDraw() {
        if(null != this.mCurrentPainter) {
            if(this.mCurrentCanvas instanceof StepCanvas) {
                StepCanvas stepCanvas = (StepCanvas)this.mCurrentCanvas;
                stepCanvas.completeStep(this.mCurrentPainter);
            }
            if(this.mCurrentPainter instanceof ConfigPainter) {
                this.mPaintConfigMap.put(this.mCurrentPainter instanceof PressureStrokePainter ? SpeedStrokePainter.class : this.mCurrentPainter.getClass(), new PaintConfig(((ConfigPainter) this.mCurrentPainter).getPaintConfig()));
                this.onPainterChanged();
            }
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the rest of each gesture; events
     * are ignored while no canvas is current.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int pointerCount = ev.getPointerCount();
        int historySize = ev.getHistorySize();
        this.showActionLog(action, pointerCount, historySize);
        if(null != this.mCurrentCanvas) {
            this.mCurrentCanvas.onTouchEvent(ev, this);
        }
        return true;
    }

    /**
     * Like setColor and setTransparent, it changes the current painter's config object in place
     * and then saves and broadcasts it; it does nothing when the painter is not a ConfigPainter.
     */
    public void setStrokeWidth(int width) {
        if(null != this.mCurrentPainter && this.mCurrentPainter instanceof ConfigPainter) {
            PaintConfig config = ((ConfigPainter) this.mCurrentPainter).getPaintConfig();
            config.setWidth(width);
            this.onConfigChanged(config);
        }
    }

    public void setColor(int color) {
        if(null != this.mCurrentPainter && this.mCurrentPainter instanceof ConfigPainter) {
            PaintConfig config = ((ConfigPainter) this.mCurrentPainter).getPaintConfig();
            config.setColor(color);
            this.onConfigChanged(config);
        }
    }

    public void setTransparent(int transparent) {
        if(null != this.mCurrentPainter && this.mCurrentPainter instanceof ConfigPainter) {
            PaintConfig config = ((ConfigPainter) this.mCurrentPainter).getPaintConfig();
            config.setTransparent(transparent);
            this.onConfigChanged(config);
        }
    }

    /**
     * Needs a public no-argument constructor in the painter class and a current canvas. If
     * instantiation fails, a toast is shown and the previous painter stays current. The config
     * comes from the map, else from loadConfig, else a default PaintConfig, and is cached under
     * the class key.
     */
    private void onPainterChanged() {
        try {
            this.mCurrentPainter = this.getCurrentPainterClass().newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.getContext(), "设置错误", Toast.LENGTH_SHORT).show();
            return;
        }

        if(this.mCurrentPainter instanceof ConfigPainter) {
            Class<? extends PainterBase> painterClass = this.getCurrentPainterClass();
            // PressureStrokePainter shares SpeedStrokePainter's config key, the same mapping
            // finishDraw uses.
            if(painterClass == PressureStrokePainter.class) {
                painterClass = SpeedStrokePainter.class;
            }
            PaintConfig paramConfig = null;
            if(this.mPaintConfigMap.containsKey(painterClass)) {
                paramConfig = this.mPaintConfigMap.get(painterClass);
            } else {
                paramConfig = ((ConfigPainter) this.mCurrentPainter).loadConfig(this);
                if(null == paramConfig) {
                    paramConfig = new PaintConfig();
                }
                this.mPaintConfigMap.put(painterClass, paramConfig);
            }
            ((ConfigPainter) this.mCurrentPainter).setPaintConfig(paramConfig);
            this.onConfigChanged(paramConfig);
        }

        // An EraseStrokePainter draws on the main layer; every other painter draws on the edit
        // layer.
        if(this.mCurrentPainter instanceof EraseStrokePainter) {
            this.mCurrentPainter.setCanvas(this.mCurrentCanvas.getMainLayer().getCanvas());
        } else {
            this.mCurrentPainter.setCanvas(this.mCurrentCanvas.getEditLayer().getCanvas());
        }

    }

    /**
     * Clears only the StepCanvas at index 1; the SelectableCanvas is untouched.
     */
    public void clear() {
        if(!this.mCanvasList.isEmpty()) {
            this.mCanvasList.get(1).clear();
            this.invalidate();
        }
    }

    /**
     * Selects the StepCanvas and creates a painter of the given class; it is ignored before the
     * canvases are built.
     */
    public void setStepMode(Class<? extends PainterBase> clazz)
    {
        if(null != this.mCanvasList && !this.mCanvasList.isEmpty())
        {
            this.mCurrentCanvas = this.mCanvasList.get(1);
            this.setCurrentPainterClass(clazz);
        }
    }

    /**
     * Needs the canvas list to be built, and leaves the current painter unchanged.
     */
    public void setSelectMode() {
        this.mCurrentCanvas = this.mCanvasList.get(0);
    }

    /**
     * Switches to the SelectableCanvas, binds the painter to its edit layer, adds it and feeds it
     * the current spots, then makes it the current painter; the view is redrawn only when
     * isForceRefresh is set.
     */
    public void addSelectablePainter(MatrixPainter painter, boolean isForceRefresh) {
        this.setSelectMode();
        painter.setCanvas(this.mCurrentCanvas.getEditLayer().getCanvas());
        ((SelectableCanvas)this.mCurrentCanvas).addPainter(painter);
        painter.update(this.mSpots);
        this.mCurrentPainter = painter;
        if(isForceRefresh) {
            this.postInvalidate();
        }
    }

    /**
     * Undo and redo apply only in step mode and do not invalidate the view themselves.
     */
    public void stepBack() {
        if(this.mCurrentCanvas instanceof StepCanvas) {
            StepCanvas canvas = (StepCanvas)this.mCurrentCanvas;
            canvas.prevStep();
        }
    }

    public void stepNext() {
        if(this.mCurrentCanvas instanceof StepCanvas) {
            StepCanvas canvas = (StepCanvas)this.mCurrentCanvas;
            canvas.nextStep();
        }
    }

    /**
     * Deletes any existing file first and returns false if that fails. Renders the view on white
     * into an ARGB_8888 bitmap of the view's size and writes it as JPEG at quality 70; returns
     * true only when writing and closing succeed.
     */
    public boolean saveToFile(String filename) {
        File f = new File(filename);
        boolean saved = false;
        if(!f.exists() || f.delete()) {
            Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            this.redraw(canvas);
            try {
                FileOutputStream out = new FileOutputStream(f);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                } finally {
                    out.close();
                }
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmap.recycle();
        }
        return saved;
    }
}
