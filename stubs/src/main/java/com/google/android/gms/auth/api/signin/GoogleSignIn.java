// Stand-in for Google Play sign-in, which cannot be had here: nobody is ever signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /** Always null: the stand-in never signs anyone in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
