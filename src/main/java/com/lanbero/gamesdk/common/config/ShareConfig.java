/*
 * Fetches share schemes from the server and keeps local copies of their images. requestShareData
 * posts the common parameters plus the package name and scene types to the host server, then
 * stores the response's data map, which getShareData and getShareInfo read by share type name.
 * downloadResource walks that cache, so it does nothing until a request has succeeded. For each
 * item, up to three image URLs are saved under the app's external files directory, and each local
 * path is written back into that item under a matching key ending in "Local".
 */
package com.lanbero.gamesdk.common.config;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnDownloadListener;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 说明: 分享的配置，负责下载分享所需的资源
 */
public class ShareConfig {

    /**
     * Null until a share request succeeds; afterwards it maps each share type name to a list of
     * item maps.
     */
    private HashMap<String, Object> shareData = null;

    /**
     * Saves the share image in downloadPath under the MD5 of its URL, so the same URL always maps
     * to the same file and a file already on disk is reused without a download. shareImageUrlLocal
     * is set at once when the file exists, otherwise only when onComplete runs; after an error the
     * key stays absent.
     */
    private void downloadImage(final String downloadPath, final Map<String, Object> resData, final String downloadImageUrl) {
        Log.d("TAG", "Url = " + downloadImageUrl);
        final String filename = Utils.stringToMd5(downloadImageUrl); // 使用URL的MD5作为文件名

        // downloadPath already ends with "/", so the full path is just the two strings joined.
        if (!new File(downloadPath + filename).exists()) {
            Utils.downloadFile(downloadImageUrl, downloadPath, filename, null, new OnDownloadListener() {
                @Override
                public void onStart(File file) {
                }

                @Override
                public void onByte(File file, long writeByte, long totalByte) {
                    OnDownloadListener.super.onByte(file, writeByte, totalByte);
                }

                /**
                 * 下载进度
                 *
                 * @param file     保存到本地的文件
                 * @param progress 下载进度
                 */
                @Override
                public void onProgress(File file, int progress) {
                }

                /**
                 * 下载异常
                 *
                 * @param file 保存到本地的文件
                 * @param e    异常对象
                 */
                @Override
                public void onError(File file, Exception e) {
                }

                /**
                 * 下载成功
                 *
                 * @param file 保存到本地的文件
                 */
                @Override
                public void onComplete(File file) {
                    resData.put("shareImageUrlLocal", downloadPath + filename);
                    Log.d("TAG", "下载图片成功:" + downloadPath + filename);
                }

                @Override
                public void onEnd(File file) {
                }
            });
        } else {
            Log.d("TAG", "文件已经存在跳过下载");
            resData.put("shareImageUrlLocal", downloadPath + filename);
        }
    }

    /**
     * Same flow as downloadImage, applied to the preview URL and recorded under previewUrlLocal.
     */
    private void downloadPreviewImg(final String downloadPath, final Map<String, Object> resData, final String downloadImageUrl) {

        final String filename = Utils.stringToMd5(downloadImageUrl); // 使用URL的MD5作为文件名

        if (!new File(downloadPath + filename).exists()) {
            Utils.downloadFile(downloadImageUrl, downloadPath, filename, null, new OnDownloadListener() {

                /**
                 * 下载开始
                 *
                 * @param file 保存到本地的文件
                 */
                @Override
                public void onStart(File file) {
                }

                @Override
                public void onByte(File file, long writeByte, long totalByte) {
                    OnDownloadListener.super.onByte(file, writeByte, totalByte);
                }

                /**
                 * 下载进度
                 *
                 * @param file     保存到本地的文件
                 * @param progress 下载进度
                 */
                @Override
                public void onProgress(File file, int progress) {
                }

                /**
                 * 下载异常
                 *
                 * @param file 保存到本地的文件
                 * @param e    异常对象
                 */
                @Override
                public void onError(File file, Exception e) {
                }

                /**
                 * 下载成功
                 *
                 * @param file 保存到本地的文件
                 */
                @Override
                public void onComplete(File file) {
                    resData.put("previewUrlLocal", downloadPath + filename);
                    Log.d("TAG", "下载预览成功:" + downloadPath + filename);
                }

                @Override
                public void onEnd(File file) {
                }
            });
        } else {
            Log.d("TAG", "文件已经存在跳过下载");
            resData.put("previewUrlLocal", downloadPath + filename);
        }
    }

    /**
     * Same flow as downloadImage, applied to the thumbnail URL and recorded under
     * thumbnailUrlLocal.
     */
    private void downloadThumb(final String downloadPath, final Map<String, Object> resData, final String downloadImageUrl) {
        final String filename = Utils.stringToMd5(downloadImageUrl); // 使用URL的MD5作为文件名

        if (!new File(downloadPath + filename).exists()) {
            Utils.downloadFile(downloadImageUrl, downloadPath, filename, null, new OnDownloadListener() {

                /**
                 * 下载开始
                 *
                 * @param file 保存到本地的文件
                 */
                @Override
                public void onStart(File file) {
                }

                @Override
                public void onByte(File file, long writeByte, long totalByte) {
                    OnDownloadListener.super.onByte(file, writeByte, totalByte);
                }

                /**
                 * 下载进度
                 *
                 * @param file     保存到本地的文件
                 * @param progress 下载进度
                 */
                @Override
                public void onProgress(File file, int progress) {
                }

                /**
                 * 下载异常
                 *
                 * @param file 保存到本地的文件
                 * @param e    异常对象
                 */
                @Override
                public void onError(File file, Exception e) {
                }

                /**
                 * 下载成功
                 *
                 * @param file 保存到本地的文件
                 */
                @Override
                public void onComplete(File file) {
                    resData.put("thumbnailUrlLocal", downloadPath + filename);
                    Log.d("TAG", "下载缩略图成功:" + downloadPath + filename);
                }

                @Override
                public void onEnd(File file) {
                }
            });
        } else {
            resData.put("thumbnailUrlLocal", downloadPath + filename);
            Log.d("TAG", "文件已经存在跳过下载");
        }
    }

    /**
     * Walks every share type in the cache; each value is read as a list of item maps, and a type
     * whose list is missing or empty is skipped.
     */
    public void downloadResource() {
        // Nothing runs while the cache is null or empty, for example before requestShareData
        // succeeds or when the server sent no data.
        if (shareData != null && shareData.size() > 0) {
            // All three image kinds share this one folder; because a file name depends only on the
            // URL, the same URL in different fields or items points at the same file.
            String downloadPath = AppSDK.getInstance().getActContext().getExternalFilesDir(null).getAbsolutePath() + "/download/";
            for (String resDataIndex : shareData.keySet()) {
                if (resDataIndex != null) {
                    ArrayList<Map<String, Object>> resData = SafeMap.transformTo(shareData, resDataIndex, null);
                    if (resData != null && resData.size() > 0) {
                        for (Map<String, Object> resDataItem : resData) {
                            String downloadImageUrl = SafeMap.transformTo(resDataItem, "shareImgUrl", null);
                            // The prefix test admits both http and https URLs; any other value is
                            // skipped and no Local key is added for that field.
                            if (downloadImageUrl != null && downloadImageUrl.startsWith("http")) {
                                Log.d("TAG", "downloadImageUrl=" + downloadImageUrl);
                                downloadImage(downloadPath, resDataItem, downloadImageUrl);
                            }
                            String previewImageUrl = SafeMap.transformTo(resDataItem, "previewUrl", null);
                            if (previewImageUrl != null && previewImageUrl.startsWith("http")) {
                                Log.d("TAG", "downloadPreviewImg=" + previewImageUrl);
                                downloadPreviewImg(downloadPath, resDataItem, previewImageUrl);
                            }
                            String downloadThumbUrl = SafeMap.transformTo(resDataItem, "thumbnailUrl", null);
                            if (downloadThumbUrl != null && downloadThumbUrl.startsWith("http")) {
                                Log.d("TAG", "downloadThumb=" + downloadThumbUrl);
                                downloadThumb(downloadPath, resDataItem, downloadThumbUrl);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns the cached map itself, so changes made by the caller reach the cache; null before a
     * successful request.
     */
    public HashMap<String, Object> getShareData() {
        return shareData;
    }

    /**
     * 根据不同的 shareTypeNameEn 来获取不同的分享信息
     *
     * @param shareTypeNameEn 分享类型名
     */
    public ArrayList<Map<String, Object>> getShareInfo(String shareTypeNameEn) {
        ArrayList<Map<String, Object>> shareInfo = null;
        if (shareData != null && shareTypeNameEn != null) {
            shareInfo = SafeMap.transformTo(shareData, shareTypeNameEn, null);
        }
        return shareInfo;
    }

    /**
     * Posts the query to the OutHostServer host at the scheme path. The optional listener is told
     * only of success and failure; its onStart and onEnd are never called from here.
     */
    public void requestShareData(OnHttpListener<HttpData<HashMap<String, Object>>> listener) {
        // Starts from the parameters that Utils.getCommonParams puts into a fresh empty map, then
        // adds the share-specific fields.
        Map<String, Object> parameters = Utils.getCommonParams(new HashMap<>());
        // 构建查询条件，分享中心资源包编号，
        int[] shareTypes = new int[]{3};
        parameters.put("shareSceneTypes", shareTypes);
        parameters.put("packageName", AppSDK.getInstance().getActContext().getPackageName());

        // The whole map, int array included, becomes the single JSON request body.
        String json = Utils.mapToJson(parameters);

        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .server(RequestServerManager.getInstance().getOutHostServer().getHost())
                .api("/comb-share/server/v1/scheme")
                .json(json)
                .request(new OnHttpListener<HttpData<HashMap<String, Object>>>() {
                    @Override
                    public void onStart(Call call) {
                        OnHttpListener.super.onStart(call);
                    }

                    @Override
                    public void onSucceed(HttpData<HashMap<String, Object>> result) {
                        // The cache is replaced on every success, even when the data is null,
                        // before the caller is told, so the listener can read getShareData or
                        // getShareInfo at once.
                        shareData = result.getData();
                        if (null != listener) {
                            listener.onSucceed(result);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // On failure the earlier cache is kept as it was.
                        if (null != listener) {
                            listener.onFail(e);
                        }
                    }

                    @Override
                    public void onEnd(Call call) {
                        OnHttpListener.super.onEnd(call);
                    }
                });
    }

}
