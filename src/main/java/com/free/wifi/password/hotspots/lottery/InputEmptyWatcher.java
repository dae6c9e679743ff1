/*
 * Keeps a button disabled and dimmed while the watched text is empty.
 */
package com.free.wifi.password.hotspots.lottery;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

import com.compat.view.ViewAlphaHelper;

public final class InputEmptyWatcher implements TextWatcher {
  private Button button;

  public InputEmptyWatcher(Button button) {
    this.button = button;
  }

  @Override
  public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
  }

  @Override
  public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    // Checked on every change, so deleting the last character disables the button again. For
    // example, "a" gives alpha 1.0 and a clickable button, while "" gives alpha 0.4 and no clicks.
    final boolean enable = !TextUtils.isEmpty(s) && s.length() > 0;
    button.setEnabled(enable);
    button.setClickable(enable);
    ViewAlphaHelper.setAlpha(button, enable ? 1.0f : 0.4f);
  }

  @Override
  public final void afterTextChanged(final Editable s) {
  }
}
