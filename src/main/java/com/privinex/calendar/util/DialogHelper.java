package com.privinex.calendar.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Holds at most one progress task. The start methods refuse a new task while the current one is
 * showing.
 */
public class DialogHelper {
	/**
	 * Null until a task is started, and null again after cancelTask.
	 */
	private ProgressDialogTask task = null;

	/**
	 * ダイアログボックス表示
	 * @param	aContext	@{link Context}
	 * @param	aTitle		タイトル
	 * @param	aMsg		メッセージ
	 * @param	yes			YESボタンのテキスト
	 * @param	no			NOボタンのテキスト
	 * @param	aListener	リスナ
	 */
	public void showConfirmDialog(Context aContext, String aTitle, String aMsg, String yes, String no,
			final DialogListener aListener) {
		AlertDialog.Builder b = new AlertDialog.Builder(aContext);
		// A null title or message is left off the dialog.
		if (aTitle != null) {
			b.setTitle(aTitle);
		}
		if (aMsg != null) {
			b.setMessage(aMsg);
		}
		// aListener may be null; every callback checks it before calling.
		b.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
				if (aListener != null) {
					aListener.onPositive();
				}
			}
		});
		b.setNegativeButton(no, new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
				if (aListener != null) {
					aListener.onNegative();
				}
			}
		});
		// onCancel fires when the dialog is cancelled, for example with the back key, not when a
		// button is pressed.
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (aListener != null) {
					aListener.onCancel();
				}
			}
		});
		b.create().show();
	}

	/**
	 * ダイアログボックス表示
	 * @param	aContext	@{link Context}
	 * @param	aTitle		タイトル
	 * @param	aMsg		メッセージ
	 * @param	yes			YESボタンのテキスト
	 * @param	no			NOボタンのテキスト
	 * @param	aListener	リスナ
	 * @param	aDissmissListener	ダイアログ閉する時のリスナ
	 *
	 */
	public void showConfirmDialogWithDismiss(Context aContext, String aTitle, String aMsg, String yes, String no,
			final DialogListener aListener, DialogInterface.OnDismissListener aDissmissListener) {
		AlertDialog.Builder b = new AlertDialog.Builder(aContext);
		if (aTitle != null) {
			b.setTitle(aTitle);
		}
		if (aMsg != null) {
			b.setMessage(aMsg);
		}
		b.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
				if (aListener != null) {
					aListener.onPositive();
				}
			}
		});
		b.setNegativeButton(no, new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
				if (aListener != null) {
					aListener.onNegative();
				}
			}
		});			
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (aListener != null) {
					aListener.onCancel();					
				}				
			}
		});		

		AlertDialog dialog = b.create();
		// The dismiss listener runs however the dialog closes, whether by a button press or a
		// cancel.
		dialog.setOnDismissListener(aDissmissListener);
		dialog.show();
	}

	/**
	 * ボタンが一つのダイアログボックス表示
	 * @param aContext コンテキスト
	 * @param aTitle タイトル
	 * @param aMsg メッセージ
	 * @param aLabel ボタンのテキスト
	 * @param aListener リスナ
	 */
	public void showSimpleDialog(Context aContext, String aTitle, String aMsg, String aLabel, final DialogListener aListener) {
		AlertDialog.Builder b = new AlertDialog.Builder(aContext);
		if (aTitle != null) {
			b.setTitle(aTitle);
		}
		if (aMsg != null) {
			b.setMessage(aMsg);
		}
		// The single button reports through onNeutral, not onPositive.
		b.setPositiveButton(aLabel, new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
				if (aListener != null) {
					aListener.onNeutral();
				}
			}
		});
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {            
            @Override
            public void onCancel(DialogInterface dialog) {
                if (aListener != null) {
                    aListener.onCancel();
                }
            }
        });
		b.create().show();
	}

	/**
	 * プログレス表示をする
	 * @param aContext コンテキスト
	 * @param aMessage メッセージ
	 * @param aCancelable キャンセルの可否
	 * @return 開始できたらtrue
	 */
	public boolean startTask(Context aContext, String aMessage, boolean aCancelable) {
		// A task that exists but is no longer showing is replaced by the new one.
		if (task != null && task.isShowing()) {
			return false;
		} else {
			task = new ProgressDialogTask(this, aContext, aMessage, aCancelable);
			task.execute(new Void[]{});
			return true;
		}
	}


	/**
	 * プログレス表示をする
	 * @param aContext コンテキスト
	 * @param aMessage メッセージ
	 * @param aCancelable キャンセルの可否
	 * @param aCallback コールバック
	 * @return 開始できたらtrue
	 */
	public boolean startTaskWithCallback(Context aContext, String aMessage, boolean aCancelable,
			TaskCallback aCallback) {
		if (task != null && task.isShowing()) {
			return false;
		} else {
			task = new ProgressDialogTask(this, aContext, aMessage, aCancelable, aCallback);
			task.execute(new Void[]{});
			return true;
		}
	}

	/**
	 * プログレス表示をする(最大値指定)
	 * @param aContext コンテキスト
	 * @param aMaxProgress MAX値
	 * @param aMessage メッセージ
	 * @param aCancelable キャンセルの可否
	 * @param aCallback コールバック
	 * @return 開始できたらtrue
	 */
	public boolean startTimedTask(Context aContext, long aMaxProgress, String aMessage,
			boolean aCancelable, TaskCallback aCallback) {
		if (task != null && task.isShowing()) {
			return false;
		} else {
			task = new ProgressDialogTask(this, aContext, aMessage, aMaxProgress, aCancelable, aCallback);
			task.execute(new Void[]{});
			return true;
		}
	}

	/**
	 * プログレス表示の進捗をアップデートをする
	 * @param aProgress 進捗度
	 * @return 成否
	 */
	public boolean updateTaskProgress(long aProgress) {
		if (task == null) {
			return false;
		} else {
			// Values above Integer.MAX_VALUE wrap when cast to int.
			task.updateProgress((int) aProgress);
			return true;
		}
	}

	/**
	 * プログレス表示をキャンセル
	 * @return タスクがあればtrue
	 */
	public boolean cancelTask() {
		if (task == null) {
			return false;
		} else {
			// Clearing the reference makes later update, finish and pause calls return false.
			task.cancel(true);
			task = null;
		}
		return true;
	}

	/**
	 * 実行中のタスクを再開させる
	 * @return タスクがあればtrue
	 */
	public boolean finishTask() {
		if (task == null) {
			return false;
		} else {
			// Keeps the task reference, so the task can still be paused or cancelled afterwards.
			task.resume();
		}
		return true;
	}

	/**
	 * 表示中のタスクを一時停止させる
	 * @return 表示中のタスクがあればtrue
	 */
	public boolean pauseTask() {
		// Only a task that is currently showing can be paused.
		if (task == null || !task.isShowing()) {
			return false;
		} else {
			task.pause();
		}
		return true;
	}

}
