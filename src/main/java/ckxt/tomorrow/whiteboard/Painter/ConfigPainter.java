/*
 * Painter base that holds a PaintConfig and persists it with Java serialization. The config is
 * stored in an app-private file named after the slate's current painter class, so each painter
 * class keeps its own last settings. Loading never fails outward: any read, stream or cast error
 * is printed and a default PaintConfig is returned instead. Both methods close the object stream
 * and the file stream separately, and log the elapsed time.
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.content.Context;
import android.util.Log;

import ckxt.tomorrow.whiteboard.PaintConfig;
import ckxt.tomorrow.whiteboard.SlateView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.TimeUnit;

abstract public class ConfigPainter extends PainterBase {
    protected PaintConfig mPaintConfig;

    public ConfigPainter() {
        super();
    }

    public PaintConfig loadConfig(SlateView slate) {
        if (slate == null) return null;

        // The key comes from the slate's reported painter class, not from this object's class.
        String fileName = slate.getCurrentPainterClass().getName();


        PaintConfig p = new PaintConfig();
        //读取最后保存的PaintConfig

        FileInputStream istream = null;
        ObjectInputStream ois = null;
        long tl = System.nanoTime();
        try {
            // When no config has been saved yet this throws, and the catch below falls back to a
            // default.
            istream = slate.getContext().openFileInput(fileName);
            ois = new ObjectInputStream(istream);
            p = (PaintConfig) ois.readObject();
            if (p == null) {
                p = new PaintConfig();
            }

        } catch (Exception e) {
            e.printStackTrace();
            p = new PaintConfig();
        }
        // Each stream is closed on its own, because the object stream stays null if its
        // constructor failed.
        if (ois != null) {
            try {
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (istream != null) {
            try {
                istream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Milliseconds divided by 1000 log seconds, so 1500 ms shows as 1.5.
        Log.e("get PaintConfig", "耗时：" + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - tl) / 1000d);

        return p;
    }

    public void saveConfig(SlateView slate, PaintConfig p) {
        if (slate == null) return;

        String fileName = slate.getCurrentPainterClass().getName();

        long tl = System.nanoTime();
        FileOutputStream stream = null;
        ObjectOutputStream oos = null;
        try {

            stream = slate.getContext().openFileOutput(fileName, Context.MODE_WORLD_READABLE);
            oos = new ObjectOutputStream(stream);
            // Write errors are only printed, and the caller gets no signal of them.
            oos.writeObject(p);
            Log.d("ConfigPainter", "save success !");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (oos != null) {
            try {
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.e("save PaintConfig", "耗时：" + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - tl) / 1000d);
    }

    public PaintConfig getPaintConfig() {
        return mPaintConfig;
    }

    /**
     * p must not be null. Its Paint is built only if it does not already exist.
     */
    public void setPaintConfig(PaintConfig p) {
        mPaintConfig = p;

        if (mPaintConfig.getPaint() == null) mPaintConfig.updatePaint();
    }

    /**
     * Rebuilds the Paint and then calls setPaintConfig, so overrides such as the eraser's re-apply
     * their Paint changes.
     */
    public void afterDeserialize() {
        mPaintConfig.updatePaint();
        setPaintConfig(mPaintConfig);
    }

}
