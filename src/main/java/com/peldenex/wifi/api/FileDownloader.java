/*
 * Copies the file at the head of the manager's download queue from the card to a folder on
 * external storage, in reads of up to 1 MiB, starting at an optional byte offset. Each job is a
 * map with a "file" entry and an optional "startPosition" entry. The shared static download flags
 * are reset first, and the read position is kept in the static downloadOffset. Setting abortFlag
 * elsewhere stops the copy, and errorFlag, writeDateErrorFlag or cancelFlag choose the reported
 * reason. On every path, the head job is dropped and thumbnailBusy is cleared.
 */
package com.peldenex.wifi.api;

import android.os.Environment;

import de.waldheinz.fs.FsFile;
import de.waldheinz.fs.FsDirectoryEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

import unnamed.FileLoadListener;

/**
 * WiFiSDManager file downloading thread
 *
 */
class FileDownloader extends Thread {
    final WiFiSDManager manager;

    /**
     * Thread constructor
     *
     * @param wiFiSDManager a reference to the WiFiSDManager instance
     *
     */
    FileDownloader(WiFiSDManager wiFiSDManager) {
        super();
        manager=wiFiSDManager;
    }

    @Override
    public void run() {
        try {
            // The job is only read here and is removed after the copy ends, so the head of the
            // queue still holds it while it runs.
            HashMap<String,Object> map = manager.fileDownloadQueue.get(0);
            WiFiSDManager.currentFile=(FsDirectoryEntry)map.get("file");
            Long offset=(Long)map.get("startPosition");
            long startPosition=0;
            if(offset!=null) {
                try {
                    startPosition = offset;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The flags are reset before copying, so a stop request left over from an earlier job
            // does not end this one at once.
            WiFiSDManager.downloading.set(true);
            WiFiSDManager.abortFlag.set(false);
            WiFiSDManager.errorFlag.set(false);
            WiFiSDManager.writeDateErrorFlag.set(false);
            WiFiSDManager.cancelFlag.set(false);
            WiFiSDManager.pendingData.clear();

            FileOutputStream fio = null;
            try {
                String dirPath = Environment.getExternalStorageDirectory().toString() + "/" + manager.folderName;
                File dir = new File(dirPath);
                if (!dir.exists())
                    dir.mkdirs();
                WiFiSDManager.downloadOffset = startPosition;
                FsFile file = WiFiSDManager.currentFile.getFile();

                // The copy gets an underscore prefix, and any earlier file with that name is
                // deleted, so it holds only the bytes from startPosition onward.
                String filename = "_" + WiFiSDManager.currentFile.getName();
                File dstFile = new File(dir, filename);
                if (dstFile.exists()) {
                    dstFile.delete();
                }
                fio = new FileOutputStream(dstFile);
                // Example: a 2.5 MiB file read from offset 0 is copied as 1 MiB, then 1 MiB, then
                // 0.5 MiB. The cast to int holds because the last chunk is never larger than 1
                // MiB.
                long toRead = file.getLength() - startPosition;
                int chunkSize = 1024 * 1024;
                while (toRead > 0) {
                    if (toRead > chunkSize)
                        chunkSize = 1024 * 1024;
                    else
                        chunkSize = (int) toRead;

                    toRead -= chunkSize;
                    ByteBuffer buf = ByteBuffer.allocate(chunkSize);
                    // Each read starts at downloadOffset, which then advances by how far the read
                    // moved the buffer's position.
                    file.read(WiFiSDManager.downloadOffset, buf);

                    WiFiSDManager.downloadOffset += buf.position();
                    buf.rewind();
                    byte[] data = buf.array();

                    fio.write(data);
                    buf.clear();

                    // The abort check runs only after a chunk has been written. Listeners get code
                    // 1002 with the stored error message, "WriteDate" or "Cancel" when a reason
                    // flag is set, and otherwise code 1001 with "abort".
                    if (WiFiSDManager.abortFlag.get()) {
                        for (FileLoadListener listener : manager.fileLoadListeners) {
                            if(WiFiSDManager.errorFlag.get()) {
                                listener.onFileLoadingError(WiFiSDManager.currentFile, 1002, WiFiSDManager.errorMessage);
                            }
                            else if(WiFiSDManager.writeDateErrorFlag.get()){
                                listener.onFileLoadingError(WiFiSDManager.currentFile, 1002, "WriteDate");
                            }
                            else if(WiFiSDManager.cancelFlag.get()){
                                listener.onFileLoadingError(WiFiSDManager.currentFile, 1002, "Cancel");
                            }
                            else
                                listener.onFileLoadingError(WiFiSDManager.currentFile, 1001, "abort");

                        }
                        break;
                    }
                }
                // After an abort, the partial copy is deleted, yet onFileLoaded still follows the
                // error callback, with null for its last two arguments.
                fio.close();
                if (WiFiSDManager.abortFlag.get() && dstFile.exists())
                    dstFile.delete();

                WiFiSDManager.downloading.set(false);
                WiFiSDManager.abortFlag.set(false);
                for (FileLoadListener listener : manager.fileLoadListeners) {
                    listener.onFileLoaded(WiFiSDManager.currentFile, null, null);
                }
            }catch(Exception e){
                // A failed read or write ends the download with error 1001 and its message.
                e.printStackTrace();
                WiFiSDManager.downloading.set(false);
                for (FileLoadListener listener : manager.fileLoadListeners)
                    listener.onFileLoadingError(WiFiSDManager.currentFile, 1001, e.toString());
                if (fio != null)
                    fio.close();
            }
            // This line is reached after success, after an abort, or after a caught copy failure.
            // If the error path itself throws, for example in fio.close(), the outer handler
            // removes the head only when the queue is not empty.
            manager.fileDownloadQueue.remove(0);
            WiFiSDManager.thumbnailBusy.set(false);
        }catch(Exception ex){
            ex.printStackTrace();
            if(manager.fileDownloadQueue.size()>0) {
                manager.fileDownloadQueue.remove(0);
            }
            WiFiSDManager.thumbnailBusy.set(false);
        }
    }

}
