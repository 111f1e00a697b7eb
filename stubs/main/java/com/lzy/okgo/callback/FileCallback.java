// Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry serves: the members the app
// calls, handed on to OkHttp3.
package com.lzy.okgo.callback;

import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileName) {
        this(null, destFileName);
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir != null ? destFileDir
                : Environment.getExternalStorageDirectory() + File.separator + "download";
        this.destFileName = destFileName;
    }

    /** Writes the body to the file, reporting progress on the main thread. */
    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String name = destFileName;
        if (name == null || name.length() == 0) {
            // The name comes only from the URL's last path segment. Real OkGo first looks for a
            // file name in the Content-Disposition header.
            name = response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
        }
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        final Progress progress = new Progress();
        long total = response.body().contentLength();
        long current = 0;
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                final long c = current;
                final long t = total;
                // A progress update is posted for every chunk read, while real OkGo limits these
                // to one per refresh interval.
                OkGo.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        progress.update(c, t);
                        downloadProgress(progress);
                    }
                });
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
