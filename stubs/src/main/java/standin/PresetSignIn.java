/* Shared part of the vendor sign-in stand-ins (Twitter, LINE, Naver, Firebase Auth, TikTok, TapTap, VK, Epic): sign-in services, not served here. */
package standin;

import android.os.Handler;
import android.os.Looper;

/**
 * Signs in as the account a test set, or cancels when none is set, answering on the main looper.
 */
public final class PresetSignIn {

    private String[] account;

    /** The account that signs in from now on (null id: sign-in is cancelled). */
    public synchronized void setAccount(String id, String name, String token) {
        account = id == null ? null : new String[]{id, name, token};
    }

    public void signIn(Callback callback) {
        String[] chosen;
        synchronized (this) {
            chosen = account;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (chosen == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(chosen[0], chosen[1], chosen[2]);
            }
        });
    }

    public interface Callback {
        void onSuccess(String id, String name, String token);

        void onCancel();
    }
}
