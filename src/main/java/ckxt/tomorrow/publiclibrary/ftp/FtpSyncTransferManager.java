/*
 * Queues FTP uploads and downloads and runs them one after another on a single background thread,
 * which the eager singleton starts. Callers add work through upload or download, which wrap the
 * path and listener in a TransferItem on a concurrent queue. The thread checks that queue every 10
 * ms. When it finds work, it opens one connection, drains every queued item through
 * FtpTransferUtils, and then closes the connection. Each item's listener is called on that thread
 * with the resulting path on success, or with null after a toast on failure.
 */
package ckxt.tomorrow.publiclibrary.ftp;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FtpSyncTransferManager {
    /**
     * Created when the class loads; the constructor starts the worker thread, so the queue is
     * served from the first use of the class.
     */
    public static FtpSyncTransferManager singleton = new FtpSyncTransferManager();

    private FtpTransferUtils mFtpTransfer;
    private ConcurrentLinkedQueue<TransferItem> mTransferItems;

    private FtpSyncTransferManager() {
        mFtpTransfer = new FtpTransferUtils();
        mTransferItems = new ConcurrentLinkedQueue<>();
        // Field initializers run before the constructor body, so mTransferThread already exists
        // here.
        mTransferThread.start();
    }

    protected Thread mTransferThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (!Thread.interrupted()) {
                if (!mTransferItems.isEmpty()) {
                    //此处应该优化成读取到同步文件再建立FTP连接，否则重复不停的创建连接也不太好
                    mFtpTransfer.openConnect();
                    TransferItem item;
                    while ((item = mTransferItems.poll()) != null) {
                        if (item.isDownLoad) {
                            // Takes the name after the last slash or backslash, e.g.
                            // "dir\\sub/b.jpg" gives "b.jpg"; with no separator, max(-1,-1)+1 is 0
                            // and the whole path is kept.
                            int nameStart = Math.max(item.path.lastIndexOf('\\'), item.path.lastIndexOf('/')) + 1;
                            String fileName = item.path.substring(nameStart, item.path.length());
                            final TransferItem finalItem = item;
                            // downloadFile calls the listener before it returns, so each item
                            // finishes before the next one is polled.
                            mFtpTransfer.downloadFile(item.path,
                                    CKApplication.ImagePath,
                                    fileName,
                                    new FtpTransferUtils.OnResultListener() {
                                        @Override
                                        public void onProgress(long progress) {
                                        }

                                        @Override
                                        public void onSuccess(String path) {
                                            finalItem.listener.onResult(path);
                                        }

                                        @Override
                                        public void onFailed(String errorMsg) {
                                            ToastMsg.show(errorMsg);
                                            finalItem.listener.onResult(null);
                                        }
                                    });
                        } else {
                            File localFile = new File(item.path);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
                            // Uploads go into a remote folder named by today's date as yyyyMMdd,
                            // so files sent on the same day share one folder.
                            String ftpPath = sdf.format(new Date());
                            final TransferItem finalItem = item;
                            mFtpTransfer.uploadFile(localFile,
                                    ftpPath,
                                    new FtpTransferUtils.OnResultListener() {
                                        @Override
                                        public void onProgress(long progress) {

                                        }

                                        @Override
                                        public void onSuccess(String path) {
                                            finalItem.listener.onResult(path);
                                        }

                                        @Override
                                        public void onFailed(String errorMsg) {
                                            ToastMsg.show(errorMsg);
                                            finalItem.listener.onResult(null);
                                        }
                                    });
                        }
                    }
                    mFtpTransfer.closeConnect();
                } else {
                    try {
                        // Idle wait between checks of the queue; an interrupt during the sleep
                        // ends the loop, as does an interrupt seen by Thread.interrupted above.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
    });

    public interface OnResultListener {
        public void onResult(String path);
    }

    /**
     * Rejects a null listener at once, because the worker thread calls it without checking.
     */
    public void upload(String path, OnResultListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        TransferItem item = new TransferItem();
        item.isDownLoad = false;
        item.path = path;
        item.listener = listener;
        mTransferItems.add(item);
    }

    public void download(String path, OnResultListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        TransferItem item = new TransferItem();
        item.isDownLoad = true;
        item.path = path;
        item.listener = listener;
        mTransferItems.add(item);
    }


    /**
     * One queued request: its direction, its path (the local file for an upload, the remote file
     * for a download) and the listener to notify.
     */
    private class TransferItem {
        public Boolean isDownLoad;//true为下载，false为上传
        public String path;
        public OnResultListener listener;
    }
}
