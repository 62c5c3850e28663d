/*
 * Builds and shows the update dialogs: question, progress, install and failure. Each is created on
 * its first show and then reused, so later calls keep that first build's content and callbacks.
 * The question dialog passes the user's choice to an UpdateQuestionListener. The progress button
 * cancels through the VersionController, and the failure dialog reopens the question.
 */
package com.evbeno.framework.version;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evbeno.framework.service.progress.DownloadProgressHandler;
import com.evbeno.framework.utils.SysUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;

public class UIVersionController {
	protected MaterialDialog progressDialog;
	protected MaterialDialog installDialog;
	protected MaterialDialog updateFailDialog;
	private MaterialDialog updateQuestionDialog;
	private DownloadProgressHandler progressHandler;
	private VersionControllerService service;
	WeakReference<VersionController> versionControllerWR;
	private VersionController versionController;

	private Context context;
	private UpdateQuestionListener questionListener;

	public UIVersionController(VersionController versionController, Context context) {
		this.context = context;
		this.versionControllerWR = new WeakReference<VersionController>(versionController);
		this.versionController = versionControllerWR.get();
		service = VersionController.service;
	}

	public MaterialDialog dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		return progressDialog;
	}

	public MaterialDialog showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new MaterialDialog.Builder(context).title("版本更新")
				.content("请稍候...")
				.progress(false, 100, true)
				.canceledOnTouchOutside(false)
				.cancelable(false)
				.positiveText("取消")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// The dialog ignores back presses and outside touches, so this button is
						// the user's only way to stop the download from it.
						versionController.cancelUpdate();
						dialog.dismiss();
					}
				})
				.build();
		}

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		return progressDialog;
	}

	public MaterialDialog dismissInstallDialog() {
		if (installDialog != null && installDialog.isShowing()) {
			installDialog.dismiss();
		}

		return installDialog;
	}

	public MaterialDialog showInstallDialog(File file) {
		if (installDialog == null) {
			// The file is captured on the first build only; later calls with another file still
			// install the first one.
			installDialog = new MaterialDialog.Builder(context).title("更新")
				.content("安装包已经下载完毕，请确认安装！")
				.canceledOnTouchOutside(false)
				.cancelable(false)
				.positiveText("确定")
				.negativeText("取消")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						SysUtil.installApk(file);
						dialog.dismiss();
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

						// Declining exits the process when the installed version is below the
						// minimum, so the old version cannot keep running.
						if (versionController.newVersionState.isUpdateNeccessary()) {
							System.exit(0);
						}
					}
				})
				.build();
		}
		if (!installDialog.isShowing()) {
			// Posted through a main-thread scheduler worker, so callers on other threads work too.
			// The returned dialog may not be visible yet.
			AndroidSchedulers.mainThread().createWorker().schedule(() -> installDialog.show());
		}

		return installDialog;
	}


	public MaterialDialog dismissUpdateQuestionDialog() {
		if (updateQuestionDialog != null && updateQuestionDialog.isShowing()) {
			updateQuestionDialog.dismiss();
		}

		return updateQuestionDialog;
	}

	public MaterialDialog showUpdateQuestionDialog(UpdateQuestionListener questionListener) {
		// The lambdas below capture this first call's parameter, so a later call with a different
		// listener still reports to the first one. The field keeps the newest listener for the
		// failure dialog.
		this.questionListener = questionListener;

		// The description and the cancelability are applied only when the dialog is first built.
		String contentMessage = versionController.newVersionState.versionVO.getDescription();

		if (updateQuestionDialog == null) {
			updateQuestionDialog = new MaterialDialog.Builder(context)
				.title("版本更新")
				.content(contentMessage)
				.positiveText("更新")
				.negativeText("取消")
				.autoDismiss(true)
				.cancelable(versionController.newVersionState.isUpdateNeccessary() ? false : true)
				.onPositive((dialog, which) -> {
					if (questionListener != null) {
						questionListener.accept(dialog);
					}
				})
				.onNegative((dialog, which) -> {
					if (questionListener != null) {
						questionListener.refuse(dialog);
					}
				})
				.build();
		}

		if (!updateQuestionDialog.isShowing()) {
			updateQuestionDialog.show();
		}

		return updateQuestionDialog;
	}

	@UiThread
	public MaterialDialog showUpdateFailDialog(String errorMsg) {
		if (updateFailDialog == null) {
			// A null or empty errorMsg adds nothing; "timeout" gives 更新失败:timeout，请重试. The text is
			// fixed at first build, so later messages are ignored.
			String str = TextUtils.isEmpty(errorMsg) ? "" : ":" + errorMsg;
			updateFailDialog = new MaterialDialog.Builder(context)
				.title("版本更新")
				.content("更新失败" + str + "，请重试")
				.positiveText("确定")
				.autoDismiss(true)
				.onPositive((dialog, which) -> {
					// Confirming reopens the question dialog with the last stored listener so the
					// user can retry.
					showUpdateQuestionDialog(questionListener);
				})
				.build();
		}

		if (!updateFailDialog.isShowing()) {
			updateFailDialog.show();
		}

		return updateFailDialog;
	}

	/**
	 * Receives the question dialog's positive (accept) or negative (refuse) choice along with the
	 * dialog.
	 */
	public interface UpdateQuestionListener {

		void accept(MaterialDialog materialDialog);

		void refuse(MaterialDialog materialDialog);
	}

}
