/*
 * Mirrors what is typed into an EditText onto a ShowTextView: after each edit the watcher hands
 * the current Editable to the view and invalidates it, so the view redraws with the new text.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import mobi.alriro.animtext.ShowTextView;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class TextActivity extends FragmentActivityTemplate {

    private EditText editText;
    private ShowTextView showTextView;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        editText = findViewById(R.id.edit_text);
        showTextView = findViewById(R.id.show_text_view);

        imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores a reference to the Editable that the EditText keeps editing, so the view
                // reads the field's current content whenever it draws.
                showTextView.charSequence = s;
                showTextView.invalidate();
                Log.i("MyData", " char Sequence ");
            }
        });

    }
}
