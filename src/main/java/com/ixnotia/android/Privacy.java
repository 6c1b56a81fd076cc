/*
 * Shows a two-step consent dialog and reports the user's choice through Listener. The first
 * showing, with isCloseFirst false, uses one text resource and shows the foreword. The first
 * cancel sets isCloseFirst and reopens the dialog with the other text, and only a second cancel
 * reports onDisagree. Phrases from actionList found in the text become tappable links that pass
 * the phrase back through onClickAction. The dialog and the step flag are static, so they are
 * shared by all callers and the flag stays set for the life of the process.
 */
package com.ixnotia.android;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.platforms.supports.R;

public class Privacy {

    /**
     * Static so that the host activity can dismiss it on destroy. Each showDialog call replaces
     * it.
     */
    public static AlertDialog dialog;
    public static boolean isCloseFirst = false;

    public interface Listener{
        void onClickAction(String action);

        void onAgree();

        void onDisagree();
    }

    /**
     * actionList must be non-null because its length is iterated. The listener may be null.
     */
    public static void showDialog(final Context context, final Listener listener, final String[] actionList) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        // The window is configured after show(), so the custom layout replaces the alert's default
        // content, which is installed when the dialog is first shown.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.privacy);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.privacyAnimationDialog);
            window.getDecorView().setSystemUiVisibility(0x00001707);
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // A fixed flag set is reapplied whenever the system changes UI visibility.
                    dialog.getWindow().getDecorView().setSystemUiVisibility(0x00001706);
                }
            });

            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is the screen width in dips converted back to pixels, measured on
            // DGAdUtils.getActivity() rather than on the passed context.
            lp.width = (int) DGAdDips.dipsToFloatPixels(DGAdDips.screenWidthAsIntDips(DGAdUtils.getActivity()), DGAdUtils.getActivity());
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);

            TextView textView = window.findViewById(R.id.tv_1);
            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            TextView tv_agree = window.findViewById(R.id.tv_agree);
            TextView tv_foreword = window.findViewById(R.id.tv_foreword);
            LinearLayout permission = window.findViewById(R.id.ll_permission);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first cancel does not count as a refusal. It closes this dialog and
                    // builds a new one, which overwrites the static dialog field, in its
                    // second-step form.
                    if (!isCloseFirst) {
                        isCloseFirst = true;
                        dialog.cancel();
                        showDialog(context, listener, actionList);
                    } else {
                        if (listener != null) {
                            listener.onDisagree();
                        }
                        dialog.cancel();
                    }
                }
            });
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAgree();
                    }
                    dialog.cancel();
                }
            });
            // The texts for the second step are not reset, so that showing keeps whatever the
            // layout or the first step set.
            if (!isCloseFirst) {
                tv_agree.setText("同意");
                tv_cancel.setText("不同意");
                textView.setText(R.string.privacy_content_permission);
                tv_foreword.setVisibility(View.VISIBLE);
            } else {
                textView.setText(R.string.privacy_content);
                tv_foreword.setVisibility(View.GONE);
            }
            String content = (String) textView.getText();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(content);
            // Only the first occurrence of each phrase is linked, and phrases not found in the
            // text are skipped.
            for (int i=0; i<actionList.length; ++i) {
                final String action = actionList[i];
                int pos = content.indexOf(action);
                if (pos == -1) {
                    continue;
                }
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if(listener != null){
                            listener.onClickAction(action);
                        }
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.BLUE);
                        ds.setUnderlineText(false);
                    }
                };
                // The three spans cover the same range. For a phrase found at index 12 with length
                // 6, that range is characters 12 to 17.
                spannableStringBuilder.setSpan(clickableSpan, pos, pos + action.length(), 0);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#677FD2")), pos, pos + action.length(), 0);
                spannableStringBuilder.setSpan(new UnderlineSpan(), pos, pos + action.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // LinkMovementMethod is what routes taps on the text to the ClickableSpan handlers.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }
    }
}
