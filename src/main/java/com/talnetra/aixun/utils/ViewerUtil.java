/*
 * Dialog helpers. showTipDialog shows a one-button custom dialog, or a toast when the activity is
 * finishing; the navigation helpers all go through showGoDialog, which starts a target activity on
 * OK and may finish the caller. Both swallow BadTokenException from a window that is already gone.
 */
package com.talnetra.aixun.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.talnetra.aixun.R;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.view.contacts.ContactsListActivity;
import com.talnetra.aixun.view.hiddenlove.HloveHomePageAct;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.splash.UserLoginAct;

/**
 * 对话框工具类
 * */
public class ViewerUtil {

	/**
	 * 等待框，未显示：调用者自己 show() / cancel()
	 * */
	public static ProgressDialog getProgressDialog( Context context,String msg ){
		ProgressDialog pd = new ProgressDialog(context);
		pd.setIndeterminate(true);
		pd.setMessage(msg);
		return pd;
	}

	// Many calls come from network callbacks, possibly after the screen has closed.
	private static boolean canShow( Context context ){
		// Non-activity contexts always pass.
		return !(context instanceof Activity) || !((Activity) context).isFinishing();
	}

	/**
	 * 提示框，一个确定按钮
	 * */
	public static void showTipDialog( Context context,String msg ){
		// A finishing screen still gets the message, as a short toast through the application
		// context.
		if( !canShow(context) ){
			Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			return;
		}
		final Dialog dialog = new Dialog(context, R.style.myDialogStyle);
		dialog.setContentView(R.layout.tipdialog);
		((TextView) dialog.findViewById(R.id.viewerutildialogshowtipdialog_tv_msg)).setText(msg);
		dialog.findViewById(R.id.viewerutildialogshowtipdialog_btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 已注册：确定后去登录
	 * */
	public static void showLoginDialog( Context context,String msg ){
		// The caller is finished after the login screen starts; no cancel button.
		showGoDialog(context, msg, UserLoginAct.class, true, false);
	}

	/**
	 * 未注册：确定后从选择喜欢的TA开始注册
	 * */
	public static void showUnregisterDialog( Context context,String msg ){
		// Cancellable, and the caller stays open.
		showGoDialog(context, msg, HloveHomePageAct.class, false, true);
	}

	/**
	 * 注册成功：确定后进入主页
	 * */
	public static void showRegistSuccessDialog( Context context,String msg ){
		showGoDialog(context, msg, MainAct.class, true, false);
	}

	/**
	 * 从通讯录添加喜欢的TA
	 * */
	public static void showAddFromContactsDialog( Context context,String msg ){
		showGoDialog(context, msg, ContactsListActivity.class, false, true);
	}

	/**
	 * finish closes the calling activity after starting target; withCancel adds a cancel button,
	 * and without it the dialog cannot be dismissed with back, so OK is the only way out.
	 */
	private static void showGoDialog( final Context context,String msg,final Class<?> target,final boolean finish,boolean withCancel ){
		if( !canShow(context) ){
			// Unlike showTipDialog, nothing at all is shown when the activity is finishing.
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setMessage(msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Starting registration again clears the current user info first.
					if( target == HloveHomePageAct.class ){// 重新注册，如 WelcomeAct
						CurrentUserInfo.getUserInfo().reset();
					}
					context.startActivity(new Intent(context, target));
					// Only an activity context can be finished; other contexts just start the
					// target.
					if( finish && context instanceof Activity ){
						((Activity) context).finish();
					}
				}
			});
		if( withCancel ){
			builder.setNegativeButton("取消", null);
		}else{
			builder.setCancelable(false);
		}
		try {
			builder.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}
}
