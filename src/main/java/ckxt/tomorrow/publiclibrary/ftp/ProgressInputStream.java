/*
 * Wraps an InputStream so that bytes read through it are counted and reported to an
 * FtpTransferUtils listener, at most once per 10 KB of progress.
 */
package ckxt.tomorrow.publiclibrary.ftp;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * 封装InputStream来实现进度显示
 */
public class ProgressInputStream extends InputStream {
    private FtpTransferUtils.OnResultListener mListener;
    private InputStream mInputStream;
    private long mProgress;
    private long mLastUpdate;
    private boolean mIsClosed;
    private static final int TEN_KILOBYTES = 1024 * 10;

    public ProgressInputStream(InputStream stream,
                               FtpTransferUtils.OnResultListener listener) {
        mInputStream = stream;
        mProgress = 0;
        mLastUpdate = 0;
        mListener = listener;
        mIsClosed = false;
    }

    @Override
    public int read() throws IOException {
        int read = mInputStream.read();
        // A single-byte read counts as 1; the -1 at end of stream is passed through, and
        // updateProgress ignores it.
        updateProgress(read >= 0 ? 1 : read);
        return read;
    }

    @Override
    public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int read = mInputStream.read(buffer, byteOffset, byteCount);
        updateProgress(read);
        return read;
    }

    @Override
    public void close() throws IOException {
        // Only marks this wrapper closed; the wrapped stream stays open for its owner to close,
        // and a second close throws.
        super.close();

        if (mIsClosed) {
            throw new IOException("already closed");
        }

        mIsClosed = true;
    }

    private void updateProgress(int bytesRead) {
        if (bytesRead > 0) {
            mProgress += bytesRead;
            updateDisplay(mProgress);
        }
    }

    private void updateDisplay(long progress) {
        // The report needs strictly more than 10240 new bytes, e.g. with 4096-byte reads the first
        // report comes at 12288 bytes.
        if (((progress - mLastUpdate) > TEN_KILOBYTES)) {
            mLastUpdate = progress;
            mListener.onProgress(progress);
        }
    }
}
