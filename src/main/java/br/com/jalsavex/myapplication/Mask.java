/*
 * Formats EditText input as the user types. insert returns a TextWatcher that rebuilds the text
 * from its letters and digits against a pattern where '#' takes one input character, and unmask
 * removes the literals.
 */
package br.com.jalsavex.myapplication;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Mask {

    /**
     * Strips the mask literals (every character that is not a letter or digit, spaces included),
     * e.g. "12.345-6" becomes "123456" and "(11) 2345" becomes "112345".
     */
    public static String unmask(String s) {
        return s.replaceAll("[^\\p{L}\\p{N}]", "");
    }

    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {
            // isUpdating marks the watcher's own setText. The nested callback then only records
            // old and returns, so the watcher does not reformat its own output.
            boolean isUpdating;
            String old = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String semMascara = Mask.unmask(s.toString());
                String mascara = "";
                if (isUpdating) {
                    old = semMascara;
                    isUpdating = false;
                    return;
                }
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Literals are copied only while the text grows. With mask "##-##", typing 3
                    // after "12-" gives "12-3", and typing 2 after "1" gives "12-". Deleting back
                    // to "12" gives "12", because the loop breaks at the first missing character.
                    if (m != '#' && semMascara.length() > old.length()) {
                        mascara += m;
                        continue;
                    }
                    try {
                        mascara += semMascara.charAt(i);
                    } catch (Exception e) {
                        break;
                    }
                    i++;
                }
                isUpdating = true;
                ediTxt.setText(mascara);
                // The cursor is moved to the end because setText resets its position.
                ediTxt.setSelection(mascara.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        };
    }
}
