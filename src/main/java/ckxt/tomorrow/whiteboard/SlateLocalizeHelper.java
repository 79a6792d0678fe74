/*
 * Persists a SlateView's canvases to a named file under the CKXT/files folder of external storage
 * and restores them. saveSlate prepares each canvas's painters, Java-serializes the canvas list,
 * then writes a presence flag and, when the flag is true, the PNG bytes of the history layer of
 * the StepCanvas at index 1. loadSlate reads those three items back in the same order, swaps them
 * into the view's list and rebinds painters to their canvases. Both methods log elapsed time and
 * print failures rather than throwing them.
 */
package ckxt.tomorrow.whiteboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import ckxt.tomorrow.whiteboard.Canvas.CanvasBase;
import ckxt.tomorrow.whiteboard.Canvas.CanvasLayer;
import ckxt.tomorrow.whiteboard.Canvas.SelectableCanvas;
import ckxt.tomorrow.whiteboard.Canvas.StepCanvas;
import ckxt.tomorrow.whiteboard.Painter.PainterBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SlateLocalizeHelper {
    public SlateLocalizeHelper() {
        super();
    }

    /**
     * Writes into a sibling .tmp file and renames it over the target only after every write and
     * the stream close succeed; on failure the .tmp file is deleted and the target is left as it
     * was.
     */
    public static void saveSlate(SlateView slateView, String slateName) {
        if(slateView != null) {
            long beginTime=System.nanoTime();
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/CKXT/files/" + slateName);
            // A missing target is created first; if that fails the failure is only logged and the
            // save still proceeds.
            if (!file.exists()) {
                try {
                    if(!file.createNewFile()) {
                        Log.e("SlateLocalizeHelper", "saveSlate createNewFile失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            File tmpFile = new File(file.getAbsolutePath() + ".tmp");
            boolean saved = false;
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                fos = new FileOutputStream(tmpFile);
                oos = new ObjectOutputStream(fos);
                ArrayList<CanvasBase> canvasList = slateView.getCanvasList();
                for(CanvasBase tmp : canvasList) {
                    // Painters are prepared before writeObject walks the list, so whatever
                    // beforeSerialize sets up is captured in the stream.
                    beforeSerialize(tmp);
                }
                oos.writeObject(canvasList);
                // Index 1 is the StepCanvas slot that SlateView.reset builds; any other layout
                // makes the cast throw, which lands in the catch and discards the save.
                StepCanvas stepCanvas = (StepCanvas)canvasList.get(1);
                CanvasLayer layer = stepCanvas.getHistoryLayer();
                // The flag tells loadSlate whether bitmap bytes follow; writeBitmap writes nothing
                // for a null layer.
                oos.writeBoolean(layer != null);
                writeBitmap(oos, layer);
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (oos != null){
                try {
                    oos.close();
                } catch (IOException e) {
                    // Closing flushes buffered object data, so a failing close marks the output as
                    // incomplete.
                    saved = false;
                    e.printStackTrace();
                }
            }

            if (fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (saved) {
                if (!tmpFile.renameTo(file)) {
                    Log.e("SlateLocalizeHelper", "saveSlate renameTo失败");
                }
            } else {
                tmpFile.delete();
            }

            long takenTime=System.nanoTime()-beginTime;
            long takenTimeMMs= TimeUnit.NANOSECONDS.toMillis(takenTime);
            // Milliseconds divided by 1000.0 are logged as seconds, for example 1530 ms as 1.53.
            Log.e("save SlateView", "耗时：" + takenTimeMMs / (double)1000);
        }
    }

    /**
     * Stores the layer bitmap as a PNG byte array written with writeObject, the form readBitmap
     * casts back to byte[]. Does nothing when either argument is null.
     */
    private static void writeBitmap(ObjectOutputStream oos, CanvasLayer layer) throws IOException {
        if(layer != null && oos != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap bitmap = layer.getBitmap();
            // PNG is lossless, so Android ignores the quality argument of 0.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
            byte[] buf = baos.toByteArray();
            oos.writeObject(buf);
        }
    }

    /**
     * Does nothing when the file is absent. Otherwise the current canvases are destroyed and
     * replaced by the deserialized ones; on any exception the view is reset to a fresh
     * SelectableCanvas and StepCanvas pair.
     */
    public static void loadSlate(SlateView slateView, String slateName) {
        if(slateView != null) {
            long beginTime = System.nanoTime();
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/CKXT/files/" + slateName);
            if(!file.exists()) {
                return;
            }

            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(file);
                ois = SlateLocalizeCkxtHelper.openSlate(fis);
                ArrayList<CanvasBase> localCanvasList = (ArrayList<CanvasBase>)ois.readObject();
                ArrayList<CanvasBase> canvasList = slateView.getCanvasList();
                for(CanvasBase tmp : canvasList) {
                    tmp.onDestroy();
                }
                canvasList.clear();
                for(CanvasBase tmp : localCanvasList) {
                    afterDeserialize(tmp);
                    canvasList.add(tmp);
                }
                // The read order must match saveSlate: the list, then the flag, then bitmap bytes
                // only when the flag is true.
                boolean hasBitmap = ois.readBoolean();
                if(hasBitmap) {
                    StepCanvas stepCanvas = (StepCanvas) canvasList.get(1);
                    Bitmap bitmap = readBitmap(ois);
                    stepCanvas.setHistoryLayer(new CanvasLayer(bitmap));
                }
                // Main layers are redrawn only after every canvas is rebound and the history layer
                // is set.
                for(CanvasBase tmp : localCanvasList) {
                    tmp.redrawMainLayer();
                }
            } catch (Exception e) {
                e.printStackTrace();
                slateView.reset();
            }

            if (ois != null){
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            long takenTime = System.nanoTime()-beginTime;
            long takenTimeMMs = TimeUnit.NANOSECONDS.toMillis(takenTime);
            Log.e("get SlateView", "耗时：" + takenTimeMMs / (double)1000);
        }
    }

    /**
     * Decodes the stored bytes and returns a mutable copy, recycling the decoded original; a null
     * stream yields null.
     */
    private static Bitmap readBitmap(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        Bitmap result = null;
        if(ois != null) {

            byte[] buf = (byte[])ois.readObject();
            Bitmap tmp = BitmapFactory.decodeByteArray(buf, 0, buf.length);
            result = tmp.copy(tmp.getConfig(), true);
            tmp.recycle();
        }

        return result;
    }

    /**
     * StepCanvas is tested first and uses its step stack, and a SelectableCanvas uses its stack;
     * any other canvas type gets no painter hook.
     */
    private static void beforeSerialize(CanvasBase canvasBase) {
        List<PainterBase> painterList = null;
        if(canvasBase instanceof StepCanvas) {
            painterList = ((StepCanvas)canvasBase).getStepStack();
        }
        else if(canvasBase instanceof SelectableCanvas) {
            painterList = ((SelectableCanvas)canvasBase).getStack();
        }

        if(painterList != null) {
            for(PainterBase painter : painterList) {
                painter.beforeSerialize();
            }
        }
    }

    private static void afterDeserialize(CanvasBase canvasBase) {
        // Layers are reset before the painters are rebound, because each painter is attached to
        // the canvas of this canvas's main layer.
        canvasBase.resetLayer();
        List<PainterBase> painterList = null;
        if(canvasBase instanceof StepCanvas) {
            painterList = ((StepCanvas)canvasBase).getStepStack();
        }
        else if(canvasBase instanceof SelectableCanvas) {
            painterList = ((SelectableCanvas)canvasBase).getStack();
        }

        if(painterList != null) {
            for(PainterBase painter : painterList) {
                painter.afterDeserialize();
                painter.setCanvas(canvasBase.getMainLayer().getCanvas());
            }
        }
    }

}
