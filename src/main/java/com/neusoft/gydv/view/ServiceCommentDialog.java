/*
 * A comment dialog that reports its outcome through a single dismiss listener, so sending,
 * cancelling and pressing back all reach the handler the same way. The send button sets mCommit
 * before dismissing; any other close leaves it false. The text is handed back in every case, which
 * lets the caller keep a draft and pass it to the constructor next time.
 */
package com.neusoft.gydv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.gydv.R;
import com.neusoft.gydv.activity.NewsCommentActivity;

/**
 * 写评论对话框：输入框和发送按钮。关闭时（发送、取消或返回）把是否发送和输入的内容交给
 * CommentDialogHandler，调用者保存草稿，下次打开时带回。
 */
public class ServiceCommentDialog extends Dialog {

	/**
	 * A draft passed in by the caller and placed into the input box in onCreate; null means the
	 * box starts empty.
	 */
	private String mCommentDetail;

	private EditText mCommentContent;

	/**
	 * Only the send button sets this to true. For cancel or back it stays false, which is how the
	 * handler tells a send from a draft.
	 */
	private boolean mCommit = false;

	/**
	 * Optional. When it is null, the outcome and the text are dropped on dismiss.
	 */
	private NewsCommentActivity.CommentDialogHandler mCommentHandler;

	public ServiceCommentDialog(Context context, String commentDetail) {
		super(context);
		this.mCommentDetail = commentDetail;
	}

	public void setCommentHandler(
			NewsCommentActivity.CommentDialogHandler commentHandler) {
		this.mCommentHandler = commentHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after the
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_comment_dialog);

		mCommentContent = (EditText) findViewById(R.id.comment_dialog_content);
		if (mCommentDetail != null) {
			mCommentContent.setText(mCommentDetail);
			// Puts the cursor at the end of the restored draft so that typing continues it.
			mCommentContent.setSelection(mCommentDetail.length());
		}

		Button sendBtn = (Button) findViewById(R.id.comment_dialog_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCommit = true;
				// The flag is set before dismiss() because the dismiss listener reads it
				// synchronously.
				dismiss();
			}
		});

		// 发送、取消或返回关闭对话框时，回传是否发送和内容
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mCommentHandler != null) {
					mCommentHandler.onDialogDismissListener(mCommit,
							mCommentContent.getText().toString());
				}
			}
		});
	}
}
