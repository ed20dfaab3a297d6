package com.milatia.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.milatia.core.main.CoreMainActivity;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Util class for showing alerts to the user.
 *
 */
public class AlertUtil {
	
	/**
	 * Holds every dialog these methods show, so dismissAllDialogs can close them together. Entries
	 * are added only after show() succeeds.
	 */
	private static List<AlertDialog> alertDialogList = new ArrayList<AlertDialog>();

	/**
	 * Shows alert dialog with message.
	 * 
	 * @param ctx
	 *            the context
	 * @param title
	 *            title of the dialog.
	 * @param explanation
	 *            message for user.
	 * @param backPressed
	 *            activity that context belongs to, will go back or not.
	 */
	public static void showAlertDialog(final Context ctx, final int title, final int explanation,
			final boolean backPressed) {

		// ctx must be an Activity, because the cast below is unchecked. A null context only logs
		// and shows nothing.
		if (ctx == null) {
			System.out.println("Context is null. Alert not shown.");
		} else {
			((Activity) ctx).runOnUiThread(new Runnable() {
				public void run() {
					// This is checked inside the posted runnable because the activity may start
					// finishing between the post and the run. Showing a dialog on a finishing
					// activity fails with a window token error.
					if (!((Activity) ctx).isFinishing()) {
						AlertDialog dialog = new AlertDialog.Builder(ctx)
								.setTitle(title)
								.setMessage(explanation)
								.setPositiveButton(ctx.getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {
												// When backPressed is true, OK is routed through the
												// activity's own back handling after the dialog
												// closes.
												if (backPressed) {
													((Activity) ctx).onBackPressed();
												}
											}

										}).create();

						dialog.show();
						trackDialog(dialog);
					}
				}
			});

		}
	}
	
	/**
	 * Shows permission dialog with message.
	 * 
	 * @param ctx
	 *            the context
	 * @param title
	 *            title of the dialog.
	 * @param explanation
	 *            message for user.
	 * @param cancelable boolean that indicates whether the dialog will be cancelable.
	 * @param backPressed
	 *            activity that context belongs to, will go back or not.
	 */
	public static void showPermissionDialog(final Context ctx, final int title, final int explanation,
			final boolean cancelable, final boolean backPressed) {

		if (ctx == null) {
			System.out.println("Context is null. Alert not shown.");
		} else {
			((Activity) ctx).runOnUiThread(new Runnable() {
				public void run() {
					if (!((Activity) ctx).isFinishing()) {
						AlertDialog dialog = new AlertDialog.Builder(ctx)
								.setTitle(title)
								.setMessage(explanation)
								.setNegativeButton(ctx.getResources().getString(R.string.cancel),
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {
												if (backPressed) {
													((Activity) ctx).onBackPressed();
												}
											}

										})
								.setPositiveButton(ctx.getResources().getString(R.string.menu_settings),
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {
												// Cancel and Settings both close the dialog. Only
												// Settings leaves the app, opening the system
												// details page where permissions can be granted.
												goToAppSettings(ctx);
											}

										}).setCancelable(cancelable).create();


						dialog.show();
						trackDialog(dialog);
					}
				}
			});

		}
	}
	
	private static final void goToAppSettings (Context ctx) {
		if (ctx != null) {
            Intent i = new Intent();
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // NEW_TASK lets this start from any Context. NO_HISTORY and EXCLUDE_FROM_RECENTS keep
            // the settings screen out of the back stack and the recents list.
            i.addCategory("android.intent.category.DEFAULT");
            // The "package:" scheme selects this app's own details page, e.g. "package:" followed
            // by getPackageName().
            i.setData(Uri.parse("package:" + ctx.getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            ctx.startActivity(i);
		}
	}
	
	/**
	 * Shows a dialog which asks user if they want to reconnect to TV.
	 * 
	 * @param ctx
	 *            the context
	 */
	public static void showAlertDialogReconnection(final Context ctx) {

		if (ctx == null) {
			System.out.println("Context is null. Alert not shown.");
		} else if (!VSSuperTVCommunicator.getInstance().getTV().isInDemoMode()) {
			((Activity) ctx).runOnUiThread(new Runnable() {
				public void run() {
					if (!((Activity) ctx).isFinishing()) {
						AlertDialog dialog = new AlertDialog.Builder(ctx)
								.setTitle(R.string.tvcommunicator_reconnection_available_title)
								.setMessage(R.string.tvcommunicator_reconnection_message)
								.setPositiveButton(ctx.getResources().getString(R.string.yes),
										new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									((CoreMainActivity) ctx).showReconnectProgressDialog();
									// The progress dialog is shown before the reconnect starts, so
									// it is already visible while the connection is attempted.
									VSSuperTVCommunicator.getInstance().reconnectToTV();
									// The DialogInterface passed in is this AlertDialog itself.
									// Removing it first means dismissAllDialogs closes only the
									// other tracked dialogs.
									alertDialogList.remove(dialog);
									dismissAllDialogs();
								}
							}).setNegativeButton(ctx.getResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {

								// No needs no code, because the button closes the dialog by
								// default.
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).create();

						dialog.show();
						trackDialog(dialog);
					}
				}
			});
		
		}
	}
	
	/**
	 * Shows alert dialog when channel list could not be fetched.
	 * 
	 * @param ctx
	 *            the context
	 */
	public static void showCouldNotGetChannelsDialog(final Context ctx) {

		// Unlike the methods above, this one and showNewTVFoundDialog do not post to the UI
		// thread. Callers are expected to already be on it.
		System.out.println("ChannelError showCouldNotGetChannelsDialog");
		if (ctx == null) {
			System.out.println("Context is null. Alert not shown.");
		} else if (!((Activity) ctx).isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(ctx)
					.setTitle(ctx.getResources().getString(R.string.get_channel_list_failed_title))
					.setMessage(ctx.getResources().getString(R.string.get_channel_list_failed))
					.setPositiveButton(ctx.getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								// OK here always goes back, with no flag to turn that off.
								public void onClick(DialogInterface dialog, int which) {
									((Activity) ctx).onBackPressed();
								}

							}).create();

			dialog.show();
			trackDialog(dialog);
		}
	}
	
	/**
	 * Dialog shown when a new TV is found; confirming opens the search screen.
	 * 
	 * @param ctx
	 *            the context
	 */
	public static void showNewTVFoundDialog(final Context ctx) {
		if (ctx == null) {
			System.out.println("Context is null. Alert not shown.");
		} else if (!((Activity) ctx).isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(ctx)
					.setTitle(ctx.getResources().getString(R.string.tvcommunicator_new_tv_found_title))
					.setMessage(ctx.getResources().getString(R.string.tvcommunicator_new_tv_found_message))
					.setPositiveButton(ctx.getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								// ctx must be a CoreMainActivity or this cast throws.
								public void onClick(DialogInterface dialog, int which) {
									((CoreMainActivity) ctx).startSearchActivity();
								}

							})
					.setNegativeButton(ctx.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {}

							}).create();

			dialog.show();
			trackDialog(dialog);
		}
	}
	
	/**
	 * Dismisses all dialogs that are shown.
	 * 
	 */
	public static void dismissAllDialogs() {
		// The list is emptied here. Calling dismiss again on an already closed dialog has no effect.
		List<AlertDialog> dialogs = new ArrayList<AlertDialog>(alertDialogList);
		alertDialogList.clear();
		for (AlertDialog dialog : dialogs) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				System.out.println("Dialog window no longer attached. Not dismissed.");
			}
		}
	}

	private static void trackDialog(AlertDialog dialog) {
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				alertDialogList.remove(d);
			}
		});
		alertDialogList.add(dialog);
	}
}
