/*
 * Downloads one byte range of a URL into a local file through libGDX's Net interface. It reports
 * status and progress in fields that the asynchronous response listener updates. An existing file
 * is treated as an earlier partial download: the range start moves past the file's length, and a
 * partial-content reply is appended to it. progress runs from 0 to 100 over the bytes still
 * requested.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.io.OutputStream;

public class DownloadPart{
    public String url;
    public FileHandle file;
    public long rangeStart;
    public long rangeEnd;
    /**
     * Percentage of the remaining requested bytes written so far; set to 100 at once when the file
     * already covers the range.
     */
    public int progress;
    // 1 = downloading, 2 = complete, 3 = failed
    public int status;

    public boolean resuming=false;
    public DownloadPart(String url, FileHandle file, long rangeStart, long rangeEnd) {
        this.url = url;
        this.file = file;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }


    /**
     * Returns once the request is sent; the outcome arrives later through the listener, so callers
     * read status and progress afterwards.
     */
    public void download() {
        BundleManager.log(" DownloadPart->download:" + url+", byte_range="+rangeStart+"-"+rangeEnd);
        status=1;
        resuming=false;
        try {

            // When file.exists() holds, rangeStart moves forward by file.length() and a 206 reply appends
            // instead of overwriting. A part whose start reaches its end is marked complete
            // without any request.
            if (file.exists()){
                BundleManager.log(" DownloadPart file detected: resuming..." + file.length());
                rangeStart+=file.length();
                resuming=true;
                if(rangeStart>=rangeEnd){
                    progress=100;
                    status=2;
                    return;
                }

            }



            Net.HttpRequest httpGet = new Net.HttpRequest("GET");
            // Asks for the inclusive range from the possibly advanced rangeStart to rangeEnd.
            httpGet.setHeader("Range", "Bytes="+rangeStart+"-"+rangeEnd);
            httpGet.setUrl(url);
                BundleManager.netImpl.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse response) {
                        InputStream is = null;
                        OutputStream fos = null;
                        try {

                            int httpStatus = response.getStatus().getStatusCode();
                            if ((httpStatus == HttpURLConnection.HTTP_OK)||(httpStatus== HttpURLConnection.HTTP_PARTIAL)) {
                                // Bytes still expected. This is positive here, because a part
                                // whose rangeStart reached rangeEnd returned earlier. Example:
                                // range 0-1000 with 400 bytes already on disk gives 600, so
                                // progress is 50 after 300 more bytes.
                                long fileSize=rangeEnd - rangeStart;
                                long byteRead=0;

                                is = response.getResultAsStream();
                                // Appends only when resuming and the server answered the range
                                // with 206; a 200 reply carries the whole resource and replaces
                                // the file.
                                fos = file.write(resuming && httpStatus == HttpURLConnection.HTTP_PARTIAL);
                                byte[] buffer = new byte[1024];
                                int len1;
                                while ((len1 = is.read(buffer, 0, buffer.length)) != -1) {
                                    fos.write(buffer, 0, len1);
                                    byteRead+=len1;
                                    progress= (int) (( (double)byteRead / ( double)fileSize )*100d);

                                }
                                is.close();
                                fos.close();
                                status=2;
                            } else {
                                System.out.print("Response Failed exception " + url);
                                status=3;
                            }
                        } catch (Throwable exception) {
                            System.out.print("Response Failed exception " + url);
                            exception.printStackTrace();
                            status = 3;
                        } finally {
                            // Closes the streams again here so they are released when reading or
                            // writing throws; afterwards, any outcome other than complete becomes
                            // failed.
                            try {
                                if (is != null) is.close();
                                if (fos != null) fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (status != 2)
                                status = 3;
                        }
                    }

                    @Override
                    public void failed(Throwable t) {
                        System.out.print("Response Failed Failed " + url);
                        t.printStackTrace();
                        // Transport failure and cancellation both mark the part failed (3).
                        status=3;
                    }

                    @Override
                    public void cancelled() {
                        status=3;
                    }
                });


        } catch (Exception e) {
            // Exceptions raised while building or sending the request are only printed.
            e.printStackTrace();
        }

    }
}
