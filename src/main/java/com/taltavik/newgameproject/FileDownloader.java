/*
 * Downloads one file by splitting it into byte ranges, fetching each range into its own .tmp file
 * on a separate thread, and joining the pieces in order into the target file. download drives the
 * whole flow: it sizes the parts, starts one thread per DownloadPart and polls their status every
 * 50 ms. It then waits for the part files to appear, and concatenates and deletes them. Progress
 * shows as a Swing dialog on desktop or a ProgressDialogBox on Android, refreshed once a second by
 * a polling thread that averages the parts' progress. The static progressShown flag is shared by
 * every instance, so only one dialog is up at a time, and hideProgress ends the pollers by
 * clearing that flag or the progress bar.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogBox;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections2.ObjectMap;
import analytics.Analytics;
import device.DeviceUtils;
import autocomplete.DebugManager;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class FileDownloader {
    /**
     * Filled by download with one DownloadPart per byte range, in file order; it is null until the
     * first download call, which showProgressForeground checks for.
     */
    public ObjectArrayList downloadParts;
    /**
     * Smallest range a part may cover, 512,000 bytes; download lowers partCount so that no part
     * falls below this.
     */
    public final long minPartSize = 500L * 1024L; // 500KB
    /**
     * Number of parallel ranges; set by the constructor, possibly reduced by download, and used as
     * the divisor in every progress average.
     */
    public int partCount = 1;
    public JDialog progressDialog;
    public JProgressBar progressBar;
    /**
     * Static, so it is shared by every FileDownloader; the show methods return early while it is
     * true, and hideProgress clears it, which also ends the Android progress poller.
     */
    public static boolean progressShown = false;


    public FileDownloader(int downloadParts) {
        // The requested count goes through GameUtils.clamp with bounds 1 and 10 and is truncated
        // to int.
        this.partCount = (int) GameUtils.clamp(1.0F, 10.0F, downloadParts);
    }

    /**
     * The isDlcBundle argument is stored under the isBackground key; the last flag is false when
     * the dialog opens at download start and true when showProgressForeground reopens it.
     */
    public final void sendDownloadShownEvent(String bundleName, boolean isDlcBundle, boolean isBackgroundToForeground) {
        ObjectMap map = new ObjectMap();
        map.put("isBackground", isDlcBundle);
        map.put("isbackgroundToForeground", isBackgroundToForeground);
        map.put("bundle", bundleName);
        Analytics.logEvent("downloadShown", map, false);
    }

    /**
     * Blocks the calling thread until every part finishes or one fails, and returns true only once
     * the joined file has been written; any exception, or a part status of 3 or 4, yields false
     * with the dialog hidden. Part files are local files named after the target path plus .tmp and
     * the part index.
     */
    public boolean download(String bundleName, String urlString, FileHandle file, long fileSize, boolean isBackground)
    {

        try {

            if (urlString != null && urlString.contains("http://")) {
                urlString = urlString.replace("http://", "https://");
            }

            // Example: 1,200,000 bytes over 4 parts gives 300,000 per part, below the minimum, so
            // partCount becomes 1,200,000 / 512,000 = 2; a file under 512,000 bytes gives 0, which
            // is raised to 1. The reduced count stays in the field, so a later download on the
            // same instance starts from it.
            if (fileSize / partCount < minPartSize) {
                partCount = (int) (fileSize / minPartSize);
                if (partCount == 0) {
                    partCount = 1;
                }
            }

            long partSize = fileSize / partCount; // Current max part size => file size/no of parts

            downloadParts = new ObjectArrayList();
            for (int i = 0; i < partCount; i++) {
                long startRange = i * partSize;
                long endRange = startRange + partSize - 1;
                // The last part takes the remainder of the integer division: 2,000,001 bytes in 2
                // parts of 1,000,000 give ranges 0–999,999 and 1,000,000–2,000,000.
                if(i == partCount -1){
                    endRange = fileSize - 1;
                }
                DownloadPart part = new DownloadPart(urlString,
                        Gdx.files.local(file.path() + ".tmp" + i),
                        startRange,
                        endRange);
                downloadParts.add(part);
            }

            // The parts are copied into a final local array so the anonymous Runnables below can
            // capture it together with the final index i.
            final DownloadPart[] dParts = new DownloadPart[partCount];

            // Called before any thread starts; showProgress itself returns early for background
            // downloads or when a dialog is already up.
            showProgress(bundleName, isBackground, downloadParts, fileSize);

            // start all download parts...
            for (int j = 0; j < partCount; j++) {
                final int i = j;
                dParts[j] = (DownloadPart) downloadParts.get(i);

                // One thread per part; an exception marks that part with status 3, which the
                // polling loop below treats as failure.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dParts[i].download();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dParts[i].status = 3; // failed
                        }
                    }
                }).start();
            }


            // Polls every 50 ms. Status 2 counts as done, 3 or 4 aborts the whole download with
            // the dialog hidden, and any other value keeps waiting. There is no timeout, so a part
            // that never reaches one of these states keeps the caller here.
            while (true) {
                boolean allDone = true;
                for (int i = 0; i < partCount; i++) {
                    // if any of part have failed then just return false...
                    int status = ((DownloadPart) downloadParts.get(i)).status;
                    if (status == 4 || status == 3) {
                        hideProgress(isBackground);
                        return false;
                    }
                    if (status != 2) allDone = false;
                }

                if (allDone) {
                    break;
                }

                PlatformService2.sleepThread(50);
            }

            // Wait for all .tmp part files before joining them
            long tries = 0;
            // Waits up to about 2 seconds, in 16 ms steps, for file.exists() to hold for every part.
            // The join goes ahead even if time runs out.
            while (true) {
                boolean allFilesWritten = true;
                for (int i = 0; i < partCount; i++) {

                    if (!((DownloadPart) this.downloadParts.get(i)).file.exists()) {
                        allFilesWritten = false;
                    }
                }
                if (allFilesWritten) {
                    break;
                }

                if (tries > 2000) // Wait for 2 secs
                {
                    break;
                }
                PlatformService2.sleepThread(16);
                tries += 16;
            }

            // write all parts to a file.
            for (int i = 0; i < partCount; i++) {
                DownloadPart part = (DownloadPart) this.downloadParts.get(i);

                if (i == 0) {
                    file.write(part.file.read(), false);
                } else {
                    file.write(part.file.read(), true);
                }
                part.file.delete();
            }
            hideProgress(isBackground);
            BundleManager.log(" File successfully downloaded: " + urlString);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress(isBackground);
        }
        return false;
    }

    /**
     * Does nothing for background downloads, leaving progressShown as it is. On desktop it hides
     * and drops the dialog and progress bar, and the null bar ends the desktop poller. On Android
     * it dismisses the dialog on the main thread only when one was shown, and logs a
     * DissmissException analytics event if that throws.
     */
    public void hideProgress(boolean isBackground) {

        if(isBackground) return;

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (this.progressDialog != null) {
                this.progressDialog.setVisible(false);
                this.progressDialog = null;
                this.progressBar = null;
            }
        } else if(Gdx.app.getType() == Application.ApplicationType.Android){

            BundleManager.log(" Hiding progress bar");

            if (progressShown == false) {
                return;
            }

            DeviceUtils.runOnMainThread(new Thread(new Runnable(){
                public void run()
                {
                    try {
                       ProgressDialogBox.dismiss();
                    } catch (Exception e) {
                            ObjectMap map = new ObjectMap();
                            map.put("isBackground", isBackground);
                            Analytics.logEvent("DissmissException", map, false);
                        e.printStackTrace();
                    }
                }
            }));
        }

        // Clearing the flag stops the Android poller at its next check and lets a later show call
        // open a new dialog.
        progressShown = false;
    }

    /**
     * Opens the progress display for a foreground download, unless one is already up or the
     * averaged progress of the given parts is at 99 or more. progressShown is set before the UI is
     * built, so it stays set until hideProgress even if building throws.
     */
    public final void showProgress(String bundleName, boolean isBackground, ObjectArrayList parts, long fileSize) {

        if(isBackground) return;

        if (progressShown == true) {
            return;
        }
        int progress = 0;
        for (int i = 0; i < partCount; i++) {
            DownloadPart part = (DownloadPart) parts.get(i);
            // The average is built from each part's share: two parts at 50 and 100 add 25 and 50,
            // giving 75.
            progress += part.progress / partCount;
        }
        if (progress >= 99) {
            return;
        }
        sendDownloadShownEvent(bundleName, isBackground, false);

        progressShown = true;

        try {
            if ( Gdx.app.getType() == Application.ApplicationType.Desktop) {

                if (this.progressBar == null) {
                    this.progressBar = new JProgressBar(0, 100);
                    this.progressBar.setPreferredSize(new Dimension(175, 20));
                    this.progressBar.setString("0 %");
                    this.progressBar.setStringPainted(true);
                    this.progressBar.setValue(0);
                    // Message type 1 is JOptionPane.INFORMATION_MESSAGE; the dialog is non-modal,
                    // so setVisible returns and download can go on polling.
                    this.progressDialog = new JOptionPane(this.progressBar, 1).createDialog(null, "Downloading...");
                    this.progressDialog.setModal(false);
                    this.progressDialog.setVisible(true);
                }

                // Refreshes the bar once a second and stops when progress reaches 99 or
                // hideProgress has nulled the bar.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            while (true) {

                                int progress = 0;
                                for (int i = 0; i < partCount; i++) {
                                    DownloadPart part = (DownloadPart) parts.get(i);
                                    progress += part.progress / partCount;
                                }

                                if (progressBar != null) {
                                    progressBar.setValue(progress);
                                    progressBar.setString(progress + " %");
                                }
                                if (progress >= 99 || progressBar == null) {
                                    return;
                                }
                                PlatformService2.sleepThread(1000); // 1000ms
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            } else if (Gdx.app.getType() == Application.ApplicationType.Android) {

                ProgressDialogBox.show();


                // Android poller: each value is copied into finalProgress so the main-thread
                // Runnable can capture it, and the loop ends at 99 or once hideProgress clears
                // progressShown.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            while (true) {

                                int progress = 0;
                                for (int i = 0; i < partCount; i++) {
                                    DownloadPart part = (DownloadPart) parts.get(i);
                                    progress += part.progress / partCount;
                                }
                                int finalProgress = progress;
                                DeviceUtils.runOnMainThread(new Runnable(){
                                    public void run()
                                    {
                                        ProgressDialogBox.getInstance().setProgress(finalProgress);
                                    }
                                });

                                BundleManager.log(" Setting progress of AAndroid progress dialog "+progress);
                                if (progress >= 99 || !progressShown) {
                                    return;
                                }

                                PlatformService2.sleepThread(1000); // 1000ms

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Reopens the dialog for a download already under way, reading the downloadParts field instead
     * of a parameter; it returns early before download has created any parts. Apart from the
     * analytics flag being true, its checks, UI and pollers match showProgress.
     */
    public void showProgressForeground(boolean isBackground, String bundleName) {
        if (isBackground) return;

        if (downloadParts == null || downloadParts.size() == 0) return;

        if (progressShown) return;


        int progress = 0;
        for (int i = 0; i < partCount; i++) {
            DownloadPart part = (DownloadPart) downloadParts.get(i);
            progress += part.progress / partCount;
        }

        //Do not show if download is already complete
        if (progress >= 99) {
            return;
        }

        sendDownloadShownEvent(bundleName, isBackground, true);

        //Set the progress dialog is shown
        progressShown = true;

        try {
            //Create progress dialog
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {

                if (this.progressBar == null) {
                    this.progressBar = new JProgressBar(0, 100);
                    this.progressBar.setPreferredSize(new Dimension(175, 20));
                    this.progressBar.setString("0 %");
                    this.progressBar.setStringPainted(true);
                    this.progressBar.setValue(0);
                    this.progressDialog = new JOptionPane(this.progressBar, 1).createDialog(null, "Downloading...");
                    this.progressDialog.setModal(false);
                    this.progressDialog.setVisible(true);
                }

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            while (true) {

                                int progress = 0;
                                for (int i = 0; i < partCount; i++) {
                                    DownloadPart part = (DownloadPart) downloadParts.get(i);
                                    progress += part.progress / partCount;
                                }

                                if (progressBar != null) {
                                    progressBar.setValue(progress);
                                    progressBar.setString(progress + " %");
                                }
                                if (progress >= 99 || progressBar == null) {
                                    return;
                                }
                                PlatformService2.sleepThread(1000); // 1000ms
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();

            } else if (Gdx.app.getType() == Application.ApplicationType.Android) {

               ProgressDialogBox.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            while (true) {

                                int progress = 0;
                                for (int i = 0; i < partCount; i++) {
                                    DownloadPart part = (DownloadPart) downloadParts.get(i);
                                    progress += part.progress / partCount;
                                }
                                int finalProgress = progress;
                                DeviceUtils.runOnMainThread(new Runnable(){
                                    public void run()
                                    {
                                        ProgressDialogBox.getInstance().setProgress(finalProgress);
                                    }
                                });

                                DebugManager.logInfo("Setting progress of AAndroid progress dialog "+progress);
                                if (progress >= 99 || !progressShown) {
                                    return;
                                }

                                PlatformService2.sleepThread(1000); // 1000ms

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        } catch (Exception e) {

            e.printStackTrace();
        }


    }


}
