/*
 * Wraps one Apache Commons Net FTPClient to connect, log in, upload and download files, and
 * reports outcomes through OnResultListener. openConnect must succeed first: uploadFile and
 * downloadFile fail at once through the listener when no connected client exists. closeConnect
 * logs out and drops the client. Uploads stream the local file through ProgressInputStream for
 * byte-count progress. Downloads copy the remote stream themselves, report percent progress, and
 * then finish the transfer with completePendingCommand.
 */
package ckxt.tomorrow.publiclibrary.ftp;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Ftp上传下载工具类
 */
public class FtpTransferUtils {
    /**
     * Null until openConnect runs and after closeConnect; it can be non-null but disconnected when
     * a connect or login reply was rejected.
     */
    private FTPClient ftpClient;

    public FtpTransferUtils() {

    }

    /**
     * 打开FTP连接
     *
     * @return true成功 false失败
     */
    public boolean openConnect() {
        //先关闭连接
        if (ftpClient != null) {
            // A reconnect always starts from a fresh client, so any leftover session is logged out
            // first.
            closeConnect();
        }
        boolean result = false;

        //创建ftp连接
        ftpClient = new FTPClient();
        ftpClient.setControlEncoding("UTF-8");
        try {
            //连接ftp服务器 (the system properties app.ftp.host and app.ftp.port name another server)
            ftpClient.connect(System.getProperty("app.ftp.host", "192.168.0.53"), Integer.getInteger("app.ftp.port", 21));
            int replyCode = ftpClient.getReplyCode();
            // A reply outside 2xx counts as failure; the client is disconnected but kept, so later
            // calls see isConnected return false.
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                ftpClient.disconnect();
                Log.e("FtpTransferUtils", "begin fail: " + replyCode);
            } else {
                //登录ftp服务器
                ftpClient.login("ftpuser", "YOUR_FTP_PASSWORD");
                replyCode = ftpClient.getReplyCode();
                if (!FTPReply.isPositiveCompletion(replyCode)) {
                    ftpClient.disconnect();
                    Log.e("FtpTransferUtils", "begin fail: " + replyCode);
                } else {
                    //设置语言类型
                    FTPClientConfig config = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
                    config.setServerLanguageCode("zh");
                    ftpClient.configure(config);

                    //设置被动模式
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                Log.e("FtpTransferUtils", e.getMessage());
            }
        }
        return result;
    }

    /**
     * 关闭数据连接
     */
    public void closeConnect() {
        if (ftpClient != null) {
            try {
                ftpClient.logout();
                ftpClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("FtpTransferUtils", e.getMessage());
            }
            // The client is dropped even if logout or disconnect threw, so the next openConnect
            // starts clean.
            ftpClient = null;
        }
    }

    /**
     * 上传文件至服务器指定的ftp文件夹
     */
    public void uploadFile(File localFile,
                           String remotePath,
                           final OnResultListener listener) {
        if (ftpClient == null || !ftpClient.isConnected()) {
            listener.onFailed("FTP连接未建立");
            return;
        }

        try {
            ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

            //切换到上级目录
            ftpClient.changeToParentDirectory();
            //如果服务器文件夹不存在则创建文件夹
            ftpClient.makeDirectory(remotePath);
            //切换到指定目录
            ftpClient.changeWorkingDirectory(remotePath);

            //初始化输入文件流
            BufferedInputStream br = new BufferedInputStream(new FileInputStream(localFile));
            //带进度条的输入流
            ProgressInputStream progressInputStream = new ProgressInputStream(br, listener);
            boolean flag;
            try {
                // The file keeps its local name on the server; the buffered stream is closed in
                // finally even if storeFile throws.
                flag = ftpClient.storeFile(localFile.getName(), progressInputStream);
            } finally {
                br.close();
            }
            if (flag) {
                listener.onSuccess(remotePath + "\\" + localFile.getName());
            } else {
                listener.onFailed("文件上传失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed(e.getMessage());
        }
    }

    /**
     * 下载文件至指定文件夹
     *
     * @return true成功 false失败
     */
    public boolean downloadFile(String remotePath,
                                String localPath,
                                String fileName,
                                final OnResultListener listener) {
        if (ftpClient == null || !ftpClient.isConnected()) {
            listener.onFailed("FTP连接未建立");
            return false;
        }

        boolean result = false;
        try {
            //获取服务器上的远程文件
            FTPFile[] files = ftpClient.listFiles(remotePath);
            // An empty listing is treated as a missing file; otherwise files[0] supplies the
            // remote size.
            if (files.length <= 0) {
                listener.onFailed("文件不存在");
                return false;
            }

            //本地文件夹如果不存在则创建
            File tempFile = new File(localPath);
            if (!tempFile.exists() && !tempFile.mkdirs()) {
                listener.onFailed("本地文件夹建立失败");
                return false;
            }

            //获取远程文件文件大小
            long remoteSize = files[0].getSize();

            //判断本地是否有同名文件
            long localSize = 0;
            // Plain concatenation, so localPath must end with a separator, e.g. "/img/" + "b.jpg".
            File localFile = new File(localPath + fileName);
            // Rejects names that resolve outside localPath, such as "../b.jpg".
            if (!isInsideFolder(tempFile, localFile)) {
                listener.onFailed("文件名无效");
                return false;
            }
            if (localFile.exists()) {
                //如果同名文件的字节跟远程文件一样大，则什么都不处理
                //前提，不存在 大小相等但内容不一样的情况
                if (localFile.length() == remoteSize) {
                    listener.onSuccess(localPath + fileName);
                    return true;
                }
                //如果同名文件的字节与远程文件不一样，则删除本地同名文件后，按照下载处理
                if (!localFile.delete()) {
                    listener.onFailed("本地同名文件存在，删除失败");
                    return false;
                }
            }

            //计算显示进度的基准，每1%为一步
            long step = remoteSize / 100;
            long progress = 0;
            long currentSize = 0;

            //打开本地文件流，准备本地写入文件
            OutputStream out = new FileOutputStream(localFile, true);
            InputStream input = null;
            try {
                //从服务器流获取远程文件，retrieveFileStream与retrieveFile的区别在于前者不会在处理完后给ftp服务器发送结束标识
                ftpClient.setRestartOffset(localSize);
                input = ftpClient.retrieveFileStream(remotePath);

                //定长数组读写数据
                byte[] b = new byte[1024];
                int length;
                //下载文件写入本地
                while ((length = input.read(b)) != -1) {
                    //写入文件
                    out.write(b, 0, length);
                    currentSize += length;
                    if (step > 0 && (currentSize / step) != progress) {
                        progress = currentSize / step;
                        // Only percentages divisible by 5 reach the listener, e.g. 5, 10 and so on
                        // up to 100.
                        if (progress % 5 == 0){
                            //每5%回调一次进度
                            listener.onProgress(progress);
                        }
                    }
                }
                out.flush();
            } finally {
                //关闭流
                try {
                    out.close();
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
            }
            //使用retrieveFileStream后，需要执行此command，标识处理完成
            if (ftpClient.completePendingCommand()) {
                listener.onSuccess(localPath + fileName);
                result = true;
            } else {
                listener.onFailed("文件下载失败");
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed(e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Compares canonical paths, which resolve ".." and links; the trailing separator keeps a
     * sibling such as /img2 from matching the folder /img.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * onProgress carries a byte count from uploads and a percentage from downloads.
     */
    public interface OnResultListener {
        void onSuccess(String path);

        void onFailed(String msg);

        void onProgress(long progress);
    }
}
