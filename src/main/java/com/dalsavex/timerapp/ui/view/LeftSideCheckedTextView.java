package com.dalsavex.timerapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import java.lang.reflect.Field;

public class LeftSideCheckedTextView extends AppCompatCheckedTextView {

    public LeftSideCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Move the check mark of CheckedTextView to the start side
        try {
            // Two levels up from this class is the platform CheckedTextView, which declares
            // mCheckMarkGravity. If this fails, the check mark stays at the end.
            Field mCheckMarkGravity = getClass().getSuperclass().getSuperclass().getDeclaredField("mCheckMarkGravity");
            mCheckMarkGravity.setAccessible(true);
            mCheckMarkGravity.set(this, Gravity.START);
        }
        catch (Exception e) {
            // keep the default check mark position if the field is unavailable
        }
    }
}
