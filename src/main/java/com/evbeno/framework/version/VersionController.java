/*
 * Drives the in-app update flow. checkVersion fetches version info once through the shared
 * VersionControllerService, keeps it in a NewVersionState and builds a VersionNotify, and then
 * checkAction picks between the install dialog, the progress dialog, or the notification plus
 * update question. Accepting the question or tapping the notification's update button calls
 * update, which registers three TaskHandlingListener objects on the service and starts the
 * download. Their callbacks drive the progress dialog and the notification bar, and on success
 * they call completed, which records the apk path and reruns checkAction so the install dialog
 * appears. The service and the most recently built controller live in static fields.
 */
package com.evbeno.framework.version;

import android.content.Context;
import android.support.annotation.UiThread;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evbeno.application.DGBApplication;
import com.evbeno.framework.service.CustomResponse;
import com.evbeno.framework.utils.JsonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

import rx.Subscriber;

public class VersionController {

    /**
     * Returns the controller that the most recent constructor stored in the static field.
     */
    public static synchronized VersionController getCurInstance() {
        return versionController;
    }

    private Context context;
    NewVersionState newVersionState;
    UIVersionController uiVersionController;
    /**
     * Created only by the first constructor and then shared by every later controller, so the
     * download flag and registered listeners carry over between instances.
     */
    public static VersionControllerService service;

    public VersionController(Context context) {
        this.context = context;
        if (service == null) {
            service = new VersionControllerService();
        }
        uiVersionController = new UIVersionController(this, context);
        uiVersionController.versionControllerWR=new WeakReference<VersionController>(this);
        // The receiver forwards notification button taps through the static versionController, so
        // the taps act on whichever controller was built last.
        receiver = generateNotificationBroadcastReceiver();
        this.versionController = this;
    }

    VersionNotify versionNotify;
    /**
     * 控制通知栏UI
     */
    TaskHandlingListener forNotificationTaskHandlingListener;
    /**
     * 控制进度对话框UI
     */
    TaskHandlingListener forProgressDialogListener;
    /**
     * 失败时提示，完成时进入安装
     */
    TaskHandlingListener forResultListener;

    /**
     * 检查版本 总入口
     */
    public void checkVersion() {
        // Version info is fetched only once per controller. Later calls reuse the cached state and
        // go straight to checkAction.
        if (newVersionState == null) {
            service.checkAppVersion(new Subscriber<CustomResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // A failed check only shows a short toast with the exception text.
                    // newVersionState stays null, so the next call fetches again.
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(CustomResponse customResponse) {
                    // Only responses that passed the service's isResultSuccess filter arrive here.
                    // The Map body is wrapped in a JSONObject so JsonUtils can bind it to
                    // VersionVO.
                    Map map = (Map) customResponse.body;
                    JSONObject jsonObject = new JSONObject(map);
                    VersionVO versionVO = JsonUtils.convertToObj(jsonObject, VersionVO.class, true);
                    newVersionState = new NewVersionState(versionVO);
                    //设置通知UI-
                    versionNotify = new VersionNotify(context, receiver, newVersionState.versionVO);
                    checkAction();
                }
            });
        } else {
            checkAction();
        }

    }

    /**
     * 检查操作
     */
    @UiThread
    private void checkAction() {
        // Nothing is shown when checkVersionCode returns true. Otherwise a completed download is
        // preferred over a running one, and the update is offered only when neither holds.
        if (!newVersionState.checkVersionCode()) {
            if (newVersionState.isUrlDownloadCompleted()) {
                showInstallDialog();
            } else if (service.isDowning()) {
                uiVersionController.showProgressDialog();
            } else {
                versionNotify.show();
                showUpdateQuestion();
            }
        }
    }

    /**
     * 显示安装确认框
     */
    public void showInstallDialog() {
        // The path comes from completed, so this is only meaningful after a download has finished.
        uiVersionController.showInstallDialog(new File(newVersionState.getApkFilePath()));
    }

    /**
     * 销毁安装界面
     */
    public void dismissInstallDialog() {
        uiVersionController.dismissInstallDialog();
    }

    /**
     * 解除更新问题界面
     */
    public void disUpdateQuestion() {
        uiVersionController.dismissUpdateQuestionDialog();
    }

    /**
     * 显示更新询问框
     */
    public void showUpdateQuestion() {
        uiVersionController.showUpdateQuestionDialog(new UIVersionController.UpdateQuestionListener() {
            @Override
            public void accept(MaterialDialog dialog) {
                // Starts the download with the URL from the fetched version info, then closes the
                // dialog.
                update(newVersionState.versionVO.getDownloadUrl());
                dialog.dismiss();
            }

            @Override
            public void refuse(MaterialDialog dialog) {
                dialog.dismiss();
                // Declining a required update ends the whole process with System.exit(0), so the
                // app cannot keep running the old version.
                if (newVersionState.isUpdateNeccessary()) {
                    System.exit(0);
                }
            }
        });
    }

    /**
     * 取消更新
     */
    public void cancelUpdate() {
        service.cancleUpdate();
        uiVersionController.dismissProgressDialog();
        // With the service no longer downloading, this shows the notification and update question
        // again, unless a finished apk is already recorded.
        checkAction();
    }

    /**
     * 开启更新，调用VersionControllerService进行下载
     */

    public void update(String downloadUrl) {
        // The call does nothing while a download runs, so taps from both the dialog and the
        // notification start only one transfer.
        if (!service.isDowning()) {
            // The listeners are cached in fields, and the service ignores duplicates. They must be
            // added again on each update because the service drops its list after a completed
            // download.
            service.addOnTaskCompleteListener(forProgressDialogListener());
            service.addOnTaskCompleteListener(generateNotificationListener());
            if (forResultListener == null) forResultListener = new TaskHandlingListener() {
                @Override
                public void onDowning(long downloadSize, long dataLength) {

                }

                @Override
                public void onFailed(Call<ResponseBody> call, Throwable t) {
                    uiVersionController.showUpdateFailDialog(t.getMessage());
                }

                @Override
                public void onCompleted(File file) {
                    completed(file);
                }
            };
            service.addOnTaskCompleteListener(forResultListener);
            // The old completion record is cleared first, so checkAction cannot offer to install a
            // stale file while the new one downloads.
            newVersionState.setNewApkDownloadCompleted(false);
            newVersionState.setApkFilePath(null);
            newVersionState.setUrlOfApkDownloadCompleted(null);
            // The target path comes from generateNewApkFile, for example dgb_2.1.apk for version
            // 2.1.
            service.download(downloadUrl, generateNewApkFile().getPath());
        }
    }

    /**
     * 用户点击下载按钮之后，调用本类完成各种UI的控制操作
     *
     * @param file
     */
    public void completed(File file) {
        // Stores the finished file and the URL it came from. The checkAction call below can then
        // find the download complete and show the install dialog.
        newVersionState.setNewApkDownloadCompleted(true);
        newVersionState.setApkFilePath(file.getPath());
        newVersionState.setUrlOfApkDownloadCompleted(newVersionState.versionVO.getDownloadUrl());
        uiVersionController.dismissProgressDialog();
        checkAction();
    }

    private TaskHandlingListener forProgressDialogListener() {
        if (forProgressDialogListener == null) {
            forProgressDialogListener = new TaskHandlingListener() {
                @Override
                public void onDowning(long downloadSize, long dataLength) {
                    MaterialDialog dialog = uiVersionController.showProgressDialog();
                    if (dialog != null) {
                        // Sizes are shown in kilobytes. For example, 1,048,576 of 5,242,880 bytes
                        // gives progress 1024 out of max 5120.
                        dialog.setMaxProgress((int) (dataLength / 1024));
                        dialog.setProgress((int) (downloadSize / 1024));
                        dialog.setProgressNumberFormat("%1dkb/%2dkb");
                    }
                }

                @Override
                public void onFailed(Call<ResponseBody> call, Throwable t) {
                    uiVersionController.dismissProgressDialog();
                }

                @Override
                public void onCompleted(File file) {
                    uiVersionController.dismissProgressDialog();
                }
            };
        }
        return forProgressDialogListener;
    }

    protected File generateNewApkFile() {
        // Placed in the app's external files directory and named by the version string, so apks of
        // different versions get different files.
        return new File(DGBApplication.getApplication().getExternalFilesDir(null) + File.separator + "dgb_" + newVersionState.versionVO.getVersion() + ".apk");
    }


    /**
     * 检查版本自动回调事件，来自通知栏的回调事件
     */
    NotificationBroadcastReceiver receiver;
    public static VersionController versionController;


    private NotificationBroadcastReceiver generateNotificationBroadcastReceiver() {
        return new NotificationBroadcastReceiver() {
            @Override
            public void onUpdateBtnClick() {
                // Goes through the static field rather than the enclosing instance, so the tap
                // acts on the latest controller.
                versionController.update(newVersionState.versionVO.getDownloadUrl());
            }

            @Override
            public void onCancelClick() {
                versionController.cancelUpdate();
            }
        };
    }

    private TaskHandlingListener generateNotificationListener() {
        if (forNotificationTaskHandlingListener == null) {
            forNotificationTaskHandlingListener = new TaskHandlingListener() {
                // The last whole percentage sent, so the notification is re-posted only when that
                // number changes.
                int progress = 0;

                @Override
                public void onDowning(long downloadSize, long dataLength) {
                    // Multiplies before dividing, so whole percentages survive integer division.
                    // For example, 1,500,000 of 6,000,000 bytes gives 25.
                    int newprogress = (int) ((downloadSize * 100) / dataLength);
                    if (newprogress != progress) {
                        progress = newprogress;
                        versionNotify.update(progress);
                    }
                }

                @Override
                public void onFailed(Call<ResponseBody> call, Throwable t) {
                    versionNotify.update(0);
                    // On failure the bar is reset to zero and the notification is removed.
                    versionNotify.cancel();
                }

                @Override
                public void onCompleted(File file) {
                    versionNotify.completed();
                    // Once the download completes, the notification buttons stop reaching the
                    // update and cancel handlers.
                    versionNotify.unregeisterReceiver(receiver);
                }
            };
        }
        return forNotificationTaskHandlingListener;

    }

}
