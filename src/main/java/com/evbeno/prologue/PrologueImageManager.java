/*
 * Manages the optional prologue images that come from the server and are kept in the prologue
 * preferences. update runs its work once per process on a new thread. It fetches an image-set
 * version, and only when that is non-empty and differs from the stored one does it fetch the URL
 * list and download each image synchronously as Base64 text. When the stream completes,
 * sendPrologueVOsToSP stores the downloaded images as a JSON array together with the version and
 * an isNeedShow flag. showPrologueImageActivity opens ProloguePagerActivity when that flag is set
 * and clears it. getImages builds the image views once, from the stored images or from four
 * bundled drawables, and clears the stored images after decoding them. One static Editor is shared
 * by every write.
 */
package com.evbeno.prologue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ant.antdrg.R;
import com.evbeno.application.DGBApplication;
import com.evbeno.framework.SharedPreference.SharedPreferenceManager;
import com.evbeno.framework.service.CustomResponse;
import com.evbeno.framework.service.DGBService;
import com.evbeno.framework.service.ServiceGenerator;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public class PrologueImageManager {
    static final SharedPreferences prologueSP = SharedPreferenceManager.getPrologue();
    /**
     * A single Editor is reused by every method, including the background download, so each commit
     * writes all puts made on it up to that point.
     */
    static final SharedPreferences.Editor editor = prologueSP.edit();
    /**
     * Built on the first getImages call and reused afterwards; no code here ever resets it to
     * null.
     */
    private static List<ImageView> bitmapList;
    /**
     * Flipped before the work is scheduled, so later calls to update in the same process return
     * immediately.
     */
    private static boolean isFirstCallUpdate = true;

    public static void action (Context context) {
        showPrologueImageActivity(context);
    }

    public static boolean isNeedUpdate() {
        // Always true, so the check in update never skips the work.
        return true;
    }

    private static String getTestVerion () {
        String versionCode = prologueSP.getString("testVersion", "0");
        if ("0".equalsIgnoreCase(versionCode)) {
            editor.putString("testVersion", "1");
            editor.commit();
        } else {
            editor.putString("testVersion", "0");
            editor.commit();
        }
        return versionCode;
    }

    public static void update() {
        if (isFirstCallUpdate) {
            isFirstCallUpdate = !isFirstCallUpdate;
            Schedulers.newThread().createWorker().schedule(() -> {
                if (isNeedUpdate()) {
                    List<PrologueImageVO> prologueImageVOs = new ArrayList<>();
                    // The stored image-set version is read once, when the worker runs, and
                    // compared with the server's value below.
                    String versionCode = prologueSP.getString(PrologueSPBean.versionCode.toString(), PrologueSPBean.versionCode.defaultValue);
                    // A final mutable buffer carries the server version from the filter lambda to
                    // onCompleted, because lambdas can only capture effectively final locals.
                    StringBuffer newVersionCode = new StringBuffer();
                    DGBService service = ServiceGenerator.createService(DGBService.class);
                    Observable<CustomResponse> versionService = service.getAppOpenImagesVersion();
                    versionService.subscribeOn(Schedulers.io())
                            .flatMap(rep -> {
                                // A non-success code or a non-String body ends the stream with an
                                // error, which onError only logs, so nothing is stored.
                                if (!DGBService.Code_Success.equalsIgnoreCase(rep.code)) {
                                    return Observable.error( new Exception(rep.msg));
                                }
                                if (!(rep.body instanceof String)) {
                                    return Observable.error( new Exception("接口输出有误 : " + rep.toString()));
                                }
                                return Observable.just((String) rep.body);
                            })
                            .filter(repVersionCode -> {
                                Boolean b;
                                // Dropping the value skips the URL request; onCompleted then runs
                                // with an empty list, which sendPrologueVOsToSP ignores. Example:
                                // stored "3" and server "3" stores nothing, while server "4" moves
                                // on to the download.
                                if (TextUtils.isEmpty(repVersionCode)) {
                                    b = false;
                                } else {
                                    newVersionCode.append(repVersionCode);
                                    b = !repVersionCode.equalsIgnoreCase(versionCode);
                                }
                                return b;
                            })
                            .flatMap(body -> {
                                return service.getAppOpenImagesUrl();  // 进入下载流程
                            })
                            .flatMap(rep -> {
                                if (!DGBService.Code_Success.equalsIgnoreCase(rep.code)) {
                                    return Observable.error( new Exception(rep.msg));
                                }
                                if (!(rep.body instanceof List<?>)) {
                                    return Observable.error( new Exception("接口输出有误 : " + rep.toString()));
                                }
                                // Each URL is emitted on its own, so onNext downloads the images
                                // one at a time.
                                return Observable.from((List<String>)rep.body);
                            })
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onCompleted () {
                                    // Runs after onNext has handled every URL. Images that failed
                                    // are simply missing, so the stored list can be shorter than
                                    // the URL list.
                                    sendPrologueVOsToSP(prologueImageVOs, newVersionCode.toString());
                                }

                                @Override public void onError (Throwable e) {
                                    e.printStackTrace();
                                }

                                @Override public void onNext (String url) {
                                    // execute blocks the delivering thread until the response
                                    // arrives, so downloads run one after another.
                                    Call<ResponseBody> call = service.downloadFileWithDynamicUrlSync(url);
                                    try {
                                        Response<ResponseBody> resp = call.execute();
                                        if (resp.isSuccessful()) {
                                            try {
                                                PrologueImageVO VO = new PrologueImageVO();
                                                // Base64 turns the raw image bytes into text that
                                                // can sit inside the JSON string kept in
                                                // preferences.
                                                String byteCodeStr = new String(Base64.encodeToString(resp.body().bytes(), Base64.DEFAULT));
                                                VO.setBitmapCode(byteCodeStr);
                                                VO.setUrl(url);
                                                VO.setState(2); // 表明已经下载完成
                                                prologueImageVOs.add(VO);
                                            } catch (IOException e) {
                                                // A failure to read the body drops only this image;
                                                // the rest of the URLs are still processed.
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            });
        }
    }

    public static List<ImageView> getImages() {
        if (bitmapList == null ) {
            List<Bitmap> bs = new ArrayList<>();
            String imageJsonStr = prologueSP.getString(PrologueSPBean.prologueImages.toString(), PrologueSPBean.prologueImages.defaultValue);
            try {
                // An empty stored value is routed through the JSONException catch below, which
                // switches to the bundled images.
                if (TextUtils.isEmpty(imageJsonStr)) {
                    throw new JSONException("没有下载图片");
                }
                JSONArray imageArray = new JSONArray(imageJsonStr);
                for (int i = 0; i < imageArray.length(); i++) {
                    PrologueImageVO VO = new Gson().fromJson(imageArray.getString(i), PrologueImageVO.class);
                    if (VO.getState() != 2) throw new JSONException("尚有未下载完成的图片");// 尚有未下载完成的，马上中断，使用默认的
                    // Decoding reverses the Base64 encoding done in update, giving back the
                    // downloaded bytes.
                    byte[] bytes = Base64.decode(VO.getBitmapCode(), Base64.DEFAULT);
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                    Bitmap bitmap = BitmapFactory.decodeStream(byteArrayInputStream);
                    bs.add(bitmap);
                }
                if (bs.size() > 0) {  // 清除服务页面SP，这张图加载完成显示一次后，就永不复现。
                    editor.putString(PrologueSPBean.prologueImages.toString(), PrologueSPBean.prologueImages.defaultValue);
                    editor.commit();
                }
            } catch (JSONException e) {
                // Discards any images decoded before the failure, so stored and bundled images are
                // never mixed in one list.
                bs.clear();
                // 启动默认的动态启动页面
                int[] resgroup = {R.drawable.prologue_01, R.drawable.prologue_02, R.drawable.prologue_03, R.drawable.prologue_04};
                for (int res: resgroup) {
                    Bitmap bmp = BitmapFactory.decodeResource(DGBApplication.getApplication().getResources(), res);
                    bs.add(bmp);
                }
            } finally {
                // Runs on both paths, so the views reflect either the stored images or the four
                // bundled ones.
                bitmapList = new ArrayList<>();
                for (Bitmap bmp: bs) {
                    // Built with the application context so the cached views do not hold a
                    // reference to any activity.
                    ImageView iv = new ImageView(DGBApplication.getApplication());
                    iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    iv.setAdjustViewBounds(true);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setImageBitmap(bmp);
                    bitmapList.add(iv);
                }
            }
        }
        return bitmapList;
    }

    private static boolean isNeedShow() {
        return prologueSP.getBoolean(PrologueSPBean.isNeedShow.toString(), PrologueSPBean.isNeedShow.defaultValue);
    }

    public static void showPrologueImageActivity (Context context) {
        if (isNeedShow()) {
            Intent it = new Intent(context, ProloguePagerActivity.class);
            context.startActivity(it);

            // Cleared right after launching, so each stored image set opens the pager at most once
            // until sendPrologueVOsToSP sets the flag again.
            editor.putBoolean(PrologueSPBean.isNeedShow.toString(), false);
            editor.commit();
        }
    }

    /**
     * Writes only when at least one image was downloaded; otherwise the old version stays stored
     * and the next update tries again. Example: three URLs with one failed download store two
     * entries and the new version.
     */
    public static void sendPrologueVOsToSP(List<PrologueImageVO> prologueImageVOs, String versionCode) {
        JSONArray jsonArray = new JSONArray();
        for (PrologueImageVO VO : prologueImageVOs) {
            Gson g = new Gson();
            jsonArray.put(g.toJson(VO));
        }
        if (jsonArray.length() > 0) {
            editor.putString(PrologueSPBean.prologueImages.toString(), jsonArray.toString());
            editor.putBoolean(PrologueSPBean.isNeedShow.toString(), true);
            editor.putString(PrologueSPBean.versionCode.toString(), versionCode);
            editor.commit();
        }
    }
}
