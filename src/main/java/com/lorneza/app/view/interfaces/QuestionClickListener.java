package com.lorneza.app.view.interfaces;

import android.view.View;

/** Told when a question mark next to a figure is tapped. */
public interface QuestionClickListener {

    void onQuestionClicked(View view);
}
