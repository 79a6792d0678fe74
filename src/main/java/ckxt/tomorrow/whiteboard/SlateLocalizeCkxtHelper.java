/*
 * Saves a SlateView's canvas list to a file under external storage and loads it back into the same
 * view. The file holds, in order, the serialized canvas list, a flag and, when the flag is true, a
 * PNG byte array of the history layer of the canvas at index 1, which both directions cast to
 * StepCanvas. Painters in each canvas's stack get beforeSerialize before writing, and
 * afterDeserialize plus a new target canvas after reading. Loading goes through a filtered object
 * stream that rejects classes outside a few package prefixes.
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
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 本地保存功能辅助类
 */
public class SlateLocalizeCkxtHelper {

    public static void saveSlate(SlateView slateView, String fileName) {
        if (slateView == null) return;
        long nanoTime = System.nanoTime();
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CKXT/ckxt_student/files/" + fileName);
        // The target file is created when missing; a failure here is only logged and the save
        // still goes on to the temporary file.
        if (!file.exists()) {
            try {
                boolean newFile = file.createNewFile();
                if (!newFile) {
                    Log.e("SlateLocalizeHelper", "saveSlate createNewFile失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Writing goes to a .tmp sibling that is renamed over the target only after a complete
        // write, so a failed save leaves the previous file as it was.
        File tmpFile = new File(file.getAbsolutePath() + ".tmp");
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        boolean saved = false;

        try {
            fos = new FileOutputStream(tmpFile);
            oos = new ObjectOutputStream(fos);

            ArrayList<CanvasBase> canvasList = slateView.getCanvasList();
            for (CanvasBase canvasBase : canvasList) {
                // Each painter is prepared before the whole list is written in one writeObject
                // call.
                beforeSerialize(canvasBase);
            }
            oos.writeObject(canvasList);

            StepCanvas stepCanvas = (StepCanvas) canvasList.get(1);
            CanvasLayer historyLayer = stepCanvas.getHistoryLayer();
            // The flag tells loadSlate whether a bitmap follows; writeBitmap writes nothing for a
            // null layer, which matches a false flag.
            oos.writeBoolean(historyLayer != null);
            writeBitmap(oos, historyLayer);
            oos.flush();
            saved = true;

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
        if (fos != null) {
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
            // On failure the partial temporary file is removed.
            tmpFile.delete();
        }

        long l = System.nanoTime() - nanoTime;
        // Milliseconds divided by 1000 are logged as seconds; for example, 1500 ms is logged as
        // 1.5.
        Log.e("save SlateView", "耗时：" + TimeUnit.NANOSECONDS.toMillis(l) / 1000d);
    }

    private static void writeBitmap(ObjectOutputStream oos, CanvasLayer layer) throws IOException {
        if (layer != null && oos != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 does not change the output.
            layer.getBitmap().compress(Bitmap.CompressFormat.PNG, 0, os);
            byte[] byteArray = os.toByteArray();
            oos.writeObject(byteArray);
        }
    }

    public static void loadSlate(SlateView slateView, String fileName) {
        if (slateView == null) return;
        long nanoTime = System.nanoTime();
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CKXT/ckxt_student/files/" + fileName);
        if (file.exists()) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ois = openSlate(fis);
                // Reads must follow saveSlate's write order: canvas list, boolean flag, then the
                // optional bitmap.
                ArrayList<CanvasBase> canvasList = (ArrayList<CanvasBase>) ois.readObject();
                ArrayList<CanvasBase> viewCanvasList = slateView.getCanvasList();
                for (CanvasBase canvasBase : viewCanvasList) {
                    // Existing canvases are destroyed and removed before the loaded ones take
                    // their place in the view's own list instance.
                    canvasBase.onDestroy();
                }

                viewCanvasList.clear();
                for (CanvasBase canvasBase : canvasList) {
                    afterDeserialize(canvasBase);
                    viewCanvasList.add(canvasBase);
                }
                if (ois.readBoolean()) {
                    // Index 1 must hold a StepCanvas, matching the cast in saveSlate.
                    StepCanvas stepCanvas = (StepCanvas) viewCanvasList.get(1);
                    stepCanvas.setHistoryLayer(new CanvasLayer(readBitmap(ois)));
                }
                for (CanvasBase canvasBase : canvasList) {
                    // Main layers are redrawn only after every canvas has been reset and its
                    // painters rebound.
                    canvasBase.redrawMainLayer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Timing is logged only when the file exists; a missing file returns without any
            // change or log.
            long l = System.nanoTime() - nanoTime;
            Log.e("get SlateView", "耗时：" + TimeUnit.NANOSECONDS.toMillis(l) / 1000d);
        }
    }

    /** Reads a slate file that holds only the slate's own classes. */
    static ObjectInputStream openSlate(InputStream in) throws IOException {
        // Each class descriptor in the stream is checked against isSlateClass before it is loaded,
        // so an unlisted class stops the read with InvalidClassException.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isSlateClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "unexpected class in slate file");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // Every dynamic proxy descriptor is rejected.
                throw new InvalidClassException("proxy", "unexpected class in slate file");
            }
        };
    }

    /**
     * Strips array brackets, then accepts primitive arrays and names under ckxt.tomorrow.,
     * java.lang. or java.util. For example, [B for the bitmap bytes passes as a one-letter
     * primitive type, and [Lckxt.tomorrow.X; is reduced to ckxt.tomorrow.X.
     */
    private static boolean isSlateClass(String name) {
        String n = name;
        boolean array = false;
        while (n.startsWith("[")) {
            n = n.substring(1);
            array = true;
        }
        if (array) {
            if (n.length() == 1) return true;
            if (n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
        }
        return n.startsWith("ckxt.tomorrow.") || n.startsWith("java.lang.") || n.startsWith("java.util.");
    }

    private static Bitmap readBitmap(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        if (ois == null) return null;
        byte[] byteArray = (byte[]) ois.readObject();
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        // The decoded bitmap is copied as mutable so it can serve as a drawable layer, and then
        // the decoded one is recycled.
        Bitmap mainBitmap = bitmap.copy(bitmap.getConfig(), true);
        bitmap.recycle();
        return mainBitmap;
    }

    private static void beforeSerialize(CanvasBase canvasBase) {
        List<PainterBase> stack = null;
        // Only StepCanvas and SelectableCanvas expose painter stacks; StepCanvas is tested first,
        // so an object that is both uses its step stack.
        if (canvasBase instanceof StepCanvas) {
            StepCanvas canvas = (StepCanvas) canvasBase;
            stack = canvas.getStepStack();
        } else if (canvasBase instanceof SelectableCanvas) {
            SelectableCanvas canvas = (SelectableCanvas) canvasBase;
            stack = canvas.getStack();
        }
        if (stack != null) {
            for (PainterBase painterBase : stack) {
                painterBase.beforeSerialize();
            }
        }
    }

    private static void afterDeserialize(CanvasBase canvasBase) {
        // resetLayer comes before the loop that binds each painter to the main layer's canvas.
        canvasBase.resetLayer();
        List<PainterBase> stack = null;
        if (canvasBase instanceof StepCanvas) {
            StepCanvas canvas = (StepCanvas) canvasBase;
            stack = canvas.getStepStack();
        } else if (canvasBase instanceof SelectableCanvas) {
            SelectableCanvas canvas = (SelectableCanvas) canvasBase;
            stack = canvas.getStack();
        }
        if (stack != null) {
            for (PainterBase painterBase : stack) {
                painterBase.afterDeserialize();
                painterBase.setCanvas(canvasBase.getMainLayer().getCanvas());
            }
        }
    }

}
