/*
 * Wraps AndroidNetworking: getPathList fetches a JSON document parsed as PathListJson, and
 * getPathFull fetches a JSON list parsed into PathFull objects and reports it through
 * HandlerInterface. downloadFiles builds FileDownloadManager settings from the root directory and
 * the summed file sizes, then starts a manager whose callbacks are passed straight on to the
 * caller's handler. Each request is tagged with its own URL at medium priority.
 */
package com.dallatix.virtuallyyours.cms;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.dallatix.virtuallyyours.cms.downloadManager.DownloadableFile;
import com.dallatix.virtuallyyours.cms.downloadManager.FileDownloadManager;
import com.dallatix.virtuallyyours.cms.jsonmodels.PathFull;
import com.dallatix.virtuallyyours.cms.jsonmodels.PathListJson;

import java.util.List;

public class NetworkHandler {

    private static final String TAG = "NetworkHandler";

    public static void getPathList(String jsonPathFileUrl, ParsedRequestListener<PathListJson> parsedRequestListener) {
        // The URL doubles as the request tag, so requests for the same address share one tag; no
        // empty-URL check is made here.
        AndroidNetworking.get(jsonPathFileUrl)
                .setTag(jsonPathFileUrl)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsObject(PathListJson.class, new ParsedRequestListener<PathListJson>() {
                    @Override
                    public void onResponse(PathListJson response) {
                        // Passes results on unchanged; the caller's listener receives the parsed
                        // object or the ANError.
                        parsedRequestListener.onResponse(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        parsedRequestListener.onError(anError);

                    }
                });

    }

    public static void getPathFull(String jsonPathFullFileUrl, HandlerInterface<List<PathFull>> pathFullHandlerInterface) {
        // A null or empty URL is rejected before any request is made, and the error reaches the
        // handler on the caller's thread.
        if (jsonPathFullFileUrl == null || jsonPathFullFileUrl.isEmpty()) {
            pathFullHandlerInterface.onError(new Throwable("Url must be not null neither empty"));
            return;
        }
        AndroidNetworking.get(jsonPathFullFileUrl)
                .setTag(jsonPathFullFileUrl)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsObjectList(PathFull.class, new ParsedRequestListener<List<PathFull>>() {
                    @Override
                    public void onResponse(List<PathFull> response) {
                        pathFullHandlerInterface.onComplete(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // ANError is a Throwable, so network and parse failures arrive through the
                        // same onError as the URL check.
                        pathFullHandlerInterface.onError(anError);
                    }
                });

    }

    public static void downloadFiles(String rootDirectory, List<DownloadableFile> fileList, final FileDownloadManager.MultipleDownloadHandler multipleDownloadHandler) {
        FileDownloadManager.Builder settingsBuilder = new FileDownloadManager.Builder();
        // Failed downloads are explicitly not ignored.
        settingsBuilder.ignoreFailedDownloads(false);
        settingsBuilder.setDirectory(rootDirectory);
        // The total is summed from the whole list up front so progress can be reported against it
        // as bytes downloaded, total and percentage.
        settingsBuilder.setTotalSize(DownloadableFile.getSize(fileList));
        FileDownloadManager.Settings settings = settingsBuilder.create();

        // This handler adds nothing; each of the three callbacks is passed on with its arguments
        // unchanged.
        FileDownloadManager fileDownloadManager = new FileDownloadManager(fileList, settings, new FileDownloadManager.MultipleDownloadHandler() {
            @Override
            public void onDownloadFailed() {
                multipleDownloadHandler.onDownloadFailed();
            }

            @Override
            public void onDownloadCompleted() {
                multipleDownloadHandler.onDownloadCompleted();
            }

            @Override
            public void onDownloadProgress(long totalSizeDownloaded, long totalSize, double percentage) {
                multipleDownloadHandler.onDownloadProgress(totalSizeDownloaded, totalSize, percentage);
            }
        });

        fileDownloadManager.start();

    }


    /**
     * Callback pair for getPathFull: onComplete receives the parsed list, onError receives the
     * validation or network failure.
     */
    public interface HandlerInterface<T> {
        void onComplete(T data);

        void onError(Throwable throwable);
    }
}
