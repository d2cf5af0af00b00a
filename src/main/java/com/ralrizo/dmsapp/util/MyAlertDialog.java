/*
 * Builds and shows the app's modal AlertDialogs from one held Context: a publisher info card, two
 * confirm variants, a finish prompt, a scrollable notice, an error prompt and a network message.
 * Titles and button labels come from string resources, while callers pass in the click listeners,
 * or a WebView JsResult, that decide what each button does. Every method except displyNotice shows
 * its dialog itself; displyNotice returns the built dialog so the caller chooses when to show it.
 */
package com.ralrizo.dmsapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrizo.dmsapp.R;

public class MyAlertDialog {
	
	/**
	 * Every builder, the layout inflater and all string lookups go through this context.
	 */
	private Context context;
	
	public MyAlertDialog(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Inflates dialog_publisher and fills it from the publisher_* string resources; the
	 * deprecation suppression covers the single-argument Html.fromHtml used for the URL row.
	 */
	@SuppressWarnings("deprecation")
	public void Publisher() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_publisher, null);
		
		LinearLayout organLayout = view.findViewById(R.id.organLayout);
		LinearLayout regionLayout = view.findViewById(R.id.regionLayout);
		LinearLayout departmentLayout = view.findViewById(R.id.departmentLayout);
		LinearLayout adminLayout = view.findViewById(R.id.adminLayout);
		LinearLayout phoneLayout = view.findViewById(R.id.phoneLayout);
		LinearLayout urlLayout = view.findViewById(R.id.urlLayout);
		
		TextView organText = view.findViewById(R.id.organText);
		TextView regionText = view.findViewById(R.id.regionText);
		TextView departmentText = view.findViewById(R.id.departmentText);
		TextView adminText = view.findViewById(R.id.adminText);
		TextView phoneText = view.findViewById(R.id.phoneText);
		TextView urlText = view.findViewById(R.id.urlText);
		
		String organ = context.getResources().getString(R.string.publisher_organ);
		String region = context.getResources().getString(R.string.publisher_region);
		String department = context.getResources().getString(R.string.publisher_department);
		String admin = context.getResources().getString(R.string.publisher_admin);
		String phone = context.getResources().getString(R.string.publisher_phone);
		String url = context.getResources().getString(R.string.publisher_url);
		
		// All six rows follow the same rule: a non-empty string fills the row's TextView, and an
		// empty one sets the whole row to GONE so it takes no space. For example, an empty
		// publisher_phone removes the phone row and the rows below move up.
		if(organ!=null && !"".equals(organ)){
			organText.setText(organ);
		}else{
			organLayout.setVisibility(View.GONE);
		}
		if(region!=null && !"".equals(region)){
			regionText.setText(region);
		}else{
			regionLayout.setVisibility(View.GONE);
		}
		if(department!=null && !"".equals(department)){
			departmentText.setText(department);
		}else{
			departmentLayout.setVisibility(View.GONE);
		}
		if(admin!=null && !"".equals(admin)){
			adminText.setText(admin);
		}else{
			adminLayout.setVisibility(View.GONE);
		}
		if(phone!=null && !"".equals(phone)){
			phoneText.setText(phone);
		}else{
			phoneLayout.setVisibility(View.GONE);
		}
		if(url!=null && !"".equals(url)){
		    // The URL string is parsed as HTML, so markup in it is rendered rather than shown as
		    // raw tags.
		    urlText.setText(Html.fromHtml(url));
	    }else{
	    	urlLayout.setVisibility(View.GONE);
	    }
		
		builder.setTitle(context.getResources().getString(R.string.alert_dialog_publish_title));
		
		builder.setPositiveButton(context.getResources().getString(R.string.alert_dialog_confirm_positiveBt), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alertDialog = builder.create();
		// The custom view is attached after create() with zero spacing on all four sides, so the
		// inflated layout fills the content area without the default inset.
		alertDialog.setView(view,0,0,0,0);
		alertDialog.show();
	}
	
	/**
	 * The positive button runs the caller's listener, but the negative button only dismisses, so
	 * the caller is never told when the user declines.
	 */
	public void confirm(String message, DialogInterface.OnClickListener positiveBtEvent){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.alert_dialog_confirm_title));
		builder.setMessage(message);
		
		builder.setPositiveButton(context.getResources().getString(R.string.alert_dialog_confirm_positiveBt), positiveBtEvent);
		builder.setNegativeButton(context.getResources().getString(R.string.alert_dialog_confirm_negativeBt), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * Bridges a WebView JavaScript confirm to a native dialog. The positive button resolves the
	 * JsResult as confirmed and the negative one as cancelled, which lets the waiting page script
	 * continue with true or false.
	 */
	public void confirm(String message, final JsResult result){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.alert_dialog_confirm_title));
		builder.setMessage(message);
		
		builder.setPositiveButton(context.getResources().getString(R.string.alert_dialog_confirm_positiveBt), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		});
		
		builder.setNegativeButton(context.getResources().getString(R.string.alert_dialog_confirm_negativeBt), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * Button slots and label sources differ. The negative slot shows the report_finish_close label
	 * and calls closeListener, while the positive slot reuses the confirm dialog's negative label
	 * and calls reportConfirmListener. A null listener leaves that button only dismissing the
	 * dialog.
	 */
	public void confirmFinish(DialogInterface.OnClickListener closeListener, DialogInterface.OnClickListener reportConfirmListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.alert_dialog_report_finish_title)));
		builder.setNegativeButton(context.getResources().getString(R.string.alert_dialog_report_finish_close), closeListener);
		builder.setPositiveButton(context.getResources().getString(R.string.alert_dialog_confirm_negativeBt), reportConfirmListener);
		builder.setTitle(context.getResources().getString(R.string.alert_dialog_confirm_title));
		
		builder.show();
	}
	
	/**
	 * Builds the notice but does not show it, so the caller must call show() on the returned
	 * dialog. The message is set as plain text on the urlText view inside dialog_notice.
	 * ScrollingMovementMethod and the enabled scrollbar let a long notice scroll inside that
	 * TextView.
	 */
	public AlertDialog displyNotice(String message, DialogInterface.OnClickListener closeListener, DialogInterface.OnClickListener confirmListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_notice, null);
		
		TextView noticeText = view.findViewById(R.id.urlText);
		noticeText.setVerticalScrollBarEnabled(true);
		noticeText.setMovementMethod(new ScrollingMovementMethod());
		
		noticeText.setText(message);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.alert_dialog_confirm_title));
		
		builder.setNegativeButton(context.getResources().getString(R.string.alert_dialog_close),closeListener);
		builder.setPositiveButton(context.getResources().getString(R.string.alert_dialog_confirm_positiveBt), confirmListener);
		
		AlertDialog alertDialog = builder.create();
		alertDialog.setView(view, 0, 0, 0, 0);
		
		return alertDialog;
	}

	
	/**
	 * The message from resources is rendered as HTML. closeListener handles the negative button
	 * and backListener the positive one.
	 */
	public void error(DialogInterface.OnClickListener closeListener, DialogInterface.OnClickListener backListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.alert_dialog_report_error_message)));
		builder.setNegativeButton(context.getResources().getString(R.string.alert_dialog_report_finish_close), closeListener);
		builder.setPositiveButton(context.getResources().getString(R.string.alert_dialog_confirm_back), backListener);
		builder.setTitle(context.getResources().getString(R.string.alert_dialog_reciept_title));
		
		builder.show();
	}
	
	public void message(DialogInterface.OnClickListener closeListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.alert_dialog_report_network_error)));
		builder.setNegativeButton(context.getResources().getString(R.string.alert_dialog_report_finish_close), closeListener);
		builder.setTitle(context.getResources().getString(R.string.alert_dialog_confirm_title));
		
		// Back presses and outside touches cannot dismiss this dialog, so the only way out is the
		// close button and its closeListener.
		builder.setCancelable(false);
		builder.show();
	}
}
